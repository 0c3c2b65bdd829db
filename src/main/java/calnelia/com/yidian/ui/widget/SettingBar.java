/*
 * Inflates the setting_bar layout into itself and reads the title once from the settingBarTitle
 * XML attribute; the setters fill in the other parts afterwards. Setting a subtitle or the centre
 * image also makes it visible, and no method here hides them again, so their starting visibility
 * comes from the layout.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.en.HeaderSize;
import calnelia.com.yidian.util.ImageUtils;

/**
 * Settings row: a title from an XML attribute, a subtitle, a second subtitle, an avatar and an
 * arrow on the right.
 */
public class SettingBar extends LinearLayout {
    private TextView subTitleView;
    private TextView subTitleTwoView;
    private SimpleDraweeView imgCenter;
    private View arrowView;

    public SettingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.setting_bar, this);
        TextView titleView = (TextView) findViewById(R.id.setting_bar_title);
        subTitleView = (TextView) findViewById(R.id.setting_bar_subtitle);
        subTitleTwoView = (TextView) findViewById(R.id.setting_bar_subtitle_two);
        imgCenter = (SimpleDraweeView) findViewById(R.id.setting_bar_img_center);
        arrowView = findViewById(R.id.setting_bar_arrow);

        // The title is set only here; no reference to its view is kept, so it can't be changed
        // later. The TypedArray is recycled once it has been read.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SettingBar);
        titleView.setText(ta.getString(R.styleable.SettingBar_settingBarTitle));
        ta.recycle();
    }

    public void setSubTitle(String subTitle) {
        subTitleView.setText(subTitle);
        subTitleView.setVisibility(VISIBLE);
    }

    public void setSubTitleTwo(String subTitle) {
        subTitleTwoView.setText(subTitle);
        subTitleTwoView.setVisibility(VISIBLE);
    }

    /**
     * Returns the first subtitle's view so callers can change it beyond what setSubTitle does.
     */
    public TextView getSubTitleTextView() {
        return subTitleView;
    }

    public void setImgCenter(String url) {
        imgCenter.setVisibility(VISIBLE);
        ImageUtils.loadHeaderImage(imgCenter, url, HeaderSize.SMALL);
    }

    /**
     * A row that can't be edited hides its arrow.
     */
    public void setEditable(boolean editable) {
        // INVISIBLE rather than GONE keeps the arrow's space, so the texts don't shift between
        // editable and read-only rows.
        arrowView.setVisibility(editable ? VISIBLE : INVISIBLE);
    }
}
