/*
 * Shows party members as swipeable SwipeLayout rows, each holding a PartyUserItem and a delete
 * button, with swipe state kept in one SwipeItemAdapterMangerImpl. Rows act one way if
 * setCurrentUserId matches AppContext's login account, and another way for every other viewer. A
 * matching viewer gets swipe-to-delete, which swipeLocked and AppContext's swipeDisabled can
 * switch off, plus avatar, left-image and row taps sent to itemListener. Any other viewer gets
 * rows that never swipe and only report row taps. setCurrentUserId and setItemListener must be
 * called before rows are drawn or tapped.
 */
package calnelia.com.yidian.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.ListAdapter2;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.listener.OnItemLongClickListener;
import calnelia.com.yidian.listener.OnSwipeDirectionListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.PartyUserItem;

public class PartyUserSwipeAdapter extends ListAdapter2<User>
        implements com.daimajia.swipe.interfaces.SwipeAdapterInterface, com.daimajia.swipe.interfaces.SwipeItemMangerInterface {

    /**
     * Called with no null checks, so it must be set before any avatar, left-image or row tap.
     */
    private OnSwipeDirectionListener itemListener;
    private OnItemLongClickListener deleteListener;
    private Context context;
    private boolean swipeOpenEnabled = false;
    private boolean swipeLocked = false;
    private com.daimajia.swipe.implments.SwipeItemAdapterMangerImpl swipeManager = new com.daimajia.swipe.implments.SwipeItemAdapterMangerImpl(this);
    /**
     * getItemView calls equals on it, so a null value throws when the first row is drawn.
     */
    private String currentUserId;

    public PartyUserSwipeAdapter(Context context) {
        this.context = context;
    }

    @Override
    @SuppressLint("InflateParams")
    protected View getItemView(final int position, View convertView, ViewGroup parent) {
        SwipeLayout swipeLayout = null;
        TextView deleteView = null;
        PartyUserItem partyUserItem = null;
        String loginUserId = AppContext.getInstance().getLoginAccount();
        // A built row stores itself as its plain tag and its item and delete view under keyed
        // tags, so a tagged convertView is always one of these layouts.
        if (convertView != null && convertView.getTag() != null) {
            swipeLayout = (SwipeLayout) convertView.getTag();
            partyUserItem = (PartyUserItem) convertView.getTag(R.id.tag_user_item);
            deleteView = (TextView) convertView.getTag(R.id.tag_user_right);
            swipeManager.updateConvertView(swipeLayout,position);
        } else {
            swipeLayout = (SwipeLayout) LayoutInflater.from(this.context)
                    .inflate(R.layout.wg_message_listview, null);
            deleteView = (TextView) swipeLayout.findViewById(R.id.message_delete);
            partyUserItem = new PartyUserItem(this.context);
            swipeLayout.addView(partyUserItem);
            swipeLayout.setTag(R.id.tag_user_item,partyUserItem);
            swipeLayout.setTag(R.id.tag_user_right, deleteView);
            swipeLayout.setTag(swipeLayout);
            swipeManager.initialize(swipeLayout,position);
        }
        final SwipeLayout finalSwipeLayout = swipeLayout;
        // The comparison runs on every bind, so a change to the login account or to
        // setCurrentUserId takes effect on the next redraw.
        if (this.currentUserId.equals(loginUserId)) {
            partyUserItem.setOnPartyUserItemListener(new OnSwipeDirectionListener() {
                @Override
                public void onAvatarClick(View view, int position) {
                    itemListener.onAvatarClick(view, position);
                }

                @Override
                public void onLeftImgClick(View view, int position) {
                    // The tap closes this row and turns swiping back on before the event is
                    // passed to itemListener.
                    closeItem(position);
                    finalSwipeLayout.setSwipeEnabled(true);
                    itemListener.onLeftImgClick(view, position);
                }

                @Override
                public void onRowClick(View view, int position) {

                }
            });
            // Open rows are left alone, so locking swipes never disables a row that is open at the
            // time.
            if (!isItemOpen(position)) {
                if (swipeLocked) {
                    swipeLayout.setSwipeEnabled(false);
                } else {
                    swipeLayout.setSwipeEnabled(true);
                }
            }
            final TextView finalDeleteView = deleteView;
            // A new listener each bind captures this bind's position for deleteListener.
            finalDeleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (deleteListener != null) {
                        // Delete taps are reported with this row's position.
                        deleteListener.onDeleteClick(view, position);
                    }
                }
            });
            // Taps go to the layout's surface view, not to the PartyUserItem inside it.
            swipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemListener.onRowClick(view, position);
                }
            });
            // Checked after swipeLocked, so the global flag turns swiping off even when the row is
            // unlocked.
            if (AppContext.getInstance().swipeDisabled) {
                swipeLayout.setSwipeEnabled(false);
            }
        } else {
            //所有者为其他用户，不允许滑动
            swipeLayout.setSwipeEnabled(false);
            final PartyUserItem itemView = partyUserItem;
            // Here the listener receives the PartyUserItem instead of the surface view that was
            // tapped.
            swipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemListener.onRowClick(itemView, position);
                }
            });
        }
        User user = this.items.get(position);
        partyUserItem.setPosition(position);
        // The item is also given swipeLocked and the list size, so its look can follow the lock
        // state and its place in the list.
        partyUserItem.setJoinPartyMembersData(user,swipeLocked,position,items.size());
        return swipeLayout;
    }

    @Override
    public boolean usesEmptyView() {
        return false;
    }

    @Override
    protected boolean isSwipeSupported() {
        return true;
    }

    public void setCurrentUserId(String partyCreatedId) {
        this.currentUserId = partyCreatedId;
    }

    /**
     * Read only while binding; rows already drawn change on the next redraw.
     */
    public void setSwipeLocked(boolean swipeLocked) {
        this.swipeLocked = swipeLocked;
    }

    public void setItemListener(OnSwipeDirectionListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setDeleteListener(OnItemLongClickListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.wg_message_listview_swipe;
    }

    /**
     * closeItem, closeAllItems and isItemOpen are public helpers over swipeManager; isItemOpen
     * gives the same result as isOpen.
     */
    public void closeItem(int position) {
        swipeManager.closeItem(position);
    }

    public void closeAllItems() {
        swipeManager.closeAllItems();
    }

    public boolean isItemOpen(int position) {
       return swipeManager.isOpen(position);
    }

    @Override
    public void openItem(int position) {
        swipeManager.openItem(position);
    }

    @Override
    public void closeAllExcept(SwipeLayout layout) {
        swipeManager.closeAllExcept(layout);
    }

    @Override
    public java.util.List<Integer> getOpenItems() {
        return swipeManager.getOpenItems();
    }

    @Override
    public java.util.List<SwipeLayout> getOpenLayouts() {
        return swipeManager.getOpenLayouts();
    }

    @Override
    public void removeShownLayouts(SwipeLayout layout) {
        swipeManager.removeShownLayouts(layout);
    }

    @Override
    public boolean isOpen(int position) {
        return swipeManager.isOpen(position);
    }

    @Override
    public com.daimajia.swipe.util.Attributes.Mode getMode() {
        return swipeManager.getMode();
    }

    @Override
    public void setMode(com.daimajia.swipe.util.Attributes.Mode mode) {
        swipeManager.setMode(mode);
    }
}
