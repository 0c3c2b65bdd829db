/*
 * Shows ShareInfo entries as GoodsRecommendView rows and routes clicks to one shared
 * OnViewTripleListener. Each bound row is given that listener for its own inner actions. A click
 * on the whole row passes the row view to onShareClick, with the row's ShareInfo attached as its
 * tag.
 */
package calnelia.com.yidian.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import calnelia.com.yidian.bean.ShareInfo;
import calnelia.com.yidian.listener.OnViewTripleListener;
import calnelia.com.yidian.ui.widget.GoodsRecommendView;

import java.util.List;

/**
 * 推荐商品列表的Adapter
 * 
 * 
 */
public class GoodsRecommendAdapter2 extends BaseAdapter {

	private Context context;
	private List<ShareInfo> items;
	/**
	 * The row-click handler reads this field at click time, but each view's own copy is set only
	 * when the row is bound, so rows bound before a change keep the earlier listener until they
	 * are bound again.
	 */
	private OnViewTripleListener listener;

	public GoodsRecommendAdapter2(Context context, List<ShareInfo> items) {
		this.context = context;
		this.items = items;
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
		GoodsRecommendView v = null;
		// Any recycled view is cast straight to GoodsRecommendView, so this list must only hold
		// rows created here.
		if (convertView == null) {
			 v = new GoodsRecommendView(context);
		} else {
			 v = (GoodsRecommendView)convertView;
		}
		final ShareInfo shareInfo = items.get(position);
		v.setGoodsRecommendData(shareInfo);
		v.setOnGoodsRecommendListener(listener);
		final GoodsRecommendView clickView = v;
		// Each bind replaces the row's click handler, so a recycled row reports the ShareInfo it
		// shows now.
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener!=null){
					// The tag is set only when the row is clicked, so onShareClick can read the
					// ShareInfo from the view. Nothing happens without a listener.
					clickView.setTag(shareInfo);
					listener.onShareClick(clickView);
				}
			}
		});
		return v;
	}
	
	public void setOnGoodsRecommendListener(OnViewTripleListener listener){
		this.listener = listener;
	}
}
