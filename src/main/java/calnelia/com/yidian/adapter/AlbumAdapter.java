/*
 * Supplies album rows to a list widget: each row is a MultiplePicItemCell filled with one
 * AlbumInfo from the wrapped AlbumInfoList, together with the list's size and the row's position.
 */
package calnelia.com.yidian.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import calnelia.com.yidian.bean.AlbumInfo;
import calnelia.com.yidian.bean.AlbumInfoList;
import calnelia.com.yidian.ui.widget.MultiplePicItemCell;

/**
 * 商家相册列表的Adapter
 * 
 */
public class AlbumAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Its inner list is fetched on every call rather than cached, so count and rows always follow
	 * the list's current contents.
	 */
	private AlbumInfoList albumInfoList;

	public AlbumAdapter(Context context, AlbumInfoList albumInfoList) {
		this.context = context;
		this.albumInfoList = albumInfoList;
	}

	@Override
	public int getCount() {
		return albumInfoList.getList().size();
	}

	@Override
	public Object getItem(int position) {
		return albumInfoList.getList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MultiplePicItemCell view = null;
		// A new cell is tagged with itself, so a recycled view that carries a tag is reused, and
		// an untagged view is replaced by a fresh cell.
		if (convertView == null || convertView.getTag() == null) {
			view = new MultiplePicItemCell(context);
			view.setTag(view);
		} else {
			// 重用的情况
			view = (MultiplePicItemCell) convertView.getTag();
		}
		AlbumInfo albumInfo = albumInfoList.getList().get(position);
		int listSize = albumInfoList.getList().size();
		view.setData(albumInfo, listSize, position);
		return view;
	}
}
