/*
 * Shows one selectable image tile. setData stores the item, sizes the image to a sixth of the
 * screen width and loads it from the network or from a local path. setChecked shows or hides the
 * label and chooser icons and switches the overlay background between a dark tint and transparent.
 * getData returns the stored item.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.OrderItem;
import calnelia.com.yidian.util.DeviceUtils;
import calnelia.com.yidian.util.ImageUtils;

public class SelectedImgView extends LinearLayout {
    private Context context;
    private ImageView labelView;
    private SimpleDraweeView imageView;
    private ImageView chooserView;
    private LinearLayout layout;
    private OrderItem item;

    public SelectedImgView(Context context) {
        this(context, null);
    }

    public SelectedImgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectedImgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.wg_selected_img_view, this);
        labelView = (ImageView)findViewById(R.id.wg_selected_img_view_img_lable);
        imageView = (SimpleDraweeView)findViewById(R.id.wg_selected_img_view_img);
        chooserView = (ImageView)findViewById(R.id.wg_selected_img_view_chooser);
        layout = (LinearLayout)findViewById(R.id.wg_selected_img_view_img_layout);
    }

    /**
     * 根据屏幕宽度，动态设置图片的宽度、高度
     */
    private void resizeImage() {
        // The screen width is truncated to an int before dividing.
        int screenWidth = new Float(DeviceUtils.getScreenWidth()).intValue();
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // Height and width are equal, so a 1080 px wide screen gives a 180 by 180 image.
        params.height = screenWidth / 6;
        params.width = screenWidth / 6;
        imageView.setLayoutParams(params);
    }

    /**
     * item and its goods image path must be non-null, or the contains check throws.
     */
    public void setData(OrderItem item) {
        this.item = item;
        resizeImage();
        // Any path containing "http" anywhere is loaded as a remote image; every other path goes
        // to the local loader.
        if (item.getGoodsImg().contains("http")) {
            ImageUtils.loadImage(imageView, item.getGoodsImg());
        } else {
            ImageUtils.setLocalImage(imageView, item.getGoodsImg());
        }
    }

    public void setChecked(boolean checked) {
        labelView.setVisibility(checked ? VISIBLE : GONE);
        chooserView.setVisibility(checked ? VISIBLE : GONE);
        // Checked tints the image layout with black54; unchecked makes it transparent.
        layout.setBackgroundColor(checked ? getResources().getColor(R.color.black54) : getResources().getColor(R.color.transparent));
    }

    public OrderItem getData() {
        // The last item passed to setData, or null before the first call.
        return item;
    }

    public ImageView getImageView() {
        // Returns the label icon, not the SimpleDraweeView that holds the picture.
        return labelView;
    }
}
