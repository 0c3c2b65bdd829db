/*
 * Shows the detail screen for one party, identified by the id in the launching Intent. Each resume
 * fetches the party through ApiRequests.getPartyDetail, unless appContext.skipResumeRefresh is
 * set. The JSON is parsed on an AsyncTask worker into the shared `party` field, and onPostExecute
 * then fills the header, the photo banner, the two tab fragments and the bottom button. Scrolling
 * fades in the action bar and status bar background and, once the info fragment reports it has
 * loaded, switches the bar theme. Button, menu and subtitle actions branch on whether the
 * logged-in account created the party, and on its status, pay type and join status. Most
 * successful server actions call initSwipeBack again to reload, and `party` stays null until the
 * first response is parsed.
 */
package calnelia.com.yidian.ui.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.bean.BannerInfo;
import calnelia.com.yidian.bean.ExtraInfo;
import calnelia.com.yidian.bean.OrderInfo;
import calnelia.com.yidian.bean.PartyInfo;
import calnelia.com.yidian.bean.PartyTypeInfo;
import calnelia.com.yidian.bean.RMessage;
import calnelia.com.yidian.bean.ReportTypeInfo;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.bean.en.JoinStatus;
import calnelia.com.yidian.bean.en.OrderStatus;
import calnelia.com.yidian.bean.en.OutType;
import calnelia.com.yidian.bean.en.PartyPayType;
import calnelia.com.yidian.bean.en.PartyStatus;
import calnelia.com.yidian.bean.en.PartyType;
import calnelia.com.yidian.bean.en.PermissionStatus;
import calnelia.com.yidian.bean.en.UserType;
import calnelia.com.yidian.listener.OnScrollChangeListener;
import calnelia.com.yidian.listener.OnSwipeDirectionListener;
import calnelia.com.yidian.listener.OnViewIntListener;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DeviceUtils;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.LogUtils;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.fragment.BannerPagerFragment;
import calnelia.com.yidian.ui.fragment.PartyContentFragment;
import calnelia.com.yidian.ui.fragment.PartyInfoFragment;
import calnelia.com.yidian.ui.widget.EmptyLayout;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.ui.widget.NoScrollViewPager;
import calnelia.com.yidian.ui.widget.PartyUserItem;
import calnelia.com.yidian.ui.widget.StickScrollView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 约聚详情
 */

public class PartyDetailNewActivity extends BaseActivity {
    /** 一处Actionbar的高度*/
    private int actionBarHeight;
    /** 头部的外层（处理沉浸）*/
    private FrameLayout actionBarFrame;
    /** 通用标题栏*/
    private NewActionBar actionBar;
    /** 状态栏*/
    private FrameLayout statusBarView;
    /** 状态栏背景*/
    private FrameLayout statusBarBgView;
    /** 加载过程中的定制背景*/
    private View emptyLayoutBg;
    /** 加载过程中的框*/
    private EmptyLayout emptyLayout;
    /** body部分*/
    private RelativeLayout bodyLayout;
    /** 根部的rootLayout*/
    private LinearLayout rootLayout;
    /** 图片布局*/
    private FrameLayout photoLayout;
    /** 滑动部分*/
    private StickScrollView scrollView;
    /** 头像部分*/
    private PartyUserItem userItem;
    /** 约聚细节*/
    private LinearLayout detailLayout;
    /** 约聚细节用的切换*/
    private TextView signUpPeopleText;
    /** 约聚细节文字*/
    private TextView partyInfoText;
    /**
     * Pager holding the sign-up fragment at index 0 and the info fragment at index 1; its height
     * is set by hand through setPagerHeight whenever a tab is shown.
     */
    private NoScrollViewPager viewPager;
    private LinearLayout tabView;
    /**
     * Shows the party title, or an empty string when the title is empty; filled in
     * fillPartyDetail.
     */
    private TextView userDesText;
    /** 报名参与*/
    private TextView bottomNavText;
    /** 安全规则图片*/
    private RelativeLayout ruleLayout;
    /**
     * Clicking this or the rule layout itself hides the rule overlay through takePhoto(false).
     */
    private ImageView ruleCloseImg;
    /**
     * Opens the rule overlay through takePhoto(true), which also hides the bottom button and
     * action bar and enters full screen.
     */
    private ImageView ruleBtnImg;
    /** 举报*/
    private TextView reportText;
    /** 屏蔽*/
    private TextView blockText;

    /**
     * Built once, on the first report-options response whose first entry has an id, then reused
     * for later reports.
     */
    private AlertDialog reportDialog;
    /**
     * Inflated from widget_reporter inside createReportBuilder; every report-kind view below is
     * looked up from it.
     */
    private View reportContentView;
    /**
     * Six label slots; slot n is bound to reportTypes entry n-1 only when the list has at least n
     * entries, and otherwise the field stays null.
     */
    private TextView reportKindFirst;
    private TextView reportKindSecond;
    private TextView reportKindThird;
    private TextView reportKindFourth;
    private TextView reportKindFifth;
    private TextView reportKindSixth;
    private EditText reportEditText;
    /**
     * Background rows paired one-to-one with the six labels above; a click on a row toggles the
     * selection of its label.
     */
    private RelativeLayout reportFirstBg;
    private RelativeLayout reportSecondBg;
    private RelativeLayout reportThirdBg;
    private RelativeLayout reportFourthBg;
    private RelativeLayout reportFifthBg;
    private RelativeLayout reportSixthBg;
    /**
     * One-based index of the chosen report kind, with 0 meaning none; the confirm button sends
     * reportTypes.get(selectedReportIndex - 1), so slot 1 maps to list entry 0.
     */
    private int selectedReportIndex;
    /**
     * Parsed from the reportOptions array; entries longer than three characters have a line break
     * inserted before they are bound to the labels.
     */
    private List<ReportTypeInfo> reportTypes;
    /**
     * Confirm submits the report only when a kind is selected; cancel just dismisses the dialog.
     */
    private DialogInterface.OnClickListener reportConfirmListener;
    private DialogInterface.OnClickListener reportCancelListener;

    /**
     * Null until the first detail response is parsed; written on the AsyncTask worker thread and
     * read on the main thread afterwards.
     */
    private PartyInfo party;
    /**
     * Created on the first tap of the right action-bar button, so its item list reflects the party
     * as it was at that moment.
     */
    private ListPopupWindow actionBarPopup;
    /**
     * Same list object the pager adapter reads from; index order must match TAB_SIGN_UP and
     * TAB_PARTY_INFO.
     */
    private List<Fragment> fragments;
    private PartyContentFragment contentFragment;
    private PartyInfoFragment infoFragment;
    private PartyPagerAdapter pagerAdapter;
    /**
     * Held weakly; setupPhotoPager creates the fragment, and updateTitleAlpha reads it while the
     * user scrolls.
     */
    private WeakReference<BannerPagerFragment> photoFragment;
    /**
     * Opens the image browser at the tapped banner; it is attached to the photo fragment in
     * setupPhotoPager.
     */
    private OnViewIntListener photoClickListener;

    /**
     * Page indices into the pager; they must follow the order in which setupViewPager adds the
     * fragments.
     */
    public static int TAB_SIGN_UP = 0;
    public static int TAB_PARTY_INFO = 1;

    /**
     * Filled by orderDetailCallback and handed to the payment entry screen by openRecommendOrder.
     */
    private OrderInfo recommendOrder;
    /**
     * Replaced by a new dialog on each showLoadingDialog2 call; dismissLoadingDialog2 acts only on
     * the most recent one.
     */
    private ProgressDialog loadingDialog;
    /**
     * False until the banner fragment has been committed once; after that a refresh only reloads
     * its pages.
     */
    private boolean isPhotoShown = false;
    /**
     * Read from the "key_party_id" extra in loadData, defaulting to 0 when the extra is absent.
     */
    private long partyId;
    /**
     * Read again in initListeners before it is used to size the status bar views.
     */
    private int statusBarHeight = DeviceUtils.getStatusBarHeight();
    private int headerScrollLimit = 250;
    /**
     * Scroll distance in pixels at which the header fade reaches full opacity, once the action bar
     * height is subtracted; see onScrollChanged.
     */
    private int headerTransitionHeight = 255;
    private boolean isPayOrderShown = false;
    /**
     * Stays false until the info fragment reports it has loaded, so scroll events before that
     * change only alpha and not the bar theme.
     */
    private boolean isScrollListenerReady = false;
    /**
     * Decides whether the block button may show; set from the "key_into_party_type" extra in
     * loadData.
     */
    private boolean isJoinable = false;
    /**
     * Registered in initListeners and unregistered in onDestroy.
     */
    private BroadcastReceiver messageReceiver;

