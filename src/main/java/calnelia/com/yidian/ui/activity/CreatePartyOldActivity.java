/*
 * Collects a party's title, type, payment mode, join limit, start date and goods, then publishes
 * it. Goods are chosen on other screens and re-read from appContext on every resume; their
 * earliest validity end caps the start date offered by the date picker. A subtitle click in the
 * action bar validates the form and builds a PartyData. A user with no album photos is sent to
 * pick one first, and the party waits in pendingData until result 407. createParty then either
 * hands a self-paid party to the publish screen or posts it through ApiRequests.addParty, whose
 * createCallback closes the screen on success. Party types come from appContext's cache or, when
 * that is empty, from a PartyTypeLoader that fetches them and stores them back into appContext.
 */
package calnelia.com.yidian.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;
import com.google.gson.reflect.TypeToken;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.base.BaseListLoader;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.bean.AlbumInfoList;
import calnelia.com.yidian.bean.ListEntity;
import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.bean.PartyData;
import calnelia.com.yidian.bean.PartyTypeInfo;
import calnelia.com.yidian.bean.PartyTypeList;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.bean.en.PartyPayType;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnTripleActionListener;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DateUtils;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.LogUtils;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.BottomPopupDialog;
import calnelia.com.yidian.ui.widget.DatePickerFragment;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.ui.widget.PartyMemberListBig;
import calnelia.com.yidian.ui.widget.SettingBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 开party
 */
public class CreatePartyOldActivity extends BaseActivity {

    private NewActionBar actionBar;
    private EditText editText;
    private TextView locationView;
    /**
     * Shows the character count of title; afterTextChanged refreshes it on every edit.
     */
    private TextView typedCountView;
    /**
     * 选择商品。
     */
    private SettingBar chosenItemsBar;
    /**
     * Visible only while at least one goods item is pending; tapping it opens the selected-goods
     * screen.
     */
    private LinearLayout chosenItemsBg;

    /**
     * Reused to show goods pictures: refreshOrderItems wraps each item image in a User as its head
     * image.
     */
    private PartyMemberListBig memberList;
    /**
     * 派对类型
     */
    private SettingBar partyTypeBar;
    /**
     * 支付方式
     */
    private SettingBar payTypeBar;
    /**
     * 参与人数
     */
    private SettingBar joinCountBar;
    /**
     * 选择派对时间
     */
    private SettingBar startTimeBar;
    private Toolbar toolbar;

    private ScrollView scrollView;
    private View horizontalLine;
    private LinearLayout editTextBg;
    /**
     * Anchor view passed to DialogHelper.showDialogIfValid when the goods-source popup opens.
     */
    private LinearLayout popupBody;
    /**
     * Shared by the type load and the addParty request; created on demand and dismissed through
     * dismissProgress or when the loader delivers.
     */
    private ProgressDialog progressDialog;
    /**
     * Non-null means a network fetch for types has been started; loadPartyTypes starts a new one
     * only while this is null, and the type bar clears it to allow a retry.
     */
    private PartyTypeLoader typeLoader;

    /**
     * Copy of the cached party types minus the first one whose choosable is "1"; stays null until
     * types are cached, and then publishing sends type "10001".
     */
    private ArrayList<PartyTypeInfo> typeList;

