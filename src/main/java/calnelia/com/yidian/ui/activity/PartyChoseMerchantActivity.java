/*
 * Runs the party-creation step where the user picks goods. It hosts a merchant fragment and a
 * collection fragment in one frame and swaps between them from the action bar. The merchant
 * fragment reports through onMerchantsLoaded, which gathers the checked goods, fills the shared
 * party items and totals price and rebate for the bottom bar; setBottomNavState shows either that
 * bar or the tip text. The bottom bar's right button copies the checked goods into OrderItem
 * objects and opens the goods-number screen. loadData must run before any switch, because it
 * creates both fragments and takes startTime from the PartyData extra.
 */
package calnelia.com.yidian.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.bean.BundleData;
import calnelia.com.yidian.bean.MerchantData;
import calnelia.com.yidian.bean.MerchantDataList;
import calnelia.com.yidian.bean.OrderItem;
import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.bean.PartyData;
import calnelia.com.yidian.listener.OnLifecycleListener;
import calnelia.com.yidian.listener.OnViewAttachListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.fragment.MyCollectionFragment;
import calnelia.com.yidian.ui.fragment.PartyMerchantFragment;
import calnelia.com.yidian.ui.widget.OperationButton;
import calnelia.com.yidian.ui.widget.PartyActionBar;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DeviceUtils;
import calnelia.com.yidian.util.MoneyMath;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 发起聚会页面--选择商家
 */
public class PartyChoseMerchantActivity extends BaseActivity {

    private PartyActionBar actionBar;
    private OperationButton bottomNav;
    private LinearLayout partyTip;

    /**
     * Null until the first switchFragment call adds a fragment; after that it always holds the
     * fragment that is visible.
     */
    private Fragment currentFragment; // 当前Fragment
    private PartyMerchantFragment merchantFragment; //聚会商家
    /**
     * Collection fragment, filtered by the party start date before each switch to it.
     */
    private MyCollectionFragment timeFragment;

    private boolean tipWasVisible = false; // 记录商家界面底部文字提示的原始可见性
    private boolean bottomNavWasVisible = false; // 记录商家界面底部按钮栏的可见性

    /**
     * Epoch milliseconds as text, parsed with Long.valueOf; text that is not a number throws
     * NumberFormatException when the collection tab is opened.
     */
    private String startTime;
    /**
     * Null until the first onMerchantsLoaded call, then the same list is cleared and refilled on
     * each load.
     */
    private List<OrderItemInfo> checkedItems;
    private PartyData partyData;

    @Override
    protected void initViews() {
        actionBar = (PartyActionBar) findViewById(R.id.party_chose_merchant_action_bar);
        bottomNav = (OperationButton) findViewById(R.id.party_chose_merchant_bottom_nav);
        partyTip = (LinearLayout) findViewById(R.id.party_chose_merchant_party_tip);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_party_chose_merchant;
    }

    @Override
    public void initListeners() {

        // Empties the three shared AppContext lists so selections left from an earlier flow do not
        // carry into this screen.
        appContext.getCartItems().clear();
        appContext.getPendingItems().clear();
        appContext.getPartyItems().clear();

        actionBar.setOnPartyActionBarListener(new OnLifecycleListener() {

            @Override
            public void onBackClick() {
                PartyChoseMerchantActivity.this.onBackPressed();
            }

            @Override
            public void onMerchantClick() {
                // Capture the current visibility before hiding, so onCollectionClick can put back
                // whatever setBottomNavState last chose.
                tipWasVisible = partyTip.getVisibility() == View.VISIBLE;
                bottomNavWasVisible = bottomNav.getVisibility() == View.VISIBLE;
                partyTip.setVisibility(View.GONE);
                bottomNav.setVisibility(View.GONE);
                switchFragment(getSupportFragmentManager().beginTransaction(), merchantFragment);
            }

            @Override
            public void onCollectionClick() {
                partyTip.setVisibility(tipWasVisible ? View.VISIBLE : View.GONE);
                bottomNav.setVisibility(bottomNavWasVisible ? View.VISIBLE : View.GONE);
                Date partyDate = new Date(Long.valueOf(startTime));
                timeFragment.setFilterDate(partyDate);
                timeFragment.setMode("1");
                switchFragment(getSupportFragmentManager().beginTransaction(), timeFragment);
            }

            @Override
            public void onSearchClick() {
            }

        });

        bottomNav.setOperationButtonClickListener(new OnViewAttachListener() {

            @Override
            public void onViewClick(View v) {
            }

            @Override
            public void onRightButtonClick(View v) {
                // Builds the order items from the checked goods and opens the next screen; see
                // initSwipeBack.
                initSwipeBack();
            }
        });
    }

