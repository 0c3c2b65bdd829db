/*
 * A square cell for a three-column image-upload grid: it inflates its layout, sizes the cell to a
 * third of the screen width, and aligns the cell left, center or right by its column. setPhoto
 * chooses the network or local loading path and moves the cell into the uploaded or uploading
 * state. The state setters change which child views are visible and record a numeric state that
 * callers can read back.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.util.ImageUtils;

public class UploadImgGridViewItem extends LinearLayout {

    private SimpleDraweeView photoView;
    private ImageView iconView;
    private Context context;
    private int position;
    private RelativeLayout bgLayout;
    private ProgressBar progressBar;
    private View bottomLine;
    private View grayView;

    /**
     * 状态: 1 图标, 2 上传中, 3 上传失败, 4 上传成功
     */
    private int state = 0;

    public UploadImgGridViewItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    public UploadImgGridViewItem(Context context) {
        this(context, null);
    }

    public UploadImgGridViewItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void initView() {
        LayoutInflater.from(context).inflate(R.layout.wg_upload_img_grid_view_item, this);

        bottomLine = findViewById(R.id.wg_upload_img_grid_item_bottom_line);
        bgLayout = (RelativeLayout) findViewById(R.id.wg_upload_img_grid_item_bg);
        photoView = (SimpleDraweeView) findViewById(R.id.wg_upload_img_grid_item_photo);
        iconView = (ImageView) findViewById(R.id.wg_upload_img_grid_item_icon);
        progressBar = (ProgressBar) findViewById(R.id.personal_album_progress_bar);
        grayView = findViewById(R.id.wg_upload_img_grid_item_gray_view);
        // A half-transparent overlay that dims the photo while it is uploading.
        grayView.setAlpha(0.5f);

        // The cast applies before the division, so the result is integer division: a 1080-pixel
        // screen gives (int)1072.0 / 3 = 357 pixels per side.
        int Width = (int) (getResources().getDisplayMetrics().widthPixels - 8.0f) / 3;

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bgLayout.getLayoutParams();
        params.width = Width;
        params.height = Width;
        bgLayout.setLayoutParams(params);
    }

    /**
     * 根据位置信息, 改变形状
     *
     * @param position
     */
    public void setPositionAndShape(int position) {
        this.position = position;
        // The column is position % 3. For example, position 4 gives 1, so the cell is centered; a
        // negative position matches no branch and keeps its current gravity.
        if (this.position % 3 == 0) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bgLayout
                    .getLayoutParams();
            params.gravity = Gravity.LEFT;
            bgLayout.setLayoutParams(params);
        } else if (this.position % 3 == 1) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bgLayout
                    .getLayoutParams();
            params.gravity = Gravity.CENTER;
            bgLayout.setLayoutParams(params);
        } else if (this.position % 3 == 2) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bgLayout
                    .getLayoutParams();
            params.gravity = Gravity.RIGHT;
            bgLayout.setLayoutParams(params);
        }
    }

    /**
     * Records the position without changing gravity, unlike setPositionAndShape.
     */
    public void setPositionNumber(int position) {
        this.position = position;
    }


    /**
     * 加载图片
     */
    public void setPhoto(String item) {
        // Null or very short strings are ignored, so the tag, image and state all stay unchanged.
        if (item == null || item.length() <= 2) return;
        setTag(item);
        //网络路径
        if (item.contains("http")) {
            ImageUtils.loadImage(photoView, item);
            setUploaded();
        } else {
            //本地路径
            ImageUtils.setLocalImage(photoView, item);
            setUploading();
        }
    }

    public void setUploading() {
        photoView.setVisibility(VISIBLE);
        grayView.setVisibility(VISIBLE);
        iconView.setVisibility(GONE);
        state = 2;
    }

    public void setUploaded() {
        iconView.setVisibility(GONE);
        grayView.setVisibility(GONE);
        photoView.setVisibility(VISIBLE);
        state = 4;
    }

    /**
     * The gray overlay keeps whatever visibility it had before.
     */
    public void setUpFailed() {
        iconView.setVisibility(GONE);
        photoView.setVisibility(VISIBLE);
        state = 3;
    }

    public void setIconState() {
        iconView.setVisibility(VISIBLE);
        photoView.setVisibility(GONE);
        grayView.setVisibility(GONE);
        state = 1;
    }

    public int getState() {
        return state;
    }

    /**
     * Only stores the number; no view visibility changes.
     */
    public void setState(int state) {
        this.state = state;
    }

    public int getPosition() {
        return this.position;
    }

}
