/*
 * Shows the goods of one share grouped by merchant, and lets a logged-in user report the share.
 * onNoNetwork reads the ShareInfo from the arguments and fetches the share by id. requestData
 * turns a share JSON string into MerchantData groups keyed by merchant id and discount. showData
 * then asks for merchant details, merges them into the groups by position in merchantInfoCallback,
 * and only after that passes the list to the base class through showMerchants. The report flow
 * keeps its state in the option views' "0"/"1" tags and in selectedReportIndex, which is 1-based
 * and uses 0 for no selection.
 */
package calnelia.com.yidian.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.bean.ReportTypeInfo;
import calnelia.com.yidian.bean.ShareInfo;
import calnelia.com.yidian.bean.en.ItemsSourceType;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnIntSelectionListener;
import calnelia.com.yidian.listener.OnMerchantListener;
import calnelia.com.yidian.listener.OnViewRangeListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.PullRefreshListFragment;
import calnelia.com.yidian.ui.activity.ShareDetailActivity;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DateUtils;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each list row is a MerchantData group. The merchants field holds the same list the adapter
 * shows, so click handlers can index into it by group position.
 */
public class ShareMerchantListFragment extends PullRefreshListFragment<MerchantData> {
    /**
     * Stays empty until onNoNetwork finds arguments, and an empty id means no share request is
     * made.
     */
    private String shareId = "";
    /**
     * Read from the "pages_data" argument. Item clicks use it to compare the creator account, and
     * the report submit uses it for the share id.
     */
    private ShareInfo shareInfo;
    /**
     * Receives the summed pixel height of all rows each time data has been shown.
     */
    private OnIntSelectionListener heightListener;
    private EditText reportEditText;
    private TextView submitView;
    /**
     * Labels for up to six report options. Only those whose position is below reportTypes.size()
     * are looked up in cancelCacheTask; the rest stay null.
     */
    private TextView reportKindFirst, reportKindSec, reportKindThird, reportKindFourth, reportKindFifth, reportKindSixth;
    /**
     * Clickable backgrounds of the option labels. A background is made visible and gets a toggle
     * handler only if its label was filled.
     */
    private RelativeLayout reportKindFirstBg, reportKindSecBg, reportKindThirdBg, reportKindFourthBg, reportKindFifthBg, reportKindSixthBg;

    /**
     * Built on the first successful options response and reused on later clicks.
     */
    private AlertDialog reportDialog;
    /**
     * A new instance is created on every report click and dismissed by reportOptionsCallback on
     * every outcome.
     */
    private ProgressDialog progressDialog;
    private View reportDialogView;
    /**
     * Report options parsed from the server, with any content longer than three characters broken
     * after its second character.
     */
    private List<ReportTypeInfo> reportTypes;
    /**
     * 1-based position of the chosen option, or 0 when none is chosen. The confirm button maps it
     * back with index minus one.
     */
    private int selectedReportIndex = 0;
    private DialogInterface.OnClickListener confirmListener, cancelListener;

    /**
     * Created by the first requestData call only, and returned by later calls.
     */
    private MerchantDataList merchantDataList;
    /**
     * Set in showData, and null before that. The click handlers and the positional merge in
     * merchantInfoCallback index into it.
     */
    private List<MerchantData> merchants;

    private OnMerchantListener merchantClickListener;
    private OnViewRangeListener goodClickListener;

