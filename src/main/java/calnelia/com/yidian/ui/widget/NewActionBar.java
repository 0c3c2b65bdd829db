/*
 * Builds a title bar by inflating wg_actionbar into itself, configures it from XML attributes, and
 * forwards taps to a single caller-supplied listener. init reads the styleable values into fields
 * and pushes them through the public setters, so XML and code follow the same show/hide rules. A
 * resource id above zero or a non-empty string shows a part; anything else hides it. onClick maps
 * each child view to the matching OnViewStateListener method on this class, and those methods pass
 * the call on to actionBarListener when one is set. The theme setters recolour the existing views
 * and record the chosen ThemeType.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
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

import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.en.ThemeType;
import calnelia.com.yidian.listener.OnViewStateListener;

/**
 * actionBar
 */

public class NewActionBar extends RelativeLayout implements View.OnClickListener, OnViewStateListener {
    private RelativeLayout root;
    private LinearLayout mainLayout;
    private FrameLayout background;
    private LinearLayout returnBtn;
    private TextView mainTitle;
    private TextView subTitleView;
    private TextView mainBack;
    private ImageView leftImg;
    private ImageView centerImg;
    private ImageView leftSubTitleImg;
    private FrameLayout rightBtn;
    private ImageView rightImg;
    private View line1;
    /**
     * Last title set; getTitle returns it even when the view is hidden because the title was
     * empty.
     */
    private String title;
    private String subTitleText;
    /**
     * Receiver of forwarded clicks; while it is null, clicks go nowhere.
     */
    private OnViewStateListener actionBarListener;
    /**
     * 0 means no image; the image setters hide the view for any id that is not above zero.
     */
    private int leftImgRes = 0;
    private int centerImgRes = 0;
    private int rightImgRes = 0;
    /**
     * These defaults apply when the XML omits the matching attribute.
     */
    private boolean enableReturn = true;
    private boolean showBottomLine = true;
    private boolean showSubTitleLeftImg = false;
    /**
     * Only the theme setters write it; nothing here reads it to style views.
     */
    private ThemeType theme = ThemeType.BLUE;
    private Context context;


    public NewActionBar(Context context) {
        this(context, null);
    }

