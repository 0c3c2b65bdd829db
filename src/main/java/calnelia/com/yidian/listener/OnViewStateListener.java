package calnelia.com.yidian.listener;

import android.view.View;

/**
 * The six clicks of an action bar (NewActionBar, TitleBar); each one must be implemented.
 */
public interface OnViewStateListener {
    void onLeftImgClick(View v);
    void onCenterImgClick(View v);
    void onRightBtnClick(View v);
    void onTitleClick(View v);
    void onSubTitleClick(View v);
    void onReturnClick(View v);
}
