/*
 * Shows one banner as the single page of a ViewPager. The base class inflates the layout from
 * getLayoutId, and onViewCreated finds the pager in it. onStart then reads the "pages_data" banner
 * from the arguments and wraps it in a one-item list for a BannerPageFragment child, with the blur
 * and layer flags set to false. The image click listener has to be set before onStart, because
 * that is when it is handed to the child.
 */
package calnelia.com.yidian.ui.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseFragment;
import calnelia.com.yidian.bean.BannerInfo;
import calnelia.com.yidian.listener.OnViewIntListener;

import java.util.ArrayList;

public class BannerDetailFragment extends BaseFragment {

    public static int defaultPosition = 1000;
    public ViewPager viewPager;

    private android.support.v4.app.FragmentPagerAdapter pagerAdapter;

    private BannerPageFragment bannerFragment;
    private BannerInfo bannerInfo;
    private OnViewIntListener imageClickListener;

    @Override
    public int getLayoutId() {
        return R.layout.wg_item_detail_img_view;
    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
        viewPager = (ViewPager) view.findViewById(R.id.item_detail_viewpager);
    }

    @Override
    public void onStart() {
        super.onStart();
        // initPager runs on every onStart, so each start builds a new child fragment and a new
        // adapter for the pager.
        initPager(getArguments());
    }

    /**
     * The bundle is only checked for null; the banner itself is read again from getArguments().
     */
    public void initPager(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            bannerInfo = (BannerInfo) getArguments().getSerializable("pages_data");
            bannerFragment = new BannerPageFragment();
            if (bannerInfo != null) {
                Bundle data = new Bundle();
                ArrayList<BannerInfo> bannerInfos = new ArrayList<>();
                bannerInfos.add(bannerInfo);
                //携带数据
                data.putSerializable("pages_data_item", bannerInfos);
                data.putBoolean("pages_is_blur", false);
                data.putBoolean("pages_show_layer", false);
                bannerFragment.setArguments(data);
                // The listener is copied into the child here, so setting a new one later reaches
                // the page only at the next onStart.
                bannerFragment.setClickListener(imageClickListener);
                //添加到viewpager
                pagerAdapter = new android.support.v4.app.FragmentPagerAdapter(getChildFragmentManager()) {
                    @Override
                    public android.support.v4.app.Fragment getItem(int index) {
                        // The same child instance is returned for any index; with a count of 1,
                        // only index 0 is ever requested.
                        return bannerFragment;
                    }

                    @Override
                    public int getCount() {
                        return 1;
                    }
                };
                viewPager.setAdapter(pagerAdapter);
            }
        }
    }

    public void setImageClickListener(OnViewIntListener listener) {
        imageClickListener = listener;
    }

}