    /**
     * Handles the report-options request started from the submit view. On success it prepares and
     * shows the report dialog.
     */
    private BaseRequest reportOptionsCallback = new BaseRequest() {
        @Override
        public void onFailure(Object reponseString) {
            AppContext.showToast(R.string.report_option_get_failed);
            progressDialog.dismiss();
        }

        @Override
        public void onSuccess(String responseString) {
            try {
                // Dismissed before parsing, so the progress dialog closes whether or not the
                // parsing below succeeds.
                progressDialog.dismiss();
                JSONObject object = new JSONObject(responseString);
                JSONArray array = object.getJSONArray("reportOptions");
                reportTypes = AppContext.fromJson(array.toString(), new TypeToken<List<ReportTypeInfo>>(){});
                // Inserts a line break at index 2 into longer labels. For example, a 6-character
                // label becomes its first two characters, a newline, then the remaining four. A
                // 3-character label is left as it is.
                for (int i = 0; i < reportTypes.size(); i++) {
                    if (reportTypes.get(i).getContent().length() > 3) {
                        ReportTypeInfo reportTypeInfo = reportTypes.get(i);
                        StringBuilder sb = new StringBuilder(reportTypeInfo.getContent());
                        sb.insert(2, "\n");
                        reportTypeInfo.setContent(sb.toString());
                    }
                }
                // The dialog needs at least one option whose first entry has a non-null id.
                // Otherwise a toast is shown and no dialog appears.
                if (reportTypes == null || reportTypes.isEmpty() || reportTypes.get(0) == null || reportTypes.get(0).getId() == null) {
                    AppContext.showToast(R.string.report_option_get_failed);
                    return;
                }
                // The dialog is created only once. Its width comes from space_540, and the window
                // uses a pixel format with an alpha channel.
                if (reportDialog == null) {
                    reportDialog = cancelCacheTask().create();
                    reportDialog.setCanceledOnTouchOutside(true);
                    WindowManager.LayoutParams params = reportDialog.getWindow().getAttributes();
                    params.width = getResources().getDimensionPixelOffset(R.dimen.space_540);
                    params.format = PixelFormat.RGBA_8888;
                    reportDialog.getWindow().setAttributes(params);
                }
                // Attaches the toggle handlers to the option backgrounds. This must run after
                // cancelCacheTask has assigned those fields, or every null check inside skips its
                // option.
                showLoadMoreError();
                reportDialog.show();
            } catch (Exception e) {
                // Reached on malformed JSON, a missing "reportOptions" key, or a null content
                // while labels are being split.
                Log.d("解析举报类型失败", e.toString());
                progressDialog.dismiss();
                AppContext.showToast(R.string.report_option_get_failed);
            }
        }
    };

    /**
     * Reports the outcome of a submitted report only through a toast. The dialog has already been
     * dismissed by the confirm button.
     */
    private BaseRequest reportSubmitCallback = new BaseRequest() {
        @Override
        public void onFailure(Object reponseString) {
            AppContext.showToast(R.string.report_result_failed);
        }

        @Override
        public void onSuccess(String responseString) {
            AppContext.showToast(R.string.report_result_success);
        }
    };

    /**
     * Completes the load started in showData. On success it copies code, address, image and name
     * into each group, and on failure it puts the empty layout into error type 1.
     */
    private BaseRequest merchantInfoCallback = new BaseRequest() {
        @Override
        public void onFailure(Object reponseString) {
            if(emptyLayout != null) {
                emptyLayout.setErrorType(1);
            }
        }

        @Override
        public void onSuccess(String responseString) {
            try {
                JSONObject object = new JSONObject(responseString);
                List<MerchantInfo> merchantInfos = AppContext.fromJson(object.getJSONArray("merchants").toString(),
                        new TypeToken<List<MerchantInfo>>(){});
                // Entries are matched by position, so the response must list merchants in the same
                // order as the ids sent from requestMerchantInfo. Any exception here is logged
                // and sets the same error state as a failed request.
                for (int i = 0; i < merchants.size(); i++) {
                    // Null entries leave their group unchanged. A response with fewer entries than
                    // merchants makes get(i) throw, which leads to the catch below.
                    if (merchantInfos.get(i) != null) {
                        merchants.get(i).setMerchantCode(merchantInfos.get(i).getMerchantCode());
                        merchants.get(i).setMerchantAddress(merchantInfos.get(i).getAddress());
                        merchants.get(i).setMerchantImg(merchantInfos.get(i).getMerchantImg());
                        merchants.get(i).setMerchantName(merchantInfos.get(i).getMerchantName());
                    }
                }
                // The list reaches the base class only here, after the merge, so rows never show
                // without merchant details.
                showMerchants(merchants);

            } catch (Exception e) {
                LogUtils.logError("**" + e);
                if (emptyLayout != null) {
                    emptyLayout.setErrorType(1);
                }
            }
        }
    };

    @Override
    protected ListAdapter2 createAdapter() {
        // setupList also builds the goods click listener as a side effect.
        return setupList();
    }

    @Override
    protected ListEntity parseCache(Serializable cache) {
        // Throws ClassCastException if the cached object is not a MerchantDataList.
        return castToMerchantList(cache);
    }

    /**
     * The given string is not used as a lookup key; requestData parses it directly as share JSON.
     */
    protected ListEntity loadFromCache(String cacheKey) throws Exception {
        return requestData(cacheKey);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
    }

