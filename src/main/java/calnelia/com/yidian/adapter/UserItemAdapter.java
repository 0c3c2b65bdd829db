/*
 * Lists session entries (RSession) as swipeable rows. Each row is a SwipeLayout inflated from
 * wg_message_listview, holding a UserItem and a delete text view. The swipe library's
 * SwipeItemAdapterMangerImpl tracks which positions are open; getItemView registers or updates
 * each row with it, and the interface methods delegate to it. A tap on a row's surface reports the
 * position and whether the row is open. A tap on delete reports the position and then closes every
 * row, and focus on a surface opens that row.
 */
package calnelia.com.yidian.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.ListAdapter2;
import calnelia.com.yidian.bean.RSession;
import calnelia.com.yidian.listener.OnUserActionPairListener;
import calnelia.com.yidian.listener.OnViewPositionListener;
import calnelia.com.yidian.ui.widget.UserItem;
import calnelia.com.yidian.util.LogUtils;

/**
 * 会话信息的列表适配器
 */
public class UserItemAdapter extends ListAdapter2<RSession> implements com.daimajia.swipe.interfaces.SwipeAdapterInterface, com.daimajia.swipe.interfaces.SwipeItemMangerInterface {

    /*滑动的适配器*/
    private com.daimajia.swipe.implments.SwipeItemAdapterMangerImpl swipeHelper = new com.daimajia.swipe.implments.SwipeItemAdapterMangerImpl(this);

    private Context context;

    private OnUserActionPairListener userBtnListener;

    private OnViewPositionListener clickListener;

    private View.OnDragListener dragListener;

    private View.OnFocusChangeListener focusListener;

    public UserItemAdapter(Context context) {
        this.context = context;
        // Shared by every row; it reads the position from the surface view's tag, so it depends on
        // getItemView setting that tag to an Integer first.
        focusListener=new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                int position= (int) v.getTag();
                setOpenPosition(position);
            }
        };
        dragListener=new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                LogUtils.logError("draging..");
                return false;
            }
        };
    }

    @SuppressLint("InflateParams")
    @Override
    protected View getItemView(final int position, View convertView, ViewGroup parent) {
        SwipeLayout swipeLayout;
        final UserItem userItem;
        TextView rightViewDelete;
        if (convertView == null) {
            swipeLayout = (SwipeLayout) LayoutInflater.from(context).inflate(R.layout.wg_message_listview, null);
            rightViewDelete = (TextView) swipeLayout.findViewById(R.id.message_delete);
            userItem = new UserItem(context);
            // The button listener is attached only when a row is first built, so
            // setUserBtnClickListener should be called before the list is first drawn.
            userItem.setOnUserBtnClickListener(userBtnListener);
            swipeLayout.addView(userItem);
            swipeLayout.setTag(R.id.tag_user_item, userItem);
            swipeLayout.setTag(R.id.tag_user_right, rightViewDelete);
            // New rows register with the helper, while recycled rows are moved to their new
            // position through updateConvertView.
            swipeHelper.initialize(swipeLayout, position);
        } else {
            swipeLayout = (SwipeLayout) convertView;
            userItem = (UserItem) swipeLayout.getTag(R.id.tag_user_item);
            rightViewDelete = (TextView) swipeLayout.getTag(R.id.tag_user_right);
            swipeHelper.updateConvertView(swipeLayout, position);

        }
        // A fresh listener per bind captures this row's position, and the open state is read at
        // tap time, not at bind time.
        swipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(v, isOpen(position), position);
                }
            }
        });
        // The tag and the focus listener work as a pair: focus on this surface opens the row at
        // the tagged position.
        swipeLayout.getSurfaceView().setTag(position);
        swipeLayout.getSurfaceView().setOnFocusChangeListener(focusListener);
        // The second argument is true only for the last session, for example position 4 of 5.
        userItem.setSessionData(items.get(position), position == getCount() - 1);
        userItem.setPosition(position);
        rightViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the tap is ignored; the adapter does not remove the session
                // from items here.
                if (clickListener != null) {
                    clickListener.onDeleteClick(v, position);
                    closeAllItems();
                }
            }
        });
        return swipeLayout;
    }

    /* 返回滑动布局的资源 id */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.wg_message_listview_swipe;
    }

    /**
     * Opens the row at position through the swipe helper, the same call openItem makes.
     */
    public void setOpenPosition(int position) {
        swipeHelper.openItem(position);
    }

    public void closeAllItems() {
        swipeHelper.closeAllItems();
    }

    public boolean isOpen(int position) {
        return swipeHelper.isOpen(position);
    }

    public void setUserBtnClickListener(OnUserActionPairListener userBtnListener) {
        this.userBtnListener = userBtnListener;
    }

    public void setMessageClickListener(OnViewPositionListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void openItem(int position) {
        swipeHelper.openItem(position);
    }

    @Override
    public void closeItem(int position) {
        swipeHelper.closeItem(position);
    }

    @Override
    public void closeAllExcept(SwipeLayout layout) {
        swipeHelper.closeAllExcept(layout);
    }

    @Override
    public java.util.List<Integer> getOpenItems() {
        return swipeHelper.getOpenItems();
    }

    @Override
    public java.util.List<SwipeLayout> getOpenLayouts() {
        return swipeHelper.getOpenLayouts();
    }

    @Override
    public void removeShownLayouts(SwipeLayout layout) {
        swipeHelper.removeShownLayouts(layout);
    }

    @Override
    public com.daimajia.swipe.util.Attributes.Mode getMode() {
        return swipeHelper.getMode();
    }

    @Override
    public void setMode(com.daimajia.swipe.util.Attributes.Mode mode) {
        swipeHelper.setMode(mode);
    }
}