    private BottomPopupDialog popup;
    /**
     * Mirrors the edit text through onTextChanged; stays null until the first text change.
     */
    private String title;
    /**
     * Index into the filtered typeList, not into appContext's list; set from result 404 and 0 by
     * default.
     */
    private int selectedTypeIndex;
    /**
     * Integer value of a PartyPayType, set from result 405; it selects between the publish screen
     * and a direct addParty call and gates the join-count picker.
     */
    private int payType;
    /**
     * Earliest validity end of the pending goods, or null when there are none; onDateSet rejects
     * start dates after it.
     */
    private Calendar minStartCalendar;
    /**
     * Chosen start date; set to now in initListeners and replaced by the picker's Calendar once a
     * valid date is picked.
     */
    private Calendar startCalendar;
    /**
     * Party built at publish time and held while the user picks an avatar; submitted when result
     * 407 arrives with RESULT_OK.
     */
    private PartyData pendingData;
    /**
     * Handles the addParty reply. Both branches dismiss the progress dialog; success also sets two
     * settings flags to "true", clears pending orders and closes the screen.
     */
    private BaseRequest createCallback = new BaseRequest() {
        @Override
        public void onFailure(Object error) {
            AppContext.showToast(R.string.publish_party_error);
            dismissProgress();
        }

        @Override
        public void onSuccess(String result) {
            dismissProgress();
            AppContext.showToast(R.string.publish_party_success_ask_for_pay);
            saveSetting("KEY_NEW_PARTY_CREATED", "true");
            saveSetting("KEY_NEW_PARTY_CREATED_FOR_LIST", "true");
            appContext.clearPendingOrders();
            CreatePartyOldActivity.this.finish();
        }
    };

    /**
     * Binds every view field; the listeners set up in initListeners dereference these.
     */
    @Override
    public void initViews() {
        toolbar = (Toolbar) findViewById(R.id.create_party_toolbar);
        actionBar = (NewActionBar) findViewById(R.id.party_create_action_bar);
        editText = (EditText) findViewById(R.id.party_create_edit_text);
        locationView = (TextView) findViewById(R.id.party_create_location);
        typedCountView = (TextView) findViewById(R.id.create_party_typed_count);
        chosenItemsBar = (SettingBar) findViewById(R.id.party_create_choose_item_setting_bar);
        chosenItemsBg = (LinearLayout) findViewById(R.id.party_create_chose_item_horizontal_view_bg);
        memberList = (PartyMemberListBig) findViewById(R.id.party_create_chose_item_photo_view);
        partyTypeBar = (SettingBar) findViewById(R.id.party_create_party_type_setting_bar);
        payTypeBar = (SettingBar) findViewById(R.id.party_create_pay_type_setting_bar);
        joinCountBar = (SettingBar) findViewById(R.id.party_create_join_person_count_setting_bar);
        startTimeBar = (SettingBar) findViewById(R.id.party_create_start_time_setting_bar);
        scrollView = (ScrollView) findViewById(R.id.party_create_scroll_view);
        horizontalLine = findViewById(R.id.party_create_chose_item_horizontal_view_line);
        popupBody = (LinearLayout) findViewById(R.id.party_create_popup_body);
        editTextBg = (LinearLayout) findViewById(R.id.party_create_edit_text_bg);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_create_party;
    }

    /**
     * Only delegates; pending goods are cleared by the return click and by onKeyDown, not here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Replaced on each resume by appContext.getOrderItems(); publishing requires it to be
     * non-empty.
     */
    private List<OrderItemInfo> orderItems = new ArrayList<>();
    /**
     * 默认参与人数
     */
    private int joinLimit = 2;
    /**
     * Becomes true on the first onDateSet call; publishing shows a tip and reopens the picker
     * until then.
     */
    private boolean dateSelected = false;

