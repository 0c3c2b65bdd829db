/*
 * Inflates the bar layout and reads the initial title, subtitle and subtitle visibility from the
 * BannerBarView styleable attributes. It applies them through the public setters and then wires
 * both texts to an OnViewPressListener. The setters ignore empty strings, so the layout's own text
 * stays until a non-empty value arrives. The click handlers read the listener field at click time,
 * so setOnBannerBarClickListener can be called at any point after construction.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.listener.OnViewPressListener;

/**
 * 头部标题栏，左侧为主标题，右侧为可隐藏的次要标题
 */
public class BannerBarView extends LinearLayout {

    private Context context;

    private TextView titleView, subTitleView;

    private String title, subTitle;

    private boolean subTitleVisible;

    private OnViewPressListener listener;

    public BannerBarView(Context context) {
        this(context, null);
    }

    public BannerBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(attrs);
    }

    /* 初始化View */
    public void initView(AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.wg_banner_bar_view, this);
        titleView = (TextView) findViewById(R.id.hot_merchant_banner_text);
        subTitleView = (TextView) findViewById(R.id.hot_merchant_banner_right_text);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BannerBarView);
        // Only attributes present in the XML are visited. getIndex returns a position within
        // R.styleable.BannerBarView, so 0, 1 and 2 select the entries read as title, subtitle and
        // visibility.
        int count = ta.getIndexCount();
        for (int i = 0; i < count; i++) {
            int attr = ta.getIndex(i);
            if (attr == 0) {
                title = ta.getString(attr);
            } else if (attr == 1) {
                subTitle = ta.getString(attr);
            } else if (attr == 2) {
                // When the attribute is absent, the field keeps its default of false, so the
                // subtitle starts out GONE.
                subTitleVisible = ta.getBoolean(attr, false);
            }
        }
        // The values are already copied into fields, so the TypedArray can be recycled before they
        // are applied.
        ta.recycle();
        // A missing title attribute leaves title null, and setTitle then keeps the text from the
        // layout.
        setTitle(title);
        setSubTitle(subTitle);
        setSubTitleVisible(subTitleVisible);
        bindClicks();
    }

    /**
     * 设置主标题，为空时不修改
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title))
            titleView.setText(title);

    }


    /**
     * 设置次要标题，为空时不修改
     */
    public void setSubTitle(String subTitle) {
        if (!TextUtils.isEmpty(subTitle))
            subTitleView.setText(subTitle);
    }

    /**
     * 根据参数的值，确定次要标题是否可见
     */
    public void setSubTitleVisible(boolean visible) {
        subTitleView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * 添加点击事件
     */
    public void bindClicks() {
        // With no listener set, a title or subtitle click is ignored.
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTitleClick(titleView);
                }
            }
        });
        subTitleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSubTitleClick(subTitleView);
                }
            }
        });
    }

    public void setOnBannerBarClickListener(OnViewPressListener listener) {
        this.listener = listener;
    }
}
