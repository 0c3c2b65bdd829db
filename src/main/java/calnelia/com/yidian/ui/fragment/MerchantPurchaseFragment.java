/*
 * Shows one merchant's consumable items in a two-column grid, loads them page by page through
 * ApiRequests.getMerchantByFrendConsumeItem, and lets the user tick up to nine of them for
 * payment. Every request (loadFirstPage, loadMore, refresh, fetchPage, onResume) sends the current
 * pageIndex and shares the callback cb_getHomeData2. That callback parses the "items" array and
 * drops duplicates. It then either builds the grid through setupGrid or hands the page to
 * showConsumeList. pageIndex is moved forward before a load-more and moved back when a later page
 * fails or comes back empty. Most state helpers cast the host activity to MerchantHomeActivity for
 * its swipe layout and operation button, so the fragment needs that host.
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
import calnelia.com.yidian.ui.widget.OperationButton;
import calnelia.com.yidian.ui.widget.SwipeLoad.SwipeRefreshLayout;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MerchantPurchaseFragment extends BaseFragment {

    @Override
    public int getLayoutId() {
        return R.layout.wg_my_purchase_gridview;
    }

    GridView gridView;
    EmptyLayout emptyLayout;
    /**
     * 1-based index of the page sent with the next request; the response handler reads it at
     * arrival time to decide between replacing and appending.
     */
    private int pageIndex = 1;
    private String merchantId;
    private MerchantInfo merchantInfo;
    private int screenWidth;
    private PurchaseGoodAdapter merchantAdapter;
    private OnUserActionListener checkListener;
    private OperationButton payButton;
    /**
     * Gates the checkbox handler and is passed to the adapter as its show-checkbox flag; also
     * controls resetting the pay button label on the first page.
     */
    private boolean selectable = true;
    /**
     * Rebuilt from the adapter's checked flags on every checkbox click, so it mirrors the grid
     * rather than the order of clicks; capped at nine entries.
     */
    private List<ConsumeInfo> selectedItems = new ArrayList<ConsumeInfo>();
    private EmptyMarkerListener dataListener;
    /**
     * Raw size of the latest page, taken before duplicates are removed; a value under 10 marks the
     * last page, and 0 on a later page ends paging.
     */
    private int lastPageSize = 0;
    /**
     * Handles the response for every page request; on failure it first restores the swipe layout
     * so no spinner stays stuck.
     */
    public BaseRequest cb_getHomeData2 = new BaseRequest() {
        @Override
        public void onFailure(Object failure) {
            resetRefreshState();
            // A failed later page rolls pageIndex back, so the next load-more asks for the same
            // page again instead of skipping it.
            if (pageIndex == 1) {
                AppContext.showToast("加载失败");
            } else {
                pageIndex = pageIndex - 1;
                AppContext.showToast("加载失败");
            }
        }

        @Override
        public void onSuccess(String response) {
            // The fragment is already detached, so there are no views to update.
            if (getActivity() == null) {
                return;
            }
            if (((MerchantHomeActivity) getActivity()).getSwipeLayout() != null) {
                ((MerchantHomeActivity) getActivity()).getSwipeLayout().setRefreshing(false);
                ((MerchantHomeActivity) getActivity()).getSwipeLayout().setLoading(false);
                ((MerchantHomeActivity) getActivity()).getSwipeLayout().setEnabled(true);
            }
            try {
                JSONObject json=new JSONObject(response);
                // The body is an object; only its "items" array is re-serialized and parsed by
                // Gson into ConsumeInfo objects.
                response = json.getJSONArray("items").toString();
               List<ConsumeInfo> messageInfos = AppContext.fromJson(response, new TypeToken<List<ConsumeInfo>>() {
                });
                // Counted before de-duplication, so a page made only of repeats still counts as
                // non-empty and does not end paging.
                lastPageSize = messageInfos.size();
                // drop duplicates (same id and creator) within this page
                for (int i = 0; i < messageInfos.size(); i++) {
                    ConsumeInfo current = messageInfos.get(i);
                    for (int j = i+1; j < messageInfos.size(); j++) {
                        ConsumeInfo other = messageInfos.get(j);
                        if (current.getId().equals(other.getId())&&current.getCreateAccount().equals(other.getCreateAccount())) {
                            messageInfos.remove(other);
                            // Removal shifts the next element into index j, so stepping back keeps
                            // it from being skipped. Example: with three equal entries, i=0
                            // removes index 1 twice and leaves one.
                            j--;
                        }
                    }
                }
                // drop items already shown from earlier pages
                if (pageIndex != 1) {
                    // Compares against everything already in the adapter using the same key (id
                    // plus creator), so overlapping pages do not show an item twice.
                    for (ConsumeInfo item : merchantAdapter.getConsumeInfos()) {
                        if (item!=null&&messageInfos.size() > 0)
                        for (int i = 0; i < messageInfos.size(); i++) {
                            ConsumeInfo messageInfo = messageInfos.get(i);
                            if (item.getId().equals(messageInfo.getId()) && item.getCreateAccount().equals(messageInfo.getCreateAccount())) {
                                messageInfos.remove(messageInfo);
                                // Same index step-back as above, because the removal shifts later
                                // elements down by one.
                                i--;
                            }
                        }
                    }
                }

                if (messageInfos != null) {
                    for (ConsumeInfo info : messageInfos) {
                        // Copies the string id into the numeric entity id; a non-numeric id throws
                        // NumberFormatException, which the catch below swallows, so the whole page
                        // is dropped.
                        info.setEntityId(Long.valueOf(info.getId()));
                    }
                }
                if (messageInfos == null)
                    messageInfos = new ArrayList<ConsumeInfo>();
                // First page: an empty result shows the empty state. The first successful load
                // goes through setupGrid, which creates checkListener. Later first-page loads,
                // such as a refresh, go through showConsumeList.
                if (pageIndex == 1) {
                    if (messageInfos.size() == 0) {
                        showEmptyError();
                    } else {
                        if (checkListener==null) {
                            merchantAdapter.setConsumeInfos((ArrayList<ConsumeInfo>) messageInfos);
                            setupGrid();
                        }else{
                            showConsumeList(messageInfos);
                        }
                    }
                } else {
                    // A later page with no raw items steps pageIndex back and ends pull-up
                    // loading. If every item was a repeat but lastPageSize is non-zero,
                    // showConsumeList still runs with an empty list.
                    if (lastPageSize == 0) {
                        pageIndex = pageIndex - 1;
                        AppContext.showToast(R.string.chatting_load_all_session);
                        showRefreshEnd();
                    } else {
                        showConsumeList(messageInfos);
                    }
                }
            } catch (Exception e) {
                // Parse errors are only printed; the swipe layout was already reset above, so the
                // screen stays on its previous content.
                e.printStackTrace();
            }
        }
    };

    @Override
    public void initView(View view) {
        super.initView(view);
        this.gridView = ((GridView) view.findViewById(R.id.my_purchase_grid_view));
        this.emptyLayout = ((EmptyLayout) view.findViewById(R.id.merchant_home_error_layout));
        // The screen width in pixels is the base for every grid height computed below.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.screenWidth = metrics.widthPixels;
        merchantAdapter = new PurchaseGoodAdapter(getActivity());
        // Without arguments merchantId stays null, so loadFirstPage shows the error state and
        // fetchPage sends nothing.
        if (getArguments() != null) {
            this.merchantInfo = (MerchantInfo) getArguments().getSerializable("key_merchant_data");
            merchantId = String.valueOf(merchantInfo.getId());
        }

        // Both tap targets on the empty layout are wired once, right after the views are found.
        bindErrorListeners();
    }

    /**
     * Called once, for the first non-empty page. It creates the item listener, attaches the
     * adapter, and sizes the grid to fit every row, since the grid sits inside the host's swipe
     * layout.
     */
    public void setupGrid() {
        ((MerchantHomeActivity) getActivity()).getOperationButton().setVisibility(View.VISIBLE);
        checkListener = new OnUserActionListener() {
            @Override
            public void onCheckBoxClick(int position, View view) {
                if (selectable) {
                    CheckBox checksBox = ((CheckBox) view);
                    if (checksBox.isChecked()) {
                        // Nine is the hard cap: ticking a tenth item shows a tip and unticks the
                        // box before any state changes.
                        if (selectedItems.size() == 9) {
                            AppContext.showToast(R.string.input_merchant_max_count_tip);
                            checksBox.setChecked(false);
                            return;
                        }
                        merchantAdapter.getConsumeInfos().get(position).setIsChecked(true);
                    } else {
                        merchantAdapter.getConsumeInfos().get(position).setIsChecked(false);
                    }
                    // Rebuilt from scratch by walking the adapter, so unticks and ticks are both
                    // reflected.
                    selectedItems.clear();
                    List<String> ids = new ArrayList<String>();
                    boolean canCommit = true;
                    for (ConsumeInfo itemInfo1 : merchantAdapter.getConsumeInfos()) {
                        if (itemInfo1.isChecked()) {
                            // Two ticked items with the same id are rejected even if their
                            // creators differ. The clicked position is unticked and canCommit
                            // blocks the app-wide selection and pay count from being updated.
                            if (!ids.contains(itemInfo1.getId())) {
                                ids.add(itemInfo1.getId());
                                selectedItems.add(itemInfo1);
                            } else {
                                merchantAdapter.getConsumeInfos().get(position).setIsChecked(false);
                                checksBox.setChecked(false);
                                AppContext.showToast(getString(R.string.purchase_tip, itemInfo1.getItemName()));
                                canCommit = false;
                            }
                        }
                    }
                    if (canCommit) {
                        appContext.setConsumeInfos(selectedItems);
                        // The pay count goes to whichever host shows the fragment; any host other
                        // than PurchaseActivity is cast to MerchantHomeActivity.
                        if(getActivity() instanceof PurchaseActivity){
                            ((PurchaseActivity) getActivity()).setPayCount(""+selectedItems.size());
                        }else{
                            ((MerchantHomeActivity) getActivity()).setPayCount(""+selectedItems.size());
                        }

                    }
                }
            }

            @Override
            public void onUserSelected(User user) {
                ActivityNavigator.openUserCard(getActivity(), user);
            }

            @Override
            public void onGoodsClick(int position) {
                // Builds the detail screen's arguments from the merchant passed in the fragment
                // arguments and from the tapped item; the source type is fixed to
                // ItemsSourceType.BX.
                MerchantData data = new MerchantData();
                data.setMerchantImg(merchantInfo.getMerchantImg());
                data.setMerchantName(merchantInfo.getMerchantName());
                data.setMerchantId(merchantInfo.getId());
                OrderItemInfo itemInfo = new OrderItemInfo();
                itemInfo.setItemName(merchantAdapter.getConsumeInfo(position).getItemName());
                itemInfo.setDiscount(merchantAdapter.getConsumeInfo(position).getDiscount());
                itemInfo.setId(merchantAdapter.getConsumeInfo(position).getId());
                itemInfo.setSourceId(merchantAdapter.getConsumeInfo(position).getSourceId());
                itemInfo.setSourceType(ItemsSourceType.BX.getValueStr());
                itemInfo.setMerchantName(merchantInfo.getMerchantName());
                itemInfo.setMerchantImg(merchantInfo.getMerchantImg());
                itemInfo.setOriginalPrice(merchantAdapter.getConsumeInfo(position).getOriginalPrice());
                itemInfo.setAvlibleTime(merchantAdapter.getConsumeInfo(position).getAvlibleTime());
                itemInfo.setItemImg(merchantAdapter.getConsumeInfo(position).getItemImg());
                itemInfo.setGoBack(merchantAdapter.getConsumeInfo(position).getGoBack());
                itemInfo.setCreateAccount(merchantAdapter.getConsumeInfo(position).getCreateAccount());
                ShareInfo shareInfo = new ShareInfo();
                shareInfo.setUser(merchantAdapter.getConsumeInfo(position).getUser());
                ActivityNavigator.openItemDetail(getActivity(), itemInfo, shareInfo, data);
            }
        };
        // Sizes the grid only when items exist and both views are bound; otherwise the empty state
        // is shown.
        if (merchantAdapter.getConsumeInfos() != null && merchantAdapter.getConsumeInfos().size() > 0 && gridView != null && emptyLayout != null) {
            gridView.setVisibility(View.VISIBLE);
            merchantAdapter.setShowCheckBox(selectable);
            merchantAdapter.setMode(screenWidth);
            merchantAdapter.setPurchaseItemClickListener(checkListener);
            gridView.setAdapter(merchantAdapter);
            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            int count = merchantAdapter.getConsumeInfos().size();
            // two columns; row height and padding scaled from a 640px-wide design
            int allHeight = (count % 2 == 0 ? count / 2 : count / 2 + 1) * screenWidth * 325 / 640 + screenWidth * 40 / 640;
            params.height = allHeight;
            gridView.setLayoutParams(params);
            // A raw page of fewer than ten items means there is nothing more to load, so pull-up
            // loading is turned off (PULL_FROM_START); otherwise both directions stay enabled.
            if (lastPageSize<10){
                showRefreshEnd();
            }else{
                showListState();
            }
        } else {
            showEmptyError();
        }
    }

    /**
     * On page 1 the list is replaced and the grid is sized for the new list alone. On later pages
     * the grid is sized for existing plus new items before appending. setAdapter is called again
     * each time so the grid takes the new contents and height.
     */
    public void showConsumeList(List<ConsumeInfo> merchantInfos) {
        if (pageIndex == 1 && selectable && payButton !=null) {
            payButton.setRightButtonText(getString(R.string.go_pay) + "(0)");
        }
        // Computed before the first-page branch clears the adapter, so it is only meaningful in
        // the append branch.
        int allCount = merchantAdapter.getCount() + merchantInfos.size();
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        if (pageIndex == 1 ) {
            merchantAdapter.getConsumeInfos().clear();
            int allHeight = (merchantInfos.size() % 2 == 0 ? merchantInfos.size() / 2 : merchantInfos.size() / 2 + 1) * screenWidth * 325 / 640 + screenWidth * 40 / 640;
            params.height = allHeight;
            gridView.setLayoutParams(params);
            merchantAdapter.setConsumeInfos((ArrayList<ConsumeInfo>) merchantInfos);
            gridView.setAdapter(merchantAdapter);
            // The same under-ten rule as in setupGrid picks between ending paging and re-enabling
            // both swipe directions.
            if (lastPageSize<10){
                showRefreshEnd();
            }else{
                resetRefreshMode();
            }
        } else {
            int allHeight = (allCount % 2 == 0 ? allCount / 2 : allCount / 2 + 1) * screenWidth * 325 / 640 + screenWidth * 40 / 640;
            params.height = allHeight;
            gridView.setLayoutParams(params);
            merchantAdapter.addConsumeInfos((ArrayList<ConsumeInfo>) merchantInfos);
            gridView.setAdapter(merchantAdapter);
            if (lastPageSize<10){
                showRefreshEnd();
            }else{
                finishLoadMore();
            }
        }
    }

    /**
     * Entry point for the empty layout's retry taps.
     */
    public void reload() {
        loadFirstPage();
    }

    /**
     * Clears the app-wide selected orders before requesting. It sends the current pageIndex as it
     * is, without resetting it to 1.
     */
    public void loadFirstPage() {
        appContext.getSelectedOrders().clear();
        if (!TextUtils.isEmpty(merchantId)) {
            showLoadingState();
            ApiRequests.getMerchantByFrendConsumeItem(appContext.getLoginAccount(), merchantId, pageIndex, cb_getHomeData2);
        } else {
            showDelayedError();
            AppContext.showToast(R.string.get_merchant_error);
        }
    }

    public void setDataListener(EmptyMarkerListener markerListener) {
        this.dataListener = markerListener;
    }

    /**
     * The page number is increased before the request; cb_getHomeData2 decreases it again on
     * failure or on an empty page.
     */
    public void loadMore() {
        pageIndex++;
        showLoadMoreProgress();
        fetchPage();
    }

    /**
     * Disables the swipe layout until the response handler re-enables it, so a second pull cannot
     * start while this one runs.
     */
    public void refresh() {
        showContent();
        pageIndex = 1;
        fetchPage();
    }

    public void fetchPage() {
        // Sends nothing when there is no merchant id or no login, so the swipe state set by the
        // caller stays as it is.
        if (!TextUtils.isEmpty(merchantId) && appContext.isLogin()) {
            ApiRequests.getMerchantByFrendConsumeItem(appContext.getLoginAccount(), merchantId, pageIndex, cb_getHomeData2);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AppContext.getInstance().isLogin()) {
            // When items are already loaded, only order removals made elsewhere are applied;
            // otherwise the current page is fetched again.
            if (merchantAdapter != null && merchantAdapter.getConsumeInfos() != null && merchantAdapter.getConsumeInfos().size() != 0) {
                if(appContext.getRemovedOrderItems().size()>0) {
                    for (OrderItem item : appContext.getRemovedOrderItems()) {
                        // Each stored position must still be a valid index in the adapter's list,
                        // or get throws.
                        merchantAdapter.getConsumeInfos().get(item.getPosition()).setIsChecked(false);
                        merchantAdapter.notifyDataSetChanged();
                        if (getActivity() instanceof PurchaseActivity) {
                            ((PurchaseActivity) getActivity()).setPayCount("" + appContext.getSelectedOrders().size());
                        } else {
                            ((MerchantHomeActivity) getActivity()).setPayCount("" + appContext.getSelectedOrders().size());
                        }
                    }
                    // Cleared so each removal is applied only once across resumes.
                    appContext.getRemovedOrderItems().clear();
                }
            }else if(!TextUtils.isEmpty(merchantId) ){
                ApiRequests.getMerchantByFrendConsumeItem(appContext.getLoginAccount(), merchantId, pageIndex, cb_getHomeData2);
            } else {
                showEmptyError();
            }
        } else {
            showEmptyError();
        }
    }

    /**
     * Puts the swipe layout back to idle with both directions enabled; called on request failure.
     */
    public void resetRefreshState() {
        ((MerchantHomeActivity) getActivity()).getSwipeLayout().setLoading(false);
        ((MerchantHomeActivity) getActivity()).getSwipeLayout().setEnabled(true);
        ((MerchantHomeActivity) getActivity()).getSwipeLayout().setRefreshing(false);
        ((MerchantHomeActivity) getActivity()).getSwipeLayout().setMode(SwipeRefreshLayout.Mode.BOTH);
    }

    /**
     * Hides the grid and the operation button and fully disables swiping. The message depends on
     * whether the user is logged in.
     */
    public void showEmptyError() {
        if (emptyLayout != null && gridView != null && ((MerchantHomeActivity) getActivity()).getSwipeLayout() != null) {
            emptyLayout.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
            emptyLayout.setErrorType(3);
            ((MerchantHomeActivity) getActivity()).getOperationButton().setVisibility(View.GONE);
            ((MerchantHomeActivity) getActivity()).getSwipeLayout().setEnabled(false);
            ((MerchantHomeActivity) getActivity()).getSwipeLayout().setMode(SwipeRefreshLayout.Mode.DISABLED);
            if (AppContext.getInstance().isLogin()) {
                emptyLayout.setTvText(R.string.error_no_ad);
            } else {
                emptyLayout.setTvText(R.string.merchant_home_tip);
            }
        }
    }

    /**
     * Covers the grid with the empty layout in type 2 and disables swiping while the first page
     * loads.
     */
    public void showLoadingState() {
        if (emptyLayout != null && gridView != null && ((MerchantHomeActivity) getActivity()).getSwipeLayout() != null) {
            emptyLayout.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
            emptyLayout.setErrorType(2);
            ((MerchantHomeActivity) getActivity()).getSwipeLayout().setEnabled(false);
        }
    }

    public void showListState() {
        if (emptyLayout != null && gridView != null && ((MerchantHomeActivity) getActivity()).getSwipeLayout() != null) {
            emptyLayout.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            ((MerchantHomeActivity) getActivity()).getSwipeLayout().setEnabled(true);
            ((MerchantHomeActivity) getActivity()).getSwipeLayout().setMode(SwipeRefreshLayout.Mode.BOTH);
        }
    }

    /**
     * Stops the refresh spinner and leaves only pull-to-refresh, since the last page has been
     * reached.
     */
    public void showRefreshEnd() {
        ((MerchantHomeActivity) getActivity()).getSwipeLayout().setRefreshing(false);
        ((MerchantHomeActivity) getActivity()).getSwipeLayout().setEnabled(true);
        ((MerchantHomeActivity) getActivity()).getSwipeLayout().setMode(SwipeRefreshLayout.Mode.PULL_FROM_START);
        emptyLayout.setVisibility(View.GONE);
    }

    /**
     * Keeps the grid visible during a refresh but disables swiping until the response arrives.
     */
    public void showContent() {
        emptyLayout.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
        ((MerchantHomeActivity) getActivity()).getSwipeLayout().setEnabled(false);
    }

    /**
     * Starts the footer loading indicator and blocks further swipes until the page returns.
     */
    public void showLoadMoreProgress() {
        ((MerchantHomeActivity) getActivity()).getSwipeLayout().setLoading(true);
        ((MerchantHomeActivity) getActivity()).getSwipeLayout().setEnabled(false);
    }

    public void resetRefreshMode() {
        ((MerchantHomeActivity) getActivity()).getSwipeLayout().setEnabled(true);
        ((MerchantHomeActivity) getActivity()).getSwipeLayout().setRefreshing(false);
        ((MerchantHomeActivity) getActivity()).getSwipeLayout().setMode(SwipeRefreshLayout.Mode.BOTH);
    }

    public void finishLoadMore() {
        ((MerchantHomeActivity) getActivity()).getSwipeLayout().setLoading(false);
        ((MerchantHomeActivity) getActivity()).getSwipeLayout().setEnabled(true);
        ((MerchantHomeActivity) getActivity()).getSwipeLayout().setMode(SwipeRefreshLayout.Mode.BOTH);
        emptyLayout.setVisibility(View.GONE);
    }

    /**
     * Both the layout body and its button reload when the user is logged in, and otherwise open
     * the login dialog.
     */
    public void bindErrorListeners() {
        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppContext.getInstance().isLogin()) {
                    reload();
                } else {
                    DialogHelper.showLoginDialog(getActivity());
                }
            }
        });
        this.emptyLayout.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppContext.getInstance().isLogin()) {
                    reload();
                } else {
                    DialogHelper.showLoginDialog(getActivity());
                }
            }
        });
    }

    /**
     * Shows type 2 and then switches to type 3 after 1000 ms; the Handler posts to the looper of
     * the thread that calls this.
     */
    public void showDelayedError() {
        emptyLayout.setErrorType(2);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (emptyLayout != null)
                    emptyLayout.setErrorType(3);
            }
        }, 1000L);
    }
    /**
     * Clears the app-wide selected orders on top of the base class behaviour.
     */
    @Override
    public void clearSelection(){
        super.clearSelection();
        appContext.getSelectedOrders().clear();
    }
}
