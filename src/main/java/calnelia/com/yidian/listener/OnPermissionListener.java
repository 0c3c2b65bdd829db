package calnelia.com.yidian.listener;

import android.view.View;

/**
 * The plural callback also passes a String array and an int.
 */
public interface OnPermissionListener {

    void onPermissionResult(View v, int rqCode);

    void onPermissionsResult(View v, int rqCode, String[] stringsParam, int indexOrEnum);
}