    /**
     * Builds the row adapter with its click listeners. showRefreshing has to run first, because it
     * assigns the goodClickListener that is handed to the adapter below.
     */
    protected OrderItemListAdapter2 setupList() {
        OrderItemListAdapter2 adapter = new OrderItemListAdapter2(getActivity());
        showRefreshing();
        merchantClickListener = new OnMerchantListener() {

            @Override
            public void onCheckBoxClick(int index) {

            }

            @Override
            public void onMerchantClick(MerchantData merchantData) {
                // A merchant id of 0 means the group has no merchant to open, so the click is
                // ignored.
                if (merchantData.getMerchantId() != 0) {
                    ActivityNavigator.openMerchantHome(getActivity(), 0, String.valueOf(merchantData.getMerchantId()), null);
                }
            }
        };
        // Checkboxes are hidden, which matches the empty onCheckBoxClick above.
        adapter.setIsShowCheckBox(false);
        adapter.setShoppingBagClickListener(merchantClickListener);
        adapter.setOnGoodDetailBodyClickListener(goodClickListener);
        return adapter;
    }

    @Override
    protected void setupDivider() {
        // Groups are separated by a space_24 gap painted in the layout background colour. Focus is
        // turned off on both the refresh layout and the list.
        int divideLine = AppHolder.getAppResources().getDimensionPixelOffset(R.dimen.space_24);
        listView.setDivider(new ColorDrawable(ContextCompat.getColor(AppHolder.getContext(), R
                .color.layout_background)));
        listView.setDividerHeight(divideLine);
        listView.setFooterDividersEnabled(true);
        swipeRefreshLayout.setFocusable(false);
        listView.setFocusable(false);
    }

    @Override
    protected boolean shouldLoadNetwork() {
        // Returning false here means data comes from onNoNetwork, which issues the share request
        // itself.
        return false;
    }

    @Override
    protected boolean isRefreshEnabled() {
        // Pull-to-refresh is turned off for this list.
        return false;
    }

    @Override
    protected String getCachePrefix() {
        // Prefix under which the base class stores this list's cache.
        return "share_detail_list_";
    }

    @Override
    protected MerchantDataList requestData(String cachedData) throws Exception {
        JSONObject object = new JSONObject(cachedData);
        JSONObject shareObject = object.getJSONObject("share");
        List<OrderItemInfo> orderItems = AppContext.fromJson(shareObject.getJSONArray("items").toString(),
                new TypeToken<List<OrderItemInfo>>(){});
        List<MerchantData> merchants = new ArrayList<>();
        if (merchants == null) {
            merchants = new ArrayList<>();
        }
        // Group the shared items by merchant and discount
        if (orderItems != null && !orderItems.isEmpty()) {
            MerchantData merchantData = new MerchantData();
            merchantData.addGoodInfo(orderItems.get(0));
            merchantData.setEntityId(merchantData.getEntityId());
            merchants.add(merchantData);
            for (int i = 1; i < orderItems.size(); i++) {
                OrderItemInfo orderItem = orderItems.get(i);
                boolean hasFound = false;
                // Linear scan of the groups built so far, so the cost grows with items times
                // groups.
                for (MerchantData merchant : merchants) {
                    if (orderItem.getMerchantId() == merchant.getMerchantId()
                            & orderItem.getDiscount() == merchant.getDiscount()) {
                        hasFound = true;
                        merchant.addGoodInfo(orderItem);
                        break;
                    }
                }
                if (!hasFound) {
                    MerchantData newMerchant = new MerchantData();
                    newMerchant.addGoodInfo(orderItem);
                    // New groups copy the entity id of the first group.
                    newMerchant.setEntityId(merchantData.getEntityId());
                    merchants.add(newMerchant);
                }
            }
        }
        if (orderItems == null) {
            orderItems = new ArrayList<>();
        }
        // Only the first call stores a list. Later calls still group the items but return the list
        // stored the first time.
        if (merchantDataList == null) {
            merchantDataList = new MerchantDataList();
            merchantDataList.setList(merchants);
        }
        return merchantDataList;
    }


    protected MerchantDataList castToMerchantList(Serializable cache) {
        // Accepts only a MerchantDataList; any other cached object throws ClassCastException.
        return (MerchantDataList) cache;
    }

