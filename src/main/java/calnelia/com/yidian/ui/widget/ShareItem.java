/*
 * A list row that shows one shared post by binding a ShareInfo onto cached child views each time
 * the row is reused. setData first hides the photo, party and empty-tip parts, then picks by share
 * type between a single large photo, a photo grid or a party card, and finally fills in the money,
 * user and time. The photo click listener and the position tag must be set before setData, because
 * setData passes them to the grid. setVirtualData turns the row into an empty placeholder instead,
 * and getWidgetHeight measures the content's natural height.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.ShareInfo;
import calnelia.com.yidian.bean.en.ShareType;
import calnelia.com.yidian.listener.OnUserActionPairListener;
import calnelia.com.yidian.listener.OnPermissionListener;
import calnelia.com.yidian.util.MoneyMath;
import calnelia.com.yidian.util.ImageUtils;
import calnelia.com.yidian.util.DateUtils;
import calnelia.com.yidian.ui.AppContext;

public class ShareItem extends RelativeLayout{
    private UserItem userItem;
    private TextView timeView;
    private SharePhotoBlock photosBlock;
    private SharePartyItem partyItem;
    private SimpleDraweeView bigPhoto;
    private FrameLayout bigPhotoFrame;
    private TextView contentView;
    private TextView merchantNameView;
    private TextView moneyView;
    private View bottomLine;
    private LinearLayout payExtraLayout;
    private LinearLayout infoExtraLayout;
    private LinearLayout rootLayout;
    private LinearLayout emptyTipLayout;
    /**
     * Held until setData hands it to the photo grid, so changing it affects only rows bound
     * afterwards.
     */
    private OnPermissionListener horizontalPhotoListener;

    private Context context;
    public ShareItem(Context context) {
        this(context, null, 0);
    }

    public ShareItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareItem(Context context, AttributeSet attrs,  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.wg_share_item, this);
        userItem = (UserItem) this.findViewById(R.id.share_user);
        timeView = (TextView) this.findViewById(R.id.share_time);
        photosBlock = (SharePhotoBlock) this.findViewById(R.id.share_photos);
        partyItem = (SharePartyItem) this.findViewById(R.id.share_party);
        bigPhoto = (SimpleDraweeView) this.findViewById(R.id.share_big_photo);
        bigPhotoFrame = (FrameLayout) this.findViewById(R.id.share_big_photo_frame);
        contentView = (TextView) this.findViewById(R.id.share_content);
        merchantNameView = (TextView) this.findViewById(R.id.share_merchant_name);
        moneyView = (TextView) this.findViewById(R.id.share_get_paid);
        bottomLine = this.findViewById(R.id.share_bottom_line);
        payExtraLayout = (LinearLayout) this.findViewById(R.id.share_pay_extra);
        infoExtraLayout = (LinearLayout) this.findViewById(R.id.share_info_extra);
        rootLayout = (LinearLayout) this.findViewById(R.id.share_root);
        emptyTipLayout = (LinearLayout) this.findViewById(R.id.share_item_empty_tip);

    }

    public void setOnUserItemClickListener(OnUserActionPairListener onUserClickListener) {
        userItem.setOnUserBtnClickListener(onUserClickListener);
    }

    /**
     * isShowFromMy drives the top-right image and the user flag in bindUser. showPayExtra only
     * sets the pay area's bottom padding, and the end of this method sets that area GONE in every
     * case. showInfoExtra toggles the info area.
     */
    public void setData(ShareInfo shareInfo, boolean isShowFromMy, boolean showPayExtra, boolean showInfoExtra){
        // A null shareInfo skips all binding, so the row keeps what it showed for its previous
        // data; only the two extra areas are updated.
        if (shareInfo != null){
            // A recycled row may still show the previous item's parts. Each optional part is
            // hidden first, and the matching case below turns on the one it needs.
            bigPhotoFrame.setVisibility(GONE);
            photosBlock.setVisibility(GONE);
            partyItem.setVisibility(GONE);
            userItem.setVisibility(VISIBLE);
            rootLayout.setVisibility(VISIBLE);
            emptyTipLayout.setVisibility(GONE);

            // The time is shown only when the post has a user.
            if (shareInfo.getUser() == null){
                timeView.setVisibility(GONE);
            } else {
                timeView.setVisibility(VISIBLE);
            }


            userItem.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            bigPhotoFrame.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            photosBlock.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            // A type other than SHARE or PARTY matches no case. Photos and party then stay hidden,
            // and the backgrounds and padding keep their previous values.
            switch (ShareType.getType(shareInfo.getShareType())) {
                case SHARE:
                    // With no items, neither photo view is shown. Exactly one item uses the large
                    // adaptive image; two or more use the grid, which gets its listener and parent
                    // position before its data.
                    if (shareInfo.getItems() != null && !shareInfo.getItems().isEmpty()) {
                        if (shareInfo.getItems().size() == 1) {
                            bigPhotoFrame.setVisibility(VISIBLE);
                            photosBlock.setVisibility(GONE);
                            ImageUtils.loadAdaptiveImage(bigPhoto, ImageUtils.getFileName(shareInfo.getItems().get(0).getItemImg()), "", null);
                        } else {
                            bigPhotoFrame.setVisibility(GONE);
                            photosBlock.setVisibility(VISIBLE);
                            photosBlock.setOnHorizontalPhotoClickListener(horizontalPhotoListener);
                            // Reads the list position that the caller stores as a tag under
                            // R.id.tag_position before binding.
                            photosBlock.setParentPosition((Integer) getTag(R.id.tag_position));
                            photosBlock.setData(shareInfo);
                        }
                    }
                    rootLayout.setBackgroundResource(R.drawable.selector_selectable_white_grey_light);
                    userItem.setBodyBackgroundColor(R.drawable.selector_selectable_white_grey_light);
                    userItem.setRootBackgroundColor(R.color.white);
                    userItem.setPadding(0,0,0,0);
                    timeView.setTextColor(getResources().getColor(R.color.black26));

                    break;
                case PARTY:
                    if (shareInfo.getParty() != null){
                        partyItem.setData(shareInfo.getParty());
                    }
                    // The card is made visible even when getParty is null, in which case it keeps
                    // its previous content.
                    partyItem.setVisibility(VISIBLE);

                    rootLayout.setBackgroundResource(R.drawable.bg_postparty);
                    userItem.setBodyBackgroundColor(R.color.transparent);
                    userItem.setRootBackgroundColor(R.color.transparent);
                    // Only the party style adds top padding to the user header, so the header sits
                    // inside the party background; the share style resets it to zero.
                    userItem.setPadding(0,getResources().getDimensionPixelOffset(R.dimen.space_20)
                            ,0,0);
                    timeView.setTextColor(getResources().getColor(R.color.new_theme_dark));
                    break;
            }

            // The money text is a leading space, then the money hint string, then the formatted
            // return amount.
            setMoney(" " + context.getString(R.string.hint_money) + MoneyMath.formatDecimal(shareInfo.getReturnMoney()));
            userItem.setIsShowRightTopImg(isShowFromMy);
            bindUser(shareInfo, isShowFromMy);
            timeView.setText(DateUtils.formatTime(shareInfo.getCreateTime()));

            if (showPayExtra){
                payExtraLayout.setPadding(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.space_8));
            } else {
                payExtraLayout.setPadding(0, 0, 0, 0);
            }
        }

        payExtraLayout.setVisibility(GONE);
        infoExtraLayout.setVisibility(showInfoExtra ? VISIBLE : GONE);
    }

    /**
     * Measuring with both specs UNSPECIFIED makes the root report its natural height regardless of
     * the parent. The result is 0 if the root view was not found.
     */
    public int getWidgetHeight(){
        int width = 0;
        int height = 0;

        if (rootLayout != null) {
            int widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.UNSPECIFIED);

            rootLayout.measure(widthMeasureSpec, heightMeasureSpec);

            height = rootLayout.getMeasuredHeight();
        }

        return height;
    }

    /**
     * With showIcon false, the user is bound with the second flag false. With showIcon true, the
     * flag is true when nobody is logged in or when the logged-in account differs from the post's
     * user account.
     */
    private void bindUser(ShareInfo shareInfo, boolean showIcon) {

        userItem.setmSubTitle(shareInfo.getShareTitle());
        userItem.setmSubTitleBig(true);
        if (!showIcon){
            userItem.setData(shareInfo.getUser(), false, true);
        } else {
            if (AppContext.getInstance().isLogin()) {
                userItem.setData(shareInfo.getUser(), !AppContext.getInstance().getLoginAccount().equals(shareInfo.getUser().getAccount()), true);
            } else {
                userItem.setData(shareInfo.getUser(),  true, true);
            }
        }
    }

    /**
     * Hides the user, content, party, time and bottom line, and shows only the empty tip. The
     * tip's top padding is doubled from its current value on each call, so 12 px becomes 24, then
     * 48 after a second call.
     */
    public void setVirtualData(){
        userItem.setVisibility(GONE);
        rootLayout.setVisibility(GONE);
        emptyTipLayout.setPadding(emptyTipLayout.getPaddingLeft(), emptyTipLayout.getPaddingTop() * 2
                , emptyTipLayout.getPaddingRight(), emptyTipLayout.getPaddingBottom());
        emptyTipLayout.setVisibility(VISIBLE);
        bottomLine.setVisibility(GONE);
        partyItem.setVisibility(GONE);
        timeView.setVisibility(GONE);

        emptyTipLayout.setVisibility(VISIBLE);


    }

    /**
     * The text is shown exactly as given; setData supplies it already prefixed with the hint.
     */
    public void setMoney(String money) {
        moneyView.setText(money);
    }

    public void setOnHorizontalPhotoClickListener(OnPermissionListener horizontalPhotoListener) {
        this.horizontalPhotoListener = horizontalPhotoListener;
    }

    /**
     * Exposes the user header for callers that configure it directly.
     */
    public UserItem getvUserItem(){
        return userItem;
    }
}
