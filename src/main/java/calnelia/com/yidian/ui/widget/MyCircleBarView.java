/*
 * Draws a circular progress ring that the user sets by dragging around it, and prints the current
 * value in the centre. setWidthHeight must run first, because it fixes the centre, the radii, the
 * arc bounds and the dot position that onDraw and handleTouch read. handleTouch turns a touch into
 * an angle measured clockwise from twelve o'clock. setAngle turns that angle into progress through
 * setProgressTranslated, and the two methods call each other until the stored progress stops
 * changing. onDraw paints the layers in a fixed order, then prints progress divided by
 * progressScale, or a one-off caller-supplied value when isAuto is set.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import calnelia.com.yidian.R;
import calnelia.com.yidian.util.MoneyMath;

/**
 * 手势旋转自定义圆形进度条
 */
public class MyCircleBarView extends View {

    /**
     * Sweep of the filled wedge in degrees, clockwise from the top. setAngle and
     * setProgressTranslated keep it in step with progress.
     */
    private float angle = 0;
    /**
     * Progress in scaled units, which is the caller's value times 10. With the default maxProgress
     * of 100, a full circle is 100.
     */
    private float progress;
    /**
     * Canvas angles start at three o'clock and run clockwise, so 270 starts the arc at the top,
     * where the touch angle is zero.
     */
    private int startAngle = 270;
    /**
     * Ring thickness in pixels: the white inner disc is drawn this much smaller than the outer
     * disc.
     */
    private int ringWidth = 5;
    /**
     * Full-circle value in the same scaled units as progress; setMaxProgress multiplies by 10
     * before storing.
     */
    private int maxProgress = 100;
    private Paint arcPaint;
    /**
     * Pixels of slack beyond both edges of the ring within which a touch still moves the dot.
     */
    private float touchTolerance = 100f;
    private float innerRadius;
    private float outerRadius;
    private float centerX;
    private float centerY;
    private int dotRadius = 15;
    private Paint dotPaint;
    private Paint bgPaint;
    private Paint innerPaint;
    private Paint textPaint;
    private float rectRight;
    private float rectLeft;
    private float rectTop;
    private float rectBottom;
    /**
     * Subtracted from half the smaller side to get outerRadius; only setWidthHeight reads it.
     */
    private float padding = 150;
    /**
     * Centre of the control dot drawn by onDraw; the text itself is drawn at the centre of rect.
     */
    private float textX;
    private float textY;
    /**
     * Text drawn by the last onDraw and returned by getLastProgress; null until the first draw.
     */
    private String lastProgressText;
    /**
     * One-shot flag: when true, the next onDraw shows curValue and then clears the flag, so it
     * must be set again before each such draw.
     */
    private boolean isAuto = false;
    private String curValue = "";
    /**
     * Shift of the ring centre to the left of the view's horizontal middle, applied in
     * setWidthHeight.
     */
    private int offset = getResources().getDimensionPixelOffset(R.dimen.space_72); // 圆心的偏移量
    /**
     * Bounds of the outer circle, used both for the arc and to centre the text.
     */
    private RectF rect = new RectF();
    /**
     * Divisor from stored progress to the displayed value, so a stored 25 shows as 2.5.
     */
    private int progressScale = 10;

    public MyCircleBarView(Context context) {
        this(context, null);
    }

