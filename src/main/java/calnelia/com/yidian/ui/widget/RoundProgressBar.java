/*
 * Draws a ring sized to the smaller side of the view and inset by half the stroke so it isn't
 * clipped: a faint full circle, a white arc over it, and the number with a percent sign in the
 * middle. setProgress stores the value and calls postInvalidate, which can be called from any
 * thread.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that fills clockwise from the top as the progress (0-100) grows, with the percentage inside.
 */
public class RoundProgressBar extends View {
    private static final int MAX = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float ringWidth = 3 * density;
        float centre = Math.min(getWidth(), getHeight()) / 2f;
        float radius = centre - ringWidth / 2;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        paint.setColor(0x55FFFFFF);
        canvas.drawCircle(centre, centre, radius, paint);

        paint.setColor(Color.WHITE);
        oval.set(centre - radius, centre - radius, centre + radius, centre + radius);
        // Starts at -90 degrees (twelve o'clock) and sweeps clockwise 360 * progress / 100
        // degrees, so a progress of 25 draws a quarter ring that ends at three o'clock.
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        paint.setTextSize(12 * density);
        String text = progress + "%";
        float textWidth = paint.measureText(text);
        // Putting the baseline a third of the text size below the centre roughly centres the
        // digits vertically.
        canvas.drawText(text, centre - textWidth / 2, centre + paint.getTextSize() / 3, paint);
    }
}