    public NewActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stored before init, because init and setSubTitle use it for inflation and drawables.
        this.context = context;
        init(context, attrs);
    }

    /**
     * When enabled, replaces leftImgRes with the blue back icon. init calls this before
     * setImgLeft, so that icon overrides any left image from XML. Called later, it changes only
     * the field, not the image on screen.
     */
    public void setEnableReturn(boolean enableReturn) {
        this.enableReturn = enableReturn;
        if (enableReturn) {
            leftImgRes = R.drawable.icon_public_back_blue;
        }
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // Passing this as the parent attaches the inflated layout as a child of this
        // RelativeLayout, so the lookups below find its views.
        LayoutInflater.from(this.context).inflate(R.layout.wg_actionbar, this);
        this.root = (RelativeLayout) this.findViewById(R.id.wg_actionbar_root);
        this.mainLayout = (LinearLayout) this.findViewById(R.id.wg_actionbar_main);
        this.background = (FrameLayout) this.findViewById(R.id.wg_actionbar_background);
        this.returnBtn = (LinearLayout) this.findViewById(R.id.wg_actionbar_return);
        this.mainTitle = (TextView) this.findViewById(R.id.wg_actionbar_main_title);
        this.subTitleView = (TextView) this.findViewById(R.id.wg_actionbar_sub_title);
        this.mainBack = (TextView) this.findViewById(R.id.wg_actionbar_main_back);
        this.leftImg = (ImageView) this.findViewById(R.id.wg_actionbar_image_left);
        this.centerImg = (ImageView) this.findViewById(R.id.wg_actionbar_image_center);
        this.leftSubTitleImg = (ImageView) this.findViewById(R.id.wg_actionbar_image_left_sub_title);
        this.rightImg = (ImageView) this.findViewById(R.id.wg_actionbar_image_right);
        this.rightBtn = (FrameLayout) this.findViewById(R.id.wg_actionbar_btn_right);
        this.line1 = this.findViewById(R.id.wg_actionbar_line1);
        // The TypedArray must be released with recycle once reading is done.
        TypedArray array = this.context.obtainStyledAttributes(attrs, R.styleable.NewActionBar);
        int indexCount = array.getIndexCount();

        // getIndex returns only attributes actually present in the XML, so each field keeps its
        // default unless set. The raw numbers 0 to 7 are positions in the NewActionBar styleable
        // array and must match it.
        for (int i = 0; i < indexCount; ++i) {
            int attr = array.getIndex(i);
            // Checked outside the else-if chain, though index 0 matches none of the later tests
            // anyway.
            if (attr == 0) {
                this.title = array.getString(attr);
            }

            if (attr == 2) {
                this.enableReturn = array.getBoolean(attr, true);
            } else if (attr == 1) {
                this.subTitleText = array.getString(attr);
            } else if (attr == 3) {
                this.leftImgRes = array.getResourceId(attr, 0);
            } else if (attr == 4) {
                this.centerImgRes = array.getResourceId(attr, 0);
            } else if (attr == 5) {
                this.rightImgRes = array.getResourceId(attr, 0);
            } else if (attr == 6) {
                this.showBottomLine = array.getBoolean(attr, false);
            } else if (attr == 7) {
                this.showSubTitleLeftImg = array.getBoolean(attr, false);
            }
        }

        array.recycle();

        // Order matters here: setEnableReturn can change leftImgRes before setImgLeft applies it.
        this.setEnableReturn(this.enableReturn);
        this.setImgLeft(this.leftImgRes);
        this.setImgCenter(this.centerImgRes);
        this.setImgRight(this.rightImgRes);
        this.setTitle(this.title);
        this.setSubTitle(this.subTitleText);
        this.setIsShowSubTitleLeftImg(this.showSubTitleLeftImg);
        this.setIsShowBottomLine(this.showBottomLine);
        // returnBtn always gets this listener; the left image and mainBack get it only when return
        // is disabled.
        this.returnBtn.setOnClickListener(this);
        if (!this.enableReturn) {
            this.leftImg.setOnClickListener(this);
            this.mainBack.setOnClickListener(this);
        }

        this.centerImg.setOnClickListener(this);
        this.mainTitle.setOnClickListener(this);
        this.subTitleView.setOnClickListener(this);
        this.rightBtn.setOnClickListener(this);
        // Before Lollipop the return button's background is cleared to transparent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            this.returnBtn.setBackgroundResource(R.color.transparent);
        }
    }

    @Override
    public void onClick(View v) {
        // Matches by identity against the stored children; a view without a branch here is
        // ignored.
        if (v == this.returnBtn) {
            this.onReturnClick(v);
        } else if (v == this.leftImg) {
            this.onLeftImgClick(v);
        } else if (v == this.centerImg) {
            this.onCenterImgClick(v);
        } else if (v == this.rightBtn) {
            this.onRightBtnClick(v);
        } else if (v == this.mainTitle) {
            this.onTitleClick(v);
        } else if (v == this.subTitleView) {
            this.onSubTitleClick(v);
        }

    }

    public RelativeLayout getRoot() {
        return this.root;
    }

    public FrameLayout getBackgroundItem() {
        return this.background;
    }


    /**
     * Replaces any earlier listener; passing null stops forwarding.
     */
    public void setActionBarClickListener(OnViewStateListener actionBarListener) {
        this.actionBarListener = actionBarListener;
    }

    public ImageView getImgCenterView() {
        return this.centerImg;
    }

    public int getImgCenterId() {
        return this.centerImgRes;
    }

    public ImageView getImgLeftView() {
        return this.leftImg;
    }

    public int getImgLeftId() {
        return this.leftImgRes;
    }

    public FrameLayout getRightBtn() {
        return rightBtn;
    }

    public int getImgRightId() {
        return this.rightImgRes;
    }

    public String getTitle() {
        return this.title;
    }

    public TextView getSubTitleTextView() {
        return this.subTitleView;
    }

    public TextView getTitleTextView() {
        return this.mainTitle;
    }

    public void setIsShowReturnBtn(boolean is_show) {
        if (is_show) {
            this.returnBtn.setVisibility(View.VISIBLE);
        } else {
            this.returnBtn.setVisibility(GONE);
        }

    }

    public void setImgCenter(int imgCenterRes) {
        if (imgCenterRes > 0) {
            this.centerImg.setImageResource(imgCenterRes);
            this.centerImg.setVisibility(View.VISIBLE);
        } else {
            this.centerImg.setVisibility(GONE);
        }

    }

    public void setImgLeft(int imgLeftRes) {
        if (imgLeftRes > 0) {
            this.leftImg.setImageResource(imgLeftRes);
            this.leftImg.setVisibility(View.VISIBLE);
        } else {
            this.leftImg.setVisibility(GONE);
        }

    }

    /**
     * Shows or hides the whole right button frame, not just the image, so the button's touch area
     * goes with it.
     */
    public void setImgRight(int imgRightRes) {
        if (imgRightRes > 0) {
            this.rightImg.setImageResource(imgRightRes);
            this.rightBtn.setVisibility(View.VISIBLE);
        } else {
            this.rightBtn.setVisibility(GONE);
        }
    }

    public ImageView getImgRight() {
        return rightImg;
    }

    /**
     * Delegates with no icon, which also resets the text size to the normal size.
     */
    public void setSubTitle(String title) {
        this.setSubTitle(title, 0);
    }

    public void setIsShowSubTitleLeftImg(boolean is_show) {
        this.leftSubTitleImg.setVisibility(is_show ? VISIBLE : GONE);
    }

    /**
     * Sets the image only; setIsShowSubTitleLeftImg controls its visibility.
     */
    public void setvImgLeftSubTitle(int imgRes) {
        this.leftSubTitleImg.setImageResource(imgRes);
    }

    /**
     * Stores the text even when it is empty. An empty or null title hides the view and leaves any
     * earlier icon and text size in place.
     */
    public void setSubTitle(String title, int icon_res) {
        this.subTitleText = title;
        if (!TextUtils.isEmpty(title)) {
            this.subTitleView.setText(title);
            this.subTitleView.setVisibility(View.VISIBLE);
            if (icon_res != 0) {
                Drawable drawable;
                // Context.getDrawable exists from Lollipop on; older versions load through
                // ContextCompat.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    drawable = context.getDrawable(icon_res);
                } else {
                    drawable = ContextCompat.getDrawable(context, icon_res);
                }

                // setCompoundDrawables draws nothing for a drawable without bounds, so its
                // intrinsic size is set first.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                subTitleView.setCompoundDrawables(drawable, null, null, null);
                subTitleView.setCompoundDrawablePadding(context.getResources().getDimensionPixelOffset(R.dimen.space_8));
                // The dimension is already in pixels and is applied with COMPLEX_UNIT_PX, so it is
                // not scaled a second time.
                subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.action_bar_sub_title_font_size_tiny));
            } else {
                // Clearing the drawable removes any icon left from an earlier call with an icon.
                subTitleView.setCompoundDrawables(null, null, null, null);
                subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.action_bar_sub_title_font_size));
            }
        } else {
            this.subTitleView.setVisibility(GONE);
        }

    }

    public void setSubTitleEnabled(boolean enabled) {
        this.subTitleView.setEnabled(enabled);
    }

    public void setTitle(String title) {
        this.title = title;

        if (!TextUtils.isEmpty(title)) {
            this.mainTitle.setText(title);
            this.mainTitle.setVisibility(View.VISIBLE);
        } else {
            this.mainTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Each OnViewStateListener callback below forwards to actionBarListener only when one is set.
     */
    @Override
    public void onLeftImgClick(View view) {
        if (this.actionBarListener != null) {
            this.actionBarListener.onLeftImgClick(view);
        }

    }

    @Override
    public void onCenterImgClick(View view) {
        if (this.actionBarListener != null) {
            this.actionBarListener.onCenterImgClick(view);
        }
    }

    @Override
    public void onRightBtnClick(View view) {
        if (this.actionBarListener != null) {
            this.actionBarListener.onRightBtnClick(view);
        }
    }

    @Override
    public void onTitleClick(View view) {
        if (this.actionBarListener != null) {
            this.actionBarListener.onTitleClick(view);
        }
    }

    @Override
    public void onSubTitleClick(View view) {
        if (this.actionBarListener != null) {
            this.actionBarListener.onSubTitleClick(view);
        }

    }

    @Override
    public void onReturnClick(View view) {
        if (this.actionBarListener != null) {
            this.actionBarListener.onReturnClick(view);
        }
    }


    /**
     * Records the flag and applies it; the theme setters hide the line without updating this
     * field.
     */
    public void  setIsShowBottomLine(boolean show) {
        this.showBottomLine = show;
        this.line1.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setRightBtnVisible(boolean isVisible) {
        this.rightBtn.setVisibility(isVisible ? View.VISIBLE : GONE);
    }

    public void setBackgroundTransparent() {
        background.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    public View getLine1() {
        return line1;
    }

    /**
     * Only swaps the reference: later calls to setIsShowBottomLine and the theme setters act on
     * the new view, and the inflated line stays as it is.
     */
    public void setLine1(View line1) {
        this.line1 = line1;
    }

    /**
     * Swaps to the plain back icon, turns the texts white and hides the bottom line; the subtitle
     * icon and the background stay unchanged.
     */
    public void setThemeWhite() {
        theme = ThemeType.WHITE;
        getImgLeftView().setImageResource(R.drawable.icon_public_back);
        getvBack().setTextColor(Color.WHITE);
        getLine1().setVisibility(GONE);
        getTitleTextView().setTextColor(Color.WHITE);
        getSubTitleTextView().setTextColor(Color.WHITE);
    }

    /**
     * Same steps as setThemeWhite but with the blue back icon and black text; it also hides the
     * bottom line.
     */
    public void setThemeBlue() {
        theme = ThemeType.BLUE;
        getImgLeftView().setImageResource(R.drawable.icon_public_back_blue);
        getLine1().setVisibility(GONE);
        getvBack().setTextColor(ContextCompat.getColor(context, R.color.black));
        getTitleTextView().setTextColor(ContextCompat.getColor(context, R.color.black));
        getSubTitleTextView().setTextColor(ContextCompat.getColor(context, R.color.black));
    }

    public ThemeType getTheme() {
        return theme;
    }

    public TextView getvBack() {
        return mainBack;
    }

    /**
     * Re-applies the padding on every call, with 0 on the right side, so this getter also changes
     * the view.
     */
    public ImageView getImgLeftSubTitle() {
        // 增加本View的手势可点范围
        int padding = getResources().getDimensionPixelOffset(R.dimen.space_20);
        leftSubTitleImg.setPadding(padding, padding, 0, padding);
        return leftSubTitleImg;
    }
}
