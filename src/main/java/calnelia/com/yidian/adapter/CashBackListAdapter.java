/*
 * Builds cash-back list rows as CashBackItem views from the inherited dataList. A flag set through
 * setShowImage chooses for each row between a binding with images and one without.
 */
package calnelia.com.yidian.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import calnelia.com.yidian.base.ListAdapter2;
import calnelia.com.yidian.bean.CaseBackInfo;
import calnelia.com.yidian.ui.widget.CashBackItem;

/**
 * 返现界面列表的Adapter
 * 
 */
public class CashBackListAdapter extends ListAdapter2<CaseBackInfo> {

	/**
	 * False by default, so rows use setNoShowImgData until setShowImage(true) is called, and the
	 * change shows only on rows bound afterwards.
	 */
	private boolean isShowImage = false;
	private Context context;
	public CashBackListAdapter(Context context) {
		this.context = context;
	}

	@SuppressLint("InflateParams")
	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		CashBackItem view = null;
		if (convertView == null || convertView.getTag() == null) {
			// 新打开的cell的情况
			view = new CashBackItem(context);
			view.setTag(view);
		} else {
			// 重用的情况
			view = (CashBackItem) convertView.getTag();
		}
		CaseBackInfo item = dataList.get(position);
		
		if (isShowImage) {
			// The second argument is true only for the final row, e.g. position 4 when there are 5
			// items.
			view.setData(item, position == (dataList.size() - 1));
		} else {
			view.setNoShowImgData(item, position == (dataList.size() - 1));
		}
		
		return view;
	}
	
	public void setShowImage(boolean isShowImage) {
		this.isShowImage = isShowImage;
	}
}
