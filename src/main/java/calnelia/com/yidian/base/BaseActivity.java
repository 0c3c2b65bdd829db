/*
 * Base screen that runs its subclasses through a fixed startup order. onCreate registers the
 * activity and sets the layout from getLayoutId. It then calls initViews, onInitData,
 * initListeners and loadData, sets the created flag, and registers a receiver for close-all and
 * upload-callback broadcasts. Photo capture and album picking start from a bottom dialog. Their
 * results return through onActivityResult, which either hands URIs to onImagesSelected or routes
 * them through cropImage and onCropSuccess. cameraUri and cropUri are shared across these steps
 * and are saved in the instance state so they survive recreation.
 */
package calnelia.com.yidian.base;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.r0adkll.slidr.Slidr;
import com.tencent.stat.StatService;

import calnelia.com.yidian.R;
import calnelia.com.yidian.global.ActivityRegistry;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.global.SettingsStore;
import calnelia.com.yidian.listener.DualActionListener;
import calnelia.com.yidian.listener.OnTripleActionListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.BottomPopupDialog;
import calnelia.com.yidian.util.DeviceUtils;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.ImageUtils;
import calnelia.com.yidian.util.LogUtils;
import calnelia.com.yidian.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener, DualActionListener {
    private long startTime;
    private BroadcastReceiver closeReceiver;
    private ProgressDialog progressDialog;
    protected AppContext appContext;

    /**
     * Source image for the current capture or crop. takePhoto sets it to a fresh output URI, album
     * cropping sets it to the picked URI, and it is saved and restored across recreation.
     */
    protected Uri cameraUri;
    /**
     * Output target of the crop, created in cropImage. If it is non-null when onCreate reaches its
     * final steps, onCropSuccess is called.
     */
    protected Uri cropUri;
    /**
     * Upper bound passed to the cropper as its maximum output size. When width and height are
     * equal, cropImage also requests a square crop.
     */
    private int cropWidth = 400;
    private int cropHeight = 400;
    /**
     * Crop aspect ratio, 1:1 unless a subclass calls setCropAspect before cropping.
     */
    private int aspectX = 1;
    private int aspectY = 1;

    protected LayoutInflater layoutInflater;
    protected boolean active = true;
    /**
     * Becomes true in onCreate only after loadData has run. Until then showLoadingDialog returns
     * null and dismissLoadingDialog does nothing.
     */
    private boolean created;

    /**
     * Built on the first showPhotoChooser call and reused after that.
     */
    private BottomPopupDialog photoDialog;
    /**
     * Updated on every showPhotoChooser call. The reused dialog's album callback reads it at click
     * time, so it always follows the latest setting.
     */
    private boolean cropEnabled = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 回收的时候隐藏软键盘
        DeviceUtils.hideSoftKeyboard(getCurrentFocus());
        // The receiver is only assigned near the end of onCreate, so this guard covers a destroy
        // that comes before registration.
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
        }
        // 隐藏正在展示的dialog
        DialogHelper.dismissDialogSafely(this, photoDialog);
    }

    /**
     * Subclasses return false to stay open when the close-all broadcast arrives.
     */
    protected boolean shouldCloseOnBroadcast() {
        return true;
    }

    /**
     * Only applied above KitKat; on older versions the status bar is left unchanged.
     */
    protected void setTranslucentStatusBar() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置沉浸式的状态栏
        setTranslucentStatusBar();
        startTime = System.currentTimeMillis();
        // 注册activity实例管理
        ActivityRegistry.getInstance().register(this);
        // Returning 0 from getLayoutId skips setContentView and leaves content setup to the
        // subclass.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        // 初始化一系列的View
        initViews();
        // 初始化布局填充器
        layoutInflater = getLayoutInflater();
        // 获取配置对象
        appContext = AppContext.getInstance();
        // appContext is ready before onInitData, initListeners and loadData run, but not yet
        // during initViews.
        appContext.initApp();
        // 初始化数据的api，基类中未实现，子类中可以进行data初始化的操作，get相关Intent中数据的操作
        onInitData(savedInstanceState);
        initListeners();
        // 加载数据
        loadData();
        // 初始化滑动返回的view
        initSwipeBack();
        // 创建activity表示
        created = true;
        // Handles both close-all and upload-callback broadcasts. The upload path reads the extras
        // key_uploading_key and key_uploading_process, each of which defaults to -1 when absent.
        closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // 接收activity关闭的广播
                if (intent.getAction()
                        .equalsIgnoreCase("BC_CLOSE_ALL_ACTIVITY")) {
                    if (shouldCloseOnBroadcast()) {
                        finish();
                    }
                }
                if (intent.getAction()
                        .equalsIgnoreCase("BC_UPLOAD_IMG_CALLBACK")) {
                    // 上传暂停完成
                    if(intent.getIntExtra("key_uploading_key", -1) == -2 && intent.getIntExtra("key_uploading_process", -1) == -2){
                        onUploadStopped();
                    }
                    // A retry is signalled only when both extras are -4, just as the -2 pair
                    // signals a stopped upload.
                    if(intent.getIntExtra("key_uploading_key", -1) == -4 && intent.getIntExtra("key_uploading_process", -1) == -4){
                        onUploadRetry();
                    }
                    // 当上传失败时，进行相应的处理
                    if(intent.getIntExtra("key_uploading_process", -1) == -3){
                        // The failed item's key is passed on; it is -1 if the broadcast left it
                        // out.
                        int uploadKey = intent.getIntExtra("key_uploading_key", -1);
                        onUploadError(uploadKey);
                    }
                    // The receiving context's toString is cut at '@' to get the class part, so
                    // 'a.b.MainActivity@1f2e' becomes 'a.b.MainActivity'. That is checked against
                    // the top activity so only the visible screen shows the retry dialog.
                    String forKey = context.toString();
                    forKey = forKey.substring(0, forKey.indexOf("@"));
                    // A non-negative key together with a non-negative process marks a failed item
                    // to offer for retry. The negative signal values handled above never reach the
                    // dialog.
                    if(AppContext.getInstance().isTopActivity(forKey) && intent.getIntExtra("key_uploading_key", -1)>-1){
                        final int uploadKey = intent.getIntExtra("key_uploading_key", -1);
                        if(intent.getIntExtra("key_uploading_process", -1)>-1){
                            final int uploadProcess  = intent.getIntExtra("key_uploading_process", -1);
                            DialogHelper.createConfirmCancelBuilder(BaseActivity.this,
                                    getString(R.string.upload_img_failed_tip, "" + uploadProcess),
                                    (dialog, which) -> {
                                        // Confirm retries the upload. It reuses the pending
                                        // callback at index uploadProcess when the list holds that
                                        // index; otherwise it builds a new indexed callback for
                                        // the same key and position.
                                        if(AppContext.pendingUploads.size() > uploadProcess){
                                            AppContext.getInstance().uploadImage(BaseActivity.this,
                                                    AppContext.albumPaths.get(uploadKey),
                                                    AppContext.pendingUploads.get(uploadProcess));
                                        }else{
                                            AppContext.getInstance().uploadImage(BaseActivity.this,
                                                    AppContext.albumPaths.get(uploadKey),
                                                    AppContext.getInstance().createIndexedUploadCallback(uploadKey, uploadProcess));
                                        }
                                    }, (dialog, which) -> {
                                        // Cancel drops the item. The path and the pending entry
                                        // are removed only while their indices are still in range,
                                        // then the subclass is notified. Once nothing is pending,
                                        // the remaining album paths go to
                                        // ApiRequests.editUserAlbum with the login account.
                                        if(AppContext.albumPaths.size()>uploadKey){
                                            AppContext.albumPaths.remove(uploadKey);
                                        }
                                        if(AppContext.pendingUploads.size()>uploadProcess){
                                            AppContext.pendingUploads.remove(uploadProcess);
                                        }
                                        BaseActivity.this.onUploadItemRemoved(uploadKey);
                                        if(AppContext.pendingUploads.size() == 0){
                                            ApiRequests.editUserAlbum(
                                                    AppContext.getInstance().getLoginAccount(), AppContext.albumPaths,
                                                    AppContext.getInstance().imageListCallback
                                            );
                                        }
                            } ).show();
                        }
                    }
                }
            }
        };
        // Registered after the whole startup sequence, so no broadcast is handled before the
        // subclass has initialised; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("BC_CLOSE_ALL_ACTIVITY");
        filter.addAction("BC_UPLOAD_IMG_CALLBACK");
        registerReceiver(closeReceiver, filter);
        // If a crop output URI is already set at this point, the finished crop is reported to the
        // subclass.
        if (cropUri != null) {
            onCropSuccess();
        }
        // When cropping is wanted, an existing camera URI is cropped; otherwise an existing camera
        // URI is delivered directly as a single selection.
        if (needsCrop()) {
            cropImage();
        } else {
            if (cameraUri != null) {
                onImagesSelected(new Uri[]{cameraUri});
            }
        }
    }

    /**
     * Upload hooks called from the broadcast receiver; they are empty by default so subclasses
     * override only the ones they need.
     */
    public void onUploadStopped(){}

    public void onUploadRetry(){}

    public void onUploadError(int errorKey){}

    /**
     * Called after the user declines a retry and the item at this key has been dropped from the
     * shared lists.
     */
    public void onUploadItemRemoved(int KeyItem){}

    /**
     * Attaches edge swipe-to-go-back through Slidr. The distance and edge-size values are
     * fractions of the screen, and the swipe must start in the edge area.
     */
    private void initSwipeBack() {
        if (isSwipeBackEnabled()) {
            Slidr.attach(this, new com.r0adkll.slidr.model.SlidrConfig.Builder()
                    .sensitivity(1.0F)
                    .velocityThreshold(2400.0F)
                    .distanceThreshold(0.25F)
                    .edge(true)
                    .edgeSize(0.18F)
                    .build());
        }
    }

    /**
     * Override to return false to skip attaching swipe-back.
     */
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    /**
     * Runs after initViews and before initListeners and loadData. It receives the saved state
     * bundle, which is null on a fresh start.
     */
    protected void onInitData(Bundle savedInstanceState) {
        // 初始化数据
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button acts like the back key, and the event is still passed to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // StatService pause and resume calls are kept paired with the activity lifecycle.
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    public ProgressDialog showLoadingDialog() {
        return showLoadingDialog(R.string.loading);
    }

    public ProgressDialog showLoadingDialog(int resId) {
        return showLoadingDialog(getString(resId));
    }

    /**
     * Reuses one dialog: the first call creates it, and later calls only replace the message and
     * show it again. Before created is set, it returns null without showing anything.
     */
    public ProgressDialog showLoadingDialog(String strResId) {
        if (created) {
            if (progressDialog == null) {
                progressDialog = DialogHelper.createProgressDialog(this, strResId);
            }
            if (progressDialog != null) {
                progressDialog.setMessage(strResId);
                progressDialog.show();
            }
            return progressDialog;
        }
        return null;
    }

    /**
     * Dismissing clears the field, so the next showLoadingDialog builds a fresh dialog. If dismiss
     * throws, the error is printed and the field stays set.
     */
    public void dismissLoadingDialog() {
        if (created && progressDialog != null) {
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return super.onMenuOpened(featureId, menu);
    }

    /**
     * Album picking defaults to cropEnabled false.
     */
    protected void showPhotoChooser(View anchor) {
        showPhotoChooser(anchor, false);

    }

    /**
     * enable is stored in cropEnabled and later passed to the album picker as its multi-select
     * flag. This happens from the dialog and also from permission and activity-result retries.
     */
    protected void showPhotoChooser(View anchor, boolean enable) {
        cropEnabled = enable;
        if (photoDialog == null) {
            photoDialog = DialogHelper.createSelectDialog(this,new int[]{
                            R.string.photograph, R.string.localhost_phone_img},
                    new OnTripleActionListener() {
                        // 拍照的回调
                        @Override
                        public void onFirstItemClick(View take) {
                            takePhoto(true);
                        }
                        // 图库选取的回调
                        @Override
                        public void onSecondItemClick(View gallery) {
                            pickPhotoFromAlbum(true, cropEnabled);
                        }
                        // 取消的回调
                        @Override
                        public void onCancelClick(View cancel) {
                            DialogHelper.dismissDialogSafely(BaseActivity.this, photoDialog);
                        }
            });
        }
        // Shown through the helper with the anchor view on every call, including when the dialog
        // already exists.
        DialogHelper.showDialogIfValid(anchor, this, photoDialog);
    }

    /**
     * A new output URI is stored in cameraUri before the camera starts, so the result handler and
     * the saved state can find the captured file. fromDialog is false on permission and result
     * retries, where there is no dialog to close.
     */
    private void takePhoto(boolean fromDialog) {
        cameraUri = ImageUtils.getInstance().createCameraOutputUri();
        ImageUtils.getInstance().takePhoto(this, cameraUri);
        if(fromDialog){
            DialogHelper.dismissDialogSafely(this, photoDialog);
        }
    }

    /**
     * multiSupport is forwarded to the picker; every caller passes cropEnabled.
     */
    private void pickPhotoFromAlbum(boolean fromDialog, boolean multiSupport) {
        ImageUtils.getInstance().pickImage(this, multiSupport);
        if(fromDialog){
            DialogHelper.dismissDialogSafely(this, photoDialog);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 屏幕关闭时候保存相机拍摄的imageUri
        if (cameraUri != null) {
            outState.putString("cameraUri", cameraUri.toString());
            ApiRequests.reportToBugly("保存相片URI" + cameraUri.toString());
        }
        if (cropUri != null) {
            outState.putString("cropUri", cropUri.toString());
            ApiRequests.reportToBugly("保存裁剪的URI" + cropUri.toString());
        }
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Missing keys read as empty strings, so a URI field is only overwritten when a value was
        // actually saved.
        String cameraPath = savedInstanceState.getString("cameraUri", "");
        String cropPath = savedInstanceState.getString("cropUri", "");
        if (!TextUtils.isEmpty(cameraPath)) {
            cameraUri = Uri.parse(cameraPath);
            ApiRequests.reportToBugly("恢复相机URI" + cameraUri.toString());
        }
        if (!TextUtils.isEmpty(cropPath)) {
            cropUri = Uri.parse(cropPath);
            ApiRequests.reportToBugly("恢复裁剪的URI" + cropUri.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Scan results are handled whatever the result code. Other requests need RESULT_OK, and
        // result code 404 only shows a format error.
        if (requestCode == 502) {
            // 二维码扫描结果
            handleScanResult(resultCode, data);
        } else {
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    // Camera result: if the subclass wants cropping, the file at cameraUri is
                    // cropped. Otherwise it is delivered through both onImagesSelected overloads,
                    // tagged 419 in the typed one.
                    case 1: {
                        if(needsCrop()){
                            cropImage();
                        }else {
                            onImagesSelected(new Uri[]{cameraUri});
                            onImagesSelected(new Uri[]{cameraUri}, 419);
                        }
                        break;
                    }
                    // Album result: with cropping, only a single non-gif image is accepted, and it
                    // becomes the crop source. Without cropping, a single data URI is delivered
                    // directly and a multi-selection is read from the clip data, both tagged 418.
                    case 2: {
                        if (needsCrop()) {
                            if (data == null || data.getData() == null) {
                                AppContext.showToast(R.string.get_img_error);
                            } else if (ImageUtils.getFilePathFromUri(this, data.getData()).endsWith("gif")) {
                                AppContext.showToast(R.string.error_file_format);
                            } else {
                                cameraUri = data.getData();
                                cropImage();
                            }
                        } else {
                            if (data != null) {
                                if (data.getData() != null) {
                                    // 单图选取
                                    if (ImageUtils.getFilePathFromUri(this, data.getData()).endsWith("gif")) {
                                        AppContext.showToast(R.string.error_file_format);
                                    } else {
                                        onImagesSelected(new Uri[]{data.getData()});
                                        onImagesSelected(new Uri[]{data.getData()}, 418);
                                    }
                                } else {
                                    // A multiple selection arrives in the clip data rather than in
                                    // getData; the URI list is built once for each overload call.
                                    onImagesSelected(getImageUris(data));
                                    onImagesSelected(getImageUris(data), 418);
                                }
                            } else {
                                AppContext.showToast(R.string.get_img_error);
                            }
                        }
                        break;
                    }
                    // 表示crop的result
                    case 6709: {
                        onCropSuccess();
                        break;
                    }
                    // Results returned under the permission request codes 102 and 103 restart the
                    // album pick or the camera capture, with no dialog to close.
                    case 102: {
                        pickPhotoFromAlbum(false, cropEnabled);
                        break;
                    }
                    case 103: {
                        takePhoto(false);
                        break;
                    }
                }
            } else if(resultCode == 404){
                // 图片格式错误的提醒
                AppContext.showToast(R.string.error_file_format);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public Uri[] getImageUris(final Intent data) {
        List<Uri> imageUris = new ArrayList<>();
        if (data.getClipData() != null) {
            ClipData clipData = data.getClipData();
            int count = clipData.getItemCount();
            for (int i = 0; i < count; i++) {
                if (clipData.getItemAt(i).getUri() != null) {
                    if (ImageUtils.getFilePathFromUri(this, clipData.getItemAt(i).getUri()).endsWith("gif")) {
                        AppContext.showToast(R.string.error_file_format_pause);
                    } else {
                        imageUris.add(clipData.getItemAt(i).getUri());
                    }
                }
            }
        }
        Uri[] uris;
        if (!imageUris.isEmpty()) {
            uris = new Uri[imageUris.size()];
            imageUris.toArray(uris);
        } else {
            uris = new Uri[0];
        }
        return uris;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array means the request was interrupted, so nothing is retried.
        if (grantResults.length == 0) {
            return;
        }
        // Only the first grant result is checked; 0 equals PackageManager.PERMISSION_GRANTED.
        if (requestCode == 102) {
            if (grantResults[0] == 0) {
                // 用户成功授权相册读取.
                LogUtils.logError("用户成功授权相册读取");
                pickPhotoFromAlbum(false, cropEnabled);
            } else {
                // A denial branches on whether the system still allows a rationale. If it does,
                // the permission retry dialog asks again under the same request code; if not, the
                // retry-with-action dialog is used.
                if (ActivityCompat
                        .shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // 用户点击了拒绝，弹出解析
                    LogUtils.logError("用户点击了拒绝，弹出解析");
                    DialogHelper.showPermissionRetryDialog(this,getString(R.string.albumn_permission_ration), new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE}, 102);
                } else {
                    // 超级重要权限，再弹出解析，如果统一则跳到系统设置界面
                    LogUtils.logError("超级重要权限，再弹出解析，如果统一则跳到系统设置界面");
                    DialogHelper.showRetryWithActionDialog(this,getString(R.string.albumn_permission_ration_system), new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE}, 102);
                }
            }
        } else if (requestCode == 103) {
            if (grantResults[0] == 0) {
                // 用户成功授权相机读取.
                LogUtils.logError("用户成功授权相机读取");
                takePhoto(false);
            } else {
                if (ActivityCompat
                        .shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    // 用户点击了拒绝，弹出解析
                    LogUtils.logError("用户点击了拒绝，弹出解析");
                    // This retry asks for the camera and both storage permissions together, while
                    // the action dialog below passes only the read permission.
                    DialogHelper.showPermissionRetryDialog(this,getString(R.string.camera_permission_ration), new String[]{ Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 103);
                } else {
                    // 超级重要权限，再弹出解析，如果统一则跳到系统设置界面
                    LogUtils.logError("超级重要权限，再弹出解析，如果统一则跳到系统设置界面");
                    DialogHelper.showRetryWithActionDialog(this,getString(R.string.camera_permission_ration_system), new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE}, 103);
                }
            }
        }
    }

    // 实现图片的裁剪的方法
    protected void cropImage() {
        // Does nothing without a source URI. The gif check here looks at the URI path, not the
        // resolved file path used in onActivityResult.
        if (null != cameraUri) {
            if (cameraUri.getPath().endsWith("gif")) {
                AppContext.showToast(R.string.error_file_format);
            } else {
                // The output URI is assigned before the cropper starts, so it is saved with the
                // instance state while the cropper runs. The result comes back under request code
                // 6709.
                cropUri = ImageUtils.getInstance().createCropOutputUri(BaseActivity.this, cameraUri);
                com.soundcloud.android.crop.Crop crop = com.soundcloud.android.crop.Crop
                        .of(cameraUri, cropUri)
                        .withMaxSize(cropWidth, cropHeight);
                // Equal bounds (400 by 400 by default) request a square crop; the aspect from
                // setCropAspect is applied in either case.
                if (cropWidth == cropHeight) {
                    crop.asSquare();
                }
                crop.withAspect(aspectX, aspectY);
                crop.start(BaseActivity.this);
            }
        }
    }

    /**
     * Override to use cropUri after a crop completes, or after onCreate finds a crop URI already
     * set.
     */
    protected void onCropSuccess() {
    }

    /**
     * Both overloads are called for every delivery from onActivityResult; the second adds a type
     * tag, 419 for camera and 418 for album.
     */
    protected void onImagesSelected(Uri[] uris) {
    }

    protected void onImagesSelected(Uri[] uris, int imageType) { }

    /**
     * Override to return true so camera and album images go through cropImage first.
     */
    protected boolean needsCrop() {
        return false;
    }

    /**
     * Takes effect only for crops started after this call.
     */
    protected void setCropAspect(int aspectX, int aspectY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
    }



    /**
     * Result code 5 counts as a cancel. Otherwise a non-empty scan_result extra is opened as a QR
     * code when it is a URL, or reported as a failed scan; a missing extra does nothing.
     */
    private void handleScanResult(int resultCode, Intent data) {
        if (resultCode == 5) {
            onScanCancelled();
        } else {
            if (data != null && !TextUtils.isEmpty(data.getStringExtra("scan_result"))) {
                String url = data.getStringExtra("scan_result");
                if (StringUtils.isUrl(url)) {
                    StringUtils.handleQrCode(this,url);
                } else {
                    AppContext.showToast(getString(R.string.error_scan_failed));
                }
            }
        }
    }

    /**
     * Called when a scan returns result code 5; empty by default.
     */
    protected void onScanCancelled() {

    }

    /**
     * Settings are read and written through SettingsStore; getSetting returns an empty string for
     * a missing key.
     */
    public void saveSetting(String settingKey, String settingVal) {
        SettingsStore.getInstance(this).save(settingKey, settingVal);
    }

    public String getSetting(String settingKey) {
        return SettingsStore.getInstance(this).getString(settingKey, "");
    }

    /**
     * Layout set in onCreate; return 0 to skip setContentView.
     */
    public abstract int getLayoutId();

    /**
     * Called right after the layout is set and before layoutInflater and appContext are assigned,
     * so on first creation those fields are still null here.
     */
    protected abstract void initViews();
}
