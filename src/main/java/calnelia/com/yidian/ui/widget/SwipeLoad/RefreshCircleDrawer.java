/*
 * Draws a pull-to-refresh indicator onto the host view's canvas, clipped to bounds that setBounds
 * supplies. Before refreshing, setProgress grows a single filled circle from the center. start()
 * switches to a looping animation: each 2000 ms cycle fills the background with one of four colors
 * and expands overlapping rings, each scaled through the shared interpolator. stop() begins a
 * one-second fade in which drawing goes through a zero-alpha layer whose width grows from the
 * center. While running or fading, each draw posts the next frame, so the host must call draw from
 * its own onDraw.
 */
package calnelia.com.yidian.ui.widget.SwipeLoad;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

final class RefreshCircleDrawer {
    /**
     * Shared paint whose color is reset before every circle is drawn.
     */
    private final Paint paint = new Paint();
    private final RectF rectF = new RectF();
    /**
     * Shared by all instances; maps linear fractions in 0..1 to ring scale and to fade width.
     */
    private static final Interpolator interpolator = AnimInterpolators.create();
    private View view ;
    private Rect bounds = new Rect();
    /**
     * running and startTime drive the loop; stopTime stays above 0 while a fade is pending and is
     * reset to 0 when the fade ends.
     */
    private boolean running;
    private long startTime;
    private long stopTime;
    private int firstColor, secondColor, thirdColor, fourthColor;
    /**
     * Fraction in 0..1 that sets the pre-refresh circle radius to cx * progress; the idle branch
     * draws nothing outside (0, 1].
     */
    private float progress;
    public RefreshCircleDrawer(View view){
        this.view = view;
        firstColor = 0xB3000000;
        secondColor = 0x80000000;
        thirdColor = 0x4D000000;
        fourthColor = 0x1A000000;
    }
    /**
     * The order matters: the first color is the background for the whole first cycle, and both the
     * first and last ring of each cycle use it.
     */
    void setColors(int firstColor, int secondColor, int thirdColor,
                   int fourthColor) {
        this.firstColor = firstColor;
        this.secondColor = secondColor;
        this.thirdColor = thirdColor;
        this.fourthColor = fourthColor;
    }

