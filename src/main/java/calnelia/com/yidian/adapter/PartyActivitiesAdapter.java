/*
 * Lists party activities, one PartyActivitiesView per PartyInfo. Each bind fills the view, tags it
 * with its model and installs a click handler. When clicked, that handler forwards the view to
 * partyClickListener, so the receiver can read the PartyInfo back from the tag.
 */
package calnelia.com.yidian.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import calnelia.com.yidian.bean.PartyInfo;
import calnelia.com.yidian.listener.OnViewVisibilityListener;
import calnelia.com.yidian.ui.widget.PartyActivitiesView;

import java.util.List;

public class PartyActivitiesAdapter extends BaseAdapter {

    private Context context;
    private List<PartyInfo> parties;

    private OnViewVisibilityListener partyClickListener;

    public PartyActivitiesAdapter(Context context, List<PartyInfo> parties) {

        this.context = context;
        this.parties = parties;
    }

    @Override
    public int getCount() {
        return parties.size();
    }

    @Override
    public Object getItem(int position) {
        return parties.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PartyActivitiesView partyListView;
        if (convertView == null) {

            partyListView = new PartyActivitiesView(this.context);
        } else {
            // A recycled view is only cast, so this adapter must be the only source of views for
            // its list.
            partyListView = (PartyActivitiesView) convertView;
        }

        PartyInfo model = parties.get(position);
        partyListView.setPartyActivitiesData(model);
        // The model is stored in the tag so that the click receiver, which only gets the view, can
        // find the party that was shown.
        partyListView.setTag(model);
        // The anonymous listener needs a final reference; it points at the same object as
        // partyListView.
        final PartyActivitiesView activitiesView = partyListView;
        // A new click listener replaces the old one on every bind, so a recycled view reports its
        // current row and not the row it showed before.
        partyListView.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {

                                                 // The field is read when the click happens, not when
                                                 // the row is bound, so a listener set after the rows
                                                 // were drawn still gets clicks.
                                                 if (partyClickListener != null) {
                                                     partyClickListener.onPartyClick(activitiesView);
                                                 }
                                             }
                                         }

        );
        return partyListView;
    }


    public void setPartyClickListener(OnViewVisibilityListener partyClickListener) {
        this.partyClickListener = partyClickListener;
    }
}
