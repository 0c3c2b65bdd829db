/*
 * Keeps weak references to registered activities in registration order, so holding them here never
 * stops an activity from being collected. Each public method first prunes cleared or finishing
 * entries, then works on what is left. All of them synchronize on the single shared instance.
 */
package calnelia.com.yidian.global;

import android.app.Activity;
import android.content.Context;

import calnelia.com.yidian.ui.AppContext;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The activities started so far (BaseActivity registers each); finished ones drop out.
 */
public class ActivityRegistry {

    private static ActivityRegistry instance;

    /**
     * The newest registration sits at the end, and the same activity registered twice appears
     * twice.
     */
    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    public static synchronized ActivityRegistry getInstance() {
        if (instance == null) {
            instance = new ActivityRegistry();
        }
        return instance;
    }

    public synchronized void register(Activity activity) {
        prune();
        activities.add(new WeakReference<>(activity));
    }

    /**
     * The top live activity, else the application.
     */
    public synchronized Context getCurrentContext() {
        prune();
        if (!activities.isEmpty()) {
            // After pruning, the last entry is the most recently registered activity that is not
            // yet finishing.
            return activities.get(activities.size() - 1).get();
        }
        return AppContext.getInstance();
    }

    /**
     * Finishes every live instance of the class.
     */
    public synchronized void finishActivity(Class<?> cls) {
        prune();
        for (WeakReference<Activity> ref : activities) {
            Activity activity = ref.get();
            // This is an exact class match, so subclasses of cls are not finished.
            if (activity != null && activity.getClass().equals(cls)) {
                activity.finish();
            }
        }
    }

    private void prune() {
        Iterator<WeakReference<Activity>> it = activities.iterator();
        while (it.hasNext()) {
            Activity activity = it.next().get();
            if (activity == null || activity.isFinishing()) {
                it.remove();
            }
        }
    }
}
