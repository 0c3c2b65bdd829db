/*
 * Supplies shared posts to the ListAdapter2 base class, each drawn by a ShareItem with an optional
 * photo click listener. Each bind records the position under a keyed tag and tells the item
 * whether it is the last row and whether to show user info. hasDivider returns false.
 */
package calnelia.com.yidian.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.ListAdapter2;
import calnelia.com.yidian.bean.ShareInfo;
import calnelia.com.yidian.listener.OnPermissionListener;
import calnelia.com.yidian.ui.widget.ShareItem;

public class ShareAdapter extends ListAdapter2<ShareInfo> {

    private Context context;
    private OnPermissionListener photoClickListener;
    /**
     * Starts as true, so user info is shown unless setShowUserInfo(false) is called.
     */
    private boolean showUserInfo = true;

    public ShareAdapter(Context context) {
        this.context = context;
    }


    @SuppressLint("InflateParams")
    @Override
    protected View newItemView(int position, View convertView, ViewGroup parent) {
        ShareItem shareItem;

        if (convertView != null && convertView.getTag() != null) {
            shareItem = (ShareItem) convertView.getTag();
        } else {
            shareItem = new ShareItem(context);
            shareItem.setTag(shareItem);
        }

        // The position goes under its own key because the plain tag is already used to hold the
        // view itself.
        shareItem.setTag(R.id.tag_position, position);
        ShareInfo model = items.get(position);
        shareItem.setOnHorizontalPhotoClickListener(photoClickListener);
        // The third argument is false only for the last row: with 5 rows, positions 0 to 3 pass
        // true and position 4 passes false.
        shareItem.setData(model, false, position != getCount() - 1, showUserInfo);
        return shareItem;
    }

    @Override
    protected boolean hasDivider() {
        return false;
    }

    public void setPhotoClickListener(OnPermissionListener photoClickListener) {
        this.photoClickListener = photoClickListener;
    }

    public void setShowUserInfo(boolean showUserInfo) {
        this.showUserInfo = showUserInfo;
    }

}
