package calnelia.com.yidian.ui.widget.SwipeLoad;

import android.view.animation.Interpolator;

/**
 * Interpolators of the refresh bar.
 */
public final class AnimInterpolators {

    private AnimInterpolators() {
    }

    /**
     * Ease in and out: slow at both ends, fastest in the middle (cubic).
     */
    public static Interpolator create() {
        return new Interpolator() {
            @Override
            public float getInterpolation(float t) {
                if (t < 0.5f) {
                    return 4 * t * t * t;
                }
                float f = -2 * t + 2;
                return 1 - f * f * f / 2;
            }
        };
    }
}
