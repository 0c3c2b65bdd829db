/*
 * Shows one order's details and turns its order status and after-sale status into a status label
 * and up to two action buttons. The order comes either as an OrderInfo in the launching intent or
 * is fetched by id, and initSwipeBack is the single fetch path: pull-to-refresh, the retry layout,
 * a matching message broadcast and some returning activity results all call it, and detailCallback
 * repaints the page. orderInfo, orderId, orderStatus and afterPayStatus are shared by rendering,
 * button handling and payment. updateStatusView must run before a button click, because the click
 * handler switches on the statuses it stores.
 */
package calnelia.com.yidian.ui.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.bean.ExtraInfo;
import calnelia.com.yidian.bean.MerchantData;
import calnelia.com.yidian.bean.MerchantInfo;
import calnelia.com.yidian.bean.OrderInfo;
import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.bean.RMessage;
import calnelia.com.yidian.bean.Urls;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.bean.en.AfterPayStatus;
import calnelia.com.yidian.bean.en.ItemsSourceType;
import calnelia.com.yidian.bean.en.OrderStatus;
import calnelia.com.yidian.bean.en.UserType;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnViewRangeListener;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.listener.OnViewValueListener;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DateUtils;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.LogUtils;
import calnelia.com.yidian.util.SignatureUtil;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.EmptyLayout;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.ui.widget.OrderDetailsStatus;
import calnelia.com.yidian.ui.widget.OrderDetailsView;
import calnelia.com.yidian.ui.widget.OrderMoneyBtnView;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 订单详情页面
 */
