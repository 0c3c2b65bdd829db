/*
 * Shows the signed-in user's saved items as a pull-to-refresh list, with the items grouped into
 * one row per merchant and discount. The base class hands JSON text to requestData, which parses
 * it, removes duplicate items and groups them. showData then adds merchant details, taken from the
 * network or, when offline, from a file cache. It passes the rows through showFilteredList, which
 * in date-filter mode drops items that become available before the date and lets items from only
 * one merchant be checked. Checkbox, click and delete listeners are wired into the adapter; they
 * edit the shared merchantList, the collected-items list in appContext and the visible row views,
 * and report changes to the hosting activity.
 */
package calnelia.com.yidian.ui.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.daimajia.swipe.SwipeLayout;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.OrderItemListAdapter2;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.base.ListAdapter2;
import calnelia.com.yidian.bean.ListEntity;
import calnelia.com.yidian.bean.MerchantData;
import calnelia.com.yidian.bean.MerchantDataList;
import calnelia.com.yidian.bean.MerchantInfo;
import calnelia.com.yidian.bean.MerchantList;
import calnelia.com.yidian.bean.OrderItem;
import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.cache.SerialFileCache;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnMerchantListener;
import calnelia.com.yidian.listener.OnViewPositionListener;
import calnelia.com.yidian.listener.OnViewPositionPairListener;
import calnelia.com.yidian.listener.OnViewRangeListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.PullRefreshListFragment;
import calnelia.com.yidian.ui.activity.MyCollectionActivity;
import calnelia.com.yidian.ui.activity.PartyChoseMerchantActivity;
import calnelia.com.yidian.ui.widget.GoodPicInfoItem;
import calnelia.com.yidian.ui.widget.OrderItemView;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DateUtils;
import calnelia.com.yidian.util.DeviceUtils;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.LogUtils;
import calnelia.com.yidian.base.AppHolder;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import android.support.v4.content.ContextCompat;
import com.google.gson.reflect.TypeToken;

/**
 * 预约收藏列表界面
 */
public class MyCollectionFragment extends PullRefreshListFragment<MerchantData> {

    /**
     * Adapter callback for the swipe actions on a row: deleting one good goes to removeGoodItem,
     * while the other two callbacks do nothing.
     */
    private OnViewPositionListener messageClickListener;
    /**
     * Adapter callback for taps on a good's body or picture; both are ignored while a refresh is
     * running.
     */
    private OnViewRangeListener bodyClickListener;
    /**
     * Adapter callback for the merchant header of a row: opening the merchant home page, or
     * toggling every good under the merchant checkbox.
     */
    private OnMerchantListener shoppingBagListener;
    /**
     * Adapter callback for a single good's checkbox, given the good's index inside its merchant
     * and the merchant's index in merchantList.
     */
    private OnViewPositionPairListener checkBoxPairListener;
    /**
     * Rows currently shown, one MerchantData per merchant and discount; replaced by showData, and
     * in filter mode by showFilteredList with its filtered copies, then edited in place by the
     * checkbox and delete handlers.
     */
    private List<MerchantData> merchantList;
    /**
     * Tip header inflated once in filter mode and reused on later clears.
     */
    private View headerView;
    /**
     * When non-null, switches the fragment into filter mode: goods available before this time are
     * hidden, navigation on taps is disabled and only one merchant's goods can be checked.
     */
    private Date filterDate;
    private boolean initialLoad=true;
    /**
     * Queue of rows taken off the screen before the server confirms a delete; deleteCallback
     * always takes entry 0, so responses are paired with removals in request order.
     */
    private List<MerchantData> removedItems = new ArrayList<>();
    /**
     * Value "1" makes the adapter show checkboxes; it is read only when setupList builds the
     * adapter.
     */
    private String mode = "";
    /**
     * Keeps the header from being added more than once across repeated clears.
     */
    private boolean headerAdded = false;

    /**
     * Builds the adapter through setupList, so the listeners are created before the adapter
     * receives them.
     */
    @Override
    protected ListAdapter2 createAdapter() {
        return setupList();
    }

    /**
     * Cached pages are stored as MerchantDataList, so the cast in castToMerchantList matches what
     * loadFromCache returns.
     */
    @Override
    protected ListEntity parseCache(Serializable serializable) {
        return castToMerchantList(serializable);
    }

    /**
     * Parsing, de-duplication and grouping all take place in loadFromCache; the string is the JSON
     * text supplied by the base class.
     */
    @Override
    protected ListEntity requestData(String cachedData) throws Exception {
        return loadFromCache(cachedData);
    }

    /**
     * The two init calls must run first, because the listener fields are still null until they do
     * and the adapter would otherwise receive nulls.
     */
    protected OrderItemListAdapter2 setupList() {
        initShoppingBagListener();
        initViewListeners();
        OrderItemListAdapter2 mAdapter = new OrderItemListAdapter2(getActivity());

        // The party flag reflects filterDate only as it is when the adapter is built, so
        // setFilterDate has to be called before the adapter is created.
        if (filterDate != null) {
            mAdapter.setIsFromParty(true);
        }
        mAdapter.setOnGoodDetailBodyClickListener(bodyClickListener);
        mAdapter.setShoppingBagClickListener(shoppingBagListener);
        mAdapter.setOnGoodDetailListCheckBoxListener(checkBoxPairListener);
        mAdapter.setOnMessageClickListener(messageClickListener);

        // Any mode other than "1", including the default empty string, hides the checkboxes.
        if (mode.equals("1")) {
            mAdapter.setIsShowCheckBox(true);
        } else {
            mAdapter.setIsShowCheckBox(false);
        }
        return mAdapter;
    }

    /**
     * In filter mode the tip header is attached to the list whenever data is cleared, and the
     * adapter is set again each time.
     */
    @Override
    public void onClearData() {
        if (filterDate != null) {
            if (headerView == null) {
                headerView = getActivity().getLayoutInflater().inflate(R.layout.wg_party_item_headerview_tip, null);
            }
            // The adapter is detached before addHeaderView and attached again afterwards, because
            // on older Android versions ListView accepts headers only while no adapter is set.
            if (!headerAdded) {
                if (listView.getHeaderViewsCount() > 0)
                    listView.removeHeaderView(headerView);
                listView.setAdapter(null);
                listView.addHeaderView(headerView);
                headerAdded = true;
            }
            listView.setAdapter(adapter);
        }
    }

