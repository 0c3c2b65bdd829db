/*
 * Shows one user's profile card: it resolves an account from the launching intent, fetches it with
 * ApiRequests.getAccountInfoV13, parses the reply into a NameCardInfo and fills the header, the
 * album strip, the latest share and the action buttons from it. The user field is shared by every
 * handler and is replaced on each successful fetch, so the follow, block, party and message
 * actions always act on the last loaded account. Views found in initViews are used by
 * initListeners, so initViews must run first. Follow changes are written into the application's
 * shared data and read back in onResume, which keeps the follow label in step after another screen
 * changes it. Blocking and following each use their own progress dialog and callback.
 */
package calnelia.com.yidian.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.bean.NameCardInfo;
import calnelia.com.yidian.bean.PartyUser;
import calnelia.com.yidian.bean.ShareInfo;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.bean.en.ThemeType;
import calnelia.com.yidian.bean.en.UserType;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.global.listener.MessageManager;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.CustomSimpleDrawView;
import calnelia.com.yidian.ui.widget.EmptyLayout;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DateUtils;
import calnelia.com.yidian.util.DeviceUtils;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.ImageUtils;
import calnelia.com.yidian.util.LogUtils;

import org.json.JSONObject;

/**
 * Registers itself as the pull-to-refresh listener and, through bindClickListeners, as the click
 * listener for the card's buttons, telling clicks apart by view identity in onClick.
 */
public class PersonalCardNew2Activity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener {

    private FrameLayout actionBarFrame;
    /**
     * Cleared by the first onResume so that only later resumes compare follow state.
     */
    private boolean isFirstResume = true;
    private SwipeRefreshLayout refreshLayout;

    private FrameLayout statusBarFrame, statusBarBgFrame;
    private NewActionBar actionBar;

    private EmptyLayout emptyLayout;
    private FrameLayout swipeLayout;

    private TextView numberText;

    // 顶部背景的图片
    private SimpleDraweeView topBackgroundImg;

    // 头像及用户昵称、简介
    private SimpleDraweeView headerImg;

    private TextView userNameText, signatureText;

    private RelativeLayout headerLayout;

    // 用户分享图片
    private SimpleDraweeView shareImg;

    // 相册数量
    private TextView albumCountText;

    // 分享的标题
    private TextView shareTitleText;

    // 分享的时间
    private TextView shareTimeText;

    // 聚会
    private TextView partyButton;

    // 发消息
    private TextView sendMsgButton;

    // 分享空提示
    private TextView shareEmptyTip;

    // 相册背景
    private RelativeLayout addAlbumBg, bigAlbumBg;

    private LinearLayout albumBg, shareBg;

    // 查看全部分享图片下面的线
    private View scanMoreLine;

    // 查看全部分享的图片
    private TextView scanMoreText;

    private TextView imgTitleText;

    // 分享的布局
    private LinearLayout shareContentLayout;

    // 拉黑按钮
    private TextView blockButton;

    /**
     * Read from the measured action bar after its first layout pass; stays 0 until the posted
     * runnable in initListeners has run.
     */
    private int actionBarHeight;

    // 用户对象
    private User user;

    // 名片页面实体类
    private NameCardInfo nameCardInfo;

    private ProgressDialog loadingDialog;

    // 判断是否是从消息聊天进来的
    private boolean isFromChatting = false;

    // 是否是从分享主页跳转过来的
    private boolean isFromShareHome = false;

    private int maxAlpha = 255, minAlpha = 250;

    // 获取状态栏高度
    private int statusBarHeight = DeviceUtils.getStatusBarHeight();

    // 是否屏蔽
    private boolean isBlocked = false;

    @Override
    public void initViews() {
        actionBarFrame = (FrameLayout) findViewById(R.id.new_personal_card_action_bar_frame);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.new_personal_card_root);

        statusBarFrame = (FrameLayout) findViewById(R.id.new_personal_card_status_bar);
        statusBarBgFrame = (FrameLayout) findViewById(R.id.new_personal_card_status_bar_bg);
        actionBar = (NewActionBar) findViewById(R.id.new_personal_card_action_bar);

        emptyLayout = (EmptyLayout) findViewById(R.id.new_personal_card_empty_layout);
        swipeLayout = (FrameLayout) findViewById(R.id.new_personal_card_swipe_layout);

