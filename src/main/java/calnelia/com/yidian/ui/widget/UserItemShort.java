/*
 * Builds a compact cell in code: a square avatar above a single-line, centred nickname. setWidth
 * sizes the cell and makes the avatar a square filling the width inside the padding; setData fills
 * the name and loads the avatar.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.bean.en.HeaderSize;
import calnelia.com.yidian.util.ImageUtils;

/**
 * Compact user cell: a square avatar over the nickname.
 */
public class UserItemShort extends LinearLayout {
    private SimpleDraweeView headerImg;
    private TextView nameView;

    public UserItemShort(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // 4 dp of padding on every side, converted to pixels with the screen density.
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        headerImg = new SimpleDraweeView(context);
        addView(headerImg, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        nameView = new TextView(context);
        nameView.setSingleLine(true);
        nameView.setGravity(Gravity.CENTER);
        nameView.setTextSize(12);
        nameView.setTextColor(0xFF333333);
        addView(nameView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Width of the cell in pixels; the avatar is a square filling it.
     */
    public void setWidth(int width) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Before the cell is added to a parent it has no layout params, so a new set is made with
        // the given width and content height.
        if (params == null) {
            params = new LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.width = width;
        setLayoutParams(params);
        // The avatar fills the width inside the padding: width 200 at density 2 loses 8 pixels
        // each side and gives a 184-pixel square.
        int side = width - getPaddingLeft() - getPaddingRight();
        LayoutParams imgParams = (LayoutParams) headerImg.getLayoutParams();
        imgParams.width = side;
        imgParams.height = side;
        headerImg.setLayoutParams(imgParams);
    }

    public void setData(User user) {
        nameView.setText(user.getNickName());
        ImageUtils.loadHeaderImage(headerImg, user.getHeadImg(), HeaderSize.NORMAL);
    }
}
