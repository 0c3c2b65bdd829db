/*
 * Shows the logged-in user's shopping bag as a paged, pull-to-refresh list of goods grouped by
 * merchant and discount. Each page of JSON is parsed into OrderItemInfo goods, cleared of
 * duplicate ids and grouped into MerchantData. showData then fetches merchant details, copies them
 * into the groups by index, and refreshBag hands the list to the base class. When a filter date is
 * set (party mode), goods available before that date are dropped, earlier ticks are restored, and
 * ticking a good greys out other merchants' groups so only one merchant can be selected. The
 * check-box listeners keep the MerchantData flags, the visible rows and appContext's shopping
 * items in step, then recompute totals and push them to MyShoppingBagActivity.
 */
package calnelia.com.yidian.ui.fragment;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.OrderItemListAdapter2;
import calnelia.com.yidian.base.AppHolder;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.base.ListAdapter2;
import calnelia.com.yidian.bean.ListEntity;
import calnelia.com.yidian.bean.MerchantData;
import calnelia.com.yidian.bean.MerchantDataList;
import calnelia.com.yidian.bean.MerchantInfo;
import calnelia.com.yidian.bean.OrderItem;
import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnMerchantListener;
import calnelia.com.yidian.listener.OnViewPositionPairListener;
import calnelia.com.yidian.listener.OnViewRangeListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.PullRefreshListFragment;
import calnelia.com.yidian.ui.activity.MyShoppingBagActivity;
import calnelia.com.yidian.ui.widget.GoodPicInfoItem;
import calnelia.com.yidian.ui.widget.OrderItemView;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DateUtils;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.MoneyMath;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each list row is one MerchantData group, drawn as an OrderItemView whose inner ListView holds
 * one GoodPicInfoItem per good; the listeners cast and walk these views directly, and every cast
 * of getActivity() requires the host to be MyShoppingBagActivity.
 */
public class ShoppingBagFragment extends PullRefreshListFragment<MerchantData> {

    /**
     * Groups on display: showData sets it to the raw result, and refreshBag replaces it with
     * adapter.getData(). The position and pos2 values passed to the listeners index into this
     * list, and it stays null until the first data arrives.
     */
    private List<MerchantData> merchants;
    /**
     * Null for the plain bag. A date turns on party mode: the adapter flag, the header view,
     * filtering by date and locking to a single merchant.
     */
    private Date filterDate;
    /**
     * Inflated at most once, in onClearData.
     */
    private View headerView;
    /**
     * Running totals as doubles: showLoadMoreError rebuilds them from ticked, unexpired goods, and
     * onResume subtracts removed items from them.
     */
    private double totalPrice = 0;
    private double totalSavings = 0;
    /**
     * The same instance is returned for every page; loadFromCache only swaps its list.
     */
    private MerchantDataList merchantList;


    @Override
    protected ListAdapter2 createAdapter() {
        // The adapter comes from setupList, which also wires the listeners.
        return setupList();
    }

    @Override
    protected ListEntity requestData(String json) throws Exception {
        // Each page response goes through the parse, dedupe and grouping in loadFromCache.
        return loadFromCache(json);
    }


    /**
     * The listener fields are null until the two init calls assign them, so those calls must come
     * before the setters below. filterDate is read only here, when the adapter is built.
     */
    protected OrderItemListAdapter2 setupList(){
        OrderItemListAdapter2 mAdapter = new OrderItemListAdapter2(getActivity());

        if(filterDate != null)//Party detail
        mAdapter.setIsFromParty(true);
        initMerchantClickListener();//点击了商家
        initItemListeners();//点击了商品的选择框


        mAdapter.setOnGoodDetailBodyClickListener(itemActionListener);
        mAdapter.setShoppingBagClickListener(merchantClickListener);
        mAdapter.setOnGoodDetailListCheckBoxListener(itemCheckListener);
        mAdapter.setIsShoppingBagItem(true);
        return mAdapter;
    }

    @Override
    protected String getCachePrefix() {
        // The cache key includes the account, so each logged-in user gets separate cached pages;
        // with no user a single shared key is used.
        return appContext.getLoginUser() != null ? "my_shopping_bag_list__" + appContext.getLoginUser().getAccount() : "my_shopping_bag_list_";
    }

    protected boolean isCacheExpired() {
        // This check never reports expiry, whatever getCacheDuration returns.
        return false;
    }

