/*
 * Renders one entry of the user's party list: the creator header with publish time and a status
 * label, the info block, and a strip of member avatars. setData fills all three from a PartyInfo.
 * The list owner also calls setmPosition so that member-strip clicks report the row's position.
 * Listeners should be registered before setData, since the user-item listener is only handed over
 * there.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.PartyInfo;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.bean.en.PartyStatus;
import calnelia.com.yidian.listener.OnItemClickListener;
import calnelia.com.yidian.listener.OnSwipeDirectionListener;
import calnelia.com.yidian.util.DateUtils;

import java.util.ArrayList;

/**
 * 我的聚会列表item
 *
 */
public class PartyItem extends LinearLayout implements View.OnClickListener {

    private Context context;
    private PartyUserItem userItem;
    private PartyInfoItem infoItem;
    private PartyMemberList memberList;
    private OnItemClickListener clickListener;
    private OnSwipeDirectionListener userItemListener;

    /**
     * Status labels from a string array; setData reads indexes 0 to 3, so the array needs at least
     * four entries.
     */
    private String[] statusNavs;
    // 列表中的位置
    private int position;

    public PartyItem(Context context) {
        this(context, null);
    }

    public PartyItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PartyItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // Uses the context field, which the constructor sets before calling initView.
        LayoutInflater.from(this.context).inflate(R.layout.wg_my_party_item, this);
        userItem = (PartyUserItem) findViewById(R.id.wg_my_party_user_item);
        infoItem = (PartyInfoItem) findViewById(R.id.wg_my_party_info_item);
        memberList = (PartyMemberList) findViewById(R.id.wg_my_party_member_list);
        //获取string数据
        statusNavs = getResources().getStringArray(R.array.party_status_navs);
    }

    //设置数据
    public void setData(PartyInfo partyBo) {
        //设置聚会的创建者的信息
        userItem.setTitle(partyBo.getCreateUser().getNickName());
        userItem.setHeaderImg(partyBo.getCreateUser().getHeadImg());
        // The null check comes first so that a missing VIP flag hides the logo instead of failing
        // on unboxing.
        if (partyBo.getCreateUser().getIsVip() != null && partyBo.getCreateUser().getIsVip() == 1) {
            userItem.getLogoImg().setVisibility(VISIBLE);
        } else {
            userItem.getLogoImg().setVisibility(GONE);
        }
        // The publish label is appended after the create time.
        userItem.setLeftSubtitle(DateUtils.formatTime(partyBo.getCreateTime()) + getResources().getString(R.string.publish));

        // 聚会状态
        if (partyBo.getStatus() == PartyStatus.STARTED.getValue()) {
            // A started party uses label 1 in dark text; a canceled one uses label 3 in light
            // text.
            userItem.setRightCenterSubtitle(statusNavs[1]);
            userItem.setRightCenterSubtitleColor(ContextCompat.getColor(this.context, R.color.black80));
        } else if (partyBo.getStatus() == PartyStatus.NORMAL.getValue()) {
            // A normal party whose start time DateUtils.isNotExpired still accepts uses label 0 in
            // dark text, otherwise label 2 in light text. Any status outside the three checked
            // here keeps the label and color from the previous bind.
            if (DateUtils.isNotExpired(partyBo.getStartTime())) {
                userItem.setRightCenterSubtitle(statusNavs[0]);
                userItem.setRightCenterSubtitleColor(ContextCompat.getColor(this.context, R.color.black80));
            } else {
                userItem.setRightCenterSubtitle(statusNavs[2]);
                userItem.setRightCenterSubtitleColor(ContextCompat.getColor(this.context, R.color.black20));
            }
        } else if (partyBo.getStatus() == PartyStatus.CANCELED.getValue()) {
            userItem.setRightCenterSubtitle(statusNavs[3]);
            userItem.setRightCenterSubtitleColor(ContextCompat.getColor(this.context, R.color.black20));
        }
        if (userItemListener != null) {
            userItem.setOnPartyUserItemListener(userItemListener);
        }

        //设置聚会的信息
        infoItem.setData(context, partyBo);
        // Avatar URLs are collected in the order of partyBo.getUsers(), which must be non-null.
        ArrayList<String> headers = new ArrayList<>();
        //设置参加聚会人员的头像
        for (User user : partyBo.getUsers()) {
            headers.add(user.getHeadImg());
        }
        // A new listener replaces the previous one on each bind. It reads the position field at
        // click time, so it reports the value from the latest setmPosition call.
        memberList.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onMemberListClick(v, position);
                }
            }
        });
        // More than one joined person shows the member-list label; one or fewer shows the
        // no-others text.
        memberList.getTitle().setText(partyBo.getJoinNum() > 1 ? getResources().getString(R.string.party_member_list_lable) : getResources().getString(R.string.no_others_participate));
        memberList.setData(headers);

    }

    @Override
    public void onClick(View v) {

    }

    public void setOnPartyItemClickListener(OnItemClickListener l) {
        clickListener = l;
    }

    /**
     * Must be called for each row so that member-strip clicks report the right list position.
     */
    public void setmPosition(int position) {
        this.position = position;
    }

    public void setOnPartyUserItemListener(OnSwipeDirectionListener l) {
        userItemListener = l;
    }
}
