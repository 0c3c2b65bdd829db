/*
 * Draws a 270-degree arc with a draggable circular thumb and, in the middle, a rebate value from
 * 0.1 to 9.9 that follows the thumb. Positions use one angle convention throughout: degrees
 * clockwise on screen from straight below the center, with the usable track running from 45 (lower
 * left) to 315 (lower right). A drag turns the touch point into that angle in calculateAngle and
 * clamps it. It then converts the offset past 45 into a 0 to 100 value for the listener and into a
 * rebate through updateRebate, and places the thumb with moveThumb. setRadius must run before the
 * view draws or is touched, since it creates the center, paints and bounds that onDraw and the
 * touch code read.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import calnelia.com.yidian.R;

public class CircleView extends View {

    private CenterPoint centerPoint;
    private RectF rect;
    private Paint paint;
    private Paint paint1;
    private Paint paint2;
    /**
     * Track radius in pixels; radius plus padding (150 by default) is the distance used both for
     * the arc bounds and for the thumb center.
     */
    private float radius = 130;
    private int padding = 20;
    /**
     * Thumb position as 0 to 100 along the track: the degrees past 45 divided by 2.7, so the 270
     * degrees of track map to 100.
     */
    private float angle = 0;
    private double sweepAngle;
    private double touchAngle;
    /**
     * Current thumb center, written only by moveThumb.
     */
    private float x;
    private float y;
    /**
     * Radius of the drawn thumb circle, and also half the side of the square hit area in
     * isInsideThumb.
     */
    private int dis = 25;
    private Context context;
    /**
     * Value drawn in the center; it stays 9.0 until setRebate or a drag replaces it.
     */
    private float rebateValue = 9.00f;
    private OnSeekMoveListener onSeekMoveListener;
    public CircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The argument becomes both coordinates of the center. Calling this again rebuilds every paint
     * and puts the thumb back at the position held in angle.
     */
    public void setRadius(int x) {
        centerPoint = new CenterPoint(x, x);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10);

        paint1 = new Paint();
        paint1.setAntiAlias(true);
        // Converts the 0 to 100 value back to degrees of track; moveThumb with flag 0 then adds
        // the 45-degree start offset.
        sweepAngle = (double) 2.7f * angle;
        moveThumb(sweepAngle, 0);

        paint2 = new Paint();
        paint2.setStrokeWidth(3);
        paint2.setTextSize(80);
        paint2.setAntiAlias(true);
        paint2.setColor(Color.WHITE);

        // Box reaching radius plus padding from the center on every side; onDraw strokes the arc
        // in it and centers the text on it.
        rect = new RectF();
        rect.top = centerPoint.x - (radius + padding);
        rect.left = centerPoint.x - (radius + padding);
        rect.right = centerPoint.y + radius + padding;
        rect.bottom = centerPoint.y + radius + padding;
        resetPosition();
    }

    /**
     * Only the whole values 5 to 9 move the thumb, to 27 times the value plus 45 degrees (7 gives
     * 189 + 45 = 234), and replace rebateValue. Any other positive value leaves rebateValue alone
     * and puts the thumb at the track start, 45, and zero or below does nothing. The checks use
     * exact float equality, so 6.5 counts as "other", and the field angle is not changed here.
     */
    public void setRebate(float rebate) {
        float angle = 0;
        if (rebate > 0) {
            if (rebate == 5) {
                angle = 135;
                rebateValue = rebate;
            } else if (rebate == 6) {
                angle = 162;
                rebateValue = rebate;
            }
            if (rebate == 7) {
                angle = 189;
                rebateValue = rebate;
            }
            if (rebate == 8) {
                angle = 216;
                rebateValue = rebate;
            }
            if (rebate == 9) {
                angle = 243;
                rebateValue = rebate;
            }
            angle = angle + 45;

            // Keeps the thumb on the track; the mapped values 180 to 288 lie well inside these
            // limits.
            if(angle > 315)
                angle = 315;

            if(angle < 45)
                angle = 45;

            // Flag 1 because this angle already includes the 45-degree offset.
            moveThumb(angle,1);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        paint1.setColor(getResources().getColor(R.color.black26));
        // Canvas angles run clockwise from 3 o'clock, so starting at 135 and sweeping 270 matches
        // 45 to 315 in this class's convention and leaves the gap at the bottom.
        canvas.drawArc(rect, 135, 270, false, paint);
        canvas.drawCircle(x, y, dis, paint1);

        Paint.FontMetricsInt fontMetricsInt = paint2.getFontMetricsInt();
        // Baseline that centers the font box vertically in rect: top, plus half the height left
        // over after the text, minus the negative ascent value fontMetricsInt.top.
        float centerY = rect.top + (rect.bottom - rect.top - fontMetricsInt.bottom + fontMetricsInt.top) / 2 - fontMetricsInt.top;
        paint2.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(rebateValue + "", rect.centerX(), centerY, paint2);
        invalidate();
        canvas.restore();
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on ACTION_DOWN outside the thumb means Android delivers no further
        // events of that gesture here, so only a drag that starts on the thumb moves it.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return onTouchDown(event.getX(), event.getY());
            case MotionEvent.ACTION_MOVE:
                dragTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                invalidate();
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The first updateAngle call uses the raw angle. The clamp and the second call leave angle,
     * rebateValue and the last listener call on a value inside 45 to 315, so the listener fires
     * twice per move.
     */
    private void dragTo(float x, float y) {
        touchAngle = calculateAngle(x, y);
        updateAngle(touchAngle);

        if(touchAngle > 315)
            touchAngle = 315;

        if(touchAngle < 45)
            touchAngle = 45;

        updateAngle(touchAngle);
        moveThumb(touchAngle,1);
    }

    private void updateAngle(double touchAngle) {
        // a is the number of degrees past the track start, 0 to 270 once clamped; touching
        // straight up (180) gives a = 135 and angle = 50.
        double a = touchAngle - 45;
        angle = (float) (a / (double) 2.7f);
        updateRebate(a);
        if (onSeekMoveListener != null) {
            onSeekMoveListener.onSeekMove(angle);
        }
    }

    public float getRebateValue(){
        return rebateValue;
    }

    /**
     * Rounds to two decimals, then picks the 27-degree slice holding the angle. Slice n (0 to 9)
     * yields n plus a tenth step from updateRebateInRange or updateRebateInSegment. Below 0 yields
     * 0.1 and above 270 yields 9.9. Example: 120 lies in slice 4 (108 to 135), giving 4.5.
     */
    public void updateRebate(double updateAngle) {
        updateAngle = Math.round(updateAngle * 100) / 100F;
        float maxAngle = 27;
        if (updateAngle < 0) {
            rebateValue =0.1f;
        } else if (updateAngle >= 0 && updateAngle <= maxAngle) {
            updateRebateInRange(updateAngle, maxAngle, 0);
        } else if (updateAngle > (maxAngle) && updateAngle <= (maxAngle * 2)) {
            updateRebateInSegment(updateAngle, maxAngle, 1, 1f);
        } else if (updateAngle > (maxAngle * 2) && updateAngle <= (maxAngle * 3)) {
            updateRebateInSegment(updateAngle, maxAngle, 2, 2f);
        } else if (updateAngle > (maxAngle * 3) && updateAngle <= (maxAngle * 4)) {
            updateRebateInSegment(updateAngle, maxAngle, 3, 3f);
        } else if (updateAngle > (maxAngle * 4) && updateAngle <= (maxAngle * 5)) {
            updateRebateInSegment(updateAngle, maxAngle, 4, 4f);
        } else if (updateAngle > (maxAngle * 5) && updateAngle <= (maxAngle * 6)) {
            updateRebateInSegment(updateAngle, maxAngle, 5, 5f);
        } else if (updateAngle > (maxAngle * 6) && updateAngle <= (maxAngle * 7)) {
            updateRebateInSegment(updateAngle, maxAngle, 6, 6f);
        } else if (updateAngle > (maxAngle * 7) && updateAngle <= (maxAngle * 8)) {
            updateRebateInSegment(updateAngle, maxAngle, 7, 7f);
        } else if (updateAngle > (maxAngle * 8) && updateAngle <= (maxAngle * 9)) {
            updateRebateInSegment(updateAngle, maxAngle, 8, 8f);
        } else if (updateAngle > (maxAngle * 9) && updateAngle <= (maxAngle * 10)) {
            updateRebateInSegment(updateAngle, maxAngle, 9, 9f);
        } else if (updateAngle > (maxAngle * 10)) {
            rebateValue =9.9f;
        }
    }

    /**
     * Splits 0 to angle into ten equal steps and adds 0.1 per step reached. With angle 27, an
     * input of 5 lies between 2.7 and 5.4, giving value + 0.2. The top step gives value + 1, or
     * 9.9 when angle is 270.
     */
    public void updateRebateInRange(double updateAngle, float angle, float value) {
        if (angle * 0.1 > updateAngle) {
            rebateValue =value + 0.1f;
        } else if (angle * 0.1 < updateAngle && updateAngle <= angle * 0.2) {
            rebateValue = value + 0.2f;
        } else if (angle * 0.2 < updateAngle && updateAngle <= (angle * 0.3)) {
            rebateValue =  value +0.3f;
        } else if (angle * 0.3 < updateAngle && updateAngle <= angle * 0.4) {
            rebateValue =  value +0.4f;
        } else if (angle * 0.4 < updateAngle && updateAngle <= angle * 0.5) {
            rebateValue =  value +0.5f;
        } else if (angle * 0.5 < updateAngle && updateAngle <= angle * 0.6) {
            rebateValue =  value +0.6f;
        } else if (angle * 0.6 < updateAngle && updateAngle <= angle * 0.7) {
            rebateValue =  value +0.7f;
        } else if (angle * 0.7 < updateAngle && updateAngle <= angle * 0.8) {
            rebateValue =  value +0.8f;
        } else if (angle * 0.8 < updateAngle && updateAngle <= angle * 0.9) {
            rebateValue =  value +0.9f;
        } else if (angle * 0.9 < updateAngle && updateAngle <= angle * 1) {
            if(angle == 270){
                rebateValue = 9.9f;
            } else
            rebateValue =  value +1f;
        }
    }

    /**
     * Same ten-step split, shifted to start at seg times angle. With seg 4 and angle 27 the slice
     * is 108 to 135, and 120 falls in the 118.8 to 121.5 step, giving 4.5. Reaching the slice end
     * gives value + 1, except at 270, the end of the track, which gives 9.9.
     */
    public void updateRebateInSegment(double updateAngle, float angle, int seg, float value) {
        if ((seg * angle ) + angle * 0.1 > updateAngle) {
            rebateValue =value + 0.1f;
        } else if ((seg * angle ) + angle * 0.1 < updateAngle && updateAngle <= (seg * angle) + angle * 0.2) {
            rebateValue = value +  0.2f;
        } else if ((seg * angle ) + angle * 0.2 < updateAngle && updateAngle <= (seg * angle) + angle * 0.3) {
            rebateValue =  value +0.3f;
        } else if ((seg * angle ) + angle * 0.3 < updateAngle && updateAngle <= (seg * angle) + angle * 0.4) {
            rebateValue =  value +0.4f;
        } else if ((seg * angle ) + angle * 0.4 < updateAngle && updateAngle <= (seg * angle) + angle * 0.5) {
            rebateValue =  value + 0.5f;
        } else if ((seg * angle ) + angle * 0.5 < updateAngle && updateAngle <= (seg * angle) + angle * 0.6) {
            rebateValue =  value +  0.6f;
        } else if ((seg * angle ) + angle * 0.6 < updateAngle && updateAngle <= (seg * angle) + angle * 0.7) {
            rebateValue = value + 0.7f;
        } else if ((seg * angle ) + angle * 0.7 < updateAngle && updateAngle <= (seg * angle) + angle * 0.8) {
            rebateValue =  value +0.8f;
        } else if ((seg * angle ) + angle * 0.8 < updateAngle && updateAngle <= (seg * angle) + angle * 0.9) {
            rebateValue =  value + 0.9f;
        } else if ((seg * angle ) + angle * 0.9 < updateAngle && updateAngle <= (seg * angle) + angle * 1.0) {
            if(((seg * angle) + angle * 1.0) == 270){
                rebateValue = 9.9f;
            } else
                rebateValue =  value + 1f;
        }
    }

    private double calculateAngle(double touchX, double touchY) {
        // atan2 of the absolute offsets gives 0 to 90 degrees away from the vertical. The quadrant
        // then unfolds it into 0 to 360 clockwise from straight down: left of center reads 90,
        // straight up 180, and right 270.
        double angle = Math.atan2(Math.abs(touchX - centerPoint.x), Math.abs(touchY - centerPoint.y)) * 180 / Math.PI;
        // Quadrant 3 (lower left) keeps the value as is, since it already counts from straight
        // down toward the left.
        switch (getQuadrant(touchX, touchY)) {
            case 1: {
                angle += 180;
                break;
            }
            case 2: {
                angle = 180 - angle;
                break;
            }
            case 4: {
                angle = 360 - angle;
                break;
            }
        }
        return angle;
    }

    /**
     * Screen quadrants with y growing downward: 1 upper right, 2 upper left, 3 lower left, 4 lower
     * right. Points on an axis take the first matching branch, so straight above and straight left
     * count as 2, straight right as 1, and straight below as 3.
     */
    private int getQuadrant(double x, double y) {
        if (centerPoint.x - x >= 0 && centerPoint.y - y >= 0) {
            return 2;
        } else if (centerPoint.x - x <= 0 && centerPoint.y - y >= 0) {
            return 1;
        } else if (centerPoint.x - x >= 0 && centerPoint.y - y <= 0) {
            return 3;
        } else if (centerPoint.x - x <= 0 && centerPoint.y - y <= 0) {
            return 4;
        }
        return 0;
    }

    private boolean onTouchDown(float x, float y) {
        return isInsideThumb(x, y);
    }

    private boolean isInsideThumb(float x, float y) {
        // The hit area is the square of side 2 * dis around the thumb center, with all coordinates
        // truncated to ints.
        Rect bounds = new Rect((int) (this.x - dis), (int) (this.y - dis), (int) (this.x + dis), (int) (this.y + dis));
        return bounds.contains((int) x, (int) y);
    }

    /**
     * Flag 0 means sweepAngle counts from the track start, so 45 is added; any other flag means it
     * is already in track degrees. The absolute sin and cos offsets get their signs from the
     * quarter holding the angle: 234 falls in 180 to 270, giving x = center + 121 and y = center -
     * 88, upper right. Angles outside 0 to 360 leave the thumb where it was.
     */
    private void moveThumb(double sweepAngle, int i) {
        if (i == 0) {
            sweepAngle = sweepAngle + 45;
        }
        float[] point = computeThumbOffset(sweepAngle);

        if (sweepAngle >= 0 && sweepAngle < 90) {
            x = centerPoint.x - Math.abs(point[0]);
            y = centerPoint.y + Math.abs(point[1]);
        }
        if (sweepAngle >= 90 && sweepAngle < 180) {
            x = centerPoint.x - Math.abs(point[0]);
            y = centerPoint.y - Math.abs(point[1]);
        }
        if (sweepAngle >= 180 && sweepAngle < 270) {
            x = centerPoint.x + Math.abs(point[0]);
            y = centerPoint.y - Math.abs(point[1]);
        }
        if (sweepAngle >= 270 && sweepAngle < 360) {
            x = centerPoint.x + Math.abs(point[0]);
            y = centerPoint.y + Math.abs(point[1]);
        }
        invalidate();
    }

    private void resetPosition() {
        // Places the thumb from the stored 0 to 100 value.
        sweepAngle = (double) 2.7f * angle;
        moveThumb(sweepAngle, 0);
    }

    /**
     * Returns sin and cos of the angle scaled by radius plus padding; moveThumb takes their
     * absolute values and applies the signs itself.
     */
    private float[] computeThumbOffset(double sweepAngle) {
        float radians[] = new float[2];
        float delta = radius + padding;
        radians[0] = (delta) * (float) Math.sin(Math.toRadians(sweepAngle));
        radians[1] = (delta) * (float) Math.cos(Math.toRadians(sweepAngle));
        return radians;
    }

    public static class CenterPoint {
        int x;
        int y;

        public CenterPoint(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * Receives the thumb position on the 0 to 100 scale from each updateAngle call.
     */
    public interface OnSeekMoveListener {
        void onSeekMove(float angle);
    }

    public void setOnSeekMoveListener(OnSeekMoveListener onSeekMoveListener) {
        this.onSeekMoveListener = onSeekMoveListener;
    }
}
