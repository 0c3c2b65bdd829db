/*
 * Renders one member row with avatar, name, gender tag, age, signature or distance, and VIP badge.
 * It shows either agree/refuse buttons or a read-only join-status label, and sends taps to an
 * OnPageActionListener. setUserData and every click read the row index from this view's tag, so an
 * Integer tag must be set beforehand. In manageable mode, button taps open a confirmation dialog,
 * and the listener is told only after the user confirms. Otherwise the right button acts as a
 * follow button styled by setFollowedBtnStatus. setSecret must be called before setUserData to
 * change which buttons appear; setIsPartyMember takes effect at click time.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.bean.en.HeaderSize;
import calnelia.com.yidian.bean.en.JoinStatus;
import calnelia.com.yidian.listener.OnPageActionListener;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.ImageUtils;

public class PartyMemberView extends LinearLayout implements View.OnClickListener {
	
	private Context context;
	
	// 控件
	private LinearLayout body;
	private LinearLayout genderLayout;
	private TextView nameView;
	private TextView ageView;
	private TextView descriptionView;
	private TextView leftButton;
	private TextView rightButton;
	/**
	 * Shown only in non-manageable mode, by setRightStatus.
	 */
	private TextView rightStatusView;
	private ImageView genderIcon;
	private SimpleDraweeView headerImage;
	private ImageView logoImage;

	/**
	 * Divider that is hidden on the last row.
	 */
	private View line;
	
	// 变量
	private User user;
	/**
	 * Receives every row, avatar, button and confirmation event; when it is null, taps do nothing.
	 */
	private OnPageActionListener listener;
	/**
	 * Set from the amend argument of setUserData. It chooses between join buttons and the status
	 * label, and gates how button taps are handled.
	 */
	private boolean manageable; // 可管理
	/**
	 * When true, a confirmed member's row hides the refuse button. It is read only in
	 * applyJoinStatus.
	 */
	private boolean secret = false;
	/**
	 * Chooses whether onRowClick receives the body view tagged with the user, or this row view.
	 */
	private boolean isPartyMember = false; // 是否是报名对象
	
	// 初始化构造函数
	public PartyMemberView(Context context) { this(context, null, 0); }
	public PartyMemberView(Context context, AttributeSet attrs) { this(context, attrs, 0); }
	public PartyMemberView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		init(context, attrs);
	}
	
	/* 初始化 */
	private void init(Context context, AttributeSet attrs) {
		this.context = context;
		LayoutInflater.from(this.context).inflate(R.layout.wg_party_member_view, this);
		
		body = (LinearLayout) findViewById(R.id.wg_party_member_view_body);
		nameView = (TextView) findViewById(R.id.wg_party_member_view_name);
		descriptionView = (TextView) findViewById(R.id.wg_party_member_view_description);
		headerImage = (SimpleDraweeView) findViewById(R.id.wg_party_member_view_header_img);
		line = findViewById(R.id.wg_party_member_view_line);
		leftButton = (TextView) findViewById(R.id.wg_party_member_view_left_btn);
		ageView = (TextView)findViewById(R.id.wg_party_member_view_age);
		rightButton = (TextView) findViewById(R.id.wg_party_member_view_right_btn);
		rightStatusView = (TextView) findViewById(R.id.wg_party_member_view_right_status);
		logoImage = (ImageView) findViewById(R.id.wg_party_member_view_logo_img);
		genderIcon = (ImageView)findViewById(R.id.wg_party_member_view_gender);
		genderLayout = (LinearLayout)findViewById(R.id.wg_party_member_view_gender_layout);

		// All four views share the single onClick below, which tells them apart by identity.
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		body.setOnClickListener(this);
		headerImage.setOnClickListener(this);
	}
	
	/***************************** 对外接口 *****************************/
	
	// 初始化数据
	public void setUserData(User user, int total, boolean amend) {
		// A null user leaves the whole row unchanged, including any earlier user and manageable
		// flag.
		if (user != null) {
			this.user = user;
			this.manageable = amend;
			nameView.setText(user.getNickName());
			// A gender of 1 gives male styling; any other value gives female styling.
			setGender(user.getGender() == 1);
			// An empty or null signature falls back to the default remark string.
			descriptionView.setText(TextUtils.isEmpty(user.getSignature()) ? getResources().getString(R.string.register_default_remark) : user.getSignature());
			ImageUtils.loadHeaderImage(headerImage, user.getHeadImg(), HeaderSize.NORMAL);
			// The tag must be an Integer. A null tag fails on unboxing, and another type fails the
			// cast.
			int position = (int) getTag();
			// A null join status leaves the buttons and the status label as the layout or an
			// earlier call left them.
			if (amend) {
				if (user.getJoinStatus() != null) {
					applyJoinStatus(user.getJoinStatus());
				}
			} else {
				if (user.getJoinStatus() != null) {
					setRightStatus(user.getJoinStatus());
				}
			}
			// A null age is shown as "0".
			if(user.getAge() == null){
				ageView.setText("0");
			}else
				ageView.setText(""+user.getAge());
			ageView.setVisibility(View.VISIBLE);
			// Example: with total 5, the row at position 4 hides its divider and rows 0 to 3 keep
			// theirs.
			line.setVisibility(total - 1 == position ? View.GONE : View.VISIBLE);

			// isVip may be null, and only the value 1 shows the badge.
			if(user.getIsVip() != null && user.getIsVip() == 1){
				logoImage.setVisibility(View.VISIBLE);
			}
			else{
				logoImage.setVisibility(View.GONE);
			}
		}
	}

	public void setGender(boolean isMale) {
		// Both the background colour and the icon follow the same flag, so the two always agree.
		genderLayout.setBackgroundColor(getResources().getColor(isMale ? R.color.male_background : R.color.female_background));
		genderIcon.setVisibility(View.VISIBLE);
		genderIcon.setImageResource(isMale ? R.drawable.icon_male_white : R.drawable.icon_female_white);
	}

	// 设置距离
	public void setDistance(Double distance) {
		// A null distance leaves the description as it is. Otherwise the signature is replaced by
		// the distance text, a location icon and the theme colour.
		if (distance != null) {
			descriptionView.setText(formatDistance(distance));
			Drawable leftDrawable = getResources().getDrawable(R.drawable.icon_share_location_normal);
			descriptionView.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
			int space = getResources().getDimensionPixelOffset(R.dimen.space_8);
			descriptionView.setCompoundDrawablePadding(space);
			descriptionView.setTextColor(getResources().getColor(R.color.blue_theme));
		}
	}

	// 格式化距离
	public String formatDistance(Double distance) {
		String result = "";
		// A negative value means unknown. Values from 100 to 900 round up to the next hundred,
		// and exact multiples stay: 250 gives 300, 200 gives 200, and 900 gives 900. A null argument
		// fails on unboxing, so callers go through setDistance.
		if (distance < 0) {
			result = getResources().getString(R.string.search_merchant_distance_unknown);
		} else if (distance <= 100) {
			result = getResources().getString(R.string.search_merchant_distance_100);
		} else if (distance <= 900) {
			// The fraction is dropped before rounding, so 250.7 becomes 250 and then 300.
			int distanceValue = distance.intValue();
			String meter = "" + (distanceValue + 99) / 100 * 100;
			result = meter + "米以内";
		} else if (distance <= 1000) {
			result = getResources().getString(R.string.search_merchant_distance_1000);
		} else if (distance <= 2000) {
			result = getResources().getString(R.string.search_merchant_distance_2000);
		} else {
			result = getResources().getString(R.string.search_merchant_distance_2000_more);
		}
		return result;
	}
	
	/* 设置报名信息 */
	private void applyJoinStatus(int joinStatus) {
		// The three padding sizes are shared by all branches. A status other than the three
		// handled ones changes no button.
		int upDown = getResources().getDimensionPixelOffset(R.dimen.space_12);
		int leftRight = getResources().getDimensionPixelOffset(R.dimen.space_20);
		int leftRightBigger = getResources().getDimensionPixelOffset(R.dimen.space_30);

		// For confirmed members, the right button becomes a disabled, transparent "already agreed"
		// label. Refuse stays available unless the row is secret.
		if (joinStatus == JoinStatus.CONFIRMED.getValue()) {
			rightButton.setEnabled(false);
			leftButton.setEnabled(true);
			rightButton.setText(getResources().getString(R.string.party_detail_already_agree));
			if(secret){
				leftButton.setVisibility(GONE);
			}
			else {
				leftButton.setVisibility(View.VISIBLE);
				leftButton.setText(getResources().getString(R.string.party_detail_refuse));
			}
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setTextColor(getResources().getColor(R.color.blue_theme));
			rightButton.setPadding(leftRight, upDown, leftRight, upDown);
			rightButton.setBackgroundResource(R.color.transparent);
			leftButton.setTextColor(getResources().getColor(R.color.black));
			leftButton.setBackgroundResource(R.drawable.selector_btn_black_border);
			leftButton.setPadding(leftRightBigger, upDown, leftRightBigger, upDown);
		}else if(joinStatus == JoinStatus.CONFIRMING.getValue()){
			rightButton.setEnabled(true);
			leftButton.setEnabled(true);
			rightButton.setText(getResources().getString(R.string.party_detail_agree));
			leftButton.setText(getResources().getString(R.string.party_detail_refuse));
			rightButton.setVisibility(View.VISIBLE);
			leftButton.setVisibility(View.VISIBLE);
			rightButton.setTextColor(getResources().getColor(R.color.blue_theme));
			leftButton.setTextColor(getResources().getColor(R.color.black));
			rightButton.setBackgroundResource(R.drawable.selector_btn_login_black);
			leftButton.setBackgroundResource(R.drawable.selector_btn_black_border);
			rightButton.setPadding(leftRightBigger, upDown, leftRightBigger, upDown);
			leftButton.setPadding(leftRightBigger, upDown, leftRightBigger, upDown);
		} else if (joinStatus == JoinStatus.QUIT.getValue()) {
			// For members who quit, agree stays enabled and the left button becomes a disabled,
			// grey "already quit" label.
			rightButton.setEnabled(true);
			leftButton.setEnabled(false);
			rightButton.setText(getResources().getString(R.string.party_detail_agree));
			leftButton.setText(getResources().getString(R.string.party_detail_already_quit));
			rightButton.setVisibility(View.VISIBLE);
			leftButton.setVisibility(View.VISIBLE);
			rightButton.setTextColor(getResources().getColor(R.color.black));
			leftButton.setTextColor(getResources().getColor(R.color.black26));
			rightButton.setBackgroundResource(R.drawable.selector_btn_black_border);
			leftButton.setBackgroundResource(R.color.transparent);
			rightButton.setPadding(leftRightBigger, upDown, leftRightBigger, upDown);
			leftButton.setPadding(leftRightBigger, upDown, leftRightBigger, upDown);
		}
	}
	
	private void setRightStatus(int joinStatus) {
		// The label is shown before the status is checked. An unhandled status shows it with no
		// icon and its text unchanged.
		rightStatusView.setVisibility(View.VISIBLE);
		Drawable leftDrawable = null;
		if (joinStatus == JoinStatus.CONFIRMED.getValue()) {
			rightStatusView.setText(getResources().getString(R.string.party_detail_already_chooser));
			leftDrawable = getStatusDrawable(R.drawable.icon_party_confirm_enroll_normal);
		} else if (joinStatus == JoinStatus.CONFIRMING.getValue()) {
			rightStatusView.setText(getResources().getString(R.string.pay_status_confirming));
			leftDrawable = getStatusDrawable(R.drawable.icon_party_unconfirm_enroll_normal);
		} else if (joinStatus == JoinStatus.QUIT.getValue()) {
			rightStatusView.setText(getResources().getString(R.string.party_detail_already_quit));
			leftDrawable = getStatusDrawable(R.drawable.icon_refuse_normal);
		}
		
		int space = getResources().getDimensionPixelOffset(R.dimen.space_10);
		rightStatusView.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
		rightStatusView.setCompoundDrawablePadding(space);
	}
	
	/**
	 * Context.getDrawable exists only from API 21, so older devices go through ContextCompat.
	 */
	private Drawable getStatusDrawable(int resId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return context.getDrawable(resId);
		} else {
			return ContextCompat.getDrawable(context, resId);
		}
	}

	/* 设置关注Button状态 */
	public void setFollowedBtnStatus(boolean followed) {
		// Both states share the gold box background, text colour and padding. Only the text
		// differs, and only the unfollowed state gets a plus icon.
		rightButton.setVisibility(View.VISIBLE);
		int upDown = getResources().getDimensionPixelOffset(R.dimen.space_12);
		int leftRight = getResources().getDimensionPixelOffset(R.dimen.space_16);
		// TextView.setTextSize with one argument uses scaled sp units.
		rightButton.setTextSize(13);
		if (followed) {
			rightButton.setBackgroundResource(R.drawable.selector_box_gold);
			rightButton.setText(getResources().getString(R.string.followed));
			rightButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			int space = getResources().getDimensionPixelOffset(R.dimen.space_4);
			rightButton.setTextColor(getResources().getColor(R.color.new_theme_gold));
			rightButton.setCompoundDrawablePadding(space);
			rightButton.setPadding(leftRight, upDown, leftRight, upDown);
		} else {
			rightButton.setBackgroundResource(R.drawable.selector_box_gold);
			rightButton.setText(getResources().getString(R.string.attention));
			Drawable leftDrawable = getResources().getDrawable(R.drawable.icon_add_tag_normal);
			rightButton.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
			int space = getResources().getDimensionPixelOffset(R.dimen.space_4);
			rightButton.setTextColor(getResources().getColor(R.color.new_theme_gold));
			rightButton.setCompoundDrawablePadding(space);
			rightButton.setPadding(leftRight, upDown, leftRight, upDown);
		}
	}
	
	/* Click事件 */
	@Override
	public void onClick(final View view) {
		// The left button acts only on manageable rows. On non-manageable rows the right button
		// reports onFollowClick instead.
		if (view == leftButton) {
			if (listener != null && manageable) {
				setLeftBtn(view);
			}
		} else if (view == rightButton) {
			// A non-manageable row with no listener ignores right-button taps.
			if(listener != null){
				if (manageable) {
					setRightBtn(view);
				} else {
					listener.onFollowClick(this, (int) getTag());
				}
			}
		} else if (view == body) {
			if(listener != null){
				if (isPartyMember) {
					// The body view carries the user in its tag, while the position still comes
					// from this row's tag.
					view.setTag(user);
					listener.onRowClick(view, (int) getTag());
				} else {
					listener.onRowClick(this, (int) getTag());
				}
			}
		} else if (view == headerImage) {
			if (listener != null) {
				// The avatar's tag is replaced with the user on each tap, and the listener reads
				// it from the passed view.
				view.setTag(user);
				listener.onAvatarClick(view, (int) getTag());
			}
		}
	}
	
	/* 添加成员&确认按钮点击 */
	private void setRightBtn(final View view) {
		// Tagging and the listener call both happen only when the dialog is confirmed; cancelling
		// reports nothing.
		DialogInterface.OnClickListener mOk = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				view.setTag(user);
				listener.onAgreeConfirmed(view, (int) getTag());
			}
		};
		// The tip text is formatted with the member's nickname.
		DialogHelper.createHtmlConfirmBuilder(getContext(), getResources().getString(R.string.party_detail_agree_tip, user.getNickName()), mOk).show();
	}

	/* Line这一列拒绝按钮点击 */
	private void setLeftBtn(final View view) {
		// Works like setRightBtn, but reports onRefuseConfirmed after confirmation.
		DialogInterface.OnClickListener mOk = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				view.setTag(user);
				listener.onRefuseConfirmed(view, (int) getTag());
			}
		};
		DialogHelper.createHtmlConfirmBuilder(getContext(), getResources().getString(R.string.party_detail_refuse_tip, user.getNickName()), mOk).show();
	}
	
	// 设置View点击监听
	public void setOnPartyMemberViewListener(OnPageActionListener listener) { this.listener = listener; }

	/**
	 * Must be set before setUserData, because only applyJoinStatus reads it.
	 */
	public void setSecret(boolean isSecret){
		secret = isSecret;
	}

	/**
	 * Read on each body tap, so it can be changed at any time.
	 */
	public void setIsPartyMember(boolean isPartyMember){
		this.isPartyMember = isPartyMember;
	}
}
