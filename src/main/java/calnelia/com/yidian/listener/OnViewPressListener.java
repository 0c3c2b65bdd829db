package calnelia.com.yidian.listener;

import android.view.View;

/**
 * BannerBarView reports a click on its title or its subtitle, passing that view.
 */
public interface OnViewPressListener {
    void onTitleClick(View v);
    void onSubTitleClick(View v);
}
