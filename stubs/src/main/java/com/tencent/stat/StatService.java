// Stand-in for the MTA statistics SDK, which can't be had here: it records nothing and sends nothing.
package com.tencent.stat;

import android.content.Context;

public final class StatService {

    private StatService() {
    }

    public static boolean startStatService(Context context, String appKey, String sdkVersion) throws MtaSDkException {
        return true;
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
