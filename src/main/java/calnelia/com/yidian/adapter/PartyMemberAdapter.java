/*
 * Binds PartyUser entries into letter-grouped rows for LetterBar, using list_item_party_member as
 * the row layout. bindItemView fills the name, age, signature, avatar and gender badge from each
 * entry's user. It hides the divider on a group's last row and wires row and avatar taps to the
 * OnUserClickListener. getHeaderId groups entries by the first character of their alpha value, and
 * getHeaderItemView uses it to decide whether a row closes its group.
 */
package calnelia.com.yidian.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.PartyUser;
import calnelia.com.yidian.bean.en.HeaderSize;
import calnelia.com.yidian.listener.OnUserClickListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.LetterBar;
import calnelia.com.yidian.ui.widget.LetterBar.LetterBarViewHolder;
import calnelia.com.yidian.util.ImageUtils;

import java.util.ArrayList;

/**
 * 党员信息列表展示器
 */
public class PartyMemberAdapter extends LetterBar.LetterBarAdapter<PartyUser> {

    private OnUserClickListener listener;

    public PartyMemberAdapter(Context context, ArrayList<PartyUser> items) {
        super(context, items, 0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.list_item_party_member;
    }

    @Override
    public void bindItemView(int position, View itemView, final PartyUser data, boolean isLastRow) {
        LinearLayout partyMemberBody = (LinearLayout) LetterBarViewHolder.findView(itemView, R.id.list_item_party_member_item_body);
        TextView partyMemberName = (TextView) LetterBarViewHolder.findView(itemView, R.id.list_item_party_member_name);
        TextView partyMemberDesc = (TextView) LetterBarViewHolder.findView(itemView, R.id.list_item_party_member_description);
        TextView partyMemberAge = (TextView) LetterBarViewHolder.findView(itemView, R.id.list_item_party_member_age);
        SimpleDraweeView headerImg = (SimpleDraweeView) LetterBarViewHolder.findView(itemView, R.id.list_item_party_member_header_img);
        View vLine = LetterBarViewHolder.findView(itemView, R.id.list_item_party_member_line);
        ImageView imgGender = (ImageView) LetterBarViewHolder.findView(itemView, R.id.list_item_party_member_gender);
        LinearLayout linearGender = (LinearLayout) LetterBarViewHolder.findView(itemView, R.id.list_item_party_member_gender_layout);
        // Only gender 1 counts as male; any other value gets the female colour and icon.
        boolean isMale = data.getUser().getGender() == 1;
        setGenderStyle(imgGender, linearGender, isMale);
        partyMemberName.setText(data.getUser().getNickName());
        // A missing age is shown as 0, and the age view is made visible in both cases.
        if (data.getUser().getAge() == null) {
            partyMemberAge.setText("0");
        } else {
            partyMemberAge.setText(data.getUser().getAge() + "");
        }
        partyMemberAge.setVisibility(View.VISIBLE);
        partyMemberDesc.setText(TextUtils.isEmpty(data.getUser().getSignature()) ? "" : data.getUser().getSignature());
        ImageUtils.loadHeaderImage(headerImg, data.getUser().getHeadImg(), HeaderSize.NORMAL);
        // isLastRow hides the divider under the final row of a group.
        vLine.setVisibility(isLastRow ? View.GONE : View.VISIBLE);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry is stored on the clicked view under R.id.tag_id just before the
                // callback, so the listener can read it from the view; nothing happens when no
                // listener is set.
                if (listener != null) {
                    v.setTag(R.id.tag_id, data);
                    listener.onUserClick(v);
                }
            }
        });
        headerImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAvatarClick(v, data.getUser());
                }
            }
        });

    }

    /**
     * Sets the badge background to the male or female colour from the app resources and shows the
     * matching white icon.
     */
    public void setGenderStyle(ImageView imgGender, LinearLayout linearGender, boolean isMale) {
        linearGender.setBackgroundColor(AppContext.getInstance().getResources().getColor(isMale ? R.color.male_background : R.color.female_background));
        imgGender.setVisibility(View.VISIBLE);
        imgGender.setImageResource(isMale ? R.drawable.icon_male_white
                : R.drawable.icon_female_white);
    }

    @Override
    public View getHeaderItemView(int headerPosition, View convertView, ViewGroup parent) {
        View view = inflateView(parent);
        // The last flag is true when this is the final entry or the next entry starts a different
        // letter; with alphas A, A, B, position 1 closes its group and position 0 does not.
        bindView(headerPosition, view,
                headerPosition == getCount() - 1 || getHeaderId(headerPosition + 1) != getHeaderId(headerPosition));
        return view;
    }

    @Override
    public long getHeaderId(int position) {
        // Returns the first character's code as the group id, so an alpha beginning with A gives
        // 65; every alpha must be non-empty.
        String alpha = items.get(position).getAlpha();
        return alpha.substring(0, 1).charAt(0);
    }

    public void setPartyMemberListener(OnUserClickListener listener) {
        this.listener = listener;
    }
}