    @Override
    protected void setupDivider() {
        // The gap between rows is a space_24-tall strip of the layout background colour, so rows
        // look like separate cards.
        int divider = AppHolder.getAppResources().getDimensionPixelOffset(R.dimen.space_24);
        listView.setDivider(new ColorDrawable(
                ContextCompat.getColor(AppHolder.getContext(),R.color.layout_background)));
        listView.setDividerHeight(divider);
    }

    @Override
    protected String getCachePrefix() {
        // Logged-in users get their own prefix; account "u1" gives "my_collection_list__u1", and
        // without a login the prefix is "my_collection_list_".
        String userId = appContext.getLoginUser() != null ? "_" + appContext.getLoginAccount() : "";
        return "my_collection_list_" + userId;
    }

    /**
     * Merchant details are cached per page number only, for example
     * "my_collection_list_merchant_2" for page 2; the key does not include the user.
     */
    protected String getCacheKey() {
        return  "my_collection_list_merchant_" + pageNumber;
    }

    /**
     * The base class's duplicate removal is turned off; duplicates are instead removed by id
     * inside loadFromCache.
     */
    @Override
    protected boolean isDedupEnabled() {
        return false;
    }

    /**
     * 预约收藏列表
     */
    protected MerchantDataList loadFromCache(String results) throws  Exception {

        // The payload must be an object holding an "items" array; a missing key throws a
        // JSONException, which propagates to the base class's error handling.
        JSONObject jsonObject = new JSONObject(results);
        JSONArray array = jsonObject.getJSONArray("items");

        List<OrderItemInfo> orderItems = AppContext.fromJson(array.toString(), new TypeToken<List<OrderItemInfo>>() {});

        // On the first page, later items that share an id with an earlier one are dropped; ids [a,
        // b, a] become [a, b], and j-- stops the next element from being skipped after a removal.
        if (pageNumber == 1) {
            for (int i = 0; i < orderItems.size(); i++) {
                OrderItemInfo bean = orderItems.get(i);
                for (int j = i + 1; j < orderItems.size(); j++) {
                    OrderItemInfo other = orderItems.get(j);
                    if (TextUtils.equals(bean.getId(), other.getId())) {
                        orderItems.remove(other);
                        j--;
                    }
                }
            }
        }

        // On later pages, items whose id already appears in any row held by the adapter are
        // removed, so the appended page does not repeat goods from earlier pages.
        if (pageNumber != 1) {
            for (MerchantData merchantData : adapter.getItems()) {
                if (merchantData == null) {
                    continue;
                }
                if (merchantData.getGoodList() != null && merchantData.getGoodList().size() > 0) {
                    for (OrderItemInfo goods : merchantData.getGoodList()) {
                        if (orderItems != null && orderItems.size() > 0) {
                            for (int i = 0; i < orderItems.size(); i++) {
                                OrderItemInfo other = orderItems.get(i);
                                if (goods.getId().equals(other.getId())) {
                                    orderItems.remove(other);
                                    i--;
                                }
                            }
                        }
                    }
                }
            }
        }

        List<MerchantData> mMerchantList = new ArrayList<MerchantData>();
        if (mMerchantList == null) {
            mMerchantList = new ArrayList<MerchantData>();
        }

        // With no items left the result is an empty list. Otherwise items are grouped in order of
        // first appearance: an item joins the first row with the same merchant id and discount, or
        // starts a new row.
        if (orderItems == null || orderItems.isEmpty()) {
        } else {
            // The first item always starts a row, so the loop below begins at index 1.
            MerchantData merchantData = new MerchantData();
            merchantData.addGoodInfo(orderItems.get(0));
            merchantData.setEntityId(orderItems.get(0).getMerchantId());
            mMerchantList.add(merchantData);
            for (int i = 1; i < orderItems.size(); i++) {
                OrderItemInfo goods = orderItems.get(i);
                boolean isfind = false;
                for (MerchantData merchant : mMerchantList) {
                    // Both merchant id and discount must match; items from merchant 7 at discounts
                    // 8 and 9 end up in two separate rows.
                    if ((goods.getMerchantId() == merchant.getMerchantId())
                            & (goods.getDiscount() == merchant.getDiscount())) {
                        merchant.addGoodInfo(goods);
                        isfind = true;
                        break;
                    }
                }
                if (!isfind) {
                    MerchantData merchantData1 = new MerchantData();
                    merchantData1.addGoodInfo(goods);
                    merchantData1.setEntityId(goods.getMerchantId());
                    mMerchantList.add(merchantData1);
                }
            }
        }
        MerchantDataList mMerchantDataList = new MerchantDataList();
        mMerchantDataList.setList(mMerchantList);
        return mMerchantDataList;
    }

    /**
     * Counts the merchant rows and adds one while the rows hold fewer than 50 goods in total; 3
     * rows with 10 goods give 4, and with no list yet the result is 0.
     */
    @Override
    protected int getPageSize() {
        int size = 0;
        if (merchantList != null) {
            size = merchantList.size();
            int goodsSize = 0;
            for (MerchantData merchantData : merchantList) {
                for (OrderItemInfo goodInfo : merchantData.getGoodList()) {
                    goodsSize++;
                }
            }
            if (goodsSize < 50) {
                size++;
            }
        }
        return size;
    }

    /**
     * Unchecked cast; any other Serializable type in the cache throws a ClassCastException.
     */
    protected MerchantDataList castToMerchantList(Serializable serializable) {
        return (MerchantDataList) serializable;
    }

    /**
     * When logged in, a network request for the current page is still sent through the base
     * class's requestCallback; otherwise the login dialog is shown and the hosting activity is
     * closed.
     */
    @Override
    protected void onNoNetwork() {
        if (appContext.getLoginUser() != null) {
            ApiRequests.getMyCollectionList(pageNumber, appContext.getLoginAccount(), requestCallback);
            return;
        } else {
            /** 跳转到Login界面 */
            DialogHelper.showLoginDialog(getActivity());
            getActivity().finish();
            return;
        }
    }

