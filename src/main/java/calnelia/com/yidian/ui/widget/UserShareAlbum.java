/*
 * Inflates a caption above a HorizontalPhotoView and passes photo URLs and the photo click
 * listener to that row, giving callers the caption view to set its text.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import calnelia.com.yidian.R;
import calnelia.com.yidian.listener.OnPermissionListener;

/**
 * A caption over a HorizontalPhotoView row of the user's shared photos.
 */
public class UserShareAlbum extends LinearLayout {
    private TextView mTextView;
    private HorizontalPhotoView photoView;

    public UserShareAlbum(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.user_share_album, this);
        mTextView = (TextView) findViewById(R.id.user_share_album_text);
        photoView = (HorizontalPhotoView) findViewById(R.id.user_share_album_photos);
    }

    /**
     * heightPx is the side of each square photo cell.
     */
    public void setData(List<String> urls, int heightPx) {
        // A null list leaves the photos already shown.
        if (urls != null) {
            photoView.setImg(urls, heightPx);
        }
    }

    public TextView getmTextView() {
        return mTextView;
    }

    /**
     * Forwarded unchanged to the photo row.
     */
    public void setOnHorizontalPhotoClickListener(OnPermissionListener listener) {
        photoView.setOnHorizontalPhotoClickListener(listener);
    }
}
