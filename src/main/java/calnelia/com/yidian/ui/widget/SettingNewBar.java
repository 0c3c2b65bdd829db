/*
 * A settings row that inflates its own layout into this LinearLayout and reads a title, a subtitle
 * and three visibility flags from XML attributes. It applies those values through the same public
 * setters callers use later. Every constructor ends in initView, which caches the child views
 * before any setter can run. A separate two-line subtitle area is filled only by
 * setRightSubTitleData.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import calnelia.com.yidian.R;

public class SettingNewBar extends LinearLayout implements View.OnClickListener {
    private TextView titleView;
    private TextView subTitleView;
    private ImageView rightNewsImage;
    private ImageView rightImage;

    private View line1;
    private View line2;

    private LinearLayout subTitleLayout;
    private TextView topSubTitleView;
    private TextView bottomSubTitleView;

    /**
     * These hold the XML values only until initView hands them to the setters. The flags default
     * to false, so an absent attribute leaves its view GONE.
     */
    private String titleText;
    private String subTitleText;
    private boolean showLine1 = false;
    private boolean showLine2 = false;
    private boolean showRightImage = false;
    private Context context;

    public SettingNewBar(Context context){
        this(context, null, 0);
    }

    public SettingNewBar(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors pass null attrs and style 0, so no attribute is read. The title
     * setters then do nothing, and both lines and the right image are hidden.
     */
    public SettingNewBar(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        // Inflating with this as root attaches the layout's children directly, so the findViewById
        // calls below search this widget's own children.
        LayoutInflater.from(this.context).inflate(R.layout.wg_setting_new_bar, this);
        this.titleView = (TextView) this.findViewById(R.id.wg_setting_new_bar_title);
        this.subTitleView = (TextView) this.findViewById(R.id.wg_setting_new_bar_subtitle);
        this.rightNewsImage = (ImageView) this.findViewById(R.id.wg_setting_new_bar_right_news_img);
        this.rightImage = (ImageView) this.findViewById(R.id.wg_setting_new_bar_right_img);
        this.line1 = this.findViewById(R.id.wg_setting_new_bar_line1);
        this.line2 = this.findViewById(R.id.wg_setting_new_bar_line2);
        this.subTitleLayout = (LinearLayout) this.findViewById(R.id.wg_setting_new_bar_subtitle_layout);
        this.topSubTitleView = (TextView) this.findViewById(R.id.wg_setting_new_bar_top_subtitle);
        this.bottomSubTitleView = (TextView) this.findViewById(R.id.wg_setting_new_bar_bottom_subtitle);

        // getIndex yields only attributes actually present. Any styleable entry not set in XML
        // keeps its field default.
        TypedArray ta = this.context.obtainStyledAttributes(attrs, R.styleable.SettingNewBar);
        int count = ta.getIndexCount();
        // indices within R.styleable.SettingNewBar
        for (int i = 0; i < count; i++) {
            int attr = ta.getIndex(i);
            if (attr == 0) {
                titleText = ta.getString(attr);
            } else if (attr == 1){
                subTitleText = ta.getString(attr);
            } else if (attr == 2){
                showLine1 = ta.getBoolean(attr, false);
            } else if (attr == 3){
                showLine2 = ta.getBoolean(attr, false);
            } else if (attr == 4){
                showRightImage = ta.getBoolean(attr, false);
            }
        }

        // The values were already copied into fields, so the TypedArray can be recycled before the
        // setters run.
        ta.recycle();

        // XML and code take the same path. For example, showLine1 true and showLine2 absent give
        // line1 VISIBLE and line2 GONE.
        setTitle(titleText);
        setSubTitle(subTitleText);
        setRightImageVisible(showRightImage);
        setLine1Visible(showLine1);
        setLine2Visible(showLine2);
    }


    /**
     * A null or empty title is ignored rather than clearing the view, so the view keeps whatever
     * text and visibility it already had.
     */
    public void setTitle(String mTitle) {
        if (!TextUtils.isEmpty(mTitle)) {
            titleView.setText(mTitle);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A non-empty subtitle also forces the view visible. An empty one changes nothing, so hiding
     * the view needs setSubTitleVisible(false).
     */
    public void setSubTitle(String subTitle) {
        if (!TextUtils.isEmpty(subTitle)) {
            subTitleView.setText(subTitle);
            setSubTitleVisible(true);
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden subtitle takes no space in the row.
     */
    public void setSubTitleVisible(boolean isVisble) {
        subTitleView.setVisibility(isVisble ? View.VISIBLE : View.GONE);
    }


    public void setLine1Visible(boolean isVisble) {
        line1.setVisibility(isVisble ? View.VISIBLE : View.GONE);
    }

    public void setLine2Visible(boolean isVisble) {
        line2.setVisibility(isVisble ? View.VISIBLE : View.GONE);
    }

    public void setRightImageVisible(boolean isVisble) {
        rightImage.setVisibility(isVisble ? View.VISIBLE : View.GONE);
    }

    /**
     * Unlike setTitle, these texts are set even when null or empty, and the layout is shown
     * unconditionally; nothing in this class hides it again.
     */
    public void setRightSubTitleData(String subTitle, String bottomSubTitle){
        topSubTitleView.setText(subTitle);
        bottomSubTitleView.setText(bottomSubTitle);
        subTitleLayout.setVisibility(VISIBLE);
    }

    /**
     * Returns the view itself so callers can restyle or update it directly.
     */
    public TextView getTitle() {
        return titleView;
    }

    public TextView getTopSubTitle() {
        return topSubTitleView;
    }
    /**
     * The body is empty, and this class never registers the widget as its own listener.
     */
    @Override
    public void onClick(View view) {
    }
}