    /**
     * Completes showData: the merchant details are merged into `merchants` and the list is then
     * displayed. On failure only a toast appears and refreshBag is not called from here.
     */
    private BaseRequest loadMerchantCallback = new BaseRequest() {
        @Override
        public void onFailure(Object err) {
            AppContext.showToast("failed!" + err);
        }

        @Override
        public void onSuccess(String content) {
            try {
                JSONObject jobj = new JSONObject(content);
                // A response without a "merchants" array throws here and is caught below, so the
                // groups are shown without merchant details.
                JSONArray merchantArray = jobj.getJSONArray("merchants");
                // Merchant details are matched to groups by index, so the response must list
                // merchants in request order and have at least as many entries as there are
                // groups. Fewer entries throw inside this try, and the bag is then shown without
                // the missing merchant details.
                List<MerchantInfo> merchantInfos = AppContext.fromJson(merchantArray.toString(), new TypeToken<List<MerchantInfo>>() {
                });
                // The bound is the group count, so any extra entries in the response are ignored.
                for (int i = 0; i < merchants.size(); i++) {
                    merchants.get(i).setMerchantCode(merchantInfos.get(i).getMerchantCode());
                    merchants.get(i).setMerchantAddress(merchantInfos.get(i).getAddress());
                    merchants.get(i).setMerchantImg(merchantInfos.get(i).getMerchantImg());
                    merchants.get(i).setMerchantName(merchantInfos.get(i).getMerchantName());
                }
            } catch (Exception e) {
                // The error is only printed; execution falls through to the refresh below.
                System.out.println(e);
            }
            // Runs after a full merge and after a caught failure alike.
            refreshBag(merchants);

        }
    };

    /**
     * The three listeners are assigned by initMerchantClickListener and initItemListeners and
     * handed to the adapter in setupList.
     */
    private OnMerchantListener merchantClickListener;
    private OnViewPositionPairListener itemCheckListener;
    private OnViewRangeListener itemActionListener;

    private BaseRequest operationCallback = new BaseRequest() {

        @Override
        public void onFailure(Object errorMessage) {
            AppContext.showToast("操作失败");
        }

        @Override
        public void onSuccess(String content) {
            AppContext.showToast("操作成功");
        }
    };

    /**
     * Keeps onClearData from adding the header to the ListView more than once.
     */
    private boolean headerAdded = false;

    @Override
    public void initViews(View view) {
        super.initViews(view);
    }

    /**
     * Works in three passes: duplicate ids are removed within page 1, goods already on screen are
     * removed from later pages, and the remainder is grouped by merchant id and discount.
     */
    protected MerchantDataList loadFromCache(String json) throws Exception {
        JSONObject jobj = new JSONObject(json);
        JSONArray contentArray = jobj.getJSONArray("items");
        List<OrderItemInfo> pageItems = AppContext.fromJson(contentArray.toString(), new TypeToken<List<OrderItemInfo>>() {
        });
        // A null parse result becomes an empty list, so the size checks below are safe.
        if (pageItems == null)
            pageItems = new ArrayList<OrderItemInfo>();

        // The first occurrence of each id is kept. j-- re-reads the slot that the removal shifted
        // down. Example: ids A,B,A,C; at i=0 the A at j=2 is removed, j returns to 2, which now
        // holds C, leaving A,B,C.
        if(pageNumber == 1 && pageItems.size()>0){
            for(int i=0;i<pageItems.size();i++){
                OrderItemInfo o1 = pageItems.get(i);
                for(int j= i+1;j<pageItems.size(); j++){
                    OrderItemInfo o2 = pageItems.get(j);
                    if(o1.getId().equals(o2.getId())){
                        pageItems.remove(o2);
                        j--;
                    }
                }
            }
        }

        // Each new good is compared with every good in the adapter's current groups, and any match
        // is dropped.
        if(pageNumber != 1 && pageItems.size()>0){
            for(int i=0;i<pageItems.size();i++){
                boolean isDuplicated = false;
                List<MerchantData> list = adapter.getData();
                for(MerchantData md : list){
                    if(md != null && md.getGoodList() != null && md.getGoodList().size()>0){
                        for(OrderItemInfo oi : md.getGoodList()){
                            OrderItemInfo o1 = oi;
                            OrderItemInfo o2 = pageItems.get(i);
                            if(o1.getId().equals(o2.getId())){
                                pageItems.remove(o2);
                                // Steps back so the good that shifted into slot i is checked on
                                // the next pass. Example: page X,Y with X already shown; X is
                                // removed, i becomes -1 and then 0, and Y is checked.
                                i--;
                                isDuplicated = true;
                                break;
                            }
                        }
                        // Once the good is removed, the rest of the groups must not be searched
                        // with a stale index.
                        if(isDuplicated) break;
                    }
                }
            }
        }
        List<MerchantData> listSorted = new ArrayList<>();
        if(listSorted == null)listSorted = new ArrayList<>();

        //从数据中把每一商家的商品都存入自定义的MerchantData中
        if(pageItems != null && !pageItems.isEmpty()){
            MerchantData currentMerchant = new MerchantData();
            currentMerchant.addGoodInfo(pageItems.get(0));
            // The entity id adds the page number to the merchant id and discount, so the page is
            // part of each group's id.
            currentMerchant.setEntityId((pageItems.get(0).getMerchantId()+pageItems.get(0).getDiscount()+pageNumber));
            listSorted.add(currentMerchant);
            for(int i = 1; i < pageItems.size();i++){
                boolean shouldBeAdded = false;
                OrderItemInfo gi = pageItems.get(i);

                for(MerchantData md: listSorted){
                    //判断商家id是否已在列表中存在
                    shouldBeAdded = (gi.getMerchantId() == md.getMerchantId()) & (gi.getDiscount() == md.getDiscount());
                    if(shouldBeAdded){
                        md.addGoodInfo(gi);
                        break;
                    }
                }

                if(!shouldBeAdded){
                    MerchantData newMerchant = new MerchantData();
                    newMerchant.addGoodInfo(gi);
                    // Built the same way as the first group's entity id.
                    newMerchant.setEntityId((pageItems.get(i).getMerchantId()+pageItems.get(i).getDiscount()+pageNumber));
                    listSorted.add(newMerchant);
                }
            }
        }
        // Created once and reused for every later page.
        if(merchantList == null) merchantList = new MerchantDataList();
        merchantList.setList(listSorted);

        return merchantList;
    }

