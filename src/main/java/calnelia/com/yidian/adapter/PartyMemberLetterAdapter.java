/*
 * Lists party users in letter sections for LetterBar, each row showing name, age, signature,
 * avatar, gender badge, VIP logo and a check image. getSectionId groups rows by the first
 * character of each user's alpha string, and getItemView uses section changes to hide the divider
 * under the last row of each group. A row tap toggles the checked flag, capped by AppContext's
 * selected members, and reports the check image to checkedListener.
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

public class PartyMemberLetterAdapter extends LetterBar.LetterBarAdapter<PartyUser> {


    private OnUserClickListener checkedListener;

    public PartyMemberLetterAdapter(Context ctx, ArrayList<PartyUser> list) {
        super(ctx, list, 0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.list_item_party_member;
    }

    /**
     * Takes each child view from LetterBarViewHolder by id, then sets every field on every bind,
     * so no value from a recycled view is left behind.
     */
    @Override
    public void bindView(int position,
                         View view, final PartyUser partyUser, boolean isNotUsed) {
        TextView userName = (TextView) LetterBarViewHolder.get(view,
                R.id.list_item_party_member_name);
        TextView description = (TextView) LetterBarViewHolder.get(view,
                R.id.list_item_party_member_description);
        TextView ageText = (TextView) LetterBarViewHolder.get(view,
                R.id.list_item_party_member_age);
        SimpleDraweeView headImg = (SimpleDraweeView) LetterBarViewHolder.get(view,
                R.id.list_item_party_member_header_img);
        ImageView logoView = (ImageView) LetterBarViewHolder.get(view,
                R.id.list_item_party_member_logo_img);
        View line = LetterBarViewHolder.get(view, R.id.list_item_party_member_line);
        final ImageView checkImg = (ImageView) LetterBarViewHolder.get(view,
                R.id.list_item_party_member_check_img);
        ImageView genderImg =
                (ImageView) LetterBarViewHolder.get(view, R.id.list_item_party_member_gender);
        LinearLayout genderLayout =
                (LinearLayout) LetterBarViewHolder.get(view, R.id.list_item_party_member_gender_layout);
        // Only gender 1 counts as male; 0, 2 or any other value gets the female style.
        boolean isMale = partyUser.getUser().getGender() == 1 ? true : false;
        this.setGenderStyle(genderImg, genderLayout, isMale);
        // isVip is a boxed value; null and anything but 1 hide the logo.
        if (partyUser.getUser().getIsVip() != null && partyUser.getUser().getIsVip() == 1) {
            logoView.setVisibility(View.VISIBLE);
        } else {
            logoView.setVisibility(View.GONE);
        }
        partyUser.setPosition(position);
        userName.setText(partyUser.getUser().getNickName());
        // A null age shows as empty text rather than the string "null" that concatenation would
        // give.
        if (partyUser.getUser().getAge() == null) {
            ageText.setText("");
        } else {
            ageText.setText(partyUser.getUser().getAge() + "");
        }
        ageText.setVisibility(View.VISIBLE);
        description.setText(TextUtils.isEmpty(partyUser.getUser().getSignature()) ? "" : partyUser.getUser().getSignature());
        ImageUtils.loadHeaderImage(headImg, partyUser.getUser().getHeadImg(), HeaderSize.NORMAL);
        // The image is chosen from the bean's checked flag on each bind, so a redraw shows the
        // current state.
        checkImg.setImageResource(partyUser.isChecked() ? R.drawable.icon_party_checkbox_selected
                : R.drawable.icon_party_checkbox_normal);
        checkImg.setVisibility(View.VISIBLE);
        // isNotUsed is true for the last row of the list and of each section, and hides the
        // divider under it.
        line.setVisibility(isNotUsed ? View.GONE : View.VISIBLE);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!partyUser.isChecked()) {
                    // Checking is refused once AppContext holds 9 selected members; the toast
                    // shows and the flag stays false, yet the listener below still runs.
                    if (AppContext.getInstance().getSelectedMembers().size() < 9) {
                        partyUser.setChecked(true);
                    } else {
                        AppContext.showToast(R.string.party_member_number_max);
                    }
                } else {
                    partyUser.setChecked(false);
                }
                // The listener gets the check image with the user in its tag and must read
                // isChecked to learn the result.
                checkImg.setTag(partyUser);
                if (checkedListener != null) {
                    checkedListener.onUserClick(checkImg);
                }
            }
        });
    }

    /**
     * Sets both the badge background colour and the icon from one flag, so they always agree.
     */
    public void setGenderStyle(ImageView genderImg, LinearLayout genderLayout, boolean isMale) {
        genderLayout.setBackgroundColor(AppContext.getInstance().getResources().
                getColor(isMale ? R.color.male_background : R.color.female_background));
        genderImg.setVisibility(View.VISIBLE);
        genderImg.setImageResource(isMale ? R.drawable.icon_male_white : R.drawable.icon_female_white);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        // Inflates a new view on every call; convertView is not used.
        View view = inflateItemView(parent);
        bindItem(position, view,
                position == getCount() - 1 || getHeaderId(position + 1) != getHeaderId(position));
        return view;
    }

    @Override
    public long getSectionId(int position) {
        // The section id is the char code of the alpha string's first character, so "Bob" gives
        // 66; an empty alpha throws from substring.
        return list.get(position).getAlpha().
                substring(0, 1).charAt(0);
    }

    public void setCheckedListener(OnUserClickListener checkedListener) {
        this.checkedListener = checkedListener;
    }
}