    @Override
    public void initListeners() {
        // Only the subtitle and return clicks act; the other callbacks are left empty.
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

            // The subtitle click publishes the party. Checks run in order: title text, start
            // date, chosen goods. Only the first failing one shows a tip.
            @Override
            public void onSubTitleClick(View v) {

                // Emptiness is checked on the widget text, while the saved title comes from the
                // title field that mirrors it.
                if (!TextUtils.isEmpty(editText.getText())) {

                    if (dateSelected) {

                        if (orderItems != null && !orderItems.isEmpty()) {
                            PartyData partyData = new PartyData();
                            partyData.setPartyTitle(String.valueOf(title));
                            // Falls back to type id "10001" when no types have loaded; otherwise
                            // it sends the id at selectedTypeIndex.
                            partyData.setPartyType(String.valueOf((typeList == null ? "10001" :
                                    typeList.get(selectedTypeIndex).getId())));
                            partyData.setPartyPayType(String.valueOf(payType));
                            partyData.setCreateAccount(appContext.getLoginAccount());
                            partyData.setJoinLimit(String.valueOf(joinLimit));
                            partyData.setCityId(String.valueOf(appContext.getCityId()));
                            // DateUtils.formatDateTime turns the start date's millis into the
                            // string sent to the server.
                            partyData.setStartTime(DateUtils.formatDateTime(startCalendar.getTimeInMillis()));
                            partyData.setList(orderItems);
                            // An album count of 0 defers publishing: the party is parked in
                            // pendingData, and case 407 in onActivityResult submits it after the
                            // album screen returns OK.
                            if (appContext.getLoginUser().getAlbumCount() == 0) {//需要选择头像
                                pendingData = partyData;
                                ActivityNavigator.openPersonalAlbum(CreatePartyOldActivity.this, (AlbumInfoList) null, 2);
                            } else {
                                createParty(partyData);
                            }
                        } else {
                            AppContext.showToast(getString(R.string.party_create_tip_three));
                        }
                    } else {
                        AppContext.showToast(getString(R.string.party_create_tip_two));
                        // performClick routes to onClick, which opens the date picker so the user
                        // can fix the missing date right away.
                        startTimeBar.performClick();
                    }
                } else {
                    AppContext.showToast(getString(R.string.party_create_tip_one));
                }


            }

            @Override
            public void onReturnClick(View v) {
                // Leaving through the return click drops the goods picked for this party.
                onBackPressed();
                appContext.clearPendingOrders();
            }
        });

        // Tapping anywhere in the text area focuses the edit text and raises the soft keyboard, so
        // the small field need not be hit exactly.
        editTextBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.requestFocus();
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);

                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
            }
        });

        // While a finger is down on the edit text the ScrollView may not intercept, so drags
        // scroll the text instead of the page; returning false keeps normal touch handling.
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if( event.getAction() == MotionEvent.ACTION_DOWN){
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }else if( event.getAction() ==  MotionEvent.ACTION_UP){
                    scrollView.requestDisallowInterceptTouchEvent(false);
                }else if(  event.getAction() ==  MotionEvent.ACTION_MOVE) {
                }
                return false;
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Saved here on every change, so title is current by the time afterTextChanged
                // reads its length.
                title = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                typedCountView.setText(String.valueOf(title.length()));
            }
        });

        // Row height for the goods thumbnails, also passed to setItemHeight below.
        int itemHeight = getResources().getDimensionPixelSize(R.dimen.space_76);
        memberList.setIsShowTop(false);

        // 去掉GridView的外边距
        memberList.getGridView().setPadding(0, 0, 0, 0);
        // 去掉GridView的Tap焦点
        memberList.getGridView().setSelector(new ColorDrawable(Color.TRANSPARENT));

        memberList.getmBackground().setPadding(getResources().getDimensionPixelSize(R.dimen.space_32),
                getResources().getDimensionPixelSize(R.dimen.space_20),
                getResources().getDimensionPixelSize(R.dimen.space_40),
                getResources().getDimensionPixelSize(R.dimen.space_14));

        memberList.getmBackground().setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        memberList.setItemHeight(itemHeight);
        // Shows up to 5 thumbnails; refreshOrderItems sets the same value again after loading
        // goods.
        memberList.setNumber(String.valueOf(5));

        payTypeBar.setSubTitle(getString(R.string.party_me_pay));
        joinCountBar.setSubTitle(getString(R.string.default_party_person_count));

        // Must be set before updateStartTimeText, which formats startCalendar without a null
        // check.
        startCalendar = Calendar.getInstance();
        updateStartTimeText();
        loadPartyTypes();
        partyTypeBar .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With types loaded, the chooser opens on the current index. Otherwise the old
                // loader is dropped and loading restarts; if that loader already stored types in
                // appContext, the restart fills typeList from the cache without a new fetch.
                if (typeList != null && typeList.size() > 0) {
                    ActivityNavigator.openChoosePartyType(CreatePartyOldActivity.this, selectedTypeIndex);
                } else {
                    dismissProgress();
                    typeLoader = null;
                    loadPartyTypes();
                }
            }
        });

        payTypeBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openChoosePartyPayType(CreatePartyOldActivity.this, payType);
            }
        });

        // Builds the goods-source popup and the goods touch handlers despite its name.
        initSwipeBack();
        locationView.setText(appContext.getCityName());
        // The location view reaches onClick, which ignores it.
        locationView.setOnClickListener(this);
        joinCountBar.setOnClickListener(this);
        startTimeBar.setOnClickListener(this);
    }

    @Override
    public void loadData() {
    }

    /**
     * Load party types
     */
    private void loadPartyTypes() {
        if (appContext.getPartyTypes() != null && appContext.getPartyTypes().size() > 0) {
            if (this.typeList == null) {
                this.typeList = new ArrayList<>();
            }
            this.typeList.clear();
            for (PartyTypeInfo partyType: appContext.getPartyTypes()){
                this.typeList.add(partyType);
            }
            // 移除第一个 choosable 为 "1" 的类型
            for (int i = 0;i<this.typeList.size();i++){
                if (this.typeList.get(i).getChoosable().equals("1")){
                    this.typeList.remove(i);
                    break;
                }
            }
            partyTypeBar.setSubTitle(typeList.get(0).getTypeName());
        } else {
            // 还没有缓存任何信息

            if (this.typeLoader == null) {
                progressDialog = DialogHelper.createProgressDialog(this, getString(R.string.error_please_wait));
                progressDialog.show();
                this.typeLoader = new PartyTypeLoader(this, "cache_party_type");
                this.typeLoader.fetchFromNetwork();
                loadPartyTypes();
            }
        }
    }

    /**
     * Creates the popup once and wires the goods bar, the goods row and the thumbnail grid; only
     * the goods bar opens the popup.
     */
    public void initSwipeBack() {
        // Create Select Dialog
        if (this.popup == null) {
            // Items one and two open the collection and the shopping bag with mode 1 and the
            // current start time; both ask for login first and dismiss the popup before
            // navigating.
            this.popup = DialogHelper.createSelectDialog(this,
                    new int[]{R.string.party_create_popup_tip_one, R.string.party_create_popup_tip_two},
                    new OnTripleActionListener() {
                        @Override
                        public void onFirstItemClick(View v) {
                            DialogHelper.dismissDialogSafely(CreatePartyOldActivity.this, popup);
                            if (appContext.isLogin()) {

                                // Guards against a null start date so the goods screens always get
                                // a Date.
                                if (startCalendar == null) {
                                    startCalendar = Calendar.getInstance();
                                }

                                ActivityNavigator.openMyCollection(CreatePartyOldActivity.this, 1, startCalendar.getTime());
                            } else {
                                DialogHelper.showLoginDialog(CreatePartyOldActivity.this);
                            }
                        }

                        @Override
                        public void onSecondItemClick(View v) {
                            DialogHelper.dismissDialogSafely(CreatePartyOldActivity.this, popup);
                            if (appContext.isLogin()) {
                                if (startCalendar == null) {
                                    startCalendar = Calendar.getInstance();
                                }

                                ActivityNavigator.openMyShoppingBag(CreatePartyOldActivity.this, 1, startCalendar.getTime());
                            } else {
                                DialogHelper.showLoginDialog(CreatePartyOldActivity.this);
                            }
                        }

                        @Override
                        public void onCancelClick(View v) {
                            DialogHelper.dismissDialogSafely(CreatePartyOldActivity.this, popup);
                        }
                    });
        }
        chosenItemsBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the popup shows; peekDecorView returns null when
                // the window has no decor yet, and then the hide is skipped.
                View view = CreatePartyOldActivity.this.getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                DialogHelper.showDialogIfValid(popupBody, CreatePartyOldActivity.this, popup);
            }
        });

        chosenItemsBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openSelectedPartyGoods(CreatePartyOldActivity.this);
            }
        });

        // 只处理column的tap事件
        memberList.getGridView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Any finger-up on the thumbnail grid opens the selected goods; returning false
                // lets the grid handle the touch as usual.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    ActivityNavigator.openSelectedPartyGoods(CreatePartyOldActivity.this);
                }

                return false;
            }
        });
    }

    /**
     * Dispatches by request code: 404 sets the party type, 405 the pay type, 407 resumes a parked
     * publish and 414 closes the screen on OK. Results without RESULT_OK or without their extra
     * leave state untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            //选择派对类型
            case 404: {
                if (resultCode == RESULT_OK && data != null && data.getExtras().getSerializable("position") != null) {
                    // 必需判断data是否有效.
                    selectedTypeIndex = (int) data.getExtras().getSerializable("position");
                    partyTypeBar.setSubTitle(typeList.get(selectedTypeIndex).getTypeName());
                }
                break;
            }
            //选择支付类型
            case 405: {
                if (resultCode == RESULT_OK && data != null && data.getExtras().getSerializable("payType") != null) {

                    payType = (int) (data.getExtras().getSerializable("payType"));
                    // Ask-for-pay resets the count text and joinLimit to 2; onClick then refuses
                    // to open the count picker for this pay type.
                    if (payType == PartyPayType.AskForPay.getValue()) {
                        payTypeBar.setSubTitle(getString(R.string.party_other_pay));
                        joinCountBar.setSubTitle(getString(R.string.default_party_person_count));
                        joinLimit = 2;
                    } else {
                        payTypeBar.setSubTitle(getString(R.string.party_me_pay));
                    }

                }
                break;
            }

            case 407: {//选择头像的结果获取
                // Needs pendingData, which only the publish path with zero album photos sets.
                if (resultCode == RESULT_OK && pendingData != null) {
                    createParty(pendingData);
                }
                break;
            }
            case 414: {
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
            }
        }
    }


    /**
     * A "true" KEY_PUBLISH_SUCCEED flag is cleared before finish, so a later start of this screen
     * is not closed by the same flag; then goods are re-read in case they changed elsewhere.
     */
    @Override
    public void onResume() {
        super.onResume();

        String created = getSetting("KEY_PUBLISH_SUCCEED");
        if (!TextUtils.isEmpty(created) && TextUtils.equals(created, "true")) {
            this.saveSetting("KEY_PUBLISH_SUCCEED", "");
            finish();
        }

        // 重新加载一遍已经选择的商品.
        refreshOrderItems();
    }

    /**
     * 重新加载订单的对象.
     */
    private void refreshOrderItems() {

        // 初始化.
        if (orderItems == null) {
            orderItems = new ArrayList<>();
        }

        orderItems = appContext.getOrderItems();
        if (orderItems.size() > 0) {

            ArrayList<String> itemImgs = new ArrayList<>();

            // minStartCalendar ends as the earliest validity end among the goods. Example: goods
            // valid until 12:00 and 15:00, result 12:00.
            minStartCalendar = null;
            for (OrderItemInfo item: orderItems){

                itemImgs.add(item.getItemImg());
                // getAvlibleTime is compared as epoch millis against the current minimum.
                if (minStartCalendar == null || minStartCalendar.getTime().getTime() > item.getAvlibleTime()) {
                    minStartCalendar = Calendar.getInstance();
                    minStartCalendar.setTime(new Date(item.getAvlibleTime()));
                }
            }

            memberList.setNumber(String.valueOf(5));//设置为5个图片显示

            // Each image becomes a User with only a head image so the member grid can show goods
            // pictures.
            List<User> users=new ArrayList<>();//user对头像进行赋值，让其进行显示
            for (String img: itemImgs){
                User user=new User();
                user.setHeadImg(img);
                users.add(user);
            }
            memberList.setData("",users);
            horizontalLine.setVisibility(View.VISIBLE);
            chosenItemsBg.setVisibility(View.VISIBLE);
            // Posted so the scroll runs on a later pass of the main thread, after the goods row
            // made visible above has been laid out.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        } else {

            horizontalLine.setVisibility(View.GONE);
            chosenItemsBg.setVisibility(View.GONE);
        }
    }

    /**
     * Null data is ignored. MePay data goes to the publish screen without a server call here; any
     * other pay type posts through addParty with a progress dialog that createCallback dismisses.
     */
    private void createParty(PartyData data) {
        if (data != null) {
            if (TextUtils.equals(data.getPartyPayType(), String.valueOf(PartyPayType.MePay.getValue()))) {
                ActivityNavigator.openPublishParty(this, data);
            } else {
                if (progressDialog == null) {
                    progressDialog = DialogHelper.createProgressDialog(CreatePartyOldActivity.this,
                            this.getString(R.string.error_please_wait));
                }
                progressDialog.show();

                ApiRequests.addParty(data.getPartyTitle(), data.getPartyType(), data.getPartyPayType(), data.getCreateAccount(), data.getJoinLimit(), data.getCityId(), data.getStartTime(), data.getList(), createCallback);

            }
        }
    }

    /**
     * Safe to call at any time: a missing or hidden dialog is skipped.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Dismissing here keeps a showing progress dialog from outliving the activity's window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.dismissProgress();
    }

    /**
     * Handles the join-count and start-time bars; clicks on the location view fall through with no
     * action.
     */
    @Override
    public void onClick(View v) {

        if (v != locationView) {
            if (v == joinCountBar) {

                if (payType == PartyPayType.MePay.getValue()) {
                    // The picker is bounded to 2 to 50 and opens at the current joinLimit; the bar
                    // shows the value with the 人 suffix.
                    DialogHelper.createNumberPickerDialog(this, getString(R.string.party_person_numble), 2, 50, joinLimit, new DialogHelper.OnValueSelectedListener() {
                        @Override
                        public void onValueSelected(int value) {
                            joinLimit = value;
                            joinCountBar.setSubTitle(joinLimit + "人");
                        }
                    }).show();
                } else {
                    AppContext.showToast(R.string.party_ask_for_treat_limit_quantity);
                }
            } else if (v == startTimeBar) {
                showDatePicker();
            }
        }
    }

    /**
     * Fetches party types over the network with "cache_party_type" as its cache key, parses them
     * and stores the result in appContext.
     */
    private class PartyTypeLoader extends BaseListLoader<PartyTypeInfo> {

        @Override
        protected ListEntity<PartyTypeInfo> parseInBackground(String content) throws Exception {
            return this.parsePartyTypes(content);
        }

        public PartyTypeLoader(Context context, String cacheKey) {
            super(context, cacheKey);
        }

        @Override
        protected void fetchFromNetwork() {
            ApiRequests.getPartyType(this.getCallback());
        }

        /**
         * Reads the "partyTypes" array from the response JSON and maps it to PartyTypeInfo. Each
         * entity id is copied from the type id, and a null parse yields an empty list, so the
         * result is never null.
         */
        protected PartyTypeList parsePartyTypes(String content) throws Exception {
            JSONObject json = new JSONObject(content);
            String data = json.getJSONArray("partyTypes").toString();
            List<PartyTypeInfo> result;
            result = AppContext.fromJson(data, new TypeToken<List<PartyTypeInfo>>() {
            });//数据转化为PartyTypeInfo对象

            if (result != null) {
                for (PartyTypeInfo typeInfo : result) {
                    typeInfo.setEntityId(typeInfo.getId());
                }
            }

            if (result == null) {
                result = new ArrayList<>();
            }

            PartyTypeList list = new PartyTypeList();
            list.setList(result);
            return list;
        }

        @Override
        protected void onResultLoaded(List<PartyTypeInfo> list) {
            super.onResultLoaded(list);

            // Storing into appContext lets the next loadPartyTypes call fill typeList from the
            // cache.
            appContext.setPartyTypes(list);

            // Only the dialog is dismissed; typeList is not filled here but on the next type-bar
            // tap.
            if(progressDialog !=null) {
                progressDialog.dismiss();
            }
        }

        /**
         * Cached Serializable data is cast back to the PartyTypeList that parsePartyTypes
         * produces.
         */
        @Override
        protected ListEntity<PartyTypeInfo> toEntity(Serializable serializable) {
            return (PartyTypeList) serializable;
        }
    }

    /**
     * Opens the date-only picker seeded with the current start date. The options travel in the
     * fragment arguments under "SUBLIME_OPTIONS", and picks come back through datePickerCallback.
     */
    private void showDatePicker() {
        DatePickerFragment datePicker = new DatePickerFragment();
        datePicker.setCallback(datePickerCallback);

        Pair<Boolean, SublimeOptions> optionsPair = buildPickerOptions();

        if (!optionsPair.first) {
            Toast.makeText(this, "No pickers activated", Toast.LENGTH_SHORT).show();
            return;
        }

        // Valid options
        Bundle bundle = new Bundle();
        bundle.putParcelable("SUBLIME_OPTIONS", optionsPair.second);
        datePicker.setArguments(bundle);

        datePicker.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        datePicker.show(getSupportFragmentManager(), "SUBLIME_PICKER");
    }

    /**
     * Checks a picked date against the goods validity cap first, then against the current time; a
     * failing date shows a confirm dialog that resets the start date and reopens the picker.
     */
    DatePickerFragment.DatePickerCallback datePickerCallback = new DatePickerFragment.DatePickerCallback() {

        @Override
        public void onCancelled() {

        }

        @Override
        public void onDateSet(SelectedDate selectedDate, int hourOfDay, int minute,
                              SublimeRecurrencePicker.RecurrenceOption recurrenceOption,
                              String recurrenceRule) {
            LogUtils.logError("date selected!");

            dateSelected = true;

            // Example: goods valid until 12:00 and a pick of 15:00 gives 12:00 < 15:00, so the
            // dialog shows the cap and confirming sets the start to that cap.
            if (minStartCalendar != null && minStartCalendar.getTimeInMillis() < selectedDate.getFirstDate().getTimeInMillis()) {

                DialogHelper.createConfirmBuilder(CreatePartyOldActivity.this, "所选商品的最大有效期为" + DateUtils.formatDate(minStartCalendar.getTime()) + "，请重新选择。", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startCalendar = minStartCalendar;
                        updateStartTimeText();
                        startTimeBar.performClick();
                    }
                }).show();

                return;
            }

            // A pick earlier than now is rejected; confirming resets the start to now.
            if (new Date().getTime() > selectedDate.getFirstDate().getTimeInMillis()) {

                DialogHelper.createConfirmBuilder(CreatePartyOldActivity.this, "最早开始时间不能小于当前时间，请重新选择。", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startCalendar = Calendar.getInstance();
                        updateStartTimeText();
                        startTimeBar.performClick();
                    }
                }).show();

                return;
            }

            // Accepted only after both checks pass; the picker's Calendar becomes the stored
            // start.
            startCalendar = selectedDate.getFirstDate();
            updateStartTimeText();
        }
    };

    /**
     * Activates only the date picker and seeds it with startCalendar, creating it if null; the
     * returned flag is always true.
     */
    Pair<Boolean, SublimeOptions> buildPickerOptions() {
        int pickerDisplayOptions = 0;

        SublimeOptions options = new SublimeOptions();

        if (startCalendar == null) {
            startCalendar = Calendar.getInstance();
        }

        options.setDateParams(startCalendar);
        pickerDisplayOptions |= SublimeOptions.ACTIVATE_DATE_PICKER;

        options.setDisplayOptions(pickerDisplayOptions);

        // Valid options
        return new Pair<>(true, options);
    }

    /**
     * Shows the date part only, via DateUtils.formatDate; startCalendar must be non-null here.
     */
    private void updateStartTimeText() {
        String showTime = DateUtils.formatDate(startCalendar.getTime());
        startTimeBar.setSubTitle(showTime);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back clears pending goods before leaving, the same as the action bar's return click.
        // onBackPressed alone does not clear them.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            appContext.clearPendingOrders();
            this.onBackPressed();
            // Returning true consumes the back key, so the system's own back handling does not run
            // a second time.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
