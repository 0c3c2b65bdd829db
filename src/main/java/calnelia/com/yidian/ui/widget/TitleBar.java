/*
 * Builds a custom title bar by inflating a fixed layout into this RelativeLayout, binding its
 * child views, and applying values read from the NewActionBar styled attributes through the same
 * public setters callers use later. Clicks on the registered children all arrive at onClick, which
 * picks a callback by view identity. Each callback forwards to an optional external
 * OnViewStateListener. Several choices are made once, during construction: whether the header
 * image and title get click listeners depends on enableReturn at that time.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.en.HeaderSize;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.util.ImageUtils;

import android.support.v4.content.ContextCompat;

/**
 * Implements OnViewStateListener itself so that onClick can route through the same callback names
 * it then forwards outward.
 */
public class TitleBar extends RelativeLayout implements View.OnClickListener, OnViewStateListener {
    private Context context;
    private FrameLayout backgroundLayout;
    private FrameLayout returnBtn;
    private FrameLayout headerBtn;
    private TextView titleView;
    private TextView subTitleView;
    private SimpleDraweeView headerImg;
    private ImageView centerImg;
    private ImageView rightImg;
    private FrameLayout rightBtn;
    /**
     * Stays null until setActionBarClickListener is called; every forwarding callback checks for
     * null, so clicks before that are dropped.
     */
    private OnViewStateListener actionBarClickListener;
    private View bottomLine;