    /**
     * Binds every view from activity_party_detail_new; the listener setup and the fill methods
     * that run later assume these lookups succeeded.
     */
    @Override
    public void initViews() {
        actionBarFrame = (FrameLayout) findViewById(R.id.new_party_detail_action_bar_frame);
        actionBar = (NewActionBar) findViewById(R.id.new_party_detail_action_bar);
        statusBarView = (FrameLayout) findViewById(R.id.new_party_detail_status_bar);
        statusBarBgView = (FrameLayout) findViewById(R.id.new_party_detail_status_bar_bg);
        emptyLayoutBg = findViewById(R.id.new_party_empty_layout_bg);
        emptyLayout = (EmptyLayout) findViewById(R.id.new_party_empty_layout);
        bodyLayout = (RelativeLayout) findViewById(R.id.new_party_detail_body);
        rootLayout = (LinearLayout) findViewById(R.id.new_party_detail_root);
        photoLayout = (FrameLayout) findViewById(R.id.new_party_photo_layout);
        scrollView = (StickScrollView) findViewById(R.id.new_party_detail_scroll_view);
        userItem = (PartyUserItem) findViewById(R.id.new_party_detail_user_item);
        detailLayout = (LinearLayout) findViewById(R.id.new_party_detail_layout);

        signUpPeopleText = (TextView) findViewById(R.id.new_party_detail_sign_up_people);
        partyInfoText = (TextView) findViewById(R.id.new_party_detail_party_info);
        viewPager = (NoScrollViewPager) findViewById(R.id.new_party_detail_viewpager);
        tabView = (LinearLayout) findViewById(R.id.new_party_detail_tab_view);

        userDesText = (TextView) findViewById(R.id.new_party_detail_user_des);
        bottomNavText = (TextView) findViewById(R.id.new_party_detail_bottom_nav);
        ruleLayout = (RelativeLayout) findViewById(R.id.new_party_detail_show_rule_body);
        ruleCloseImg = (ImageView) findViewById(R.id.new_party_detail_show_rule_close);
        ruleBtnImg = (ImageView) findViewById(R.id.new_party_detail_show_rule_btn);
        reportText = (TextView) findViewById(R.id.new_party_detail_report_text);
        blockText = (TextView) findViewById(R.id.new_party_detail_block);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_party_detail_new;
    }

    /**
     * Sizes the status bar placeholders, wires the action bar, scroll view and click targets,
     * registers the message receiver and builds the pager, in that order.
     */
    @Override
    public void initListeners() {
        statusBarHeight = DeviceUtils.getStatusBarHeight();

        //设置虚拟栏的高度
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            // From API 20 up, both placeholders are sized to the real status bar height; on older
            // versions they are hidden and take no space.
            RelativeLayout.LayoutParams statusBarParms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
            statusBarView.setLayoutParams(statusBarParms);
            statusBarBgView.setLayoutParams(statusBarParms);
        }else {
            statusBarView.setVisibility(View.GONE);
            statusBarBgView.setVisibility(View.GONE);
        }
        actionBar.setActionBarClickListener(new OnViewStateListener() {
            @Override
            public void onLeftImgClick(View v) {
            }

            @Override
            public void onCenterImgClick(View v) {
            }

            @Override
            public void onRightBtnClick(View v) {
                // Toggles the popup menu anchored to the right button; see showActionBarDialog.
                showActionBarDialog(v);
            }

            @Override
            public void onTitleClick(View v) {
            }

            @Override
            public void onSubTitleClick(View v) {
                // The subtitle acts as a quit button for non-creators only; this dereferences
                // party, so it expects the detail to have loaded.
                if (!party.getCreateAccount().equals(appContext.getLoginAccount())) {
                    confirmQuitParty();
                }
            }
            @Override
            public void onReturnClick(View v) {
                onBackPressed();
            }
        });
        // The bar starts in the white theme over the transparent header.
        updateActionBarTheme(false);
        setupScrollView();
        // All of these targets route to onClick below, which tells them apart by reference.
        signUpPeopleText.setOnClickListener(this);
        partyInfoText.setOnClickListener(this);
        bottomNavText.setOnClickListener(this);
        ruleCloseImg.setOnClickListener(this);
        ruleLayout.setOnClickListener(this);
        ruleBtnImg.setOnClickListener(this);
        reportText.setOnClickListener(this);
        blockText.setOnClickListener(this);

