/*
 * Binds a merchant's goods to GoodPicInfoItem rows with the checkbox on the left. Each item's
 * position is written into its OrderItemInfo and into two keyed tags, so the checkbox and body
 * listeners can find it.
 */
package calnelia.com.yidian.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.ListAdapter2;
import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.listener.OnViewPositionPairListener;
import calnelia.com.yidian.listener.OnViewRangeListener;
import calnelia.com.yidian.ui.widget.GoodPicInfoItem;

public class ShopItemAdapter extends ListAdapter2<OrderItemInfo> {

	private OnViewPositionPairListener checkBoxListener;
	private OnViewRangeListener bodyClickListener;
	private Context context;

	public ShopItemAdapter(Context context) {
		this.context = context;

	}

	@SuppressLint("InflateParams")
	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		GoodPicInfoItem good = null;
		// New views tag themselves, so the plain tag is the reuse marker. The keyed tags below do
		// not overwrite it.
		if (convertView != null && convertView.getTag() != null) {
			// reuse
			good = (GoodPicInfoItem) convertView.getTag();
		} else {
			// new
			good = new GoodPicInfoItem(context);
			good.setTag(good);
		}

		OrderItemInfo dataEntity = dataList.get(position);
		// The data entity gets its row index written into it.
		dataEntity.setPosition(position);
		good.setOnGoodDetailListCheckBoxListener(checkBoxListener);

		good.setOnGoodDetailBodyClickListener(bodyClickListener);
		// Example: with 2 goods, position 0 is flagged first and position 1 is flagged last.
		good.setPaddingStyle(false, position == 0, position == dataList.size() - 1);
		good.setShopItemDate(dataEntity);
		good.setvCheckBox_left(true);

		// 第一个用于定位父亲，第二个用于定位自身
		good.setTag(R.id.tag_parent_position, position);
		// In this flat list, the parent and self tags both hold the row index.
		good.setTag(R.id.tag_self_position, position);
		return good;
	}

	@Override
	public boolean isCheckable() {
		return false;
	}


	public void setCheckBoxListener(OnViewPositionPairListener checkBoxListener) {
		this.checkBoxListener = checkBoxListener;
	}

	public void setBodyClickListener(OnViewRangeListener bodyClickListener) {
		this.bodyClickListener = bodyClickListener;
	}

}
