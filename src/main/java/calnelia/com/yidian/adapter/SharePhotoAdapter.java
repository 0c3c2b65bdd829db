/*
 * Shows the images of a list of OrderItemInfo as SharePhotoItem views. Each bind rebuilds an array
 * of every item's image URL and passes it along with the item and its index. The photo-click
 * listener and the parentPosition of the outer row are passed to each view as well. With no list
 * set, the adapter reports zero rows.
 */
package calnelia.com.yidian.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.listener.OnPermissionListener;
import calnelia.com.yidian.ui.widget.SharePhotoItem;

import java.util.List;

/**
 * 分享图片信息适配器
 */
public class SharePhotoAdapter extends BaseAdapter {

    private List<OrderItemInfo> items;

    private Context context;

    private OnPermissionListener photoClickListener;

    /*父节点所在的位置*/
    private int parentPosition;

    private String[] photoUrls;

    public SharePhotoAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<OrderItemInfo> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null when no list has been set.
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SharePhotoItem sharePhotoItem;
        // Recycled views are cast directly, with no tag check.
        if (convertView == null) {
            sharePhotoItem = new SharePhotoItem(context);
            sharePhotoItem.setTag(position);
        } else {
            sharePhotoItem = (SharePhotoItem) convertView;
        }
        // Rebuilt on each call so it follows the current list; with three items, binding position
        // 2 passes index 2 and all three URLs.
        photoUrls = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            photoUrls[i] = items.get(i).getItemImg();
        }
        OrderItemInfo item = items.get(position);
        sharePhotoItem.setOnHorizontalPhotoClickListener(photoClickListener);
        sharePhotoItem.setParentPosition(parentPosition);
        sharePhotoItem.setData(item, position, photoUrls);
        return sharePhotoItem;
    }

    public void setPhotoClickListener(OnPermissionListener photoClickListener) {
        this.photoClickListener = photoClickListener;
    }

    public void setParentPosition(int parentPosition) {
        this.parentPosition = parentPosition;
    }
}