        //注册新消息接收Receiver
        registerMessageReceiver();
        // Runs after setupScrollView, so the tab listener set there can already call the fragment
        // show methods.
        setupViewPager();
        setupUserItemListener();
    }

    /**
     * Only the avatar click does anything: it opens the creator's personal card. It sets
     * skipResumeRefresh so that coming back from the card does not reload the party.
     */
    private void setupUserItemListener() {
        userItem.setOnPartyUserItemListener(new OnSwipeDirectionListener() {
            @Override
            public void onRowClick(View view, int position) {
            }

            @Override
            public void onAvatarClick(View view, int position) {
                // Ignored until the detail has loaded and carries a creator user.
                if (party == null || party.getCreateUser() == null) {
                    return;
                }
                appContext.skipResumeRefresh = true;
                ActivityNavigator.openPersonalCard(PartyDetailNewActivity.this,
                        party.getCreateAccount());
            }

            @Override
            public void onLeftImgClick(View view, int position) {
            }
        });
    }

    /**
     * 注册新消息广播接收器
     */
    private void registerMessageReceiver() {
        // Reacts only to the BC_NEW_MESSAGE_RECEIVED action, compared without regard to case.
        messageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equalsIgnoreCase("BC_NEW_MESSAGE_RECEIVED")) {
                    handleNewMessage(intent);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("BC_NEW_MESSAGE_RECEIVED");
        registerReceiver(messageReceiver, filter);
    }

    /**
     * Reads an RMessage from the "key_bundle_data" extra and parses its extra-info JSON into
     * ExtraInfo with Gson. When the message concerns the party on screen, this reloads the detail
     * and sets appContext.partyChanged; messages for other parties, or arriving before the party
     * has loaded, are ignored.
     */
    private void handleNewMessage(Intent intent) {
        RMessage message = (RMessage) intent.getSerializableExtra("key_bundle_data");
        if (message != null && !TextUtils.isEmpty(message.getExtraInfo())) {
            ExtraInfo extraInfo = new Gson().fromJson(message.getExtraInfo(), ExtraInfo.class);

            if (extraInfo != null && extraInfo.getParty() != null) {
                PartyInfo partyInfo = extraInfo.getParty();
                // Matches by id, so only news about this same party triggers a reload.
                if (partyInfo != null && this.party != null && partyInfo.getId() == this.party.getId()) {
                    initSwipeBack();
                    appContext.partyChanged = true;
                }
            }
        }

    }

    /**
     * Sets up the header fade: the bar and status bar background start fully transparent and fade
     * in as the content scrolls. It also sets the detail padding, the click-through area, and the
     * tab clicks coming from the sticky scroll view.
     */
    private void setupScrollView() {
        actionBar.setThemeBlue();
        actionBar.getLine1().setVisibility(View.GONE);
        actionBar.getBackgroundItem().setAlpha(0);
        statusBarView.setAlpha(0);

        // Posted so the read happens after the first layout pass; before layout the measured
        // height is still 0.
        actionBar.post(new Runnable() {
            @Override
            public void run() {
                actionBarHeight = actionBar.getMeasuredHeight();
            }
        });
        scrollView.setScrollViewListener(new OnScrollChangeListener() {
            @Override
            public void onOverScrolled(boolean enable) {
            }

            @Override
            public void onScrollChanged(ScrollView scrollView, int x, int y, int oldX, int oldY) {
                // Opacity grows linearly with scroll. With a 95 px bar the divisor is 255 - 95 =
                // 160, so y = 80 gives 0.5 and y = 96 gives 0.6.
                float alpha = (float) y / (headerTransitionHeight - actionBar.getHeight());
                actionBar.getBackgroundItem().setAlpha(alpha);
                statusBarView.setAlpha(alpha);

                if (isScrollListenerReady) {
                    // At 0.6 opacity or more the bar switches to the blue theme on white; below
                    // that it uses the white theme on a transparent background.
                    updateActionBarTheme(alpha >= 0.6);
                }
            }
        });
        // Move events update the photo overlay offset live. On finger up, a polling message is
        // scheduled so the offset is applied again once a fling has stopped. Returning false lets
        // the scroll view still handle every touch.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        updateTitleAlpha(scrollView.getScrollY());
                        break;
                    case MotionEvent.ACTION_UP:
                        //保证最终有个值
                        scrollHandler.sendMessageDelayed(scrollHandler
                                .obtainMessage(CLEAR_ACT, v), 10);
                        break;
                }
                return false;
            }
        });

        // Top padding pushes the detail content down to start near the bottom of the photo. For
        // example, a 600 px image height, a 96 px space_96 and a 48 px status bar give 600 - 96 -
        // 48 = 456 px.
        detailLayout.setPadding(0, appContext.getMediumImageHeight() - getResources().getDimensionPixelOffset(R.dimen.space_96) - statusBarHeight, 0, 0);
        // The click-through area is the screen width by the photo height, matching the photo
        // layout placed behind the scroll content.
        scrollView.setClickThroughSize((int) appContext.getScreenWidth(), appContext.getMediumImageHeight());
        scrollView.setOnTouchInvalidPositionListener(new StickScrollView.OnTouchInvalidPositionListener() {
            @Override
            public boolean onTouchInvalidPosition(int motionEvent) {
                return false;
            }
        });
        // Tab clicks reported by the sticky scroll view take the same path as taps on the tab
        // labels in onClick.
        scrollView.setOnTabClickListener(new StickScrollView.OnTabClickListener() {
            @Override
            public void onTabClick(int tabIndex) {
                if (TAB_SIGN_UP == tabIndex) {
                    showSignUpTab();
                    updateTabStyle(TAB_SIGN_UP);
                } else {
                    showInfoTab();
                    updateTabStyle(TAB_PARTY_INFO);
                }
            }
        });
    }

    /**
     * Reuses existing fragment instances, but builds a new list and adapter each time it runs. The
     * info fragment's loaded callback ends the loading state: it scrolls to the top, enables theme
     * switching, shows the root layout and hides both loading views.
     */
    private void setupViewPager() {
        if (viewPager != null) {
            if (contentFragment == null) {
                contentFragment = new PartyContentFragment();
            }
            if (infoFragment == null) {
                infoFragment = new PartyInfoFragment();
            }
            fragments = new ArrayList<Fragment>();
            fragments.add(contentFragment);
            fragments.add(infoFragment);
            pagerAdapter = new PartyPagerAdapter(getSupportFragmentManager());
            pagerAdapter.setFragments(fragments);
            viewPager.setAdapter(pagerAdapter);
            infoFragment.setInfoLoadedListener(new PartyInfoFragment.OnInfoLoadedListener() {
                @Override
                public void onInfoLoaded() {
                    scrollToTop();
                    isScrollListenerReady = true;
                    updateActionBarTheme(false);
                    // The root stays hidden, and the empty layout keeps showing, until this first
                    // load callback arrives.
                    rootLayout.setVisibility(View.VISIBLE);
                    emptyLayoutBg.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                }
            });
        }

    }

    /**
     * Reads only the intent extras; the network load itself starts from onResume.
     */
    @Override
    public void loadData() {
        partyId = getIntent().getLongExtra("key_party_id", 0);
        // With no "key_into_party_type" extra the party is joinable. With "0" it is not. Any other
        // value leaves the false default, so "1" also gives false.
        if(getIntent().getStringExtra("key_into_party_type") != null){
            if(TextUtils.equals(getIntent().getStringExtra("key_into_party_type"),"0")){
                isJoinable = false;
            }
        }else {
            isJoinable = true;
        }
    }

    /**
     * Reloads on every resume, including the first. skipResumeRefresh is a one-shot flag set
     * before opening screens whose return should not reload; it is cleared here when consumed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!appContext.skipResumeRefresh) {
            //刷新
            initSwipeBack();
        } else {
            appContext.skipResumeRefresh = false;
        }

    }

    /**
     * 初始化约聚详细信息
     */
    public void initSwipeBack() {
        if (appContext.getLoginUser() != null) {
            ApiRequests.getPartyDetail(appContext.getLoginAccount(), partyId + "", refreshCallback);
        }else{
            ApiRequests.getPartyDetail("", partyId + "", refreshCallback);
        }
    }

    /**
     * Failures are ignored, so the previous content, or the loading layout on the first load,
     * stays on screen.
     */
    private BaseRequest refreshCallback = new BaseRequest() {
        @Override
        public void onFailure(Object cancelTag) {
        }

        @Override
        public void onSuccess(String response) {
            loadPartyFromJson(response);
        }
    };

    /**
     * Parses on a worker thread. The response must hold a "party" object; if the string is empty
     * or parsing throws, party keeps its previous value and the error is only logged.
     * onPostExecute runs on the main thread, where fillPartyDetail returns early while party is
     * null, and the tab style is reset to sign-up either way.
     */
    private void loadPartyFromJson(final String jsonStr) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (!TextUtils.isEmpty(jsonStr)) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        JSONObject partyObj = jsonObject.getJSONObject("party");
                        party = new Gson().fromJson(partyObj.toString(), PartyInfo.class);
                    } catch (Exception e) {
                        LogUtils.logError("**" + e.toString());
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                super.onPostExecute(v);
                fillPartyDetail();
                if (party != null) {
                    updateBottomButton();
                }
                updateTabStyle(TAB_SIGN_UP);
            }
        }.execute();
    }

    /**
     * Both branches show the button; they differ only in how its label is chosen.
     */
    private void updateBottomButton(){
        if (party.getCreateAccount().equals(appContext.getLoginAccount())) {
            setupCreatorButton();
            bottomNavText.setVisibility(View.VISIBLE);
        } else {
            setupJoinerButton();
            bottomNavText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * For the creator the label is chosen by party status: canceled, started, or the default start
     * label for any other status.
     */
    private void setupCreatorButton() {
        int stringId = R.string.party_creater_start;
        PartyStatus status = PartyStatus.getStatus(party.getStatus());
        if (status == PartyStatus.CANCELED) {
            stringId = R.string.party_creater_quit;
        } else if (status == PartyStatus.STARTED) {
            stringId = R.string.party_creater_succeed;
        } else {
            if (party.getPayType() == PartyPayType.AskForPay.getValue()) {
                if (party.getJoinNum() > 1) {
                }
            }
        }
        if (stringId != 0 && bottomNavText != null) {
            bottomNavText.setText(stringId);
        }
        if (actionBar != null) {
            isPayOrderShown = true;
        }
    }

    public void showBottomNav() {
        bottomNavText.setVisibility(View.VISIBLE);
    }

    /**
     * Picks the joiner's label by party status first, then by pay type and join status. For
     * AskForPay: CONFIRMED gives party_ask_for_pay, QUIT gives party_quited, NORMAL gives
     * party_take_party_in, CONFIRMING keeps the default party_confirming, and any other value
     * gives 0, which leaves the current text untouched. For other pay types, NORMAL gives
     * party_join, QUIT gives party_quited and CONFIRMED gives party_waiting_start.
     */
    private void setupJoinerButton() {
        int stringId = R.string.party_confirming;
        PartyStatus status = PartyStatus.getStatus(party.getStatus());
        JoinStatus joinStatus = JoinStatus.getStatus(party.getIsJoin());
        if (status == PartyStatus.CANCELED) {
            stringId = R.string.party_creater_quit;
        } else if (status == PartyStatus.STARTED) {
            stringId = R.string.party_others_succeed;
        } else {//STATUS_NORMAL
            if (party.getPayType() == PartyPayType.AskForPay.getValue()) {
                if (joinStatus == JoinStatus.CONFIRMING) {
                } else if (joinStatus == JoinStatus.CONFIRMED) {
                    stringId = R.string.party_ask_for_pay;
                } else if (joinStatus == JoinStatus.QUIT) {
                    stringId = R.string.party_quited;
                } else if (joinStatus == JoinStatus.NORMAL) {
                    stringId = R.string.party_take_party_in;
                } else {
                    stringId = 0;
                }
            } else {
                if (joinStatus == JoinStatus.NORMAL) {
                    stringId = R.string.party_join;
                } else if (joinStatus == JoinStatus.QUIT) {
                    stringId = R.string.party_quited;
                } else if (joinStatus == JoinStatus.CONFIRMED) {
                    stringId = R.string.party_waiting_start;
                }
            }
        }


        // A zero id means "keep whatever label is already shown".
        if (stringId != 0 && bottomNavText != null) {
            bottomNavText.setText(stringId);
        }
        if (actionBar != null) {
            if (party.getRecommend() != null && party.getRecommendId() != 0
                    && party.getPayType() == PartyPayType.AskForPay.getValue()
                    && joinStatus == JoinStatus.CONFIRMED) {
                isPayOrderShown = true;
            }
        }
    }

    /**
     * Blue puts a white frame behind the blue theme and uses the black more icon; otherwise the
     * frame is transparent, the theme is white and the icon is white. For non-creators on an
     * AskForPay or MePay party that is neither canceled nor started, the quit subtitle shows when
     * the join status is anything other than QUIT or NORMAL; tapping it runs confirmQuitParty.
     * Before Lollipop the bottom line shows only in the blue theme. With no party loaded, only the
     * frame and theme change.
     */
    private void updateActionBarTheme(boolean isBlue) {
        if (isBlue) {
            actionBarFrame.setBackgroundResource(R.color.white);
            actionBar.setThemeBlue();
            if (party != null) {
                if (!party.getCreateAccount().equals(appContext.getLoginAccount())) {
                    PartyStatus status = PartyStatus.getStatus(party.getStatus());
                    if (status == PartyStatus.CANCELED) {
                        actionBar.setSubTitle("");
                    } else if (party.getPayType() == PartyPayType.AskForPay.getValue()) {
                        if (JoinStatus.getStatus(party.getIsJoin()) != JoinStatus.QUIT && JoinStatus.getStatus(party.getIsJoin()) != JoinStatus.NORMAL && PartyStatus.getStatus(party.getStatus()) != PartyStatus.STARTED) {
                            showQuitSubtitle();
                        } else {
                            actionBar.setSubTitle("");
                        }
                    } else if (party.getPayType() == PartyPayType.MePay.getValue()) {
                        if (JoinStatus.getStatus(party.getIsJoin()) != JoinStatus.QUIT && JoinStatus.getStatus(party.getIsJoin()) != JoinStatus.NORMAL && PartyStatus.getStatus(party.getStatus()) != PartyStatus.STARTED) {
                            showQuitSubtitle();
                        } else {
                            actionBar.setSubTitle("");
                        }
                    }
                } else {
                    // The creator gets the more icon, whose popup offers closing the party, and
                    // never the quit subtitle.
                    actionBar.setImgRight(R.drawable.icon_more_black);
                    actionBar.setSubTitle("");
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    actionBar.getLine1().setVisibility(View.VISIBLE);
                }
            }
        } else {
            actionBarFrame.setBackgroundResource(R.color.transparent);
            actionBar.setThemeWhite();
            if(party != null) {
                if (!party.getCreateAccount().equals(appContext.getLoginAccount())) {
                    PartyStatus status = PartyStatus.getStatus(party.getStatus());
                    if (status == PartyStatus.CANCELED) {
                        actionBar.setSubTitle("");
                    } else if (party.getPayType() == PartyPayType.AskForPay.getValue()) {
                        if (JoinStatus.getStatus(party.getIsJoin()) != JoinStatus.QUIT && JoinStatus.getStatus(party.getIsJoin()) != JoinStatus.NORMAL && PartyStatus.getStatus(party.getStatus()) != PartyStatus.STARTED) {
                            showQuitSubtitle();
                        } else {
                            actionBar.setSubTitle("");
                        }
                    } else if (party.getPayType() == PartyPayType.MePay.getValue()) {
                        if (JoinStatus.getStatus(party.getIsJoin()) != JoinStatus.QUIT && JoinStatus.getStatus(party.getIsJoin()) != JoinStatus.NORMAL && PartyStatus.getStatus(party.getStatus()) != PartyStatus.STARTED) {
                            showQuitSubtitle();
                        } else {
                            actionBar.setSubTitle("");
                        }
                    }
                } else {
                    actionBar.setImgRight(R.drawable.icon_more_white);
                    actionBar.setSubTitle("");
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    actionBar.getLine1().setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * Sets the quit text; a tap on it is handled by onSubTitleClick in initListeners.
     */
    private void showQuitSubtitle() {
        actionBar.setSubTitle(getString(R.string.party_quit));
    }

    /**
     * Turns every party image URL into a BannerInfo and sizes the photo area to the medium image
     * height, minus the status bar below Lollipop. The first call creates and commits the banner
     * fragment with these pages and sets its click listener. Later calls only pass the new pages
     * to loadPages. Nothing happens while the activity is finishing.
     */
    private void setupPhotoPager() {
        if (party != null ) {
            ArrayList<BannerInfo> infoList = new ArrayList<>();
            for (String imgUrl : party.getPartyImgs()) {
                BannerInfo info = new BannerInfo();
                info.setBannerImg(imgUrl);
                infoList.add(info);
            }
            int screenHeight = appContext.getMediumImageHeight();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                screenHeight -= statusBarHeight;
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, screenHeight);
            if (photoLayout != null) {
                photoLayout.setLayoutParams(layoutParams);
            }

            Bundle args = new Bundle();
            args.putSerializable("pages_data", infoList);
            args.putBoolean("pages_is_blur", false);
            args.putBoolean("pages_show_layer", true);
            if (!isPhotoShown) {
                if (photoFragment == null) {
                    BannerPagerFragment fragment = new BannerPagerFragment();
                    photoFragment = new WeakReference<BannerPagerFragment>(fragment);
                }
                if (!isFinishing()) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    // The transaction is committed before the arguments are set; commit only
                    // schedules the change, so the fragment has its arguments by the time it is
                    // attached.
                    transaction.replace(R.id.new_party_photo_layout, photoFragment.get(), "");
                    transaction.commit();
                    photoFragment.get().setArguments(args);
                    photoClickListener = new OnViewIntListener() {
                        @Override
                        public void onBannerClick(View view, int idx) {
                            // The banner passes its whole BannerInfo list as the view tag; the
                            // URLs are copied into an array for the image browser.
                            if (view.getTag() instanceof ArrayList) {
                                ArrayList<String> showUrls = new ArrayList<String>();
                                ArrayList<BannerInfo> originList = (ArrayList<BannerInfo>) view.getTag();
                                String[] imgArray = new String[originList.size()];
                                for (int i = 0; i < originList.size(); i++) {
                                    imgArray[i] = originList.get(i).getBannerImg();
                                }
                                if (originList.get(idx) != null) {
                                    appContext.skipResumeRefresh = true;
                                    // The browser takes a one-based position, so tapping the third
                                    // image (idx 2) opens it at 3. skipResumeRefresh keeps the
                                    // return from reloading.
                                    ActivityNavigator.openImageBrowser(PartyDetailNewActivity.this, idx + 1, imgArray);
                                }
                            }
                        }
                    };
                    photoFragment.get().setClickListener(photoClickListener);
                    isPhotoShown = true;
                }
            } else {
                photoFragment.get().loadPages(args);
            }
        }
    }

    /**
     * 填充内容
     */
    private void fillPartyDetail() {
        if (party == null || party.getCreateUser() == null
                || userItem == null || userDesText == null) {
            return;
        }

        // Block is hidden for the creator and for non-joinable entries. Otherwise it is hidden
        // when the login account appears in the user list or isJoin is 1. With an empty or missing
        // user list it shows without checking isJoin.
        if (TextUtils.equals(appContext.getLoginAccount(), party.getCreateUser().getAccount())) {
            blockText.setVisibility(View.GONE);
        } else {
            if (!isJoinable) {
                blockText.setVisibility(View.GONE);
            } else {
                if (party.getUsers() != null && party.getUsers().size() > 0) {
                    boolean isBlocked = false;
                    for (User user : party.getUsers()) {
                        if (TextUtils.equals(user.getAccount(), appContext.getLoginAccount())) {
                            isBlocked = true;
                        }
                    }
                    if (isBlocked) {
                        blockText.setVisibility(View.GONE);
                    } else {
                        if (party.getIsJoin() == 1) {
                            blockText.setVisibility(View.GONE);
                        } else {
                            blockText.setVisibility(View.VISIBLE);
                        }
                    }
                }else {
                    blockText.setVisibility(View.VISIBLE);
                }
            }
        }

        userItem.setPartyContentItemData(party, createPartyTypeList());
        userDesText.setText(TextUtils.isEmpty(party.getPartyTitle()) ? "" : party.getPartyTitle());
        setupPhotoPager();
        refreshFragments();
    }

    /**
     * Expects both fragments to exist, which setupViewPager guarantees before any load completes.
     */
    private void refreshFragments() {
        contentFragment.showParty(party);
        infoFragment.showPartyInfo(party);
    }

    /**
     * Builds five fixed type entries. Each id is the string "1000" plus the index, giving 10000 to
     * 10004. Entry 0 looks up its name with code 0, the others with index + 10000, so entry 3 uses
     * 10003 and the movie icon. Icons are stored as their drawable resource ids written in
     * decimal.
     */
    private List<PartyTypeInfo> createPartyTypeList() {
        int[] typeRes = new int[]{R.drawable.icon_party_all, R.drawable.icon_dinner_selected,
                R.drawable.icon_sing_selected, R.drawable.icon_movie_selected,
                R.drawable.icon_coffee_selected};
        List<PartyTypeInfo> partyTypeInfos = new ArrayList<PartyTypeInfo>();
        for (int i = 0; i < 5; i++) {
            PartyTypeInfo info = new PartyTypeInfo();
            info.setId(Long.valueOf("1000" + i));
            info.setTypeColor("#13BFB1");
            if (i == 0) {
                info.setTypeName(PartyType.getPartyType(this, i));
            } else {
                info.setTypeName(PartyType.getPartyType(this, i + 10000));
            }
            info.setTypeIcon(typeRes[i] + "");
            partyTypeInfos.add(info);
        }
        return partyTypeInfos;
    }

    /**
     * Dispatches by view reference. Both tabs set the page and the style together. Report first
     * fetches the option list with type "0" and shows the loading dialog. Report and block ask
     * anonymous users to log in first.
     */
    @Override
    public void onClick(View v) {
        if (v == signUpPeopleText) {
            showSignUpTab();
            updateTabStyle(TAB_SIGN_UP);
        } else if (v == partyInfoText) {
            showInfoTab();
            updateTabStyle(TAB_PARTY_INFO);
        } else if (v == bottomNavText) {
            handleBottomAction();
        } else if (v == ruleCloseImg || v == ruleLayout) {
            takePhoto(false);
        } else if (v == ruleBtnImg) {
            takePhoto(true);
        } else if (v == reportText) {
            if (AppContext.getInstance().isLogin()) {
                ApiRequests.getReportOption("0", reportOptionsCallback);
                showLoadingDialog2();
            } else {
                DialogHelper.showLoginDialog(PartyDetailNewActivity.this);
            }
        } else if (v == blockText) {
            if (appContext.isLogin()) blockParty(appContext.getLoginAccount(), partyId + "", blockPartyCallback);
            else DialogHelper.showLoginDialog(PartyDetailNewActivity.this);
        }
    }



    /**
     * 底部按钮被点击后的处理逻辑
     */
    private void handleBottomAction() {
        if (!appContext.isLogin()) {
            DialogHelper.showLoginDialog(PartyDetailNewActivity.this);
            return;
        }
        if (party.getCreateAccount().equals(appContext.getLoginAccount())) {
            handleCreatorClick();
        } else {
            handleJoinerClick();
        }
    }

    /**
     * 处理创建者的点击逻辑
     */
    private void handleCreatorClick() {
        PartyStatus status = PartyStatus.getStatus(party.getStatus());
        if (status == PartyStatus.CANCELED) {
            AppContext.showToast(R.string.hint_party_canceled);
        } else if (status == PartyStatus.STARTED) {
            AppContext.showToast(R.string.hint_start_succeed);
        } else {
            if (party.getUsers() != null && party.getUsers().size() != 0) {
                if (party.getJoinNum() > 1) {
                    boolean hasConfirmedPeople = false;
                    for (User user : party.getUsers()) {
                        if (user.getJoinStatus() == JoinStatus.CONFIRMED.getValue()) {
                            hasConfirmedPeople = true;
                            break;
                        }
                    }
                    if (hasConfirmedPeople) {
                        if (party != null && party.getPayType() == PartyPayType.MePay.getValue()) {
                            if (party.getRecommend() != null
                                    && party.getRecommend().getStatus() == OrderStatus.TO_BE_PAY.getValue()) {
                                showPayDialog();
                                return;
                            }
                        }
                        if (party.getRecommend() != null) {
                            if (party.getRecommend().getStatus() == OrderStatus.PAYED.getValue()) {
                                startParty();
                            } else {
                                AppContext.showToast(getString(R.string.hint_current_order, appContext.getOrderStatusText(party.getRecommend().getStatus(), party.getRecommend().getPayStatus(), party.getRecommend().getAfterStatus())));
                            }
                        } else {
                            AppContext.showToast(getString(R.string.party_detail_orders_error));
                        }
                    } else {
                        AppContext.showToast(R.string.party_detail_go_audit);
                    }
                } else {
                    AppContext.showToast(R.string.hint_wait_confirm);
                }
            } else {
                AppContext.showToast(R.string.hint_no_join);
            }
        }
    }

    /**
     * Changes the count that handleCreatorClick compares against 1; party must already be loaded.
     */
    public void setJoinNum(int joinNum) {
        party.setJoinNum(joinNum);
    }

    /**
     * 处理参与者的点击逻辑
     */
    private void handleJoinerClick() {
        PartyStatus status = PartyStatus.getStatus(party.getStatus());
        JoinStatus joinStatus = JoinStatus.getStatus(party.getIsJoin());
        if (status == PartyStatus.CANCELED) {
            AppContext.showToast(R.string.hint_party_canceled);
        } else if (status == PartyStatus.STARTED) {
            switch (joinStatus) {
                case NORMAL:
                    AppContext.showToast(R.string.hint_party_started);
                    break;
                case CONFIRMED:
                    AppContext.showToast(R.string.hint_start_succeed);
                    break;
                case CONFIRMING:
                    AppContext.showToast(R.string.hint_wait_for_confirm);
                    break;
                case QUIT:
                    AppContext.showToast(R.string.hint_no_join_anymore);
                    break;
            }
        } else {//STATUS_NORMAL
            switch (joinStatus) {
                case NORMAL:
                    if (party.getPermission() == PermissionStatus.SECRETS.getValue()) {
                        joinSecretParty();
                    } else {
                        joinParty();
                    }
                    break;
                case CONFIRMED:
                    if (party.getPayType() == PartyPayType.AskForPay.getValue()) {
                        if (party.getRecommend() != null && party.getRecommendId() != 0
                                && party.getPayType() == PartyPayType.AskForPay.getValue()
                                && joinStatus == JoinStatus.CONFIRMED) {
                            if (party.getRecommend().getStatus() == OrderStatus.TO_BE_PAY.getValue()) {
                                showPayDialog();
                            } else if (party.getRecommend().getStatus() == OrderStatus.PAYED.getValue()) {
                                AppContext.showToast(getString(R.string.hint_pay_to_finish_waiting_start));
                            }
                        } else {
                            if (party.getRecommend() == null) {
                                AppContext.showToast(getString(R.string.party_detail_orders_error));
                            }
                        }
                    }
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

    /**
     * The prompt depends only on pay type; confirmJoinParty picks the private endpoint later from
     * the permission.
     */
    private void joinSecretParty() {
        if (party.getPayType() == PartyPayType.AskForPay.getValue()) {
            confirmJoinParty(true);
        } else {
            confirmJoinParty(false);
        }
    }

    private void joinParty() {
        if (party.getPayType() == PartyPayType.AskForPay.getValue()) {
            confirmJoinParty(true);
        } else {
            confirmJoinParty(false);
        }
    }

    /**
     * The loading dialog stays up until startPartyCallback dismisses it.
     */
    private void startParty() {
        showLoadingDialog2();
        ApiRequests.startParty(appContext.getLoginAccount(), String.valueOf(party.getId()), startPartyCallback);
    }

    private void closeParty() {
        showLoadingDialog2();
        ApiRequests.cancelParty(appContext.getLoginAccount(), String.valueOf(party.getId()), closePartyCallback);
    }

    /**
     * 处理创建者的下一步状态,如果约聚开始,则提示不能关闭,否则可以关闭
     */
    private void handleCreatorStatus() {
        PartyStatus status = PartyStatus.getStatus(party.getStatus());
        if (status == PartyStatus.NORMAL) {
            confirmCloseParty();
        } else if (status == PartyStatus.STARTED) {
            AppContext.showToast(R.string.party_others_succeed);
        } else if (status == PartyStatus.CANCELED) {
            AppContext.showToast(R.string.hint_party_canceled);
        }
    }

    /**
     * isAskForPay only changes the prompt text. On confirm, SECRETS parties go through
     * joinPrivateParty and all others through joinParty, both answering to joinPartyCallback.
     */
    private void confirmJoinParty(final boolean isAskForPay) {
        String message = getString(isAskForPay ? R.string.hint_confirm_take_party_in : R.string.hint_confirm_join);
        DialogHelper.createHtmlConfirmBuilder(PartyDetailNewActivity.this, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showLoadingDialog2();
                if (party.getPermission() == PermissionStatus.SECRETS.getValue()) {
                    ApiRequests.joinPrivateParty(appContext.getLoginAccount(), String.valueOf(party.getId()), joinPartyCallback);
                } else {
                    ApiRequests.joinParty(appContext.getLoginAccount(), String.valueOf(party.getId()), joinPartyCallback);
                }
            }
        }).show();
    }

    /**
     * Sends the current account together with the creator's account and OutType.QUIT; the answer
     * goes to quitPartyCallback.
     */
    private void confirmQuitParty() {
        DialogHelper.createHtmlConfirmBuilder(PartyDetailNewActivity.this, getString(R.string.sign_out_tip), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showLoadingDialog2();
                ApiRequests.delJoinPartyAccount(appContext.getLoginAccount(), party.getCreateAccount(),
                        String.valueOf(party.getId()), OutType.QUIT, quitPartyCallback);
            }
        }).show();
    }

    private void confirmCloseParty() {
        DialogHelper.createHtmlConfirmBuilder(PartyDetailNewActivity.this, getString(R.string.party_detail_close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                closeParty();
            }
        }).show();
    }

    /**
     * On success the detail is reloaded so the button and subtitle reflect the started state.
     */
    private BaseRequest startPartyCallback = new BaseRequest() {
        @Override
        public void onFailure(Object cancelTag) {
            dismissLoadingDialog2();
        }

        @Override
        public void onSuccess(String response) {
            dismissLoadingDialog2();
            AppContext.showToast(R.string.hint_start_succeed);
            initSwipeBack();
        }
    };

    /**
     * Success finishes the screen instead of reloading; finish only schedules the close, so the
     * two saveSetting calls after it still run.
     */
    private BaseRequest closePartyCallback = new BaseRequest() {
        @Override
        public void onFailure(Object cancelTag) {
            dismissLoadingDialog2();
        }

        @Override
        public void onSuccess(String response) {
            //关闭界面
            dismissLoadingDialog2();
            finish();
            saveSetting("KEY_NEW_PARTY_CREATED", "true");
            saveSetting("KEY_NEW_PARTY_CREATED_FOR_LIST", "true");
        }
    };

    /**
     * On success shows a picture dialog: its left button only closes it, and its right button
     * opens a chat with the creator. The detail reloads behind the dialog.
     */
    private BaseRequest joinPartyCallback = new BaseRequest() {
        @Override
        public void onFailure(Object cancelTag) {
            dismissLoadingDialog2();
        }

        @Override
        public void onSuccess(String response) {
            //成功加入
            dismissLoadingDialog2();
            String leftBtnText = AppContext.getInstance().getResources().getString(R.string.party_detail_look_again);
            String rightBtnText = AppContext.getInstance().getResources().getString(R.string.party_detail_go_to_chatting);
            showSignSuccessDialog(getString(R.string.party_detail_signed_success), getString(R.string.party_detail_signed_success_tip), R.drawable.icon_bg_party_agree, leftBtnText, rightBtnText);
            initSwipeBack();
        }
    };

    /**
     * The reload is asynchronous, so the direct action-bar changes below take effect first. For
     * AskForPay the right image is cleared, and the subtitle is cleared in every case.
     */
    private BaseRequest quitPartyCallback = new BaseRequest() {
        @Override
        public void onFailure(Object cancelTag) {
            dismissLoadingDialog2();
        }

        @Override
        public void onSuccess(String response) {
            dismissLoadingDialog2();
            AppContext.showToast(R.string.hint_quit_succeed);

            initSwipeBack();
            if(party.getPayType() == PartyPayType.AskForPay.getValue()) {
                isPayOrderShown = false;
                actionBar.setImgRight(0);
            }
            appContext.partyChanged = true;
            appContext.partyChanged = true;
            actionBar.setSubTitle("");
        }
    };

    /**
     * Expects a "recommend" object. Both a network failure and a parse failure end in the
     * json_error toast; success opens the payment entry screen.
     */
    private BaseRequest orderDetailCallback = new BaseRequest() {
        @Override
        public void onFailure(Object cancelTag) {
            dismissLoadingDialog2();
            AppContext.showToast(getString(R.string.json_error));
        }

        @Override
        public void onSuccess(String response) {
            dismissLoadingDialog2();
            try {
                JSONObject jsonObj = new JSONObject(response);
                jsonObj = jsonObj.getJSONObject("recommend");
                recommendOrder = new Gson().fromJson(jsonObj.toString(), OrderInfo.class);
                openRecommendOrder();
            } catch (Exception e) {
                LogUtils.logError("error on getting order detail");
                AppContext.showToast(getString(R.string.json_error));
            }
        }
    };

    /**
     * Reads the "reportOptions" array. Any content longer than three characters gets a newline
     * after its second character, so "ABCDE" becomes "AB\nCDE". The dialog opens only when the
     * first option has an id; otherwise the failure toast shows and any open dialog is dismissed.
     */
    private BaseRequest reportOptionsCallback = new BaseRequest() {
        @Override
        public void onFailure(Object cancelTag) {
            dismissLoadingDialog2();
        }

        @Override
        public void onSuccess(String response) {
            dismissLoadingDialog2();
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonReportOptions = jsonObject.getJSONArray("reportOptions");
                reportTypes = AppContext.fromJson(jsonReportOptions.toString(), new TypeToken<List<ReportTypeInfo>>() {
                });
                //处理手机换行
                for (int index = 0; reportTypes != null && index < reportTypes.size(); index++) {
                    if (reportTypes.get(index).getContent().length() > 3) {
                        ReportTypeInfo typeInfo = reportTypes.get(index);
                        StringBuilder preReportKind = new StringBuilder(typeInfo.getContent());
                        preReportKind.insert(2, "\n");
                        typeInfo.setContent(preReportKind.toString());
                    }
                }
                if (reportTypes != null && !reportTypes.isEmpty() && reportTypes.get(0) != null && reportTypes.get(0).getId() != null) {
                    if (reportDialog == null) {
                        // Created only once; its width is space_540 and its pixel format is
                        // RGBA_8888.
                        reportDialog = createReportBuilder().create();
                        reportDialog.setCanceledOnTouchOutside(true);
                        WindowManager.LayoutParams params = reportDialog.getWindow().getAttributes();
                        params.width = PartyDetailNewActivity.this.getResources().getDimensionPixelOffset(R.dimen.space_540);
                        params.format = PixelFormat.RGBA_8888;
                        reportDialog.getWindow().setAttributes(params);
                    }
                    // Click listeners are reattached to every bound slot each time the dialog is
                    // shown.
                    refreshReportKinds();
                    reportDialog.show();
                } else {
                    AppContext.showToast(R.string.report_option_get_failed);
                    if (reportDialog != null) {
                        reportDialog.dismiss();
                    }
                }

            } catch (Exception e) {
                Log.d("解析举报类型失败", e.toString());
                AppContext.showToast(R.string.report_option_get_failed);
            }
        }
    };

    /**
     * Only reports the outcome; the confirm handler dismisses the dialog without a loading dialog.
     */
    private BaseRequest reportSubmitCallback = new BaseRequest() {
        @Override
        public void onFailure(Object cancelTag) {
            AppContext.showToast(R.string.report_result_failed);
        }

        @Override
        public void onSuccess(String response) {
            AppContext.showToast(R.string.report_result_success);
        }
    };

    /**
     * 显示报名人员页
     */
    public void showSignUpTab() {
        viewPager.setCurrentItem(TAB_SIGN_UP);
        setPagerHeight(contentFragment.measureHeight());
    }

    /**
     * 显示约聚信息页
     */
    public void showInfoTab() {
        viewPager.setCurrentItem(TAB_PARTY_INFO);
        setPagerHeight(infoFragment.measureHeight());
    }

    /**
     * The selected tab gets blue text on black; the other gets black text on its rounded white
     * drawable.
     */
    private void updateTabStyle(int tabType) {
        if (TAB_SIGN_UP == tabType) {
            signUpPeopleText.setBackgroundColor(getResources().getColor(R.color.black));
            partyInfoText.setBackgroundResource(R.drawable.color_white_right_round);

            signUpPeopleText.setTextColor(getResources().getColor(R.color.blue_theme));
            partyInfoText.setTextColor(getResources().getColor(R.color.black));
        } else {
            signUpPeopleText.setBackgroundResource(R.drawable.color_white_left_round);
            partyInfoText.setBackgroundColor(getResources().getColor(R.color.black));

            signUpPeopleText.setTextColor(getResources().getColor(R.color.black));
            partyInfoText.setTextColor(getResources().getColor(R.color.blue_theme));
        }

    }

    /**
     * Replaces the pager's layout params with full width and the given height, so any other params
     * set in the layout are dropped.
     */
    public void setPagerHeight(int height) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        viewPager.setLayoutParams(layoutParams);
    }

    /**
     * true shows the rule overlay, hides the bottom button and action bar, and enters full screen;
     * false reverses all three. The back key also closes the overlay through onKeyDown.
     */
    public void takePhoto(boolean open) {
        ruleLayout.setVisibility(open ? View.VISIBLE : View.GONE);
        bottomNavText.setVisibility(open ? View.GONE : View.VISIBLE);
        actionBar.setVisibility(open ? View.GONE : View.VISIBLE);
        if (open) {
            enterFullScreen();
        } else {
            exitFullScreen();
        }

    }

    public void scrollToTop() {
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * The left listener is empty, so that button only closes the dialog; the right one opens a
     * chat with the party creator.
     */
    private void showSignSuccessDialog(String title, String des, int img, String leftBtnText, String rightBtnText) {
        DialogHelper.createPictureTipBuilder(PartyDetailNewActivity.this, title, des, img, leftBtnText, rightBtnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityNavigator.openChattingOrCard(PartyDetailNewActivity.this, party.getCreateUser(), UserType.USER.getValue());
            }
        }).create().show();
    }

    /**
     * Reached from the first popup item. Only the creator proceeds, and only for MePay or
     * AskForPay parties; both lead to handleCreatorStatus.
     */
    private void showCreatorMenu() {
        if (party.getCreateAccount().equals(appContext.getLoginAccount())) {
            if (party != null && party.getPayType() == PartyPayType.MePay.getValue()) {
                handleCreatorStatus();
            } else if (party != null && party.getPayType() == PartyPayType.AskForPay.getValue()) {
                handleCreatorStatus();
            }
        }
    }

    /**
     * Needs reportTypes filled, because setupReportKinds reads it. The confirm button sends the
     * selected type id, the current account, the party id, type "0" and the trimmed free text;
     * without a selection it only shows the confirm_tip toast.
     */
    public AlertDialog.Builder createReportBuilder() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PartyDetailNewActivity.this);
        reportContentView = LayoutInflater.from(PartyDetailNewActivity.this).inflate(R.layout.widget_reporter, null);
        setupReportKinds();
        reportEditText = (EditText) reportContentView.findViewById(R.id.wg_reporter_edit_text);
        reportConfirmListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (selectedReportIndex != 0) {
                    ApiRequests.willReport(reportTypes.get(selectedReportIndex - 1).getId(),
                            AppContext.getInstance().getLoginAccount(),
                            String.valueOf(party.getId()), "0",
                            reportEditText.getText().toString().trim(), reportSubmitCallback);
                    reportDialog.dismiss();
                } else {
                    AppContext.showToast(R.string.confirm_tip);
                }
            }
        };
        reportCancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                reportDialog.dismiss();
            }
        };
        builder.setPositiveButton("确定", reportConfirmListener);
        builder.setNegativeButton("取消", reportCancelListener);
        builder.setView(reportContentView);
        return builder;
    }

    /**
     * Binds from the sixth slot down to the first, but only as many as there are options, up to
     * six; extra options are not shown. With four options, slots four to one are bound and the
     * fifth and sixth fields stay null. The first slot is always bound, so the list must be
     * non-empty, which reportOptionsCallback checks before building.
     */
    private void setupReportKinds() {
        int kindsNum = reportTypes.size();
        if (kindsNum > 5) {
            reportKindSixth = (TextView) reportContentView.findViewById(R.id.wg_reporter_kind_sixth);
            reportSixthBg = (RelativeLayout) reportContentView.findViewById(R.id.wg_reporter_kind_sixth_bg);
            bindReportKind(reportKindSixth, reportSixthBg, 5);
        }

        if (kindsNum > 4) {
            reportKindFifth = (TextView) reportContentView.findViewById(R.id.wg_reporter_kind_fifth);
            reportFifthBg = (RelativeLayout) reportContentView.findViewById(R.id.wg_reporter_kind_fifth_bg);
            bindReportKind(reportKindFifth, reportFifthBg, 4);
        }
        if (kindsNum > 3) {
            reportKindFourth = (TextView) reportContentView.findViewById(R.id.wg_reporter_kind_fourth);
            reportFourthBg = (RelativeLayout) reportContentView.findViewById(R.id.wg_reporter_kind_fourth_bg);
            bindReportKind(reportKindFourth, reportFourthBg, 3);
        }
        if (kindsNum > 2) {
            reportKindThird = (TextView) reportContentView.findViewById(R.id.wg_reporter_kind_third);
            reportThirdBg = (RelativeLayout) reportContentView.findViewById(R.id.wg_reporter_kind_third_bg);
            bindReportKind(reportKindThird, reportThirdBg, 2);
        }
        if (kindsNum > 1) {
            reportKindSecond = (TextView) reportContentView.findViewById(R.id.wg_reporter_kind_sec);
            reportSecondBg = (RelativeLayout) reportContentView.findViewById(R.id.wg_reporter_kind_sec_bg);
            bindReportKind(reportKindSecond, reportSecondBg, 1);
        }

        reportKindFirst = (TextView) reportContentView.findViewById(R.id.wg_reporter_kind_first);
        reportFirstBg = (RelativeLayout) reportContentView.findViewById(R.id.wg_reporter_kind_first_bg);
        bindReportKind(reportKindFirst, reportFirstBg, 0);
    }

    /**
     * Tag "0" marks a label as unselected and "1" as selected; the toggle listeners read this tag.
     */
    private void bindReportKind(View reportKindView, View reportKindBg, int reportKindIndex) {
        reportKindView.setTag("0");
        ((TextView) reportKindView).setText(reportTypes.get(reportKindIndex).getContent());
        ((RelativeLayout) reportKindBg).setVisibility(View.VISIBLE);
    }

    /**
     * Uses one-based indices so that 0 can mean no selection; slots whose views were never bound
     * are skipped.
     */
    public void refreshReportKinds() {
        setReportKindClickListener(reportFirstBg, reportKindFirst, 1);

        setReportKindClickListener(reportSecondBg, reportKindSecond, 2);
        setReportKindClickListener(reportThirdBg, reportKindThird, 3);
        setReportKindClickListener(reportFourthBg, reportKindFourth, 4);
        setReportKindClickListener(reportFifthBg, reportKindFifth, 5);
        setReportKindClickListener(reportSixthBg, reportKindSixth, 6);

    }

    /**
     * Toggles one slot. Selecting it colors it green, stores its index and clears any other
     * selected slot. Tapping it again resets it and sets the index back to 0. For example, tapping
     * slot 3 twice ends with selectedReportIndex = 0.
     */
    private void setReportKindClickListener(final RelativeLayout bg, final TextView kindView, final int index) {
        if (bg != null) {
            bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((String) kindView.getTag()).equals("0")) {
                        kindView.setTextColor(ContextCompat.getColor(PartyDetailNewActivity.this, R.color.blue_theme));
                        bg.setBackgroundDrawable(ContextCompat.getDrawable(PartyDetailNewActivity.this, R.drawable.round_circle_for_reporter_text_green));
                        kindView.setTag("1");
                        selectedReportIndex = index;
                        selectReportKind(kindView);
                    } else {
                        kindView.setTextColor(ContextCompat.getColor(PartyDetailNewActivity.this, R.color.black60));
                        bg.setBackgroundDrawable(ContextCompat.getDrawable(PartyDetailNewActivity.this, R.drawable.round_circle_for_reporter_text));
                        kindView.setTag("0");
                        selectedReportIndex = 0;
                    }

                }
            });
        }
    }

    /**
     * Keeps at most one kind selected by resetting every other slot tagged "1".
     */
    public void selectReportKind(TextView selectedKind) {
        deselectReportKind(selectedKind, reportFirstBg, reportKindFirst);
        deselectReportKind(selectedKind, reportSecondBg, reportKindSecond);
        deselectReportKind(selectedKind, reportThirdBg, reportKindThird);
        deselectReportKind(selectedKind, reportFourthBg, reportKindFourth);
        deselectReportKind(selectedKind, reportFifthBg, reportKindFifth);
        deselectReportKind(selectedKind, reportSixthBg, reportKindSixth);
    }

    /**
     * Skips slots that were never bound, the slot just chosen, and slots already unselected.
     */
    private void deselectReportKind(TextView selectedKind, RelativeLayout bg, TextView kind) {
        if (kind != null && selectedKind != kind && ((String) kind.getTag()).equals("1")) {
            kind.setTextColor(ContextCompat.getColor(PartyDetailNewActivity.this, R.color.black60));
            bg.setBackgroundDrawable(ContextCompat.getDrawable(PartyDetailNewActivity.this, R.drawable.round_circle_for_reporter_text));
            kind.setTag("0");
        }
    }

    /**
     * Creates a fresh dialog on each call and blocks the back button for 10 seconds, then allows
     * cancel. The delayed runnable reads the field when it runs, so it acts on whichever dialog is
     * newest at that time.
     */
    private void showLoadingDialog2() {
        loadingDialog = DialogHelper.createProgressDialog(PartyDetailNewActivity.this, getString(R.string.error_please_wait));
        loadingDialog.show();
        loadingDialog.setCancelable(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingDialog.setCancelable(true);
            }
        }, 10000);
    }

    /**
     * Does nothing when no dialog was created or it is already hidden.
     */
    private void dismissLoadingDialog2() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog.setCancelable(true);
        }
    }

    private void enterFullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }

    /**
     * Removes the full-screen flag through the window attributes, then also clears
     * FLAG_LAYOUT_NO_LIMITS.
     */
    private void exitFullScreen() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(params);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * On confirm, users without a bound phone number are sent to phone binding first; the others
     * go on to load the recommended order.
     */
    private void showPayDialog() {
        DialogHelper.createHtmlConfirmBuilder(PartyDetailNewActivity.this, getString(R.string.party_need_pay_to), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (TextUtils.isEmpty(appContext.getLoginUser().getMobilePhone())) {
                    AppContext.showToast(R.string.phone_detail_signed);
                    ActivityNavigator.openBindingPhone(PartyDetailNewActivity.this, appContext.getLoginUser());
                } else {
                    fetchRecommendOrder();
                }
            }
        }).show();
    }

    /**
     * The loaded order comes from orderDetailCallback.
     */
    private void openRecommendOrder() {
        ActivityNavigator.openWXPayEntry(this, recommendOrder, true);
    }

    /**
     * Requests the order whose id is party.getRecommendId(), passing "false" as the second
     * parameter; orderDetailCallback then opens payment.
     */
    private void fetchRecommendOrder() {
        String orderId = String.valueOf(party.getRecommendId());
        showLoadingDialog2();
        String isTem = "false";
        ApiRequests.getRecommendById(orderId, isTem, orderDetailCallback);
    }


    /**
     * Message code for the 10 ms polling that waits for the scroll to settle.
     */
    private static final int CLEAR_ACT = 101;
    /**
     * Scroll position seen at the previous poll; scrolling counts as settled once two polls in a
     * row match.
     */
    private int lastScrollY;
    /**
     * Maps scroll to a 0..1 overlay offset that is full after a third of the image height. With a
     * 600 px image, scrollY 100 gives 3 * 100 / 600 = 0.5, and 200 or more gives 1. The photo
     * fragment must already exist.
     */
    private void updateTitleAlpha(int scrollY) {
        float scrollRatio = 3 * scrollY / (float) appContext.getMediumImageHeight();
        float alpha;
        if (scrollRatio > 1) {
            alpha = 1f;
        } else if (scrollRatio < 0) {
            alpha = 0f;
        } else {
            alpha = scrollRatio;
        }
        photoFragment.get().setScrollOffset(alpha);
    }

    /**
     * Back closes the rule overlay first when it is showing; only otherwise does it leave the
     * screen. Both cases consume the key.
     */
    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (ruleLayout.getVisibility() == View.VISIBLE) {
                takePhoto(false);
            } else {
                onBackPressed();
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Polls every 10 ms while the scroll position keeps changing. Once two polls see the same
     * position, the final offset is applied once and polling stops. For example, with lastScrollY
     * at 0 and the view at 300, the first poll reschedules and stores 300, and the next poll
     * applies it.
     */
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            View view = (View) msg.obj;
            if (lastScrollY == view.getScrollY()) {
                updateTitleAlpha(lastScrollY);
            } else {
                //再次发送Handler，直到list停止滚动
                scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(CLEAR_ACT, view), 10);
                lastScrollY = view.getScrollY();
            }
        }
    };

    /**
     * Serves pages straight from the given list; setFragments must run before the adapter is
     * attached, since getCount reads the list.
     */
    private static class PartyPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public PartyPagerAdapter(FragmentManager fa) {
            super(fa);
        }

        public void setFragments(List<Fragment> fragments) {
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }

    /**
     * Clears the list and adds the close-party item only for the creator, whatever the pay type;
     * for anyone else the list stays empty.
     */
    private void buildActionMenuItems(List<String> itemList) {
        itemList.clear();
        JoinStatus joinStatus = JoinStatus.getStatus(party.getIsJoin());

        if (party.getCreateAccount().equals(appContext.getLoginAccount())) {
            if (party != null && party.getPayType() == PartyPayType.MePay.getValue()) {
                itemList.add(getString(R.string.party_detail_close_party));
            } else {
                itemList.add(getString(R.string.party_detail_close_party));
            }
        }
    }

    /**
     * Built on first use, with width from the widest item plus 2 × space_24 before Lollipop, and
     * shown modally. Each later call toggles it. Only position 0, close party, has an action.
     */
    public void showActionBarDialog(View actionView) {
        if (actionBarPopup == null) {
            actionBarPopup = new ListPopupWindow(this);
            ArrayList<String> items = new ArrayList<String>();
            buildActionMenuItems(items);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_party_detail_action_bar_dialog_item, R.id.list_party_detail_action_bar_dialog_item_title, items);
            actionBarPopup.setAdapter(adapter);
            actionBarPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position == 0) {
                        showCreatorMenu();
                        actionBarPopup.dismiss();
                    }
                }
            });
            actionBarPopup.setAnchorView(actionView);
            int maxItemWidth = ActivityNavigator.measureMaxItemWidth(PartyDetailNewActivity.this, adapter);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                maxItemWidth += getResources().getDimensionPixelOffset(R.dimen.space_24) * 2;
            }
            actionBarPopup.setContentWidth(maxItemWidth);
            actionBarPopup.setHeight(AbsListView.LayoutParams.WRAP_CONTENT);
            actionBarPopup.setModal(true);
        }

        if (actionBarPopup != null && actionBarPopup.isShowing()) {
            actionBarPopup.dismiss();
        } else {
            actionBarPopup.show();
        }
    }

    /**
     * Blocking always goes through a confirmation dialog first.
     */
    private void blockParty(String account, String partyId, BaseRequest callback) {
        showBlockDialog(account, partyId, callback);
    }

    /**
     * Confirm shows the loading dialog and calls maskingToParty; the cancel button has no listener
     * and just closes the dialog.
     */
    private void showBlockDialog(final String account, final String partyId, final BaseRequest callback) {
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showLoadingDialog2();
                ApiRequests.maskingToParty(account, partyId, callback);
            }
        };
        DialogHelper.createTwoButtonBuilder(this, getString(R.string.block_this_party_tip), getString(R.string.block_this_party_ok_btn), getString(R.string.block_this_party_cancel_btn), okListener, null).show();
    }

    /**
     * On success, sets appContext.partyBlocked and closes the screen.
     */
    private BaseRequest blockPartyCallback = new BaseRequest() {
        @Override
        public void onFailure(Object cancelTag) {
            dismissLoadingDialog2();
            AppContext.showToast(R.string.hint_confirm_failed);
        }

        @Override
        public void onSuccess(String response) {
            dismissLoadingDialog2();
            AppContext.showToast(R.string.hint_confirm_deny_succeed);
            appContext.partyBlocked = true;
            finish();
        }
    };

    /**
     * The re-fetched order, once loaded, opens the payment entry screen again through
     * orderDetailCallback.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // only request 448 answered with 403 goes on to fetch the recommended order
        if (requestCode != 401 && requestCode == 448 && resultCode == 403) {
            fetchRecommendOrder();
        }
    }

    /**
     * Unregisters the receiver from initListeners and dismisses any loading dialog still showing
     * as the activity goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (messageReceiver != null) {
            unregisterReceiver(messageReceiver);
        }
        dismissLoadingDialog2();
    }
}
