/*
 * Shows a share's photos in a grid whose width and column count depend on the photo count: four
 * photos get a narrower two-column grid, any other count a wider three-column one. setData resizes
 * the grid, trims the list to at most nine, and hands the items, the click listener and the parent
 * position to the adapter before attaching it. The listener and parent position are read only
 * inside setData, so their setters must run before it for the adapter to receive them.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.SharePhotoAdapter;
import calnelia.com.yidian.bean.ShareInfo;
import calnelia.com.yidian.listener.OnPermissionListener;
import calnelia.com.yidian.ui.AppContext;

import java.util.ArrayList;
import java.util.List;

public class SharePhotoBlock extends LinearLayout {
    /**
     * Index of the enclosing row, forwarded to the adapter in setData.
     */
    private int parentPosition;
    private Context context;
    private NoVerScrollGridView photoGrid;
    private SharePhotoAdapter adapter;
    private OnPermissionListener clickListener;

    public SharePhotoBlock(Context context) {
        this(context, null);
    }

    public SharePhotoBlock(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SharePhotoBlock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(this.context, attrs);
    }

    private void initView(Context oContext,AttributeSet attrs){
        this.context = oContext;
        LayoutInflater.from(this.context).inflate(R.layout.wg_share_photo_list, this);
        adapter = new SharePhotoAdapter(context);
        photoGrid = (NoVerScrollGridView)findViewById(R.id.wg_share_photo_list_root);
        photoGrid.setOnTouchInvalidPositionListener(new NoVerScrollGridView.OnTouchInvalidPositionListener() {
            @Override
            public boolean onInvalidPosition(int motionEvent) {
                return  false;
            }
        });
    }

    public void setData(ShareInfo info){
        if(info!=null){
            float width = AppContext.getInstance().getScreenWidth();
            // Two target widths derived from the screen width: desireMax = (width − space_224)·2/3
            // + space_8 for two columns, desireMin = width − space_224 + 2·space_8 for three. With
            // a 1080 px screen and the dimensions at, say, 200 and 10 px, desireMax = 880·2/3 + 10
            // = 596 after truncation and desireMin = 880 + 20 = 900.
            int desireMax = (int)((width-getContext().getResources().getDimensionPixelOffset(R.dimen.space_224))*2/3+ getContext().getResources().getDimensionPixelOffset(R.dimen.space_8));
            int desireMin = (int)(width-getContext().getResources().getDimensionPixelOffset(R.dimen.space_224)+ getContext().getResources().getDimensionPixelOffset(R.dimen.space_8)*2);
            ViewGroup.LayoutParams lp = photoGrid.getLayoutParams();
            // The width switches only when the current width equals the other target exactly, so a
            // grid whose layout width is neither value keeps both its width and its column count.
            if(info.getItems().size()==4){
                if(lp.width == desireMin){
                    lp.width = desireMax;
                    photoGrid.setLayoutParams(lp);
                    photoGrid.setNumColumns(2);
                }
            }else{
                if(lp.width==desireMax){
                    lp.width = desireMin;
                    photoGrid.setLayoutParams(lp);
                    photoGrid.setNumColumns(3);
                }
            }
            // Trimming runs before setItems, so the adapter receives at most nine photos.
            setMaxShowCount(info);
            adapter.setItems(info.getItems());
            adapter.setPhotoClickListener(clickListener);
            adapter.setParentPosition(parentPosition);
            photoGrid.setAdapter(adapter);
        }
    }

    /**
     * When there are more than nine items, the first nine are copied out and the same list is
     * cleared and refilled with them. This changes the caller's ShareInfo in place; lists of nine
     * or fewer are left untouched.
     */
    public void setMaxShowCount(ShareInfo info){
        if(info.getItems().size()>9){
            List oList = new ArrayList();
            for(int i=0;i<info.getItems().size();i++){
                if(i<9){
                    oList.add(info.getItems().get(i));
                }
            }
            info.getItems().clear();
            info.getItems().addAll(oList);
        }
    }


    public void setOnHorizontalPhotoClickListener(OnPermissionListener oClickListener){
        this.clickListener = oClickListener;
    }


    public void setParentPosition(int position){
        this.parentPosition = position;
    }
}
