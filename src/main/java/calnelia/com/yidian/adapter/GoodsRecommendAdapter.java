/*
 * Binds shared goods to GoodsRecommendView rows. A row click passes the view to the recommend
 * listener as a share click, after storing the row's ShareInfo in the view's tag.
 */
package calnelia.com.yidian.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import calnelia.com.yidian.base.ListAdapter2;
import calnelia.com.yidian.bean.ShareInfo;
import calnelia.com.yidian.listener.OnViewTripleListener;
import calnelia.com.yidian.ui.widget.GoodsRecommendView;

public class GoodsRecommendAdapter extends ListAdapter2<ShareInfo> {

	private Context context;
	private OnViewTripleListener recommendListener;

	public GoodsRecommendAdapter(Context context) {
		this.context = context;
	}

	@SuppressLint("InflateParams")
	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		GoodsRecommendView goodsView;
		// The instanceof test makes any other kind of recycled view fall through to a new
		// GoodsRecommendView.
		if (convertView != null && convertView instanceof GoodsRecommendView) {
			goodsView = (GoodsRecommendView) convertView;
		} else {
			goodsView = new GoodsRecommendView(context);
		}

		final ShareInfo shareInfo = dataList.get(position);
		goodsView.setGoodsRecommendData(shareInfo);
		goodsView.setOnGoodsRecommendListener(recommendListener);

		final GoodsRecommendView recommendView = goodsView;
		// A new click listener replaces the old one on each bind, so a reused row reports the
		// ShareInfo it was last bound to.
		goodsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (recommendListener != null) {
					// The tag is set at click time, and only while a listener is present. The
					// receiver reads the item from the view's tag.
					recommendView.setTag(shareInfo);
					recommendListener.onShareClick(recommendView);
				}
			}
		});
		return goodsView;
	}

	public void setRecommendListener(OnViewTripleListener recommendListener) {
		this.recommendListener = recommendListener;
	}

	@Override
	public boolean isCheckable() {
		return false;
	}

}
