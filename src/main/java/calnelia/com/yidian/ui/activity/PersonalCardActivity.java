/*
 * Shows a user's profile card with a header, account number, a strip of shared album photos, and
 * follow and message buttons. The user comes either as a serialized User in the launching intent
 * or from a user-info request by id. Either way initSwipeBack fills the header and action bar,
 * then asks for account info; that reply replaces cardUser and sets the album and the follow
 * state. Pull-to-refresh repeats the same path. The follow button's tag holds the follow state (1
 * followed, 0 not), which onClick reads to choose follow or unfollow and which the follow
 * callbacks rewrite.
 */
package calnelia.com.yidian.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.bean.AlbumInfoList;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.bean.en.Gender;
import calnelia.com.yidian.bean.en.UserType;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnPermissionListener;
import calnelia.com.yidian.listener.OnUserActionPairListener;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.EmptyLayout;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.ui.widget.UserItem;
import calnelia.com.yidian.ui.widget.UserShareAlbum;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.LogUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonalCardActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set only in loadData from the intent and false when the extra is absent; when true, photo
     * and message clicks close this card with the finish animation instead of opening another
     * screen.
     */
    private boolean fromChatting = false;

    private Toolbar toolbar;
    private NewActionBar actionBar;
    private EmptyLayout emptyLayout;
    private SwipeRefreshLayout swipeLayout;

    private UserItem userItem;
    private TextView userNoView;
    private TextView followButton;
    private TextView sendMsgButton;
    private UserShareAlbum albumView;

    /**
     * The user shown. It is null until the intent or the user-info reply supplies it, and is then
     * replaced by the user parsed from the account-info reply, whose eachOther value onClick
     * checks. Follow and message clicks do nothing while it is null.
     */
    private User cardUser;

    @Override
    public void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        actionBar = (NewActionBar) findViewById(R.id.personal_card_action_bar);
        emptyLayout = (EmptyLayout) findViewById(R.id.personal_card_empty_layout);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.personal_card_swipe_layout);

        userItem = (UserItem) findViewById(R.id.personal_card_top);
        userNoView = (TextView) findViewById(R.id.personal_card_user_no);
        followButton = (TextView) findViewById(R.id.personal_card_add_following);
        sendMsgButton = (TextView) findViewById(R.id.personal_card_send_msg);
        albumView = (UserShareAlbum) findViewById(R.id.personal_card_show_img);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_personal_card;
    }

    @Override
    public void initListeners() {
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(
                R.color.swiperefresh_color1, R.color.swiperefresh_color2,
                R.color.swiperefresh_color3, R.color.swiperefresh_color4);

        // Placeholder bar listener that only maps the return click to back. initSwipeBack
        // replaces it once a user is known.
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

            // The action bar's return click (its left button) is used here as back.
            @Override
            public void onReturnClick(View v) {
                onBackPressed();
            }
        });

        // Only the avatar click acts here; follow clicks coming from the header are ignored.
        userItem.setOnUserBtnClickListener(new OnUserActionPairListener() {
            @Override
            public void onFollowClick(View clickItem, User userEntity) {
            }

            @Override
            public void onAvatarClick(View clickItem, User userEntity) {
                String[] urls = {userEntity.getHeadImg()};
                // The image browser gets a one-element array holding just the head image URL.
                ActivityNavigator.openImageBrowser(PersonalCardActivity.this, 1, urls);
            }
        });

        userItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        albumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openMyShare(PersonalCardActivity.this, cardUser, true);
            }
        });

        albumView.setOnHorizontalPhotoClickListener(new OnPermissionListener() {
            @Override
            public void onPhotoClick(View imageView, int position, String[] res, int type) {
                // From a chat, a photo tap closes the card rather than opening the share list;
                // otherwise it behaves like a tap on the album area.
                if (fromChatting) {
                    finish();
                    overridePendingTransition(R.anim.finish_in, R.anim.finish_out);
                } else {
                    ActivityNavigator.openMyShare(PersonalCardActivity.this, cardUser, true);
                }
            }

            @Override
            public void onScrollTouchUp(View view, int requestCode) {
            }
        });

        // Both buttons go to this activity's onClick, which tells them apart by reference.
        followButton.setOnClickListener(this);
        sendMsgButton.setOnClickListener(this);
    }

    /**
     * Runs after initListeners has wired the listeners, so data that arrives early can already use
     * them.
     */
    @Override
    public void loadData() {
        if (getIntent() != null) {
            // The serialized User takes precedence over the id. With it the card renders at once
            // without a request; with only the id, userCallback fetches the user and then calls
            // initSwipeBack.
            if (getIntent().getSerializableExtra("key_card_user") != null) {
                cardUser = (User) getIntent().getSerializableExtra("key_card_user");
                initSwipeBack();
            } else if (getIntent().getStringExtra("key_card_user_id") != null) {
                ApiRequests.getUserInfo(getIntent().getStringExtra("key_card_user_id"), userCallback);
            }

            // Read here only and not in onRefresh, so a refresh keeps the value from the first
            // load.
            if (getIntent().getSerializableExtra("key_card_is_from_chatting") != null) {
                fromChatting = (Boolean) getIntent().getSerializableExtra("key_card_is_from_chatting");
            }
        }
    }

    /**
     * Renders everything that depends on cardUser and starts the account-info request, doing
     * nothing while cardUser is null. It is called from loadData, onRefresh and userCallback, so
     * each refresh reinstalls the action bar listener and refetches account info.
     */
    private void initSwipeBack() {
        if (cardUser != null) {
            // On the viewer's own card, the right icon is an edit button. Its click arrives as
            // onRightBtnClick and opens the personal album.
            if (appContext.isLogin() && cardUser.getAccount().equals(appContext.getLoginAccount())) {
                actionBar.setTitle(getString(R.string.me));
                actionBar.setImgRight(R.drawable.mepage_icon_edit_normal);
                actionBar.setActionBarClickListener(new OnViewStateListener() {
                    @Override
                    public void onLeftImgClick(View v) {
                    }

                    @Override
                    public void onCenterImgClick(View v) {
                    }

                    @Override
                    public void onRightBtnClick(View v) {
                        // Opens the personal album with a null album list.
                        ActivityNavigator.openPersonalAlbum((Activity) PersonalCardActivity.this, (AlbumInfoList) null, 1);
                    }

                    @Override
                    public void onTitleClick(View v) {
                    }

                    @Override
                    public void onSubTitleClick(View v) {
                    }

                    @Override
                    public void onReturnClick(View v) {
                        onBackPressed();
                    }
                });
            } else {
                actionBar.setTitle(cardUser.getNickName());
                // Other users' cards get no right-side action: the listener below leaves
                // onRightBtnClick empty.
                actionBar.setImgRight(0);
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

                    @Override
                    public void onReturnClick(View v) {
                        onBackPressed();
                    }
                });
            }

            userItem.setDataWithYidianNo(cardUser);
            userNoView.setText(getResources().getString(R.string.me_id_others) + cardUser.getAccount());
            // The logged-in account is sent alongside the card account; a logged-out viewer sends
            // an empty string. The reply goes to albumCallback.
            String myAccount = "";
            if (appContext.isLogin()) {
                myAccount = appContext.getLoginAccount();
            }
            ApiRequests.getAccountInfo(cardUser.getAccount(), myAccount, albumCallback);

            // The own-card test is the same as above: logged in and the card account equals the
            // login account. It hides follow and message buttons and sets the title again.
            if (appContext.isLogin() && cardUser.getAccount().equals(appContext.getLoginAccount())) {
                followButton.setVisibility(View.GONE);
                sendMsgButton.setVisibility(View.GONE);
                albumView.getmTextView().setText(getString(R.string.toptitle_bottomimg_tip_mine));
                actionBar.setTitle(getString(R.string.me));
            } else {
                // Any gender value other than Male's falls to the "her" wording.
                albumView.getmTextView().setText(getString(R.string.toptitle_bottomimg_tip, cardUser.getGender() == Gender.Male.getValue() ?
                        getString(R.string.his) : getString(R.string.her)));
                followButton.setVisibility(View.VISIBLE);
                sendMsgButton.setVisibility(View.VISIBLE);
            }
            // The placeholder is hidden and the card content shown only once a user is known.
            emptyLayout.setVisibility(View.GONE);
            swipeLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Called from albumCallback with the parsed images and user. An eachOther of "1" gives the
     * unfollow label and tag 1; null or any other value gives the follow label and tag 0. It also
     * ends the refresh spinner.
     */
    public void showAlbumAndFollowState(List<String> images, User user) {
        if (user.getEachOther() != null && user.getEachOther().equals("1")) {
            followButton.setText(getString(R.string.unAttentionAccount));
            followButton.setTag(1);
        } else {
            followButton.setText(getString(R.string.attentionAccount));
            followButton.setTag(0);
        }
        // The album strip height is the space_156 dimension in pixels, truncated by
        // getDimensionPixelOffset.
        int height = getResources().getDimensionPixelOffset(R.dimen.space_156);
        albumView.setData(images, height);
        stopRefreshing();
    }

    @Override
    public void onClick(View v) {
        if (v == followButton) {
            if (cardUser != null) {
                // Unfollow is sent only when the user has an eachOther value and the tag is
                // non-zero. For example, eachOther "1" set tag 1 and leads to an unfollow request,
                // while tag 0 or no tag sends a follow request. The cast unboxes the Integer tag.
                if (cardUser.getEachOther() != null && followButton.getTag() != null && !((int) followButton.getTag() == 0)) {
                    ApiRequests.unattentionAccount(appContext.getLoginUser(), cardUser.getAccount(), unfollowCallback, this);
                } else {
                    ApiRequests.attentionAccount(appContext.getLoginUser(), cardUser.getAccount(), followCallback, this);
                }
            }
        } else if (v == sendMsgButton) {
            if (cardUser != null) {
                if (appContext.isLogin()) {

                    // Opened from a chat, messaging just closes the card with the finish
                    // animation.
                    if (fromChatting) {
                        finish();
                        overridePendingTransition(R.anim.finish_in, R.anim.finish_out);
                    } else {
                        ActivityNavigator.openChattingOrCard(this, cardUser, UserType.USER.getValue());
                    }
                } else {
                    // A logged-out viewer goes through login first, with the user bundled under
                    // key_chatting_user for the chatting screen opened afterwards.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("key_chatting_user", cardUser);
                    ActivityNavigator.openLoginThen(this, ChattingActivity.class, bundle);
                }
            }
        }
    }

    /**
     * Swipe stays disabled until stopRefreshing runs. showAlbumAndFollowState and a failed album
     * reply call it, so the album reply ends the refresh.
     */
    @Override
    public void onRefresh() {
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(true);
            swipeLayout.setEnabled(false);
        }
        // This repeats loadData's choice of source but does not reread fromChatting.
        if (getIntent() != null) {
            if (getIntent().getSerializableExtra("key_card_user") != null) {
                cardUser = (User) getIntent().getSerializableExtra("key_card_user");
                initSwipeBack();
            } else if (getIntent().getStringExtra("key_card_user_id") != null) {
                ApiRequests.getUserInfo(getIntent().getStringExtra("key_card_user_id"), userCallback);
            }
        }
    }


    private void stopRefreshing() {
        swipeLayout.setRefreshing(false);
        swipeLayout.setEnabled(true);
    }

    /**
     * Handles the user-info reply requested by id from loadData or onRefresh.
     */
    private BaseRequest userCallback = new BaseRequest() {
        @Override
        public void onFailure(Object errorMsg) {
            // A failed lookup only writes an error string into the follow button; initSwipeBack is
            // not called, so nothing else on the card changes.
            followButton.setText(getString(R.string.json_error));
        }

        @Override
        public void onSuccess(String responseBody) {
            try {
                JSONObject json = new JSONObject(responseBody);
                // The user is expected under a "user" key; a parse error is logged and
                // initSwipeBack is skipped.
                JSONObject userObj = json.getJSONObject("user");
                cardUser = new Gson().fromJson(userObj.toString(), User.class);
                initSwipeBack();
            } catch (Exception e) {
                LogUtils.logError(e.toString());
            }
        }
    };

    /**
     * Handles the account-info reply started by initSwipeBack; on failure it only ends the refresh
     * so swiping works again.
     */
    private BaseRequest albumCallback = new BaseRequest() {
        @Override
        public void onFailure(Object errorMsg) {
            stopRefreshing();
        }

        @Override
        public void onSuccess(String responseBody) {
            try {
                JSONObject json = new JSONObject(responseBody);
                // "itemImgs" is read as a list of strings through a TypeToken, and "user" as the
                // User that replaces cardUser. If either key is missing, the error is logged and
                // showAlbumAndFollowState is not called.
                JSONArray imgsObj = json.getJSONArray("itemImgs");
                JSONObject userObj = json.getJSONObject("user");
                Type type = new TypeToken<ArrayList<String>>() {
                }.getType();
                List<String> list = new Gson().fromJson(imgsObj.toString(), type);
                cardUser = new Gson().fromJson(userObj.toString(), User.class);
                showAlbumAndFollowState(list, cardUser);
            } catch (Exception e) {
                LogUtils.logError(e.toString());
            }
        }
    };

    private BaseRequest unfollowCallback = new BaseRequest() {
        @Override
        public void onFailure(Object errorMsg) {
        }

        @Override
        public void onSuccess(String responseBody) {
            try {
                AppContext.showToast(getString(R.string.unattentionAccount_success));
                // BC_FOLLOWING_STATUS_UPDATE is broadcast through the application context to any
                // registered receivers.
                appContext.sendBroadcast(new Intent("BC_FOLLOWING_STATUS_UPDATE"));


                // Label and tag go back to the not-followed state, so the next click sends a
                // follow request.
                followButton.setText(getString(R.string.attentionAccount));
                followButton.setTag(0);
            } catch (Exception e) {
                LogUtils.logError(e.toString());
            }
            // Cache the new follow state together with the account it belongs to
            appContext.getSharedData().put("user_eachother_data", false);
            // These writes sit outside the try, so they run even when the toast or label update
            // threw.
            appContext.getSharedData().put("key_share_detail_account", cardUser.getAccount());
        }
    };

    private BaseRequest followCallback = new BaseRequest() {
        @Override
        public void onFailure(Object errorMsg) {
            // Only a toast is shown; the label and tag keep their previous values.
            AppContext.showToast(getString(R.string.attentionAccount_fail));
        }

        @Override
        public void onSuccess(String responseBody) {
            try {
                AppContext.showToast(getString(R.string.attentionAccount_success));
                appContext.sendBroadcast(new Intent("BC_FOLLOWING_STATUS_UPDATE"));

                // The followed state is set: unfollow label and tag 1, which onClick reads as
                // followed.
                followButton.setText(getString(R.string.unAttentionAccount));
                followButton.setTag(1);
            } catch (Exception e) {
                LogUtils.logError(e.toString());
            }

            // True is recorded with the account, the counterpart of unfollowCallback's false.
            appContext.getSharedData().put("user_eachother_data", true);
            appContext.getSharedData().put("key_share_detail_account", cardUser.getAccount());
        }
    };
}
