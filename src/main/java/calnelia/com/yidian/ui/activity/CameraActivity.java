/*
 * Runs a camera capture screen and returns the path of a saved, rotated and downsampled JPEG to
 * the caller. onCreate attaches a CameraPreview over the SurfaceView. onResume opens the camera
 * and starts the preview, and onPause stops and releases it, so camera is null whenever the
 * activity is paused. The shutter button calls takePicture; jpegCallback keeps the bytes, freezes
 * the preview and shows cancel and confirm. Cancel resumes the preview, while confirm runs
 * SaveImageTask, which writes the file under GlobalConfig.photoDir and finishes with RESULT_OK and
 * the path. Taps on the surface request focus and animate an indicator at the touch point.
 */
package calnelia.com.yidian.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import calnelia.com.yidian.R;
import calnelia.com.yidian.global.GlobalConfig;
import calnelia.com.yidian.util.DialogHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Calendar;
import java.util.List;

/**
 * 相机界面
 */
public class CameraActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
    private Button cancelButton;
    private Button confirmButton;
    private ImageView flashView;
    private SurfaceView surfaceView;
    private View focusIndicator;
    private CameraPreview preview;
    private ProgressDialog progressDialog;
    private int previewWidth = 2000;
    private int previewHeight = 2000;

    private Context context;
    private ImageView showImageView;
    private ImageView action_button;
    private final int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * Index passed to Camera.open. switchCamera cycles it, and SaveImageTask picks its rotation
     * from it.
     */
    private int cameraId = 0;
    /**
     * Null after onPause releases it, and after a failed open in switchCamera.
     */
    private Camera camera;
    /**
     * Created on the UI thread; it hides the focus indicator once its animation ends.
     */
    private Handler handler = new Handler();
    /**
     * JPEG bytes from the most recent capture, read when confirm is tapped; a later capture
     * overwrites them.
     */
    private byte[] pictureData;
    /**
     * Written by SaveImageTask in the background and read in its onPostExecute; an empty string
     * means saving failed.
     */
    private String savedPhotoPath;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Kept for the toasts shown when the camera cannot be opened.
        context = this;
        setContentView(R.layout.activity_camera);

        findViews();
        initPreview();
    }

    /**
     * 找到界面控件
     */
    private void findViews() {
        focusIndicator = findViewById(R.id.focus_index);
        flashView = (ImageView) findViewById(R.id.camera_flash_view);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        cancelButton = (Button) findViewById(R.id.camera_cancel_button);
        confirmButton = (Button) findViewById(R.id.camera_confirm_button);
        showImageView = (ImageView) findViewById(R.id.camera_show_img);
        action_button = (ImageView) findViewById(R.id.action_button);
    }

    private void initPreview() {
        // The preview is added to the frame layout at full size and keeps the screen on while it
        // is displayed.
        preview = new CameraPreview(this, surfaceView);
        preview.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ((FrameLayout) findViewById(R.id.layout)).addView(preview);
        preview.setKeepScreenOn(true);
        // Touches on the surface drive tap-to-focus through onTouch.
        surfaceView.setOnTouchListener(this);
    }


    /**
     * 拍照
     */
    private void takePhoto() {
        try {
            // Only the JPEG callback does any work. If takePicture throws, a toast is shown and
            // the preview is restarted, with any second failure ignored.
            camera.takePicture(shutterCallback, rawCallback, jpegCallback);
        } catch (Throwable t) {
            t.printStackTrace();
            Toast.makeText(getApplication(), "拍照失败，请重试！", Toast.LENGTH_LONG).show();
            try {
                camera.startPreview();
            } catch (Throwable e) {
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Skipped when the device reports no cameras. The back-facing constant is used directly as
        // the camera index, and a RuntimeException from open only shows a toast.
        if (Camera.getNumberOfCameras() > 0) {
            try {
                cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
                camera = Camera.open(cameraId);
                camera.startPreview();
                preview.setCamera(camera);
                preview.startPreview();
            } catch (RuntimeException rt) {
                Toast.makeText(context, "未发现相机", Toast.LENGTH_LONG)
                        .show();
            }
        }

    }

    @Override
    protected void onPause() {
        // Release order is: stop the preview, detach the camera from the preview, release it, then
        // clear both references. The buttons are reset to capture mode so the next resume starts
        // with the shutter visible.
        if (camera != null) {
            camera.stopPreview();
            preview.setCamera(null);
            camera.release();
            camera = null;
            preview.setNull();
            cancelButton.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
            action_button.setVisibility(View.VISIBLE);
        }

        super.onPause();
    }

    /**
     * The shutter and raw callbacks are empty; takePicture only needs them as arguments.
     */
    Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {

        }
    };
    Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

        }
    };
    /**
     * 拍照成功回调
     */
    Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // The buttons switch to review mode and the preview is stopped, so the captured frame
            // stays on screen until cancel or confirm.
            cancelButton.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.VISIBLE);
            action_button.setVisibility(View.GONE);
            camera.stopPreview();

            pictureData = data;
        }
    };


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            // focusOn is called only on API level 14 and above; any exception is logged so the
            // indicator is still drawn.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                preview.focusOn(event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                focusIndicator.getLayoutParams());
        // The indicator's top-left is placed 60 px up and left of the touch. A touch at (300, 500)
        // gives margins (240, 440).
        params.setMargins((int) event.getX() - 60, (int) event.getY() - 60,
                0, 0);
        focusIndicator.setLayoutParams(params);
        focusIndicator.setVisibility(View.VISIBLE);
        // The indicator shrinks from 3x to 1x around its centre over 800 ms. The delayed runnable
        // hides it after the same 800 ms.
        ScaleAnimation animation = new ScaleAnimation(3, 1, 3, 1,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(800);
        focusIndicator.startAnimation(animation);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                focusIndicator.setVisibility(View.INVISIBLE);
            }
        }, 800);
        // Returning false leaves the touch unconsumed.
        return false;
    }

    /**
     * 拍照按钮点击监听
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.camera_flash_view:
                toggleFlash(camera);
                break;
            case R.id.camera_flip_view:
                switchCamera();
                break;
            case R.id.action_button:
                takePhoto();
                break;
            case R.id.camera_cancel_button:
                surfaceView.setVisibility(View.VISIBLE);
                // Cancel restarts the preview and returns to capture mode; pictureData is left as
                // it is until the next capture.
                camera.startPreview();
                cancelButton.setVisibility(View.GONE);
                confirmButton.setVisibility(View.GONE);
                action_button.setVisibility(View.VISIBLE);
                break;
            case R.id.camera_confirm_button:
                showProgress();
                // Confirm shows the progress dialog and saves the last captured bytes on a
                // background task.
                new SaveImageTask(pictureData).execute();
                break;
            default:
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, with repeat count 0, cancels and finishes. Repeats from a
        // held key go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // For request code 1, success relays the "PATH" extra back as "return_path" and finishes.
        // Any other result deletes the file named by "PATH" when data is present.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent();
                    if (data != null) {
                        String path = data.getStringExtra("PATH");
                        intent.putExtra("return_path", path);
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    if(data != null) {
                        File deleteFile = new File(data.getStringExtra("PATH"));
                        if (deleteFile != null) {
                            deleteFile.delete();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds "IMG" followed by year, month, day, hour, minute and second, each two-digit field
     * zero-padded. Calendar months start at 0, so a month field of 2 becomes 3 and then "03".
     */
    private static String generatePhotoFileName() {
        Calendar calendar = Calendar.getInstance();
        StringBuilder name = new StringBuilder();
        name.append("IMG").append(calendar.get(Calendar.YEAR));
        int tmp = calendar.get(Calendar.MONTH) + 1;
        name.append(tmp < 10 ? "0" + tmp : tmp);
        tmp = calendar.get(Calendar.DATE);
        name.append(tmp < 10 ? "0" + tmp : tmp);
        tmp = calendar.get(Calendar.HOUR_OF_DAY);
        name.append(tmp < 10 ? "0" + tmp : tmp);
        tmp = calendar.get(Calendar.MINUTE);
        name.append(tmp < 10 ? "0" + tmp : tmp);
        tmp = calendar.get(Calendar.SECOND);
        name.append(tmp < 10 ? "0" + tmp : tmp);
        File file = new File(name.toString() + ".jpg");
        // When a file with that bare name exists, "(1)", "(2)" and so on are tried before ".jpg".
        // Between tries the builder is cut back to the base length, and the first free name is
        // returned.
        if (file.exists()) {

            StringBuilder newName = new StringBuilder(name);
            int len = name.length();

            for (int i = 1; i < Integer.MAX_VALUE; i++) {
                newName.append('(');
                newName.append(i);
                newName.append(')');
                newName.append(".jpg");
                file = new File(newName.toString());

                if (file.exists()) {
                    newName.delete(len, newName.length());
                } else {
                    return newName.toString();
                }
            }

            return newName.toString();
        } else {
            return name.toString() + ".jpg";
        }
    }

    private void dismissProgress() {
        progressDialog.dismiss();
    }

    private void showProgress() {
        progressDialog = DialogHelper.createProgressDialog(this, getString(R.string
                .error_please_wait));
        progressDialog.show();
    }

    /**
     * Cycles the flash mode off, then on, then auto, then off, skipping any mode the camera does
     * not list and updating the icon to match. If the current mode is none of these, nothing
     * changes.
     */
    private void toggleFlash(Camera camera) {
        if (camera != null && camera.getParameters() != null && camera.getParameters()
                .getSupportedFlashModes() != null) {
            Camera.Parameters parameters = camera.getParameters();
            String curMode = camera.getParameters().getFlashMode();
            List<String> supportedFlashMode = camera.getParameters().getSupportedFlashModes();
            if (Camera.Parameters.FLASH_MODE_OFF.equals(curMode) && supportedFlashMode.contains(Camera.Parameters
                    .FLASH_MODE_ON)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                camera.setParameters(parameters);
                flashView.setImageResource(R.drawable.icon_camera_flash_on);
            } else if (Camera.Parameters.FLASH_MODE_ON.equals(curMode)) {
                if (supportedFlashMode.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                    flashView.setImageResource(R.drawable.icon_camera_flash_auto);
                    camera.setParameters(parameters);
                } else if (supportedFlashMode.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    flashView.setImageResource(R.drawable.icon_camera_flash_off);
                    camera.setParameters(parameters);
                }
            } else if (Camera.Parameters.FLASH_MODE_AUTO.equals(curMode) && supportedFlashMode
                    .contains(Camera.Parameters.FLASH_MODE_OFF)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                flashView.setImageResource(R.drawable.icon_camera_flash_off);
            }
        }
    }

    private void switchCamera() {
        // Advances to the next camera index modulo the camera count; with two cameras the index
        // goes 0, 1, 0. The current camera is fully released before the new one is opened.
        cameraId = (cameraId + 1) % Camera.getNumberOfCameras();
        if (camera != null) {
            camera.stopPreview();
            preview.setCamera(null);

            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
        try {
            camera = Camera.open(cameraId);
            // The new camera is bound to the surface holder before it is attached and its preview
            // started. If open fails, a toast is shown and camera stays null.
            camera.setPreviewDisplay(surfaceView.getHolder());
            preview.setCamera(camera);
            camera.startPreview();
        } catch (Exception e) {
            Toast.makeText(context, getString(R.string.camera_not_found), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * 压缩页面图片保存到sd卡
     */
    private class SaveImageTask extends AsyncTask<Void, Void, String> {
        private byte[] imageData;


        /**
         * Takes the bytes captured at confirm time, so a later capture cannot change what this
         * task saves.
         */
        SaveImageTask(byte[] data) {
            this.imageData = data;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Reset first so that any failure before the path is built returns an empty string.
            savedPhotoPath = "";
            try {
                BitmapFactory.Options bfo = new BitmapFactory.Options();
                // A sample size of 8 decodes at one-eighth of each dimension, for example
                // 4000x3000 down to 500x375.
                bfo.inSampleSize = 8;
                Bitmap bitmap;
                InputStream ins = new ByteArrayInputStream(imageData);
                SoftReference<Bitmap> softbitmap = new SoftReference<Bitmap>(
                        BitmapFactory.decodeStream(ins, null, bfo));
                bitmap = softbitmap.get();
                // Index 1 is rotated 270 degrees and every other index 90 degrees.
                int orientation = cameraId == 1 ? 270 : 90;
                Matrix matrix = new Matrix();
                matrix.postRotate(orientation);
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap
                        .getHeight(), matrix, true);
                File outData = new File("");
                outData.delete();
                savedPhotoPath = GlobalConfig.photoDir + generatePhotoFileName();

                // mkdir creates only the last directory of photoDir.
                File folder = new File(GlobalConfig.photoDir);
                if (!folder.exists()) {
                    folder.mkdir();
                }

                File outFile = new File(savedPhotoPath);
                FileOutputStream outStream = null;
                try {
                    outFile.createNewFile();
                    outStream = new FileOutputStream(outFile);
                    // The rotated bitmap is written as JPEG at quality 65.
                    rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 65, outStream);
                    outStream.flush();
                    outStream.close();
                    rotatedBitmap.recycle();
                    rotatedBitmap.recycle();
                    bitmap.recycle();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    // A write failure empties the path, so onPostExecute takes the failure branch.
                    savedPhotoPath = "";
                    if (outStream != null) {
                        try {
                            outStream.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
                ins.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return savedPhotoPath;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // On success the dialog is dismissed, the media scanner is told about the file, and
            // the path is returned under "photos_path" with RESULT_OK. On failure a toast is
            // shown, the buttons go back to capture mode and the preview restarts.
            if (!TextUtils.isEmpty(result)) {
                dismissProgress();
                MediaScannerConnection.scanFile(CameraActivity.this, new String[]{savedPhotoPath}, null, null);
                Intent data = new Intent();
                data.putExtra("photos_path", savedPhotoPath);
                setResult(RESULT_OK, data);
                finish();
            } else {
                Toast.makeText(getApplication(), getString(R.string.camera_error_tip), Toast.LENGTH_LONG).show();
                dismissProgress();
                cancelButton.setVisibility(View.GONE);
                confirmButton.setVisibility(View.GONE);
                action_button.setVisibility(View.VISIBLE);
                camera.startPreview();
            }
        }
    }
}