    /**
     * Row taps only look up the item and do nothing more; opening details is handled by
     * bodyClickListener.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        MerchantData merchantInfo = adapter.getItem(position);
        if (merchantInfo == null) {
            return;
        }

    }

    @Override
    protected void showData(List<MerchantData> result) {
        // The raw result is kept before any merchant details arrive, so the callbacks below can
        // fill it in; an empty result skips the detail lookup and goes straight to the base class.
        merchantList = result;
        if (result.size() == 0) {
            super.showData(result);
            return;
        }

        // When the lookup succeeds, both paths end in showFilteredList, and that is what finally
        // hands the rows to the base class.
        if (!DeviceUtils.isNetworkAvailable(AppContext.getInstance())) {
            // Checking if there is any cached merchant info
            new LoadMerchantTask(getActivity()).execute(getCacheKey());
        } else {
            // Only fetching info from network if service is available
            fetchMerchantInfo(merchantList);
        }


    }

    /**
     * Merchant ids are sent as strings in the same order as merchantList, and infoCallback pairs
     * the response with the rows by that index.
     */
    private void fetchMerchantInfo(List<MerchantData> merchantList) {
        List<String> merchantIdList = new ArrayList<>();
        for (MerchantData merchantData : merchantList) {
            merchantIdList.add(merchantData.getMerchantId() + "");
        }
        ApiRequests.getMerchantInfosList(merchantIdList, infoCallback);
    }

    /**
     * 得到商铺信息的Callback
     */
    private BaseRequest infoCallback = new BaseRequest() {

        // A failed lookup still shows the rows, just without merchant name, code, address, image
        // or party type.
        @Override
        public void onFailure(Object message) {
            // 得到商铺信息失败的时候就显示
            showFilteredList(merchantList);
            LogUtils.logError("****fails! my collectionFragment");
        }

        // Parses the "merchants" array, caches it for offline use and copies the details into the
        // rows by position.
        @Override
        public void onSuccess(String responseBody) {
            try {
                JSONObject jsonObject = new JSONObject(responseBody);
                JSONArray array = jsonObject.getJSONArray("merchants");

                List<MerchantInfo> merchantInfo = AppContext.fromJson(array.toString(), new TypeToken<List<MerchantInfo>>() {});
                MerchantList list = new MerchantList();
                list.setList(merchantInfo);
                // The save runs on a background thread while the rows are filled in below.
                new SaveMerchantTask(list).execute(getCacheKey());

                // Entry i of the response fills row i; if the response is shorter than
                // merchantList, the index error is caught below and the rows are shown with the
                // details copied so far.
                for (int i = 0; i < merchantList.size(); i++) {
                    merchantList.get(i).setMerchantCode(merchantInfo.get(i).getMerchantCode());
                    merchantList.get(i).setMerchantAddress(merchantInfo.get(i).getAddress());
                    merchantList.get(i).setMerchantImg(merchantInfo.get(i).getMerchantImg());
                    merchantList.get(i).setMerchantName(merchantInfo.get(i).getMerchantName());
                    merchantList.get(i).setPartyType(merchantInfo.get(i).getPartyType());
                }
                showFilteredList(merchantList);
            } catch (Exception e) {
                LogUtils.logError("**" + e.toString());
                showFilteredList(merchantList);
            }
        }
    };

    /**
     * 本地缓存商铺数据的AsyncTask
     */
    private class SaveMerchantTask extends AsyncTask<String,Void,ListEntity<MerchantInfo>>{

        /**
         * Snapshot of merchant details to write; this field hides the fragment's merchantList
         * inside the task.
         */
        private MerchantList merchantList;
        public SaveMerchantTask(MerchantList merchantList) {
            this.merchantList = merchantList;
        }

        /**
         * The write goes under the key getCacheKey returns when the background step runs; a
         * failure is only printed and the task result is always null.
         */
        @Override
        protected ListEntity<MerchantInfo> doInBackground(String... params) {
            try {
                SerialFileCache.saveObject(getActivity(), merchantList, getCacheKey());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ListEntity<MerchantInfo> result) {
            onPostSave(result);
        }

        /**
         * Only forwards to AsyncTask's default onPostExecute, so a finished save changes nothing
         * on screen.
         */
        protected void onPostSave(ListEntity<MerchantInfo> result) {
            super.onPostExecute(result);
        }
    }

    /**
     * 加载本地缓存数据商铺数据的AsyncTask
     */
    private class LoadMerchantTask extends AsyncTask<String,Void,ListEntity<MerchantInfo>>{

        /**
         * Holds the context weakly so that a pending task does not keep the activity alive; if it
         * has been collected, the cache load gets a null context.
         */
        private final WeakReference<Context> contextRef;

        private LoadMerchantTask(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        /**
         * Reads the file cache off the main thread, using the first key passed to execute.
         */
        @Override
        protected ListEntity<MerchantInfo> doInBackground(String... params) {
            return loadFromCache(params);
        }

        @Override
        protected void onPostExecute(ListEntity<MerchantInfo> result) {
            applyMerchantInfo(result);
        }

        /**
         * Cached details are stored as MerchantList, the type that SaveMerchantTask writes.
         */
        protected ListEntity<MerchantInfo> castToMerchantList(Serializable serializable) {
            return (MerchantList) serializable;
        }

        /**
         * A missing cache entry yields null, which applyMerchantInfo turns into a load error.
         */
        protected ListEntity<MerchantInfo> loadFromCache(String... keys){
            final Serializable data = SerialFileCache.loadObject(contextRef.get(),keys[0]);
            return (data == null) ? null : castToMerchantList(data);
        }

        /**
         * Copies cached details into as many rows as both lists cover, so 4 rows and 3 cached
         * entries update only rows 0 to 2.
         */
        protected void applyMerchantInfo(ListEntity<MerchantInfo> result) {
            super.onPostExecute(result);
            if (result != null && result.getList().size() > 0) {
                List<MerchantInfo> merchantInfo = result.getList();
                for (int i = 0; i < merchantList.size() && i < merchantInfo.size(); i++) {
                    merchantList.get(i).setMerchantCode(merchantInfo.get(i).getMerchantCode());
                    merchantList.get(i).setMerchantAddress(merchantInfo.get(i).getAddress());
                    merchantList.get(i).setMerchantImg(merchantInfo.get(i).getMerchantImg());
                    merchantList.get(i).setMerchantName(merchantInfo.get(i).getMerchantName());
                    merchantList.get(i).setPartyType(merchantInfo.get(i).getPartyType());
                }
                showFilteredList(merchantList);
            } else if(result!=null&&result.getList().size()==0){
                List<MerchantData> list=new ArrayList<>();
                showData(list);
            }else{
                onLoadError("");
            }
        }

    }


