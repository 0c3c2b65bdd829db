/*
 * Lets the user choose a merchant for a party from four tabs: all, eating, singing and coffee.
 * onViewCreated reads the party data from the arguments and builds the tab titles, normal icons
 * and selected icons as lists in the same order. It then creates one MerchantListFragment per tab
 * with the matching PartyType and the same PartyData object. A TabPagerAdapter on the child
 * fragment manager serves the tabs, and the adapter is bound to the sliding tab bar.
 */
package calnelia.com.yidian.ui.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.TabPagerAdapter;
import calnelia.com.yidian.base.BaseFragment;
import calnelia.com.yidian.bean.PartyData;
import calnelia.com.yidian.bean.en.PartyType;
import calnelia.com.yidian.ui.widget.SlidingTabLayout;

import java.util.ArrayList;

public class PartyMerchantFragment extends BaseFragment{

    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;

    private ArrayList<Fragment> fragments;
    private PartyData partyData;

    @Override
    public int getLayoutId() {
        return R.layout.party_chose_merchant_fragment;
    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
        if(getArguments()!= null) {
            // Without arguments, partyData keeps whatever setPartyData stored, or stays null.
            partyData = (PartyData) getArguments().getSerializable("key_bundle_data");
        }

        tabLayout = (SlidingTabLayout) view.findViewById(R.id.party_chose_merchant_slide_tab);
        viewPager = (ViewPager) view.findViewById(R.id.party_chose_merchant_view_pager);

        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());

        ArrayList<String> tabTitle = new ArrayList<>();
        tabTitle.add(getString(R.string.party_type_all));
        tabTitle.add(getString(R.string.party_type_eating));
        tabTitle.add(getString(R.string.party_type_sing));
        tabTitle.add(getString(R.string.party_type_drink_coffee));

        ArrayList<String> iconNormal = new ArrayList<>();
        // Icons are passed as resource ids written as strings, and index i of each list belongs to
        // tab i.
        iconNormal.add(String.valueOf(R.drawable.icon_party_all_normal));
        iconNormal.add(String.valueOf(R.drawable.icon_party_dinner_normal));
        iconNormal.add(String.valueOf(R.drawable.icon_party_sing_normal));
        iconNormal.add(String.valueOf(R.drawable.icon_party_coffee_normal));

        ArrayList<String> iconSelected = new ArrayList<>();
        iconSelected.add(String.valueOf(R.drawable.icon_party_all));
        iconSelected.add(String.valueOf(R.drawable.icon_dinner_selected));
        iconSelected.add(String.valueOf(R.drawable.icon_sing_selected));
        iconSelected.add(String.valueOf(R.drawable.icon_coffee_selected));

        pagerAdapter.setTitles(tabTitle);
        tabLayout.setDistributeEvenly(true);
        // Colours are passed as resource ids, not as colour values.
        tabLayout.setmDefaultBottomBorderColor(R.color.black26);
        tabLayout.setDefaultSelectedIndicatorColor(R.color.new_theme_gold);
        tabLayout.setDefaultTextColor(R.color.new_theme_grey);
        tabLayout.setSelectedTextColor(R.color.new_theme_gold);

        tabLayout.setCustomTabView(R.layout.wg_party_chose_merchant_tab_view, R.id.party_chose_merchant_tab_img, R.id.party_chose_merchant_tab_title, iconNormal, iconSelected);
        tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                return R.color.new_theme_gold;
            }
        });

        fragments = new ArrayList<>();

        // The bound 4 must match the four titles and icon pairs above. Indexes 0 to 3 map to ALL,
        // EATING, SINGING and COFFEE.
        for (int i = 0 ; i < 4 ; i++ ) {
        MerchantListFragment fragment = new MerchantListFragment();
            if (i == 0) {
                fragment.setPartyType(PartyType.ALL);
                fragment.setPartyData(partyData);
            } else if(i == 1) {
                fragment.setPartyType(PartyType.EATING);
                fragment.setPartyData(partyData);
            } else if(i == 2) {
                fragment.setPartyType(PartyType.SINGING);
                fragment.setPartyData(partyData);
            } else if(i == 3) {
                fragment.setPartyType(PartyType.COFFEE);
                fragment.setPartyData(partyData);
            }

           fragments.add(fragment);
        }

        pagerAdapter.setFragments(fragments);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setPartyData(PartyData partyData) {
        this.partyData = partyData;
        // Needs onViewCreated to have run, since fragments is only created there. Pushes the new
        // object into every tab, then refreshes the adapter.
        for (int i = 0; i < fragments.size(); i++) {
            MerchantListFragment fragment = (MerchantListFragment) fragments.get(i);
            fragment.setPartyData(partyData);
        }
        pagerAdapter.notifyDataSetChanged();

    }

}
