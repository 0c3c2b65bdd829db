/*
 * Shows the user's collection in a MyCollectionFragment and turns the goods checked there into
 * either an add-to-shopping-bag request or an order flow. initListeners adds the fragment, then
 * loadData passes the intent's mode and optional date to it and wires the add-to-bag text and the
 * bottom button; without the "key_bundle_data" extra neither click handler is set.
 * updateCheckedItems, called with fresh MerchantDataList data, rebuilds checkedItems, mirrors them
 * into the app context's cart items and shows the totals, and the bottom button later copies
 * checkedItems into OrderItem objects. onDestroy clears the selected and collected items that the
 * app context keeps.
 */
package calnelia.com.yidian.ui.activity;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.bean.BundleData;
import calnelia.com.yidian.bean.MerchantData;
import calnelia.com.yidian.bean.MerchantDataList;
import calnelia.com.yidian.bean.OrderItem;
import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnViewAttachListener;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.fragment.MyCollectionFragment;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.ui.widget.OperationButton;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DeviceUtils;
import calnelia.com.yidian.util.MoneyMath;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyCollectionActivity extends BaseActivity {

    //标题
    private NewActionBar actionBar;
    //加入购物袋
    private TextView addToBagTextView;
    // bottom
    private OperationButton bottomButton;
    // 派队提示
    private LinearLayout partyTipLayout;
    // 容器
    private WeakReference<MyCollectionFragment> fragmentRef;
    /**
     * Strong reference to the same fragment that fragmentRef wraps, so fragmentRef.get() keeps
     * returning it while this activity holds the field.
     */
    private MyCollectionFragment fragment;
    private Toolbar toolbar;
    // 日历时间相关
    private Date selectedDate;  // 选择的日期
    private List<MerchantData> merchantList; // 商户列表
    /**
     * Goods checked in the last data passed to updateCheckedItems; null until that method first
     * runs with non-null data, and the bottom button treats null the same as an empty selection.
     */
    private List<OrderItemInfo> checkedItems; //选择的商品列表
    private String fragmentTag = MyCollectionFragment.class.getName();
    /**
     * Mode string from the intent: anything other than "0" also applies the date extra as a
     * filter, and "1" opens openSetGoodsNumberExist2 from the bottom button and enables
     * updateBottomBarVisibility.
     */
    private String bundleType;
    /**
     * 获取视图
     */
    @Override
    public void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // 申明actionBar
        actionBar = (NewActionBar) findViewById(R.id.my_collection_action_bar);
        addToBagTextView = (TextView) findViewById(R.id.my_collection_addto_bag_textview);
        bottomButton=(OperationButton)findViewById(R.id.my_collection_bottom_nav);
        partyTipLayout=(LinearLayout)findViewById(R.id.my_collection_party_tip);
    }

    /**
     * 获取布局
     *
     * @return 布局id
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_my_collection;
    }

    /**
     * Listener事件
     */
    @Override
    public void initListeners() {
        //隐藏加入购物袋
        addToBagTextView.setVisibility(View.GONE);
        //actionBar 点击事件
        actionBar.setActionBarClickListener(new OnViewStateListener() {
            @Override
            public void onLeftImgClick(View v) {
                onBackPressed();
            }

            @Override
            public void onCenterImgClick(View v) {
            }

            @Override
            public void onRightBtnClick(View v) {
            }

            @Override
            public void onTitleClick(View v) {
            }

            @Override
            public void onSubTitleClick(View v) {
                if (checkedItems != null && checkedItems.size() == 0) {
                }
            }

            @Override
            public void onReturnClick(View v) {
                onBackPressed();
            }
        });
        // 副标题默认半透明
        actionBar.getSubTitleTextView().setAlpha(0.5f);
        // The fragment is added only while the activity is not finishing; commitAllowingStateLoss
        // lets the replace go through even after state has been saved, at the cost of that change
        // not being restored.
        if (!this.isFinishing()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            fragment = new MyCollectionFragment();
            fragmentRef = new WeakReference<MyCollectionFragment>(fragment);
            // replace removes whatever is already in my_collection_container before adding this
            // fragment under the class-name tag.
            transaction.replace(R.id.my_collection_container, fragmentRef.get(), fragmentTag);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * 数据处理
     */
    @Override
    public void loadData() {
        //获取intent值
        if(getIntent().getStringExtra("key_bundle_data")!=null) {
            // Reached only when the extra exists; otherwise bundleType stays null and neither
            // click listener below is attached.
            bundleType = getIntent().getStringExtra("key_bundle_data");
            if (!"0".equals(bundleType)) {
                selectedDate = new Date();
                // The date filter is set before setMode, so the first load already uses it.
                selectedDate = (Date) getIntent().getSerializableExtra("key_bundle_date");
                fragmentRef.get().setFilterDate(selectedDate);
            }
            fragmentRef.get().setMode(bundleType);
            // 加入购物袋点击事件
            initSwipeBack();
            // 初始化bottombutton
            setupBottomButton();
        }
    }
    /**
     * Attaches the add-to-bag click handler. On each click it reads the fragment's merchant list
     * again, counts checked goods across every merchant, and only when at least one is checked
     * collects them in merchant-then-goods order and sends them with the logged-in user; a count
     * of zero shows a toast instead.
     */
    public  void initSwipeBack(){
        addToBagTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获得商户列表
                merchantList = fragmentRef.get().getMerchantDataList();
                // First pass only counts; for example two merchants with one and two checked goods
                // give 3, and the second pass then builds a list of those 3 items.
                int totalCheckedCount = 0;
                for (int i = 0; i < merchantList.size(); i++) {
                    MerchantData merchantData = merchantList.get(i);
                    for (int j = 0; j < merchantData.getGoodList().size(); j++) {
                        if (merchantData.getGoodList().get(j).isChecked()) {
                            //获得选中商品条数
                            totalCheckedCount += 1;
                        }
                    }
                }
                //选中商品条数为零时提示
                if (totalCheckedCount > 0) {
                    List<OrderItemInfo> list = new ArrayList<OrderItemInfo>();
                    for (int i = 0; i < merchantList.size(); i++) {
                        MerchantData merchantData = merchantList.get(i);
                        for (int j = 0; j < merchantData.getGoodList().size(); j++) {
                            OrderItemInfo orderItemInfo = merchantData.getGoodList().get(j);
                            if (orderItemInfo.isChecked()) {
                                list.add(orderItemInfo);
                            }
                        }
                    }
                    //添加购物袋
                    ApiRequests.addAllToShoppingBagsList(list, appContext.getLoginUser(), shoppingBagCallback);

                } else {
                    AppContext.showToast(R.string.null_selecte_confirm);
                }

            }
        });
    }
    /**
     * 添加到购物袋回调
     */
    private BaseRequest shoppingBagCallback = new BaseRequest() {
        // On success the fragment refreshes its data before the toast; on failure only a toast is
        // shown and the list is left as it was.
        @Override
        public void onSuccess(String data) {
            // 刷新
            fragment.onRefresh();
            // 提示
            AppContext.showToast(R.string.success_add_items_to_shopping_bag);
        }
        @Override
        public void onFailure(Object response) {
            AppContext.showToast(R.string.failed_add_items_to_shopping_bag);
        }
    };
    //初始化bottombutton
    public void setupBottomButton()
    {
        // Only the right button acts: it checks the network, then needs a non-empty checkedItems,
        // copies each item into an OrderItem including both list positions, and opens the next
        // screen according to the mode.
        bottomButton.setOperationButtonClickListener(new OnViewAttachListener() {
            @Override
            public void onViewClick(View view) {

            }

            @Override
            public void onRightButtonClick(View view) {
                // A network type code of 0 leads only to the network error toast.
                if (DeviceUtils.getNetworkTypeCode() != 0) {
                    if (checkedItems!=null&&checkedItems.size()>0) {
                        // 用户跳转
                        List<OrderItem> resultList = new ArrayList<>();
                        for (OrderItemInfo itemInfo : checkedItems) {
                            OrderItem orderItem = new OrderItem();
                            orderItem.setId(itemInfo.getId());
                            orderItem.setDiscountValue(itemInfo.getDiscount());
                            orderItem.setRatioValue(itemInfo.getGoBack());
                            orderItem.setAvlibleTime(itemInfo.getAvlibleTime());
                            //图片地址
                            orderItem.setGoodsImg(itemInfo.getItemImg());
                            orderItem.setGoodsName(itemInfo.getItemName());
                            orderItem.setGoodsOriginal(itemInfo.getOriginalPrice());
                            orderItem.setMerchantId(itemInfo.getMerchantId());
                            orderItem.setSourceId(itemInfo.getSourceId());
                            orderItem.setSourceType(itemInfo.getSourceType());
                            orderItem.setCreateAccount(itemInfo.getCreateAccount());
                            orderItem.setMerchantImg(itemInfo.getMerchantImg());
                            orderItem.setMerchantName(itemInfo.getMerchantName());
                            //两个Position
                            orderItem.setPosition(itemInfo.getPosition());
                            orderItem.setParentPosition(itemInfo.getParentPosition());
                            resultList.add(orderItem);
                        }
                        if (resultList.size() != 0) {
                            BundleData bundleData = new BundleData();
                            bundleData.setMapList(resultList);
                            // The bundle's data is "0" in every mode; only the target screen
                            // differs.
                            bundleData.setData("0");
                            // bundleType cannot be null here, because this listener is attached
                            // only by loadData after it assigns bundleType.
                            if (bundleType.equals("1")) {
                                ActivityNavigator.openSetGoodsNumberExist2(MyCollectionActivity.this, bundleData);
                            } else {
                                ActivityNavigator.openSetGoodsNumberExist(MyCollectionActivity.this, bundleData);
                            }
                            // The mode follows the page type (as the shopping bag does): "0" checks out, "1" is the party flow.
                            appContext.setSelectMode(bundleType);
                        }
                    }//请先选择商品
                    else{
                        AppContext.showToast(getString(R.string.no_chooser_tip));
                    }
                } else {
                    AppContext.showToast(R.string.error_network_get_data);
                }
            }
        });
    }
    /**
     * 设置需要更新复选框的值
     */
    public void updateCheckedItems(MerchantDataList data) {
        // Null data is ignored and leaves the totals as they were. Otherwise the items this page
        // checked before are first removed from the app context's cart items, so they are not
        // added twice, and then every good is renumbered and rechecked.
        if (data != null) {
            List<MerchantData> newData = data.getList();
            if (checkedItems == null) {
                checkedItems = new ArrayList<>();
            }
            appContext.getCartItems().removeAll(checkedItems);
            checkedItems.clear();
            for(int i=0 ;i<newData.size();i++)
            {
                MerchantData merchantData=newData.get(i);
                for(int j=0;j<merchantData.getGoodList().size();j++)
                {
                    OrderItemInfo orderItemInfo = merchantData.getGoodList().get(j);
                    //添加两个positon

                    orderItemInfo.setParentPosition(i);
                    orderItemInfo.setPosition(j);
                    if (orderItemInfo.isChecked()) {
                        checkedItems.add(orderItemInfo);
                        appContext.getCartItems().add(orderItemInfo);
                    }
                }
            }
            // Both totals are summed through MoneyMath over the checked items, the first from
            // original price and discount and the second from those plus the return value; they go
            // to the bottom button and the subtitle becomes fully opaque.
            if (checkedItems.size() > 0) {
                // 折扣价总金额
                double priceTotal = 0;
                //返现总金额
                double moneyTotal = 0;
                //遍历计算两个total
                for(int i=0;i<checkedItems.size();i++)
                {
                    int intDiscount=checkedItems.get(i).getDiscount();
                    int intGoBack=checkedItems.get(i).getGoBack();
                    int intOriginalPrice=checkedItems.get(i).getOriginalPrice();
                    priceTotal = MoneyMath.add(priceTotal, MoneyMath.centsTimesRateValue(intOriginalPrice, intDiscount));
                    moneyTotal = MoneyMath.add(moneyTotal, MoneyMath.scaledProductValue(intOriginalPrice, intDiscount, intGoBack));
                }
                if (null != bottomButton) {
                    bottomButton.setLeftTopTitle("￥"+MoneyMath.formatDecimal(priceTotal),true);
                    bottomButton.setLeftBottomTitle("￥"+MoneyMath.formatDecimal(moneyTotal),true);
                }
                actionBar.getSubTitleTextView().setAlpha(1f);
            } else {
                // With nothing checked, the subtitle goes back to the half-transparent default set
                // in initListeners and both amounts read zero.
                actionBar.getSubTitleTextView().setAlpha(0.5f);
                if (null != bottomButton) {
                    bottomButton.setLeftTopTitle("￥0.00",true);
                    bottomButton.setLeftBottomTitle("￥0.00",true);
                }
            }
        }
    }
    /**
     * 改变底部栏的可见性
     *
     */
    public void updateBottomBarVisibility(String state) {
        // Acts only in mode "1" and relies on loadData having set bundleType. State "0" shows the
        // party tip instead of the bottom button; any other state does the reverse.
        if(bundleType.equals("1")) {
            if (!state.equals("0") && null != bottomButton) {
                bottomButton.setVisibility(View.VISIBLE);
                partyTipLayout.setVisibility(View.GONE);
            } else if (state.equals("0") && null != bottomButton) {
                bottomButton.setVisibility(View.GONE);
                partyTipLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 406 with RESULT_OK also clears the app context's collected items before closing;
        // request 411 with RESULT_OK just closes; any other result keeps the page open.
        if(requestCode== 406){
            if(resultCode== RESULT_OK){
                appContext.getCollectedItems().clear();
                finish();
            }
        }else if(requestCode==411){
            if(resultCode== RESULT_OK){
                finish();
            }
        }
    }

    /**
     * 监听点击事件
     *
     * @param v 视图
     */
    @Override
    public void onClick(View v) {
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Selections held in the app context are cleared when the page is destroyed, so they do
        // not carry into the next visit.
        appContext.clearSelectedOrderItems();
        appContext.getCollectedItems().clear();

    }

}
