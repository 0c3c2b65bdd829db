/*
 * Starts an activity when a broadcast arrives; the Intent to launch is carried inside the
 * broadcast itself.
 */
package calnelia.com.yidian.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import calnelia.com.yidian.ui.AppContext;

public class NotifyReceiver extends BroadcastReceiver {

    private AppContext appContext;

    @Override
    public void onReceive(final Context context, Intent intent) {

        if (appContext == null)
            appContext = ((AppContext) context.getApplicationContext());

        // The broadcast must carry this Parcelable extra. If it is missing, the next line throws.
        Intent notifyIntent = intent.getParcelableExtra("NOFIFY_INTENT");
        // A receiver's context is not an Activity, so starting an activity from it needs this
        // flag.
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.getIntExtra("NOTIFY_ID", 0);
        context.startActivity(notifyIntent);
    }
}