    /**
     * In filter mode, copies of the rows are filtered and marked before display; otherwise the
     * rows are shown as they are. In both cases the host activity gets the row count and the list
     * first.
     */
    public void showFilteredList(List<MerchantData> result) {
        if (filterDate != null) {
            List<MerchantData> finalList;
            MerchantDataList list = new MerchantDataList();
            List<MerchantData> checkedList;
            MerchantData check;
            checkedList = result;

            Long checkedId;
            checkedId = null;

            List<MerchantData> filteredList;

            filteredList = new ArrayList<>();

            // Filtering works on the objects returned by getClone, not on the incoming rows
            // themselves.
            for (MerchantData merchant : checkedList) {
                check = new MerchantData();
                check = merchant.getClone();
                filteredList.add(check);
            }


            for (int i = 0; i < filteredList.size(); i++) {

                MerchantData merchant = filteredList.get(i);
                for (int j = 0; j < merchant.getGoodList().size(); j++) {
                    // Goods that become available before the filter time are removed; with a
                    // filter at 1000 ms, goods at 500 and 1500 keep only 1500. The j-- keeps the
                    // loop on the element that moved into the freed slot.
                    if (merchant.getGoodList().get(j).getAvlibleTime() < filterDate.getTime()) {
                        merchant.getGoodList().remove(merchant.getGoodList().get(j));
                        j--;
                    } else {
                        // A remaining good whose id appears in appContext's checked items is
                        // marked checked, and its merchant id is remembered; if several match, the
                        // last one seen wins.
                        if (appContext.getCheckedItems() != null) {
                            int k;
                            for (k = 0; k < appContext.getCheckedItems().size(); k++) {
                                if (appContext.getCheckedItems().get(k).getId().equals(merchant.getGoodList().get(j).getId())) {
                                    merchant.getGoodList().get(j).setIsChecked(true);
                                    break;
                                }
                            }
                            if (k < appContext.getCheckedItems().size()) {
                                checkedId = merchant.getGoodList().get(j).getMerchantId();
                            }
                        }

                    }
                }

                // Rows left with no goods are dropped, and i-- keeps the next row from being
                // skipped.
                if (merchant.getGoodList().size() == 0) {
                    filteredList.remove(merchant);
                    i--;
                }
            }
            // Once any good is checked, every row from a different merchant, together with its
            // goods, is made uncheckable, so only one merchant can be selected.
            if (checkedId != null) {
                for (int m = 0; m < filteredList.size(); m++) {
                    MerchantData merchant = filteredList.get(m);
                    if (merchant.getMerchantId() != checkedId) {
                        merchant.setIsCheckAble(false);
                        for (OrderItemInfo orderItem : merchant.getGoodList()) {
                            orderItem.setIsCheckAble(false);
                        }
                    }

                }
            }
            finalList = filteredList;


            updateActivityCount(finalList);
            // From here on merchantList holds the filtered copies, so later checkbox handlers and
            // deletes work on what is displayed.
            merchantList = finalList;
            updateActivityList(merchantList);
            super.showData(finalList);
        } else {
            updateActivityCount(result);
            updateActivityList(merchantList);
            super.showData(result);
        }
    }