        numberText = (TextView) findViewById(R.id.new_personal_card_number);

        topBackgroundImg = (SimpleDraweeView) findViewById(R.id.new_personal_card_top_background_img);

        headerImg = (SimpleDraweeView) findViewById(R.id.new_personal_card_header_img);
        // Declared near the end of the class, but looked up here with the other views, so
        // fillUserInfo can toggle it.
        vipLogoImg = (ImageView) findViewById(R.id.new_personal_card_logo_img);
        userNameText = (TextView) findViewById(R.id.new_personal_card_user_name);
        signatureText = (TextView) findViewById(R.id.new_personal_card_user_signature);
        headerLayout = (RelativeLayout) findViewById(R.id.pull_layout_header);

        shareImg = (SimpleDraweeView) findViewById(R.id.new_personal_card_share_img);

        albumCountText = (TextView) findViewById(R.id.new_personal_card_album_count);

        shareTitleText = (TextView) findViewById(R.id.new_personal_card_share_title);

        shareTimeText = (TextView) findViewById(R.id.new_personal_card_share_time);

        partyButton = (TextView) findViewById(R.id.new_personal_card_party);

        sendMsgButton = (TextView) findViewById(R.id.new_personal_card_send_msg);

        shareEmptyTip = (TextView) findViewById(R.id.new_personal_card_share_empty_tip);

        addAlbumBg = (RelativeLayout) findViewById(R.id.new_personal_card_add_album_bg);

        albumBg = (LinearLayout) findViewById(R.id.new_personal_card_album_bg);
        bigAlbumBg = (RelativeLayout) findViewById(R.id.new_personal_card_big_album_bg);

        shareBg = (LinearLayout) findViewById(R.id.new_personal_card_share_bg);

        scanMoreLine = findViewById(R.id.new_personal_card_scan_more_line);
        scanMoreText = (TextView) findViewById(R.id.new_personal_card_scan_more);

        imgTitleText = (TextView) findViewById(R.id.new_personal_card_img_title);

        shareContentLayout = (LinearLayout) findViewById(R.id.new_personal_card_share_content);

