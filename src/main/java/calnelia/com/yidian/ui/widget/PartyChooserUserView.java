/*
 * Renders one party member row with a check box: nickname, signature or a default remark, avatar,
 * age, a gender badge, a VIP logo and a separator line. After construction inflates and looks up
 * the children, setUserData fills them from a PartyUser. It reads the row's tag as an integer
 * position to decide whether to hide the separator. getCheckbox and getHeadImg expose two of the
 * children so callers can attach their own handlers.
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
import calnelia.com.yidian.bean.PartyUser;
import calnelia.com.yidian.bean.en.HeaderSize;
import calnelia.com.yidian.util.ImageUtils;

public class PartyChooserUserView extends LinearLayout {

    private Context context;
    //聚会头像
    private SimpleDraweeView headImgView;
    //聚会人员备注view
    private TextView nameView, descriptionView, ageView;
    //参出聚会人员的标示
    private ImageView logoImg, checkImg, genderImg;
    /**
     * Its background color and the gender icon inside it are both set by setGender.
     */
    private LinearLayout genderLayout;
    //聚会人员选择框的线
    private View lineView;

    public PartyChooserUserView(Context context) {
        this(context, null);
    }

    public PartyChooserUserView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PartyChooserUserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.list_item_party_member, this);
        nameView = (TextView) findViewById(R.id.list_item_party_member_name);
        descriptionView = (TextView) findViewById(R.id.list_item_party_member_description);
        ageView = (TextView) findViewById(R.id.list_item_party_member_age);
        headImgView = (SimpleDraweeView) findViewById(R.id.list_item_party_member_header_img);
        lineView = findViewById(R.id.list_item_party_member_line);
        checkImg = (ImageView) findViewById(R.id.list_item_party_member_check_img);
        logoImg = (ImageView) findViewById(R.id.list_item_party_member_logo_img);
        genderImg = (ImageView) findViewById(R.id.list_item_party_member_gender);
        genderLayout = (LinearLayout) findViewById(R.id.list_item_party_member_gender_layout);
    }

    /**
     * 设置聚会成员数据
     *
     * @param partyUser 用户
     * @param position  位置
     */
    public void setUserData(PartyUser partyUser, int position) {
        if (partyUser != null) {
            nameView.setText(partyUser.getUser().getNickName());
            // Only a gender value of 1 is shown as male; any other value gets the female color and
            // icon.
            setGender(partyUser.getUser().getGender() == 1);
            // An empty or null signature falls back to the default remark string.
            descriptionView.setText(TextUtils.isEmpty(partyUser.getUser().getSignature()) ?
                    getResources().getString(R.string.register_default_remark) : partyUser.getUser().getSignature());
            ImageUtils.loadHeaderImage(headImgView, partyUser.getUser().getHeadImg(), HeaderSize.NORMAL);
            // The check image is set from the member's checked state on every bind, so a reused
            // row does not keep the previous member's state.
            checkImg.setImageResource(partyUser.isChecked() ? R.drawable.icon_party_checkbox_selected : R.drawable.icon_party_checkbox_normal);
            checkImg.setVisibility(View.VISIBLE);
            // The tag must be set to an Integer before this call, or the cast and unboxing fail.
            int selPosition = (Integer) getTag();
            // The line is hidden only for the row right after the tagged position: with a tag of
            // 3, position 4 hides it and every other position shows it.
            lineView.setVisibility(position - 1 == selPosition ? View.GONE : View.VISIBLE);
            //显示年纪
            if (partyUser.getUser().getAge() == null) {
                ageView.setText("0");
            } else {
                ageView.setText(partyUser.getUser().getAge() + "");
            }
            ageView.setVisibility(View.VISIBLE);
            // The null check comes first so that an unset VIP flag hides the logo instead of
            // failing on unboxing.
            if (partyUser.getUser().getIsVip() != null && partyUser.getUser().getIsVip() == 1) {
                logoImg.setVisibility(VISIBLE);

            } else {
                logoImg.setVisibility(GONE);
            }
        }
    }

    /**
     * 显示性别
     *
     * @param isMale gender
     */
    public void setGender(boolean isMale) {
        genderLayout.setBackgroundColor(isMale ? getResources().getColor(R.color.male_background) :
                getResources().getColor(R.color.female_background));
        genderImg.setVisibility(View.VISIBLE);
        genderImg.setImageResource(isMale ? R.drawable.icon_male_white :
                R.drawable.icon_female_white);
    }


    /**
     * 选择框
     *
     * @return ImageView checkImg
     */
    public ImageView getCheckbox() {
        return checkImg;
    }

    /**
     * 用户头像
     *
     * @return SimpleDraweeView headImgView
     */
    public SimpleDraweeView getHeadImg() {
        return headImgView;
    }
}
