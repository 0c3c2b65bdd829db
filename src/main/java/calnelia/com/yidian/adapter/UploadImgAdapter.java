/*
 * Backs a RecyclerView grid of image slots, each an UploadImgGridViewItem. It has two sources:
 * when useAppPhotos is true it reads the shared AppContext.albumPaths and may add one extra slot,
 * and otherwise it reads photoPaths. Clicks update the item's position number from the holder's
 * current layout position before calling gridClickListener with the item's position and state.
 */
package calnelia.com.yidian.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import calnelia.com.yidian.listener.OnViewOffsetListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.UploadImgGridViewItem;

import java.util.List;

public class UploadImgAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * A boxed Boolean that is unboxed in bindItem and getItemCount, so passing null to
     * setUseAppPhotos makes those calls throw.
     */
    private Boolean useAppPhotos = false;
    private OnViewOffsetListener gridClickListener;
    /**
     * Starts at 0, and while it stays 0 getItemCount never adds the extra slot.
     */
    private int maxCount;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((UploadImgViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public UploadImgAdapter(Context context) {
        this.context = context;
    }

    /**
     * A public field that is also set through setPhotoPaths; bindItem reads it directly when
     * useAppPhotos is false.
     */
    public List<String> photoPaths;

    class UploadImgViewHolder extends RecyclerView.ViewHolder {
        UploadImgGridViewItem gridItem;

        public UploadImgViewHolder(View view) {
            super(view);
            // The holder's view is always made by newViewHolder as an UploadImgGridViewItem, so
            // this cast matches that view.
            this.gridItem = (UploadImgGridViewItem) view;
        }
    }


    public UploadImgViewHolder newViewHolder(ViewGroup parent, int viewType) {

        return new UploadImgViewHolder(new UploadImgGridViewItem(context));
    }


    public void bindItem(final UploadImgViewHolder viewHolder, int position) {

        // initView runs on every bind, so a recycled item is reset before it gets its new position
        // and photo.
        viewHolder.gridItem.initView();
        // The layout position can differ from the bound position while changes are pending, and
        // the shape uses the layout position.
        int viewPosition = viewHolder.getLayoutPosition();

        viewHolder.gridItem.setPositionAndShape(viewPosition);
        viewHolder.gridItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (gridClickListener != null) {
                    // The position is read again when the click happens, so the number reported is
                    // where the item is now, not where it was bound.
                    viewHolder.gridItem.setPositionNumber(viewHolder.getLayoutPosition());
                    gridClickListener.onItemClick(viewHolder.itemView, viewHolder.gridItem.getPosition(), viewHolder.gridItem.getState());
                }
            }
        });

        if (useAppPhotos) {
            // Positions below the album size show a stored photo; the one extra slot that
            // getItemCount can add falls into the else branch.
            if (position < AppContext.albumPaths.size()) {
                viewHolder.gridItem.setTag(AppContext.albumPaths.get(position));
                viewHolder.gridItem.setPhoto(AppContext.albumPaths.get(position));
            } else {
                viewHolder.gridItem.setPositionAndShape(position);
                viewHolder.gridItem.setIconState();
                // The extra slot is reshaped and set to its icon state, but made INVISIBLE rather
                // than GONE, so it still keeps its place in the grid.
                viewHolder.gridItem.setVisibility(View.INVISIBLE);
            }
        } else {
            // The path is stored in the tag and also shown, so the tag tells which file the item
            // displays.
            viewHolder.gridItem.setTag(photoPaths.get(position));
            viewHolder.gridItem.setPhoto(photoPaths.get(position));
        }
    }


    @Override
    public int getItemCount() {
        if (useAppPhotos) {
            // one extra slot after the stored photos while below maxCount
            return AppContext.albumPaths.size() < maxCount ? AppContext.albumPaths.size() + 1 : AppContext.albumPaths.size();
        } else {
            // A null photoPaths list counts as empty, so bindItem is never called before the list
            // is set.
            return photoPaths == null ? 0 : photoPaths.size();
        }

    }

    public void setUseAppPhotos(Boolean useAppPhotos) {
        this.useAppPhotos = useAppPhotos;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setGridClickListener(OnViewOffsetListener gridClickListener) {
        this.gridClickListener = gridClickListener;
    }

    public void setPhotoPaths(List<String> photoPaths) {
        this.photoPaths = photoPaths;
    }
}
