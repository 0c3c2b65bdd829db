/*
 * Crops a picture chosen on an earlier screen and saves the crop as a JPEG. loadData reads a
 * PhotoModel ("photos") and a file name ("photo_name") from the intent and loads the original file
 * into the crop layout. Confirm clips the bitmap, writes it to photoDir + name + ".jpg", and
 * returns RESULT_OK with isSelected=true, or RESULT_CANCELED if writing fails. Cancel finishes
 * without setting a result, so the caller gets RESULT_CANCELED with no data.
 */
package calnelia.com.yidian.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.photoselector.model.PhotoModel;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.global.GlobalConfig;
import calnelia.com.yidian.ui.widget.ClipImageView.ClipImageLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪图片
 */
public class ClipImgActivity extends BaseActivity {
    private ClipImageLayout clipImageLayout;
    private TextView cancelText;
    private TextView confirmText;

    private PhotoModel photo;
    /**
     * Base file name without extension; ".jpg" is appended when saving.
     */
    private String photoName;

    @Override
    public void initViews() {
        clipImageLayout = (ClipImageLayout) findViewById(R.id.clip_img_clipImageLayout);
        cancelText = (TextView) findViewById(R.id.clip_img_cancel_text);
        confirmText = (TextView) findViewById(R.id.clip_img_confirm_text);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_clip_img;
    }

    @Override
    public void initListeners() {
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = clipImageLayout.clip();

                try {
                    // mkdir creates only the last directory level, and any error is ignored; if
                    // the directory is still missing, createNewFile fails below and the cancelled
                    // path is taken.
                    File dir = new File(GlobalConfig.photoDir);
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                } catch (Exception e) {
                }

                // photoDir is joined to the name without a separator, so it has to end with one.
                File file = new File(GlobalConfig.photoDir + photoName + ".jpg");
                try {
                    // createNewFile returns false for an existing file, and the stream below then
                    // overwrites it, so a crop with the same name replaces the earlier file.
                    file.createNewFile();
                    FileOutputStream fos = new FileOutputStream(file);
                    // JPEG quality 65 on the 0–100 scale; compress reports failure through its
                    // return value rather than throwing.
                    boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 65, fos);
                    fos.flush();
                    fos.close();
                    // Checked only after the stream is closed, so a failed compress still leaves a
                    // file on disk while the caller receives RESULT_CANCELED.
                    if (!written) {
                        throw new IOException("compress failed");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                    return;
                }
                // RESULT_OK with isSelected=true is sent only after the file was written.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("isSelected", true);
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void loadData() {
        photo = (PhotoModel) getIntent().getSerializableExtra("photos");
        photoName = (String) getIntent().getSerializableExtra("photo_name");
        Uri uri = Uri.parse("file://" + photo.getOriginalPath());
        clipImageLayout.setmZoomImageView(uri);
    }

    @Override
    public void onClick(View v) {

    }
}
