/*
 * Returns a new accelerate-then-decelerate interpolator on each call, so no instance is shared
 * between animations.
 */
package calnelia.com.yidian.ui.widget.SwipeLoad;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Interpolators of the refresh bar.
 */
public final class AnimInterpolators {

    public static Interpolator create() {
        return new AccelerateDecelerateInterpolator();
    }
}