    /**
     * @Description:进入商铺主页的liseners.
     */
    public void initShoppingBagListener() {
        // Handles taps on a row's merchant header and its merchant checkbox.
        shoppingBagListener = new OnMerchantListener() {

            @Override
            public void onMerchantClick(MerchantData merchantData) {
                if (swipeRefreshLayout.isRefreshing()) {
                    return;
                }
                // Merchant id 0 is treated as no merchant and ignored; the merchant home page
                // opens only outside filter mode.
                if (merchantData.getMerchantId() == 0) {
                    return;
                }

                if (filterDate == null) {
                    ActivityNavigator.openMerchantHome(getActivity(), 0,
                            merchantData.getMerchantId() + "", null);
                }
            }

            // Applies the merchant checkbox state to every visible good in the row, then in filter
            // mode locks or unlocks the other merchants' rows.
            @Override
            public void onCheckBoxClick(int position) {
                if (swipeRefreshLayout.isRefreshing()) {
                    return;
                }
                if (merchantList.get(position) == null) {
                    return;
                }
                // Finds the visible row view for this merchant by comparing name and discount.
                // When child 0 is not an OrderItemView it is the header, so 1 is added to every
                // child index and one fewer child is counted; with a header and 5 children, i runs
                // 0 to 3 over children 1 to 4.
                if (listView != null) {
                    MerchantData mMerchantData = merchantList.get(position);
                    OrderItemView item;
                    int j = 0;
                    for (int i = 0; i < listView.getChildCount()
                            - (listView.getChildAt(0) instanceof OrderItemView ? 0 : 1); i++) {
                        item = (OrderItemView) listView.getChildAt(i
                                + (listView.getChildAt(0) instanceof OrderItemView ? 0
                                : 1));
                        // A missing name or discount on the row or on a view stops the handler
                        // before anything is changed.
                        if (mMerchantData.getMerchantName() == null
                                || item.getMerchantName() == null
                                || item.getDiscount() == null) {
                            return;
                        }
                        if (mMerchantData.getMerchantName().equals(
                                item.getMerchantName())
                                && item.getDiscount().equals(
                                String.valueOf(mMerchantData.getDiscount()))) {
                            j = i;
                            break;
                        }
                    }
                    // If no view matches, j stays 0 and the first visible row is used.
                    OrderItemView mItemView = (OrderItemView) listView
                            .getChildAt(j
                                    + (listView.getChildAt(0) instanceof OrderItemView ? 0
                                    : 1));
                    GoodPicInfoItem goodpicInfo;
                    CheckBox mMerchantCheckBox = mItemView.getvMerchantCheckBox();
                    int m;
                    boolean canBeCheck = true;
                    // The same index m addresses both the m-th visible good view and the m-th good
                    // in the merchant's list.
                    for (m = 0; m < mItemView.getvListView().getChildCount(); m++) {
                        goodpicInfo = (GoodPicInfoItem) (((SwipeLayout) (mItemView.getvListView()
                                .getChildAt(m))).getSurfaceView());
                        if (mMerchantCheckBox.isChecked()) {
                            // The collected list is capped at 100. With 99 collected and three
                            // goods, the first is added, reaching 100, and the other two fall into
                            // the else branch, which shows the limit message and then clears the
                            // merchant checkbox.
                            if (appContext.getCollectedItems().size() < 100) {

                                if (!appContext.getCollectedItems().contains(
                                        goodpicInfo.getOrderItem()))
                                {
                                    OrderItemInfo orderItem = mMerchantData
                                            .getGoodList().get(m);
                                    orderItem.setPosition(m);
                                    orderItem.setParentPosition(position);
                                    // An expired good cannot be checked; it also clears the
                                    // merchant checkbox, so later goods in this loop take the
                                    // unchecked branch.
                                    if (DateUtils.isNotExpired(orderItem.getAvlibleTime())) {
                                        goodpicInfo.getvCheckBox_left().setChecked(true);
                                        mMerchantData.setIsMerchantCheckBoxChecked(true);
                                        mMerchantData.getGoodList().get(m).setIsChecked(true);
                                        appContext.getCollectedItems().add(orderItem);
                                    } else {
                                        AppContext.showToast(R.string.validate_data_ed_one);
                                        goodpicInfo.getvCheckBox_left().setChecked(false);
                                        mMerchantData.setIsMerchantCheckBoxChecked(false);
                                        mMerchantData.getGoodList().get(m).setIsChecked(false);
                                        mMerchantCheckBox.setChecked(false);
                                    }
                                }
                            } else {
                                // At the cap, goods not already collected are unchecked; the limit
                                // message appears only when the list holds exactly 100.
                                if (!appContext.getCollectedItems().contains(
                                        goodpicInfo.getOrderItem())) {
                                    LogUtils.logError("****"+appContext.getCollectedItems().contains(
                                            goodpicInfo.getOrderItem()) +"");
                                    goodpicInfo.getvCheckBox_left().setChecked(false);
                                    mMerchantData.getGoodList().get(m).setIsChecked(false);
                                    if (!goodpicInfo.getvCheckBox_left().isChecked()
                                            && appContext.getCollectedItems().size() == 100) {
                                        AppContext.showToast(
                                                R.string.input_merchant_max_counts_tip);
                                        canBeCheck = false;
                                    }
                                }else{
                                    LogUtils.logError("****"+appContext.getCollectedItems().contains(
                                            goodpicInfo.getOrderItem()) +"");
                                }
                            }
                        } else {
                            // Unchecking the merchant clears each good and removes it from the
                            // collected list.
                            goodpicInfo.getvCheckBox_left().setChecked(false);
                            mMerchantData.setIsMerchantCheckBoxChecked(false);
                            mMerchantData.getGoodList().get(m).setIsChecked(false);
                            appContext.getCollectedItems().remove(mMerchantData.getGoodList().get(m));
                        }

                    }
                    if (!canBeCheck) {
                        mMerchantCheckBox.setChecked(false);
                        mMerchantData.setIsMerchantCheckBoxChecked(false);
                    }
                    // In filter mode, checking a merchant makes rows of other merchant ids
                    // uncheckable. Unchecking restores them only when no other row of the same
                    // merchant id still has a checked good.
                    if (filterDate != null) {

                        int n;
                        boolean sameChecked = false;
                        for (n = 0; n < merchantList.size(); n++) {
                            // Breaking out of the labelled block ends only the current pass over
                            // n, and sameChecked stays true for every later pass.
                            interrupt:
                            {
                                if (mMerchantCheckBox.isChecked()) {

                                    if (n != position) {
                                        MerchantData mData = merchantList.get(n);
                                        if (merchantList.get(position).getMerchantId() != merchantList
                                                .get(n).getMerchantId()) {
                                            mData.setIsCheckAble(false);
                                            for (OrderItemInfo orderItem : mData
                                                    .getGoodList()) {
                                                orderItem.setIsCheckAble(false);
                                            }
                                        }


                                    }
                                } else {
                                    for (int k = 0; k < merchantList.size(); k++) {
                                        if (k != position
                                                && merchantList.get(position)
                                                .getMerchantId() == merchantList
                                                .get(k).getMerchantId()) {
                                            for (OrderItemInfo good : merchantList
                                                    .get(k).getGoodList()) {
                                                if (good.isChecked()) {
                                                    sameChecked = true;
                                                    break interrupt;
                                                }
                                            }
                                        }
                                    }
                                    if (!sameChecked) {
                                        if (n != position) {
                                            if (merchantList.get(position)
                                                    .getMerchantId() != merchantList
                                                    .get(n)
                                                    .getMerchantId()) {
                                                MerchantData mData = merchantList
                                                        .get(n);
                                                mData.setIsCheckAble(true);
                                                for (OrderItemInfo good : mData
                                                        .getGoodList()) {
                                                    good.setIsCheckAble(true);
                                                }
                                            }

                                        }
                                    }

                                }
                            }
                        }

                        // Updates the visible views to match: rows whose merchant name differs
                        // from row j are dimmed to 0.2 and made unclickable when the merchant is
                        // checked, and restored to full opacity otherwise, unless the same
                        // merchant still has a checked good.
                        for (n = 0; n < listView.getChildCount()
                                - (listView.getChildAt(0) instanceof OrderItemView ? 0
                                : 1); n++) {
                            if (j == n)
                                continue;
                            if (!((OrderItemView) listView.getChildAt(n
                                    + (listView.getChildAt(0) instanceof OrderItemView ? 0
                                    : 1))).getMerchantName().equals(
                                    ((OrderItemView) listView.getChildAt(j
                                            + (listView.getChildAt(0) instanceof OrderItemView ? 0
                                            : 1))).getMerchantName())) {

                                if (mMerchantCheckBox.isChecked()) {

                                    OrderItemView orderView = (OrderItemView) listView
                                            .getChildAt(n
                                                    + (listView
                                                    .getChildAt(0) instanceof OrderItemView ? 0
                                                    : 1));
                                    orderView.getvMerchantCheckBox()
                                            .setClickable(
                                                    false);
                                    orderView.getvMerchantCheckBox().setAlpha(
                                            0.2f);
                                    for (int k = 0; k < orderView.getvListView()
                                            .getChildCount(); k++)
                                    {
                                        GoodPicInfoItem goodPicInfo = ((GoodPicInfoItem) (((SwipeLayout) (orderView.getvListView()
                                                .getChildAt(k))).getSurfaceView()));
                                        goodPicInfo.getvCheckBox_left()
                                                .setClickable(false);
                                        goodPicInfo.getvCheckBox_left().setAlpha(
                                                0.2f);
                                    }
                                } else {
                                    if (!sameChecked) {
                                        OrderItemView orderView = (OrderItemView) listView
                                                .getChildAt(n
                                                        + (listView
                                                        .getChildAt(0) instanceof OrderItemView ? 0
                                                        : 1));
                                        orderView.getvMerchantCheckBox()
                                                .setClickable(true);
                                        orderView.getvMerchantCheckBox()
                                                .setAlpha(1.0f);
                                        for (int k = 0; k < orderView
                                                .getvListView()
                                                .getChildCount(); k++) {
                                            GoodPicInfoItem goodPicInfo = ((GoodPicInfoItem) (((SwipeLayout) (orderView
                                                    .getvListView().getChildAt(k)))
                                                    .getSurfaceView()));
                                            goodPicInfo.getvCheckBox_left()
                                                    .setClickable(true);
                                            goodPicInfo.getvCheckBox_left()
                                                    .setAlpha(1.0f);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The host activity receives the updated rows after every toggle so its
                    // checked state stays in step.
                    updateActivityList(merchantList);
                }
            }

        };
    }

    /**
     *   处理 点击物品详情 界面的点击事件
     */
    public void initViewListeners() {
        // Handles one good's checkbox: it updates the collected list and the good's flag, and
        // keeps the merchant checkbox in step.
        checkBoxPairListener = new OnViewPositionPairListener() {

            @Override
            public void onCheckBoxClick(View view, int childPosition, int goupPosition) {
                if (swipeRefreshLayout.isRefreshing()) {
                    return;
                }
                if (merchantList.get(goupPosition) == null) {
                    return;
                }
                if (listView != null) {
                    // Finds the visible row for this merchant with the same name, discount and
                    // header-offset matching as the merchant checkbox handler.
                    MerchantData mMerchantData = merchantList.get(goupPosition);
                    OrderItemView item;
                    int j = 0;
                    for (int i = 0; i < listView.getChildCount()
                            - (listView.getChildAt(0) instanceof OrderItemView ? 0 : 1); i++) {
                        item = (OrderItemView) listView.getChildAt(i
                                + (listView.getChildAt(0) instanceof OrderItemView ? 0
                                : 1));
                        if (mMerchantData.getMerchantName() == null
                                || item.getMerchantName() == null
                                || item.getDiscount() == null) {
                            return;
                        }
                        if (mMerchantData.getMerchantName().equals(
                                item.getMerchantName())
                                && item.getDiscount().equals(
                                String.valueOf(mMerchantData.getDiscount()))) {
                            j = i;
                            break;
                        }
                    }
                    OrderItemView mItemView = (OrderItemView) listView
                            .getChildAt(j
                                    + (listView.getChildAt(0) instanceof OrderItemView ? 0
                                    : 1));

                    ListView goodListView = mItemView.getvListView();

                    int m;
                    // The clicked view is the good's GoodPicInfoItem, and its checkbox already
                    // shows the new state.
                    GoodPicInfoItem goodpicInfo = (GoodPicInfoItem) view;

                    OrderItemInfo orderItem = mMerchantData.getGoodList().get(
                            childPosition);
                    if (goodpicInfo.getvCheckBox_left().isChecked()) {

                        // Checking is allowed while fewer than 100 goods are collected and the
                        // good has not expired; the stored positions are later read back by
                        // resetRefreshState.
                        if (appContext.getCollectedItems().size() < 100) {
                            orderItem.setPosition(childPosition);
                            orderItem.setParentPosition(goupPosition);
                            if (DateUtils.isNotExpired(orderItem.getAvlibleTime())) {
                                mMerchantData.getGoodList().get(childPosition).setIsChecked(true);
                                appContext.getCollectedItems().add(orderItem);
                                // The merchant checkbox is checked only when the loop reaches the
                                // last visible good with every checkbox checked; the first
                                // unchecked one ends the loop.
                                for (m = 0; m < goodListView.getChildCount(); m++) {
                                    GoodPicInfoItem childPicInfo = (GoodPicInfoItem) ((SwipeLayout) (goodListView.getChildAt(m))).getSurfaceView();
                                    if (!childPicInfo.getvCheckBox_left().isChecked()) {
                                        break;
                                    }
                                    if (m == goodListView.getChildCount() - 1) {
                                        mItemView.getvMerchantCheckBox().setChecked(true);
                                        mMerchantData.setIsMerchantCheckBoxChecked(true);
                                    }
                                }
                            } else {
                                AppContext.showToast(R.string.validate_data_ed);
                                mMerchantData.getGoodList().get(childPosition).setIsChecked(false);
                                goodpicInfo.getvCheckBox_left().setChecked(false);
                            }

                        } else {
                            // At the cap the good is unchecked; the message appears only when
                            // exactly 100 are collected.
                            goodpicInfo.getvCheckBox_left().setChecked(false);
                            mMerchantData.getGoodList().get(childPosition).setIsChecked(false);
                            if (!goodpicInfo.getvCheckBox_left().isChecked()
                                    && appContext.getCollectedItems().size() == 100) {
                                AppContext.showToast(
                                        R.string.input_merchant_max_counts_tip);
                            }
                        }

                    } else {
                        // Unchecking removes the good from the collected list and always clears
                        // the merchant checkbox, since the row is no longer fully checked.
                        if (appContext.getCollectedItems().contains(goodpicInfo.getOrderItem())) {
                            appContext.getCollectedItems().remove(goodpicInfo.getOrderItem());
                        }
                        mItemView.getvMerchantCheckBox().setChecked(false);
                        mMerchantData.setIsMerchantCheckBoxChecked(false);
                        mMerchantData.getGoodList().get(childPosition).setIsChecked(false);
                    }

                    // sameChecked becomes true if any other row with the same merchant id has a
                    // checked good; once set, it stays set for the rest of the scan.
                    if (filterDate != null) {

                        int n;
                        boolean sameChecked = false;
                        for (n = 0; n < merchantList.size(); n++) {
                            interrupt:
                            {
                                if (n != goupPosition) {
                                    for (OrderItemInfo good : merchantList.get(n)
                                            .getGoodList()) {
                                        if (good.isChecked()) {
                                            if (merchantList.get(goupPosition)
                                                    .getMerchantId() == merchantList
                                                    .get(n).getMerchantId()) {
                                                sameChecked = true;
                                                break interrupt;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // When no other row of this merchant is checked, checking a good locks the
                        // rows and goods of other merchant ids, and unchecking it unlocks them.
                        for (n = 0; n < merchantList.size(); n++) {
                            if (goodpicInfo.getvCheckBox_left().isChecked()) {
                                if (!sameChecked) {
                                    if (n != goupPosition) {
                                        if (merchantList.get(goupPosition)
                                                .getMerchantId() != merchantList
                                                .get(n).getMerchantId()) {
                                            MerchantData mData = merchantList.get(n);
                                            mData.setIsCheckAble(false);
                                            for (OrderItemInfo good : mData
                                                    .getGoodList()) {
                                                good.setIsCheckAble(false);
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (!sameChecked) {
                                    if (n != goupPosition) {
                                        if (merchantList.get(goupPosition)
                                                .getMerchantId() != merchantList
                                                .get(n).getMerchantId()) {
                                            MerchantData mData = merchantList
                                                    .get(n);
                                            mData.setIsCheckAble(true);
                                            for (OrderItemInfo good : mData
                                                    .getGoodList()) {
                                                good.setIsCheckAble(true);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Mirrors the data flags onto the visible rows of other merchants by name:
                        // checking dims them and makes them unclickable, unchecking restores them.
                        for (n = 0; n < listView.getChildCount()
                                - (listView.getChildAt(0) instanceof OrderItemView ? 0
                                : 1); n++) {
                            if (j == n)
                                continue;
                            if (!((OrderItemView) listView.getChildAt(n
                                    + (listView.getChildAt(0) instanceof OrderItemView ? 0
                                    : 1))).getMerchantName().equals(
                                    ((OrderItemView) listView.getChildAt(j
                                            + (listView.getChildAt(0) instanceof OrderItemView ? 0
                                            : 1))).getMerchantName())) {

                                if (goodpicInfo.getvCheckBox_left().isChecked()) {
                                    if (!sameChecked) {

                                        OrderItemView orderView = (OrderItemView) listView
                                                .getChildAt(n
                                                        + (listView
                                                        .getChildAt(0) instanceof OrderItemView ? 0
                                                        : 1));
                                        orderView.getvMerchantCheckBox()
                                                .setClickable(
                                                        false);
                                        orderView.getvMerchantCheckBox()
                                                .setAlpha(0.2f);
                                        for (int k = 0; k < orderView
                                                .getvListView()
                                                .getChildCount(); k++) {
                                            GoodPicInfoItem orderPicInfo = ((GoodPicInfoItem) (((SwipeLayout) (orderView
                                                    .getvListView().getChildAt(k)))
                                                    .getSurfaceView()));
                                            orderPicInfo.getvCheckBox_left()
                                                    .setClickable(false);
                                            orderPicInfo.getvCheckBox_left()
                                                    .setAlpha(0.2f);
                                        }

                                    }
                                } else {

                                    if (!sameChecked) {
                                        // Other merchants become checkable again only if no other good of this merchant is checked
                                        boolean canableCheckbox = true;
                                        MerchantData mData = merchantList
                                                .get(goupPosition);
                                        for (int k = 0; k < mData
                                                .getGoodList().size(); k++) {
                                            if (k != childPosition) {
                                                if (mData.getGoodList().get(k).isChecked()) {
                                                    canableCheckbox = false;
                                                    break;
                                                }
                                            }
                                        }
                                        if (canableCheckbox) {
                                            OrderItemView orderItemView = (OrderItemView) listView
                                                    .getChildAt(n
                                                            + (listView
                                                            .getChildAt(0) instanceof OrderItemView ? 0
                                                            : 1));
                                            orderItemView.getvMerchantCheckBox()
                                                    .setClickable(true);
                                            orderItemView.getvMerchantCheckBox()
                                                    .setAlpha(
                                                            1.0f);
                                            for (int k = 0; k < orderItemView
                                                    .getvListView().getChildCount(); k++) {
                                                GoodPicInfoItem orderPicInfo = ((GoodPicInfoItem) (((SwipeLayout) (orderItemView
                                                        .getvListView().getChildAt(k)))
                                                        .getSurfaceView()));
                                                orderPicInfo.getvCheckBox_left()
                                                        .setClickable(true);
                                                orderPicInfo.getvCheckBox_left()
                                                        .setAlpha(1.0f);
                                            }
                                        }
                                    }

                                }
                            }
                        }
                    }
                    // Reports the edited rows to the host activity after every good toggle.
                    updateActivityList(merchantList);
                }
            }

        };

        // Taps on a good's body open its detail page, outside filter mode only; taps on its
        // picture open the image viewer in either mode.
        bodyClickListener = new OnViewRangeListener() {

            @Override
            public void onBodyClick(View view, int goodPosition, int merchantPosition) {
                if (swipeRefreshLayout.isRefreshing()) {
                    return;
                }

                // The lookups run before the null check, so an out-of-range position throws here
                // rather than returning.
                OrderItemInfo mOrderItem = (merchantList.get(merchantPosition))
                        .getGoodList().get(goodPosition);
                MerchantData merchantData = merchantList
                        .get(merchantPosition);
                if (mOrderItem == null) {
                    return;
                }
                if (filterDate == null) {
                    ActivityNavigator.openItemDetail(getActivity(), mOrderItem,
                            AppContext.getInstance().getLoginAccount(), merchantData);
                }
            }

            @Override
            public void onImgClick(View view, int goodPosition, int merchantPosition) {
                if (swipeRefreshLayout.isRefreshing()) {
                    return;
                }

                // The viewer gets a one-element array holding the good's image URL, and a count of
                // 1.
                String[] urls = new String[]{merchantList.get(merchantPosition)
                        .getGoodList().get(goodPosition).getItemImg()};

                ActivityNavigator.openImageBrowser(getActivity(), 1, urls);
            }
        };

        // Only the per-good delete does anything; whole-row delete and open/close callbacks are
        // left empty.
        messageClickListener = new OnViewPositionListener() {

            @Override
            public void onGoodDeleteClick(View view, int goodPosition, int merchantPosition) {
                if (swipeRefreshLayout.isRefreshing()) {
                    return;
                }
                removeGoodItem(goodPosition, merchantPosition);
            }

            @Override
            public void onDeleteClick(View view, int position) {

            }

            @Override
            public void onItemClick(View view, boolean isOpen, int position) {

            }
        };
    }

    /**
     * Sends the server delete, then removes the good from the screen at once and queues what was
     * taken so that a failed request can put it back.
     */
    public void removeGoodItem(int goodPosition, int merchantPosition) {
        deleteCallback.setShowError(false);

        // The good to delete is read from the adapter's items, while the removal below edits
        // merchantList at the same positions.
        ApiRequests.deleteMyCollectionsItem(
                adapter.getItems().get(merchantPosition).getGoodList().get(goodPosition),
                appContext.getLoginAccount(), deleteCallback);

        MerchantData merchant = merchantList.get(merchantPosition);
        // With more goods left in the row, only that good is removed, and a one-good row with the
        // same merchant id and discount is queued; a row's last good removes and queues the whole
        // row.
        if (merchant.getGoodList().size() > 1) {
            MerchantData removedMerchant = new MerchantData();
            removedMerchant.setDiscount(merchant.getDiscount());
            removedMerchant.setMerchantId(merchant.getMerchantId());
            List<OrderItemInfo> list = new ArrayList<>();
            list.add(merchantList.get(merchantPosition).getGoodList().get(goodPosition));
            removedMerchant.setGoodList(list);
            removedItems.add(removedMerchant);
            merchantList.get(merchantPosition).getGoodList().remove(goodPosition);
        } else {
            removedItems.add(merchant);
            merchantList.remove(merchantPosition);
        }

        // Shows the shortened list straight away, without waiting for the server response.
        showFilteredList(merchantList);

    }

    /**
     * Puts back the oldest queued removal without taking it off the queue; the caller removes it.
     * The good is appended to each row with the same merchant id and discount, or else the saved
     * row is added at the end.
     */
    public void restoreRemovedItem() {
        MerchantData merchantTobeRestored = removedItems.get(0);
        boolean added = false;
        for (int i = 0; i < merchantList.size(); i++) {
            MerchantData target = merchantList.get(i);
            if (merchantTobeRestored.getMerchantId() == target.getMerchantId()
                        && target.getDiscount() == merchantTobeRestored.getDiscount()) {
                target.getGoodList().add(merchantTobeRestored.getGoodList().get(0));
                added = true;
            }
        }
        if (!added) {
            merchantList.add(merchantTobeRestored);
        }
    }

    /**
     * Starts a full refresh through the base class, which reloads the list from the data source.
     */
    public void reloadData() {
        onRefresh();

    }

    /**
     * Completes the oldest pending delete: a failure restores and redisplays the item before
     * dropping it from the queue.
     */
    private BaseRequest deleteCallback = new BaseRequest() {
        @Override
        public void onFailure(Object message) {
            AppContext.showToast(R.string.failed_delete_shopping_bag_item);

            // The restore has to happen before remove(0), since restoreRemovedItem reads entry 0.
            restoreRemovedItem();
            showFilteredList(merchantList);
            removedItems.remove(0);

        }

        @Override
        public void onSuccess(String responseBody) {
            AppContext.showToast(R.string.delete_shopping_bag_succese_dialog);
            // On success the oldest queued removal is dropped and the list is refreshed, which
            // replaces the local copy.
            removedItems.remove(0);
            reloadData();

        }
    };

    /**
     * 3600 * 2 evaluates to 7200, in whatever unit the base class applies.
     */
    @Override
    protected long getCacheDuration() {
        return 3600 * 2;
    }

    /**
     * Returns the live list, so callers see later edits and can change it themselves.
     */
    public List<MerchantData> getMerchantDataList() {
        return merchantList;
    }

    /**
     * Wraps the rows and sends them to whichever known activity hosts the fragment; any other host
     * is left untouched.
     */
    public void updateActivityList(List<MerchantData> merchantList) {
        MerchantDataList list = new MerchantDataList();
        list.setList(merchantList);
        if (getActivity() instanceof MyCollectionActivity) {
            ((MyCollectionActivity) getActivity()).updateCheckedItems(list);
        } else if (getActivity() instanceof PartyChoseMerchantActivity) {
            ((PartyChoseMerchantActivity) getActivity()).onMerchantsLoaded(list);
        }
    }

    /**
     * The count sent is the number of merchant rows, not goods, as a string: two rows send "2".
     */
    public void updateActivityCount(List<MerchantData> merchantList) {
        if (getActivity() instanceof MyCollectionActivity) {
            ((MyCollectionActivity) getActivity()).updateBottomBarVisibility("" + String.valueOf(merchantList.size()));
        } else if (getActivity() instanceof PartyChoseMerchantActivity) {
            ((PartyChoseMerchantActivity) getActivity()).setBottomNavState("" + String.valueOf(merchantList.size()));
        }
    }

    /**
     * Must be set before the adapter is built for the party flag to apply; the other filter checks
     * read the field on each call.
     */
    public void setFilterDate(Date filterDate) {
        this.filterDate = filterDate;
    }

    /**
     * Every path returns false. When the network is up and the "KEY_NEW_COLLECTION_ADDED"
     * preference reads "true", it is also reset to an empty string.
     */
    @Override
    protected boolean shouldLoadNetwork() {
            if (DeviceUtils.isNetworkAvailable(getActivity())) {
                String flag = getPreference("KEY_NEW_COLLECTION_ADDED");
                if (!TextUtils.isEmpty(flag)) {
                    if (TextUtils.equals("true", flag)) {
                        putPreference("KEY_NEW_COLLECTION_ADDED", "");

                        return false;
                    }
                } else {

                    return false;
                }
            }
            return false;
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
    }

    @Override
    public void onResume() {
        // Reapplies unchecks made elsewhere each time the fragment comes back into view.
        super.onResume();
        resetRefreshState();
    }

    /**
     * For each order item in appContext's removed list, in filter mode, the good at its stored
     * parent and child positions is unchecked, along with that merchant's checkbox. The adapter is
     * then refreshed and the shared list emptied so the items are not applied again.
     */
    public void resetRefreshState() {

        if (appContext.getRemovedOrderItems().size() > 0) {
            for (OrderItem orderItem : appContext.getRemovedOrderItems()) {
                if (filterDate != null) {
                    merchantList.get(orderItem.getParentPosition()).setIsMerchantCheckBoxChecked(false);
                    merchantList.get(orderItem.getParentPosition()).getGoodList().get(orderItem.getPosition()).setIsChecked(false);
                    updateActivityList(merchantList);
                }
            }
            adapter.notifyDataSetChanged();
            appContext.getRemovedOrderItems().clear();
        }
    }

    /**
     * Only takes effect for an adapter built after this call, because setupList reads mode once.
     */
    public void setMode(String type){
        mode = type;
    }
}
