/*
 * A chat-list row view that inflates one layout holding both an incoming and a sent bubble and
 * shows one side per message. setData binds an RMessage in three steps. resetViews hides every
 * optional part and restores the bubble backgrounds. setMessage then picks the side from the
 * in/out code and, using the message's st value and its JSON extra info, fills in an order, party,
 * follower, image or voice card. setDate writes the time last. Taps and long presses on the
 * bubbles, headers, card and resend button are passed to the OnRMessageListener set from outside,
 * together with the stored position and message; resetViews must run before the show methods so
 * parts shown for an earlier message do not carry over.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.Space;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.hugo.android.scanner.encode.EncodeHandler;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.zxing.WriterException;

import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.ExtraInfo;
import calnelia.com.yidian.bean.OrderInfo;
import calnelia.com.yidian.bean.PartyInfo;
import calnelia.com.yidian.bean.RMessage;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.bean.en.HeaderSize;
import calnelia.com.yidian.bean.en.PermissionStatus;
import calnelia.com.yidian.global.listener.MessageManager;
import calnelia.com.yidian.global.listener.ReadStatus;
import calnelia.com.yidian.global.listener.SendStatus;
import calnelia.com.yidian.listener.OnRMessageListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DateUtils;
import calnelia.com.yidian.util.ImageUtils;
import calnelia.com.yidian.util.MoneyMath;

public class ChattingItem extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Activity or other context given to the constructor; used for colors, the QR color and every
     * ActivityNavigator call.
     */
    private Context context;
    /**
     * Last message passed to setData; every listener callback and the QR-image tap read it.
     */
    private RMessage message;
    /**
     * List position from the last setData call, even when the data was null; reported back with
     * every callback.
     */
    private int position;
    /**
     * Set only when an incoming message is bound; after a sent message is bound it keeps the value
     * from an earlier incoming one, and the other-user header click reports it.
     */
    private String chatToId;
    private int userType;
    private AppContext appContext;
    private Resources resources;

    private SimpleDraweeView header;
    private LinearLayout newMessageLayout;
    private TextView timeText;
    private RelativeLayout incomeLayout;
    private TextView incomeContent;
    private TextView incomeCenterContent;
    private SimpleDraweeView incomeImage;
    private TextView incomeProgress;
    private TextView sentProgress;
    /**
     * Stays null until setOnChattingItemClickListener is called. The header and resend handlers
     * check for null, but onClick and onLongClick call it directly, so it must be set before the
     * row can be tapped.
     */
    private OnRMessageListener listener;
    private ImageView otherVipBadge;


    private SimpleDraweeView myHeader;
    private TextView sentContent;
    private FrameLayout sentContentLayout;
    private SimpleDraweeView sentImage;

    private ImageButton resendButton;
    private ProgressBar sendProgress;
    private ImageView myVipBadge;
    private Space space;

    private LinearLayout extraLayout;
    private RelativeLayout extraCenterLayout;
    private View extraLineDivider2;
    private TextView extraLine1;
    private TextView extraLine1Value;
    private TextView extraLine2;
    private TextView extraLine2Value;
    private TextView partyExtra2;
    private TextView extraLine4;
    private LinearLayout extraOpt;
    private ImageView extraArrow;
    private TextView extraButton;
    private ImageView extraImage;

    private TextView sentVoiceTime;
    private TextView incomeVoiceTime;
    private ImageView sentVoiceImg;
    private ImageView incomeVoiceImg;
    /**
     * Not part of the inflated layout; it is created in initViews and attached to the incoming
     * voice-time text by showVoiceExtra.
     */
    private DotView unreadDot;
    private LinearLayout extraLine2Layout;
    private LinearLayout extraLine3Layout;
    private TextView extraLine3Label;
    private TextView extraLine3Value;

    public ChattingItem(Context context) {
        this(context, null);
    }

    public ChattingItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All three constructors end here, so every row inflates its layout and wires its listeners
     * once, at construction.
     */
    public ChattingItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews(context, attrs);
    }

    /**
     * Inflates the layout, caches each child view and registers this view as the click and
     * long-click handler. onClick and onLongClick tell sources apart by comparing view identity,
     * so the cached fields must be the same objects that carry the listeners.
     */
    private void initViews(Context context, AttributeSet attrs) {
        this.context = context;
        resources = this.context.getResources();
        appContext = AppContext.getInstance();
        LayoutInflater inflater = LayoutInflater.from(this.context);
        // Passing this as the root attaches the inflated views as children of this LinearLayout,
        // which is why the findViewById calls below can find them.
        inflater.inflate(R.layout.wg_chatting_item, this);
        header = (SimpleDraweeView) findViewById(R.id.chatting_user_header);
        myHeader = (SimpleDraweeView) findViewById(R.id.chatting_user_header_me);
        incomeImage = (SimpleDraweeView) findViewById(R.id.chatting_img_income);
        sentImage = (SimpleDraweeView) findViewById(R.id.chatting_img_sent);
        incomeProgress = (TextView) findViewById(R.id.chatting_img_income_process);
        sentProgress = (TextView) findViewById(R.id.chatting_img_sent_process);
        resendButton = (ImageButton) findViewById(R.id.chatting_resend_btn);
        sendProgress = (ProgressBar) findViewById(R.id.chatting_send_progress);
        extraImage = (ImageView) findViewById(R.id.chatting_extra_img);
        newMessageLayout = (LinearLayout) findViewById(R.id.chatting_new_message);
        timeText = (TextView) findViewById(R.id.chatting_time);
        incomeLayout = (RelativeLayout) findViewById(R.id.chatting_income_layout);
        incomeContent = (TextView) findViewById(R.id.chatting_content_income);
        incomeCenterContent = (TextView) findViewById(R.id.chatting_content_income_center);
        sentContent = (TextView) findViewById(R.id.chatting_content_sent);
        sentContentLayout = (FrameLayout) findViewById(R.id.chatting_content_sent_layout);
        extraLayout = (LinearLayout) findViewById(R.id.chatting_extra_layout);
        extraCenterLayout = (RelativeLayout) findViewById(R.id.chatting_extra_center_layout);
        extraLineDivider2 = findViewById(R.id.chatting_extra_line_divider_2);
        extraLine1 = (TextView) findViewById(R.id.chatting_extra_line1);
        extraLine1Value = (TextView) findViewById(R.id.chatting_extra_line1_value);
        extraLine2 = (TextView) findViewById(R.id.chatting_extra_line2);
        extraLine2Value = (TextView) findViewById(R.id.chatting_extra_line2_value);
        extraLine4 = (TextView) findViewById(R.id.chatting_extra_line4);
        partyExtra2 = (TextView) findViewById(R.id.chatting_party_extra2);
        extraOpt = (LinearLayout) findViewById(R.id.chatting_extra_opt);
        extraArrow = (ImageView) findViewById(R.id.chatting_extra_arrow);
        extraButton = (TextView) findViewById(R.id.chatting_extra_btn);
        space = (Space) findViewById(R.id.chatting_space);
        myVipBadge = (ImageView) findViewById(R.id.chatting_user_header_me_is_vip);
        otherVipBadge = (ImageView) findViewById(R.id.chatting_user_header_other_is_vip);
        sentVoiceTime = (TextView) findViewById(R.id.chatting_content_sent_voice_time);
        incomeVoiceTime = (TextView) findViewById(R.id.chatting_content_sent_income_voice_time);
        sentVoiceImg = (ImageView) findViewById(R.id.chatting_content_sent_voice_img);
        incomeVoiceImg = (ImageView) findViewById(R.id.chatting_content_income_voice_img);
        // Created in code; it has no position until setTargetView is called on a voice row.
        unreadDot = new DotView(this.context);
        extraLine2Layout = (LinearLayout) findViewById(R.id.chatting_extra_line2_layout);
        extraLine3Layout = (LinearLayout) findViewById(R.id.chatting_extra_line3_layout);
        extraLine3Label = (TextView) findViewById(R.id.chatting_extra_line3);
        extraLine3Value = (TextView) findViewById(R.id.chatting_extra_line3_value);
        // Both bubble containers get a long-click handler and, below, a click handler; what a tap
        // does is decided later from which children are visible.
        incomeLayout.setOnLongClickListener(this);
        sentContentLayout.setOnLongClickListener(this);
        extraOpt.setOnClickListener(this);
        extraButton.setOnClickListener(this);
        incomeLayout.setOnClickListener(this);
        sentContentLayout.setOnClickListener(this);
        extraImage.setOnClickListener(this);
        // Text bubbles may be no wider than the screen minus the space_264 dimension; for example,
        // a 1080 px screen and a 400 px dimension cap them at 680 px, after which text wraps.
        int maxWidth = (int) (appContext.getScreenWidth() - getResources().getDimension(R.dimen.space_264));
        sentContent.setMaxWidth(maxWidth);
        incomeContent.setMaxWidth(maxWidth);
        incomeCenterContent.setMaxWidth(maxWidth);
        // Reports the sender id and user type stored by the last incoming bind, not values read
        // from the current message.
        header.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onHeaderClick(position, ChattingItem.this, chatToId, userType);
                }
            }
        });
        // The own-header tap passes the logged-in user from AppContext rather than anything taken
        // from the message.
        myHeader.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRUserTap(position, ChattingItem.this, AppContext.getInstance().getLoginUser());
                }
            }
        });
        // Passes the resend button itself as the view, so the listener can anchor UI to it.
        resendButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onResendClick(position, resendButton, message);
                }
            }
        });
    }

    /**
     * A null message only updates the position; the views keep showing whatever was bound before.
     * The order reset, fill, date is required because the fill methods only switch parts on.
     */
    public void setData(RMessage data, int position) {
        this.position = position;
        if (null != data) {
            this.message = data;
            resetViews();
            setMessage(data);
            setDate(data);
        }
    }


    /**
     * Always writes the text; whether it is visible is a separate choice made by the caller
     * through setDateVisibility.
     */
    public void setDate(RMessage data) {
        timeText.setText(DateUtils.formatSmartDateTime(data.getDate()));
    }

    public void setDateVisibility(boolean show) {
        timeText.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Toggles the new-messages divider above the row; the caller decides where it belongs.
     */
    public void setNewMessageIndicator(boolean show) {
        newMessageLayout.setVisibility(show ? VISIBLE : GONE);
    }


    /**
     * Any in/out code other than SendStatus.Income is treated as a sent message. Each branch hides
     * the other side's bubble, header and badge, so only one side is visible.
     */
    private void setMessage(RMessage message) {
        if (message.getInOut() == SendStatus.Income.getCode()) {
            //设置内容 聊天室内容
            incomeLayout.setVisibility(View.VISIBLE);
            sentContentLayout.setVisibility(View.GONE);
            myHeader.setVisibility(GONE);
            header.setVisibility(View.VISIBLE);
            space.setVisibility(GONE);
            // Both incoming text views receive the same text; the code at the end of this method
            // decides which of the two is shown.
            incomeContent.setText(message.getMsg());
            incomeCenterContent.setText(message.getMsg());
            chatToId = message.getChatToId();
            userType = message.getUserType();
            setHeader(message.getHeadImg());
            // The badge appears only when isVip is exactly "1"; null, empty or any other value
            // hides it.
            if (!TextUtils.isEmpty(message.getIsVip())) {
                if (TextUtils.equals(message.getIsVip(), "1")) {
                    otherVipBadge.setVisibility(VISIBLE);
                } else {
                    otherVipBadge.setVisibility(GONE);
                }
            } else {
                otherVipBadge.setVisibility(GONE);
            }
        } else {
            //设置内容 用户自己发的内容
            header.setVisibility(GONE);
            incomeLayout.setVisibility(View.GONE);
            sentContentLayout.setVisibility(View.VISIBLE);
            myHeader.setVisibility(VISIBLE);
            space.setVisibility(VISIBLE);
            sentContent.setText(message.getMsg());
            // The sent side always shows the logged-in user's avatar, whatever the message holds.
            setHeaderMe(AppContext.getInstance().getLoginUser().getHeadImg());
            // Shows the sending spinner or the resend button according to the message status.
            updateSendStatus(message.getSt(), message.getStatus());
            if (!TextUtils.isEmpty(message.getIsVip())) {
                if (TextUtils.equals(message.getIsVip(), "1")) {
                    myVipBadge.setVisibility(VISIBLE);
                } else {
                    myVipBadge.setVisibility(GONE);
                }
            } else {
                myVipBadge.setVisibility(GONE);
            }
        }


        // Card choice: non-empty extra JSON is parsed with Gson and routed by st. The routing is
        // 201–207 to an order card, 303–308 to a party card, 1 to an image and 2 to a voice clip;
        // with any other st only the text shows. Without extra JSON, st 301 or 302 builds a
        // follower card from the message itself, and everything else is plain text in the centered
        // incoming view. For example, st 205 with extra JSON gives an order card labelled go-pay.
        if (!TextUtils.isEmpty(message.getExtraInfo())) {
            //设置 extra内容
            incomeContent.setVisibility(VISIBLE);
            incomeCenterContent.setVisibility(GONE);
            ExtraInfo en = new Gson().fromJson(message.getExtraInfo(), ExtraInfo.class);
            // When parsing yields null, no card is drawn and only the left-aligned text stays
            // visible.
            if (en != null) {
                if (message.getSt() >= 201 && message.getSt() <= 207) {
                    showOrderExtra(message, en);
                } else if (message.getSt() >= 303 && message.getSt() <= 308) {
                    showPartyExtra(message, en);
                } else if (message.getSt() == 1) {
                    showImageExtra(message, en);
                } else if (message.getSt() == 2) {
                    showVoiceExtra(message, en);
                }
            }
        } else if (message.getSt() >= 301 && message.getSt() <= 302) {
            incomeContent.setVisibility(VISIBLE);
            incomeCenterContent.setVisibility(GONE);
            showFollowerExtra(message);
        } else {
            incomeContent.setVisibility(GONE);
            incomeCenterContent.setVisibility(VISIBLE);
        }
    }

    /**
     * Draws a voice clip only when it has a non-empty URI and a non-zero duration; otherwise the
     * text set earlier remains.
     */
    private void showVoiceExtra(RMessage message, ExtraInfo en) {
        if (en != null) {
            if (!TextUtils.isEmpty(en.getVoiceUri()) && en.getVoiceTime() != 0) {
                // The bubble grows with the duration by appending the chat_value string: two
                // copies for each of the first 15 seconds, one copy for each of seconds 15–19, and
                // none after that. So 3 s gives 6 copies, 18 s gives 30 + 3 = 33, and any clip of
                // 20 s or more gives the maximum of 35.
                String c_value = getResources().getString(R.string.chat_value);
                if (message.getInOut() == SendStatus.Income.getCode()) {
                    incomeContent.setVisibility(VISIBLE);
                    incomeContent.setText("");
                    for (int i = 0; i < en.getVoiceTime(); i++) {
                        if (i < 20) {
                            if (i < 15) {
                                incomeContent.append(c_value + c_value);
                            } else {
                                incomeContent.append(c_value);
                            }
                        }
                    }
                    incomeVoiceImg.setVisibility(View.VISIBLE);
                    // Casts the view's background, so the layout must give this image an
                    // animation-list background. Stopping it makes a freshly bound row start idle
                    // instead of showing playback from a previous bind.
                    AnimationDrawable dra = (AnimationDrawable) incomeVoiceImg.getBackground();
                    if (dra.isRunning()) {
                        dra.stop();
                    }
                    sentVoiceImg.setVisibility(View.GONE);
                    incomeVoiceTime.setVisibility(VISIBLE);
                    // Duration is shown in seconds with two apostrophes appended, for example 7
                    // becomes 7''.
                    incomeVoiceTime.setText(en.getVoiceTime() + "''");
                    sentVoiceTime.setVisibility(GONE);


                    unreadDot.setTargetView(incomeVoiceTime);
                    // Shifts the dot further right when the duration has two or more digits (25
                    // instead of 16), so it clears the wider text.
                    if (String.valueOf(en.getVoiceTime()).length() > 1) {
                        unreadDot.setBadgeMargin(25, 0, 0, 10);
                    } else {
                        unreadDot.setBadgeMargin(16, 0, 0, 10);
                    }
                    // The unread dot is set only on incoming clips; sent clips never show it.
                    if (message.getIsRead() == ReadStatus.Unread.getValue()) {
                        //未读状态
                        unreadDot.setDotVisible(true);
                    } else {
                        unreadDot.setDotVisible(false);
                    }
                } else {
                    // Same length rule as the incoming branch; sent clips get no unread dot.
                    sentContent.setVisibility(VISIBLE);
                    sentContent.setText("");
                    for (int i = 0; i < en.getVoiceTime(); i++) {
                        if (i < 20) {
                            if (i < 15) {
                                sentContent.append(c_value + c_value);
                            } else
                                sentContent.append(c_value);
                        }
                    }

                    sentVoiceImg.setVisibility(View.VISIBLE);
                    // Also cast to AnimationDrawable and stopped, mirroring the incoming branch.
                    AnimationDrawable dra = (AnimationDrawable) sentVoiceImg.getBackground();
                    if (dra.isRunning()) {
                        dra.stop();
                    }
                    incomeVoiceImg.setVisibility(View.GONE);
                    sentVoiceTime.setVisibility(VISIBLE);
                    sentVoiceTime.setText(en.getVoiceTime() + "''");
                    incomeVoiceTime.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Order card: runs only when the extra info holds a recommend order. The OrderInfo is stored
     * as the tag of the option row, and handleExtraClick uses that tag to open the order.
     */
    private void showOrderExtra(RMessage message, ExtraInfo en) {
        int imgResId = R.drawable.icon_orders_tag_normal;
        if (en != null && en.getRecommend() != null) {
            OrderInfo info = en.getRecommend();
            int status = message.getSt();
            extraLayout.setVisibility(VISIBLE);
            extraCenterLayout.setVisibility(VISIBLE);
            extraLineDivider2.setVisibility(VISIBLE);
            extraLine1.setVisibility(VISIBLE);
            extraLine2.setVisibility(VISIBLE);
            extraLine1Value.setVisibility(VISIBLE);
            // extraImage is made visible here even though only statuses that set a non-zero
            // resource, or the 207 QR code, put a picture into it.
            extraLine2Value.setVisibility(VISIBLE);
            extraImage.setVisibility(VISIBLE);
            extraOpt.setVisibility(View.VISIBLE);
            extraLine4.setVisibility(View.VISIBLE);
            extraArrow.setVisibility(View.VISIBLE);
            extraOpt.setTag(info);
            // The string resource is formatted with an empty argument; the amount is written
            // separately into the value view.
            extraLine1.setText(resources.getString(R.string.chatting_pay, ""));
            // Pay amount is total price minus discount, formatted from cents by MoneyMath with a
            // yuan sign in front.
            extraLine1Value.setText("￥" + MoneyMath.formatCentsDifference(info.getTotalPrice(), info.getDiscountPrice()));
            extraLine2.setText(resources.getString(R.string.chatting_return, ""));
            extraLine2Value.setText("￥" + MoneyMath.formatCents(info.getGoBackPrice()));
            // setMessage calls this only for st 201–207, so the default branch is not reached from
            // there. 201 and 205 show go-pay with the default tag; 202 shows detail with a
            // cancelled tag; 203 shows detail; 204 shows detail with a bag tag; 206 shows
            // pay-failed with a wallet tag.
            switch (status) {
                case 201:
                    extraLine4.setText(resources.getString(R.string.chatting_go_pay));
                    break;
                case 202:
                    extraLine4.setText(resources.getString(R.string.chatting_go_detail));
                    imgResId = R.drawable.icon_orders_cancel_tag_normal;
                    break;
                case 203:
                    extraLine4.setText(resources.getString(R.string.chatting_go_detail));
                    break;
                case 204:
                    extraLine4.setText(resources.getString(R.string.chatting_go_detail));
                    imgResId = R.drawable.icon_bag_tag_normal;
                    break;
                case 205:
                    extraLine4.setText(resources.getString(R.string.chatting_go_pay));
                    break;
                case 206:
                    extraLine4.setText(resources.getString(R.string.chatting_pay_failed));
                    imgResId = R.drawable.icon_wallet_cancel_tag_normal;
                    break;
                case 207:
                    // 207 is the paid state: the image slot shows a QR code, and zeroing imgResId
                    // keeps the check below from replacing that bitmap with a tag icon.
                    setPaySuccessLayout(en);
                    imgResId = 0;
                    break;
                default:
                    imgResId = 0;
                    break;
            }
            if (imgResId != 0) {
                extraImage.setVisibility(View.VISIBLE);
                extraImage.setImageResource(imgResId);
            }
        }
    }

    /**
     * Called only from the 207 branch of showOrderExtra, which has already checked that the
     * recommend order is not null. A start time of 0 hides the third line; otherwise it is
     * formatted with slashes.
     */
    private void setPaySuccessLayout(ExtraInfo en) {
        if (en.getRecommend().getStartTime() != 0) {
            extraLine3Layout.setVisibility(VISIBLE);
            extraLine3Label.setText(resources.getString(R.string.party_start_time_s) + "：");
            extraLine3Value.setText(DateUtils.formatSlashDateTime(en.getRecommend().getStartTime()));
        } else {
            extraLine3Layout.setVisibility(GONE);
        }
        extraLine1.setText(resources.getString(R.string.chatting_payed, ""));
        extraLine4.setText(resources.getString(R.string.chatting_go_to_detail));
        // QR side length comes from the space_184 dimension in pixels.
        int size = getResources().getDimensionPixelOffset(R.dimen.space_184);
        // The encoded text joins the order's consume code and its id; tapping the image later
        // opens the consumption QR screen for the same order.
        String qrcodeString = "http://www.shop.example/app/consume?useCode=" + en.getRecommend().getConsumeCode() + "&recommendId=" + en.getRecommend().getId();//拼接领取的二维码
        try {
            Bitmap qrCode = EncodeHandler.createQRCode(qrcodeString, size, ContextCompat.getColor(context, R.color.black));
            extraImage.setImageBitmap(qrCode);
            extraImage.setVisibility(VISIBLE);
        } catch (WriterException e) {
            AppContext.showToast(R.string.error_generate_qrcode_failed);
        }
    }

    /**
     * Follower card for st 301–302, built from the message by MessageManager.toUser; a null user
     * gives no card. The user is stored on both the option row and the button, so handleExtraClick
     * finds it from either.
     */
    private void showFollowerExtra(RMessage message) {
        User info = MessageManager.toUser(message);
        if (info != null) {
            extraOpt.setTag(info);
            extraButton.setTag(info);
            extraLayout.setVisibility(View.VISIBLE);
            extraCenterLayout.setVisibility(VISIBLE);
            extraLine1.setVisibility(VISIBLE);
            extraLine1.setText(R.string.me_follower_hint);
            extraLineDivider2.setVisibility(View.VISIBLE);
            // This card uses the button rather than the arrow row; extraOpt stays hidden from
            // resetViews.
            extraButton.setText(R.string.chatting_go_to_user_detail);
            extraButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Party card for st 303–308, shown only when the extra info holds a party. Line one shows the
     * join limit and line two the start time, and the PartyInfo is stored as the option row's tag.
     */
    private void showPartyExtra(RMessage message, ExtraInfo en) {
        int imgResId = 0;
        if (en != null && en.getParty() != null) {
            PartyInfo info = en.getParty();
            int status = message.getSt();
            extraLayout.setVisibility(View.VISIBLE);
            extraCenterLayout.setVisibility(VISIBLE);
            extraLineDivider2.setVisibility(VISIBLE);
            extraLine1.setVisibility(VISIBLE);
            extraLine2.setVisibility(VISIBLE);
            extraLine1Value.setVisibility(VISIBLE);
            extraLine2Value.setVisibility(VISIBLE);
            extraOpt.setVisibility(View.VISIBLE);
            extraImage.setVisibility(View.VISIBLE);
            extraLine4.setVisibility(View.VISIBLE);
            extraArrow.setVisibility(View.VISIBLE);
            extraOpt.setTag(info);
            extraLine1.setText(R.string.party_join_size);
            extraLine2.setText(R.string.party_start_time);
            extraLine1Value.setText(info.getJoinLimit() + "");
            extraLine2Value.setText(DateUtils.formatSlashDateTime(info.getStartTime()));
            extraLine4.setText(resources.getString(R.string.chatting_go_party_detail));
            // Each status picks a tag image: quit, cancelled, begun, enrolled, and
            // enroll-confirmed for both 307 and 308.
            switch (status) {
                case 303:
                    imgResId = R.drawable.icon_quit_tag_normal;
                    break;
                case 304:
                    imgResId = R.drawable.icon_party_cancel_tag_normal;
                    break;
                case 305:
                    imgResId = R.drawable.icon_begin_tag_normal;
                    break;
                case 306:
                    imgResId = R.drawable.icon_eroll_tag_normal;
                    break;
                case 307:
                    imgResId = R.drawable.icon_eroll_confirm_tag_normal;
                    break;
                case 308:
                    // For 308 with SECRETS permission, the other joiners' names are shown. They
                    // are hidden when the chat partner id is the logged-in account or when no
                    // names come back; resetViews hides the line for every other status.
                    if (info.getPermission() == PermissionStatus.SECRETS.getValue()) {
                        String nameJoine = info.getOtherJoinersName(AppContext.getInstance().getLoginAccount());
                        partyExtra2.setText(nameJoine);
                        if (AppContext.getInstance().isSelf(message.getChatToId())) {
                            partyExtra2.setVisibility(GONE);
                        } else {
                            partyExtra2.setVisibility(TextUtils.isEmpty(nameJoine) ? GONE : VISIBLE);
                        }

                    }
                    imgResId = R.drawable.icon_eroll_confirm_tag_normal;
                    break;
            }
            if (imgResId != 0) {
                extraImage.setVisibility(View.VISIBLE);
                extraImage.setImageResource(imgResId);
            }
        }
    }


    /**
     * Shows only the first URL of a non-empty image list and hides every text view, so the bubble
     * holds just the picture.
     */
    private void showImageExtra(RMessage message, ExtraInfo en) {
        if (en != null && en.getImgList() != null && !en.getImgList().isEmpty()) {
            incomeContent.setVisibility(GONE);
            incomeCenterContent.setVisibility(GONE);
            sentContent.setVisibility(GONE);
            String imgUrl = en.getImgList().get(0);
            // The URL is also stored on the row under tag_uri.
            setTag(R.id.tag_uri, imgUrl);
            String localPath = message.getLocalFilePath();
            // Prefers the message's own local file path and falls back to the first path in the
            // extra info, so a just-sent image can show from disk.
            if (TextUtils.isEmpty(localPath) && en.getPathList() != null && !en.getPathList().isEmpty()) {
                localPath = en.getPathList().get(0);
            }
            if (message.getInOut() == SendStatus.Income.getCode()) {
                incomeImage.setVisibility(VISIBLE);
                ImageUtils.loadAdaptiveImage(incomeImage, imgUrl, localPath, incomeProgress);
                incomeProgress.setVisibility(VISIBLE);
                // The bubble background is cleared so the image shows without a frame; resetViews
                // puts the bubble drawable back on the next bind.
                incomeLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
            } else {
                sentImage.setVisibility(VISIBLE);
                ImageUtils.loadAdaptiveImage(sentImage, imgUrl, localPath, sentProgress);
                updateSendStatus(message.getSt(), message.getStatus());
                // Upload progress is read from AppContext's map keyed by the image URL; a missing
                // entry gives null, which hides the percentage.
                updateSendProgress(message, appContext.getUploadProgress().get(imgUrl));
                sentContentLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
            }
        }
    }

    /**
     * Returns every optional part to hidden and the three text views to visible. It also restores
     * both bubble backgrounds, because showImageExtra makes them transparent.
     */
    private void resetViews() {
        extraLayout.setVisibility(GONE);
        extraCenterLayout.setVisibility(GONE);
        extraImage.setVisibility(GONE);
        extraLine1.setVisibility(GONE);
        extraLine2.setVisibility(GONE);
        extraLine1Value.setVisibility(GONE);
        extraLine2Value.setVisibility(GONE);
        extraLineDivider2.setVisibility(GONE);
        extraLine4.setVisibility(GONE);
        extraOpt.setVisibility(GONE);
        extraButton.setVisibility(GONE);
        partyExtra2.setVisibility(GONE);
        incomeImage.setVisibility(GONE);
        sentImage.setVisibility(GONE);
        incomeProgress.setVisibility(GONE);
        sentProgress.setVisibility(GONE);
        resendButton.setVisibility(GONE);
        sendProgress.setVisibility(GONE);
        incomeContent.setVisibility(VISIBLE);
        incomeCenterContent.setVisibility(VISIBLE);
        sentContent.setVisibility(VISIBLE);

        //reset voice
        incomeVoiceTime.setVisibility(GONE);
        sentVoiceTime.setVisibility(GONE);
        sentVoiceImg.setVisibility(GONE);
        incomeVoiceImg.setVisibility(GONE);
        extraLine3Layout.setVisibility(GONE);
        // The dot is hidden here; showVoiceExtra then sets its state for incoming clips.
        unreadDot.setVisibility(GONE);

        sentContentLayout.setBackgroundResource(R.drawable.message_bubble_green_normal);
        incomeLayout.setBackgroundResource(R.drawable.message_bubble_white_normal);
    }

    /**
     * Both avatars load at the SMALLP header size.
     */
    public void setHeader(String iconUrl) {
        ImageUtils.loadHeaderImage(header, iconUrl, HeaderSize.SMALLP);
    }

    public void setHeaderMe(String iconUrl) {
        ImageUtils.loadHeaderImage(myHeader, iconUrl, HeaderSize.SMALLP);
    }

    @Override
    public boolean onLongClick(View v) {
        // Incoming messages with a card and without one go to different callbacks; sent content
        // always goes to onSentLongClick.
        if (v == incomeLayout && extraLayout.getVisibility() == VISIBLE) {
            listener.onIncomeExtraLongClick(position, this, message);
        } else if (v == incomeLayout && extraLayout.getVisibility() != VISIBLE) {
            listener.onIncomeLongClick(position, this, message);
        } else if (v == sentContentLayout) {
            listener.onSentLongClick(position, this, message);
        }
        // Returning false leaves the long press unconsumed, so Android can still deliver a click
        // when the finger lifts.
        return false;
    }

    /**
     * Ratio handling: null hides the label, and -1 clears and hides it. Any other value below 1
     * becomes a whole percentage, rounded down, so 0.456 shows 45%. Values of 1 or more clear and
     * hide it, as the upload is finished.
     */
    public void updateSendProgress(RMessage message, Double ratio) {
        if (ratio == null) {
            sentProgress.setVisibility(GONE);
        } else {
            if (ratio < 1) {
                if (ratio == -1) {
                    sentProgress.setText("");
                    sentProgress.setVisibility(GONE);
                } else {
                    int percent = (int) (ratio * 100);
                    sentProgress.setText(percent + "%");
                    sentProgress.setVisibility(VISIBLE);
                }
            } else {
                sentProgress.setText("");
                sentProgress.setVisibility(GONE);
            }
        }
    }


    /**
     * The spinner is skipped for st 1, because image messages show percentage text instead. For
     * them the spinner keeps the hidden state set by resetViews. The resend button appears only
     * for the Failed status code.
     */
    public void updateSendStatus(int st, int status) {
        if (st != 1) {
            sendProgress.setVisibility(status == SendStatus.Sending.getCode() ? VISIBLE : GONE);
        }
        if (status == SendStatus.Failed.getCode()) {
            resendButton.setVisibility(VISIBLE);
        } else {
            resendButton.setVisibility(GONE);
        }
    }


    public void setOnChattingItemClickListener(OnRMessageListener listener) {
        this.listener = listener;
    }

    /**
     * These accessors let listener code reach the row's children, for example to run the voice
     * animation or position a popup.
     */
    public TextView getvContentIncome() {
        return incomeContent;
    }

    public TextView getvContentSent() {
        return sentContent;
    }

    public FrameLayout getSentLayout() {
        return sentContentLayout;
    }

    public SimpleDraweeView getvPhotoIncome() {
        return incomeImage;
    }

    public RelativeLayout getvIncomeLayout() {
        return incomeLayout;
    }

    public SimpleDraweeView getvPhotoSent() {
        return sentImage;
    }


    /**
     * A tap on the option row or the button goes to handleExtraClick. A tap on a bubble prefers
     * the image callback when an image is visible, and otherwise the voice callback when a voice
     * time is visible; plain text bubbles do nothing on tap.
     */
    @Override
    public void onClick(View v) {
        if (v == extraOpt || v == extraButton) {
            handleExtraClick();
        } else if (v == sentContentLayout) {
            if (sentImage.getVisibility() == VISIBLE) {
                listener.onImageClick(position, sentImage, message);
            } else if (sentVoiceTime.getVisibility() == VISIBLE) {
                listener.onSentVoiceClick(position, this, message);
            }
        } else if (v == incomeLayout) {
            if (incomeImage.getVisibility() == VISIBLE) {
                listener.onImageClick(position, incomeImage, message);
            } else if (incomeVoiceTime.getVisibility() == VISIBLE) {
                listener.onIncomeVoiceClick(position, this, message);
            }
        } else if (v == extraImage) {
            // The extra JSON is parsed again, and the consumption QR screen opens only for the
            // paid status 207.
            ExtraInfo info = new Gson().fromJson(message.getExtraInfo(), ExtraInfo.class);
            if (message.getSt() == 207) {
                ActivityNavigator.openConsumptionQrCode(context, info.getRecommend());
            }
        }
    }

    public ImageView getContentSentVoiceImg() {
        return sentVoiceImg;
    }

    public ImageView getContentIncomeVoiceImg() {
        return incomeVoiceImg;
    }

    public DotView getDot() {
        return unreadDot;
    }

    public RMessage getMessage() {
        return message;
    }

    /**
     * Reads the tag from the option row first and falls back to the button, which the follower
     * card uses. The tag's type chooses the page: an order opens order details by id, a user opens
     * the personal card by account, and a party opens party detail. No tag gives an error toast.
     */
    public void handleExtraClick() {
        Object tag = extraOpt.getTag();
        if (tag == null) {
            tag = extraButton.getTag();
        }
        if (tag == null) {
            AppContext.showToast(R.string.error_error_opt);
        } else if (tag instanceof OrderInfo) {
            OrderInfo info = (OrderInfo) tag;
            ActivityNavigator.openOrderDetails(context, null, info.getId(), true);
        } else if (tag instanceof User) {
            User send = (User) tag;
            ActivityNavigator.openPersonalCard(context, send.getAccount());
        } else if (tag instanceof PartyInfo) {
            PartyInfo info = (PartyInfo) tag;
            if (info != null) {
                AppContext current = appContext;
                // Opens party detail with the party id and a fixed "0" argument.
                ActivityNavigator.openPartyDetail(context, info.getId(), "0");
            }
        }
    }
}