    public MyCircleBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyCircleBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public void initPaints() {
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(getResources().getColor(R.color.black13));

        innerPaint = new Paint();
        innerPaint.setAntiAlias(true);
        innerPaint.setColor(getResources().getColor(R.color.white));

        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setColor(getResources().getColor(R.color.black));

        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setColor(getResources().getColor(R.color.blue_theme));
        arcPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setStrokeWidth(3);
        textPaint.setTextSize(getResources().getDimension(R.dimen.font_size_80px));
        textPaint.setAntiAlias(true);
        textPaint.setColor(getResources().getColor(R.color.blue_theme));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 画背景
        canvas.drawCircle(centerX, centerY, outerRadius, bgPaint);
        // 画进度园
        canvas.drawArc(rect, startAngle, angle, true, arcPaint);
        // 画白色
        canvas.drawCircle(centerX, centerY, innerRadius, innerPaint);
        // 画控制点
        canvas.drawCircle(textX, textY, dotRadius, dotPaint);

        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        // Centres the text vertically in rect: add half of the height left over after the font
        // box, then subtract fontMetrics.top (negative) to move from the box top down to the
        // baseline.
        float baseline = rect.top + (rect.bottom - rect.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
        textPaint.setTextAlign(Paint.Align.CENTER);
        float value = Float.valueOf(getProgress()) / progressScale;
        String curText;
        if (isAuto) {
            curText = curValue;
        } else {
            curText = "" + MoneyMath.formatOneDecimal(value);
        }
        canvas.drawText(curText, rect.centerX(), baseline, textPaint);
        lastProgressText = curText;
        isAuto = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float curX = event.getX();
        float curY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleTouch(curX, curY, false);
                break;
            case MotionEvent.ACTION_MOVE:
                handleTouch(curX, curY, false);
                break;
            case MotionEvent.ACTION_UP:
                // Lifting the finger only redraws, because handleTouch skips the angle update when
                // touchEnd is true.
                handleTouch(curX, curY, true);
                break;
        }

        // Returning true keeps this view receiving the MOVE and UP events of each gesture, even
        // one that starts outside the ring.
        return true;
    }

    private void handleTouch(float curX, float curY, boolean touchEnd) {
        // Distance from the ring centre; the touch counts only between innerRadius -
        // touchTolerance and outerRadius + touchTolerance.
        float d = (float) Math.sqrt(Math.pow(curX - centerX, 2) + Math.pow(curY - centerY, 2));
        if (d < outerRadius + touchTolerance && d > innerRadius - touchTolerance && !touchEnd) { // 是触控范围内响应
            // atan2(dx, -dy) measures clockwise from twelve o'clock because screen y grows
            // downwards. Adding 360 and taking the remainder maps the -180..180 result into
            // 0..360; for example, a touch straight left of centre gives -90 + 360 = 270.
            float angle = (float) (Math.toDegrees(Math.atan2(curX - centerX, centerY - curY)) + 360) % 360;
            if (angle < 0) { // 当前角度小于0时修正
                angle += 2 * Math.PI;
            }
            // maxProgress is above 100 when setMaxProgress received more than 10. The two branches
            // differ only in the snap threshold and the snapped angle.
            if (maxProgress > 100) {
                // A touch at 2.4 degrees rounds to 2 and is stored as 3.5, leaving a thin visible
                // wedge rather than an empty ring.
                float finalPro = Math.round(angle) >= 0 && Math.round(angle) < 4 ? 3.5f : angle; // 接近0度时取固定角度
                setAngle(finalPro);
                // The dot follows this.angle as setAngle left it, which can differ slightly from
                // finalPro after the progress round trip.
                finalPro = this.angle >= 0 && this.angle < 4 ? 3.5f : this.angle; // 控制点位置同样处理
                updateDotPosition(finalPro);
            } else {
                float finalPro = Math.round(angle) >= 0 && Math.round(angle) <= 2 ? 5 : angle; // 接近0度时取固定角度
                setAngle(finalPro);
                finalPro = Math.round(this.angle) >= 0 && Math.round(this.angle) <= 2 ? 5 : this.angle; // 控制点位置同样处理
                updateDotPosition(finalPro);
            }
            invalidate();
        } else {
            invalidate();
        }
    }

    /**
     * Stores the scaled progress and derives the angle: with maxProgress 100, progress 25 gives 25
     * * 100 / 100 * 360 / 100 = 90 degrees. The equality check ends the back-and-forth with
     * setAngle once the recomputed progress matches.
     */
    public void setProgressTranslated(float progress) {
        if (this.progress != progress) {
            this.progress = progress;
            float angle = progress * 100 / maxProgress * 360 / 100;
            setAngle(angle);
        }
    }

