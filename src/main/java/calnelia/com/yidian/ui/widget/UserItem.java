/*
 * Binds one user to a row in several ways: a plain user with a signature and follow state, an
 * account-number line, a following-list entry, or a chat session with its last message and time.
 * Each binding keeps the shown User as the view's tag and loads the avatar through ImageUtils with
 * the optional load listener. Clicks on the avatar and the follow button read that tag and go to
 * the pair listener. Setters adjust line visibility, backgrounds, avatar size and the right-hand
 * images.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.HeaderLoadListener;
import calnelia.com.yidian.bean.RMessage;
import calnelia.com.yidian.bean.RSession;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.bean.en.HeaderSize;
import calnelia.com.yidian.global.listener.MessageManager;
import calnelia.com.yidian.listener.OnUserActionPairListener;
import calnelia.com.yidian.util.DateUtils;
import calnelia.com.yidian.util.ImageUtils;

/**
 * User row: avatar, name, a subtitle (signature by default), a follow button and a bottom line.
 * The shown User is kept as the view's tag; the follow button reports onFollowClick and the
 * avatar onAvatarClick, both with this row and that User.
 */
public class UserItem extends LinearLayout implements View.OnClickListener {
    private View rootLayout;
    private View bodyLayout;
    private SimpleDraweeView headerImg;
    private TextView nameView;
    private TextView subTitleView;
    private TextView timeView;
    private TextView followButton;
    private ImageView rightTopImg;
    private ImageView rightImgCenter;
    private View lineLong;
    private View lineShort;

    private OnUserActionPairListener userBtnClickListener;
    private HeaderLoadListener headerLoadListener;
    /**
     * Kept so every later bind restores the same visibility of the top-right image.
     */
    private boolean showRightTopImg;
    /**
     * Remembered so setData with keepSubTitle can show it in place of the signature.
     */
    private String mSubTitle;

    public UserItem(Context context) {
        this(context, null);
    }

