/*
 * Draws a horizontal strip of numbers that the user drags, flings or taps to choose one, with the
 * chosen number centred in a filled circle. Positions live in offset, which runs from minOffset up
 * to 0 and places item i at centerX + offset + itemWidth * i. setParam must run before setRange,
 * because minOffset and the starting offset are derived from itemWidth. Drags, flings driven from
 * computeScroll, and taps change offset through updateOffset or snapToValue, which recompute value
 * and report it to the OnValueChangeListener. Values are counted in tenths, so step 10 moves by
 * whole numbers.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import calnelia.com.yidian.R;
import calnelia.com.yidian.util.DeviceUtils;

public class HorizontalChooserNumberView extends View
{
    private Context context;
    private int viewWidth, viewHeight;
    private Scroller scroller;
    private int itemWidth;
    /**
     * Serves as the circles' vertical centre, is halved for their radius, and is the rounding unit
     * for taps.
     */
    private int circleY;
    private Paint textPaint;
    private Paint circlePaint;
    private int itemCount;
    private float offset;
    private int minOffset;
    private float downX = 0;
    private int lastX, deltaX;
    private int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private OnValueChangeListener listener;
    private float maxValue = 30, minValue = 1, value = 1;
    private int step = 1;
    private boolean scrollEnabled = true;
    public HorizontalChooserNumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    public HorizontalChooserNumberView(Context context) {
        this(context, null);
    }
    public HorizontalChooserNumberView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    protected void init(Context context){
        this.context = context;
        scroller = new Scroller(context);
        minFlingVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(context.getResources().getColor(R.color.blue_theme));
    }
    public void setParam(int width, int circleY, int textSize){
        this.itemWidth = width;
        this.circleY = circleY;
        textPaint.setTextSize(textSize);
    }
    public void setRange(float value, float minValue, float maxValue, int step){
        this.value = value;
        this.maxValue = maxValue;
        this.minValue = minValue;
        this.step = step;
        // The scaled range is truncated before the division: for min 1, max 30 and step 10 this
        // gives (300 - 10) / 10 + 1 = 30 items.
        this.itemCount = (int) (maxValue * 10 - minValue * 10) / step + 1;
        minOffset = -(itemCount - 1) * itemWidth;
        // Centres the requested value: value 5, min 1 and step 10 give -4 * itemWidth, so item 4,
        // labelled 5, sits at centerX. The listener is not called.
        offset = itemWidth * 10 * (minValue - value) / step;
        invalidate();
        setVisibility(VISIBLE);
    }
    public void setValueChangeListener(OnValueChangeListener listener){
        this.listener = listener;
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(w > 0 && h > 0){
            viewWidth = w;
            viewHeight = h;
        }
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centerX = viewWidth / 2;
        for (int i = 0; i < itemCount; i++){
            float x = centerX + offset + itemWidth * i;
            if (x < 0 || x > viewWidth){
                continue;
            }
            float y = circleY;
            float offsetPercent = 1 - (Math.abs(x - centerX) / (float)centerX);
            // Opacity falls with the square of the distance from the centre; halfway to an edge
            // gives 0.5 * 0.5 = 0.25, which is alpha 63.
            int alpha = (int) (255 * offsetPercent * offsetPercent);
            // Only items within about 1% of centerX from the centre reach 250, which in practice
            // means the snapped item; every other item gets dark text and a fully transparent
            // circle.
            if(alpha >= 250 && alpha <= 255){
                textPaint.setColor(context.getResources().getColor(R.color.white));
                circlePaint.setAlpha(alpha);
            }else{
                textPaint.setColor(context.getResources().getColor(R.color.new_theme_dark));
                circlePaint.setAlpha(0);
            }
            canvas.drawCircle(x,y,circleY/2,circlePaint);

            int value = (int) (minValue + step * i / 10);
            String text = String.valueOf(value);
            // setAlpha must come after setColor, because setColor also replaces the paint's alpha.
            textPaint.setAlpha(alpha);
            int textHeight = (int) getTextHeight(textPaint);
            canvas.drawText(text,(x - textPaint.measureText(text) / 2),(y+textHeight/4),textPaint);
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When scrolling is disabled, returning false leaves every touch to other handlers and the
        // strip does not move.
        if(scrollEnabled) {
            int action = event.getAction();
            int x = (int) event.getX();
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(event);
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    scroller.forceFinished(true);
                    lastX = x;
                    deltaX = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A finger moving left gives a positive deltaX, which updateOffset subtracts,
                    // so the strip follows the finger.
                    deltaX = lastX - x;
                    updateOffset();
                    break;
                case MotionEvent.ACTION_UP:
                    float downDeltaX = Math.abs(event.getX() - downX);
                    if (downDeltaX < 5){
                        // a tap: scroll the touched item to the center
                        int touchX = lastX - (int) DeviceUtils.getScreenWidth()/2;
                        // Rounds the distance from the screen centre to the nearest multiple of
                        // circleY, halves away from zero: with circleY 80, 130 gives (130 + 40) /
                        // 80 = 2, so 160, and -50 gives -90 / 80 = -1, so -80.
                        deltaX = ((touchX > 0 ? (touchX + (circleY / 2)) / circleY : (touchX - (circleY / 2)) / circleY) * circleY);
                        snapToValue();
                        // snapToValue has already zeroed deltaX, so offset stays put and the value
                        // is reported a second time.
                        updateOffset();
                        break;
                    }
                    // not a tap: finish like a cancel
                case MotionEvent.ACTION_CANCEL:
                    snapToValue();
                    // snapToValue has just zeroed lastX, which matches the scroller's start at 0,
                    // so computeScroll measures fling deltas from the right origin.
                    fling();
                    return false;
            }
            lastX = x;
            return true;
        }else{
            return false;
        }
    }
    private void fling(){
        velocityTracker.computeCurrentVelocity(1000);
        float xVelocity = velocityTracker.getXVelocity();
        if (Math.abs(xVelocity) > minFlingVelocity){
            // The fling runs unbounded; updateOffset enforces the strip's ends and stops the
            // scroller when one is reached.
            scroller.fling(0, 0, (int) xVelocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
        }
    }
    private void snapToValue(){
        offset -= deltaX;
        if (offset <= minOffset){
            offset = minOffset;
        }else if(offset >= 0) {
            offset = 0;
        }
        lastX = deltaX = 0;
        // Picks the nearest item, then rebuilds offset from it: with itemWidth 120, min 1 and step
        // 10, an offset of -290 rounds to 2 items, giving value 3 and offset -240.
        value = minValue + (Math.round(Math.abs(offset) * 1.0f / itemWidth) * step) / 10f;
        offset = 10 * (minValue - value) / step * itemWidth;
        notifyValueChanged();
        postInvalidate();
    }
    private void updateOffset(){
        offset -= deltaX;
        // Both ends are aligned to an item, so stopping the fling here needs no snap.
        if (offset <= minOffset){
            offset = minOffset;
            deltaX = 0;
            scroller.forceFinished(true);
        }else if(offset >= 0) {
            offset = 0;
            deltaX = 0;
            scroller.forceFinished(true);
        }
        // Reports the nearest item on every move without aligning offset to it.
        value = minValue + (Math.round(Math.abs(offset) * 1.0f / itemWidth) * step) / 10f;
        notifyValueChanged();
        postInvalidate();
    }
    private void notifyValueChanged(){
        if (listener != null){
            listener.onValueChanged(value);
        }
    }
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller.computeScrollOffset()){
            // At the end of a fling the strip settles onto an item; before that, only the change
            // in scroller x since the last frame is applied.
            if (scroller.getCurrX() == scroller.getFinalX()){
                snapToValue();
            }else{
                int currX = scroller.getCurrX();
                deltaX = lastX - currX;
                updateOffset();
                lastX = currX;
            }
        }
    }
public float getTextHeight(Paint paint) {
    Paint.FontMetrics fm = paint.getFontMetrics();
    return fm.descent - fm.ascent;
}
    public interface OnValueChangeListener{
        void onValueChanged(float value);
    }
    /**
     * Only gates touch input; setRange still moves the strip while scrolling is off.
     */
    public void setScroll(boolean b) {

        scrollEnabled = b;

    }
}
