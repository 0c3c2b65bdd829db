/*
 * Shows a user's name card. It fetches the card for an account taken from the launching intent,
 * fills in the profile, counters, album and shared items, and lets the viewer follow, block, start
 * a party or chat. loadData calls requestUserData, whose callback parses the JSON into
 * nameCardInfo and user and then calls bindUserInfo. Pull-to-refresh, a tap on the empty layout
 * and some activity results rerun the same request. Follow and block go through their own
 * callbacks, which update the user object, the counters and the buttons in place instead of
 * fetching the card again. Every click handler reads the shared user and nameCardInfo fields and
 * checks login state or whether the card belongs to the logged-in account.
 */
package calnelia.com.yidian.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.bean.NameCardInfo;
import calnelia.com.yidian.bean.PartyData;
import calnelia.com.yidian.bean.PartyUser;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.bean.en.PermissionParty;
import calnelia.com.yidian.bean.en.ThemeType;
import calnelia.com.yidian.bean.en.UserType;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.global.listener.MessageManager;
import calnelia.com.yidian.listener.OnPressStateListener;
import calnelia.com.yidian.listener.OnViewActionListener;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DeviceUtils;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.ImageUtils;
import calnelia.com.yidian.util.LogUtils;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.EmptyLayout;
import calnelia.com.yidian.ui.widget.EnableTouchLinearLayout;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.ui.widget.PersonCardBottomNavView;
import calnelia.com.yidian.ui.widget.PersonalCardShareContentView;
import calnelia.com.yidian.ui.widget.PersonalCardTwoTextView;
import calnelia.com.yidian.ui.widget.PhotoAlbumHorizontalScrollView;

import org.json.JSONObject;

/**
 * Implements OnRefreshListener so that the swipe layout's pull gesture reaches onRefresh, which
 * reruns the card request.
 */
