package calnelia.com.yidian.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import calnelia.com.yidian.R;
import calnelia.com.yidian.ui.widget.GenderView;

import java.util.ArrayList;

/**
 * Offers two fixed payment choices, built from string resources when the adapter is created, as
 * GenderView rows. The row at selectedIndex is shown checked.
 */
public class PayModeAdapter extends BaseAdapter {
	private ArrayList<String> items = new ArrayList<String>();
	/**
	 * Defaults to 0, so the first choice is checked until setSelectedIndex changes it.
	 */
	private int selectedIndex;
	private Context context;

	public PayModeAdapter(Context context) {
		this.context = context;
		// Runs once here. Calling initItems again would append both strings a second time.
		initItems();
	}

	public void initItems() {
		items.add(context.getString(R.string.party_me_pay));
		items.add(context.getString(R.string.party_other_pay));
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GenderView genderView;
		if (convertView == null) {
			genderView = new GenderView(context);
		} else {
			genderView = (GenderView) convertView;
		}
		if (items != null) {
			genderView.setTitle(items.get(position));
			// Only rows before the last get BOTTOM_SHORT. The last row gets no line call at all.
			if (items.size() - 1 != position) {
				genderView.setLineStauts("BOTTOM_SHORT");
			}
		}

		if (position == selectedIndex) {
			genderView.setIsChecked(true);
		} else {
			genderView.setIsChecked(false);
		}

		return genderView;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}
}
