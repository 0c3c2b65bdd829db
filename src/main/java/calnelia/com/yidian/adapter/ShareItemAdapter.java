/*
 * Renders ShareInfo entries from ListAdapter2's items as ShareItem rows, with load-more and
 * checking turned off. The setters configure how every row is bound: the user and photo listeners,
 * and whether rows are selectable, highlighted or show the referrer. In selectable mode, a
 * logged-in user's own shares are bound as not selectable. When virtual is true, every row gets
 * placeholder data instead of its entry.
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
import calnelia.com.yidian.listener.OnUserActionPairListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.ShareItem;

/**
 * 分享信息的适配器
 */
public class ShareItemAdapter extends ListAdapter2<ShareInfo> {

    /*用户点击头像或者名称时的回调接口*/
    private OnUserActionPairListener userItemListener;

    /*用做判断是否可选标记*/
    private boolean selectable = true;

    private OnPermissionListener photoClickListener;

    /*用做判断是否高亮标记*/
    private boolean highlighted = false;

    /**
     * Starts false and is only read here, so each row is bound from its entry.
     */
    private boolean virtual = false;

    private Context context;

    /**
     * Defaults to false, so rows show no referrer unless setShowRefer(true) is called while
     * selectable is false.
     */
    private boolean showRefer=false;

    public ShareItemAdapter(Context context) {
        this.context = context;
    }

    @SuppressLint("InflateParams")
    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        ShareItem shareItem;
        // Reuses a recycled view only when it is tagged with itself.
        if (convertView == null || convertView.getTag() == null) {
            shareItem = new ShareItem(context);
            shareItem.setTag(shareItem);
        } else {
            shareItem = (ShareItem) convertView.getTag();
        }
        ShareInfo info = items.get(position);
        if (!virtual) {
            // The row index is stored on the row under R.id.tag_position before the listeners are
            // attached.
            shareItem.setTag(R.id.tag_position, position);
            shareItem.setOnUserItemClickListener(userItemListener);
            shareItem.setOnHorizontalPhotoClickListener(photoClickListener);
            // When selectable, an item whose createAccount equals getLoginAccount() is bound as
            // not selectable if isLogin() also holds. showRefer is never applied in this
            // branch.
            if (selectable) {
                if (AppContext.getInstance().isLogin() & AppContext.getInstance().getLoginAccount().equals(info.getCreateAccount())) {
                    shareItem.setData(info, false, highlighted,false);
                } else {
                    shareItem.setData(info, true, highlighted,false);
                }
            } else {
                // Here selectable is false, so the row is bound as not selectable, with the
                // configured highlight and referrer flags.
                shareItem.setData(info, selectable, highlighted,showRefer);
            }
        } else {
            shareItem.setVirtualData();
        }
        return shareItem;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return false;
    }

    @Override
    public boolean isCheckable() {
        return false;
    }

    public void setUserItemClickListener(OnUserActionPairListener userItemListener) {
        this.userItemListener = userItemListener;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setPhotoClickListener(OnPermissionListener photoClickListener) {
        this.photoClickListener = photoClickListener;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public boolean isVirtual() {
        return virtual;
    }

    public void setShowRefer(boolean showRefer) {
        this.showRefer = showRefer;
    }
}