public class PersonalCard3Activity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Container of the top background image. adjustHeaderLayout gives it the same layout params
     * object as the image, so both get the same height.
     */
    private View topBackgroundLayout;

    /**
     * 下拉刷新layout
     */
    private SwipeRefreshLayout refreshLayout;
    /**
     * 空数据
     */
    private EmptyLayout emptyLayout;
    /**
     * 标题栏透明背景部分
     */
    private FrameLayout actionBarFrame;
    /**
     * 状态栏及其背景
     */
    private FrameLayout statusBar,statusBarBg;
    /**
     * 标题栏
     */
    private NewActionBar actionBar;
    /**
     * 标题栏下拉部分的总布局
     */
    private RelativeLayout pullLayoutHeader;
    /**
     * 顶部头图
     */
    private SimpleDraweeView topBackgroundImg;
    /**
     * 头像
     */
    private SimpleDraweeView headerImg;
    /**
     * 用户名
     */
    private TextView userNameText;
    /**
     * 签名
     */
    private TextView signatureText;
    /**
     * 关注的多数
     */
    private PersonalCardTwoTextView followingText;
    /**
     * 被关注的多数
     */
    private PersonalCardTwoTextView followedText;
    /**
     * 分享的数量
     */
    private PersonalCardTwoTextView shareText;
    /**
     * 年龄
     */
    private TextView ageText;
    /**
     * 一点号
     */
    private TextView yiDianNumberText;
    /**
     * 阻止他
     */
    private TextView blockText;
    /**
     * 性别图标、相册更多图标
     */
    private ImageView genderImage, albumMoreImg;
    /**
     * Shown only when the user's isVip value is 1, through setVipVisible.
     */
    private ImageView vipImage;
    /**
     * 性别和年龄的背景图布局
     */
    private LinearLayout genderLayout;
    /**
     * 滚动布局
     */
    private ScrollView scrollView;
    /**
     * Content of the scroll view. Its dispatch touch listener decides on each down or move event
     * whether pull-to-refresh is enabled.
     */
    private EnableTouchLinearLayout scrollLinearLayout;
    /**
     * 相册
     */
    private PhotoAlbumHorizontalScrollView albumScroll;
    /**
     * 分享商家列表
     */
    private PersonalCardShareContentView shareContents;
    /**
     * 底部的按钮
     */
    private PersonCardBottomNavView bottomNav;
    /**
     * 进度条
     */
    private ProgressDialog progressDialog;
    /**
     * 名片对应的用户
     */
    private User user;
    /**
     * 当前名片的名片数据
     */
    private NameCardInfo nameCardInfo;
    /**
     * 状态栏的高度
     */
    private int statusBarHeight = DeviceUtils.getStatusBarHeight();
    /**
     * 被关注的数量
     */
    private int followedCount = 0;
    /**
     * 正在关注的数量
     */
    private int followingCount = 0;
    /**
     * 分享的数量
     */
    private int shareItemsCount = 0;

    /**
     * 是否已经阻止对方
     */
    private boolean blocked = false;

    /**
     * Supplies the layout whose ids initViews looks up.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_personal_card3;
    }

    /**
     * Looks up every view once and keeps it in a field. Each cast must match the view's type in
     * activity_personal_card3, or a ClassCastException is thrown. initListeners and bindUserInfo
     * read these fields, so they need to be set before either runs.
     */
    @Override
    protected void initViews() {
        actionBarFrame = (FrameLayout) findViewById(R.id.personal_card_three_action_bar_frame);
        statusBar = (FrameLayout) findViewById(R.id.personal_card_three_status_bar);
        statusBarBg = (FrameLayout) findViewById(R.id.personal_card_three_status_bar_bg);
        actionBar = (NewActionBar) findViewById(R.id.personal_card_three_action_bar);
        emptyLayout = (EmptyLayout) findViewById(R.id.personal_card_three_empty_layout);
        // The failure and offline paths hide this layout, which takes the card content out of
        // sight and leaves the empty layout.
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.personal_card_three_root);
        pullLayoutHeader = (RelativeLayout) findViewById(R.id.personal_card_three_pull_layout_header);
        topBackgroundImg = (SimpleDraweeView) findViewById(R.id.personal_card_three_top_background_img);
        headerImg = (SimpleDraweeView) findViewById(R.id.personal_card_three_header_img);
        userNameText = (TextView) findViewById(R.id.personal_card_three_user_name);
        signatureText = (TextView)findViewById(R.id.new_personal_card_user_signature);
        followingText = (PersonalCardTwoTextView) findViewById(R.id.personal_card_three_following);
        followedText = (PersonalCardTwoTextView) findViewById(R.id.personal_card_three_followed);
        shareText = (PersonalCardTwoTextView) findViewById(R.id.personal_card_three_share);
        ageText = (TextView) findViewById(R.id.personal_card_three_age);
        yiDianNumberText = (TextView) findViewById(R.id.new_personal_card_yi_dian_number);
        blockText = (TextView) findViewById(R.id.new_personal_card_block_text);
        genderImage = (ImageView) findViewById(R.id.personal_card_three_gender);
        vipImage = (ImageView) findViewById(R.id.personal_card_three_isVip);
        albumMoreImg = (ImageView)findViewById(R.id.new_personal_card_album_more_img);
        genderLayout = (LinearLayout)findViewById(R.id.personal_card_three_gender_layout);
        scrollView = (ScrollView)findViewById(R.id.personal_card_three_scroll);
        scrollLinearLayout = (EnableTouchLinearLayout) findViewById(R.id.personal_card_scroll_linear_layout);
        shareContents = (PersonalCardShareContentView) findViewById(R.id.new_personal_card_share_contents);
        albumScroll = (PhotoAlbumHorizontalScrollView)findViewById(R.id.new_personal_card_album_view);
        bottomNav = (PersonCardBottomNavView) findViewById(R.id.new_personal_card_bottom_view);
        topBackgroundLayout = findViewById(R.id.personal_card_three_top_background_img_layout);
    }

    @Override
    public void initListeners() {
        // The refresh spinner cycles through these four color resources.
        refreshLayout.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2,
                R.color.swiperefresh_color3, R.color.swiperefresh_color4);
        // Listeners are bound before the header is sized. adjustHeaderLayout also sets the initial
        // action bar theme.
        bindViewListeners();
        adjustHeaderLayout();
    }

    @Override
    public void loadData() {
        // requestUserData reads its account from the intent's extras, so no request is made
        // without an intent.
        if (getIntent() != null) {
            requestUserData();
        }
    }

    /**
     * Copies user and nameCardInfo into the views. It is called from the card callback after both
     * fields are set from the same parsed response, and it does nothing while user is null.
     */
    private void bindUserInfo() {
        if (user != null) {
            // The bottom bar is hidden on the viewer's own card and shows follow state for anyone
            // else. user.getAccount() must be non-null, because equals is called on it.
            if (AppContext.getInstance().isLogin() && user.getAccount().equals(AppContext.getInstance().getLoginAccount()) ){
                bottomNav.setVisibility(View.GONE);
            }else{
                bottomNav.setVisibility(View.VISIBLE);
                // An eachOther value of "1" shows as followed. Null or any other value shows as
                // not followed.
                if (user.getEachOther() != null && user.getEachOther().equals("1")) {
                    //已经关注
                    bottomNav.setIsFollowed(true);
                }else{
                    bottomNav.setIsFollowed(false);
                }
            }
            // A null or empty background URL falls back to the bundled background drawable.
            if (!TextUtils.isEmpty(user.getFBackgroundImg())) {
                ImageUtils.loadImage(topBackgroundImg,user.getFBackgroundImg());
            }else{
                ImageUtils.setResourceImage(topBackgroundImg, R.drawable.icon_bg_mepage);
            }
            ImageUtils.loadImage(headerImg, user.getHeadImg());
            userNameText.setText(user.getNickName());
            String signature = user.getSignature();
            // An empty or null signature shows the default remark string.
            String signatureValue = TextUtils.isEmpty(signature) ? getString(R.string.register_default_remark) : signature;
            signatureText.setText(signatureValue);
            // A gender of 1 selects the male theme. Every other value selects the female theme.
            setGenderTheme(user.getGender()==1);
            // A missing age is shown as "0". The age text is made visible in both cases.
            if (user.getAge() == null) {
                ageText.setText("0");
            }else{
                ageText.setText(user.getAge()+"");
            }
            ageText.setVisibility(View.VISIBLE);
            // isVip is boxed, so it is checked for null before it is compared with 1.
            if (user.getIsVip() != null && user.getIsVip() == 1) {
                setVipVisible(true);
            }else{
                setVipVisible(false);
            }
            // Block button visibility, label and the blocked flag depend on login state and the
            // user's shieldState.
            updateBlockButton();
            // The "more" icon appears only when there is at least one album image. The album view
            // gets the list either way, even when it is null.
            if (user.getAlbumImgs()!=null && user.getAlbumImgs().size() > 0) {
                albumMoreImg.setVisibility(View.VISIBLE);
            }else{
                albumMoreImg.setVisibility(View.GONE);
            }
            albumScroll.setData(user.getAlbumImgs());
            // The counters come from nameCardInfo, not from user. followingCount and followedCount
            // are kept in fields so the list clicks can skip empty lists and the follow callbacks
            // can change the count by one.
            followingCount = nameCardInfo.getFirendsCount();
            followingText.setText(0,followingCount);
            setFollowedCount(nameCardInfo.getFansCount());
            shareItemsCount = nameCardInfo.getShareItemsCount();
            shareText.setText(2,shareItemsCount);
            // Shows showAccount when it has text, otherwise the raw account.
            yiDianNumberText.setText(TextUtils.isEmpty(user.getShowAccount())?user.getAccount() : user.getShowAccount());
            if (nameCardInfo != null) {
                shareContents.setData(nameCardInfo.getShare());
            }

        }
    }

    /**
     * Keeps followedCount and its label in step. The follow callbacks pass followedCount plus or
     * minus one, so 12 becomes 13 after a follow.
     */
    private void setFollowedCount(int count) {
        followedCount = count;
        followedText.setText(1,count);
    }

    /**
     * 设置性别主题背景
     *
     * @param isMale true 是男性 ， false 是女性
     */
    public void setGenderTheme(boolean isMale) {
        // The background color and the icon switch on the same flag. The icon is made visible on
        // every call.
        genderLayout.setBackgroundColor(getResources().getColor(isMale ? R.color.male_background : R.color.female_background));
        genderImage.setVisibility(View.VISIBLE);
        genderImage.setImageResource( isMale ? R.drawable.icon_male_white : R.drawable.icon_female_white);
    }

    private void setVipVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden VIP icon takes no space.
        vipImage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    /**
     * 用户信息
     */
    private BaseRequest userCardCallback = new BaseRequest() {
        // A failed request stops the spinner, sets error type 1 on the empty layout and hides the
        // content. A tap on the empty layout then retries through reloadData.
        @Override
        public void onFailure(Object data) {
            refreshLayout.setRefreshing(false);
            emptyLayout.setErrorType(1);
            refreshLayout.setVisibility(View.GONE);
        }

        @Override
        public void onSuccess(String data) {
            // The empty layout is hidden and the content shown before parsing, so a response that
            // fails to parse still leaves the content layout visible.
            refreshLayout.setRefreshing(false);
            emptyLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            try {
                // The text is parsed into a JSONObject first, so malformed JSON throws into the
                // catch below. Gson then maps the re-serialized text onto NameCardInfo.
                JSONObject jsonObject = new JSONObject(data);
                nameCardInfo = new Gson().fromJson(jsonObject.toString(), NameCardInfo.class);
                // user is replaced only when parsing yields a card. Otherwise the user passed in
                // the intent stays.
                if (nameCardInfo != null) {
                    user = nameCardInfo.getUser();
                }
                // Exceptions thrown inside bindUserInfo fall into the same catch, so a bind that
                // stops part way leaves the remaining views as they were.
                bindUserInfo();
            } catch (Exception e) {
                // 解析失败时忽略
            }
        }
    };

    /**
     * 请求名片数据
     */
    private void requestUserData() {
        // When the intent carries neither extra, the request is sent with this empty id.
        String userId = "";
        // A serialized User extra takes priority over the plain id extra. It also sets user, so
        // the card's click handlers can work before any response arrives.
        if (getIntent().getSerializableExtra("key_card_user") != null) {
            user = (User) getIntent().getSerializableExtra("key_card_user");
            userId = user.getAccount();
        }else if (getIntent().getStringExtra("key_card_user_id") != null) {
            userId = getIntent().getStringExtra("key_card_user_id");
        }
        // A network type code of 0 skips the request and shows the error state in its place.
        if (DeviceUtils.getNetworkTypeCode() != 0) {
            ApiRequests.getAccountInfoV13(userId, userCardCallback);
        }else{
            refreshLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyLayout.setErrorType(1);
        }
    }

    /**
     * Makes the header height three fifths of the screen width. For a 1080-pixel-wide screen, 1080
     * * 3 / 5 gives 648 pixels for both the image and the pull header, and integer division drops
     * any remainder.
     */
    private void adjustHeaderLayout() {
        // One LayoutParams instance is set on both the image and its container, so both use the
        // same height value.
        RelativeLayout.LayoutParams topLayoutParams = (RelativeLayout.LayoutParams)topBackgroundImg.getLayoutParams();
        topLayoutParams.height = (int) AppContext.getInstance().getScreenWidth() * 3 / 5;
        topBackgroundImg.setLayoutParams(topLayoutParams);
        topBackgroundLayout.setLayoutParams(topLayoutParams);

        // The cast to LinearLayout.LayoutParams matches the header's parent being a LinearLayout.
        // Any other parent type would throw here.
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams)pullLayoutHeader.getLayoutParams();
        linearLayoutParams.height = (int) AppContext.getInstance().getScreenWidth() * 3 / 5;
        pullLayoutHeader.setLayoutParams(linearLayoutParams);
        statusBarHeight = DeviceUtils.getStatusBarHeight();

        // Above KitKat (API 20 and up), the status bar placeholders are sized to the real status
        // bar height. On KitKat and earlier they are hidden.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams statusBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
            statusBar.setLayoutParams(statusBarParams);
            statusBarBg.setLayoutParams(statusBarParams);
        }else{
            statusBar.setVisibility(View.GONE);
            statusBarBg.setVisibility(View.GONE);
        }
        // The bar starts fully transparent. It uses the white theme, its background item has alpha
        // 0, its divider line is hidden and the status bar placeholder has alpha 0.
        setActionBarTheme(false);
        actionBar.getLine1().setVisibility(View.GONE);
        actionBar.getBackgroundItem().setAlpha(0.0F);
        statusBar.setAlpha(0);
    }

    /**
     * true sets a white frame with the blue theme. false returns to a transparent frame with the
     * white theme, but only when the bar is not already white, so repeated false calls change
     * nothing. The divider line is toggled only below Lollipop.
     */
    private void setActionBarTheme(boolean useBlue) {
        if (useBlue) {
            actionBarFrame.setBackgroundResource(R.color.white);
            actionBar.setThemeBlue();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                actionBar.getLine1().setVisibility(View.VISIBLE);
        }else {
            if (actionBar.getTheme() != ThemeType.WHITE) {
                actionBarFrame.setBackgroundResource(R.color.transparent);
                actionBar.setThemeWhite();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                actionBar.getLine1().setVisibility(View.GONE);
            }
        }
    }


    /**
     * Registers every click, touch and refresh handler. The handlers read user and nameCardInfo
     * when clicked, so they see whatever the latest response set.
     */
    public void bindViewListeners() {
        headerImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the image browser on the single avatar URI at position 1. The album
                // handler also counts from 1, by passing position plus one.
                if (user != null) {
                    String[] uris = new String[]{user.getHeadImg()};
                    ActivityNavigator.openImageBrowser(PersonalCard3Activity.this, 1, uris);
                }
            }
        });
        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadData();
            }
        });

        albumScroll.setPhotoAlbumItemClickListener(new OnViewActionListener() {
            @Override
            public void onPhotoClick(View view, int position) {
                // Copies the album list into an array and opens the browser at position + 1.
                // Tapping the first photo, position 0, opens index 1.
                String[] uris = new String[user.getAlbumImgs().size()];
                for (int i = 0; i < user.getAlbumImgs().size(); i++) {
                    uris[i] = user.getAlbumImgs().get(i);
                }
                ActivityNavigator.openImageBrowser(PersonalCard3Activity.this,
                        position + 1, uris);
            }

            @Override
            public void onAlbumClick(View view) {
                // Opening the album from the album row works only on the viewer's own card and
                // only while no refresh is running.
                if (user!=null && user.getAccount().equals(AppContext.getInstance().getLoginAccount())) {
                    if (!refreshLayout.isRefreshing()) {
                        ActivityNavigator.openPersonalAlbumNew(PersonalCard3Activity.this, user);
                    }
                }
            }
        });


        scrollLinearLayout.setCustomDispatchTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Down and move events both recompute the choice, and up or cancel events keep the
                // last one. Pull-to-refresh is enabled only while the scroll view is at the top
                // (scrollY below 1) and the album row is not scrolling. This keeps a pull from
                // taking drags meant for the vertical scroll or the horizontal album.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (scrollView.getScrollY()<1 && !albumScroll.isScrolling()) {
                        refreshLayout.setEnabled(true);
                    }else{
                        refreshLayout.setEnabled(false);
                    }
                }else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (scrollView.getScrollY()<1 && !albumScroll.isScrolling()) {
                        refreshLayout.setEnabled(true);
                    }else{
                        refreshLayout.setEnabled(false);
                    }
                }
                return false;
            }
        });

        albumMoreImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user!=null) {
                    // The album opens unless a refresh is running on the viewer's own card. Other
                    // users' albums open even during a refresh.
                    if (!refreshLayout.isRefreshing() || !user.getAccount().equals(AppContext.getInstance().getLoginAccount())){
                        ActivityNavigator.openPersonalAlbumNew(PersonalCard3Activity.this, user);
                    }
                }
            }
        });

        shareContents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user!=null) {
                    // When share data is present, this opens the user's shares. When it is absent,
                    // only the card's owner is sent to the VIP merchant page, and other viewers
                    // get nothing.
                    if (nameCardInfo != null && nameCardInfo.getShare()!= null) {
                        ActivityNavigator.openMyShare(PersonalCard3Activity.this, user);
                    }else if(TextUtils.equals(user.getAccount(),appContext.getLoginAccount())) {
                        ActivityNavigator.openVipMerchant(PersonalCard3Activity.this);
                    }
                }
            }
        });

        // The pull gesture calls this activity's onRefresh.
        refreshLayout.setOnRefreshListener(this);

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

            }

            // The return click is the only one handled, and it acts as back.
            @Override
            public void onReturnClick(View v) {
                onBackPressed();
            }
        });

        blockText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocking asks for confirmation first, while unblocking runs straight away. The
                // blocked flag picks which one, and updateBlockButton and the two block callbacks
                // keep it current.
                if (appContext.isLogin()) {
                    if (blocked) {
                        unblockAccount(appContext.getLoginAccount(), user.getAccount(), unblockCallback);
                    } else {
                        blockAccountWithConfirm(appContext.getLoginAccount(), user.getAccount(), blockCallback);
                    }
                } else {
                    DialogHelper.showLoginDialog(PersonalCard3Activity.this);
                }
            }
        });

        bottomNav.setOnPersonCardBottomNavListener(new OnPressStateListener() {
            @Override
            public void onLeftTitleClick(View v) {
                // A click on the left title toggles the follow state, or opens account info on the
                // user's own card.
                onFollowClicked();
            }

            @Override
            public void onCenterTitleClick(View v) {
                if (appContext.isLogin()) {
                    //发起聊天
                    PartyUser partyUser = new PartyUser();
                    partyUser.setChecked(true);
                    partyUser.setUser(user);
                    //清除原数据
                    appContext.getSelectedMembers().clear();
                    appContext.getSelectedMembers().add(partyUser);

                    PartyData partyData = new PartyData();
                    partyData.setPartyPublishType(""+PermissionParty.SECRETS.getValue());
                    ActivityNavigator.openPartyPayWay(PersonalCard3Activity.this, partyData);
                } else {
                    DialogHelper.showLoginDialog(PersonalCard3Activity.this);
                }
            }

            @Override
            public void onRightTitleClick(View v) {
                if (appContext.isLogin()) { //和他对话
                    // Opens a chat or card for this user with the plain user type. Anonymous
                    // viewers get the login dialog instead.
                    ActivityNavigator.openChattingOrCard(PersonalCard3Activity.this, user, UserType.USER.getValue());
                } else {
                    DialogHelper.showLoginDialog(PersonalCard3Activity.this);
                }
            }
        });

        followingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-in viewer with a nonzero following count opens the following list for
                // the card's account. Both branches of the own-card check make the same call.
                if (AppContext.getInstance().isLogin()) {
                    if (followingCount != 0) {
                        String myAccount = appContext.getLoginAccount();
                        String otherAccount = null;
                        if (user != null) {
                            otherAccount = user.getAccount();
                        }
                        if (TextUtils.equals(myAccount, otherAccount)) {
                            // 我的
                            ActivityNavigator.openFollowingForResult(PersonalCard3Activity.this, otherAccount);
                        } else {
                            // 别人的
                            ActivityNavigator.openFollowingForResult(PersonalCard3Activity.this, otherAccount);
                        }
                    }
                } else {
                    // Anonymous viewers get a login prompt instead of a list.
                    DialogHelper.showLoginPrompt(PersonalCard3Activity.this, getResources().getString(R.string.error_please_login_first));
                }
            }
        });

        followedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rules as the following counter, but with followedCount and the follower
                // list.
                if (AppContext.getInstance().isLogin()) {
                    if (followedCount != 0) {
                        String myAccount = appContext.getLoginAccount();
                        String otherAccount = null;
                        if (user != null) {
                            otherAccount = user.getAccount();
                        }
                        if (TextUtils.equals(myAccount, otherAccount)) {
                            // 我的
                            ActivityNavigator.openFollowerForResult(PersonalCard3Activity.this, otherAccount);
                        } else {
                            // 别人的
                            ActivityNavigator.openFollowerForResult(PersonalCard3Activity.this, otherAccount);
                        }
                    }
                } else {
                    DialogHelper.showLoginPrompt(PersonalCard3Activity.this, getResources().getString(R.string.error_please_login_first));
                }
            }
        });

        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This returns early when no user is known yet or a loaded card reports zero shares.
                // Before any card has loaded, the click goes through when a user was passed in.
                if (user == null || (nameCardInfo != null && nameCardInfo.getShareItemsCount() == 0)) {
                    return;
                }
                ActivityNavigator.openMerchantList(PersonalCard3Activity.this,user.getAccount());
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results act. Codes 446 and 447 rerun the card request and redraw the
        // following count from the nameCardInfo held when the request call returns. bindUserInfo
        // rebinds everything whenever the response arrives. Code 407 fetches again only when the
        // card is the logged-in user's own.
        if (resultCode==RESULT_OK) {
            switch (requestCode) {
                case 446:
                case 447:
                    requestUserData();
                    followingCount = nameCardInfo.getFirendsCount();
                    followingText.setText(0,followingCount);
                    break;
                case 407:
                    // TextUtils.equals accepts a null login account, but user itself must already
                    // be set.
                    if (appContext.isLogin() && TextUtils.equals(appContext.getLoginAccount(), user.getAccount())) {
                        requestUserData();
                    }
                    break;
            }
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh and a tap on the empty layout both reload through reloadData.
        reloadData();
    }

    /**
     * 取消关注
     */
    private BaseRequest unattentionCallback  = new BaseRequest() {
        @Override
        public void onFailure(Object data) {
            // A failed unfollow only closes the dialog. The follow state is kept, and unlike a
            // failed follow, no toast appears.
            dismissLoadingDialog();
        }

        @Override
        public void onSuccess(String data) {
            // Updates state in place instead of fetching again. eachOther becomes "0", the nav
            // shows unfollowed and the follower count drops by one, for example from 5 to 4. The
            // broadcast signals that follow status changed.
            dismissLoadingDialog();
            try {
                AppContext.showToast(getString(R.string.unattentionAccount_success));
                appContext.sendBroadcast(new Intent("BC_FOLLOWING_STATUS_UPDATE"));
                user.setEachOther("0");
                bottomNav.setIsFollowed(false);
                setFollowedCount(followedCount-1);
            } catch (Exception e) {
                LogUtils.logError(e.toString());
            }
            // These shared-data writes sit outside the try, so they still run if an update above
            // throws. They record the new follow state together with the account it belongs to.
            appContext.getSharedData().put("user_eachother_data", false);
            appContext.getSharedData().put("key_share_detail_account", user.getAccount());
        }
    };

    /**
     * 关注用户
     */
    private BaseRequest attentionCallback = new BaseRequest() {
        @Override
        public void onFailure(Object data) {
            dismissLoadingDialog();
            AppContext.showToast(getString(R.string.attentionAccount_fail));
        }

        @Override
        public void onSuccess(String data) {
            // Follow success mirrors the unfollow path. eachOther becomes "1" and the follower
            // count rises by one, for example from 5 to 6.
            dismissLoadingDialog();
            try {
                AppContext.showToast(getString(R.string.attentionAccount_success));
                appContext.sendBroadcast(new Intent("BC_FOLLOWING_STATUS_UPDATE"));
                user.setEachOther("1");
                bottomNav.setIsFollowed(true);
                setFollowedCount(followedCount+1);
            } catch (Exception e) {
                LogUtils.logError(e.toString());
            }
            // Written after the try for the same reason as in the unfollow callback, this time
            // recording a followed state.
            appContext.getSharedData().put("user_eachother_data", true);
            appContext.getSharedData().put("key_share_detail_account", user.getAccount());
        }
    };

    /**
     * On the viewer's own card this opens account info. Otherwise it follows or unfollows
     * depending on eachOther, where "1" means already followed. The loading dialog shown first is
     * dismissed by both callbacks on success or failure.
     */
    private void onFollowClicked() {
        if (appContext.isLogin()) {
            if (user.getAccount().equals(appContext.getLoginAccount())) {
                ActivityNavigator.openAccountInfo(this);
            } else {//关注他
                showLoadingDialog();
                if (user.getEachOther() != null && user.getEachOther().equals("1")) {//已经关注
                    ApiRequests.unattentionAccount(appContext.getLoginUser(), user.getAccount(), unattentionCallback, this);
                } else {//没有关注
                    ApiRequests.attentionAccount(appContext.getLoginUser(), user.getAccount(), attentionCallback, this);
                }
            }
        } else {//登录
            DialogHelper.showLoginDialog(this);
        }
    }

    private BaseRequest blockCallback = new BaseRequest() {
        @Override
        public void onFailure(Object data) {
            // A failed block only closes the dialog and logs, so the label and the blocked flag
            // stay as they were.
            dismissProgress();
            LogUtils.logError("failed");
        }

        @Override
        public void onSuccess(String data) {
            LogUtils.logError("succeed");
            dismissProgress();
            // On success, blocked flips and the label switches to the cancel text. MessageManager
            // is told to block the account, and the app-wide friend and session list flags are
            // set.
            blocked = true;
            blockText.setText(getString(R.string.personal_card_block_him_cancel));
            MessageManager.getInstance().blockUser(user.getAccount());
            appContext.friendListChanged = true;
            appContext.sessionListChanged = true;
        }
    };

    private BaseRequest unblockCallback = new BaseRequest() {
        @Override
        public void onFailure(Object data) {
            dismissProgress();
            LogUtils.logError("failed");
        }

        @Override
        public void onSuccess(String data) {
            LogUtils.logError("succeed");
            dismissProgress();
            // Mirror of the block callback. blocked is cleared, the label offers blocking again
            // and MessageManager unblocks the account.
            blocked = false;
            blockText.setText(getString(R.string.personal_card_block_him));
            MessageManager.getInstance().unblockUser(user.getAccount());
            appContext.friendListChanged = true;
            appContext.sessionListChanged = true;
        }
    };

    private void updateBlockButton() {
        // The button appears only to a logged-in viewer on someone else's card, and it is hidden
        // for accounts that isInSpecialRange reports. The label and the flag are still set while
        // it is hidden.
        if (appContext.isLogin() && !TextUtils.equals(user.getAccount(), appContext.getLoginAccount())) {
            if(appContext.isInSpecialRange(user.getAccount())) {
                blockText.setVisibility(View.GONE);
            }else{
                blockText.setVisibility(View.VISIBLE);
            }
            // A shieldState of "0" marks the account as blocked, so the label offers to cancel.
            // Any other value, including null, offers to block.
            if (TextUtils.equals(user.getShieldState(), "0")) {
                blockText.setText(getString(R.string.personal_card_block_him_cancel));
                blocked = true;
            } else {
                blockText.setText(getString(R.string.personal_card_block_him));
                blocked = false;
            }
        }else {
            blockText.setVisibility(View.GONE);
        }
    }

    private void unblockAccount(String myAccount, String targetAccount, BaseRequest callBack) {
        // Block and unblock use this activity's own wait dialog, not showLoadingDialog.
        showWaitDialog();
        //调取消黑名单接口
        ApiRequests.cancelAccountBlack(myAccount, targetAccount, callBack);
    }

    /**
     * The block request runs only if the user confirms the HTML dialog. Dismissing the dialog
     * leaves everything unchanged. The parameters are final because the confirm listener captures
     * them.
     */
    private void blockAccountWithConfirm(final String myAccount, final String targetAccount, final BaseRequest callback) {
        DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The wait dialog appears only after confirmation, and the block callback
                // dismisses it on success or failure.
                showWaitDialog();
                //调黑名单接口
                ApiRequests.maskingToAccountBlack(myAccount, targetAccount ,callback);
            }
        };
        DialogHelper.createHtmlConfirmBuilder(this, getString(R.string.personal_card_block_him_tip), confirmListener).show();
    }

    /**
     * Does nothing. The clicks for this screen are handled by the listeners set in
     * bindViewListeners.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Reruns the card request with the same intent extras.
     */
    public void reloadData() { requestUserData(); }

    private void showWaitDialog() {
        // The progress dialog is created once and then reused. Showing is skipped while it is
        // already visible, so repeated taps don't stack dialogs.
        if(progressDialog == null) {
            progressDialog = DialogHelper.createProgressDialog(this, getString(R.string.error_please_wait));
        }
        if(!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dismissProgress() {
        // Does nothing when the dialog was never created or is already hidden, so onDestroy and
        // both block callbacks can call it at any time.
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // The wait dialog is dismissed before the activity is torn down, so it is not left on a
        // destroyed window.
        dismissProgress();
        super.onDestroy();
    }

}