    private String title;
    private String subTitle;
    private int imgLeftId = 0;
    private int imgCenterId = 0;
    private int imgRightId = 0;
    /**
     * Defaults to true when the attribute is absent; it is only acted on inside initView, when
     * click listeners are registered.
     */
    private boolean enableReturn = true;
    private boolean showBottomLine = false;
    private LinearLayout mainLayout;
    private RelativeLayout root;

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context, attrs);
    }

    public TitleBar(Context context) {
        this(context, null, 0);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setEnableReturn(boolean enableReturn) {
        this.enableReturn = enableReturn;
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        // Inflating with this as the parent attaches the layout's views as children, which is why
        // the findViewById calls below can find them.
        LayoutInflater.from(this.context).inflate(R.layout.wg_title_bar, this);

        root = (RelativeLayout) findViewById(R.id.wg_titlebar_root);
        mainLayout = (LinearLayout) findViewById(R.id.wg_titlebar_main);
        backgroundLayout = (FrameLayout) findViewById(R.id.wg_titlebar_background);
        returnBtn = (FrameLayout) findViewById(R.id.wg_titlebar_return);
        headerBtn = (FrameLayout) findViewById(R.id.wg_titlebar_header_btn);
        titleView = (TextView) findViewById(R.id.wg_titlebar_main_title);
        subTitleView = (TextView) findViewById(R.id.wg_titlebar_sub_title);
        headerImg = (SimpleDraweeView) findViewById(R.id.wg_titlebar_header_img);
        centerImg = (ImageView) findViewById(R.id.wg_titlebar_image_center);
        rightImg = (ImageView) findViewById(R.id.wg_titlebar_image_right);
        rightBtn = (FrameLayout) findViewById(R.id.wg_titlebar_btn_right);

        bottomLine = findViewById(R.id.wg_titlebar_line1);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NewActionBar);
        // getIndexCount covers only the attributes actually set in XML, so any attribute left out
        // keeps its field default, for example enableReturn staying true.
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            // The attr values are positions in the NewActionBar styleable array, so the order of
            // attributes there decides which field each one fills; the title test sits outside the
            // else-if chain, but 0 matches no other branch, so each index still sets one field.
            if (attr == 0) {
                title = a.getString(attr);
            }
            if (attr == 2) {
                enableReturn = a.getBoolean(attr, true);
            } else if (attr == 1) {
                subTitle = a.getString(attr);
            } else if (attr == 3) {
                imgLeftId = a.getResourceId(attr, 0);
            } else if (attr == 4) {
                imgCenterId = a.getResourceId(attr, 0);
            } else if (attr == 5) {
                imgRightId = a.getResourceId(attr, 0);
            } else if (attr == 6) {
                showBottomLine = a.getBoolean(attr, false);
            }
        }
        // The TypedArray is recycled before the setters run, and it must not be read after this
        // point.
        a.recycle();
        setEnableReturn(enableReturn);
        // A resource id of 0 hides the center image or the right button, and a null or empty
        // subtitle hides the subtitle view.
        setImgCenter(imgCenterId);
        setImgRight(imgRightId);
        setTitle(title);
        setSubTitle(subTitle);
        setIsShowBottomLine(showBottomLine);

        returnBtn.setOnClickListener(this);
        // Header image and title are clickable only when return was disabled at construction;
        // calling setEnableReturn later does not add or remove these listeners.
        if (!enableReturn) {
            headerImg.setOnClickListener(this);
            titleView.setOnClickListener(this);
        }
        centerImg.setOnClickListener(this);
        subTitleView.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatch compares view references, so only the views registered in initView can reach a
        // callback; headerBtn is given no listener in this class.
        if (v == returnBtn) {
            onReturnClick(v);
        } else if (v == headerImg) {
            onLeftImgClick(v);

        } else if (v == centerImg) {
            onCenterImgClick(v);

        } else if (v == rightBtn) {
            onRightBtnClick(v);

        } else if (v == titleView) {
            onTitleClick(v);
        } else if (v == subTitleView) {
            onSubTitleClick(v);
        }
    }

    public RelativeLayout getRoot() {
        return root;
    }

    public FrameLayout getBackgroundItem() {
        return backgroundLayout;
    }

    public void setActionBarClickListener(OnViewStateListener c) {
        this.actionBarClickListener = c;
    }

    public ImageView getImgCenterView() {
        return centerImg;
    }

    public int getImgCenterId() {
        return imgCenterId;
    }

    public SimpleDraweeView getImgLeftView() {
        return headerImg;
    }

    public int getImgLeftId() {
        return imgLeftId;
    }

    public FrameLayout getRightBtn() {
        return rightBtn;
    }

    public int getImgRightId() {
        return imgRightId;
    }

    public String getTitle() {
        return title;
    }

    public TextView getSubTitleTextView() {
        return subTitleView;
    }

    public TextView getTitleTextView() {
        return titleView;
    }

    /**
     * 设置中间ImageView
     */
    public void setImgCenter(int resId) {
        // Any id of 0 or below hides the view instead of loading an image.
        if (resId > 0) {
            centerImg.setImageResource(resId);
            centerImg.setVisibility(VISIBLE);
        } else {
            centerImg.setVisibility(GONE);
        }
    }

    public void setImgLeft(String header) {
        // The image is loaded through ImageUtils at HeaderSize.TINYM; imgLeftId is left unchanged.
        ImageUtils.loadHeaderImage(headerImg, header, HeaderSize.TINYM);
    }

    /**
     * 设置右侧ImageView
     */
    public void setImgRight(int imgId) {
        // Visibility is switched on the rightBtn container, not on rightImg; with an id of 0 the
        // previous drawable stays in rightImg but is hidden with its container.
        if (imgId > 0) {
            rightImg.setImageResource(imgId);
            rightBtn.setVisibility(VISIBLE);
        } else {
            rightBtn.setVisibility(GONE);
        }
    }

    /**
     * 设置副标题
     */
    public void setSubTitle(String subTitle) {
        setSubTitle(subTitle, 0);
    }

    /**
     * With a non-zero endImage, the drawable goes on the left of the text and the smaller font
     * size is used; with 0, any drawable is removed and the regular size is used. For example,
     * setSubTitle("x") passes 0 and gets the regular size with no icon.
     */
    public void setSubTitle(String subTitle, int endImage) {
        this.subTitle = subTitle;
        if (!TextUtils.isEmpty(subTitle)) {
            subTitleView.setText(subTitle);
            subTitleView.setVisibility(View.VISIBLE);
            if (endImage != 0) {
                Drawable drawable = ContextCompat.getDrawable(context, endImage);
                // setCompoundDrawables draws a drawable only within bounds that are already set,
                // so the intrinsic size is applied here first.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                subTitleView.setCompoundDrawables(drawable, null, null, null);
                subTitleView.setCompoundDrawablePadding(context.getResources().getDimensionPixelOffset(R.dimen.space_8));
                // The dimension is already in pixels, so COMPLEX_UNIT_PX keeps it from being
                // scaled a second time.
                subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.action_bar_sub_title_font_size_tiny));
            } else {
                subTitleView.setCompoundDrawables(null, null, null, null);
                subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.action_bar_sub_title_font_size));
            }
        } else {
            // For null or empty text, only visibility changes; the field still stores the value,
            // and the old text stays in the hidden view.
            subTitleView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置标题
     */
    public void setTitle(String title) {
        this.title = title;
        titleView.setText(title);
    }

    @Override
    public void onLeftImgClick(View v) {
        // This and the five callbacks after it each forward the same view to the external listener
        // when one is set, and do nothing otherwise.
        if (actionBarClickListener != null) {
            actionBarClickListener.onLeftImgClick(v);
        }
    }

    @Override
    public void onCenterImgClick(View v) {
        if (actionBarClickListener != null) {
            actionBarClickListener.onCenterImgClick(v);
        }
    }

    @Override
    public void onRightBtnClick(View v) {
        if (actionBarClickListener != null) {
            actionBarClickListener.onRightBtnClick(v);
        }
    }

    @Override
    public void onTitleClick(View v) {
        if (actionBarClickListener != null) {
            actionBarClickListener.onTitleClick(v);
        }
    }

    @Override
    public void onSubTitleClick(View v) {
        if (actionBarClickListener != null) {
            actionBarClickListener.onSubTitleClick(v);
        }
    }

    @Override
    public void onReturnClick(View v) {
        if (actionBarClickListener != null) {
            actionBarClickListener.onReturnClick(v);
        }
    }

    public void setIsShowBottomLine(boolean showBottomLine) {
        this.showBottomLine = showBottomLine;
        if (showBottomLine) {
            // The line is made visible only below API 21 (Lollipop); passing false, or running on
            // newer versions, leaves its visibility as the layout set it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                bottomLine.setVisibility(VISIBLE);
            }
        }
    }

    public FrameLayout getBtnReturn() {
        return returnBtn;
    }

    public FrameLayout getHeaderBtn() {
        return headerBtn;
    }
}
