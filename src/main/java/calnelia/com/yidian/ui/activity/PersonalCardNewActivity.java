/*
 * Shows one user's profile card: header images, name, signature, account number, latest share,
 * album entry points, and follow, chat and party actions. loadData reads intent extras (a User or
 * an account id, plus two boolean flags) and requests account info, and userCallback parses the
 * reply into cardInfo, replaces user and calls showUserInfo to fill the views. Pull to refresh,
 * the error layout, upload retry and a returning result all repeat the same request with the same
 * callback. Scrolling fades in the action bar background and switches its theme once the fade
 * passes 0.6. Follow and unfollow start from the action bar subtitle and update user's eachOther
 * flag, the bar and app shared data.
 */
package calnelia.com.yidian.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
import calnelia.com.yidian.bean.PartyUser;
import calnelia.com.yidian.bean.ShareInfo;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.bean.en.ThemeType;
import calnelia.com.yidian.bean.en.UserType;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnScrollChangeListener;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DateUtils;
import calnelia.com.yidian.util.DeviceUtils;
import calnelia.com.yidian.util.ImageUtils;
import calnelia.com.yidian.util.LogUtils;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.EmptyLayout;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.ui.widget.NormalScrollView;
import calnelia.com.yidian.ui.widget.SwipeLoad.SwipeRefreshLayout;

import org.json.JSONObject;

/**
 * Only pull-from-start refresh is enabled, so the load listener is registered but its onLoadMore
 * does nothing.
 */
