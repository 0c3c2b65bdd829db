/*
 * Loads one merchant's consumable goods page by page into a two-column grid, and lets the user
 * check up to nine of them for payment. requestGoods, refreshPage, loadNextPage and onResume all
 * send ApiRequests.getMerchantByFrendConsumeItem with the current page and the shared
 * requestCallback. Its onSuccess first drops duplicate entries, meaning the same id and creator
 * account, both inside the response and, after page 1, against what the adapter already holds. It
 * then sends the first non-empty page to bindGoodsGrid and every later result to showGoods.
 * bindGoodsGrid sets goodsCallback, the listener that publishes checked items to appContext and to
 * the host activity's pay count, and spinner and mode state is driven through the host
 * PurchaseActivity's swipe layout.
 */
package calnelia.com.yidian.ui.fragment;

import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;

import com.google.gson.reflect.TypeToken;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.PurchaseGoodAdapter;
import calnelia.com.yidian.base.BaseFragment;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.bean.ConsumeInfo;
import calnelia.com.yidian.bean.MerchantData;
import calnelia.com.yidian.bean.MerchantInfo;
import calnelia.com.yidian.bean.OrderItem;
import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.bean.ShareInfo;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.bean.en.ItemsSourceType;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.EmptyMarkerListener;
import calnelia.com.yidian.listener.OnUserActionListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.activity.MerchantHomeActivity;
import calnelia.com.yidian.ui.activity.PurchaseActivity;
import calnelia.com.yidian.ui.widget.EmptyLayout;
import calnelia.com.yidian.ui.widget.SwipeLoad.SwipeRefreshLayout;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MerchantGoodsFragment extends BaseFragment {

    GridView gridView;
    EmptyLayout emptyLayout;
    private int screenWidth;
    private PurchaseGoodAdapter goodsAdapter;
    /**
     * Rebuilt from scratch on every checkbox click by scanning the adapter's checked flags; its
     * size is both the nine-item cap check and the pay count shown by the host.
     */
    private List<ConsumeInfo> checkedItems = new ArrayList<>();
    private String merchantId;
    private MerchantInfo merchant;
    /**
     * One-based page number sent with every request; page 1 replaces the grid contents while
     * higher pages are appended to them.
     */
    private int page = 1;
    /**
     * Only ever true in this class, so checkboxes are always shown and clicks on them are
     * honoured; it also gates the pay-button reset in showGoods.
     */
    private boolean checkable = true;
    /**
     * Null until bindGoodsGrid first runs; onSuccess reads it to choose between that first full
     * bind and showGoods.
     */
    private OnUserActionListener goodsCallback;
    /**
     * Raw size of the last response's items array, taken before duplicates are removed; fewer than
     * 10 is read as the last page, and 0 on a later page as end of data.
     */
    private int totalCount = 0;
    private EmptyMarkerListener parentCallback;

    /**
     * Shared by every request path, so each response is interpreted against the value page holds
     * when the response arrives.
     */
    public BaseRequest requestCallback = new BaseRequest() {

        @Override
        public void onSuccess(String data) {
            // Stops both the refresh and load-more spinners before parsing, so the swipe layout is
            // released even when parsing later throws.
            if (((PurchaseActivity) getActivity()).getSwipeLayout() != null) {
                ((PurchaseActivity) getActivity()).getSwipeLayout().setRefreshing(false);
                ((PurchaseActivity) getActivity()).getSwipeLayout().setLoading(false);
                ((PurchaseActivity) getActivity()).getSwipeLayout().setEnabled(true);
            }
            try {

                JSONObject objectJson = new JSONObject(data);
                // The body is a JSON object whose "items" array is turned back into JSON text and
                // deserialized through Gson's TypeToken into ConsumeInfo beans.
                List<ConsumeInfo> results = AppContext.fromJson(objectJson.getJSONArray("items").toString(), new TypeToken<List<ConsumeInfo>>() {
                });
                totalCount = results.size();
                // Removes duplicates within this response, matching on equal id and equal creator
                // account; j-- keeps the inner index on the element that shifts into the removed
                // slot, so three matching entries in a row are all reduced to the first one.
                for (int i = 0; i < results.size(); i++) {
                    ConsumeInfo item1 = results.get(i);
                    for (int j = i + 1; j < results.size(); j++) {
                        ConsumeInfo item2 = results.get(j);
                        if (item1.getId().equals(item2.getId()) && item1.getCreateAccount().equals(item2.getCreateAccount())) {
                            results.remove(item2);
                            j--;
                        }
                    }
                }
                // 去掉已加载过的重复数据
                if (page != 1) {
                    // Each item already in the adapter is compared with every new item on id and
                    // creator account, and i-- compensates for the shift after each removal.
                    for (ConsumeInfo value : goodsAdapter.getConsumeInfos()) {
                        if (value != null && results.size() > 0) {
                            for (int i = 0; i < results.size(); i++) {
                                ConsumeInfo value1 = results.get(i);
                                if (value.getId().equals(value1.getId())
                                        && value.getCreateAccount().equals(value1.getCreateAccount())) {
                                    results.remove(value1);
                                    i--;
                                }
                            }
                        }
                    }
                }
                if (results != null) {
                    for (ConsumeInfo info : results) {
                        // entityId is parsed from the string id with Long.valueOf, so a
                        // non-numeric id throws and ends in the catch below with the grid left as
                        // it was.
                        info.setEntityId(Long.valueOf(info.getId()));
                    }
                }
                if (results == null) {
                    results = new ArrayList<>();
                }
                // An empty first page shows the empty state; otherwise the very first bind goes
                // through bindGoodsGrid and later page-1 reloads go through showGoods.
                if (page == 1) {
                    if (results.size() == 0) {
                        showEmptyError();
                    } else {
                        if (goodsCallback == null) {
                            goodsAdapter.setConsumeInfos((ArrayList<ConsumeInfo>) results);
                            bindGoodsGrid();
                        } else {
                            showGoods(results);
                        }
                    }
                } else {
                    // Because totalCount is counted before duplicates are removed, a later page
                    // made only of duplicates still reaches showGoods with an empty list; only a
                    // truly empty page rolls page back and toasts that everything is loaded.
                    if (totalCount == 0) {
                        page--;
                        AppContext.showToast(R.string.chatting_load_all_session);
                        finishRefresh();
                    } else {
                        showGoods(results);
                    }
                }
            } catch (Exception e) {
                // Parse failures are only printed; the spinners were already stopped above, and
                // page keeps its raised value.
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Object error) {
            // Restores BOTH pull directions; on a failed later page, page is rolled back so the
            // next load-more asks for the same page again.
            resetRefreshState();
            if (page == 1) {
                AppContext.showToast("加载失败");
            } else {
                page = page - 1;
                AppContext.showToast("加载失败");
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.wg_my_purchase_gridview;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        gridView = (GridView) view.findViewById(R.id.my_purchase_grid_view);
        emptyLayout = (EmptyLayout) view.findViewById(R.id.merchant_home_error_layout);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        goodsAdapter = new PurchaseGoodAdapter(getActivity());
        if (getArguments() != null) {
            merchant = (MerchantInfo) getArguments().getSerializable("key_merchant_data");
            merchantId = String.valueOf(merchant.getId());
        }
        setupErrorListeners();
    }

    /**
     * Creates the item listener and, when adapter data and both views exist, shows the grid with
     * that listener attached; onSuccess calls it for the first non-empty page.
     */
    public void bindGoodsGrid() {
        goodsCallback = new OnUserActionListener() {
            @Override
            public void onCheckBoxClick(final int position, View view) {
                // isChecked is taken as the state the user just chose; the adapter's flag is
                // updated to match before the selection is rebuilt.
                if (checkable) {
                    CheckBox checkBox = (CheckBox) view;
                    boolean isChecked = checkBox.isChecked();
                    if (isChecked) {
                        // When nine items are already checked, checking another is undone on the
                        // box itself and a tip is shown, leaving the adapter flags and selection
                        // untouched.
                        if (checkedItems.size() == 9) {
                            AppContext.showToast(R.string.input_merchant_max_count_tip);
                            checkBox.setChecked(false);
                            return;
                        } else {
                            goodsAdapter.getConsumeInfos().get(position).setIsChecked(true);
                        }
                    } else {
                        goodsAdapter.getConsumeInfos().get(position).setIsChecked(false);
                    }
                    // The selection is rebuilt from all checked flags; a checked item whose id was
                    // already collected counts as a conflict. For example, with X (id 5) checked,
                    // checking Y (also id 5, another account) finds 5 twice, so the clicked
                    // position is unchecked, a tip names the item and nothing is published.
                    checkedItems.clear();
                    List<Object> result = new ArrayList<>();
                    boolean isRight = true;
                    for (ConsumeInfo value : goodsAdapter.getConsumeInfos()) {
                        if (value.isChecked()) {
                            if (!result.contains(value.getId())) {
                                result.add(value.getId());
                                checkedItems.add(value);
                            } else {
                                goodsAdapter.getConsumeInfos().get(position).setIsChecked(false);
                                checkBox.setChecked(false);
                                AppContext.showToast(getString(R.string.purchase_tip, value.getItemName()));
                                isRight = false;
                            }
                        }
                    }
                    // Only a conflict-free selection is stored in appContext and shown as the pay
                    // count on whichever host activity holds this fragment.
                    if (isRight) {
                        appContext.setConsumeInfos(checkedItems);
                        if (getActivity() instanceof PurchaseActivity) {
                            ((PurchaseActivity) getActivity()).setPayCount(checkedItems.size() + "");
                        } else {
                            ((MerchantHomeActivity) getActivity()).setPayCount(checkedItems.size() + "");
                        }
                    }
                }
            }

            @Override
            public void onUserSelected(User userInfo) {
                ActivityNavigator.openUserCard(getActivity(), userInfo);
            }

            @Override
            public void onGoodsClick(int position) {
                // Copies the merchant header and the clicked item's fields into new beans for the
                // detail screen, with the source type fixed to BX.
                MerchantData merchantData = new MerchantData();
                merchantData.setMerchantImg(merchant.getMerchantImg());
                merchantData.setMerchantName(merchant.getMerchantName());
                merchantData.setMerchantId(merchant.getId());

                OrderItemInfo orderItemInfo = new OrderItemInfo();
                orderItemInfo.setItemName(goodsAdapter.getConsumeInfo(position).getItemName());
                orderItemInfo.setDiscount(goodsAdapter.getConsumeInfo(position).getDiscount());
                orderItemInfo.setId(goodsAdapter.getConsumeInfo(position).getId());
                orderItemInfo.setSourceId(goodsAdapter.getConsumeInfo(position).getSourceId());
                orderItemInfo.setSourceType(ItemsSourceType.BX.getValueStr());
                orderItemInfo.setMerchantName(merchant.getMerchantName());
                orderItemInfo.setMerchantImg(merchant.getMerchantImg());
                orderItemInfo.setOriginalPrice(goodsAdapter.getConsumeInfo(position).getOriginalPrice());
                orderItemInfo.setAvlibleTime(goodsAdapter.getConsumeInfo(position).getAvlibleTime());
                orderItemInfo.setItemImg(goodsAdapter.getConsumeInfo(position).getItemImg());
                orderItemInfo.setGoBack(goodsAdapter.getConsumeInfo(position).getGoBack());
                orderItemInfo.setCreateAccount(goodsAdapter.getConsumeInfo(position).getCreateAccount());
                ShareInfo shareInfo = new ShareInfo();
                shareInfo.setUser(goodsAdapter.getConsumeInfo(position).getUser());
                ActivityNavigator.openItemDetail(getActivity(), orderItemInfo, shareInfo, merchantData);
            }
        };
        // Missing data or views fall back to the empty state instead of binding the adapter.
        if (goodsAdapter.getConsumeInfos() == null
                || goodsAdapter.getConsumeInfos().size() <= 0 || gridView == null || emptyLayout == null) {
            showEmptyError();
        } else {
            gridView.setVisibility(View.VISIBLE);
            goodsAdapter.setShowCheckBox(checkable);
            goodsAdapter.setMode(screenWidth);
            goodsAdapter.setPurchaseItemClickListener(goodsCallback);
            gridView.setAdapter(goodsAdapter);
            // Rows are ceil(n/2), each 325/640 of the screen width, plus one 40/640 strip; e.g. 5
            // items at 1080 px gives 3*1080*325/640 = 1645 plus 1080*40/640 = 67, so 1712 px, with
            // integer division at each step.
            ViewGroup.LayoutParams param = gridView.getLayoutParams();
            // 两列网格，按行数计算高度
            param.height = (goodsAdapter.getConsumeInfos().size() % 2 == 0 ? goodsAdapter.getConsumeInfos().size() / 2
                    : goodsAdapter.getConsumeInfos().size() / 2 + 1)
                    * screenWidth * 325 / 640 + screenWidth * 40 / 640;
            gridView.setLayoutParams(param);
            // Fewer than 10 raw items means no further page, so finishRefresh leaves only
            // pull-down refresh; a full page keeps both directions through showContent.
            if (totalCount < 10) {
                finishRefresh();
            } else {
                showContent();
            }
        }
    }

    /**
     * Page 1 replaces the adapter's list and, while checkable, resets the host's pay button to
     * zero; later pages append. The grid height is recomputed each time to cover every item.
     */
    public void showGoods(List<ConsumeInfo> data) {
        if (page == 1 && checkable) {
            if (((PurchaseActivity) getActivity()).getOperationButton() != null) {
                ((PurchaseActivity) getActivity()).getOperationButton().setRightButtonText(getString(R.string.go_pay) + "("
                        + 0 + ")");
            }
        }
        // total is the existing count plus the new items, and it sizes the grid when a page is
        // appended.
        int size = goodsAdapter.getCount();
        int total = size + data.size();
        ViewGroup.LayoutParams param = gridView.getLayoutParams();
        if (page == 1) {
            goodsAdapter.getConsumeInfos().clear();
            param.height = (data.size() % 2 == 0 ? data.size() / 2
                    : data.size() / 2 + 1)
                    * screenWidth * 325 / 640 + screenWidth * 40 / 640;
            gridView.setLayoutParams(param);
            goodsAdapter.setConsumeInfos((ArrayList<ConsumeInfo>) data);
            gridView.setAdapter(goodsAdapter);
            // Same ten-item rule as bindGoodsGrid: a short page ends paging with pull-down only,
            // and a full page keeps both directions.
            if (totalCount < 10) {
                finishRefresh();
            } else {
                finishRefreshAll();
            }
        } else {
            param.height = (total % 2 == 0 ? total / 2
                    : total / 2 + 1)
                    * screenWidth * 325 / 640 + screenWidth * 40 / 640;
            gridView.setLayoutParams(param);
            goodsAdapter.addConsumeInfos((ArrayList<ConsumeInfo>) data);
            gridView.setAdapter(goodsAdapter);
            if (totalCount < 10) {
                finishRefresh();
            } else {
                finishLoadMore();
            }
        }
    }

    public void reloadData() {
        requestGoods();
    }

    /**
     * Clears the app-wide selected orders and shows the loading state before requesting the
     * current page; without a merchant id it shows the delayed error and a toast instead.
     */
    public void requestGoods() {
        appContext.getSelectedOrders().clear();
        if (!TextUtils.isEmpty(merchantId)) {
            showLoadingState();
            ApiRequests.getMerchantByFrendConsumeItem(appContext.getLoginAccount(), merchantId, page,
                    requestCallback);
        } else {
            showErrorDelayed();
            AppContext.showToast(R.string.get_merchant_error);
        }
    }

    public void setCallback(EmptyMarkerListener callback) {
        this.parentCallback = callback;
    }

    /**
     * page is raised before the request; it is lowered again when the page comes back empty or fails.
     */
    public void loadNextPage() {
        page++;
        showLoadingMore();
        fetchGoods();
    }

    /**
     * Keeps the grid visible and disables swiping while page 1 is fetched again; the list is then
     * replaced in showGoods.
     */
    public void refreshPage() {
        showLoading();
        page = 1;
        fetchGoods();
    }

    /**
     * Unlike requestGoods, this also requires a logged-in user, does nothing otherwise and touches
     * neither the loading state nor the selected orders.
     */
    public void fetchGoods() {
        if (!TextUtils.isEmpty(merchantId) && appContext.isLogin()) {
            ApiRequests.getMerchantByFrendConsumeItem(appContext.getLoginAccount(), merchantId, page,
                    requestCallback);
        }
    }

    @Override
    public void onResume() {
        // With items shown, it unchecks each item reported as removed, by its stored position, and
        // refreshes the pay count from appContext's selected orders. With nothing shown it
        // requests the current page, and a missing merchant or logged-out user gets the empty
        // state.
        super.onResume();
        if (AppContext.getInstance().isLogin()) {
            if (goodsAdapter != null && goodsAdapter.getConsumeInfos() != null
                    && goodsAdapter.getConsumeInfos().size() != 0) {
                if (appContext.getRemovedOrderItems().size() > 0) {
                    for (OrderItem item : appContext.getRemovedOrderItems()) {
                        goodsAdapter.getConsumeInfos().get(item.getPosition()).setIsChecked(false);
                        goodsAdapter.notifyDataSetChanged();
                        if (getActivity() instanceof PurchaseActivity) {
                            ((PurchaseActivity) getActivity()).setPayCount(appContext.getSelectedOrders().size() + "");
                        } else {
                            ((MerchantHomeActivity) getActivity()).setPayCount(appContext.getSelectedOrders().size() + "");
                        }
                    }
                    // Cleared so the same removals are not applied again on the next resume.
                    appContext.getRemovedOrderItems().clear();
                }
            } else if (!TextUtils.isEmpty(merchantId)) {
                ApiRequests.getMerchantByFrendConsumeItem(appContext.getLoginAccount(), merchantId,
                        page, requestCallback);
            } else {
                showEmptyError();
            }
        } else {
            showEmptyError();
        }
    }

    /**
     * Stops both spinners, re-enables swiping and allows pulling from both ends.
     */
    public void resetRefreshState() {
        ((PurchaseActivity) getActivity()).getSwipeLayout().setLoading(false);
        ((PurchaseActivity) getActivity()).getSwipeLayout().setEnabled(true);
        ((PurchaseActivity) getActivity()).getSwipeLayout().setRefreshing(false);
        ((PurchaseActivity) getActivity()).getSwipeLayout().setMode(SwipeRefreshLayout.Mode.BOTH);
    }

    /**
     * Does nothing when a view or the swipe layout is missing; otherwise it hides the grid, sets
     * the layout's type to 3, disables swiping and chooses the text by login state.
     */
    public void showEmptyError() {
        if (emptyLayout == null || gridView == null || ((PurchaseActivity) getActivity()).getSwipeLayout() == null) {
            return;
        }
        emptyLayout.setVisibility(View.VISIBLE);
        gridView.setVisibility(View.GONE);
        emptyLayout.setErrorType(3);
        ((PurchaseActivity) getActivity()).getSwipeLayout().setEnabled(false);
        ((PurchaseActivity) getActivity()).getSwipeLayout().setMode(SwipeRefreshLayout.Mode.DISABLED);
        if (AppContext.getInstance().isLogin()) {
            emptyLayout.setTvText(R.string.error_no_ad);
        } else {
            emptyLayout.setTvText(R.string.merchant_home_tip);
        }
    }

    /**
     * Hides the grid, sets the layout's type to 2 and disables swiping while the first request
     * runs; it returns early under the same missing-view check as showEmptyError.
     */
    public void showLoadingState() {
        if (emptyLayout == null || gridView == null || ((PurchaseActivity) getActivity()).getSwipeLayout() == null) {
            return;
        }
        emptyLayout.setVisibility(View.VISIBLE);
        gridView.setVisibility(View.GONE);
        emptyLayout.setErrorType(2);
        ((PurchaseActivity) getActivity()).getSwipeLayout().setEnabled(false);
    }

    public void showContent() {
        if (emptyLayout == null || gridView == null || ((PurchaseActivity) getActivity()).getSwipeLayout() == null) {
            return;
        }
        emptyLayout.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
        ((PurchaseActivity) getActivity()).getSwipeLayout().setEnabled(true);
        ((PurchaseActivity) getActivity()).getSwipeLayout().setMode(SwipeRefreshLayout.Mode.BOTH);
    }

    /**
     * PULL_FROM_START leaves only pull-down refresh, which is how the end of paging is marked.
     */
    public void finishRefresh() {
        ((PurchaseActivity) getActivity()).getSwipeLayout().setRefreshing(false);
        ((PurchaseActivity) getActivity()).getSwipeLayout().setEnabled(true);
        ((PurchaseActivity) getActivity()).getSwipeLayout().setMode(SwipeRefreshLayout.Mode.PULL_FROM_START);
        emptyLayout.setVisibility(View.GONE);
    }

    public void showLoading() {
        emptyLayout.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
        ((PurchaseActivity) getActivity()).getSwipeLayout().setEnabled(false);
    }

    /**
     * Shows the load-more spinner and blocks further swipes until the response resets them.
     */
    public void showLoadingMore() {
        ((PurchaseActivity) getActivity()).getSwipeLayout().setLoading(true);
        ((PurchaseActivity) getActivity()).getSwipeLayout().setEnabled(false);
    }

    public void finishRefreshAll() {
        ((PurchaseActivity) getActivity()).getSwipeLayout().setEnabled(true);
        ((PurchaseActivity) getActivity()).getSwipeLayout().setRefreshing(false);
        ((PurchaseActivity) getActivity()).getSwipeLayout().setMode(SwipeRefreshLayout.Mode.BOTH);
    }

    public void finishLoadMore() {
        ((PurchaseActivity) getActivity()).getSwipeLayout().setLoading(false);
        ((PurchaseActivity) getActivity()).getSwipeLayout().setEnabled(true);
        ((PurchaseActivity) getActivity()).getSwipeLayout().setMode(SwipeRefreshLayout.Mode.BOTH);
        emptyLayout.setVisibility(View.GONE);
    }

    /**
     * Both a tap on the layout and a tap on its button retry through reloadData when logged in,
     * and otherwise open the login dialog.
     */
    public void setupErrorListeners() {
        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AppContext.getInstance().isLogin()) {
                    reloadData();
                } else {
                    DialogHelper.showLoginDialog(getActivity());
                }

            }
        });
        emptyLayout.setOnButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AppContext.getInstance().isLogin()) {
                    reloadData();
                } else {
                    DialogHelper.showLoginDialog(getActivity());
                }
            }
        });
    }

    /**
     * Sets the type to 2 at once and to 3 after 1000 ms, posted on a Handler bound to the calling
     * thread's Looper; the null check guards the delayed step.
     */
    public void showErrorDelayed() {
        emptyLayout.setErrorType(2);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (emptyLayout != null) {
                    emptyLayout.setErrorType(3);
                }
            }
        }, 1000);
    }

    @Override
    public void onDestroy() {
        // Clears the app-wide selected orders so a selection does not carry over once this
        // fragment is gone.
        super.onDestroy();
        appContext.getSelectedOrders().clear();
    }
}