    @Override
    protected void onNoNetwork() {
        if (getArguments() != null) {
            shareInfo = (ShareInfo) getArguments().getSerializable("pages_data");
            shareId = String.valueOf(shareInfo.getId());
        }
        if (!TextUtils.isEmpty(shareId)) {
            ApiRequests.getShareById(shareId, requestCallback);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MerchantData merchant = adapter.getItem(position);
        if (merchant != null) {

        }
    }

    /**
     * Sums the height of every row, each measured with unspecified width and height, plus one
     * divider between each pair of rows. For example, rows of 100, 120 and 80 px with a 24 px
     * divider give 300 + 2*24 = 348. With an adapter of zero rows the result is minus one divider
     * height.
     */
    public static int measureListHeight(ListView listView) {
        int listHeight = 0;
        if (listView != null) {
            ListAdapter listAdapter = listView.getAdapter();
            if (listAdapter != null) {
                int totalHeight = 0;
                for (int i = 0; i < listAdapter.getCount(); i++) {
                    // Passing null as the recycled view makes the adapter build a fresh row for
                    // each measurement.
                    View listItem = listAdapter.getView(i, null, listView);
                    listItem.measure(0, 0);
                    totalHeight += listItem.getMeasuredHeight();
                }
                listHeight = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
            }
        }
        return listHeight;
    }

    @Override
    protected void showData(List<MerchantData> merchantDataList) {
        merchants = merchantDataList;
        requestMerchantInfo(merchants);
    }

    private void requestMerchantInfo(List<MerchantData> merchantDataList) {
        // Ids are sent in list order, because the response is merged back by position. An empty
        // list still sends a request with no ids.
        List<String> merchantIds = new ArrayList<>();
        for (MerchantData merchantData : merchantDataList) {
            merchantIds.add("" + merchantData.getMerchantId());
        }
        ApiRequests.getMerchantInfosList(merchantIds, merchantInfoCallback);
    }

    /**
     * When there is at least one group, this wires the report button and checks the available-time
     * tip before the base class shows the rows. submitView must have been set through
     * setSubmitView before a non-empty list arrives.
     */
    public void showMerchants(List<MerchantData> merchants) {
        if (merchants.size() > 0) {
            isCacheExpired();
            showAvailableTimeTip(merchants);
        }
        super.showData(merchants);
    }

    @Override
    protected void onDataShown() {
        if (heightListener != null) {
            heightListener.onListHeightMeasured(measureListHeight(listView));
        }
    }

    /**
     * Makes the host activity's operation button visible if any good in any group has an available
     * time that DateUtils.isNotExpired accepts. The button is never hidden here, and the host must
     * be a ShareDetailActivity.
     */
    public void showAvailableTimeTip(List<MerchantData> merchants) {
        boolean shouldShowAvailableTime = false;
        for (MerchantData merchant : merchants) {
            boolean isFindInIterator = false;
            for (OrderItemInfo good : merchant.getGoodList()) {
                if (DateUtils.isNotExpired(good.getAvlibleTime())) {
                    isFindInIterator = true;
                    break;
                }
            }
            if (isFindInIterator) {
                shouldShowAvailableTime = true;
                break;
            }
        }
        if (shouldShowAvailableTime) {
            ((ShareDetailActivity) getActivity()).getOperationButton().setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected long getCacheDuration() {
        // Cache lifetime value handed to the base class.
        return 7200L;
    }

    /**
     * Builds the goods click listener. Its group argument indexes merchants and its index argument
     * indexes that group's good list.
     */
    private void showRefreshing() {
        goodClickListener = new OnViewRangeListener() {
            @Override
            public void onBodyClick(View view, int index, int group) {
                OrderItemInfo orderItem = merchants.get(group).getGoodList().get(index);
                MerchantData merchant = merchants.get(group);
                ShareInfo shareInfo = ShareMerchantListFragment.this.shareInfo;
                if (orderItem != null) {
                    // If the share's creator account equals the logged-in user's account, the item
                    // is tagged BX; otherwise it is tagged FX. The item is tagged before the
                    // detail screen opens.
                    if (TextUtils.equals(shareInfo.getCreateAccount(), appContext.getLoginUser().getAccount())) {
                        orderItem.setSourceType(ItemsSourceType.BX.getValueStr());
                    } else {
                        orderItem.setSourceType(ItemsSourceType.FX.getValueStr());
                    }
                    ActivityNavigator.openItemDetail(getActivity(), orderItem, shareInfo, merchant);
                }
            }

            @Override
            public void onImgClick(View view, int index, int group) {
                // Opens the image browser with a one-element array holding only this good's image.
                String[] imageUrls = {merchants.get(group).getGoodList().get(index).getItemImg()};
                ActivityNavigator.openImageBrowser(getActivity(), 1, imageUrls);
            }
        };
    }


    @Override
    public void onShow() {
        super.onShow();
    }

    public void setHeightListener(OnIntSelectionListener listener) {
        heightListener = listener;
    }

    /**
     * Returns the groups currently shown, or null before showData has run.
     */
    public List<MerchantData> getCacheKey() {
        return merchants;
    }

    /**
     * Makes the submit view visible and replaces its click listener. A logged-in click requests
     * report options of kind "1" and shows a wait dialog until reportOptionsCallback dismisses it;
     * a logged-out click shows the login dialog instead.
     */
    public void isCacheExpired() {
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppContext.getInstance().isLogin()) {
                    ApiRequests.getReportOption("1", reportOptionsCallback);
                    progressDialog = DialogHelper.createProgressDialog((Context) getActivity(), getString(R.string.error_please_wait));
                    progressDialog.show();
                } else {
                    DialogHelper.showLoginDialog(getActivity());
                }
            }
        });
        submitView.setVisibility(View.VISIBLE);

    }

    public AlertDialog.Builder cancelCacheTask() {
        // Inflates the report layout and fills one label per option, up to six, each starting
        // unselected with tag "0". The first label is filled unconditionally, which relies on the
        // non-empty check in reportOptionsCallback.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        reportDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.widget_reporter, null);
        int reportTypeSize = reportTypes.size();
        if (reportTypeSize > 5) {
            reportKindSixth = (TextView) reportDialogView.findViewById(R.id.wg_reporter_kind_sixth);
            reportKindSixth.setTag("0");
            reportKindSixth.setText(reportTypes.get(5).getContent());
            reportKindSixthBg = (RelativeLayout) reportDialogView.findViewById(R.id.wg_reporter_kind_sixth_bg);
            reportKindSixthBg.setVisibility(View.VISIBLE);
        }
        if (reportTypeSize > 4) {
            reportKindFifth = (TextView) reportDialogView.findViewById(R.id.wg_reporter_kind_fifth);
            reportKindFifth.setTag("0");
            reportKindFifth.setText(reportTypes.get(4).getContent());
            reportKindFifthBg = (RelativeLayout) reportDialogView.findViewById(R.id.wg_reporter_kind_fifth_bg);
            reportKindFifthBg.setVisibility(View.VISIBLE);
        }
        if (reportTypeSize > 3) {
            reportKindFourth = (TextView) reportDialogView.findViewById(R.id.wg_reporter_kind_fourth);
            reportKindFourth.setTag("0");
            reportKindFourth.setText(reportTypes.get(3).getContent());
            reportKindFourthBg = (RelativeLayout) reportDialogView.findViewById(R.id.wg_reporter_kind_fourth_bg);
            reportKindFourthBg.setVisibility(View.VISIBLE);
        }
        if (reportTypeSize > 2) {
            reportKindThird = (TextView) reportDialogView.findViewById(R.id.wg_reporter_kind_third);
            reportKindThird.setTag("0");
            reportKindThird.setText(reportTypes.get(2).getContent());
            reportKindThirdBg = (RelativeLayout) reportDialogView.findViewById(R.id.wg_reporter_kind_third_bg);
            reportKindThirdBg.setVisibility(View.VISIBLE);
        }
        if (reportTypeSize > 1) {
            reportKindSec = (TextView) reportDialogView.findViewById(R.id.wg_reporter_kind_sec);
            reportKindSec.setTag("0");
            reportKindSec.setText(reportTypes.get(1).getContent());
            reportKindSecBg = (RelativeLayout) reportDialogView.findViewById(R.id.wg_reporter_kind_sec_bg);
            reportKindSecBg.setVisibility(View.VISIBLE);
        }
        reportKindFirst = (TextView) reportDialogView.findViewById(R.id.wg_reporter_kind_first);
        reportKindFirst.setTag("0");
        reportKindFirst.setText(reportTypes.get(0).getContent());
        reportKindFirstBg = (RelativeLayout) reportDialogView.findViewById(R.id.wg_reporter_kind_first_bg);
        reportKindFirstBg.setVisibility(View.VISIBLE);
        reportEditText = (EditText) reportDialogView.findViewById(R.id.wg_reporter_edit_text);

        builder.setView(reportDialogView);
        confirmListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Sends the chosen option: for example, selectedReportIndex 3 sends the id of
                // reportTypes.get(2), together with the login account, the share id, kind "1" and
                // the free text. With no selection only a tip toast is shown.
                if (selectedReportIndex != 0) {
                    ApiRequests.willReport(reportTypes.get(selectedReportIndex - 1).getId(),
                            AppContext.getInstance().getLoginAccount(),
                            String.valueOf(shareInfo.getId()),
                            "1", reportEditText.getText().toString(),
                            reportSubmitCallback);
                    reportDialog.dismiss();
                } else {
                    AppContext.showToast(R.string.confirm_tip);
                }
            }
        };
        cancelListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Closes the shared reportDialog field rather than the dialog passed in, which is
                // the same dialog here.
                reportDialog.dismiss();
            }
        };
        builder.setPositiveButton("确定", confirmListener);
        builder.setNegativeButton("取消", cancelListener);
        return builder;
    }

    /**
     * Must be called before a non-empty list is shown, since showMerchants wires this view.
     */
    public void setSubmitView(TextView submitView) {
        this.submitView = submitView;
    }

    /**
     * Gives each present option a toggle handler. Tapping an unselected option colours it blue
     * with the green-bordered background, tags it "1", stores its 1-based position and clears the
     * others; tapping it again restores the plain style, tags it "0" and sets the index back to 0.
     */
    public void showLoadMoreError() {
        if (reportKindFirstBg != null) {
            reportKindFirstBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (reportKindFirst.getTag().equals("0")) {
                        reportKindFirst.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_theme));
                        reportKindFirstBg.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable
                                .round_circle_for_reporter_text_green));
                        reportKindFirst.setTag("1");

                        // Stores position 1, so confirm sends the id of reportTypes.get(0).
                        selectedReportIndex = 1;
                        clearOtherReportKinds(reportKindFirst);

                    } else {
                        reportKindFirst.setTextColor(ContextCompat.getColor(getActivity(), R.color.black60));
                        reportKindFirstBg.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable
                                .round_circle_for_reporter_text));
                        reportKindFirst.setTag("0");
                        selectedReportIndex = 0;
                    }
                }
            });
        }

        // Same toggle for the second option, storing position 2.
        if (reportKindSecBg != null) {
            reportKindSecBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (reportKindSec.getTag().equals("0")) {
                        reportKindSec.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_theme));
                        reportKindSecBg.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable
                                .round_circle_for_reporter_text_green));
                        reportKindSec.setTag("1");
                        selectedReportIndex = 2;
                        clearOtherReportKinds(reportKindSec);

                    } else {
                        reportKindSec.setTextColor(ContextCompat.getColor(getActivity(), R.color.black60));
                        reportKindSecBg.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable
                                .round_circle_for_reporter_text));
                        reportKindSec.setTag("0");
                        selectedReportIndex = 0;
                    }
                }
            });
        }
        // Same toggle for the third option, storing position 3.
        if (reportKindThirdBg != null) {
            reportKindThirdBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (reportKindThird.getTag().equals("0")) {
                        reportKindThird.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_theme));
                        reportKindThirdBg.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable
                                .round_circle_for_reporter_text_green));
                        reportKindThird.setTag("1");
                        selectedReportIndex = 3;
                        clearOtherReportKinds(reportKindThird);

                    } else {
                        reportKindThird.setTextColor(ContextCompat.getColor(getActivity(), R.color.black60));
                        reportKindThirdBg.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable
                                .round_circle_for_reporter_text));
                        reportKindThird.setTag("0");
                        selectedReportIndex = 0;
                    }
                }
            });
        }
        // Same toggle for the fourth option, storing position 4.
        if (reportKindFourthBg != null) {
            reportKindFourthBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (reportKindFourth.getTag().equals("0")) {
                        reportKindFourth.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_theme));
                        reportKindFourthBg.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable
                                .round_circle_for_reporter_text_green));
                        reportKindFourth.setTag("1");
                        selectedReportIndex = 4;
                        clearOtherReportKinds(reportKindFourth);

                    } else {
                        reportKindFourth.setTextColor(ContextCompat.getColor(getActivity(), R.color.black60));
                        reportKindFourthBg.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable
                                .round_circle_for_reporter_text));
                        reportKindFourth.setTag("0");
                        selectedReportIndex = 0;
                    }
                }
            });
        }
        // Same toggle for the fifth option, storing position 5.
        if (reportKindFifthBg != null) {
            reportKindFifthBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (reportKindFifth.getTag().equals("0")) {
                        reportKindFifth.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_theme));
                        reportKindFifthBg.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable
                                .round_circle_for_reporter_text_green));
                        reportKindFifth.setTag("1");
                        selectedReportIndex = 5;
                        clearOtherReportKinds(reportKindFifth);

                    } else {
                        reportKindFifth.setTextColor(ContextCompat.getColor(getActivity(), R.color.black60));
                        reportKindFifthBg.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable
                                .round_circle_for_reporter_text));
                        reportKindFifth.setTag("0");
                        selectedReportIndex = 0;
                    }
                }
            });
        }
        // Same toggle for the sixth option, storing position 6.
        if (reportKindSixthBg != null) {
            reportKindSixthBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (reportKindSixth.getTag().equals("0")) {
                        reportKindSixth.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_theme));
                        reportKindSixthBg.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable
                                .round_circle_for_reporter_text_green));
                        reportKindSixth.setTag("1");
                        selectedReportIndex = 6;
                        clearOtherReportKinds(reportKindSixth);

                    } else {
                        reportKindSixth.setTextColor(ContextCompat.getColor(getActivity(), R.color.black60));
                        reportKindSixthBg.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable
                                .round_circle_for_reporter_text));
                        reportKindSixth.setTag("0");
                        selectedReportIndex = 0;
                    }
                }
            });
        }

    }

    /**
     * Restores the plain style and tag "0" on every option tagged "1" except the one just chosen,
     * so at most one option is selected at a time. Options that were never filled are null and
     * skipped; the first option is always filled, so it has no null check.
     */
    public void clearOtherReportKinds(TextView textView) {
        if (textView != reportKindFirst) {
            if (reportKindFirst.getTag().equals("1")) {
                reportKindFirst.setTextColor(ContextCompat.getColor(getActivity(), R.color.black60));
                reportKindFirstBg.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable
                        .round_circle_for_reporter_text));
                reportKindFirst.setTag("0");
            }
        }
        if (reportKindSec != null) {

            if (textView != reportKindSec) {
                if (reportKindSec.getTag().equals("1")) {
                    reportKindSec.setTextColor(ContextCompat.getColor(getActivity(), R.color.black60));
                    reportKindSecBg.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable
                            .round_circle_for_reporter_text));
                    reportKindSec.setTag("0");
                }
            }
        }
        if (reportKindThird != null) {

            if (textView != reportKindThird) {
                if (reportKindThird.getTag().equals("1")) {
                    reportKindThird.setTextColor(ContextCompat.getColor(getActivity(), R.color.black60));
                    reportKindThirdBg.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable
                            .round_circle_for_reporter_text));
                    reportKindThird.setTag("0");
                }
            }
        }
        if (reportKindFourth != null) {

            if (textView != reportKindFourth) {
                if (reportKindFourth.getTag().equals("1")) {
                    reportKindFourth.setTextColor(ContextCompat.getColor(getActivity(), R.color.black60));
                    reportKindFourthBg.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable
                            .round_circle_for_reporter_text));
                    reportKindFourth.setTag("0");
                }
            }
        }
        if (reportKindFifth != null) {

            if (textView != reportKindFifth) {
                if (reportKindFifth.getTag().equals("1")) {
                    reportKindFifth.setTextColor(ContextCompat.getColor(getActivity(), R.color.black60));
                    reportKindFifthBg.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable
                            .round_circle_for_reporter_text));
                    reportKindFifth.setTag("0");
                }
            }
        }
        if (reportKindSixth != null) {

            if (textView != reportKindSixth) {
                if (reportKindSixth.getTag().equals("1")) {
                    reportKindSixth.setTextColor(ContextCompat.getColor(getActivity(), R.color.black60));
                    reportKindSixthBg.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable
                            .round_circle_for_reporter_text));
                    reportKindSixth.setTag("0");
                }
            }
        }
    }

}