public class PersonalCardNewActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener,
        SwipeRefreshLayout.OnLoadListener {

    private FrameLayout actionBarFrame;
    private NormalScrollView scrollView;
    private FrameLayout statusBar;
    private FrameLayout statusBarBg;
    private SwipeRefreshLayout swipeLayout;
    private NewActionBar actionBar;
    private EmptyLayout emptyLayout;
    private SimpleDraweeView topBackgroundImg;
    private RelativeLayout headerLayout;
    private SimpleDraweeView headerImg;
    private TextView userName;
    private TextView userSignature;
    private SimpleDraweeView shareImage;
    private TextView number;
    private TextView albumCount;
    private TextView shareTitle;
    private TextView shareTime;
    private TextView party;
    private TextView sendMsg;
    private TextView shareEmptyTip;
    private RelativeLayout addAlbumBg;
    private LinearLayout albumBg;
    private RelativeLayout bigAlbumBg;
    private RelativeLayout shareBg;
    private TextView scanMore;
    private LinearLayout scanMoreBg;

    private int actionBarHeight;
    /**
     * Set from the intent extra and replaced by cardInfo's user on every successful fetch; most
     * click handlers dereference it without a null check, so they rely on an extra or a finished
     * load.
     */
    private User user;
    /**
     * Latest parsed account-info reply; its share decides whether the latest-share section is
     * filled or shows the empty tip.
     */
    private NameCardInfo cardInfo;
    /**
     * Created on each follow or unfollow tap and dismissed by whichever callback answers that
     * request.
     */
    private ProgressDialog progressDialog;

    /**
     * When true, the send-message button finishes this screen instead of opening another chat.
     */
    private boolean fromChatting = false;
    /**
     * When true, the share section and the scan-more link finish this screen instead of opening
     * the share list again.
     */
    private boolean fromShareHome = false;
    /**
     * Read again in initListeners before the status bar spacers are sized.
     */
    private int statusBarHeight = DeviceUtils.getStatusBarHeight();
    /**
     * Scroll distance divisor, reduced by the action bar height; with a 135 px bar the background
     * reaches full opacity after 120 px of scrolling.
     */
    private int scrollThreshold = 255;
    private int alphaLimit = 250;

    @Override
    public void initViews() {
        actionBarFrame = (FrameLayout) findViewById(R.id.new_personal_card_action_bar_frame);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.new_personal_card_swipe_layout);
        statusBar = (FrameLayout) findViewById(R.id.new_personal_card_status_bar);
        statusBarBg = (FrameLayout) findViewById(R.id.new_personal_card_status_bar_bg);
        actionBar = (NewActionBar) findViewById(R.id.new_personal_card_action_bar);
        emptyLayout = (EmptyLayout) findViewById(R.id.new_personal_card_empty_layout);
        number = (TextView) findViewById(R.id.new_personal_card_number);
        topBackgroundImg = (SimpleDraweeView) findViewById(R.id.new_personal_card_top_background_img);
        headerImg = (SimpleDraweeView) findViewById(R.id.new_personal_card_header_img);
        userName = (TextView) findViewById(R.id.new_personal_card_user_name);
        userSignature = (TextView) findViewById(R.id.new_personal_card_user_signature);
        headerLayout = (RelativeLayout) findViewById(R.id.pull_layout_header);
        shareImage = (SimpleDraweeView) findViewById(R.id.new_personal_card_share_img);
        scrollView = (NormalScrollView) findViewById(R.id.new_personal_card_scrollview);
        albumCount = (TextView) findViewById(R.id.new_personal_card_album_count);
        shareTitle = (TextView) findViewById(R.id.new_personal_card_share_title);
        shareTime = (TextView) findViewById(R.id.new_personal_card_share_time);
        party = (TextView) findViewById(R.id.new_personal_card_party);
        sendMsg = (TextView) findViewById(R.id.new_personal_card_send_msg);
        shareEmptyTip = (TextView) findViewById(R.id.new_personal_card_share_empty_tip);
        addAlbumBg = (RelativeLayout) findViewById(R.id.new_personal_card_add_album_bg);
        albumBg = (LinearLayout) findViewById(R.id.new_personal_card_album_bg);
        bigAlbumBg = (RelativeLayout) findViewById(R.id.new_personal_card_big_album_bg);
        shareBg = (RelativeLayout) findViewById(R.id.new_personal_card_share_bg);
        scanMore = (TextView) findViewById(R.id.new_personal_card_scan_more);
        scanMoreBg = (LinearLayout) findViewById(R.id.new_personal_card_scan_more_bg);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_new_personal_card;
    }

    @Override
    public void initListeners() {
        /**********************************相册部分的界面布局*********************************************/
        int imgCount = 4;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Four square tiles share the screen width left after a 104 dp margin; on a 1080 px screen
        // at density 3, 104 dp is 312 px, so each tile is (1080 - 312) / 4 = 192 px.
        int width = (screenWidth - dipToPx(this, 104)) / imgCount;
        int height = width;
        setViewSize(shareImage, width, height);
        setViewSize(addAlbumBg, width, height);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) headerLayout.getLayoutParams();
        // Header height is 9/16 of the screen width in integer math, e.g. 1080 * 9 = 9720, / 16 =
        // 607.
        layoutParams.height = (int) (AppContext.getInstance().getScreenWidth()) * 9 / 16;
        headerLayout.setLayoutParams(layoutParams);
        /**********************************相册部分的界面布局*********************************************/

        swipeLayout.setColor(R.color.swiperefresh_color1, R.color.swiperefresh_color2,
                R.color.swiperefresh_color3, R.color.swiperefresh_color4);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadListener(this);
        swipeLayout.setMode(SwipeRefreshLayout.Mode.PULL_FROM_START);
        swipeLayout.setLoadNoFull(true);

        // 设置状态栏高度
        statusBarHeight = DeviceUtils.getStatusBarHeight();
        // The spacers get the status bar height only above KITKAT, so from API 20 on; on older
        // systems they are hidden and take no space.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams headerHeight = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            statusBar.setLayoutParams(headerHeight);
            statusBarBg.setLayoutParams(headerHeight);
        } else {
            statusBar.setVisibility(View.GONE);
            statusBarBg.setVisibility(View.GONE);
        }

        // Starts in the transparent, white-themed state used while the header image is visible;
        // takePhoto(false) only changes anything if the theme is not already WHITE.
        takePhoto(false);
        actionBar.getLine1().setVisibility(View.GONE);
        // Bar background and status bar spacer start fully transparent so the header image shows
        // through until the user scrolls.
        actionBar.getBackgroundItem().setAlpha(0);
        statusBar.setAlpha(0);
        // The measured height is known only after layout, so it is read in a runnable posted to
        // the bar.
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
                // Opacity grows linearly with scroll; with a 135 px bar, y = 60 gives 60 / 120 =
                // 0.5, and values past 1 are passed on unclamped.
                float alpha = y / (float) (scrollThreshold - actionBar.getHeight());
                actionBar.getBackgroundItem().setAlpha(alpha);
                statusBar.setAlpha(alpha);
                // Runs on every scroll event; at 0.6 and above the bar turns white with the blue
                // theme, below it returns to transparent and white.
                takePhoto(alpha >= .6 ? true : false);
            }
        });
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
                // The subtitle is the follow toggle: the own card opens account info, eachOther
                // "1" sends unfollow, anything else sends follow, and a logged-out user is sent to
                // login.
                if (appContext.isLogin()) {
                    if (user.getAccount().equals(appContext.getLoginAccount())) {
                        ActivityNavigator.openAccountInfo(PersonalCardNewActivity.this);
                    } else {
                        // The dialog stays up until followCallback or unfollowCallback dismisses
                        // it.
                        progressDialog = showLoadingDialog(R.string.error_please_wait);
                        progressDialog.show();
                        if (user.getEachOther() != null && user.getEachOther().equals("1")) {
                            ApiRequests.unattentionAccount(appContext.getLoginUser(),
                                    user.getAccount(),
                                    unfollowCallback,
                                    PersonalCardNewActivity.this);
                        } else {
                            ApiRequests.attentionAccount(appContext.getLoginUser(),
                                    user.getAccount(),
                                    followCallback,
                                    PersonalCardNewActivity.this);
                        }
                    }
                } else {
                    ActivityNavigator.openLogin((Context) PersonalCardNewActivity.this);
                }
            }

            @Override
            public void onReturnClick(View view) {
                // The return click of the action bar acts as the back button.
                PersonalCardNewActivity.this.onBackPressed();
            }
        });
        // The right image carries the edit icon only on the user's own card, so taps on other
        // cards are ignored.
        actionBar.getImgRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appContext.isLogin() && user.getAccount().equals(appContext.getLoginAccount())) {
                    ActivityNavigator.openAccountInfo(PersonalCardNewActivity.this);
                }
            }
        });
        headerImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The browser gets a one-element array holding only the head image URL.
                String[] imageUrls = new String[1];
                imageUrls[0] = user.getHeadImg();
                ActivityNavigator.openImageBrowser(PersonalCardNewActivity.this, 1, imageUrls);
            }
        });
        shareBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coming from the share home, finishing returns to that screen instead of stacking
                // another share list.
                if (fromShareHome) {
                    finish();
                    overridePendingTransition(R.anim.finish_in, R.anim.finish_out);
                } else {
                    ActivityNavigator.openMyShare(PersonalCardNewActivity.this, user, true);
                }
            }
        });
        scanMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fromShareHome) {
                    finish();
                    overridePendingTransition(R.anim.finish_in, R.anim.finish_out);
                } else {
                    ActivityNavigator.openMyShare(PersonalCardNewActivity.this, user, true);
                }
            }
        });
        party.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A party can start only with a user whose eachOther is "1"; the app-wide
                // selection is replaced by just this user, already checked.
                if (user.getEachOther() != null && user.getEachOther().equals("1")) {
                    PartyUser partyUser = new PartyUser();
                    partyUser.setChecked(true);
                    partyUser.setUser(user);
                    appContext.getSelectedMembers().clear();
                    appContext.getSelectedMembers().add(partyUser);
                    ActivityNavigator.openSecretPartyInfo(PersonalCardNewActivity.this, true);
                } else {
                    AppContext.showToast(R.string.start_secret_party_tip);
                }
            }
        });

        sendMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppContext.getInstance().isLogin()) {
                    if (fromChatting) {
                        finish();
                        overridePendingTransition(R.anim.finish_in, R.anim.finish_out);
                    } else {
                        // Opens the chat with this user, passing the USER type value.
                        ActivityNavigator.openChattingOrCard(PersonalCardNewActivity.this, user, UserType.USER.getValue());// 进入聊天界面
                    }
                } else {
                    ActivityNavigator.openLogin((Context) PersonalCardNewActivity.this);
                }
            }
        });
        bigAlbumBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both album tiles need a loaded user and open the same album screen.
                if (null!=user) {
                    AppContext context = appContext;
                    ActivityNavigator.openPersonalAlbumNew(PersonalCardNewActivity.this, user);
                }
            }
        });
        addAlbumBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null!=user) {
                    AppContext context = appContext;
                    ActivityNavigator.openPersonalAlbumNew(PersonalCardNewActivity.this, user);
                }
            }
        });
        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the error layout retries the load the same way pull to refresh does.
                onRefresh();
            }
        });
    }

    @Override
    public void loadData() {
        // A User extra wins over an id extra; only its account is used to fetch, and nothing is
        // shown until userCallback answers.
        if (getIntent() != null) {
            if (getIntent().getSerializableExtra("key_card_user") != null) {
                user = (User) getIntent().getSerializableExtra("key_card_user");
                ApiRequests.getAccountInfoV13(user.getAccount(), userCallback);
            } else if (getIntent().getStringExtra("key_card_user_id") != null) {
                ApiRequests.getAccountInfoV13(getIntent().getStringExtra("key_card_user_id"), userCallback);
            }

            if (getIntent().getSerializableExtra("key_card_is_from_chatting") != null) {
                // The flag arrives as a Serializable Boolean and is unboxed by the cast.
                fromChatting = (boolean) getIntent().
                        getSerializableExtra("key_card_is_from_chatting");
            }
            // The share-home flag is read the same way and defaults to false when absent.
            if (getIntent().getSerializableExtra("key_card_is_from_share_home") != null) {
                fromShareHome = (boolean) getIntent().
                        getSerializableExtra("key_card_is_from_share_home");
            }
        }
    }

    /**
     * 设置Layout的宽高
     */
    public void setViewSize(View view, int width, int height) {
        // Requires the view to already have layout params from inflation; only width and height
        // are replaced.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }

    /**
     * 根据手机的分辨率从 dip 的单位 转成为 px
     */
    public static int dipToPx(Context context, float dipValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 104 dp at density 2.75 is
        // 286.0 + 0.5, which becomes 286.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * true gives a white frame, blue theme and, before LOLLIPOP, a visible divider; false undoes
     * this only when the theme is not WHITE, so repeated scroll calls do no extra work.
     */
    private void takePhoto(boolean is) {
        if (is) {
            actionBarFrame.setBackgroundResource(R.color.white);
            actionBar.setThemeBlue();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)actionBar.getLine1().setVisibility(View.VISIBLE);
        } else {
            if (actionBar.getTheme() != ThemeType.WHITE) {
                actionBarFrame.setBackgroundResource(R.color.transparent);
                actionBar.setThemeWhite();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)actionBar.getLine1().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing while user is null, so a reply whose user is missing leaves the screen as it
     * was.
     */
    private void showUserInfo() {
        if (null != user) {
            actionBar.setTitle(user.getNickName());
            initSwipeBack();

            // On the user's own card, party and message are hidden, the edit icon is shown and the
            // follow subtitle is emptied.
            if (appContext.isLogin() && user.getAccount().equals(appContext.getLoginAccount())) {
                // 当前用户
                party.setVisibility(View.GONE);
                sendMsg.setVisibility(View.GONE);
                actionBar.setImgRight(R.drawable.icon_edit_white_tag_normal);
                actionBar.setSubTitle("");
            } else {
                party.setVisibility(View.VISIBLE);
                sendMsg.setVisibility(View.VISIBLE);
                actionBar.setImgRight(0);
                // eachOther "1" shows the followed label without an icon; any other value, null
                // included, shows the follow label with the add icon.
                if (user.getEachOther() != null && user.getEachOther().equals("1")) {
                    actionBar.setIsShowSubTitleLeftImg(false);
                    actionBar.setSubTitle(getString(R.string.chatting_add_followed));
                } else {
                    actionBar.setIsShowSubTitleLeftImg(true);
                    actionBar.setvImgLeftSubTitle(R.drawable.icon_add_white_normal);
                    actionBar.setSubTitle(getString(R.string.attention));
                }
            }

            /**********************************加载基本的用户信息*********************************************/
            ImageUtils.loadImage(topBackgroundImg, user.getFBackgroundImg());
            ImageUtils.loadImage(headerImg, user.getHeadImg());

            // Nickname and signature are only written when non-null, so a null keeps whatever text
            // the view already had.
            if (null != user.getNickName()) userName.setText(user.getNickName());
            if (null != user.getSignature()) userSignature.setText(user.getSignature());
            number.setText(user.getAccount());
            /**********************************加载基本的用户信息*********************************************/

            /**********************************展示最新的分享*********************************************/
            if (null != cardInfo && null != cardInfo.getShare()) {
                ShareInfo shareInfo = cardInfo.getShare();
                shareTitle.setText(shareInfo.getShareTitle());
                shareTime.setText(DateUtils.formatTime(shareInfo.getCreateTime()));
                ImageUtils.loadImage(shareImage, shareInfo.getLastImgs().get(0));
                shareImage.setVisibility(View.VISIBLE);
                scanMoreBg.setVisibility(View.VISIBLE);
                shareEmptyTip.setVisibility(View.GONE);
            } else {
                shareTitle.setText("");
                shareTime.setText("");
                // INVISIBLE keeps the tile's space in the row, while scan-more is removed entirely
                // with GONE.
                shareImage.setVisibility(View.INVISIBLE);
                scanMoreBg.setVisibility(View.GONE);
                shareEmptyTip.setVisibility(View.VISIBLE);
            }
            /**********************************展示最新的分享*********************************************/
            emptyLayout.setVisibility(View.GONE);
            swipeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With album images, the album row and big album area show and the add tile hides; with none,
     * the own card swaps the row for the add tile and other cards hide the whole album area. The
     * count label is always hidden.
     */
    public void initSwipeBack() {
        albumCount.setVisibility(View.GONE);
        if (user.getAlbumImgs() != null && user.getAlbumImgs().size() > 0) {
            albumBg.setVisibility(View.VISIBLE);
            addAlbumBg.setVisibility(View.GONE);
            bigAlbumBg.setVisibility(View.VISIBLE);
        } else {
            if (AppContext.getInstance().isLogin() && appContext.getLoginAccount().equals(user.getAccount())) {
                albumBg.setVisibility(View.GONE);
                addAlbumBg.setVisibility(View.VISIBLE);
            } else {
                bigAlbumBg.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After request 407 returns OK, the card is refetched only when AppContext.pendingUploads
        // is null or empty.
        if (407 == requestCode
                && RESULT_OK == resultCode) {
            if (AppContext.pendingUploads == null || AppContext.pendingUploads.size() == 0) {
                swipeLayout.setRefreshing(true);
                ApiRequests.getAccountInfoV13(user.getAccount(), userCallback);
            }
        }
    }

    @Override
    public void onUploadRetry() {
        swipeLayout.setRefreshing(true);
        ApiRequests.getAccountInfoV13(user.getAccount(), userCallback);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Dismisses the dialog on both paths but shows no toast on failure. On success it marks the
     * user as not followed, restores the follow label with the add icon and sends
     * BC_FOLLOWING_STATUS_UPDATE.
     */
    private BaseRequest unfollowCallback = new BaseRequest() {
        @Override
        public void onFailure(Object errorMsg) {
            progressDialog.dismiss();
        }

        @Override
        public void onSuccess(String json) {
            progressDialog.dismiss();
            try {
                AppContext.showToast(getString(R.string.unattentionAccount_success));
                appContext.sendBroadcast(new Intent("BC_FOLLOWING_STATUS_UPDATE"));
                user.setEachOther("0");
                //更新数据
                actionBar.setIsShowSubTitleLeftImg(true);
                actionBar.setvImgLeftSubTitle(R.drawable.icon_add_white_normal);
                actionBar.setSubTitle(getString(R.string.attention));
            } catch (Exception e) {
                LogUtils.logError(e.toString());
            }
            // Written outside the try, so the shared follow state and account are stored even if
            // the bar update throws.
            appContext.getSharedData().put("user_eachother_data", false);
            appContext.getSharedData().put("key_share_detail_account", user.getAccount());
        }
    };

    /**
     * Mirrors unfollowCallback, except failure also shows a toast and success sets eachOther to
     * "1" with the followed label.
     */
    private BaseRequest followCallback = new BaseRequest() {
        @Override
        public void onFailure(Object errorMsg) {
            progressDialog.dismiss();
            AppContext.showToast(getString(R.string.attentionAccount_fail));
        }

        @Override
        public void onSuccess(String json) {
            progressDialog.dismiss();
            try {
                AppContext.showToast(getString(R.string.attentionAccount_success));
                appContext.sendBroadcast(new Intent("BC_FOLLOWING_STATUS_UPDATE"));
                //更新数据
                user.setEachOther("1");
                //更新数据
                actionBar.setIsShowSubTitleLeftImg(false);
                actionBar.setSubTitle(getString(R.string.chatting_add_followed));//已添加
            } catch (Exception e) {
                LogUtils.logError(e.toString());
            }

            // Records the followed state and this account in shared data after the try, whatever
            // the bar update did.
            appContext.getSharedData().put("user_eachother_data", true);
            appContext.getSharedData().put("key_share_detail_account", user.getAccount());
        }
    };

    /**
     * Replies that arrive while the activity is finishing are ignored. A failed request shows a
     * toast, switches to the error layout, hides the content and stops the spinner.
     */
    private BaseRequest userCallback = new BaseRequest() {
        @Override
        public void onFailure(Object errorMsg) {
            if (!isFinishing()) {
                AppContext.showToast(R.string.error_get_user_failed);
                emptyLayout.setErrorType(1);
                swipeLayout.setVisibility(View.GONE);
                resetRefreshState();
            }
        }

        @Override
        public void onSuccess(String json) {
            if (!isFinishing()) {
                resetRefreshState();
                try {
                    JSONObject headerJson = new JSONObject(json);
                    // The reply is parsed by JSONObject first, so malformed JSON throws into the
                    // catch below and shows the error layout.
                    cardInfo = new Gson().fromJson(headerJson.toString(), NameCardInfo.class);
                    if (cardInfo != null) {
                        // user is replaced only when parsing gives an object; if its user is null,
                        // showUserInfo does nothing.
                        user = cardInfo.getUser();
                    }
                    showUserInfo();
                } catch (Exception e) {
                    emptyLayout.setErrorType(1);
                    swipeLayout.setVisibility(View.GONE);
                    LogUtils.logError(e.toString());
                }
            }
        }
    };

    /**
     * Stops the spinner and re-enables pull-from-start refresh after every reply, success or
     * failure.
     */
    private void resetRefreshState() {
        swipeLayout.setRefreshing(false);
        swipeLayout.setEnabled(true);
        swipeLayout.setMode(SwipeRefreshLayout.Mode.PULL_FROM_START);
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onRefresh() {
        // Prefers the loaded user's account and falls back to the id extra; with neither, no
        // request is sent.
        if (user != null && user.getAccount() != null) {
            ApiRequests.getAccountInfoV13(user.getAccount(), userCallback);
        } else {
            if (getIntent().getStringExtra("key_card_user_id") != null) {
                ApiRequests.getAccountInfoV13(getIntent().getStringExtra("key_card_user_id"),
                        userCallback);
            }
        }
    }
}
