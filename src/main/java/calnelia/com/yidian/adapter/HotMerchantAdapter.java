/*
 * Fills a grid of merchant cells: each position gets a HotMerchantGridItemView, new or recycled,
 * bound to the MerchantInfo at that index of the list passed in.
 */
package calnelia.com.yidian.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import calnelia.com.yidian.bean.MerchantInfo;
import calnelia.com.yidian.ui.widget.HotMerchantGridItemView;

import java.util.ArrayList;

/**
 * 热门商户商家网格展示的Adapter
 * 
 */
public class HotMerchantAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The empty list is replaced by the constructor argument, so a null argument leaves this field
	 * null and getCount would throw.
	 */
	private ArrayList<MerchantInfo> merchants = new ArrayList<MerchantInfo>();

	public HotMerchantAdapter(Context context, ArrayList<MerchantInfo> merchants) {
		this.context = context;
		this.merchants = merchants;
	}

	@Override
	public int getCount() {
		return merchants.size();
	}

	@Override
	public Object getItem(int position) {
		return merchants.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HotMerchantGridItemView hotmerchant = null;
		if (convertView == null) {
			hotmerchant = new HotMerchantGridItemView(context);
		} else {
			// A recycled cell is reused as it is, and setData overwrites the merchant it showed
			// before.
			hotmerchant = (HotMerchantGridItemView) convertView;
		}
		hotmerchant.setData(merchants.get(position));
		return hotmerchant;
	}
}
