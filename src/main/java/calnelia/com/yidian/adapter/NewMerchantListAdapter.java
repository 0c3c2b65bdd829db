/*
 * Builds new-store list rows from the inherited dataList as NewMerchantItemView views. Each row is
 * given its position and the shared OnViewIndexSelectListener so that clicks can be reported by
 * index, and the last row is flagged when its data is bound.
 */
package calnelia.com.yidian.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import calnelia.com.yidian.base.ListAdapter2;
import calnelia.com.yidian.bean.MerchantInfo;
import calnelia.com.yidian.listener.OnViewIndexSelectListener;
import calnelia.com.yidian.ui.widget.NewMerchantItemView;

/**
 * 新店开张商家列表的Adapter
 * 
 */
public class NewMerchantListAdapter extends ListAdapter2<MerchantInfo> {

	private OnViewIndexSelectListener listener;
	private Context context;

	public NewMerchantListAdapter(Context context) {
		this.context = context;
	}

	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		MerchantInfo item = dataList.get(position);
		NewMerchantItemView view = null;
		if (convertView == null || convertView.getTag() == null) {
			view = new NewMerchantItemView(context);
			view.setTag(view);
		} else {
			view = (NewMerchantItemView) convertView.getTag();
		}
		// The listener and position are set on every bind, so a recycled view reports its new row,
		// not the one it showed before.
		view.setOnMerchantListClickListener(listener);
		view.setPosition(position);
		// A null entry still yields a row, but that row keeps whatever data the recycled view last
		// showed, or none for a new view.
		if (item != null) {
			view.setData(item, position == (dataList.size() - 1));
		}
		return view;
	}

	@Override
	public boolean isCheckable() {
		return false;
	}

	public void setOnMerchantListClickListener(OnViewIndexSelectListener listener) {
		this.listener = listener;
	}
}
