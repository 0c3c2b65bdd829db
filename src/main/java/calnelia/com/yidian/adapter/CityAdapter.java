/*
 * Shows cities in a list grouped by first letter. Rows are fresh inflations of list_item_city,
 * filled through the LetterBarAdapter setup path, and headers are keyed by each city's alpha
 * initial.
 */
package calnelia.com.yidian.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.City;
import calnelia.com.yidian.bean.en.CityType;
import calnelia.com.yidian.ui.widget.LetterBar.LetterBarAdapter;
import calnelia.com.yidian.ui.widget.LetterBar.LetterBarViewHolder;

import java.util.ArrayList;

public class CityAdapter extends LetterBarAdapter<City> {

    public CityAdapter(Context context, ArrayList<City> list, int headerId) {
        super(context, list, headerId);
    }

    @Override
    public int getLayoutId() {
        return R.layout.list_item_city;
    }

    /**
     * bind item view
     *
     * @param position
     * @param itemView
     * @param item
     */
    @Override
    public void bindItemView(int position, View itemView, City item, boolean isLast) {
        // The row shows the city's short name, and its divider is removed when isLast is true.
        final TextView itemText = LetterBarViewHolder.get(itemView, R.id.item_list_city);
        final View bottomLine = LetterBarViewHolder.get(itemView, R.id.list_item_city_bottom_line);
        itemText.setText(item.getShortname());
        bottomLine.setVisibility(isLast ? View.GONE : View.VISIBLE);
    }

    @Override
    public View getItemView(int position, View paramAnonymousView, ViewGroup parent) {
        // convertView is not reused, so every call inflates a new row.
        View layoutView = inflateItemView(parent);
        City item = items.get(position);

        setupItemView(position,
                layoutView,
                item.getCityType() != null ? item.getCityType() == CityType.NORMAL.getValue() : true);

        return layoutView;
    }

    @Override
    public long getHeaderId(int position) {
        // alpha must be non-empty, or substring throws.
        String letter = items.get(position).getAlpha();
        String initial = letter.substring(0, 1);//返回一个从beginIndex到endIndex（不包含）的子字符串。
        // The char code of the initial becomes the header id. For example, alpha "Beijing" gives
        // 'B', which is 66, so all B cities share one header.
        return initial.charAt(0);//以数字型返回第一个字母
    }
}
