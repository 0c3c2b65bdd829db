/*
 * Lists party users as PartyChooserUserView rows in one of two modes chosen at construction. When
 * checkboxes show, a tap toggles the user's checked flag, up to a cap taken from AppContext's
 * selected members. When checkboxes are hidden, a tap reports the row with the user attached. An
 * avatar tap reports the user in both modes.
 */
package calnelia.com.yidian.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.PartyUser;
import calnelia.com.yidian.listener.OnUserClickListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.PartyChooserUserView;

import java.util.List;

public class PartyChooserAdapter extends BaseAdapter {

    private List<PartyUser> partyUsers;
    private Context context;
    private OnUserClickListener checkedListener;
    /**
     * Chooses the click mode and whether the checkbox is visible; it is fixed once the adapter is
     * built.
     */
    private boolean checkboxHidden = false;

    public PartyChooserAdapter(Context context, List<PartyUser> partyUsers, boolean checkboxHidden) {
        this.context = context;
        this.partyUsers = partyUsers;
        this.checkboxHidden = checkboxHidden;
    }

    @Override
    public int getCount() {
        return partyUsers.size();
    }

    @Override
    public Object getItem(int i) {
        return partyUsers.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        PartyChooserUserView partyChooserUserView = null;
        if (view == null) {
            partyChooserUserView = new PartyChooserUserView(context);
        } else {
            partyChooserUserView = (PartyChooserUserView) view;
        }
        final PartyUser partyUser = this.partyUsers.get(i);
        // The row index is written back into the bean, so the listener can find its row from the
        // user alone.
        partyUser.setPosition(i);
        if (!this.checkboxHidden) {
            final PartyChooserUserView userView = partyChooserUserView;
            partyChooserUserView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!partyUser.isChecked()) {
                        // The cap reads AppContext's selected members, not this list; with 9
                        // already selected, a tap on an unchecked user shows a toast and leaves it
                        // unchecked. Unchecking is never blocked.
                        if (AppContext.getInstance().getSelectedMembers().size() < 9) {
                            partyUser.setChecked(true);
                        } else {
                            AppContext.showToast(R.string.party_member_number_max);
                        }
                    } else {
                        partyUser.setChecked(false);
                    }
                    // The listener is called even when the cap blocked the check; it gets the
                    // checkbox with the user as its tag and must read isChecked to see the result.
                    userView.getCheckbox().setTag(partyUser);
                    if (checkedListener != null) {
                        checkedListener.onUserClick(userView.getCheckbox());
                    }
                }
            });
        } else {
            final PartyChooserUserView tagView = partyChooserUserView;
            partyChooserUserView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (checkedListener != null) {
                        // Uses the keyed tag slot, so it does not clash with the plain Integer
                        // position tag set below.
                        tagView.setTag(R.id.tag_id, partyUser);
                        checkedListener.onUserClick(tagView);
                    }
                }
            });
        }
        // Wired in both modes, so avatar taps go to onAvatarClick whatever the checkbox mode.
        partyChooserUserView.getHeadImg().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkedListener != null) {
                    checkedListener.onAvatarClick(view, partyUser.getUser());
                }
            }
        });
        // Every bind overwrites the plain tag with the current position, so a recycled row never
        // keeps an old index.
        partyChooserUserView.setTag(Integer.valueOf(i));
        partyChooserUserView.setUserData(partyUser, this.partyUsers.size());
        // INVISIBLE rather than GONE keeps the checkbox's space, so rows line up the same in both
        // modes.
        partyChooserUserView.getCheckbox().setVisibility(this.checkboxHidden ? View.INVISIBLE : View.VISIBLE);
        return partyChooserUserView;
    }

    public void setCheckedListener(OnUserClickListener checkedListener) {
        this.checkedListener = checkedListener;
    }
}
