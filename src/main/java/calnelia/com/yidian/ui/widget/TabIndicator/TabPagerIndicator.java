/*
 * Shows a tab strip for a ViewPager: a horizontal container of text tabs, an underline view at the
 * bottom and a 1-pixel white line beneath it. setViewPager registers this view as the pager's page
 * listener and builds one tab per adapter page. Clicking a tab moves the pager; pager selection
 * comes back through onPageSelected to setCurrentItem, which recolors the tab texts. Scroll
 * callbacks store a position and offset that the underline reads in onDraw to slide a bar the
 * width of the current tab. viewPager must be set before populateTabs or setCurrentItem run,
 * because both dereference it.
 */
package calnelia.com.yidian.ui.widget.TabIndicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import calnelia.com.yidian.R;

public class TabPagerIndicator extends FrameLayout implements
        ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private final IcsLinearLayout tabContainer;
    private final UnderlineView underline;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static final CharSequence emptyTitle = "";
    /**
     * Written by onPageScrolled and read by UnderlineView.onDraw: the page index and the fraction
     * scrolled toward the next page.
     */
    private int scrollPosition;
    private Context context;
    private float positionOffset;
    /**
     * Clamped to the page count in populateTabs.
     */
    private int currentItem;
    private int selectedColor;
    private int unselectedColor;

    /**
     * Text tab that carries its page index, so the shared click handler knows which page to show.
     */
    private class TabTextView extends TextView {
        private int index;

        public TabTextView(Context context) {
            super(context, null, R.attr.tabPageIndicatorStyle);

            // addTab overwrites this padding with a resource value.
            setPadding(20,0,20,0);

            // Resolves the theme's selectable background so the tab shows press feedback.
            int[] attrs = new int[] { android.R.attr.selectableItemBackground };
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs);
            Drawable selectableItemBackgroundDrawable = a.getDrawable(0);
            // setBackground exists from API 16; older devices use the deprecated setter.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                setBackground(selectableItemBackgroundDrawable);
            } else {
                setBackgroundDrawable(selectableItemBackgroundDrawable);
            }

            a.recycle();
        }

        public int getIndex() {
            return index;
        }
    }

    private class UnderlineView extends View {
        private int lastPosition;
        private int tabWidth;
        private int tabLeft;

        public UnderlineView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // Caches the current tab's geometry and re-reads it only when the scroll position
            // changes or the width is still 0 before layout. A tab resized without a position
            // change keeps the stale values.
            if (lastPosition != scrollPosition || tabWidth == 0) {
                TabTextView tabTextView = (TabTextView) tabContainer.getChildAt(scrollPosition);
                // No tab exists at that index, for example before tabs are populated, so nothing
                // is drawn.
                if (tabTextView == null) {
                    return;
                }
                lastPosition = scrollPosition;

                tabWidth = tabTextView.getWidth();
                tabLeft = tabTextView.getLeft();
            }

            // The bar slides by the offset times the current tab's width. Example: tabLeft 100,
            // width 80, offset 0.5 gives a bar from 140 to 220.
            float left = tabLeft + (tabWidth * positionOffset);
            canvas.drawRect(left, 0, left + tabWidth, getHeight(), indicatorPaint);
        }
    }

    public TabPagerIndicator(Context context) {
        this(context, null);
    }

    public TabPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        tabContainer = new IcsLinearLayout(context, R.attr.tabPageIndicatorStyle);
        underline = new UnderlineView(context);
        addView(tabContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Reads four attributes from the tab style; getColor and getDimension indices follow this
        // array's order.
        TypedArray a = context.obtainStyledAttributes(null, new int[] { R.attr.bottomIndicatorColor, R.attr.bottomIndicatorHeight, R.attr.tabTextFontColorLight,
                R.attr.tabTextFontColorDark} , R.attr.tabPageIndicatorStyle, 0);

        // Index 2 gives the selected text color and index 3 the unselected one; both default to
        // white.
        selectedColor = a.getColor(2,Color.WHITE);

        unselectedColor = a.getColor(3, Color.WHITE);

        indicatorPaint.setColor(a.getColor(0, Color.GRAY));

        int underlineHeight = (int)(a.getDimension(1, 2.1314929E09F) * getResources().getDisplayMetrics().density + 0.5f);

        // The underline sits at the bottom with a height from a dimension resource and is added
        // after the container, so it draws over it.
        addView(underline, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.default_bottom_view_height), Gravity.BOTTOM));
         // A 1-pixel white line added last, so it draws on top along the bottom edge.
         View view = new View(context);
        view.setBackgroundColor(Color.WHITE);
        addView(view,new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1, Gravity.BOTTOM));
        a.recycle();
    }


    public void setDivider(Drawable middleDivider) {
        tabContainer.setDividerDrawable(middleDivider);
    }

    public void setViewPager(ViewPager viewPager) {
        // Setting the same pager again does nothing; otherwise the old pager's listener is cleared
        // first.
        if (this.viewPager == viewPager) {
            return;
        }
        if (this.viewPager != null) {
            this.viewPager.setOnPageChangeListener(null);
        }

        this.viewPager = viewPager;
        // setOnPageChangeListener replaces any single listener the pager already had.
        this.viewPager.setOnPageChangeListener(this);
        populateTabs();
    }

    public void populateTabs() {
        // Rebuilds every tab from the adapter; only the container's left padding is changed.
        tabContainer.removeAllViews();

        int paddingLeft = context.getResources().getDimensionPixelOffset(R.dimen.default_padding_24px);
        tabContainer.setPadding(paddingLeft,tabContainer.getPaddingTop(),tabContainer.getPaddingRight(),tabContainer.getPaddingBottom());

        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            // Pages without a title get an empty tab label.
            if (title == null) {
                title = emptyTitle;
            }
            addTab(i, title);
        }
        // Keeps the selection in range after the page count shrinks; with zero pages currentItem
        // becomes -1.
        if (currentItem >= count) {
            currentItem = count - 1;
        }
        setCurrentItem(currentItem);
        requestLayout();
    }

    protected void addTab(int index, CharSequence text) {
        TabTextView tabTextView = new TabTextView(getContext());
        tabTextView.index = index;
        tabTextView.setFocusable(true);
        tabTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                int newIndex = ((TabTextView)view).getIndex();
                // The click only moves the pager; recoloring follows through onPageSelected.
                viewPager.setCurrentItem(newIndex);
            }
        });
        // Every tab starts unselected; setCurrentItem at the end of populateTabs colors the
        // selected one.
        int unScallColor = unselectedColor;
        tabTextView.setTextColor(unScallColor);
        tabTextView.setText(text);
        tabTextView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        tabTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.default_bottom_text_size));

        int dimensionPixelOffset = getResources().getDimensionPixelOffset(R.dimen.default_padding);
        tabTextView.setPadding(dimensionPixelOffset,0,dimensionPixelOffset,0);

        // The tab fills the container height and wraps its text width.
        tabContainer.addView(tabTextView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * 根据选中位置更换tab文字颜色
     *
     */
    public void updateTabColors(int scrollIndex) {

        // Casts every child to TabTextView, so the container must hold only tabs added by addTab.
        int tabCount = tabContainer.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            if (i == scrollIndex) {
                ((TabTextView)tabContainer.getChildAt(i)).setTextColor(this.selectedColor);
            } else {
                ((TabTextView)tabContainer.getChildAt(i)).setTextColor(this.unselectedColor);
            }
        }
    }

    public void setCurrentItem(int item) {
        currentItem = item;
        // Moves the pager first, then recolors the tabs so the selected one gets selectedColor.
        viewPager.setCurrentItem(currentItem);

        updateTabColors(currentItem);
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
        // i is the leftmost visible page and v is the fraction scrolled toward the next page; only
        // the underline is redrawn.
        scrollPosition = i;
        positionOffset = v;
        underline.invalidate();
    }

    @Override
    public void onPageSelected(int i) {
        // Syncs the stored item and the tab colors with the page the pager selected.
        setCurrentItem(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