    /**
     * A network type code of 0 shows the network-error toast, and an empty or null checkedItems
     * shows the no-choice toast. Otherwise each checked OrderItemInfo is copied field by field
     * into a new OrderItem, including position and parentPosition. The shared cart is replaced
     * with the checked goods, and the OrderItem list travels in a BundleData with data "0" and the
     * party data. The select mode becomes "1" only after the next screen has been opened.
     */
    private void initSwipeBack() {
        if (DeviceUtils.getNetworkTypeCode() != 0) {
            if (checkedItems != null && checkedItems.size() > 0) {
                List<OrderItem> items = new ArrayList<>();
                for (OrderItemInfo bean : checkedItems) {
                    OrderItem i = new OrderItem();
                    i.setId(bean.getId());
                    i.setDiscountValue(bean.getDiscount());
                    i.setRatioValue(bean.getGoBack());
                    i.setAvlibleTime(bean.getAvlibleTime());
                    i.setGoodsImg(bean.getItemImg());
                    i.setGoodsName(bean.getItemName());
                    i.setGoodsOriginal(bean.getOriginalPrice());
                    i.setMerchantId(bean.getMerchantId());
                    i.setSourceId(bean.getSourceId());
                    i.setSourceType(bean.getSourceType());
                    i.setCreateAccount(bean.getCreateAccount());
                    i.setMerchantImg(bean.getMerchantImg());
                    i.setMerchantName(bean.getMerchantName());
                    i.setPosition(bean.getPosition());
                    i.setParentPosition(bean.getParentPosition());
                    items.add(i);
                }
                // items has one entry per checked good, and the check above already ensured there
                // is at least one, so this branch runs whenever the loop ran.
                if (items.size() != 0) {
                    appContext.getCartItems().clear();
                    // The cart receives the original OrderItemInfo objects, not the OrderItem
                    // copies built above.
                    appContext.getCartItems().addAll(checkedItems);

                    BundleData bundle = new BundleData();
                    bundle.setMapList(items);
                    bundle.setData("0");
                    bundle.setPartyData(partyData);
                    ActivityNavigator.openSetGoodsNumberExist2(PartyChoseMerchantActivity.this, bundle);
                    appContext.setSelectMode("1");
                }
            } else {
                AppContext.showToast(getString(R.string.no_chooser_tip));
            }
        } else {
            AppContext.showToast(R.string.error_network_get_data);
        }
    }

    /**
     * 切换fragment
     *
     * @param ft {@link FragmentTransaction}
     * @param to {@link Fragment}
     */
    private void switchFragment(FragmentTransaction ft, Fragment to) {
        // The first call only adds. Later calls hide the current fragment and then add the target
        // or show it, so both fragments stay in the manager and keep their state. Asking for the
        // fragment already shown does nothing, and the passed transaction is never committed.
        if (currentFragment == null) {
            ft.add(R.id.party_chose_merchant_frame_layout, to).commit();
            // 替换当前的fragment
            currentFragment = to;
        } else if (currentFragment != to) {
            if (!to.isAdded()) {
                // 先判断是否被add过
                ft.hide(currentFragment).add(R.id.party_chose_merchant_frame_layout, to).commit();
            } else {
                ft.hide(currentFragment).show(to).commit();
            }
            currentFragment = to;
        }
    }

