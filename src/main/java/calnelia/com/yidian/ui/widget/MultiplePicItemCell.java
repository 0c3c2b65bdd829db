/*
 * One square cell of the picture grid: setData sizes the cell from the screen width and either
 * shows a picture from a remote or local source, or, for an entry without an image URL, shows the
 * tappable layout while the list holds fewer than 8 entries.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.AlbumInfo;
import calnelia.com.yidian.util.ImageUtils;
import calnelia.com.yidian.util.DeviceUtils;

public class MultiplePicItemCell extends LinearLayout implements View.OnClickListener {

    private SimpleDraweeView picView;
    private LinearLayout clickLayout;
    private Context context;

    public MultiplePicItemCell(Context context) {
        this(context, null, 0);
    }

    public MultiplePicItemCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiplePicItemCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.wg_multiple_pic_item_cell, this);
        picView = (SimpleDraweeView) findViewById(R.id.multiple_pic_item_cell);
        clickLayout = (LinearLayout) findViewById(R.id.view_multiple_pic_item_cell_onclick);
    }

    @Override
    public void onClick(View v) {

    }

    public void setData(AlbumInfo item,int position,int size) {
        int marginRightAndLeft = getResources().getDimensionPixelSize(R.dimen.space_24)*2;//屏幕外左右边距24，每个图片左边距8，共三个
        int padding = getResources().getDimensionPixelSize(R.dimen.space_8)*3;
        // Four cells share the width left after both outer margins and three gaps: with a 1080 px
        // screen and dimens of 72 and 24 px, (1080 - 144 - 72) / 4 = 216 px per side.
        int width = (new Double(DeviceUtils.getScreenWidth()).intValue() - marginRightAndLeft - padding) / 4;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
        if (item.getImgUrl() !=null) {
            picView.setVisibility(View.VISIBLE);
            picView.setLayoutParams(params);
            // Any URL containing "http" goes to the remote loader; every other string is treated
            // as a local image path.
            if (item.getImgUrl().contains("http"))
                ImageUtils.loadImage(picView, item.getImgUrl());
            else {
                ImageUtils.setLocalImage(picView, item.getImgUrl());
            }
        } else {
            // An entry without a URL shows nothing when size is 8 or more.
            if (size < 8) {
                clickLayout.setVisibility(VISIBLE);
                clickLayout.setLayoutParams(params);
            }
        }
    }
}
