/*
 * Shows a party creator's name, gender icon and age next to the party's cover image. bindInfo
 * fills every field from one PartyInfo and keeps it for getPartyInfo. A null PartyInfo leaves the
 * view and the stored info unchanged.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.PartyInfo;
import calnelia.com.yidian.bean.en.Gender;
import calnelia.com.yidian.util.ImageUtils;

/**
 * 聚会点击消息，显示其聚会信息
 */
public class PartyUserInfoView extends LinearLayout {

    private SimpleDraweeView headerImg;
    private TextView nameView;
    private ImageView sexView;
    private TextView ageView;

    private PartyInfo partyInfo;

    private RelativeLayout infoLayout;
    private FrameLayout bodyLayout;

    private Context context;

    public PartyUserInfoView(Context context) {
        this(context, null,0);
    }

    public PartyUserInfoView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public PartyUserInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.wg_party_user_info, this);
        headerImg = (SimpleDraweeView) findViewById(R.id.wg_party_user_info_header);
        nameView = (TextView) findViewById(R.id.wg_party_user_info_name);
        sexView = (ImageView) findViewById(R.id.wg_party_user_info_sex);
        ageView = (TextView) findViewById(R.id.wg_party_user_info_age);
        infoLayout = (RelativeLayout) findViewById(R.id.wg_party_user_info_layout);
        bodyLayout = (FrameLayout) findViewById(R.id.wg_party_user_info_body);
    }

    public void bindInfo(PartyInfo partyInfo) {
        if (partyInfo == null) {
            return;
        }
        this.partyInfo = partyInfo;

        // getCreateUser() must be non-null, since the name, gender and age are all read from it.
        nameView.setText(partyInfo.getCreateUser().getNickName());
        // Only the Gender.Male value picks the male icon. Any other gender value shows the female
        // icon.
        sexView.setImageResource(partyInfo.getCreateUser().getGender() == Gender.Male.getValue() ? R.drawable.icon_male : R.drawable.icon_female);

        // The header image shows the party's cover image, not the creator's avatar. The two
        // boolean flags are passed to ImageUtils as they stand.
        ImageUtils.loadImageWithFlags(headerImg, partyInfo.getCoverImg(), false, false);

        // A missing age is shown as "0", so the age label is never empty, and the label is made
        // visible on every bind.
        if (partyInfo.getCreateUser().getAge() == null) {
            ageView.setText("0");
        } else {
            ageView.setText("" + partyInfo.getCreateUser().getAge());
        }
        ageView.setVisibility(VISIBLE);
    }

    public PartyInfo getPartyInfo() {
        return partyInfo;
    }

}
