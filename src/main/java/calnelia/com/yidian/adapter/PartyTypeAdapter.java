package calnelia.com.yidian.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import calnelia.com.yidian.bean.PartyTypeInfo;
import calnelia.com.yidian.ui.widget.GenderView;

import java.util.List;

/**
 * Shows party types as GenderView rows with one checked row at selectedIndex. The last row hides
 * its divider. setPartyTypes must be called before the list asks for the count.
 */
public class PartyTypeAdapter extends BaseAdapter {
    private List<PartyTypeInfo> partyTypes;
    private Context context;
    /**
     * Defaults to 0, so the first row is checked until setSelectedIndex changes it.
     */
    private int selectedIndex = 0;

    public PartyTypeAdapter(Context context) {
        this.context = context;
    }


    @Override
    public int getCount() {
        // Throws if partyTypes has not been set.
        return partyTypes.size();
    }


    @Override
    public Object getItem(int position) {
        return partyTypes.get(position);
    }


    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GenderView genderView;
        if (convertView == null) {
            genderView = new GenderView(context);
        } else {
            genderView = (GenderView) convertView;
        }

        if (partyTypes != null) {
            genderView.setPartyTypeData(partyTypes.get(position));
        }

        // Example: with 3 types, rows 0 and 1 get a short bottom line and row 2 gets HIDE.
        if (position == getCount() - 1) {
            genderView.setLineStauts("HIDE");
        } else {
            genderView.setLineStauts("BOTTOM_SHORT");
        }

        // Exactly one row is checked when selectedIndex is in range. An out-of-range index leaves
        // every row unchecked.
        if (position == selectedIndex) {
            genderView.setIsChecked(true);
        } else {
            genderView.setIsChecked(false);
        }

        return genderView;
    }

    public void setPartyTypes(List<PartyTypeInfo> partyTypes) {
        this.partyTypes = partyTypes;
    }


    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

}