        blockButton = (TextView) findViewById(R.id.new_personal_card_block);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_new_personal_card_new;
    }

    @Override
    public void initListeners() {
        // getMeasuredHeight returns 0 before layout, so the read is posted to run after the action
        // bar has been measured.
        actionBar.post(new Runnable() {
            @Override
            public void run() {
                actionBarHeight = actionBar.getMeasuredHeight();
            }
        });
        // The subtitle click runs the follow toggle and the return click goes back.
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
                onFollowClick();
            }

            @Override
            public void onReturnClick(View view) {
                onBackPressed();
            }

        });
        // The small image beside the subtitle gets the same follow handler, so a tap on either the
        // text or the icon toggles the follow state.
        actionBar.getImgLeftSubTitle().setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        onFollowClick();
                    }
                });

        refreshLayout.setColorSchemeResources(
                R.color.swiperefresh_color1, R.color.swiperefresh_color2,
                R.color.swiperefresh_color3, R.color.swiperefresh_color4);

        setEmptyLayoutListener();

        bindClickListeners();

        // Runs last because it sizes views and sets listeners on fields that initViews filled.
        initLayoutSizes();
    }

    /**
     * Your own card opens account editing; on another user's card, eachOther "1" sends an
     * unfollow, and any other value (null included) sends a follow. Both requests show the base
     * loading dialog, which the follow callbacks dismiss. A guest is only shown the login prompt.
     */
    private void onFollowClick() {
        if (appContext.isLogin()) {
            if (user.getAccount().equals(appContext.getLoginAccount())) {
                ActivityNavigator.openAccountInfo(PersonalCardNew2Activity.this);
            } else {
                showLoadingDialog();
                if (user.getEachOther() != null
                        && user.getEachOther().equals("1")) {
                    ApiRequests.unattentionAccount(appContext.getLoginUser(),
                            user.getAccount(),
                            unfollowCallback, this);
                } else {
                    ApiRequests.attentionAccount(appContext.getLoginUser(),
                            user.getAccount(), followCallback, this);
                }
            }
        } else {
            DialogHelper.showLoginDialog(PersonalCardNew2Activity.this);
        }
    }

    /**
     * Shows the block control only to a logged-in viewer on someone else's card. A shield state of
     * "0" counts as already blocked, so the label becomes the cancel text; any other value, null
     * included, counts as not blocked. For accounts in AppContext's special range, the button is
     * hidden but the label and flag are still set.
     */
    private void updateBlockButton() {
        boolean isLogin = appContext.isLogin();
        if (isLogin &&
                !TextUtils.equals(user.getAccount(), appContext.getLoginAccount())) {
            if (AppContext.getInstance().isInSpecialRange(user.getAccount())) {
                blockButton.setVisibility(View.GONE);
            } else {
                blockButton.setVisibility(View.VISIBLE);
            }
            if (TextUtils.equals(user.getShieldState(), "0")) {
                blockButton.setText(getString(R.string.personal_card_block_him_cancel));
                isBlocked = true;
            } else {
                blockButton.setText(getString(R.string.personal_card_block_him));
                isBlocked = false;
            }
        } else {
            blockButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume is skipped because loadData already started the initial load.
        if (isFirstResume) {
            isFirstResume = false;
            return;
        }
        // Both shared entries must be present; they are written together by the follow callbacks
        // below, so a missing one means no follow change has been recorded.
        if (appContext.getSharedData().get("user_eachother_data") == null) {
            return;
        }

        if (appContext.getSharedData().get("key_share_detail_account") == null) {
            return;
        }

        // The cast unboxes safely here because the null case returned above.
        Boolean isEachOther = (Boolean) appContext.getSharedData().get(
                "user_eachother_data");
        String sendStatusAccount = (String) appContext.getSharedData().get(
                "key_share_detail_account");

        // Passes only when the stored flag disagrees with the local eachOther: with local "1" and
        // stored false the label turns to follow; with local null or "0" and stored true it turns
        // to followed. Matching pairs such as "1"/true or "0"/false, and null/false, fall through
        // untouched.
        if (TextUtils.equals(sendStatusAccount, user.getAccount())
                && (user.getEachOther() != null || isEachOther)
                && (!"1".equals(user.getEachOther()) || !isEachOther)
                && (!"0".equals(user.getEachOther()) || isEachOther)) {
            // Broadcasts the same action the follow callbacks send, so listeners are notified of
            // the corrected state.
            appContext.sendBroadcast(new Intent(
                    "BC_FOLLOWING_STATUS_UPDATE"));
            if (isEachOther) {
                user.setEachOther("1");
                actionBar.setIsShowSubTitleLeftImg(false);
                actionBar.setSubTitle(getString(R.string.chatting_add_followed));
            } else {
                user.setEachOther("0");
                actionBar.setIsShowSubTitleLeftImg(true);
                actionBar
                        .setvImgLeftSubTitle(R.drawable.icon_add_white_normal);
                actionBar.setSubTitle(getString(R.string.attention));
            }
        }
    }

    /**
     * 初始化布局的大小
     */
    private void initLayoutSizes() {
        // 设置头部背景的大小
        RelativeLayout.LayoutParams topBackgroundLayoutParams = (RelativeLayout.LayoutParams) topBackgroundImg
                .getLayoutParams();
        // The cast binds to getScreenWidth only, so the rest is integer maths; on a 1080 px wide
        // screen the height is 1080*9/16 = 607 (607.5 truncated), a 16:9 band.
        topBackgroundLayoutParams.height = (int) AppContext.getInstance().getScreenWidth()
                * 9 / 16;
        topBackgroundImg.setLayoutParams(topBackgroundLayoutParams);

        LinearLayout.LayoutParams headerLayoutParams = (LinearLayout.LayoutParams) headerLayout
                .getLayoutParams();
        // The header overlay gets the same 16:9 height, so it lines up exactly over the background
        // image.
        headerLayoutParams.height = (int) AppContext.getInstance().getScreenWidth()
                * 9 / 16;
        headerLayout.setLayoutParams(headerLayoutParams);

        refreshLayout.setOnRefreshListener(this);

        // 设置状态栏的高度
        statusBarHeight = DeviceUtils.getStatusBarHeight();
        // Only above KitKat are the two status bar frames given the real status bar height so
        // content can sit beneath a translucent bar; on older versions both frames are hidden.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams statusBarLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
            statusBarFrame.setLayoutParams(statusBarLayoutParams);
            statusBarBgFrame.setLayoutParams(statusBarLayoutParams);
        } else {
            statusBarFrame.setVisibility(View.GONE);
            statusBarBgFrame.setVisibility(View.GONE);
        }
        // Starts the bar transparent with the white theme, and hides its background and status
        // strip with alpha 0, so the bar looks see-through over the top image.
        updateActionBarTheme(false);
        actionBar.getLine1().setVisibility(View.GONE);
        actionBar.getBackgroundItem().setAlpha(0.0F);

        statusBarFrame.setAlpha(0.0F);

        //编辑按钮
        actionBar.getImgRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appContext.isLogin()) {
                    if (user.getAccount().equals(appContext.getLoginAccount())) {
                        ActivityNavigator.openAccountInfo(PersonalCardNew2Activity.this);
                    }
                }
            }
        });
    }

    /**
     * Each view here goes to this activity's onClick, which dispatches by comparing the clicked
     * view with these fields.
     */
    private void bindClickListeners() {
        headerImg.setOnClickListener(this);
        shareBg.setOnClickListener(this);
        scanMoreText.setOnClickListener(this);
        partyButton.setOnClickListener(this);
        sendMsgButton.setOnClickListener(this);

        bigAlbumBg.setOnClickListener(this);

        addAlbumBg.setOnClickListener(this);

        blockButton.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // A full User object in key_card_user wins over a bare key_card_user_id; with only the id,
        // user stays null until userInfoCallback delivers one.
        if (getIntent() != null) {
            if (getIntent().getSerializableExtra("key_card_user") != null) {
                user = (User) getIntent().getSerializableExtra(
                        "key_card_user");
                loadCardById(user.getAccount());
            } else if (getIntent().getStringExtra("key_card_user_id") != null) {
                loadCardById(getIntent().getStringExtra(
                        "key_card_user_id"));
            }

            if (getIntent().getSerializableExtra(
                    "key_card_is_from_chatting") != null) {
                isFromChatting = (Boolean) getIntent().getSerializableExtra(
                        "key_card_is_from_chatting");
            }

            if (getIntent().getSerializableExtra(
                    "key_card_is_from_share_home") != null) {
                isFromShareHome = (Boolean) getIntent().getSerializableExtra(
                        "key_card_is_from_share_home");
            }
        }
    }

    private void loadCardById(String id) {
        // A network type code of 0 is treated as offline: nothing is requested and the empty
        // layout is shown in error state 1, the state the failure callback also uses.
        if (DeviceUtils.getNetworkTypeCode() != 0) {
            ApiRequests.getAccountInfoV13(id, userInfoCallback);
        } else {
            refreshLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyLayout.setErrorType(1);
        }
    }

    /**
     * Tapping the empty layout retries the fetch. A retry needs a known user account, so when the
     * card was opened by id alone and the first load never succeeded, a tap while online does
     * nothing.
     */
    private void setEmptyLayoutListener() {
        if (emptyLayout != null) {
            emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (DeviceUtils.getNetworkTypeCode() != 0) {
                        if (user != null
                                && !TextUtils.isEmpty(user.getAccount())) {
                            ApiRequests.getAccountInfoV13(user.getAccount(),
                                    userInfoCallback);
                            // State 2 is set after the request is sent and stays until
                            // userInfoCallback hides the empty layout or switches it back to state
                            // 1.
                            emptyLayout
                                    .setVisibility(View.VISIBLE);
                            emptyLayout
                                    .setErrorType(2);
                            refreshLayout.setVisibility(View.GONE);
                        }
                    } else {
                        // Without a network, the tap only shows a toast and keeps the error state
                        // visible.
                        AppContext
                                .showToast(R.string.error_network_get_data);
                        refreshLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyLayout
                                .setErrorType(1);
                    }
                }
            });
        }
    }

    /**
     * 是否改变状态栏的颜色
     *
     * @param changeStatusColor true标示改变
     */
    private void updateActionBarTheme(boolean changeStatusColor) {
        // The white branch always applies its theme; the transparent branch does nothing when the
        // bar is already white, so calling it again costs nothing. The divider line is toggled
        // only below Lollipop.
        if (changeStatusColor) {
            actionBarFrame.setBackgroundResource(R.color.white);
            actionBar.setThemeBlue();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                actionBar.getLine1().setVisibility(View.VISIBLE);
            }
        } else {
            if (actionBar.getTheme() != ThemeType.WHITE) {
                actionBarFrame
                        .setBackgroundResource(R.color.transparent);
                actionBar.setThemeWhite();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    actionBar.getLine1().setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 填充用户信息
     */
    private void fillUserInfo() {
        if (user != null) {
            // Runs first because the album size depends on measuring the title text, and its
            // visibility rules depend on the current user.
            initAlbumLayout();

            boolean isLogin = appContext.isLogin();

            //本人显示编辑按钮，他人显示聚会、发消息及关注状态
            if (isLogin && user.getAccount().equals(appContext.getLoginAccount())) {
                partyButton.setVisibility(View.GONE);
                sendMsgButton.setVisibility(View.GONE);
                actionBar.setImgRight(R.drawable.icon_edit_white_tag_normal);
                actionBar
                        .setSubTitle("");
            } else {
                partyButton.setVisibility(View.VISIBLE);
                sendMsgButton.setVisibility(View.VISIBLE);
                actionBar.setImgRight(0);

                if (user.getEachOther() != null
                        && user.getEachOther().equals("1")) {
                    actionBar.setIsShowSubTitleLeftImg(false);
                    actionBar
                            .setSubTitle(getString(R.string.chatting_add_followed));
                } else {
                    actionBar.setIsShowSubTitleLeftImg(true);
                    actionBar
                            .setvImgLeftSubTitle(R.drawable.icon_add_white_normal);
                    actionBar
                            .setSubTitle(getString(R.string.attention));
                }
            }

            if (!TextUtils.isEmpty(user.getFBackgroundImg())) {
                ImageUtils.loadImage(topBackgroundImg,
                        user.getFBackgroundImg());
            } else {
                ImageUtils.setResourceImage(topBackgroundImg,
                        R.drawable.icon_bg_mepage);
            }

            // 若是vip则显示vip标志
            if (user.getIsVip() != null && user.getIsVip() == 1) {
                vipLogoImg.setVisibility(View.VISIBLE);
            } else {
                vipLogoImg.setVisibility(View.GONE);
            }

            ImageUtils.loadImage(headerImg, user.getHeadImg());

            // The name, signature and number are updated only when a nickname exists. An empty
            // signature falls back to the default remark, and an empty display account falls back
            // to the raw account.
            if (user.getNickName() != null) {
                userNameText.setText(user.getNickName());
                signatureText
                        .setText(TextUtils.isEmpty(user.getSignature()) ? getResources()
                                .getString(R.string.register_default_remark)
                                : user.getSignature());
                numberText.setText(TextUtils.isEmpty(user.getShowAccount())
                        ? user.getAccount() : user.getShowAccount());
            }

            // The latest share is taken from the card info, not the user, and only its first image
            // is shown; without a share the content block is hidden and the empty tip shown.
            if (nameCardInfo != null && nameCardInfo.getShare() != null) {
                ShareInfo mShareInfo = nameCardInfo.getShare();
                shareTitleText.setText(mShareInfo.getShareTitle());
                shareTimeText.setText(DateUtils.formatTime(mShareInfo.getCreateTime()));

                ImageUtils.loadImage(shareImg, mShareInfo.getLastImgs().get(0));

                shareContentLayout.setVisibility(View.VISIBLE);
                shareImg.setVisibility(View.VISIBLE);
                scanMoreText.setVisibility(View.VISIBLE);
                scanMoreLine.setVisibility(View.VISIBLE);
                shareEmptyTip.setVisibility(View.GONE);
            } else {
                shareContentLayout.setVisibility(View.GONE);
                shareEmptyTip.setVisibility(View.VISIBLE);
            }

            // A successful fill always replaces the error view with the scrolling content.
            emptyLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sizes the album thumbnails so that four of them, the title label and the margins fill one
     * row, then builds at most four thumbnails.
     */
    public void initAlbumLayout() {
        int bgExpandMargin = getResources().getDimensionPixelOffset(R.dimen.space_32);
        int imgExpandMargin = getResources().getDimensionPixelOffset(R.dimen.space_4);

        // 相册的大小
        int albumImageSize = ((int) DeviceUtils.getScreenWidth()
                - 3 * bgExpandMargin
                - 3 * imgExpandMargin - measureShareTitleWidth()) / 4;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                albumImageSize,
                albumImageSize);
        // The share image and the add-album tile take the same square size, so all tiles line up.
        setViewSize(shareImg, albumImageSize, albumImageSize);
        setViewSize(addAlbumBg, albumImageSize,
                albumImageSize);

        // Old thumbnails are removed first, so a refresh rebuilds the strip instead of appending
        // to it.
        albumBg.removeAllViews();
        // The loop is skipped when the album list is null.
        for (int j = 0; user.getAlbumImgs() != null && j < user.getAlbumImgs().size(); j++) {
            // 一行最多显示4个方块
            if (j < 4) {
                // Only thumbnails after the first get a left gap, so the row starts flush with its
                // container.
                if (j > 0) {
                    layoutParams.setMargins(imgExpandMargin, 0, 0, 0);
                } else {
                    layoutParams.setMargins(0, 0, 0, 0);
                }
                CustomSimpleDrawView customSimpleDrawView = new CustomSimpleDrawView(
                        this);
                customSimpleDrawView.setLayoutParams(layoutParams);
                customSimpleDrawView.setSimpleDraweViewUrl(user.getAlbumImgs().get(j), albumImageSize);
                albumBg.addView(customSimpleDrawView);
                albumCountText.setVisibility(View.INVISIBLE);
            } else {
                albumCountText.setVisibility(View.VISIBLE);
                albumCountText.setText("" + user.getAlbumImgs().size());
            }
        }

        // With albums, the strip is shown; on your own card without albums, the add tile is
        // offered; on someone else's card without albums, the whole album area is hidden.
        if (user.getAlbumImgs() != null && user.getAlbumImgs().size() > 0) {
            albumBg.setVisibility(View.VISIBLE);
            addAlbumBg.setVisibility(View.GONE);
            bigAlbumBg.setVisibility(View.VISIBLE);
        } else if (AppContext.getInstance().isLogin() && appContext.getLoginAccount().equals(user.getAccount())) {
            albumBg.setVisibility(View.GONE);
            addAlbumBg.setVisibility(View.VISIBLE);
        } else {
            bigAlbumBg.setVisibility(View.GONE);
        }
    }

    /**
     * 设置控件大小
     */
    public void setViewSize(View view, int width, int height) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // After the album screen returns OK, the card is reloaded only when
            // AppContext.pendingUploads is null or empty, so it does not reload while uploads are
            // still queued.
            case 407:// 相册
                if (Activity.RESULT_OK == resultCode) {
                    if (AppContext.pendingUploads == null || AppContext.pendingUploads.size() == 0) {
                        refreshLayout.setRefreshing(true);
                        ApiRequests.getAccountInfoV13(user.getAccount(),
                                userInfoCallback);
                    }
                }
                break;
        }
    }

    @Override
    public void onUploadRetry() {
        refreshLayout.setRefreshing(true);
        ApiRequests.getAccountInfoV13(user.getAccount(), userInfoCallback);
    }

    @Override
    public void onClick(View v) {
        if (v == headerImg) {
            // Opens the image browser with the avatar URL as a one-item array.
            ActivityNavigator
                    .openImageBrowser(PersonalCardNew2Activity.this, 1,
                            new String[]{user.getHeadImg()});
        } else if (v == shareBg) {
            // Coming from the share home, closing this card returns there with the finish
            // animation instead of stacking another share screen.
            if (isFromShareHome) {
                finish();
                overridePendingTransition(R.anim.finish_in,
                        R.anim.finish_out);
                return;
            }
            ActivityNavigator.openMyShare(this, user, true);
        } else if (v == scanMoreText) {
            if (isFromShareHome) {
                finish();
                overridePendingTransition(R.anim.finish_in,
                        R.anim.finish_out);
                return;
            }
            ActivityNavigator.openMyShare(this, user, true);
        } else if (v == partyButton) {
            PartyUser pu = new PartyUser();
            pu.setChecked(true);
            pu.setUser(user);
            // The application's selected-member list is cleared first, so this user is the only
            // preselected member of the new party.
            appContext.getSelectedMembers().clear();
            appContext.getSelectedMembers().add(pu);
            ActivityNavigator.openSecretPartyInfo(PersonalCardNew2Activity.this, true);
        } else if (v == sendMsgButton) {
            if (AppContext.getInstance().isLogin()) {
                // When opened from a chat, finishing returns to that chat instead of opening a
                // second one.
                if (isFromChatting) {
                    finish();
                    overridePendingTransition(
                            R.anim.finish_in,
                            R.anim.finish_out);
                } else {
                    ActivityNavigator.openChattingOrCard(PersonalCardNew2Activity.this, user,
                            UserType.USER.getValue());
                }
            } else {
                DialogHelper.showLoginDialog(PersonalCardNew2Activity.this);
            }
        } else if (v == bigAlbumBg) {
            if (user != null) {
                ActivityNavigator.openPersonalAlbumNew(PersonalCardNew2Activity.this, user);
            }
        } else if (v == addAlbumBg) {
            if (user != null) {
                ActivityNavigator.openPersonalAlbumNew(PersonalCardNew2Activity.this, user);
            }
        } else if (v == blockButton) {
            if (appContext.isLogin()) {
                // Unblocking is sent at once, while blocking first asks for confirmation.
                if (isBlocked) {
                    requestUnblock(appContext.getLoginAccount(), user.getAccount(), unblockCallback);
                } else {
                    showBlockConfirm(appContext.getLoginAccount(), user.getAccount(), blockCallback);
                }
            } else {
                DialogHelper.showLoginDialog(PersonalCardNew2Activity.this);
            }
        }
    }

    /**
     * The request is sent only after the user confirms, and the wait dialog opened here is
     * dismissed by the given callback.
     */
    private void showBlockConfirm(final String account,
                                  final String targetAccount,
                                  final BaseRequest callback) {
        DialogHelper.createConfirmDialog(this, getString(R.string.personal_card_block_him_tip),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showPleaseWaitDialog();
                        ApiRequests.maskingToAccountBlack(account, targetAccount, callback);
                    }
                }).show();
    }

    private void requestUnblock(String account,
                                String targetAccount,
                                BaseRequest callback) {
        showPleaseWaitDialog();
        ApiRequests.cancelAccountBlack(account, targetAccount, callback);
    }

    /**
     * Stops the spinner and enables pull-to-refresh again after any fetch result.
     */
    private void stopRefreshing() {
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(true);
    }

    @Override
    public void onRefresh() {
        // Prefers the loaded user's account and falls back to the intent id when the card has not
        // loaded yet; with neither, nothing is requested and the spinner is not stopped here.
        if (user != null && user.getAccount() != null) {
            ApiRequests.getAccountInfoV13(user.getAccount(), userInfoCallback);
        } else if (getIntent().getStringExtra("key_card_user_id") != null) {
            ApiRequests.getAccountInfoV13(
                    getIntent().getStringExtra("key_card_user_id"),
                    userInfoCallback);
        }
    }

    /**
     * Measures the title's natural width with UNSPECIFIED specs, so it works before layout;
     * initAlbumLayout takes this width off the row before splitting it into four.
     */
    private int measureShareTitleWidth() {
        if (imgTitleText != null) {
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            imgTitleText.measure(w, h);
            return imgTitleText.getMeasuredWidth();
        }
        return 0;
    }

    /**
     * The dialog is created once and reused, and it is only shown when not already showing, so
     * repeated taps do not stack dialogs.
     */
    private void showPleaseWaitDialog() {
        if (loadingDialog == null) {
            loadingDialog = DialogHelper.createProgressDialog(
                    this, getString(R.string.error_please_wait));
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void dismissPleaseWaitDialog() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    private ImageView vipLogoImg;

    /**
     * On success it shows a toast, broadcasts the status change, sets eachOther to "0" and turns
     * the subtitle into the follow label. A failure only dismisses the loading dialog.
     */
    private BaseRequest unfollowCallback = new BaseRequest() {
        @Override
        public void onFailure(Object error) {
            dismissLoadingDialog();
        }

        @Override
        public void onSuccess(String response) {
            dismissLoadingDialog();
            try {
                AppContext
                        .showToast(getString(R.string.unattentionAccount_success));
                appContext
                        .sendBroadcast(new Intent(
                                "BC_FOLLOWING_STATUS_UPDATE"));
                user.setEachOther("0");
                actionBar.setIsShowSubTitleLeftImg(true);
                actionBar.setvImgLeftSubTitle(R.drawable.icon_add_white_normal);
                actionBar.setSubTitle(getString(R.string.attention));
            } catch (Exception e) {
                LogUtils.logDebug(e.toString());
            }
            // Written outside the try, so onResume on this or another card sees the latest follow
            // state even if the UI update threw.
            appContext.getSharedData().put("user_eachother_data",
                    false);
            appContext.getSharedData().put(
                    "key_share_detail_account", user.getAccount());

        }
    };

    /**
     * Like the unfollow callback but sets eachOther to "1"; unlike it, a failure also shows a
     * toast.
     */
    private BaseRequest followCallback = new BaseRequest() {
        @Override
        public void onFailure(Object error) {
            dismissLoadingDialog();
            AppContext
                    .showToast(getString(R.string.attentionAccount_fail));
        }

        @Override
        public void onSuccess(String response) {
            dismissLoadingDialog();
            try {
                AppContext
                        .showToast(getString(R.string.attentionAccount_success));
                appContext
                        .sendBroadcast(new Intent(
                                "BC_FOLLOWING_STATUS_UPDATE"));
                user.setEachOther("1");
                actionBar.setIsShowSubTitleLeftImg(false);
                actionBar.setSubTitle(getString(R.string.chatting_add_followed));
            } catch (Exception e) {
                LogUtils.logDebug(e.toString());
            }
            appContext.getSharedData().put("user_eachother_data",
                    true);
            appContext.getSharedData().put(
                    "key_share_detail_account", user.getAccount());
        }
    };

    /**
     * Handles every card fetch: first load, pull-to-refresh, retry and returns from the album
     * screen.
     */
    private BaseRequest userInfoCallback = new BaseRequest() {

        @Override
        public void onSuccess(String response) {
            // Nothing is touched once the activity is finishing, since the reply can arrive after
            // the screen closes.
            if (!isFinishing()) {
                stopRefreshing();
                try {
                    // The reply must be a JSON object; a malformed reply throws here and goes to
                    // the catch, which hides the content and shows error state 1.
                    JSONObject jsonObject = new JSONObject(response);
                    nameCardInfo = (new Gson()).fromJson(
                            jsonObject.toString(), NameCardInfo.class);
                    // If the reply parses to nothing, the previous user is kept, so fillUserInfo
                    // still draws the last known data.
                    if (null != nameCardInfo) {
                        user = nameCardInfo.getUser();
                    }
                    fillUserInfo();
                    updateBlockButton();
                    swipeLayout.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                    emptyLayout
                            .setErrorType(1);
                    swipeLayout.setVisibility(View.GONE);
                    LogUtils.logDebug(e.toString());
                }
            }
        }

        @Override
        public void onFailure(Object error) {
            if (!isFinishing()) {
                AppContext
                        .showToast(R.string.error_get_user_failed);
                refreshLayout.setVisibility(View.GONE);
                emptyLayout.setErrorType(1);
                stopRefreshing();
            }

        }
    };

    /**
     * On success, the flag and label switch to the blocked state and MessageManager is told to
     * block the account. The application context is flagged so that conversations and contacts are
     * marked as needing a refresh.
     */
    private BaseRequest blockCallback = new BaseRequest() {
        @Override
        public void onSuccess(String response) {
            LogUtils.logDebug("succeed");
            dismissPleaseWaitDialog();
            isBlocked = true;
            blockButton.setText(getString(R.string.personal_card_block_him_cancel));
            MessageManager.getInstance();
            MessageManager.blockUser(user.getAccount());
            appContext.needRefreshConversations = true;
            appContext.needRefreshContacts = true;
        }

        @Override
        public void onFailure(Object error) {
            dismissPleaseWaitDialog();
            LogUtils.logDebug("failed");
        }
    };

    /**
     * Mirrors the block callback: it clears the flag, restores the block label, unblocks the
     * account in MessageManager and sets the same refresh flags.
     */
    private BaseRequest unblockCallback = new BaseRequest() {
        @Override
        public void onSuccess(String response) {
            LogUtils.logDebug("succeed");
            dismissPleaseWaitDialog();
            isBlocked = false;
            blockButton.setText(getString(R.string.personal_card_block_him));
            MessageManager.getInstance();
            MessageManager.unblockUser(user.getAccount());
            appContext.needRefreshConversations = true;
            appContext.needRefreshContacts = true;
        }

        @Override
        public void onFailure(Object error) {
            dismissPleaseWaitDialog();
            LogUtils.logDebug("failed");
        }
    };
}