    /**
     * Takes the displayed value, so setProgress(2.5) stores 25.
     */
    public void setProgress(float progress) {
        setProgressTranslated(progress * 10);
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Converts the angle back to progress as angle / 360 * maxProgress, so 90 degrees with
     * maxProgress 100 gives 25. This does not move the dot; only handleTouch and setWidthHeight
     * place it.
     */
    public void setAngle(float angle) {
        this.angle = angle;
        setProgressTranslated((this.angle / 360 * 100 / 100) * getMaxProgress());
        invalidate();
    }

    public float getAngle() {
        return angle;
    }

    /**
     * Stores the value unscaled, unlike setMaxProgress; neither call recomputes angle or progress.
     */
    public void setMaxProgressTranslated(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setMaxProgress(float maxProgress) {
        setMaxProgressTranslated(new Float(maxProgress * 10).intValue());
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    /**
     * Takes effect only at the next setWidthHeight call and leaves the view's own padding
     * unchanged.
     */
    public void setPadding(int padding) {
        this.padding = padding;
    }

    /**
     * 更新控制点位置
     *
     * @param pro 角度
     */
    private void updateDotPosition(float pro) {
        // Angles here run clockwise from the top, so sin gives the horizontal offset and cos the
        // vertical one. Each quadrant branch then signs the absolute values; 135 degrees, for
        // example, lands right of and below the centre. An angle outside 0..360 matches no branch
        // and leaves the dot where it was.
        float[] off = computeDotOffset(pro);
        if (pro >= 0 && pro < 90) {// 第一象限角度终边上
            // The dot is placed relative to centerX, the same centre the ring is drawn around.
            textX = centerX + Math.abs(off[0]);
            textY = centerY - Math.abs(off[1]);
        }

        if (pro >= 90 && pro < 180) { // 第四象限角度终边上
            textX = centerX + Math.abs(off[0]);
            textY = centerY + Math.abs(off[1]);
        }

        if (pro >= 180 && pro < 270) { // 第三象限角度终边上
            textX = centerX - Math.abs(off[0]);
            textY = centerY + Math.abs(off[1]);
        }

        if (pro >= 270 && pro < 360) { // 第二象限角度终边上
            textX = centerX - Math.abs(off[0]);
            textY = centerY - Math.abs(off[1]);
        }
    }

    private float[] computeDotOffset(float angle) {
        float[] offXY = new float[2];
        // Keeps the dot 5 px inside the outer edge, which with ringWidth 5 is the inner edge of
        // the ring.
        float outerAdjRadius = outerRadius - 5;
        // 点的相对坐标 以圆心为 坐标系原点
        offXY[0] = (float) Math.sin(Math.toRadians(angle)) * outerAdjRadius;
        offXY[1] = (float) Math.cos(Math.toRadians(angle)) * outerAdjRadius;
        return offXY;
    }

    public void setIsAuto(boolean isAuto) {
        this.isAuto = isAuto;
    }

    /**
     * Converts with String.valueOf, so 3.0f prints as "3.0". The value appears only if
     * setIsAuto(true) comes before the next draw.
     */
    public void setCurValue(float curText) {
        this.curValue = String.valueOf(curText);
        invalidate();
    }

    /**
     * Clears progress first so that setAngle(0) finds nothing more to change. The dot position is
     * not updated here.
     */
    public void reset() {
        setProgressTranslated(0);
        setAngle(0);
    }

    public String getLastProgress() {
        return lastProgressText;
    }

    /**
     * Lays the ring out for a given view size and places the dot at angleValue. Example: 1080 x
     * 1920 with the default padding 150 gives outerRadius 1080 / 2 - 150 = 390 and innerRadius
     * 385.
     */
    public void setWidthHeight(int width, int height, float angleValue) {
        // 取宽高中较小的
        int tm = width > height ? height : width;

        // Uses integer division, then moves the centre left by offset.
        centerX = width / 2 - offset;

        int elevatorIvHeight = getResources().getDimensionPixelOffset(R.dimen.space_208);
        int v1Margin = getResources().getDimensionPixelOffset(R.dimen.space_16);
        int v3Text = getResources().getDimensionPixelOffset(R.dimen.font_size_34px);
        int v4Margin = getResources().getDimensionPixelOffset(R.dimen.font_size_24px);

        // Raises the centre above the vertical middle by the combined height of several dimension
        // resources.
        centerY = height / 2 - (elevatorIvHeight + v1Margin * 2 + v3Text + v4Margin);
        // 半径
        outerRadius = tm / 2 - padding;
        innerRadius = outerRadius - ringWidth;
        // 中心点 - 半径 ------ 中心点 + 半径
        rectLeft = centerX - outerRadius;
        rectRight = centerX + outerRadius;
        rectTop = centerY - outerRadius;
        rectBottom = centerY + outerRadius;
        rect.set(rectLeft, rectTop, rectRight, rectBottom);
        updateDotPosition(angleValue);
        invalidate();
    }
}
