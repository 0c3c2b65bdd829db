/*
 * Builds one tab per page of a ViewPager and keeps the tabs and pages in step both ways.
 * setViewPager inflates every tab at once and styles them for the current page, so
 * setCustomTabView and the text colours must be set before it. As the pager scrolls,
 * InternalViewPagerListener moves the strip's indicator, scrolls the row to keep the active tab in
 * view and passes every event on to an optional outer listener. A tap on a tab selects its page.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Row of tabs for a ViewPager, drawn by SlidingTabStrip. Tabs are the custom tab layout holding
 * the pager's page titles. Colours are passed as colour resource ids.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the indicator colour for each tab position; handed on to the strip.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private final SlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener viewPagerPageChangeListener;
    /**
     * When true, the tabs share the width equally by weight instead of wrapping their content.
     */
    private boolean distributeEvenly;
    private int tabViewLayoutId;
    private int tabViewImageViewId;
    private int tabViewTextViewId;
    private List<String> iconNormal;
    private List<String> iconSelected;
    /**
     * Colour resource ids, resolved with ContextCompat.getColor each time the tabs are restyled,
     * so they must hold valid ids before setViewPager.
     */
    private int defaultTextColor;
    private int selectedTextColor;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabStrip = new SlidingTabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.setCustomTabColorizer(tabColorizer);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * Both are called on SlidingTabStrip itself rather than on this layout's strip instance.
     */
    public void setmDefaultBottomBorderColor(int colorRes) {
        SlidingTabStrip.setDefaultBottomBorderColor(colorRes);
    }

    public void setDefaultSelectedIndicatorColor(int colorRes) {
        SlidingTabStrip.setDefaultSelectedIndicatorColor(colorRes);
    }

    public void setDefaultTextColor(int colorRes) {
        this.defaultTextColor = colorRes;
    }

    public void setSelectedTextColor(int colorRes) {
        this.selectedTextColor = colorRes;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPagerPageChangeListener = listener;
    }

    /**
     * Icons are drawable resource ids written as strings, one per tab; an image view id of 0 means
     * text-only tabs.
     */
    public void setCustomTabView(int layoutResId, int imageViewId, int textViewId,
                                 List<String> iconNormal, List<String> iconSelected) {
        tabViewLayoutId = layoutResId;
        tabViewImageViewId = imageViewId;
        tabViewTextViewId = textViewId;
        this.iconNormal = iconNormal;
        this.iconSelected = iconSelected;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // A second call adds another listener and appends another full set of tabs; nothing is
        // removed.
        viewPager.addOnPageChangeListener(new InternalViewPagerListener());
        populateTabStrip();
    }

    private void populateTabStrip() {
        // The pager must already have its adapter; its count and page titles decide the tabs when
        // this runs, and later adapter changes don't rebuild them.
        final PagerAdapter adapter = viewPager.getAdapter();
        final OnClickListener tabClickListener = new TabClickListener();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
            // Zero width with weight 1 gives each tab an equal share; setFillViewport(true) in the
            // constructor stretches the strip to the full width, so the shares fill it.
            if (distributeEvenly) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
                lp.weight = 1;
                tabView.setLayoutParams(lp);
            }
            ((TextView) tabView.findViewById(tabViewTextViewId)).setText(adapter.getPageTitle(i));
            tabView.setOnClickListener(tabClickListener);
            tabStrip.addView(tabView);
        }
        // Styles the tabs for the pager's current page right away, before any page event arrives.
        updateTabStates(viewPager.getCurrentItem());
    }

    /**
     * Selected tab: selected text colour and icon; the others the default ones.
     */
    private void updateTabStates(int selected) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tabView = tabStrip.getChildAt(i);
            boolean isSelected = i == selected;
            // setSelected also lets state selectors in the tab layout change with the selection.
            tabView.setSelected(isSelected);
            TextView titleView = (TextView) tabView.findViewById(tabViewTextViewId);
            titleView.setTextColor(ContextCompat.getColor(getContext(),
                    isSelected ? selectedTextColor : defaultTextColor));
            // With a non-zero id, both icon lists need an entry for every tab, each an integer
            // resource id written in decimal and parsed on every restyle.
            if (tabViewImageViewId != 0) {
                ImageView imageView = (ImageView) tabView.findViewById(tabViewImageViewId);
                List<String> icons = isSelected ? iconSelected : iconNormal;
                imageView.setImageResource(Integer.parseInt(icons.get(i)));
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) {
            // Scrolls to the pager's current tab, with no page offset, whenever the view is
            // attached.
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = tabStrip.getChildCount();
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }
        View selectedChild = tabStrip.getChildAt(tabIndex);
        // Puts the tab's left edge plus the page offset at the left of the view, then backs off by
        // half the tab's width unless it is the first tab at rest: a tab at left 400 with width
        // 200 and no offset gives 300.
        int targetScrollX = selectedChild.getLeft() + positionOffset;
        if (tabIndex > 0 || positionOffset > 0) {
            // Leave part of the previous tab in view.
            targetScrollX -= selectedChild.getWidth() / 2;
        }
        scrollTo(targetScrollX, 0);
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        /**
         * Last scroll state reported by the pager; onPageSelected reads it to tell a jump from a
         * swipe.
         */
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = tabStrip.getChildCount();
            if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
                return;
            }
            tabStrip.onPageScrolled(position, positionOffset);
            View selectedTitle = tabStrip.getChildAt(position);
            // positionOffset runs from 0 to 1 toward the next page; multiplied by the current
            // tab's width it slides the row smoothly, so 0.5 of a 200 px tab adds 100 px.
            int extraOffset = (int) (positionOffset * selectedTitle.getWidth());
            scrollToTab(position, extraOffset);
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // When the pager is idle, as when a page is set without a swipe, no scroll events have
            // placed the strip, so the indicator and scroll position are set here directly.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onPageScrolled(position, 0f);
                scrollToTab(position, 0);
            }
            // Restyling runs on every selection, whatever the scroll state.
            updateTabStates(position);
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageSelected(position);
            }
        }
    }

    private class TabClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Finds the tapped tab's index by identity among the strip's children; a click from
            // any other view does nothing.
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                if (v == tabStrip.getChildAt(i)) {
                    viewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }
}