    /**
     * Returns the number of groups, plus one while the bag holds fewer than 50 goods in total.
     * Example: 3 groups with 10 goods give 4, and 2 groups with 60 goods give 2. Before any data
     * it returns 0. Every group must have a non-null goods list.
     */
    @Override
    protected int getPageSize() {
        int merchantSize = 0;
        int totalSize = 0;
        if(merchants != null) {
            merchantSize = merchants.size();
            for (MerchantData md: merchants) {
                // Only counts the goods; the loop variable is unused.
                for (OrderItemInfo item:md.getGoodList()){
                    totalSize++;
                }

            }
            //商品总数不足50时，商家数加1
            if(totalSize < 50){
                merchantSize++;
            }

        } else{
            merchantSize = 0;
        }
        return merchantSize;
    }

    /**
     * Sends the goods count of the first non-empty group, not a total. Example: groups of 0, 3 and
     * 5 goods send "3", and an empty list sends "0".
     */
    public void updateBagCount(List<MerchantData> result) {
        int count = 0;
        for (MerchantData merchantData : result) {
            if (merchantData.getGoodList().size() > 0) {
                count = merchantData.getGoodList().size();
                break;
            }
        }
        ((MyShoppingBagActivity) getActivity()).updateBottomBar(""+String.valueOf(count));
    }

    @Override
    protected void setupDivider() {
        // Groups are separated by a gap of space_24 filled with the layout background colour.
        int dividerHeight = AppHolder.getAppResources().getDimensionPixelOffset(R.dimen.space_24);
        ColorDrawable dividerColor = new ColorDrawable(ContextCompat.getColor(AppHolder.getContext(), R.color.layout_background));
        listView.setDivider(dividerColor);
        listView.setDividerHeight(dividerHeight);
    }