    /**
     * A null list changes nothing, including the bottom bar. Otherwise checkedItems and the shared
     * party items are rebuilt from scratch. Every good is stamped with its merchant index as
     * parentPosition and its index in that merchant's list as position; for example, the third
     * good of the second merchant gets 1 and 2. The party type in partyData is overwritten for
     * each checked good, so it ends up as the type of the merchant of the last checked good.
     */
    public void onMerchantsLoaded(MerchantDataList merchantDataList) {
        if (merchantDataList != null) {
            List<MerchantData> merchants = merchantDataList.getList();

            if (checkedItems == null) {
                checkedItems = new ArrayList<>();
            }
            checkedItems.clear();
            appContext.getPartyItems().clear();

            for (int i = 0; i < merchants.size(); i++) {
                for (int j = 0; j < merchants.get(i).getGoodList().size(); j++) {
                    OrderItemInfo bean = merchants.get(i).getGoodList().get(j);
                    bean.setParentPosition(i);
                    bean.setPosition(j);
                    if (bean.isChecked()) {
                        checkedItems.add(bean);
                        partyData.setPartyType(merchants.get(i).getPartyType());
                        appContext.getPartyItems().add(bean);
                    }
                }
            }

            if (checkedItems.size() > 0) {

                // 累计金额
                double topValue = 0.0d;
                // 累计回馈
                double bottomValue = 0.0d;
                // For each good, the original price and discount give the paid amount, and price,
                // discount and goBack give the rebate. MoneyMath does the scaling and adds each
                // result to running totals that start at zero.
                for (int i = 0; i < checkedItems.size(); i++) {
                    int discount = checkedItems.get(i).getDiscount();
                    int goBack = checkedItems.get(i).getGoBack();
                    int original = checkedItems.get(i).getOriginalPrice();
                    topValue = MoneyMath.add(topValue, MoneyMath.centsTimesRateValue(original, discount));
                    bottomValue = MoneyMath.add(bottomValue, MoneyMath.scaledProductValue(original, discount, goBack));
                }
                if (bottomNav != null) {
                    bottomNav.setLeftTopTitle("￥" + MoneyMath.formatDecimal(topValue), true);
                    bottomNav.setLeftBottomTitle("￥" + MoneyMath.formatDecimal(bottomValue), true);
                }
            } else {
                // With nothing checked both labels are reset, so unchecking the last good clears
                // the totals.
                if (bottomNav != null) {
                    bottomNav.setLeftTopTitle("￥0.00", true);
                    bottomNav.setLeftBottomTitle("￥0.00", true);
                }
            }
        }
    }

    /**
     * Any tag other than "0" shows the bottom bar and hides the tip, and "0" does the reverse.
     * Nothing changes while bottomNav is null, and a null tag throws NullPointerException.
     */
    public void setBottomNavState(String tag) {
        if (!tag.equals("0") && bottomNav != null) {
            bottomNav.setVisibility(View.VISIBLE); //底部的操作按钮栏和底部文字提示互斥
            partyTip.setVisibility(View.GONE);
        } else if (tag.equals("0") && bottomNav != null) {
            bottomNav.setVisibility(View.GONE);
            partyTip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void loadData() {
        // Without the extra the method returns before the fragments exist, so nothing is shown and
        // later tab clicks meet null fragments.
        if (getIntent().hasExtra("key_bundle_data")) {
            partyData = (PartyData) getIntent().getSerializableExtra("key_bundle_data");
            startTime = partyData.getStartTime();
        } else {
            return;
        }
        merchantFragment = new PartyMerchantFragment();
        timeFragment = new MyCollectionFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_bundle_data", partyData);
        // Only the merchant fragment gets the party data as an argument; the collection fragment
        // gets its date through setFilterDate.
        merchantFragment.setArguments(bundle);

        // This is the first switch, so the merchant fragment is simply added and becomes current.
        switchFragment(getSupportFragmentManager().beginTransaction(), merchantFragment);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 703 from any of the three requests is passed back with setResult and
        // closes this screen. Otherwise each request has its own follow-up.
        switch (requestCode) {
            case 406:
                if (resultCode == 703) {
                    setResult(703);
                    finish();
                    break;
                } else if (appContext.getPartyItems().size() == 0) {
                    timeFragment.onRefresh();
                }
                break;
            case 441:
                if (resultCode == 703) {
                    setResult(703);
                    finish();
                    break;
                } else if (data != null) {
                    partyData = (PartyData) data.getSerializableExtra("key_bundle_data");
                    // The returned start time replaces startTime, so the listener's onPause
                    // also filters by the newly chosen date.
                    startTime = partyData.getStartTime();
                    Date SelectDate = new Date(Long.valueOf(partyData.getStartTime()));
                    timeFragment.setFilterDate(SelectDate);
                    timeFragment.onRefresh();
                }
                break;
            case 442:
                if (resultCode == 703) {
                    setResult(703);
                    finish();
                    break;
                } else if (data != null) {
                    partyData = (PartyData) data.getSerializableExtra("key_bundle_data");
                    // For request 442, the returned party data replaces the field and is pushed
                    // into the merchant fragment; startTime is left as it was.
                    merchantFragment.setPartyData(partyData);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pending items are cleared every time the screen comes back to the front, including on
        // its first resume.
        appContext.getPendingItems().clear();
    }

    @Override
    public void onClick(View v) {

    }
}
