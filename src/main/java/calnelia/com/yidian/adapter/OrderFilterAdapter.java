/*
 * Backs a popup list of order filter options. Each row shows the option's name and a check image
 * that is visible only when the option is checked. Rows are inflated once and then reused through
 * a holder stored in the view's tag, so findViewById runs only when a row is first created.
 */
package calnelia.com.yidian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.OrderFilterStatus;

import java.util.List;

public class OrderFilterAdapter extends BaseAdapter {


    private Context context;
    private LayoutInflater inflater;
    private List<OrderFilterStatus> filterStatuses;


    /**
     * The list is taken without a type argument and assigned as is; getView reads each entry as an
     * OrderFilterStatus, so any other element type fails with a ClassCastException.
     */
    public OrderFilterAdapter(Context context, List filterStatuses) {

        this.filterStatuses = filterStatuses;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return filterStatuses.size();
    }

    @Override
    public Object getItem(int position) {
        return filterStatuses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        FilterViewHolder mFilterViewHolder = null;
        if (convertView == null) {
            mFilterViewHolder = new FilterViewHolder();

            // The layout is inflated with no parent, so the list sets the row's layout parameters
            // itself when it adds the row.
            convertView = inflater.inflate(R.layout.item_list_cells_popwindow, null);
            mFilterViewHolder.nameView = (TextView) convertView.findViewById(R.id.popwidow_name);
            mFilterViewHolder.rightImage = (ImageView) convertView.findViewById(R.id.popwidow_item_cell_rightImg);

            // The holder is stored in the tag, and the else branch relies on it being there when a
            // recycled row comes back.
            convertView.setTag(mFilterViewHolder);
        } else {
            mFilterViewHolder = (FilterViewHolder) convertView.getTag();

        }

        final OrderFilterStatus model = filterStatuses.get(position);
        mFilterViewHolder.nameView.setText(model.getName());
        // GONE rather than INVISIBLE, so an unchecked row gives up the image's space instead of
        // leaving a blank gap.
        mFilterViewHolder.rightImage.setVisibility(model.isChecked() ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * Caches the two child views of one row so that they are looked up only once per inflated
     * layout.
     */
    public final class FilterViewHolder {
        public TextView nameView;
        public ImageView rightImage;
    }


}