    public UserItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.user_item, this);
        rootLayout = findViewById(R.id.user_item_root);
        bodyLayout = findViewById(R.id.user_item_body);
        headerImg = (SimpleDraweeView) findViewById(R.id.user_item_header);
        nameView = (TextView) findViewById(R.id.user_item_name);
        subTitleView = (TextView) findViewById(R.id.user_item_subtitle);
        timeView = (TextView) findViewById(R.id.user_item_time);
        followButton = (TextView) findViewById(R.id.user_item_follow);
        rightTopImg = (ImageView) findViewById(R.id.user_item_right_top_img);
        rightImgCenter = (ImageView) findViewById(R.id.user_item_right_img_center);
        lineLong = findViewById(R.id.user_item_line_long);
        lineShort = findViewById(R.id.user_item_line_short);
        headerImg.setOnClickListener(this);
        // Only these two children report clicks; the rest of the row is left to the caller.
        followButton.setOnClickListener(this);
    }

    public void setData(User user) {
        setData(user, true);
    }

    public void setData(User user, boolean showFollow) {
        setData(user, showFollow, false);
    }

    /**
     * keepSubTitle shows the text given to setmSubTitle instead of the user's signature.
     */
    public void setData(User user, boolean showFollow, boolean keepSubTitle) {
        if (user == null) {
            return;
        }
        // The tag is what onClick reads to know which user was clicked.
        setTag(user);
        bindUser(user);
        setSubTitle(keepSubTitle ? mSubTitle : user.getSignature());
        followButton.setVisibility(showFollow ? VISIBLE : GONE);
        // Only the exact string "1" shows the followed state; null or any other value shows the
        // follow label.
        updateFollowState(TextUtils.equals(user.getEachOther(), "1"));
    }

    public void setDataWithYidianNo(User user) {
        if (user == null) {
            return;
        }
        setTag(user);
        bindUser(user);
        // The string resource formats the user's shown account into the subtitle; the follow
        // button is hidden for this kind of row.
        setSubTitle(getContext().getString(R.string.user_item_yidian_no, user.getShowAccount()));
        followButton.setVisibility(GONE);
    }

    /**
     * Row of a following list: the follow state comes from followingEachOther.
     */
    public void setFollowingData(User user) {
        if (user == null) {
            return;
        }
        setTag(user);
        bindUser(user);
        setSubTitle(user.getSignature());
        followButton.setVisibility(VISIBLE);
        updateFollowState(TextUtils.equals(user.getFollowingEachOther(), "1"));
    }

    /**
     * Chat session row: the other user, the last message and its time.
     */
    public void setSessionData(RSession session, boolean isLast) {
        // Nothing is bound without a last message, since the user, subtitle and time all come from
        // it.
        if (session == null || session.getLastMessage() == null) {
            return;
        }
        RMessage message = session.getLastMessage();
        // The row's user is built from the message by MessageManager, not taken from the session
        // itself.
        User user = MessageManager.toUser(message);
        setTag(user);
        bindUser(user);
        setSubTitle(message.getMsg());
        if (message.getDate() != null) {
            timeView.setText(DateUtils.formatSmartDateTime(message.getDate()));
            timeView.setVisibility(VISIBLE);
        } else {
            timeView.setText(null);
            timeView.setVisibility(GONE);
        }
        followButton.setVisibility(GONE);
        // The last row of the list hides both lines; every other row shows only the short one.
        setmLineStatus(isLast ? "both_hide" : "buttom_short_show");
    }

    private void bindUser(User user) {
        nameView.setText(user.getNickName());
        rightTopImg.setVisibility(showRightTopImg ? VISIBLE : GONE);
        // A null headerLoadListener loads the avatar without any callback.
        ImageUtils.loadHeaderImageWithCallback(headerImg, user.getHeadImg(), HeaderSize.NORMAL, headerLoadListener);
    }

    private void setSubTitle(String text) {
        subTitleView.setText(text);
        // An empty or null text hides the subtitle, so the name stays alone in the row.
        subTitleView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void updateFollowState(boolean followed) {
        followButton.setText(followed ? R.string.unAttentionAccount : R.string.attentionAccount);
        // The selected state lets the button's background change along with its label.
        followButton.setSelected(followed);
    }

    public void setOnUserBtnClickListener(OnUserActionPairListener listener) {
        this.userBtnClickListener = listener;
    }

    public void setPosition(int position) {
        // Stored under its own key so it doesn't replace the User kept as the plain tag.
        setTag(R.id.tag_position, position);
    }

    /**
     * "both_hide" hides both bottom lines, "buttom_short_show" shows only the indented one.
     */
    public void setmLineStatus(String status) {
        // Any other status string leaves both lines as they are.
        if ("both_hide".equals(status)) {
            lineLong.setVisibility(GONE);
            lineShort.setVisibility(GONE);
        } else if ("buttom_short_show".equals(status)) {
            lineLong.setVisibility(GONE);
            lineShort.setVisibility(VISIBLE);
        }
    }

    public void setIsShowRightTopImg(boolean show) {
        this.showRightTopImg = show;
        rightTopImg.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * The avatar is resized to a square of px pixels on each side.
     */
    public void setHeaderSize(int px) {
        ViewGroup.LayoutParams params = headerImg.getLayoutParams();
        params.width = px;
        params.height = px;
        headerImg.setLayoutParams(params);
    }

    /**
     * A null listener loads the avatar with no callback.
     */
    public void setOnHeaderLoadListener(HeaderLoadListener listener) {
        this.headerLoadListener = listener;
    }

    public View getvRightImgCenter() {
        return rightImgCenter;
    }

    public void setBodyBackgroundColor(int res) {
        bodyLayout.setBackgroundResource(res);
    }

    public void setRootBackgroundColor(int res) {
        rootLayout.setBackgroundResource(res);
    }

    /**
     * Shown at once and also kept for later setData calls with keepSubTitle.
     */
    public void setmSubTitle(String subTitle) {
        this.mSubTitle = subTitle;
        setSubTitle(subTitle);
    }

    public void setmSubTitleBig(boolean big) {
        // 16 sp when big, otherwise 13 sp.
        subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, big ? 16 : 13);
    }

    @Override
    public void onClick(View v) {
        if (userBtnClickListener == null) {
            return;
        }
        // Null when no user has been bound yet; the listener is still called with that null.
        User user = getTag() instanceof User ? (User) getTag() : null;
        if (v == followButton) {
            userBtnClickListener.onFollowClick(this, user);
        } else if (v == headerImg) {
            userBtnClickListener.onAvatarClick(this, user);
        }
    }
}