public class OrderDetailsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private Toolbar toolbar;
    private NewActionBar actionBar;
    private EmptyLayout emptyLayout;
    private SwipeRefreshLayout swipeRefresh;
    private OrderDetailsStatus statusView;
    private OrderMoneyBtnView moneyBtnView;
    private TextView noButton, okButton, statusLabel;
    private OrderDetailsView detailView;
    private ScrollView scrollView;
    private TextView createTimeView;
    private OnViewRangeListener goodDetailListener;
    private OnViewValueListener merchantInfoListener;
    /**
     * The order currently shown, replaced by each successful detail fetch; the click handlers and
     * payment read it and assume it is non-null.
     */
    private OrderInfo orderInfo;
    private BroadcastReceiver messageReceiver;
    /**
     * Overwritten by updateStatusView and read by onClick, so the buttons act on the status they
     * are labelled for.
     */
    private OrderStatus orderStatus = OrderStatus.CONFIRMING;
    private AfterPayStatus afterPayStatus = AfterPayStatus.NORMAL;
    /**
     * Id sent to the detail fetch and compared against the order id in incoming message
     * broadcasts.
     */
    private String orderId;
    /**
     * Created lazily by showLoading and reused for every later load, so only one dialog instance
     * exists.
     */
    private ProgressDialog progressDialog;
    /**
     * Set in loadData and false when the extra is absent.
     */
    private Boolean payFromMyOrders; // 是否从我的订单页面跳转过来

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_details;
    }

    @Override
    public void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        actionBar = (NewActionBar) findViewById(R.id.ordre_datails_action_bar);
        emptyLayout = (EmptyLayout) findViewById(R.id.order_details_loading);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.order_details_swipe);
        statusView = (OrderDetailsStatus) findViewById(R.id.order_details_number_status);
        moneyBtnView = (OrderMoneyBtnView) findViewById(R.id.order_details_cache);
        noButton = (TextView) findViewById(R.id.order_details_no);
        okButton = (TextView) findViewById(R.id.order_details_ok);
        statusLabel = (TextView) findViewById(R.id.order_details_status_lable);
        detailView = (OrderDetailsView) findViewById(R.id.order_details_date);
        scrollView = (ScrollView) findViewById(R.id.order_details_big_box);
        createTimeView = (TextView) findViewById(R.id.order_details_create_time);
    }

    @Override
    public void initListeners() {
        // Pull-to-refresh calls onRefresh, which disables the gesture until a detail callback
        // enables it again.
        swipeRefresh.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2,
                R.color.swiperefresh_color3, R.color.swiperefresh_color4);
        swipeRefresh.setOnRefreshListener(this);

        actionBar.setActionBarClickListener(new OnViewStateListener() {
            @Override
            public void onLeftImgClick(View view) {

            }

            @Override
            public void onCenterImgClick(View view) {

            }

            @Override
            public void onRightBtnClick(View view) {

            }

            @Override
            public void onTitleClick(View view) {

            }

            @Override
            public void onSubTitleClick(View view) {

            }

            @Override
            public void onReturnClick(View view) {
                // From the my-orders list, the list is marked as changed and the back stack is
                // used; any other entry opens the main screen and records where it was opened
                // from.
                if (payFromMyOrders) {
                    appContext.ordersChanged = true;
                    onBackPressed();
                } else {
                    ActivityNavigator.openMain(OrderDetailsActivity.this);
                    appContext.mainOpenedFrom = "orderdetail";
                }
            }
        });

        merchantInfoListener = new OnViewValueListener() {
            @Override
            public void onMerchantCheckClick(View view, int type, boolean state) {
            }

            @Override
            public void onMerchantClick(View view, int type, String merchantId) {
                ActivityNavigator.openMerchantHome(OrderDetailsActivity.this, type, merchantId, null);
            }
        };

        goodDetailListener = new OnViewRangeListener() {
            @Override
            public void onBodyClick(View view, int groupPosition, int childPosition) {
                // groupPosition indexes directly into the order's item list; childPosition is not
                // used.
                OrderItemInfo orderItemInfo = orderInfo.getItems().get(groupPosition);
                // The item's source type is set before it is handed to the item detail screen.
                orderItemInfo.setSourceType(ItemsSourceType.BX.getValueStr());
                MerchantInfo merchantInfo = orderInfo.getMerchant();
                //构造商家基本数据
                MerchantData merchantData = new MerchantData();
                merchantData.setMerchantImg(merchantInfo.getMerchantImg());
                merchantData.setMerchantName(merchantInfo.getMerchantName());
                merchantData.setMerchantId(merchantInfo.getId());
                //创建人信息
                String createAccount = orderItemInfo.getCreateAccount();
                //跳转
                ActivityNavigator.openItemDetail(OrderDetailsActivity.this, orderItemInfo, createAccount, merchantData);
            }

            @Override
            public void onImgClick(View view, int groupPosition, int childPosition) {
                // An image click acts the same as a body click.
                onBodyClick(view, groupPosition, childPosition);
            }
        };

        detailView.setOnMerchantInfoItemListener(merchantInfoListener);
        detailView.setOnGoodDetailBodyClickListener(goodDetailListener);

        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }

        });

        // Two actions are registered, but only the new-message action is handled; the other is
        // ignored on receipt.
        messageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equalsIgnoreCase("BC_NEW_MESSAGE_RECEIVED")) {
                    handleMessage(intent);
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BC_GET_PARTY_LIST_FAILED");
        intentFilter.addAction("BC_NEW_MESSAGE_RECEIVED");
        // The receiver stays registered until onDestroy unregisters it.
        registerReceiver(messageReceiver, intentFilter);

        noButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    private void handleMessage(Intent intent) {
        // The message is read from the same extra key that loadData uses for the order bean.
        RMessage rMessage = (RMessage) intent.getSerializableExtra("key_bundle_data");
        if (rMessage != null && !TextUtils.isEmpty(rMessage.getExtraInfo())) {
            // The extra info is a JSON string that Gson maps to ExtraInfo; its embedded order is
            // compared by id with the shown order.
            ExtraInfo extraInfo = new Gson().fromJson(rMessage.getExtraInfo(), ExtraInfo.class);
            if (extraInfo != null) {
                OrderInfo orderInfo = extraInfo.getRecommend();
                // Only a message about this order shows the progress dialog and starts a new
                // fetch; messages for other orders are dropped.
                if (orderInfo != null && orderInfo != null && TextUtils.equals(orderId, orderInfo.getId())) {
                    showLoading();
                    //网络耗时操作
                    initSwipeBack();
                }
            }
        }
    }


    private void showLoading() {
        // One dialog is built on first use and reused later, so repeated loads do not stack
        // dialogs.
        if (progressDialog == null) {
            progressDialog = DialogHelper.createProgressDialog(this, getString(R.string.error_please_wait));
        }
        progressDialog.show();
    }

    private void hideLoading() {
        // Safe to call when no dialog was ever created or it is already hidden, which lets every
        // callback and onDestroy call it unconditionally.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    @Override
    public void loadData() {
        // A bean in the intent takes priority over an order id; with neither, nothing is shown or
        // fetched.
        Serializable dataBeen = getIntent().getSerializableExtra("key_bundle_data");
        String orderId = getIntent().getStringExtra("key_order_id");
        // Defaults to false when the launcher did not pass the flag.
        payFromMyOrders = getIntent().getBooleanExtra("key_pay_from_myorders_page", false);

        // A passed-in order is drawn immediately without a network call, and its own id becomes
        // orderId for later refreshes.
        if (dataBeen != null && dataBeen instanceof OrderInfo) {
            orderInfo = (OrderInfo) dataBeen;
            this.orderId = orderInfo.getId();
            showOrderDetail(orderInfo);
        } else if (!TextUtils.isEmpty(orderId)) {
            // With only an id, the loading layout is shown and the content hidden until
            // detailCallback swaps them.
            this.orderId = orderId;
            emptyLayout.setVisibility(View.VISIBLE);
            swipeRefresh.setVisibility(View.GONE);
            //网络耗时操作
            initSwipeBack();
        }
    }

    /*
     * 刷新页面数据
     */
    public void showOrderDetail(OrderInfo orderInfo) {
        // Fills every sub-view from the same order, then derives the label and buttons from its
        // statuses.
        detailView.setData(orderInfo);
        statusView.setDate(orderInfo);
        moneyBtnView.setDate(orderInfo);
        moneyBtnView.setTextColor();
        updateStatusView(orderInfo);
    }

    public void updateStatusView(OrderInfo orderInfo) {
        int statusTextRes;
        int ok, no;
        // Both buttons default to contacting the merchant; each case overrides or clears one, and
        // 0 means hidden.
        ok = no = R.string.contact_to_merchant;
        // Stored in fields so a later click uses exactly these statuses.
        orderStatus = OrderStatus.getStatus(orderInfo.getStatus());
        afterPayStatus = AfterPayStatus.getStatus(orderInfo.getAfterStatus());

        // The creation time is shown whatever the statuses are.
        createTimeView.setText(DateUtils.formatTime(orderInfo.getCreateTime()));
        //售后状态
        if (afterPayStatus == AfterPayStatus.NORMAL) {
            // Used only when the after-sale status is NORMAL. For example, TO_BE_PAY sets the left
            // button to cancel and the right to pay, while CONFIRMING clears ok, leaving only the
            // contact-merchant button.
            switch (orderStatus) {
                case CONFIRMING:
                    statusTextRes = R.string.to_be_confirmed_status;
                    ok = 0;
                    break;
                case TO_BE_PAY:
                    statusTextRes = R.string.to_be_paid_status;
                    no = R.string.cancle_order;
                    ok = R.string.onclick_to_pay;
                    break;
                case PAYING:
                    statusTextRes = R.string.payment_ing_status;
                    ok = 0;
                    break;
                case PAY_FAILED:
                    statusTextRes = R.string.payment_fail_status;
                    ok = 0;
                    break;
                case REJECTED:
                    statusTextRes = R.string.merchants_refused_status;
                    ok = 0;
                    break;
                case PAYED:
                    statusTextRes = R.string.paid_status;
                    no = R.string.click_on_repay;
                    ok = R.string.click_on_consumer_code;
                    break;
                case FINISHED:
                    statusTextRes = R.string.consumption_status;
                    no = R.string.contact_to_merchant;
                    ok = R.string.share_to_friend;
                    break;
                case CANCELLED:
                    statusTextRes = R.string.cancelled_status;
                    ok = 0;
                    break;
                default:
                    // An unknown status passes 0 as the label resource and hides both buttons.
                    statusTextRes = no = ok = 0;
                    break;
            }
        } else {
            // Any after-sale state other than NORMAL takes precedence over the order status; every
            // branch here hides the right button.
            switch (afterPayStatus) {
                case TO_BE_REFUND:
                    statusTextRes = R.string.after_status_to_be_repay_hint;
                    ok = 0;
                    break;
                case REFUNDING:
                    statusTextRes = R.string.after_status_repaying_hint;
                    ok = 0;
                    break;
                case REFUND_FAIED:
                    statusTextRes = R.string.after_status_repay_failed_hint;
                    no = R.string.contact_to_kf;
                    ok = 0;
                    break;
                case REFUND_SUCCEED:
                    statusTextRes = R.string.after_status_repayed_hint;
                    no = R.string.contact_to_merchant;
                    ok = 0;
                    break;
                default:
                    statusTextRes = no = ok = 0;
                    break;
            }
        }

        // The label is set from the resource id chosen above.
        statusLabel.setText(statusTextRes);
        // A button with a label is shown again, and a button without one is hidden.
        if (no != 0) {
            // Visibility is set in both directions because a refresh can move the order to a state
            // with fewer buttons.
            noButton.setText(no);
            noButton.setVisibility(View.VISIBLE);
        } else {
            noButton.setVisibility(View.GONE);
        }
        if (ok != 0) {
            okButton.setText(ok);
            okButton.setVisibility(View.VISIBLE);
        } else {
            okButton.setVisibility(View.GONE);
        }

        // Content becomes visible only after the statuses have been rendered.
        scrollView.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The first-consumption check runs on every resume until the setting is stored.
        if (TextUtils.isEmpty(getSetting("KEY_FIRST_COMPLETE_CONSUMPTION"))) {
            appContext.checkFirstConsumption();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request code is paired with one result code; in these two branches the order is
        // fetched again.
        if (401 == requestCode && 408 == resultCode) {
            appContext.ordersChanged = true;
            this.initSwipeBack();
        } else if (412 == requestCode && 413 == resultCode) {
            initSwipeBack();
            // The questionnaire is offered only when the first-consumption flag equals "true" and
            // the finished flag has not been saved yet.
            if (!TextUtils.isEmpty(getSetting("KEY_FIRST_COMPLETE_CONSUMPTION"))
                    && TextUtils.equals(getSetting("KEY_FIRST_COMPLETE_CONSUMPTION"), "true")
                    && TextUtils.isEmpty(getSetting("key_finish_complete_consumption"))) {
                showQuestionnaireDialog();
            }

        } else if (requestCode == 417) {
            // This request code clears the checked-item box and the stored share description
            // whatever the result code.
            appContext.clearCheckedItems();
            saveSetting("key_publish_share_describe", "");
        } else if (requestCode == 448 && resultCode == 403) {
            // This pairing starts payment again, the same call the pay button makes.
            onPayClick();

        }
    }

    @Override
    public void onClick(View v) {
        // Only the two action buttons are routed; the left one passes isLeft true.
        if (v == noButton) {
            handleButtonClick(orderStatus, afterPayStatus, true);
        } else if (v == okButton) {
            handleButtonClick(orderStatus, afterPayStatus, false);
        }
    }

    /**
     * Mirrors the cases of updateStatusView, so each visible button label leads to the action
     * chosen here; a status not listed does nothing.
     */
    public void handleButtonClick(OrderStatus orderStatus, AfterPayStatus afterPayStatus, boolean isLeft) {
        // The merchant is turned into a chat user for every branch, including branches that do not
        // use it.
        User user = AppContext.toMerchantUser(orderInfo.getMerchant());
        if (afterPayStatus == AfterPayStatus.NORMAL) {
            switch (orderStatus) {
                case CONFIRMING:
                case PAYING:
                case PAY_FAILED:
                case REJECTED:
                case CANCELLED:
                    // In these states the only visible button is contact-merchant, so both buttons
                    // open the merchant chat.
                    ActivityNavigator.openChattingOrCard(this, user, user.getUserType());
                    break;
                case TO_BE_PAY:
                    if (isLeft) {
                        // The cancel request is sent only after the confirmation dialog is
                        // accepted; cancelCallback then leaves the page.
                        DialogHelper.createHtmlConfirmBuilder(this, appContext.getString(R.string.delete_orders_tip), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestOrderAction(appContext.getLoginUser(), orderInfo.getId(), orderInfo.getCode(), cancelCallback);
                            }
                        }).show();
                    } else {
                        String cancel = AppContext.getInstance().getResources().getString(R.string.login_cancel);
                        String goBdPhone = AppContext.getInstance().getResources().getString(R.string.go_bind_phone);
                        //检查是否有手机号
                        if (TextUtils.isEmpty(appContext.getLoginUser().getMobilePhone())) {
                            // Payment needs a bound mobile number; without one a dialog offers
                            // phone binding and payment does not start.
                            DialogHelper
                                    .createPictureTipTextBuilder(this,
                                            getString(R.string.phone_detail_bind_title),
                                            R.drawable.icon_binding_nomal,
                                            goBdPhone,
                                            cancel,
                                            getString(R.string.phone_detail_signed),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // 去绑定手机
                                                    ActivityNavigator.openBindingPhone(OrderDetailsActivity.this, OrderDetailsActivity.this.appContext.getLoginUser());
                                                }
                                            },
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    //Nothing to do ,just dismiss..
                                                }
                                            }).create().show();
                        } else {
                            onPayClick();
                        }
                    }
                    break;
                case PAYED:
                    if (isLeft) {
                        // A refund is requested only after confirmation; repayCallback reloads the
                        // page on success.
                        DialogHelper.createHtmlConfirmBuilder(this, appContext.getString(R.string.repay_orders_tip), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ApiRequests.applyForRepay(OrderDetailsActivity.this, appContext.getLoginAccount(), orderInfo.getId(), repayCallback);
                            }
                        }).show();
                    } else {
                        // The right button in the paid state opens the consumption QR code for
                        // this order.
                        ActivityNavigator.openConsumptionQrCode(this, orderInfo);
                    }
                    break;
                case FINISHED:
                    if (isLeft) {
                        // Here the merchant user type is passed explicitly instead of the user's
                        // own type.
                        ActivityNavigator.openChattingOrCard(this, user, UserType.MERCHANT.getValue());
                    } else {
                        //publish share
                        appContext.clearCheckedItems();
                        //add到临时盒子
                        for (OrderItemInfo item : orderInfo.getItems()) {
                            // Each item is given the merchant image and name before it goes into
                            // the shared checked-item box read by the share screen.
                            item.setMerchantImg(orderInfo.getMerchant().getMerchantImg());
                            item.setMerchantName(orderInfo.getMerchant().getMerchantName());
                            AppContext.addCheckedItem(item);
                        }
                        ActivityNavigator.openPublishShare(this, "1");
                    }
                    break;
            }
        } else {
            switch (afterPayStatus) {
                // All three refund states show only a contact-merchant label on the left button,
                // so they open the merchant chat.
                case TO_BE_REFUND:
                case REFUNDING:
                case REFUND_SUCCEED:
                    ActivityNavigator.openChattingOrCard(this, user, UserType.MERCHANT.getValue());
                    break;
                case REFUND_FAIED:
                    // Refund failure only shows a contact-support toast.
                    AppContext.showToast(R.string.contact_to_kf);
                    break;
            }
        }
    }

    public void requestOrderAction(User user, String orderId, String orderCode, BaseRequest callback) {
        // The user, order id and order code are passed to the cancel request unchanged, and the
        // result goes to callback.
        ApiRequests.cancelRecommend(user, orderId, orderCode, callback);
    }

    public void initSwipeBack() {
        // The single fetch path; it uses the orderId field, so loadData or a broadcast must have
        // set it first.
        ApiRequests.getRecommendById(orderId, null, detailCallback);
    }

    private BaseRequest cancelCallback = new BaseRequest() {
        @Override
        public void onSuccess(String result) {
            // The order list is marked as changed before the page closes so the list can reload.
            appContext.ordersChanged = true;
            onBackPressed();
            finish();
        }

        @Override
        public void onFailure(Object result) {
        }
    };

    private BaseRequest repayCallback = new BaseRequest() {
        @Override
        public void onSuccess(String result) {
            // After a refund request succeeds, this page is reloaded and the my-orders list is
            // flagged for refresh through a saved setting.
            AppContext.showToast(R.string.repay_order_succeed);
            onRefresh();
            saveSetting("key_my_orders_refresh", "true");
        }

        @Override
        public void onFailure(Object result) {
            AppContext.showToast(R.string.repay_order_failed);
        }

    };

    private BaseRequest detailCallback = new BaseRequest() {
        @Override
        public void onSuccess(String result) {
            hideLoading();
            // The response must contain a "recommend" object; a parse failure is only logged and
            // the previous order stays on screen.
            try {
                JSONObject parseObject = new JSONObject(result);
                JSONObject bodyData = parseObject.getJSONObject("recommend");
                // The freshly parsed order replaces orderInfo, so later clicks and payment see the
                // new status.
                orderInfo = new Gson().fromJson(bodyData.toString(), OrderInfo.class);
                showOrderDetail(orderInfo);
            } catch (Exception e) {
                LogUtils.logError("error on getting order detail");
            }
            // This undoes the disable from onRefresh so the user can pull again.
            if (swipeRefresh != null) {
                swipeRefresh.setEnabled(true);
                swipeRefresh.setRefreshing(false);
            }
            // The content is revealed even if parsing failed, replacing the loading layout shown
            // by loadData.
            emptyLayout.setVisibility(View.GONE);
            swipeRefresh.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFailure(Object result) {
            // On failure the refresh gesture is enabled again, but the layouts are not swapped.
            hideLoading();
            AppContext.showToast(getString(R.string.json_error));
            if (swipeRefresh != null) {
                swipeRefresh.setEnabled(true);
                swipeRefresh.setRefreshing(false);
            }
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initListeners.
        if (messageReceiver != null) {
            unregisterReceiver(messageReceiver);
        }
        // Dismisses any open progress dialog when the activity is destroyed.
        hideLoading();
    }

    //支付
    public void onPayClick() {
        //普通订单
        if (orderInfo.getType() != 1) {
            // Orders of type other than 1 go straight to payment; type 1 first needs a successful
            // id lookup through payCallback.
            ActivityNavigator.openWXPayEntry(this, orderInfo, true);
        } else {     //私约
            showLoading();
            ApiRequests.getIsprivatePartyById(orderId, payCallback);
        }
    }

    private BaseRequest payCallback = new BaseRequest() {
        @Override
        public void onSuccess(String result) {
            // Payment opens only after the lookup succeeds, and the current orderInfo is passed.
            hideLoading();
            ActivityNavigator.openWXPayEntry(OrderDetailsActivity.this, orderInfo, true);
        }

        @Override
        public void onFailure(Object result) {
            // A failed lookup only hides the dialog and leaves the page unchanged.
            hideLoading();
        }
    };

    private void showQuestionnaireDialog() {
        // Only the positive button has an action; the negative one passes null and just closes the
        // dialog.
        DialogHelper.createTwoButtonBuilder(this, getString(R.string.first_consumption_finish_tip),
                getString(R.string.first_consumption_go_look), getString(R.string.first_consumption_no_participate),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saving this flag before opening the page stops onActivityResult from
                        // offering the questionnaire again.
                        saveSetting("key_finish_complete_consumption", "true");
                        ActivityNavigator.openWebView(OrderDetailsActivity.this, buildQuestionUrl(), getString(R.string.questionnaire_title));
                    }
                }, null).show();
    }

    private String buildQuestionUrl() {
        StringBuilder sb = new StringBuilder();
        // Builds the query URL as base URL, sign, user id and questionnaire type, in that order.
        sb.append(Urls.GET_QUESTIONS);
        sb.append("?sign=");
        // The sign is computed over the login account, and the same account is sent as userid.
        sb.append(SignatureUtil.sign(appContext.getLoginAccount(), "YOUR_SIGN_KEY", "UTF-8"));
        sb.append("&userid=").append(appContext.getLoginAccount());
        sb.append("&qtype=1");
        return sb.toString();
    }


    @Override
    public void onRefresh() {
        // Shows the spinner and disables the gesture so a second pull cannot start another fetch
        // before a callback resets it.
        swipeRefresh.setRefreshing(true);
        swipeRefresh.setEnabled(false);
        initSwipeBack();
    }
}
