/*
 * Hosts a horizontal banner carousel with a dot indicator. On each resume, loadPages builds one
 * BannerPageFragment per banner from the arguments and serves the pages through a
 * FragmentPagerAdapter on the child fragment manager. Each page gets the whole list, the blur and
 * layer flags, and its own index. A touch listener keeps an enclosing SwipeRefreshLayout from
 * starting a refresh while the pager is dragged. The click listener must be set before loadPages
 * runs, since it is copied into each page as that page is made.
 */
package calnelia.com.yidian.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.viewpagerindicator.CirclePageIndicator;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseFragment;
import calnelia.com.yidian.bean.BannerInfo;
import calnelia.com.yidian.listener.OnViewIntListener;

import java.util.ArrayList;

public class BannerPagerFragment extends BaseFragment {

    public ViewPager viewPager;
    public CirclePageIndicator indicator;


    private FragmentPagerAdapter pagerAdapter;
    private ArrayList<BannerPageFragment> bannerPages;

    private OnViewIntListener clickListener;

    public static int LOOP_OFFSET = 1000;


    private float scrollOffset = 0f;


    public void setClickListener(OnViewIntListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.wg_pages_indicator_view;
    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);

        viewPager = (ViewPager) view.findViewById(R.id.pages_viewpager);
        indicator = (CirclePageIndicator) view.findViewById(R.id.pages_indicator);

        viewPager.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Walks five parents up from the pager. The checks below act only when that
                // ancestor is a SwipeRefreshLayout, so the host layout must keep it at exactly
                // that depth.
                ViewParent pare = v.getParent().getParent().getParent().getParent().getParent();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if(null != pare && pare instanceof SwipeRefreshLayout) {
                            ((SwipeRefreshLayout) pare).setEnabled(true);
                        }
                        break;
                    // Turning refresh off during a drag stops a sideways swipe from being read as
                    // a pull-down. Lifting or cancelling the touch turns it back on.
                    case MotionEvent.ACTION_MOVE:
                        if(null != pare && pare instanceof SwipeRefreshLayout) {
                            ((SwipeRefreshLayout) pare).setEnabled(false);
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        break;
                    default:
                        break;

                }
                // Returning false leaves the event to the pager's own handling, so swiping still
                // changes pages.
                return false;
            }
        });

        viewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }



    @Override
    public void onResume() {
        super.onResume();
        loadPages(getArguments());
    }


    /**
     * Reads "pages_data" and the two flags from the bundle and passes them to each page under the
     * keys BannerPageFragment reads.
     */
    public void loadPages(final Bundle args) {
        if (args != null) {
            ArrayList<BannerInfo> pages = (ArrayList<BannerInfo>) args.getSerializable("pages_data");
            boolean isBlur = args.getBoolean("pages_is_blur");
            boolean showLayer = args.getBoolean("pages_show_layer");
            // Each call starts a fresh page list, so every resume rebuilds all pages. With null or
            // empty data the list stays empty and no adapter is set.
            bannerPages = new ArrayList<>();

            if (pages != null && !pages.isEmpty()) {
                if (indicator != null) {
                    // One banner hides the dots; two or more show them.
                    indicator.setVisibility(pages.size() > 1 ? View.VISIBLE : View.GONE);
                }
                for (int i = 0; i < pages.size(); i++) {
                    Bundle b = new Bundle();
                    b.putSerializable("pages_data_item", pages);
                    b.putBoolean("pages_is_blur", isBlur);
                    b.putBoolean("pages_show_layer", showLayer);
                    BannerPageFragment fragment = new BannerPageFragment();
                    fragment.setClickListener(clickListener);
                    fragment.setArguments(b);
                    fragment.setPosition(i);
                    bannerPages.add(fragment);
                }
                // The adapter hands out the prebuilt page objects by index, so the page count
                // equals the number of banners.
                pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
                    @Override
                    public Fragment getItem(int position) {
                        return bannerPages.get(position);
                    }
                    @Override
                    public int getCount() {
                        return bannerPages.size();
                    }
                };
                if (viewPager != null && pagerAdapter != null) {
                    viewPager.setAdapter(pagerAdapter);
                    indicator.setViewPager(viewPager);


                }
            }
        }
    }


    /**
     * Needs loadPages to have run first, because bannerPages is only created there.
     */
    public void setScrollOffset(float offset) {
        this.scrollOffset = offset;
        for (BannerPageFragment page : bannerPages) {
            page.setScrollOffset(offset);
        }
    }
}
