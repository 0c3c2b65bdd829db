/*
 * A circular image view that keeps its hosting Activity and holds a user id and name set through
 * setUserInfo. The constructors share bindActivity, which stores the Activity and installs a click
 * listener.
 */
package calnelia.com.yidian.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 头像控件
 */
public class AvatarView extends CircleImageView {

    private Activity activity;
    private int userId;
    private String userName;

    public AvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bindActivity(context);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindActivity(context);
    }

    public AvatarView(Context context) {
        super(context);
        bindActivity(context);
    }

    private void bindActivity(Context context) {
        // The cast throws ClassCastException when the view is built with a Context that is not an
        // Activity, for example the application context.
        activity = (Activity) context;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    public void setUserInfo(final int uid, String userName) {
        userId = uid;
        this.userName = userName;
    }

    public void setAvatarUrl(String avatarUrl) {
    }

}