    @Override
    protected void onNoNetwork() {
        // With a logged-in user, the current page is requested again through the base class's
        // requestCallback. Without one, a login prompt is shown and the activity is closed.
        if (appContext.getLoginUser() != null) {
            ApiRequests.getMyShoppingBagList(pageNumber, appContext.getLoginUser(), requestCallback);
        } else {
            DialogHelper.showLoginDialog(getActivity());
            getActivity().finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MerchantData merchant = adapter.getDataItem(position);
        if (merchant != null) {
        }
    }

    @Override
    protected void showData(List<MerchantData> result) {
        // Kept so that loadMerchantCallback can merge merchant details into these same groups.
        merchants = result;
        // An empty bag is shown at once. Otherwise display waits for the merchant info response,
        // which calls refreshBag.
        if (merchants.size() == 0) {
            refreshBag(merchants);
        } else {
            fetchMerchantInfo(merchants);
        }
    }

    private void fetchMerchantInfo(List<MerchantData> merchants) {
        // The ids follow the order of the groups, which the index matching in loadMerchantCallback
        // relies on; a merchant with several discount groups appears once per group.
        List<String> merchantList = new ArrayList<String>();
        for (MerchantData merchant : merchants) {
            merchantList.add("" + merchant.getMerchantId());
        }
        ApiRequests.getMerchantInfosList(merchantList, loadMerchantCallback);

    }

    /**
     * In party mode the filtering and check marks are applied to clones, so the caller's list
     * keeps its goods. The adapter's list then replaces merchants, so the later positions (pos2,
     * position) index the same list the adapter shows.
     */
    public void refreshBag(List<MerchantData> result) {
        if (filterDate != null) {
            //过滤掉PartyDetail中小于当前Party日期的商品
            List<MerchantData> list = new ArrayList<MerchantData>();
            // The clones are filtered and ticked below.
            for (MerchantData merchantData : result) {
                MerchantData cloneMerchant = new MerchantData();
                cloneMerchant = merchantData.getClone();
                list.add(cloneMerchant);
            }


            // Ends up holding the merchant id of the last re-ticked good in list order, and stays
            // null if none was re-ticked.
            Long stickyMerchantId = null;
            for (int i = 0; i < list.size(); i++) {
                MerchantData o = list.get(i);
                for (int j = 0; j < o.getGoodList().size(); j++) {
                    OrderItemInfo item = o.getGoodList().get(j);
                    // Goods whose available time is earlier than the party date's millisecond
                    // value are dropped. j-- re-reads the slot the removal shifted down.
                    if (item.getAvlibleTime() < filterDate.getTime()) {
                        o.getGoodList().remove(o.getGoodList().get(j));
                        j--;
                    } else {


                        // A good is re-ticked when its id matches an entry in appContext's checked
                        // items.
                        if (appContext.getCheckedItems() != null) {
                            int k = 0;
                            for (k = 0; k < appContext.getCheckedItems().size(); k++) {
                                if (appContext.getCheckedItems().get(k).getId().equals(o.getGoodList().get(j).getId())) {
                                    o.getGoodList().get(j).setIsChecked(true);
                                    break;
                                }
                            }
                            // k stops below the size only when the loop above broke on a match.
                            if (k < appContext.getCheckedItems().size()) {
                                //暂存stickyMerchantId，若为空证明没有选中商品
                                stickyMerchantId = o.getGoodList().get(j).getMerchantId();
                            }
                        }
                    }
                }
                // A group emptied by the date filter is dropped, and i-- keeps the next group from
                // being skipped.
                if (o.getGoodList().size() == 0) {
                    list.remove(o);
                    i--;
                }
            }

            // With a ticked good present, every group of a different merchant, and each of its
            // goods, is made uncheckable so selection stays with one merchant.
            if(stickyMerchantId != null){
                for (int i = 0; i < list.size(); i++) {
                    MerchantData merchant = list.get(i);
                    if(merchant.getMerchantId() != stickyMerchantId){
                        merchant.setIsCheckAble(false);

                        for (OrderItemInfo goodInfo : merchant.getGoodList()) {
                            goodInfo.setIsCheckAble(false);
                        }
                    }
                }
            }

            // The count and display come first. merchants must be reassigned before the totals are
            // computed so that they read the adapter's list.
            updateBagCount(list);
            super.showData(list);
            merchants = adapter.getData();
            //更新商品总价和节省的钱数
            showLoadMoreError();
            ((MyShoppingBagActivity) getActivity()).setMerchants(merchants);
        } else {
            // Plain mode shows the list as given, with no filtering and no recomputed totals.
            updateBagCount(result);
            super.showData(result);
            merchants = adapter.getData();
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // The selection held in appContext is cleared and the totals shown drop to 0.00, since the
        // reloaded goods start unticked.
        appContext.clearShoppingItems();//清除购物车信息
        updateTotals("0.00",  "0.00");
    }

    @Override
    protected long getCacheDuration() {
        // 2 * 3600 = 7200.
        return 2 * 3600;
    }


    /**
     * Tick or untick a whole group. The handler finds the group's visible row, applies the
     * merchant box's state to every good row and to appContext's shopping items, then updates
     * locking and totals.
     */
    public void initMerchantClickListener() {

        merchantClickListener = new OnMerchantListener() {
            @Override
            public void onCheckBoxClick(int position) {

                // Stays 0 when no row matches, so the first visible row is then used.
                int m = 0;
                MerchantData merchantData = merchants.get(position);

                // 首个子视图不是OrderItemView时为列表头部，需跳过
                for (int i = 0; i < listView.getChildCount() - (listView.getChildAt(0) instanceof OrderItemView ? 0 : 1); i++) {
                    OrderItemView orderItemView = (OrderItemView) listView.getChildAt(i + (listView.getChildAt(0) instanceof OrderItemView ? 0 : 1));

                    // Any missing name, missing discount or zero group discount ends the handler
                    // before anything changes.
                    if (orderItemView == null || orderItemView.getMerchantName() == null
                            || orderItemView.getDiscount() == null || merchantData == null || merchantData.getMerchantName() == null || merchantData.getDiscount()==0)
                        return;

                    // The row's discount string must match String.valueOf of the group's discount
                    // exactly.
                    if (merchantData.getMerchantName().equals(orderItemView.getMerchantName()) && orderItemView.getDiscount().equals(String.valueOf(merchantData.getDiscount()))) {
                        m = i;
                        break;
                    }
                }


                OrderItemView orderItemView = (OrderItemView) listView.getChildAt(m + (listView.getChildAt(0) instanceof OrderItemView ? 0 : 1));
                CheckBox merchantCheckBox = orderItemView.getvMerchantCheckBox();
                GoodPicInfoItem goodDetailListItem = null;

                OrderItemInfo goodDetailItem = null;


                // Checked with contains before adding or removing, so ticking a good twice does
                // not add it twice.
                List<OrderItemInfo> savedItems = appContext.getShoppingBagPayItems();
                List<String> savedIds = new ArrayList();

                // j indexes both the inner row and the goods list, which line up only while the
                // inner ListView's first child shows good 0.
                for (int j = 0; j < orderItemView.getvListView().getChildCount(); j++) {
                    goodDetailListItem = (GoodPicInfoItem) orderItemView.getvListView().getChildAt(j);
                    goodDetailItem = merchantData.getGoodList().get(j);

                    // Records the good's own index and its group's index on the item.
                    goodDetailItem.setPosition(j);
                    goodDetailItem.setParentPosition(position);

                    // The merchant box's current state is applied to every good row.
                    if (merchantCheckBox.isChecked()) {

                        merchantCheckBox.setChecked(true);

                        // Only goods that DateUtils.isNotExpired accepts are added to the shopping
                        // items, though expired goods are still shown ticked.
                        if(DateUtils.isNotExpired(goodDetailItem.getAvlibleTime()) && !savedItems.contains(goodDetailItem)){
                            appContext.addShoppingItem(goodDetailItem);
                        }

                        goodDetailListItem.getvCheckBox_left().setChecked(true);
                        merchantData.setIsMerchantCheckBoxChecked(true);
                        merchantData.getGoodList().get(j).setIsChecked(true);

                    } else {
                        goodDetailListItem.getvCheckBox_left().setChecked(false);
                        merchantData.setIsMerchantCheckBoxChecked(false);
                        merchantData.getGoodList().get(j).setIsChecked(false);
                        savedIds.clear();
                        if(savedItems.contains(goodDetailItem)){
                            appContext.removeShoppingItem(goodDetailItem);
                        }
                    }

                }

                // m is the row found above and position is the group index; together they drive
                // the party-mode locking.
                updateMerchantCheckState(merchantCheckBox, goodDetailListItem, m, position);

                // Recomputes the totals from the updated tick flags.
                showLoadMoreError();
            }

            @Override
            public void onMerchantClick(MerchantData merchantData) {
                // A merchant id of 0 opens nothing.
                if (merchantData.getMerchantId() != 0) {
                    ActivityNavigator.openMerchantHome(getActivity(), 0, String.valueOf(merchantData.getMerchantId()), null);
                }
            }

        };
    }


    /**
     * Party mode only. A data pass sets the checkable flags on other merchants' groups, then a
     * view pass greys out (alpha 0.2, not clickable) or restores the visible rows whose merchant
     * name differs from the clicked row's.
     */
    private void updateMerchantCheckState(CheckBox checkBox, GoodPicInfoItem goodDetailListItem, int siblingItemPosition, int itemPosition) {
        if (filterDate != null) {
            boolean merchantSticky = false;
            for (int j = 0; j < merchants.size(); j++) {
                // On tick, every group of a different merchant is locked, while other groups of
                // the same merchant stay open.
                if (checkBox.isChecked()) {
                    if (j != itemPosition) {
                        MerchantData merchantData = merchants.get(j);
                        if (merchants.get(itemPosition).getMerchantId() != merchants.get(j).getMerchantId()) {
                            merchantData.setIsCheckAble(false);

                            for (OrderItemInfo goodInfo : merchantData.getGoodList()) {
                                goodInfo.setIsCheckAble(false);
                            }
                        }
                    }
                } else {
                    // On untick, merchantSticky becomes true if another group of the same merchant
                    // still has a ticked good. It is never reset, so once set it stays true for
                    // the rest of the outer loop.
                    for (int k = 0; k < merchants.size(); k++) {
                        if (k != itemPosition) {
                            if (merchants.get(itemPosition).getMerchantId() == merchants.get(k).getMerchantId()) {
                                for (OrderItemInfo goodInfo : merchants.get(k).getGoodList()) {
                                    if (goodInfo.isChecked()) {
                                        merchantSticky = true;
                                        break;
                                    }
                                }
                                if (merchantSticky) break;
                            }
                        }
                    }
                    // Groups of other merchants are released only when no sibling group keeps the
                    // merchant selected. Example: groups m1/8, m2/8, m1/9 with m1/9 ticked;
                    // unticking m1/8 leaves m2/8 locked.
                    if (!merchantSticky && j != itemPosition && merchants.get(itemPosition).getMerchantId() != merchants.get(j).getMerchantId()) {
                        MerchantData merchantData = merchants.get(j);
                        merchantData.setIsCheckAble(true);

                        for (OrderItemInfo goodInfo : merchantData.getGoodList()) {
                            goodInfo.setIsCheckAble(true);
                        }
                    }
                }
            }


            // The view pass compares merchant names, while the data pass above compares merchant
            // ids.
            for (int k = 0; k < listView.getChildCount() - (listView.getChildAt(0) instanceof OrderItemView ? 0 : 1); k++) {

                if (siblingItemPosition != k && !((OrderItemView) listView.getChildAt(k + (listView.getChildAt(0) instanceof OrderItemView ? 0 : 1))).getMerchantName().equals(
                        ((OrderItemView) listView.getChildAt(siblingItemPosition + (listView.getChildAt(0) instanceof OrderItemView ? 0 : 1))).getMerchantName())) {
                    OrderItemView orderItemView = (OrderItemView) listView.getChildAt(k + (listView.getChildAt(0) instanceof OrderItemView ? 0 : 1));
                    if (checkBox.isChecked()) {
                        orderItemView.getvMerchantCheckBox().setClickable(false);
                        orderItemView.getvMerchantCheckBox().setAlpha(0.2f);
                        for (int j = 0; j < orderItemView.getvListView().getChildCount(); j++) {
                            GoodPicInfoItem goodPicInfoItem = (GoodPicInfoItem) orderItemView.getvListView().getChildAt(j);
                            goodPicInfoItem.getvCheckBox_left().setClickable(false);
                            goodPicInfoItem.getvCheckBox_left().setAlpha(0.2f);
                        }
                    } else {
                        // A sticky merchant leaves the other rows greyed out.
                        if(!merchantSticky){
                            orderItemView.getvMerchantCheckBox().setClickable(true);
                            orderItemView.getvMerchantCheckBox().setAlpha(1.0f);
                            for (int j = 0; j < orderItemView.getvListView().getChildCount(); j++) {
                                GoodPicInfoItem goodPicInfoItem = (GoodPicInfoItem) orderItemView.getvListView().getChildAt(j);
                                goodPicInfoItem.getvCheckBox_left().setClickable(true);
                                goodPicInfoItem.getvCheckBox_left().setAlpha(1.0f);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Builds the single-good listeners. pos1 is the good's index inside its group and pos2 is the
     * group's index in `merchants`.
     */
    public void initItemListeners() {
        itemCheckListener = new OnViewPositionPairListener() {
            @Override
            public void onCheckBoxClick(View view, int pos1, int pos2) {

                int siblingItemPosition = 0;
                MerchantData merchantData = merchants.get(pos2);

                // Finds the group's visible row the same way as the merchant handler, and returns
                // early on the same null or zero-discount cases.
                for (int i = 0; i < listView.getChildCount() - (listView.getChildAt(0) instanceof OrderItemView ? 0 : 1); i++) {
                    OrderItemView orderItemView = (OrderItemView) listView.getChildAt(i + (listView.getChildAt(0) instanceof OrderItemView ? 0 : 1));

                    if (orderItemView == null || merchantData == null || orderItemView.getMerchantName() == null
                            || orderItemView.getDiscount() == null || merchantData.getMerchantName() == null || merchantData.getDiscount()==0) {
                        return;
                    }

                    if (merchantData.getMerchantName().equals(orderItemView.getMerchantName()) && orderItemView.getDiscount().equals(String.valueOf(merchantData.getDiscount()))) {
                        siblingItemPosition = i;
                        break;
                    }
                }
                OrderItemView orderItemView = (OrderItemView) listView.getChildAt(siblingItemPosition + (listView.getChildAt(0) instanceof OrderItemView ? 0 : 1));

                ListView goodDetailListView = orderItemView.getvListView();
                GoodPicInfoItem goodDetailListItem = (GoodPicInfoItem) view;
                // This is the same object ticked or unticked below.
                OrderItemInfo merchantItem = merchantData.getGoodList().get(pos1);
                merchantItem.setPosition(pos1);
                merchantItem.setParentPosition(pos2);

                List<String> goodIdsList = new ArrayList();

                // On tick, the merchant box is ticked only if every inner row is ticked, because
                // the scan breaks at the first unticked row. Example: three rows all ticked tick
                // it at j=2, while an unticked row 1 leaves it alone.
                if (goodDetailListItem.getvCheckBox_left().isChecked()) {

                    merchantData.getGoodList().get(pos1).setIsChecked(true);

                    for (int j = 0; j < goodDetailListView.getChildCount(); j++) {
                        GoodPicInfoItem childItem = (GoodPicInfoItem) goodDetailListView.getChildAt(j);
                        if (childItem.getvCheckBox_left().isChecked()) {
                            if (j == goodDetailListView.getChildCount() - 1) {

                                orderItemView.getvMerchantCheckBox().setChecked(true);
                                merchantData.setIsMerchantCheckBoxChecked(true);
                            }
                        } else{
                            break;
                        }
                    }
                    // Only goods that DateUtils.isNotExpired accepts are added to the shopping
                    // items.
                    if(DateUtils.isNotExpired(merchantItem.getAvlibleTime())){
                        appContext.addShoppingItem(merchantItem);
                    }
                } else {
                    // On untick, the good leaves the shopping items and its group's merchant box
                    // is unticked.
                    appContext.removeShoppingItem(merchantItem);
                    if(goodIdsList.contains(merchantItem.getId())){
                        goodIdsList.remove(merchantItem.getId());
                    }

                    orderItemView.getvMerchantCheckBox().setChecked(false);
                    merchantData.setIsMerchantCheckBoxChecked(false);
                    merchantData.getGoodList().get(pos1).setIsChecked(false);
                }

                // The tick flag at pos1 is already updated, so the locking pass sees the new
                // state.
                updateItemCheckState(goodDetailListItem, siblingItemPosition, pos1, pos2);

                // Totals are recomputed after every single-good change.
                showLoadMoreError();
            }
        };

        // onBodyClick opens the good's detail page, and onImgClick opens its image alone in the
        // image browser.
        itemActionListener = new OnViewRangeListener() {
            @Override
            public void onBodyClick(View view, int pos1, int pos2) {

                // Both indices come from the adapter callback, so `merchants` must be the
                // adapter's list.
                OrderItemInfo goodDetailItem = merchants.get(pos2).getGoodList().get(pos1);
                MerchantData parent = merchants.get(pos2);

                // The good, the login account and the good's group are passed to the detail page.
                if (goodDetailItem != null)
                    ActivityNavigator.openItemDetail(getActivity(), goodDetailItem, AppContext.getInstance().getLoginAccount(), parent);
            }

            @Override
            public void onImgClick(View view, int pos1, int pos2) {
                String[] urls = new String[1];
                // The browser is given a one-element array holding only this good's image.
                urls[0] = merchants.get(pos2).getGoodList().get(pos1).getItemImg();

                ActivityNavigator.openImageBrowser(getActivity(), 1, urls);
            }
        };

    }

    /**
     * merchantSticky is true when another group of the same merchant still has a ticked good, or,
     * on untick, when this group still has one.
     * Other merchants' groups are then neither locked nor released.
     */
    private void updateItemCheckState(GoodPicInfoItem goodDetailListItem, int siblingItemPosition, int pos1, int pos2) {
        if (filterDate != null) {
            boolean merchantSticky = false;
            for (int k = 0; k < merchants.size(); k++) {
                // On tick, the good's own group is skipped. On untick it is included, so goods
                // still ticked in the same group keep the merchant sticky. Example: unticking one
                // of two ticked goods in a group finds the other and sets merchantSticky.
                if (k != pos2 || !goodDetailListItem.getvCheckBox_left().isChecked()) {
                    if (merchants.get(pos2).getMerchantId() == merchants.get(k).getMerchantId()) {
                        for (OrderItemInfo goodInfo : merchants.get(k).getGoodList()) {
                            if (goodInfo.isChecked()) {
                                merchantSticky = true;
                                break;
                            }
                        }
                        if (merchantSticky) break;
                    }
                }
            }

            for (int j = 0; j < merchants.size(); j++) {
                // Tick locks other merchants' groups and untick releases them, in both cases only
                // when no sticky good holds the merchant.
                if (goodDetailListItem.getvCheckBox_left().isChecked()) {

                    if (!merchantSticky && j != pos2 && merchants.get(pos2).getMerchantId() != merchants.get(j).getMerchantId()) {
                        MerchantData merchantData = merchants.get(j);
                        merchantData.setIsCheckAble(false);

                        for (OrderItemInfo goodInfo : merchantData.getGoodList()) {
                            goodInfo.setIsCheckAble(false);
                        }
                    }

                } else {
                    if (!merchantSticky && j != pos2 && merchants.get(pos2).getMerchantId() != merchants.get(j).getMerchantId()) {
                        MerchantData merchantData = merchants.get(j);
                        merchantData.setIsCheckAble(true);

                        for (OrderItemInfo goodInfo : merchantData.getGoodList()) {
                            goodInfo.setIsCheckAble(true);
                        }
                    }
                }
            }

            // Mirrors the flags onto the visible rows.
            updateSiblingsClickable(siblingItemPosition, goodDetailListItem, merchantSticky, pos1, pos2);
        }
    }

    private void updateSiblingsClickable(int siblingItemPosition, GoodPicInfoItem goodDetailListItem, boolean merchantSticky, int pos1, int pos2) {
        // Only visible rows whose merchant name differs from the clicked row's are touched, and
        // the header offset is applied as in the click handlers.
        for (int k = 0; k < listView.getChildCount() - (listView.getChildAt(0) instanceof OrderItemView ? 0 : 1); k++) {

            if (siblingItemPosition != k && !((OrderItemView) listView.getChildAt(k + (listView.getChildAt(0) instanceof OrderItemView ? 0 : 1))).getMerchantName().equals(
                    ((OrderItemView) listView.getChildAt(siblingItemPosition + (listView.getChildAt(0) instanceof OrderItemView ? 0 : 1))).getMerchantName())) {
                OrderItemView orderItemView = (OrderItemView) listView.getChildAt(k + (listView.getChildAt(0) instanceof OrderItemView ? 0 : 1));
                if (goodDetailListItem.getvCheckBox_left().isChecked()) {
                    // A sticky merchant means the other rows are already greyed out.
                    if (!merchantSticky) {
                        orderItemView.getvMerchantCheckBox().setClickable(false);
                        orderItemView.getvMerchantCheckBox().setAlpha(0.2f);
                        for (int j = 0; j < orderItemView.getvListView().getChildCount(); j++) {
                            GoodPicInfoItem goodPicInfoItem = (GoodPicInfoItem) orderItemView.getvListView().getChildAt(j);
                            goodPicInfoItem.getvCheckBox_left().setClickable(false);
                            goodPicInfoItem.getvCheckBox_left().setAlpha(0.2f);
                        }
                    }
                } else {
                    if (!merchantSticky) {
                        // A second guard: rows are restored only if no good in group pos2 other
                        // than pos1 is still ticked.
                        boolean noSticky = true;
                        for (int j = 0; j < merchants.get(pos2).getGoodList().size(); j++) {
                            if (j != pos1 && merchants.get(pos2).getGoodList().get(j).isChecked()) {
                                noSticky = false;
                                break;
                            }
                        }
                        if (noSticky) {
                            orderItemView.getvMerchantCheckBox().setClickable(true);
                            orderItemView.getvMerchantCheckBox().setAlpha(1.0f);
                            for (int j = 0; j < orderItemView.getvListView().getChildCount(); j++) {
                                GoodPicInfoItem goodPicInfoItem = (GoodPicInfoItem) orderItemView.getvListView().getChildAt(j);
                                goodPicInfoItem.getvCheckBox_left().setClickable(true);
                                goodPicInfoItem.getvCheckBox_left().setAlpha(1.0f);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClearData() {
        // Party mode only. The tip header is added once, and the adapter is detached first because
        // ListView on older Android accepts headers only before an adapter is set. The header then
        // takes list position 0, which onResume allows for.
        if (filterDate != null) {
            if (headerView == null) {
                headerView = getActivity().getLayoutInflater().inflate(R.layout.wg_party_item_headerview_tip, null);
            }
            if (!headerAdded) {
                if (listView.getHeaderViewsCount() > 0) {
                    listView.removeHeaderView(headerView);
                }
                listView.setAdapter(null);
                listView.addHeaderView(headerView);
                headerAdded = true;
            }
            // The adapter is reattached on every clear in party mode.
            listView.setAdapter(adapter);
        }

    }

    public List<MerchantData> cancelCacheTask() {
        // Returns the shared group list, or null before any data has arrived.
        return merchants;
    }

    public void showLoadMoreError() {
        // Reset first so that repeated calls do not add to earlier totals.
        totalPrice = 0;
        totalSavings = 0;

        for (MerchantData merchantData : merchants) {
            for (OrderItemInfo good : merchantData.getGoodList()) {
                // Only ticked goods that DateUtils.isNotExpired accepts count, so an expired
                // ticked good adds nothing.
                if (good.isChecked() && DateUtils.isNotExpired(good.getAvlibleTime())) {

                    // Price uses centsTimesRateValue of the original price and discount; savings
                    // uses scaledProductValue, which also takes the go-back value.
                    totalPrice = MoneyMath.add(totalPrice, MoneyMath.centsTimesRateValue(good.getOriginalPrice(), good.getDiscount()));
                    totalSavings = MoneyMath.add(totalSavings, MoneyMath.scaledProductValue(good.getOriginalPrice(), good.getDiscount(), good.getGoBack()));
                }
            }
        }
        //设置底部栏和Price栏的价格和节省的钱数
        updateTotals(MoneyMath.formatDecimal(totalPrice), MoneyMath.formatDecimal(totalSavings));
    }


    @Override
    public void onResume() {
        super.onResume();

        // Items removed elsewhere are unticked here by their stored group and good positions, and
        // each one's amounts are subtracted from the running totals.
        if (appContext.getRemovedOrderItems().size() > 0) {
            for (OrderItem orderItem : appContext.getRemovedOrderItems()) {
                if (filterDate != null) {
                    // getItemAtPosition counts the header row, so party mode adds 1 to the group
                    // index.
                    MerchantData merchant = (MerchantData) listView.getItemAtPosition(orderItem.getParentPosition() + 1);


                    merchant.getGoodList().get(orderItem.getPosition()).setIsChecked(false);

                    merchant.setIsMerchantCheckBoxChecked(false);

                    // Once the pay list is empty the whole list is reloaded, which also clears the
                    // selection.
                    if (appContext.getShoppingBagPayItems().size() == 0) {
                        onRefresh();
                    }

                } else {
                    MerchantData merchant = (MerchantData) listView.getItemAtPosition(orderItem.getParentPosition());
                    merchant.getGoodList().get(orderItem.getPosition()).setIsChecked(false);
                    merchant.setIsMerchantCheckBoxChecked(false);
                }
                // Subtracts this item's price and savings from the running totals rather than
                // recomputing them from all groups.
                totalPrice = MoneyMath.subtract(totalPrice, MoneyMath.centsTimesRateValue(orderItem.getGoodsOriginal(), orderItem.getDiscountValue()));
                totalSavings = MoneyMath.subtract(totalSavings, MoneyMath.scaledProductValue(orderItem.getGoodsOriginal(), orderItem.getDiscountValue(), orderItem.getRatioValue()));
                updateTotals(MoneyMath.formatDecimal(totalPrice), MoneyMath.formatDecimal(totalSavings));
            }
            // Redraws the rows with the new tick flags, then clears the removed items so each is
            // handled only once.
            adapter.notifyDataSetChanged();
            appContext.getRemovedOrderItems().clear();
        }
    }

    /**
     * setupList reads this when the adapter is built, so a date set afterwards does not put the
     * adapter into party mode.
     */
    public void setFilterDate(Date date) {
        filterDate = date;
    }

    /**
     * Forwards the formatted price and savings strings to the host activity's title bar.
     */
    public void updateTotals(String price, String savings) {
        ((MyShoppingBagActivity) getActivity()).updatePriceTitles(price, savings);
    }

}
