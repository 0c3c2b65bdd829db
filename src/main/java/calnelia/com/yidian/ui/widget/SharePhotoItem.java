/*
 * Shows one photo thumbnail and reports taps on it to an OnPermissionListener, together with its
 * index, the full URL array and the parent row's index. setData stores the index and URLs and
 * loads the image. The click handler reads these fields at tap time, so later calls to setData or
 * setParentPosition change what the next tap reports.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.listener.OnPermissionListener;
import calnelia.com.yidian.util.ImageUtils;

public class SharePhotoItem extends LinearLayout {
    private Context context;
    private SimpleDraweeView image;
    private boolean selected = false;
    private OrderItemInfo itemInfo;
    private OnPermissionListener clickListener;
    private int parentPosition;
    private int position;
    private String[] urls;

    public SharePhotoItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(this.context, attrs);
    }

    public SharePhotoItem(Context context) {
        this(context, null, 0);
    }

    public SharePhotoItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(Context oContext, AttributeSet attrs) {
        this.context = oContext;
        LayoutInflater.from(this.context).inflate(R.layout.wg_share_photo_item, this);
        image = (SimpleDraweeView)findViewById(R.id.wg_share_photo_item_image);
    }

    /**
     * The click handler is installed even when info is null and calls clickListener directly, so
     * setOnHorizontalPhotoClickListener must have been called before the image can be tapped.
     */
    public void setData(final OrderItemInfo info, final int ino, String[] urlz){
        this.position = ino;
        this.urls = urlz;
        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                  clickListener.onPhotoClick(image,position,urls,parentPosition);
            }
        });
        this.itemInfo = info;
        // A null info still updates the stored index and URLs but loads no image.
        if(info!=null){
            ImageUtils.loadImage(image,info.getItemImg());
        }
    }

    public void setOnHorizontalPhotoClickListener(OnPermissionListener oClickListener){
        this.clickListener = oClickListener;
    }

    public void setParentPosition(int position){
        this.parentPosition = position;
    }
}
