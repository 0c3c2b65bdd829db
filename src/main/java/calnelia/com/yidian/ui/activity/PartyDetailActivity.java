/*
 * Shows one party's details. The party id comes from the launching intent, and the detail is
 * fetched again on every resume. Its "party" object is parsed off the main thread, then bound to
 * the content widget, a photo banner and a bottom action button. The button text and the
 * action-bar subtitle depend on the party status, the pay type and the viewer's join status, with
 * separate paths for the creator and for everyone else. Taps on the button follow the same split
 * to join, quit, confirm, kick or start, and each success re-requests the detail. A broadcast
 * receiver reloads party types or refreshes on a matching message, and a report flow builds a
 * dialog with up to six single-select kinds.
 */
package calnelia.com.yidian.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.base.BaseListLoader;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.bean.BannerInfo;
import calnelia.com.yidian.bean.ExtraInfo;
import calnelia.com.yidian.bean.ListEntity;
import calnelia.com.yidian.bean.MerchantData;
import calnelia.com.yidian.bean.MerchantInfo;
import calnelia.com.yidian.bean.OrderInfo;
import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.bean.PartyInfo;
import calnelia.com.yidian.bean.PartyTypeInfo;
import calnelia.com.yidian.bean.PartyTypeList;
import calnelia.com.yidian.bean.RMessage;
import calnelia.com.yidian.bean.ReportTypeInfo;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.bean.en.ItemsSourceType;
import calnelia.com.yidian.bean.en.JoinStatus;
import calnelia.com.yidian.bean.en.OrderStatus;
import calnelia.com.yidian.bean.en.OutType;
import calnelia.com.yidian.bean.en.PartyJoinersIntoType;
import calnelia.com.yidian.bean.en.PartyPayType;
import calnelia.com.yidian.bean.en.PartyStatus;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnItemSelectListener;
import calnelia.com.yidian.listener.OnSwipeDirectionListener;
import calnelia.com.yidian.listener.OnUserActionPairListener;
import calnelia.com.yidian.listener.OnViewClickListener;
import calnelia.com.yidian.listener.OnViewIntListener;
import calnelia.com.yidian.listener.OnViewRangeListener;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.listener.OnViewValueListener;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.fragment.BannerPagerFragment;
import calnelia.com.yidian.ui.widget.EmptyLayout;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.ui.widget.NoVerScrollScrollView;
import calnelia.com.yidian.ui.widget.PartyContentItem;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 趴体详情
 */
public class PartyDetailActivity extends BaseActivity {