    /**
     * progress为1时完全显示
     */
    void setProgress(float progress) {
        this.progress = progress;
        // Zeroing startTime makes any later animated frame count cycles from time 0 rather than
        // from start(); start() sets it again.
        startTime = 0;
        ViewCompat.postInvalidateOnAnimation(view);
    }
    void start(){
        // Repeated start calls are no-ops, so a running cycle is not restarted partway through.
        if(!running){
            progress = 0;
            startTime = AnimationUtils.currentAnimationTimeMillis();
            running = true;
            view.postInvalidate();
        }
    }
    void stop(){
        if(running){
            progress = 0;
            // Marks the start of the fade phase, which draw measures against DISAPPEAR_TIME.
            stopTime = AnimationUtils.currentAnimationTimeMillis();
            running = false;
            view.postInvalidate();
        }
    }
    private static final long CIRCLE_SHOW_TIME = 2000;
    void draw(Canvas canvas){
        // cx is half the width measured from 0, not from bounds.left, and cy is the vertical
        // middle of the bounds; setBounds must run first or the width is 0.
        int width = bounds.width();
        int height = bounds.height();
        int cx = width / 2;
        int cy = bounds.bottom - height / 2;
        // Saving and clipping keeps all drawing inside the bounds; every exit path restores to sc.
        int sc = canvas.save();
        canvas.clipRect(bounds);
        if(running || stopTime > 0){
            long now = AnimationUtils.currentAnimationTimeMillis();
            // Example: 4500 ms after start, remain is 500, repeat is 2 and percent is 25, so the
            // frame sits in the second quarter of the third cycle.
            long remain = (now - startTime) % CIRCLE_SHOW_TIME;
            long repeat = (now - startTime) / CIRCLE_SHOW_TIME;
            float percent = remain /(CIRCLE_SHOW_TIME / 100f);
            boolean needSc = false;
            if(!running){
                //1s消失
                long dt = now - stopTime;
                if(dt >= DISAPPEAR_TIME){
                    stopTime = 0;
                    canvas.restoreToCount(sc);
                    return;
                }
                // Milliseconds since stop divided by 10 give a value in 0..<100; for example, 400
                // ms gives 40, so halfWidth = offset * interpolation(0.4).
                float disappearPercent = (now - stopTime) % DISAPPEAR_TIME / 10f;
                float offset = width / 2;
                float halfWidth = offset * interpolator.getInterpolation(disappearPercent / 100f);
                rectF.set(cx - halfWidth, 0, cx + halfWidth, height);
                // Everything drawn into this zero-alpha layer over the widening center strip is
                // composited invisibly until the layer is restored.
                canvas.saveLayerAlpha(rectF, 0, 0);
                needSc = true;
            }
            // The first cycle always uses the first color; later cycles choose the background by
            // quarter of the cycle.
            if(repeat == 0){
                canvas.drawColor(firstColor);
            }else if(percent >= 0 && percent < 25) {
                canvas.drawColor(fourthColor);
            } else if (percent >= 25 && percent < 50) {
                canvas.drawColor(firstColor);
            } else if (percent >= 50 && percent < 75) {
                canvas.drawColor(secondColor);
            } else {
                canvas.drawColor(thirdColor);
            }
            // Each ring grows from 0 to 1 over half a cycle, because the scale is (percent -
            // start) * 2 / 100. This first ring starts at 0.5 so it continues the last ring of the
            // previous cycle, which covers 0 to 0.5 between 75 and 100. At percent 30, the second
            // ring is at 0.6 and the third at 0.1.
            if (percent >= 0 && percent <= 25) {
                drawRing(canvas, cx, cy, firstColor, (percent + 25) * 2 / 100);
            }
            if (percent >= 0 && percent <= 50) {
                drawRing(canvas, cx, cy, secondColor, (percent) * 2 / 100);
            }
            if (percent >= 25 && percent <= 75) {
                drawRing(canvas, cx, cy, thirdColor, (percent - 25) * 2 / 100);
            }

            if (percent >= 50 && percent <= 100) {
                drawRing(canvas, cx, cy, fourthColor, (percent - 50) * 2 / 100);
            }

            if (percent >= 75 && percent <= 100) {
                drawRing(canvas, cx, cy, firstColor, (percent - 75) * 2 / 100);
            }
            // During a fade with progress above 0, drawing leaves the zero-alpha layer and the
            // progress circle is redrawn on top. stop() zeroes progress, so this happens only
            // after setProgress is called during the fade.
            if (progress > 0 && needSc) {
                canvas.restoreToCount(sc);
                sc = canvas.save();
                canvas.clipRect(bounds);
                drawProgressCircle(canvas, cx, cy);
            }
            // Requests the next frame for as long as the animation or the fade is active.
            ViewCompat.postInvalidateOnAnimation(view);
        }else if(progress > 0 && progress <= 1){
            //progress显示
            drawProgressCircle(canvas, cx, cy);
        }
        canvas.restoreToCount(sc);
    }
    private void drawProgressCircle(Canvas canvas, int cx, int cy) {
        paint.setColor(firstColor);
        // A progress of 1 gives a radius of cx, half the bounds width.
        canvas.drawCircle(cx, cy, cx * progress, paint);
    }

    /**
     * Length of the fade after stop(), in milliseconds.
     */
    private static final int DISAPPEAR_TIME = 1000;

    /**
     * @param color 圆颜色
     * @param percent 圆大小比例
     */
    private void drawRing(Canvas canvas, float cx, float cy,
                          int color, float percent) {
        paint.setColor(color);
        canvas.save();
        // Scaling about the translated center makes the circle of radius cx shrink or grow around
        // (cx, cy) according to the interpolated percent.
        canvas.translate(cx, cy);

        float s = interpolator.getInterpolation(percent);
        canvas.scale(s, s);
        canvas.drawCircle(0, 0, cx, paint);

        canvas.restore();
    }
    /**
     * 初始化bound
     */
    void setBounds(int x, int y, int x1, int y1) {
        // Values are stored as given, with no reordering; draw relies on them for size and
        // clipping.
        bounds.left = x;
        bounds.top = y;
        bounds.right = x1;
        bounds.bottom = y1;
    }

}
