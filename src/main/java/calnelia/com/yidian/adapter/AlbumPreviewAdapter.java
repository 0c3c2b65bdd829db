package calnelia.com.yidian.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import calnelia.com.yidian.ui.widget.CustomSimpleDrawView;

/**
 * Album grid: one square CustomSimpleDrawView per url; an empty url is the "add photo" cell. The
 * list is kept by reference, so the screen changes it and calls notifyDataSetChanged.
 */
public class AlbumPreviewAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<String> urls;
    private final int cellSize;

    public AlbumPreviewAdapter(Activity activity, List<String> urls, int cellSize) {
        this.activity = activity;
        this.urls = urls;
        this.cellSize = cellSize;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CustomSimpleDrawView cell = convertView instanceof CustomSimpleDrawView
                ? (CustomSimpleDrawView) convertView : new CustomSimpleDrawView(activity);
        int pictureCount = 0;
        for (String url : urls) {
            if (!TextUtils.isEmpty(url)) {
                pictureCount++;
            }
        }
        cell.setImgData(urls.get(position), cellSize, pictureCount);
        return cell;
    }
}