    /**
     * Views looked up once in initViews and used by every later binding step.
     */
    private NewActionBar actionBar;
    private EmptyLayout emptyLayout;
    private FrameLayout rootLayout;
    private FrameLayout photoLayout;
    private PartyContentItem contentItem;
    private NoVerScrollScrollView scrollView;
    private TextView bottomNav;
    private TextView reportText;
    private AlertDialog reportDialog;
    /**
     * Becomes true once the banner fragment has been committed. After that, rebinding only calls
     * loadPages on the existing fragment instead of adding a new one.
     */
    private boolean photosAdded = false;
    /**
     * Read from the "key_party_id" extra in loadData, where 0 means absent and finishes the
     * activity. onActivityResult may replace it for request 416, and the next refresh then loads
     * that party.
     */
    private long partyId;
    /**
     * Last parsed detail. It stays null until the first successful parse. It is assigned on the
     * AsyncTask's background thread and read on the UI thread from onPostExecute onward. A failed
     * or empty parse keeps the previous value.
     */
    private PartyInfo party;
    /**
     * Created at most once, on the first "BC_GET_PARTY_LIST_FAILED" broadcast the receiver
     * handles; later broadcasts are ignored while it exists.
     */
    private PartyTypeLoader partyTypeLoader;
    /**
     * Listens for both the party-type failure broadcast and new-message broadcasts for as long as
     * the activity is alive.
     */
    private BroadcastReceiver receiver;
    /**
     * Weak handle to the banner fragment; once committed, the fragment manager keeps the fragment
     * itself alive.
     */
    private WeakReference<BannerPagerFragment> photoFragment;
    private OnViewValueListener merchantInfoListener;
    private OnViewRangeListener goodDetailListener;
    private PartyContentItem.OnMerchantLoadedListener merchantLoadedListener;
    private OnViewIntListener photoItemListener;
    /**
     * Scroll offset seen at the previous poll of scrollHandler. Scrolling counts as settled when
     * two polls 10 ms apart read the same value.
     */
    private int lastScrollY;
    /**
     * Created lazily by showWaitDialog and reused, so every show/dismiss pair acts on the same
     * dialog.
     */
    private ProgressDialog waitDialog;
    /**
     * Built once by showConfirmJoinerDialog. Its message and user are fixed at creation, so later
     * shows repeat the first user it was built for.
     */
    private AlertDialog confirmDialog;
    /**
     * Handles the report-options request started by the report text click. It turns the returned
     * options into the report dialog, or into a failure toast.
     */
    private BaseRequest reportOptionsCallback = new BaseRequest() {
        @Override
        public void onFailure(Object obj) {
            // Closes the progress dialog that the report text click showed just after sending this
            // request.
            reportLoadingDialog.dismiss();
            AppContext.showToast(R.string.report_option_get_failed);
        }

        @Override
        public void onSuccess(String body) {
            reportLoadingDialog.dismiss();
            JSONObject jsonObj;
            JSONArray jsonArray = null;
            try {
                jsonObj = new JSONObject(body);
                jsonArray = jsonObj.getJSONArray("reportOptions");
                // Parses the "reportOptions" array into the list that the dialog and the positive
                // button index into.
                reportTypes = AppContext.fromJson(jsonArray.toString(),
                        new TypeToken<List<ReportTypeInfo>>() {
                        }
                );
                // Contents longer than three characters get a newline after the second character,
                // so the label wraps onto two lines. For example, a five-character content becomes
                // two characters, a newline, then three characters.
                for (int i = 0; i < reportTypes.size(); ++i) {
                    if (reportTypes.get(i).getContent().length() > 3) {
                        ReportTypeInfo reportType = reportTypes.get(i);
                        StringBuilder sb = new StringBuilder(reportType.getContent());
                        sb.insert(2, "\n");
                        reportType.setContent(sb.toString());
                    }
                }
                // An empty list makes get(0) throw, and a null list already fails at size() above.
                // The catch below turns both into the failure toast.
                if (reportTypes != null && reportTypes.get(0) != null
                        && reportTypes.get(0).getId() != null) {
                    // The dialog and its kind views are built only on the first success. Later
                    // loads reuse them, so labels keep the first load's contents while the
                    // positive button reads the current list.
                    if (reportDialog == null) {
                        reportDialog = createReportDialog().create();
                        reportDialog.setCanceledOnTouchOutside(true);
                        // Fixes the dialog width to the space_540 dimension and uses a 32-bit
                        // pixel format for its window.
                        WindowManager.LayoutParams layoutParams = reportDialog.
                                getWindow().getAttributes();
                        layoutParams.width = getResources().
                                getDimensionPixelOffset(R.dimen.space_540);
                        layoutParams.format = PixelFormat.RGBA_8888;
                        reportDialog.getWindow().setAttributes(layoutParams);
                    }
                    // Reattaches the kind click handlers before each show. Selection tags and
                    // selectedKind are not reset, so a previous choice carries over.
                    bindReportKinds();
                    reportDialog.show();
                } else {
                    AppContext.showToast(R.string.report_option_get_failed);
                    if (reportDialog != null) {
                        reportDialog.dismiss();
                    }
                }

            } catch (Exception ex) {
                // Any parse or indexing failure ends here: it is logged and a toast is shown, and
                // no dialog opens.
                Log.d("解析举报类型失败", ex.toString());
                AppContext.showToast(R.string.report_option_get_failed);
            }
        }
    };
    /**
     * Outcome of the report submission sent from the dialog's positive button; it only shows a
     * toast.
     */
    private BaseRequest reportResultCallback = new BaseRequest() {

        @Override
        public void onFailure(Object obj) {
            AppContext.showToast(R.string.report_result_failed);

        }

        @Override
        public void onSuccess(String body) {
            AppContext.showToast(R.string.report_result_success);
        }
    };
    /**
     * A new progress dialog is created on every report text click and dismissed by
     * reportOptionsCallback on either outcome.
     */
    private ProgressDialog reportLoadingDialog;
    /**
     * Kind rows and labels are assigned in createReportDialog only for as many options as were
     * returned. The first is always assigned; the sixth only when there are more than five. A tag
     * of "0" means unselected and "1" means selected.
     */
    private RelativeLayout kindFirstBg, kindSecBg, kindThirdBg, kindFourthBg,
            kindFifthBg, kindSixthBg;
    private TextView kindFirstText, kindSecText, kindThirdText, kindFourthText,
            kindFifthText, kindSixthText;
    private EditText reportEditText;
    private List<ReportTypeInfo> reportTypes;
    /**
     * One-based index of the chosen kind, with 0 meaning none. The positive button sends
     * reportTypes.get(selectedKind - 1), so a value of 3 reports the third option.
     */
    private int selectedKind;
    private DialogInterface.OnClickListener positiveListener,
            negativeListener;
    private View reportView;
    /**
     * Polls the scroll view after the finger lifts until it stops moving. For example, during a
     * fling each message sees a new offset, records it and reschedules itself 10 ms later. Once
     * two reads match, the final alpha is applied.
     */
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            View v = (View) msg.obj;
            // An unchanged offset means scrolling has settled, so polling ends here without
            // scheduling another message.
            if (lastScrollY == v.getScrollY()) {
                updateScrollAlpha(lastScrollY);
            } else {
                final Message newMsg = scrollHandler.obtainMessage(101, v);
                scrollHandler.sendMessageDelayed(newMsg, 10);
                lastScrollY = v.getScrollY();
            }
        }
    };

    @Override
    public void initViews() {
        actionBar = (NewActionBar) findViewById(R.id.party_detail_action_bar);
        emptyLayout = (EmptyLayout) findViewById(R.id.party_empty_layout);
        rootLayout = (FrameLayout) findViewById(R.id.party_detail_root);
        photoLayout = (FrameLayout) findViewById(R.id.party_photo_layout);
        contentItem = (PartyContentItem) findViewById(R.id.party_detail_content);
        scrollView = (NoVerScrollScrollView) findViewById(R.id.party_detail_scroll_view);
        bottomNav = (TextView) findViewById(R.id.party_detail_bottom_nav);
        reportText = (TextView) findViewById(R.id.party_detail_report_text);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_party_detail;
    }

    @Override
    public void initListeners() {
        // The action bar's subtitle click opens the party's order and its return click goes back.
        actionBar.setActionBarClickListener(new OnViewStateListener() {
            @Override
            public void onLeftImgClick(View v) {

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
                openOrderIfPayable();
            }

            @Override
            public void onReturnClick(View v) {
                onBackPressed();
            }
        });

        // While the finger moves, the alpha follows the offset directly. On lift, polling starts
        // because the view can keep scrolling. Returning false leaves normal scrolling to the
        // scroll view.
        scrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        final Message msg = scrollHandler.obtainMessage(101, v);
                        scrollHandler.sendMessageDelayed(msg, 10);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        updateScrollAlpha(scrollView.getScrollY());
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // Top padding equal to the banner height makes the content start below the photo banner
        // behind it.
        contentItem.setPadding(0, appContext.getMediumImageHeight(), 0, 0);
        // Passes the banner area's size, full screen width by the medium image height, to the
        // scroll view.
        scrollView.setClickThroughSize(
                appContext.getScreenWidth(),
                appContext.getMediumImageHeight()
        );
        // Returns false for every invalid-position touch.
        scrollView.setOnTouchInvalidPositionListener(new NoVerScrollScrollView.OnTouchInvalidPositionListener() {

            @Override
            public boolean onInvalidPositionTouch(int motionEvent) {
                return false;
            }
        });

        // A merchant click opens that merchant's home with the clicked id and value; the check
        // callback does nothing.
        merchantInfoListener = new OnViewValueListener() {
            @Override
            public void onMerchantCheckClick(View v, int id, boolean checked) {

            }

            @Override
            public void onMerchantClick(View v, int id, String value) {
                ActivityNavigator.openMerchantHome(PartyDetailActivity.this,
                        id,
                        value,
                        null);
            }
        };

        // A body click opens the item detail, an image click the image browser. Both act only
        // when the clicked view is tagged with an OrderInfo.
        goodDetailListener = new OnViewRangeListener() {
            @Override
            public void onBodyClick(View v, int start, int count) {
                if (v.getTag() != null && v.getTag() instanceof OrderInfo) {
                    OrderInfo order = (OrderInfo) v.getTag();
                    // start is used as the index into the tagged order's items, so it must be
                    // within the item list.
                    OrderItemInfo item = order.getItems().get(start);
                    MerchantInfo merchant = order.getMerchant();
                    // Copies only the merchant's image, name and id into a separate object for the
                    // detail screen.
                    MerchantData merchantData = new MerchantData();
                    merchantData.setMerchantImg(merchant.getMerchantImg());
                    merchantData.setMerchantName(merchant.getMerchantName());
                    merchantData.setMerchantId(merchant.getId());
                    // A fresh item copy carries the fields the detail screen receives, plus a
                    // source type that depends on the viewer.
                    OrderItemInfo itemCopy = new OrderItemInfo();
                    itemCopy.setItemName(item.getItemName());
                    itemCopy.setDiscount(item.getDiscount());
                    itemCopy.setOriginalPrice(item.getOriginalPrice());
                    itemCopy.setGoBack(item.getGoBack());
                    itemCopy.setCreateAccount(item.getCreateAccount());
                    itemCopy.setId(item.getId());
                    if (item.getAvlibleTime() != 0) {
                        itemCopy.setAvlibleTime(item.getAvlibleTime());
                    } else {
                        itemCopy.setAvlibleTime(0);
                    }
                    itemCopy.setItemImg(item.getItemImg());
                    // FX is chosen when the logged-in account created the party, BX otherwise.
                    if (TextUtils.equals(party.getCreateAccount(), appContext.getLoginAccount())) {
                        itemCopy.setSourceType(ItemsSourceType.FX.getValueStr());
                    } else {
                        itemCopy.setSourceType(ItemsSourceType.BX.getValueStr());
                    }
                    String publish = item.getCreateAccount();
                    ActivityNavigator.openItemDetail(PartyDetailActivity.this,
                            itemCopy, publish, merchantData);
                }
            }

            @Override
            public void onImgClick(View v, int start, int count) {
                if (v.getTag() != null && v.getTag() instanceof OrderInfo) {
                    OrderInfo order = (OrderInfo) v.getTag();
                    OrderItemInfo item = order.getItems().get(start);
                    // Opens the image browser on a single-image array at position 1.
                    String[] urls = {item.getItemImg()};
                    ActivityNavigator.openImageBrowser(PartyDetailActivity.this,
                            1,
                            urls);
                }
            }
        };

        // Once the content widget reports its merchant data loaded, the empty layout is hidden and
        // the content and bottom button are shown.
        merchantLoadedListener = new PartyContentItem.OnMerchantLoadedListener() {
            @Override
            public void onLoaded() {
                emptyLayout.setVisibility(View.GONE);
                bottomNav.setVisibility(View.VISIBLE);
                rootLayout.setVisibility(View.VISIBLE);
            }
        };

        contentItem.setOnMerchantInfoItemListener(merchantInfoListener);
        contentItem.setOnGoodDetailBodyClickListener(goodDetailListener);

        // The failure broadcast starts a single party-type load. A new-message broadcast may
        // refresh this party.
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equalsIgnoreCase(
                        "BC_GET_PARTY_LIST_FAILED")) {
                    if (partyTypeLoader == null) {
                        partyTypeLoader = new PartyTypeLoader(PartyDetailActivity.this, "cache_party_type");
                        partyTypeLoader.requestPartyTypes();
                    }
                } else if (intent.getAction().equalsIgnoreCase(
                        "BC_NEW_MESSAGE_RECEIVED")) {
                    handleNewMessage(intent);
                }
            }

        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("BC_GET_PARTY_LIST_FAILED");
        filter.addAction("BC_NEW_MESSAGE_RECEIVED");

        registerReceiver(receiver, filter);

        // Both the content item click and the big member list open the joiner list for this party,
        // marked as opened from the party detail.
        contentItem.setOnPartyContentItemListener(new OnViewClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openPartyJoiners(PartyDetailActivity.this,
                        party,
                        String.valueOf(PartyJoinersIntoType.PartyDetail.getValue()));
            }
        });

        contentItem.setOnPartyMemberListBigListener(new OnItemSelectListener() {
            @Override
            public void onItemSelected(View v, int id) {
                ActivityNavigator.openPartyJoiners(PartyDetailActivity.this,
                        party,
                        String.valueOf(PartyJoinersIntoType.PartyDetail.getValue()));
            }
        });

        contentItem.setOnPartyUserItemListener(new OnSwipeDirectionListener() {
            @Override
            public void onRowClick(View v, int id) {
            }

            @Override
            public void onLeftImgClick(View v, int id) {
            }

            // An avatar click opens the creator's personal card, whichever user row was tapped.
            @Override
            public void onAvatarClick(View v, int id) {
                ActivityNavigator.openPersonalCard(PartyDetailActivity.this,
                        party.getCreateAccount());
            }
        });
        // Reporting requires login. The options request is sent first and the progress dialog is
        // assigned right after it, and reportOptionsCallback dismisses that dialog when the reply
        // arrives.
        reportText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppContext.getInstance().isLogin()) {
                    ApiRequests.getReportOption("0", reportOptionsCallback);
                    reportLoadingDialog = DialogHelper.createProgressDialog(PartyDetailActivity.this,
                            getString(R.string.error_please_wait));
                    reportLoadingDialog.show();
                } else {
                    DialogHelper.showLoginDialog(PartyDetailActivity.this);
                }
            }
        });
        // With no cached party types, the activity sends the failure broadcast to itself. Because
        // the receiver is registered above, this starts the PartyTypeLoader.
        if (appContext.getPartyTypes() == null || appContext.getPartyTypes().size() < 1) {
            sendBroadcast(new Intent("BC_GET_PARTY_LIST_FAILED"));
        }
        // Bottom button taps go through onClick, which routes them to onBottomNavTap.
        bottomNav.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // A missing extra reads as 0 and finishes the activity. The method does not return early.
        partyId = getIntent().getLongExtra("key_party_id", 0);
        if (partyId == 0) {
            finish();
        }
    }

    /**
     * Parses the detail JSON in the background and binds on the UI thread. The wait dialog is
     * dismissed after binding, so it stays visible across the whole refresh.
     */
    private void parseDetail(final String detailJson) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                bindPartyContent();
                dismissWaitDialog();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Empty input or a JSON error leaves party unchanged, so onPostExecute rebinds
                // whatever was loaded before, or returns early if nothing was.
                if (!TextUtils.isEmpty(detailJson)) {
                    try {
                        JSONObject resultObject = new JSONObject(detailJson);
                        // getJSONObject throws when "party" is missing, which is caught below.
                        JSONObject partyJsonObject = resultObject.getJSONObject("party");
                        party = new Gson().fromJson(partyJsonObject.toString(), PartyInfo.class);
                    } catch (JSONException _e) {
                        _e.printStackTrace();
                    }
                }
                return null;
            }
        }.execute();
    }

    /**
     * Fetches party types through the base list loader, which is given a cache file name. It
     * stores the result in appContext and rebinds the content widget with the new types.
     */
    private class PartyTypeLoader extends BaseListLoader<PartyTypeInfo> {


        public PartyTypeLoader(Context context, String cacheFileName) {
            super(context, cacheFileName);
        }

        @Override
        protected void requestPartyTypes() {
            ApiRequests.getPartyType(getCallback());
        }

        /**
         * Builds the list entity from the "partyTypes" array. Each entity id is copied from the
         * type id, and a null list becomes empty, so the result never carries a null list.
         */
        protected PartyTypeList parseTypes(String body) throws Exception {
            JSONObject jsonObject = new JSONObject(body);
            JSONArray jsonArray = jsonObject.getJSONArray("partyTypes");
            List<PartyTypeInfo> list = AppContext.fromJson(jsonArray.toString(),
                    new TypeToken<List<PartyTypeInfo>>() {
                    });
            if (list != null) {
                for (PartyTypeInfo info : list) {
                    info.setEntityId(info.getId());
                }
            }
            List<PartyTypeInfo> data = list;

            if (data == null) {
                data = new ArrayList<>();
            }

            PartyTypeList resultList = new PartyTypeList();
            resultList.setList(data);
            return resultList;
        }

        @Override
        protected ListEntity<PartyTypeInfo> parseResponse(String body) throws Exception {
            return parseTypes(body);
        }

        /**
         * Turns cached serialized data back into a list entity by casting; it assumes the cached
         * object is a PartyTypeList.
         */
        @Override
        protected ListEntity<PartyTypeInfo> toEntity(Serializable data) {
            return (PartyTypeList) data;
        }

        /**
         * Rebinds with the current party, which can still be null if the types arrive before the
         * first detail.
         */
        @Override
        protected void onTypesLoaded(List<PartyTypeInfo> types) {
            super.onTypesLoaded(types);
            appContext.setPartyTypes(types);
            contentItem.setData(PartyDetailActivity.this,
                    party,
                    appContext.getPartyTypes(),
                    appContext.getLoginAccount()
            );
        }
    }

    /**
     * Turns the creator's album URLs into banner pages. The first successful call creates and
     * commits the fragment. Later calls only reload the pages, because photosAdded is already
     * true. Nothing happens without a creator or album list.
     */
    private void showPhotoBanner() {
        if (party == null || party.getCreateUser() == null
                || party.getCreateUser().getAlbumImgs() == null) {
            return;
        }
        List<String> imgUrls = party.getCreateUser().getAlbumImgs();
        List<BannerInfo> bannerInfos = new ArrayList<>();
        for (String url : imgUrls) {
            BannerInfo bannerInfo = new BannerInfo();
            bannerInfo.setBannerImg(url);
            bannerInfos.add(bannerInfo);
        }
        // Fixes the banner area height to the medium image height, which matches the content
        // padding and the scroll alpha divisor.
        FrameLayout.LayoutParams params
                = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, appContext.getMediumImageHeight());
        if (photoLayout != null) {
            photoLayout.setLayoutParams(params);
        }
        Bundle args = new Bundle();
        args.putSerializable("pages_data", (ArrayList) bannerInfos);
        args.putBoolean("pages_is_blur", false);
        args.putBoolean("pages_show_layer", true);
        // photoFragment may survive an earlier finishing-state skip, so an existing instance is
        // reused instead of created again.
        if (!photosAdded) {
            if (photoFragment == null) {
                BannerPagerFragment fragmentTemp
                        = new BannerPagerFragment();
                photoFragment = new WeakReference<>(fragmentTemp);
            }
            // The commit is skipped while finishing. photosAdded stays false in that case, so a
            // later bind tries again.
            if (!isFinishing()) {
                FragmentTransaction transaction
                        = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.party_photo_layout,
                        photoFragment.get(), "");
                transaction.commit();
                // commit only schedules the transaction, so the fragment is not yet attached when
                // its arguments are set here.
                photoFragment.get().setArguments(args);
                photoItemListener = new OnViewIntListener() {
                    @Override
                    public void onBannerClick(View v, int id) {
                        // The tag holds the current banner list. The browser opens at a one-based
                        // position, so tapping the third image (id 2) opens at 3.
                        if (v.getTag() instanceof ArrayList) {
                            List<BannerInfo> bannerInfos = new ArrayList<>();
                            ArrayList<BannerInfo> infos = (ArrayList<BannerInfo>) v.getTag();
                            String[] images = new String[infos.size()];
                            for (int i = 0; i < infos.size(); ++i) {
                                images[i] = infos.get(i).getBannerImg();
                            }
                            BannerInfo bannerInfo = infos.get(id);
                            if (bannerInfo != null) {
                                ActivityNavigator.openImageBrowser(PartyDetailActivity.this,
                                        id + 1,
                                        images);
                            }
                        }
                    }
                };
                photoFragment.get().setClickListener(photoItemListener);
                photosAdded = true;
            }
        } else {
            // Reuses the committed fragment and passes it fresh arguments, so a refresh does not
            // add a second fragment.
            photoFragment.get().loadPages(args);
        }
    }

    /**
     * Needs both a party and its creator. Binding goes in order: content widget, banner, bottom
     * button. The report text appears only once content is bound.
     */
    private void bindPartyContent() {
        if (party == null || party.getCreateUser() == null) return;
        if (null != contentItem) {
            contentItem.setOnMerchantLoadedListener(merchantLoadedListener);
            contentItem.setData(this,
                    party,
                    appContext.getPartyTypes(),
                    appContext.getLoginAccount());
            reportText.setVisibility(View.VISIBLE);
        }
        showPhotoBanner();
        updateBottomNav();
    }

    /**
     * Picks the creator's button text. The default is the start label; canceled and started
     * parties get their own labels. For AskForPay with more than one joiner and no recommend
     * order, the confirm label is used. For example, AskForPay with joinNum 2 and no order shows
     * confirm.
     */
    private void setCreatorButton() {
        int id = R.string.party_creater_start;
        PartyStatus partyStatus = PartyStatus.getStatus(party.getStatus());
        if (partyStatus == PartyStatus.CANCELED) {
            id = R.string.party_creater_quit;
        } else if (partyStatus == PartyStatus.STARTED) {
            id = R.string.party_creater_succeed;
        } else {
            if (party.getPayType() == PartyPayType.AskForPay.getValue()) {
                if (party.getJoinNum() > 1 && party.getRecommend() == null) {
                    id = R.string.party_creater_confirm;
                }
            }
        }
        if (id != 0 && bottomNav != null) {
            bottomNav.setText(id);
        }
        // Only for MePay does the creator get the order subtitle; openOrderIfPayable accepts the
        // same case for the creator.
        if (party != null && party.getPayType() == PartyPayType.MePay.getValue() && actionBar != null) {
            actionBar.setSubTitle(getString(R.string.ordre_details_actionbar));
        }
    }

    /**
     * Picks a non-creator's button text. The confirming label is the default and stays for
     * CONFIRMING. Under AskForPay, CONFIRMED with an order shows quit, QUIT shows quited, and
     * others show ask-for-pay. Under other pay types, NORMAL shows join, QUIT shows quited and
     * CONFIRMED shows quit.
     */
    private void setJoinerButton() {
        int id = R.string.party_confirming;
        PartyStatus partyStatus = PartyStatus.getStatus(party.getStatus());
        JoinStatus joinStatus = JoinStatus.getStatus(party.getIsJoin());
        if (partyStatus == PartyStatus.CANCELED) {
            id = R.string.party_creater_quit;
        } else if (partyStatus == PartyStatus.STARTED) {
            id = R.string.party_others_succeed;
        } else {
            if (party.getPayType() == PartyPayType.AskForPay.getValue()) {
                if (joinStatus != JoinStatus.CONFIRMING) {
                    if (joinStatus == JoinStatus.CONFIRMED && party.getRecommend() != null) {
                        id = R.string.party_quit;
                    } else if (joinStatus == JoinStatus.QUIT) {
                        id = R.string.party_quited;
                    } else {
                        id = R.string.party_ask_for_pay;
                    }
                }
            } else {
                if (joinStatus == JoinStatus.NORMAL) {
                    id = R.string.party_join;
                } else if (joinStatus == JoinStatus.QUIT) {
                    id = R.string.party_quited;
                } else if (joinStatus == JoinStatus.CONFIRMED) {
                    id = R.string.party_quit;
                }
            }
        }
        if (id != 0 && bottomNav != null) {
            bottomNav.setText(id);
        }
        // The subtitle appears only for a confirmed AskForPay joiner with an order and a nonzero
        // order id, which matches the joiner branch of openOrderIfPayable.
        if (party.getRecommend() != null && party.getRecommendId() != 0
                && party.getPayType() == PartyPayType.AskForPay.getValue()
                && joinStatus == JoinStatus.CONFIRMED) {
            actionBar.setSubTitle(getString(R.string.ordre_details_actionbar));
        }
    }

    /**
     * Clears the text and subtitle first, because the setters below only write them in some
     * branches, so a state change could otherwise leave a stale label. The viewer counts as
     * creator when the accounts are equal.
     */
    private void updateBottomNav() {
        if (party != null) {
            if (bottomNav != null) {
                bottomNav.setText("");
            }
            if (actionBar != null) {
                actionBar.setSubTitle("");
            }
            if (party.getCreateAccount().equals(appContext.getLoginAccount())) {
                setCreatorButton();
            } else {
                setJoinerButton();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == bottomNav) {
            onBottomNavTap();
        }
    }

    /**
     * Mirrors setCreatorButton's cases. A party with a single member gets the no-join toast. Under
     * AskForPay, with no order the confirm dialog opens, and with a paid order the party starts.
     * Any other order state shows its status text.
     */
    private void handleCreatorTap() {
        PartyStatus partyStatus = PartyStatus.getStatus(party.getStatus());
        if (partyStatus == PartyStatus.CANCELED) {
            AppContext.showToast(R.string.hint_party_canceled);
        } else if (partyStatus == PartyStatus.STARTED) {
            AppContext.showToast(R.string.hint_start_succeed);
        } else {
            if (party.getPayType() == PartyPayType.AskForPay.getValue()) {
                if (party.getJoinNum() > 1) {
                    if (party.getRecommend() == null) {
                        showConfirmJoinerDialog();
                    } else if (party.getRecommend().getStatus()
                            == OrderStatus.PAYED.getValue()) {
                        showWaitDialog();
                        startParty();
                    } else {
                        AppContext.showToast(getString(R.string.hint_current_order,
                                appContext.getOrderStatusText(party.getRecommend().getStatus(),
                                        party.getRecommend().getPayStatus(),
                                        party.getRecommend().getAfterStatus())
                        ));
                    }
                } else {
                    AppContext.showToast(R.string.hint_no_join);
                }
            } else {
                // Under other pay types, only a paid order starts the party. An unpaid order shows
                // its status and opens the order. With no order at all, nothing happens.
                if (party.getJoinNum() > 1) {
                    if (party.getRecommend() == null
                            || party.getRecommend().getStatus() != OrderStatus.PAYED.getValue()) {
                        if (party.getRecommend() != null) {
                            AppContext.showToast(getString(R.string.hint_current_order,
                                    appContext.getOrderStatusText(party.getRecommend().getStatus(),
                                            party.getRecommend().getPayStatus(),
                                            party.getRecommend().getAfterStatus())
                            ));
                            openOrderIfPayable();
                        }
                    } else {
                        showWaitDialog();
                        startParty();
                    }
                } else {
                    AppContext.showToast(R.string.hint_no_join);
                }
            }
        }
    }

    /**
     * A started party only shows a toast for the viewer's join state. Otherwise, NORMAL opens the
     * join confirmation, where AskForPay uses the buy wording. CONFIRMED opens the quit
     * confirmation, and CONFIRMING and QUIT show toasts.
     */
    private void handleJoinerTap() {
        PartyStatus partyStatus = PartyStatus.getStatus(party.getStatus());
        JoinStatus joinStatus = JoinStatus.getStatus(party.getIsJoin());
        if (partyStatus == PartyStatus.CANCELED) {
            AppContext.showToast(R.string.hint_party_canceled);
        } else if (partyStatus == PartyStatus.STARTED) {
            switch (joinStatus) {
                case NORMAL:
                    AppContext.showToast(R.string.hint_party_started);
                    break;
                case QUIT:
                    AppContext.showToast(R.string.hint_no_join_anymore);
                    break;
                case CONFIRMED:
                    AppContext.showToast(R.string.hint_start_succeed);
                    break;
                case CONFIRMING:
                    AppContext.showToast(R.string.hint_start_succeed);
                    break;
            }
        } else {
            if (party.getPayType() == PartyPayType.AskForPay.getValue()) {
                switch (joinStatus) {
                    case NORMAL:
                        takePhoto(true);
                        break;
                    case CONFIRMED:
                        showQuitConfirmDialog();
                        break;
                    case CONFIRMING:
                        AppContext.showToast(R.string.hint_wait_for_confirm);
                        break;
                    case QUIT:
                        AppContext.showToast(R.string.hint_no_join_anymore);
                        break;
                }
            } else {
                switch (joinStatus) {
                    case NORMAL:
                        takePhoto(false);
                        break;
                    case CONFIRMED:
                        showQuitConfirmDialog();
                        break;
                    case CONFIRMING:
                        AppContext.showToast(R.string.hint_wait_for_confirm);
                        break;
                    case QUIT:
                        AppContext.showToast(R.string.hint_no_join_anymore);
                        break;
                }
            }
        }
    }

    /**
     * Checks run in order: login, then an album with at least one photo, then the creator/joiner
     * split. A RESULT_OK for request 407 in onActivityResult re-enters here.
     */
    private void onBottomNavTap() {
        if (!appContext.isLogin()) {
            DialogHelper.showLoginDialog(this);
            return;
        }
        if (appContext.getLoginUser().getAlbumCount() == 0) {
            ActivityNavigator.openPersonalAlbum(this, null, 2);
            return;
        }
        if (party.getCreateAccount().equals(appContext.getLoginAccount())) {
            handleCreatorTap();
        } else {
            handleJoinerTap();
        }
    }

    /**
     * Needs an order and a nonzero order id. The order opens for the creator of a MePay party, or
     * for a confirmed joiner of an AskForPay party. The subtitle click and the creator tap both
     * call this.
     */
    private void openOrderIfPayable() {
        if (party.getRecommend() == null || party.getRecommendId() == 0) return;
        if (party.getCreateAccount().equals(appContext.getLoginAccount())
                && party.getPayType() == PartyPayType.MePay.getValue()) {
            openRecommendOrder();
        } else if (party.getPayType() == PartyPayType.AskForPay.getValue()
                && party.getIsJoin() == JoinStatus.CONFIRMED.getValue()) {
            openRecommendOrder();
        }
    }

    private void openRecommendOrder() {
        ActivityNavigator.openOrderDetails(this,
                null,
                String.valueOf(party.getRecommendId())
        );
    }

    /**
     * On success, startCallback refreshes the detail so the button shows the started state.
     */
    private void startParty() {
        ApiRequests.startParty(appContext.getLoginAccount(),
                String.valueOf(party.getId()),
                startCallback);
    }

    /**
     * After confirmation, removes the viewer from the party with OutType.QUIT, sending the
     * viewer's account first and the creator's second.
     */
    private void showQuitConfirmDialog() {
        AlertDialog.Builder quitBuilder = DialogHelper.createHtmlConfirmBuilder(this,
                getString(R.string.sign_out_tip),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialoginterface,
                                        int i) {
                        showWaitDialog();
                        ApiRequests.delJoinPartyAccount(appContext.getLoginAccount(),
                                party.getCreateAccount(),
                                String.valueOf(party.getId()),
                                OutType.QUIT,
                                quitCallback);
                    }
                }
        );
        quitBuilder.show();
    }

    /**
     * Shows a confirmation and, on the positive button, calls joinParty. isBuy only chooses
     * between the buy and join wording.
     */
    private void takePhoto(boolean isBuy) {
        AlertDialog.Builder builder = DialogHelper.createHtmlConfirmBuilder(this,
                getString(isBuy ? R.string.hint_confirm_buy_party
                        : R.string.hint_confirm_join),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        showWaitDialog();
                        ApiRequests.joinParty(appContext.getLoginAccount(),
                                String.valueOf(party.getId()),
                                joinCallback);
                    }
                }
        );
        builder.show();
    }

    /**
     * Sends the creator's account, the confirmed account and the party id; confirmCallback
     * refreshes on success.
     */
    private void confirmJoiner(String confirmedAccount) {
        ApiRequests.affirmJoinParty(party.getCreateAccount(),
                confirmedAccount,
                String.valueOf(party.getId()),
                confirmCallback);
    }

    /**
     * Removes the given account with OutType.KICK. The target account is sent first and the
     * logged-in creator second, the reverse of the quit request.
     */
    private void showKickDialog(final String account) {
        AlertDialog.Builder quitBuilder = DialogHelper.createHtmlConfirmBuilder(this,
                getString(R.string.hint_confirm_delete),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialoginterface,
                                        int i) {
                        showWaitDialog();
                        ApiRequests.delJoinPartyAccount(account,
                                appContext.getLoginAccount(),
                                String.valueOf(party.getId()),
                                OutType.KICK,
                                kickCallback);
                    }
                }
        );
        quitBuilder.show();
    }

    /**
     * Reuses one lazily created progress dialog, so repeated shows do not stack dialogs.
     */
    private void showWaitDialog() {
        if (waitDialog == null) {
            waitDialog = DialogHelper.createProgressDialog(this,
                    getString(R.string.error_please_wait));
        }
        waitDialog.show();
    }

    private void dismissWaitDialog() {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    /**
     * The first user in the party's user list is treated as the one to confirm. With no users it
     * returns without a dialog. The buttons confirm that user or open the kick confirmation.
     */
    private void showConfirmJoinerDialog() {
        List<User> joiners = party.getUsers();
        if (joiners == null || joiners.isEmpty()) return;
        final User host = joiners.get(0);
        if (confirmDialog == null) {
            String message = getString(R.string.hint_confirm_others_pay, host.getNickName());
            confirmDialog = DialogHelper.createUserDialog(this,
                    getString(R.string.hint_confirm_hoster),
                    message,
                    host,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showWaitDialog();
                            confirmJoiner(host.getAccount());
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showKickDialog(host.getAccount());
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityNavigator.openUserCard(PartyDetailActivity.this, host);
                        }
                    },
                    new OnUserActionPairListener() {
                        @Override
                        public void onFollowClick(View v, User data) {

                        }

                        @Override
                        public void onAvatarClick(View v, User data) {
                            ActivityNavigator.openUserCard(PartyDetailActivity.this, data);
                        }
                    }).create();
        }
        confirmDialog.show();
    }

    /**
     * Detail refresh. On success the wait dialog is dismissed by parseDetail after binding. On
     * failure it is dismissed here and the old binding stays.
     */
    private BaseRequest refreshCallback = new BaseRequest() {

        @Override
        public void onFailure(Object obj) {
            dismissWaitDialog();
        }

        @Override
        public void onSuccess(String body) {
            parseDetail(body);
        }
    };

    /**
     * Each action callback below closes the wait dialog, shows a toast and, on success,
     * re-requests the detail so the bottom button reflects the new state.
     */
    private BaseRequest confirmCallback = new BaseRequest() {

        @Override
        public void onFailure(Object obj) {
            AppContext.showToast(R.string.hint_confirm_failed);
            dismissWaitDialog();
        }

        @Override
        public void onSuccess(String body) {
            dismissWaitDialog();
            AppContext.showToast(R.string.hint_confirm_succeed);
            initSwipeBack();
        }
    };

    private BaseRequest kickCallback = new BaseRequest() {

        @Override
        public void onFailure(Object obj) {
            AppContext.showToast(R.string.hint_confirm_failed);
            dismissWaitDialog();
        }

        @Override
        public void onSuccess(String body) {
            dismissWaitDialog();
            AppContext.showToast(R.string.hint_confirm_deny_succeed);
            initSwipeBack();
        }
    };

    private BaseRequest joinCallback = new BaseRequest() {

        @Override
        public void onFailure(Object obj) {
            dismissWaitDialog();
        }

        @Override
        public void onSuccess(String body) {
            dismissWaitDialog();
            // Records the string flag "true" under "KEY_NEW_PARTY_JOINED" before refreshing.
            saveSetting("KEY_NEW_PARTY_JOINED", "true");
            if (party.getPayType() == PartyPayType.AskForPay.getValue()) {
                AppContext.showToast(PartyDetailActivity.this.getString(R.string.hint_wait_for_confirm));
            } else {
                AppContext.showToast(PartyDetailActivity.this.getString(R.string.hint_wait_for_confirm_and_start));
            }
            initSwipeBack();
        }
    };

    private BaseRequest quitCallback = new BaseRequest() {

        @Override
        public void onFailure(Object obj) {
            AppContext.showToast(R.string.hint_quit_failed);
            dismissWaitDialog();
        }

        @Override
        public void onSuccess(String body) {
            dismissWaitDialog();
            saveSetting("KEY_NEW_PARTY_JOINED", "true");
            // Marks the shared party state as changed after a quit.
            appContext.partyStateChanged = true;
            AppContext.showToast(R.string.hint_quit_succeed);
            initSwipeBack();
        }
    };

    private BaseRequest startCallback = new BaseRequest() {

        @Override
        public void onFailure(Object obj) {
            AppContext.showToast(R.string.hint_start_failed);
            dismissWaitDialog();
        }

        @Override
        public void onSuccess(String body) {
            dismissWaitDialog();
            AppContext.showToast(R.string.hint_start_succeed);
            initSwipeBack();
        }
    };

    /**
     * Refreshes on every resume, including the first, so the initial detail load happens here and
     * not in loadData.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initSwipeBack();
    }

    /**
     * Requests the detail with the logged-in account, or with an empty account when no user is
     * logged in. The id is sent as its decimal string.
     */
    public void initSwipeBack() {
        if (null != appContext.getLoginUser()) {
            ApiRequests.getPartyDetail(appContext.getLoginAccount(), partyId + "",
                    refreshCallback);
        } else {
            ApiRequests.getPartyDetail("", partyId + "", refreshCallback);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (407 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                onBottomNavTap();
            }
        } else if (416 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                // Long.valueOf throws on a missing or non-numeric extra. The new id is loaded by
                // the refresh in onResume, which follows this callback.
                partyId = Long.valueOf(data.getStringExtra("key_party_id"));
                // A pending modification flag is moved to the list-dirty flag and then cleared.
                if (appContext.partyModified) {
                    appContext.partyListDirty = true;
                    appContext.partyModified = false;
                }
            }
        }
    }

    /**
     * Unregisters the receiver paired with registerReceiver in initListeners. Open dialogs are
     * dismissed so they do not outlive the window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        dismissWaitDialog();
        dismissConfirmDialog();
    }

    private void dismissConfirmDialog() {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
    }

    /**
     * Refreshes only when the message's extra JSON names the party shown here, compared by id. A
     * missing bean, empty extra or null parse result ends without action.
     */
    private void handleNewMessage(Intent intent) {
        RMessage bean = (RMessage) intent.getSerializableExtra("key_bundle_data");
        if (null == bean) return;
        String extra = bean.getExtraInfo();
        if (TextUtils.isEmpty(extra)) return;
        ExtraInfo extraInfo = new Gson().fromJson(extra, ExtraInfo.class);
        if (extraInfo == null) return;
        PartyInfo party = extraInfo.getParty();
        if (party != null
                && this.party != null
                && party.getId() == this.party.getId()) {
            showWaitDialog();
            initSwipeBack();
            appContext.partyStateChanged = true;
        }
    }

    /**
     * Maps scroll offset to a 0..1 ratio that reaches 1 at a third of the banner height. For
     * example, with a height of 600, a scrollY of 100 gives 0.5, and 200 or more gives 1. It does
     * nothing before the banner exists.
     */
    private void updateScrollAlpha(int scrollY) {
        float alphaRatio = 3 * scrollY / (float) (appContext.getMediumImageHeight());
        alphaRatio = (alphaRatio > 1) ? 1 : (alphaRatio < 0) ? 0 : alphaRatio;
        if (photoFragment == null) return;
        photoFragment.get().setScrollOffset(alphaRatio);
    }

    /**
     * Inflates the report view and fills labels from the sixth down to the first, depending on the
     * option count. For example, three options fill and show the first three rows, and the fields
     * for rows four to six stay unassigned. Every filled label starts unselected.
     */
    public AlertDialog.Builder createReportDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this);
        reportView = LayoutInflater.from(this).inflate(R.layout.widget_reporter, null);
        int count = reportTypes.size();

        if (count > 5) {
            kindSixthText = (TextView) reportView.findViewById(R.id.wg_reporter_kind_sixth);
            kindSixthText.setTag("0");
            kindSixthText.setText(reportTypes.get(5).getContent());
            kindSixthBg = (RelativeLayout) reportView.findViewById(R.id.wg_reporter_kind_sixth_bg);
            kindSixthBg.setVisibility(View.VISIBLE);
        }
        if (count > 4) {
            kindFifthText = (TextView) reportView.findViewById(R.id.wg_reporter_kind_fifth);
            kindFifthText.setTag("0");
            kindFifthText.setText(reportTypes.get(4).getContent());
            kindFifthBg = (RelativeLayout) reportView.findViewById(R.id.wg_reporter_kind_fifth_bg);
            kindFifthBg.setVisibility(View.VISIBLE);
        }
        if (count > 3) {
            kindFourthText = (TextView) reportView.findViewById(R.id.wg_reporter_kind_fourth);
            kindFourthText.setTag("0");
            kindFourthText.setText(reportTypes.get(3).getContent());
            kindFourthBg = (RelativeLayout) reportView.findViewById(R.id.wg_reporter_kind_fourth_bg);
            kindFourthBg.setVisibility(View.VISIBLE);
        }
        if (count > 2) {
            kindThirdText = (TextView) reportView.findViewById(R.id.wg_reporter_kind_third);
            kindThirdText.setTag("0");
            kindThirdText.setText(reportTypes.get(2).getContent());
            kindThirdBg = (RelativeLayout) reportView.findViewById(R.id.wg_reporter_kind_third_bg);
            kindThirdBg.setVisibility(View.VISIBLE);
        }
        if (count > 1) {
            kindSecText = (TextView) reportView.findViewById(R.id.wg_reporter_kind_sec);
            kindSecText.setTag("0");
            kindSecText.setText(reportTypes.get(1).getContent());
            kindSecBg = (RelativeLayout) reportView.findViewById(R.id.wg_reporter_kind_sec_bg);
            kindSecBg.setVisibility(View.VISIBLE);
        }
        kindFirstText = (TextView) reportView.findViewById(R.id.wg_reporter_kind_first);
        kindFirstText.setTag("0");
        kindFirstText.setText(reportTypes.get(0).getContent());
        kindFirstBg = (RelativeLayout) reportView.findViewById(R.id.wg_reporter_kind_first_bg);
        kindFirstBg.setVisibility(View.VISIBLE);
        reportEditText = (EditText) reportView.findViewById(R.id.wg_reporter_edit_text);
        positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With no kind selected, only a toast is shown; otherwise the chosen option id,
                // account, party id, "0" and the typed text are sent.
                if (selectedKind != 0) {
                    ApiRequests.willReport(reportTypes.get(selectedKind - 1).getId(),
                            AppContext.getInstance().getLoginAccount(),
                            String.valueOf(party.getId()),
                            "0",
                            reportEditText.getText().toString(),
                            reportResultCallback);
                    reportDialog.dismiss();
                } else {
                    AppContext.showToast(R.string.confirm_tip);
                }

            }
        };
        negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                reportDialog.dismiss();
            }
        };
        // The button labels are literal strings, not string resources.
        builder.setPositiveButton("确定", positiveListener);
        builder.setNegativeButton("取消", negativeListener);
        builder.setView(reportView);

        return builder;
    }

    /**
     * Attaches a toggle to each existing kind row. Tapping an unselected row highlights it, sets
     * selectedKind to its one-based position and clears the others through selectReportKind.
     * Tapping it again restores it and sets selectedKind to 0.
     */
    public void bindReportKinds() {
        if (kindFirstBg != null) {
            kindFirstBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag decides the state: "0" turns this row on, anything else turns it
                    // off.
                    if (((String) kindFirstText.getTag()).equals("0")) {
                        kindFirstText.setTextColor(ContextCompat.getColor(PartyDetailActivity.this, R.color.blue_theme));
                        kindFirstBg.setBackgroundDrawable(ContextCompat.getDrawable(PartyDetailActivity.this, R.drawable.round_circle_for_reporter_text_green));
                        kindFirstText.setTag("1");
                        selectedKind = 1;
                        selectReportKind(kindFirstText);
                    } else {
                        kindFirstText.setTextColor(ContextCompat.getColor(PartyDetailActivity.this, R.color.black60));
                        kindFirstBg.setBackgroundDrawable(ContextCompat.getDrawable(PartyDetailActivity.this, R.drawable.round_circle_for_reporter_text));
                        kindFirstText.setTag("0");
                        selectedKind = 0;
                    }
                }
            });
        }
        if (kindSecBg != null) {
            kindSecBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((String) kindSecText.getTag()).equals("0")) {
                        kindSecText.setTextColor(ContextCompat.getColor(PartyDetailActivity.this, R.color.blue_theme));
                        kindSecBg.setBackgroundDrawable(ContextCompat.getDrawable(PartyDetailActivity.this, R.drawable.round_circle_for_reporter_text_green));
                        kindSecText.setTag("1");
                        selectedKind = 2;
                        selectReportKind(kindSecText);
                    } else {
                        kindSecText.setTextColor(ContextCompat.getColor(PartyDetailActivity.this, R.color.black60));
                        kindSecBg.setBackgroundDrawable(ContextCompat.getDrawable(PartyDetailActivity.this, R.drawable.round_circle_for_reporter_text));
                        kindSecText.setTag("0");
                        selectedKind = 0;
                    }
                }
            });
        }
        if (kindThirdBg != null) {
            kindThirdBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((String) kindThirdText.getTag()).equals("0")) {
                        kindThirdText.setTextColor(ContextCompat.getColor(PartyDetailActivity.this, R.color.blue_theme));
                        kindThirdBg.setBackgroundDrawable(ContextCompat.getDrawable(PartyDetailActivity.this, R.drawable.round_circle_for_reporter_text_green));
                        kindThirdText.setTag("1");
                        selectedKind = 3;
                        selectReportKind(kindThirdText);
                    } else {
                        kindThirdText.setTextColor(ContextCompat.getColor(PartyDetailActivity.this, R.color.black60));
                        kindThirdBg.setBackgroundDrawable(ContextCompat.getDrawable(PartyDetailActivity.this, R.drawable.round_circle_for_reporter_text));
                        kindThirdText.setTag("0");
                        selectedKind = 0;
                    }
                }
            });
        }
        if (kindFourthBg != null) {
            kindFourthBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((String) kindFourthText.getTag()).equals("0")) {
                        kindFourthText.setTextColor(ContextCompat.getColor(PartyDetailActivity.this, R.color.blue_theme));
                        kindFourthBg.setBackgroundDrawable(ContextCompat.getDrawable(PartyDetailActivity.this, R.drawable.round_circle_for_reporter_text_green));
                        kindFourthText.setTag("1");
                        selectedKind = 4;
                        selectReportKind(kindFourthText);
                    } else {
                        kindFourthText.setTextColor(ContextCompat.getColor(PartyDetailActivity.this, R.color.black60));
                        kindFourthBg.setBackgroundDrawable(ContextCompat.getDrawable(PartyDetailActivity.this, R.drawable.round_circle_for_reporter_text));
                        kindFourthText.setTag("0");
                        selectedKind = 0;
                    }
                }
            });
        }
        if (kindFifthBg != null) {
            kindFifthBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((String) kindFifthText.getTag()).equals("0")) {
                        kindFifthText.setTextColor(ContextCompat.getColor(PartyDetailActivity.this, R.color.blue_theme));
                        kindFifthBg.setBackgroundDrawable(ContextCompat.getDrawable(PartyDetailActivity.this, R.drawable.round_circle_for_reporter_text_green));
                        kindFifthText.setTag("1");
                        selectedKind = 5;
                        selectReportKind(kindFifthText);
                    } else {
                        kindFifthText.setTextColor(ContextCompat.getColor(PartyDetailActivity.this, R.color.black60));
                        kindFifthBg.setBackgroundDrawable(ContextCompat.getDrawable(PartyDetailActivity.this, R.drawable.round_circle_for_reporter_text));
                        kindFifthText.setTag("0");
                        selectedKind = 0;
                    }
                }
            });
        }
        if (kindSixthBg != null) {
            kindSixthBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((String) kindSixthText.getTag()).equals("0")) {
                        kindSixthText.setTextColor(ContextCompat.getColor(PartyDetailActivity.this, R.color.blue_theme));
                        kindSixthBg.setBackgroundDrawable(ContextCompat.getDrawable(PartyDetailActivity.this, R.drawable.round_circle_for_reporter_text_green));
                        kindSixthText.setTag("1");
                        selectedKind = 6;
                        selectReportKind(kindSixthText);
                    } else {
                        kindSixthText.setTextColor(ContextCompat.getColor(PartyDetailActivity.this, R.color.black60));
                        kindSixthBg.setBackgroundDrawable(ContextCompat.getDrawable(PartyDetailActivity.this, R.drawable.round_circle_for_reporter_text));
                        kindSixthText.setTag("0");
                        selectedKind = 0;
                    }
                }
            });
        }
    }

    /**
     * Keeps at most one row selected by resetting every other row whose tag is "1". The first
     * label is checked without a null test because createReportDialog always assigns it. The
     * others exist only when enough options were returned.
     */
    public void selectReportKind(TextView view) {

        if (view != kindFirstText && ((String) kindFirstText.getTag()).equals("1")) {
            kindFirstText.setTextColor(ContextCompat.getColor(PartyDetailActivity.this, R.color.black60));
            kindFirstBg.setBackgroundDrawable(ContextCompat.getDrawable(PartyDetailActivity.this, R.drawable.round_circle_for_reporter_text));
            kindFirstText.setTag("0");
        }
        if (kindSecText != null
                && view != kindSecText && ((String) kindSecText.getTag()).equals("1")) {
            kindSecText.setTextColor(ContextCompat.getColor(PartyDetailActivity.this, R.color.black60));
            kindSecBg.setBackgroundDrawable(ContextCompat.getDrawable(PartyDetailActivity.this, R.drawable.round_circle_for_reporter_text));
            kindSecText.setTag("0");
        }
        if (kindThirdText != null
                && view != kindThirdText && ((String) kindThirdText.getTag()).equals("1")) {
            kindThirdText.setTextColor(ContextCompat.getColor(PartyDetailActivity.this, R.color.black60));
            kindThirdBg.setBackgroundDrawable(ContextCompat.getDrawable(PartyDetailActivity.this, R.drawable.round_circle_for_reporter_text));
            kindThirdText.setTag("0");
        }
        if (kindFourthText != null
                && view != kindFourthText && ((String) kindFourthText.getTag()).equals("1")) {
            kindFourthText.setTextColor(ContextCompat.getColor(PartyDetailActivity.this, R.color.black60));
            kindFourthBg.setBackgroundDrawable(ContextCompat.getDrawable(PartyDetailActivity.this, R.drawable.round_circle_for_reporter_text));
            kindFourthText.setTag("0");
        }
        if (kindFifthText != null
                && view != kindFifthText && ((String) kindFifthText.getTag()).equals("1")) {
            kindFifthText.setTextColor(ContextCompat.getColor(PartyDetailActivity.this, R.color.black60));
            kindFifthBg.setBackgroundDrawable(ContextCompat.getDrawable(PartyDetailActivity.this, R.drawable.round_circle_for_reporter_text));
            kindFifthText.setTag("0");
        }
        if (kindSixthText != null
                && view != kindSixthText && ((String) kindSixthText.getTag()).equals("1")) {
            kindSixthText.setTextColor(ContextCompat.getColor(PartyDetailActivity.this, R.color.black60));
            kindSixthBg.setBackgroundDrawable(ContextCompat.getDrawable(PartyDetailActivity.this, R.drawable.round_circle_for_reporter_text));
            kindSixthText.setTag("0");
        }
    }

}
