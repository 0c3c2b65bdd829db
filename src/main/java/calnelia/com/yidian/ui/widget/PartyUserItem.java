/*
 * Binds one user row for party screens. init inflates the row layout into this LinearLayout,
 * caches its child views and routes taps on the avatar and the left image to onClick. Callers fill
 * the row with setPartyContentItemData for a party's creator, or with setJoinPartyMembersData for
 * one member in a list; both delegate to the single-view setters. onClick reports taps to the
 * listener given to setOnPartyUserItemListener, together with the position stored by setPosition.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.PartyInfo;
import calnelia.com.yidian.bean.PartyTypeInfo;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.listener.OnSwipeDirectionListener;
import calnelia.com.yidian.util.ImageUtils;

import java.util.List;

public class PartyUserItem extends LinearLayout implements View.OnClickListener {
    private SimpleDraweeView headerImg;
    private ImageView leftImg;
    private TextView titleText;
    private TextView leftSubtitle;
    private TextView age;

    private ImageView genderImg;
    private LinearLayout genderLayout;
    private TextView rightTopSubtitle;
    private TextView rightCenterSubtitle;
    private View line;

    private ImageView rightCenterImg;
    private Context context;
    private LinearLayout bodyLayout;
    private ImageView logoImg;
    private SimpleDraweeView rightTopImg;
    /**
     * Receives avatar and left-image taps; while null, taps are ignored.
     */
    private OnSwipeDirectionListener listener;
    /**
     * Row index passed back with each tap.
     */
    private int position;

    public PartyUserItem(Context context) {
        this(context, null);
    }

    public PartyUserItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PartyUserItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // Inflating with this view as root attaches the layout's children to it, so the
        // findViewById calls below can find them.
        LayoutInflater.from(this.context).inflate(R.layout.wg_party_user_item, this);
        bodyLayout = (LinearLayout) findViewById(R.id.party_user_body);
        leftImg = (ImageView) findViewById(R.id.party_user_left_img);
        rightTopImg = (SimpleDraweeView) findViewById(R.id.party_user_right_img_top);
        rightCenterImg = (ImageView) findViewById(R.id.party_user_right_img_center);
        headerImg = (SimpleDraweeView) findViewById(R.id.party_user_item_header_img);
        titleText = (TextView) findViewById(R.id.party_user_item_title);
        leftSubtitle = (TextView) findViewById(R.id.party_user_item_left_subtitle);
        age = (TextView) findViewById(R.id.party_user_item_age);
        rightTopSubtitle = (TextView) findViewById(R.id.party_user_item_right_top_subtitle);
        rightCenterSubtitle = (TextView) findViewById(R.id.party_user_item_right_center_subtitle);
        logoImg = (ImageView) findViewById(R.id.party_user_item_logo_img);
        genderImg = (ImageView) findViewById(R.id.party_user_item_gender);
        genderLayout = (LinearLayout) findViewById(R.id.party_user_item_gender_layout);
        line = findViewById(R.id.party_user_line);
        // Only these two children report taps, and onClick tells them apart by reference.
        headerImg.setOnClickListener(this);
        leftImg.setOnClickListener(this);
    }

    /**
     * Each text setter here also sets its view to VISIBLE, so one call both fills the view and
     * shows it.
     */
    public void setTitle(String title) {
        titleText.setText(title);
        titleText.setVisibility(VISIBLE);
    }

    public void setLeftSubtitle(String subtitle) {
        // A null or empty signature falls back to the default remark string, so the subtitle is
        // never blank.
        if (!TextUtils.isEmpty(subtitle)) {
            leftSubtitle.setText(subtitle);
        } else {
            leftSubtitle.setText(getResources().getString(R.string.register_default_remark));
        }
        leftSubtitle.setVisibility(VISIBLE);
    }

    public void setRightTopSubtitle(String subtitle) {
        rightTopSubtitle.setText(subtitle);
        rightTopSubtitle.setVisibility(VISIBLE);
    }

    public void setRightCenterSubtitle(String subtitle) {
        rightCenterSubtitle.setText(subtitle);
        rightCenterSubtitle.setVisibility(VISIBLE);
    }

    public void setRightCenterSubtitleColor(int color) {
        rightCenterSubtitle.setTextColor(color);
    }

    public void setIsShowImageViewLeft(boolean isShow) {
        leftImg.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void setRightTopImgVisible(boolean isShow) {
        rightTopImg.setVisibility(isShow ? VISIBLE : GONE);
    }

    /**
     * A value containing "http" is loaded as a remote image. Any other value must parse as an
     * integer drawable resource id, or Integer.valueOf throws NumberFormatException. A null value
     * throws on contains.
     */
    public void setImageViewRightTop(String imgRes) {
        setRightTopImgVisible(true);
        if (imgRes.contains("http")) {
            ImageUtils.loadImage(rightTopImg, imgRes);
        } else {
            int res = Integer.valueOf(imgRes);
            ImageUtils.setResourceImage(rightTopImg, res);
        }
    }

    public void setRightCenterImgVisible(boolean isShow) {
        rightCenterImg.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void setHeaderImg(String headerImg) {
        ImageUtils.loadImage(this.headerImg, headerImg);
    }

    public void setLineVisible(boolean isVisible) {
        line.setVisibility(isVisible ? VISIBLE : GONE);
    }

    /**
     * True picks the male background colour and the white male icon; false picks the female pair.
     * The gender icon is made visible either way.
     */
    public void setGender(boolean isMale) {
        genderLayout.setBackgroundColor(getResources().getColor(isMale ? R.color.male_background : R.color.female_background));
        genderImg.setVisibility(VISIBLE);
        genderImg.setImageResource(isMale ? R.drawable.icon_male_white : R.drawable.icon_female_white);
    }

    public void setPartyContentItemData(PartyInfo partyInfo, List<PartyTypeInfo> partyTypeInfoList) {
        // Any missing piece, or an empty party type list, returns before any view is touched, so a
        // reused row keeps whatever it showed before.
        if (partyInfo == null || partyInfo.getCreateAccount() == null || partyInfo.getCreateUser() == null || partyTypeInfoList == null || partyTypeInfoList.size() <= 0) {
            return;
        }
        User user = partyInfo.getCreateUser();
        setHeaderImg(user.getHeadImg());
        setTitle(user.getNickName());
        setLeftSubtitle(user.getSignature());
        // Only gender code 1 counts as male; any other code shows the female style.
        setGender(user.getGender() == 1);
        // The creator row hides the top-right image.
        setRightTopImgVisible(false);
        // A missing age shows as "0" instead of keeping the row's previous text.
        if (user.getAge() == null) {
            age.setText("0");
        } else {
            age.setText(user.getAge() + "");
        }
        age.setVisibility(VISIBLE);
        // The logo shows only when the VIP flag equals 1; null or any other value hides it. Both
        // branches set visibility, so a recycled row can't keep a stale logo.
        if (user.getIsVip() != null && user.getIsVip() == 1) {
            logoImg.setVisibility(View.VISIBLE);
        } else {
            logoImg.setVisibility(View.GONE);
        }
    }

    public void setJoinPartyMembersData(User user, boolean isCreateUser, int pos, int size) {
        // A null user leaves the row untouched.
        if (user == null) {
            return;
        }
        setHeaderImg(user.getHeadImg());
        setTitle(user.getNickName());
        setLeftSubtitle(user.getSignature());
        setRightCenterImgVisible(true);
        // The left image is shown only for the creator.
        setIsShowImageViewLeft(isCreateUser);
        // The divider is shown for every row but the last. For example, with size 3, rows 0
        // and 1 show it and row 2 hides it.
        setLineVisible(pos < size - 1);
        if (user.getIsVip() != null && user.getIsVip() == 1) {
            logoImg.setVisibility(View.VISIBLE);
        } else {
            logoImg.setVisibility(View.GONE);
        }
    }

    /**
     * The position passed is 0 until setPosition is called.
     */
    @Override
    public void onClick(View v) {
        if (v == headerImg) {
            if (listener != null) {
                listener.onAvatarClick(v, position);
            }
        } else if (v == leftImg) {
            if (listener != null) {
                listener.onLeftImgClick(v, position);
            }
        }
    }

    /**
     * Store the adapter position here before the row can be tapped, because onClick reads it.
     */
    public void setPosition(int pos) {
        this.position = pos;
    }

    public void setOnPartyUserItemListener(OnSwipeDirectionListener listener) {
        this.listener = listener;
    }

    /**
     * Exposes the VIP logo view so callers can change it directly.
     */
    public ImageView getLogoImg() {
        return logoImg;
    }
}
