/*
 * A circular seek bar made of a colored ring, a filled wedge from the top that grows clockwise,
 * and an inner disc that hides all but a band of barWidth. A bitmap thumb sits on the rim and a
 * text value sits in the middle. sweepAngle (0 to 360, clockwise from the top) is the central
 * state: setAngle derives progress and percent from it, while setProgress derives it from
 * progress, and angleSetByUser stops the two from feeding back into each other. Touches in a band
 * around the rim set the angle. The geometry is only valid once onMeasure has computed center,
 * radius and arc bounds.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import calnelia.com.yidian.R;

public class CircularSeekBar extends View {
	private int viewWidth; 
	private int viewHeight;
    private int maxProgress = 100;
    private int progressPercent ;
	private float centerX;
	private float centerY;
	private float radius;
	private float innerRadius;
	private float rectLeft;
	private float rectRight;
	private float rectTop;
	private float rectBottom;
	private float thumbX;
	private float thumbY;
	private float thumbCenterX;
	private float thumbCenterY;
	private float startX;
	private float startY; 
	private int sweepAngle = 0; 
	/**
	 * 270 in Canvas degrees points straight up, so the wedge starts at the top.
	 */
	private int startAngle = 270; 
	private int barWidth = 10;
	private int progress;
	/**
	 * Extra tolerance in pixels, on both sides of the ring, for accepting touches in handleTouch.
	 */
	private float adjustmentFactor = 100;
	private OnSeekBarChangeListener listener;
	private Paint progressPaint; 
	private Paint backgroundPaint;
	private Paint textPaint;
	private Paint ringPaint;
	private Bitmap thumbNormal;
	private Bitmap thumbPressed;
	private boolean pressed = false;
	private RectF arcBounds;
	/**
	 * True only while setAngle calls setProgress, so the rounded progress does not overwrite the
	 * exact angle.
	 */
	private boolean angleSetByUser = false;
	private boolean drawThumb = true;
	private Context context;
	/**
	 * Progress is divided by this for the centered text; with 10, progress 55 shows 5.5.
	 */
	private int valueDivisor = 10;
	private boolean isAuto = false;
	private String curValue = "";
	/**
	 * Thumb center requested through setXY; 0 means none, and each value is used by the next draw
	 * only.
	 */
	private float pendingX = 0;
	private float pendingY = 0;

	public CircularSeekBar(Context context, AttributeSet attrs, int defStyle) { 
		super(context, attrs, defStyle);
		arcBounds = new RectF();
		this.context = context;
		init();
	} 
	
	public CircularSeekBar(Context context, AttributeSet attrs) { 
        this(context, attrs, 0);
    }
	
	public CircularSeekBar(Context context) { 
        this(context, null);
    }
	
	public interface OnSeekBarChangeListener { 
        public void onProgressChanged(CircularSeekBar seekBar, int progress); 
    } 
	
	public void init() { 
		thumbNormal = BitmapFactory.decodeResource(context.getResources(),R.drawable.scrubber_control_normal_holo);
		thumbPressed = BitmapFactory.decodeResource(context.getResources(),R.drawable.scrubber_control_pressed_holo);

		// No-op default, because setProgress calls the listener without a null check.
		listener = new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(CircularSeekBar seekBar, int progress) { 
            } 
        };
        progressPaint = new Paint();
        backgroundPaint = new Paint();
        ringPaint = new Paint();
        
        progressPaint.setColor(getResources().getColor(R.color.white));
        backgroundPaint.setColor(getResources().getColor(R.color.blue_theme));
        ringPaint.setColor(getResources().getColor(R.color.black26));

        progressPaint.setAntiAlias(true);
        backgroundPaint.setAntiAlias(true);
        ringPaint.setAntiAlias(true);

        progressPaint.setStrokeWidth(10); 
        backgroundPaint.setStrokeWidth(10);
        ringPaint.setStrokeWidth(10);

		textPaint = new Paint();
		textPaint.setStrokeWidth(3);
		textPaint.setTextSize(80);
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);

		// The fill style makes drawArc with useCenter a solid wedge rather than an outline.
		progressPaint.setStyle(Paint.Style.FILL);
        invalidate(); 
    } 

    @Override 
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 
    	 super.onMeasure(widthMeasureSpec, heightMeasureSpec); 
    	 viewWidth = getMeasuredWidth(); 
    	 viewHeight = getMeasuredHeight();
    	 
    	 // Fits the circle to the shorter side; center and radius come from integer division, so
    	 // odd sizes round down.
    	 int d = 0;
    	 if (viewWidth > viewHeight) {
    		 d = viewHeight; 
    	 } else {
    		 d = viewWidth; 
    	 } 
    	 
    	 centerX = viewWidth / 2; 
    	 centerY = viewHeight / 2; 
    	 radius = d / 2; 
    	 innerRadius = radius - barWidth;
    	 rectLeft = centerX - radius;
    	 rectRight = centerX + radius;
    	 rectTop = centerY - radius;
    	 rectBottom = centerY + radius;

    	 startX = centerX; 
    	 startY = centerY - radius; 
    	 thumbCenterX = startX; 
    	 thumbCenterY = startY; 
    	 arcBounds.set(rectLeft, rectTop, rectRight, rectBottom);
    	 // Recomputes the thumb from sweepAngle so that an angle set before measuring survives
    	 // layout.
    	 updateThumbFromAngle();
    } 
      
    @Override 
    protected void onDraw(Canvas canvas) { 
         // The drawing order forms the ring: full circle first, the sweepAngle wedge over it, then
         // the inner disc covering all but barWidth of both.
         canvas.drawCircle(centerX, centerY, radius, ringPaint);
         canvas.drawArc(arcBounds, startAngle, sweepAngle, true, progressPaint); 
         canvas.drawCircle(centerX, centerY, innerRadius, backgroundPaint);
         if (drawThumb) {
        	 thumbX = getXFromAngle(); 
    		 thumbY = getYFromAngle();
			 drawThumb(canvas);
			 Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
			 float centerY = arcBounds.top + (arcBounds.bottom - arcBounds.top - fontMetricsInt.bottom + fontMetricsInt.top) / 2 - fontMetricsInt.top;
			 textPaint.setTextAlign(Paint.Align.CENTER);
			 // Shows curValue instead of the computed value for this frame only, since isAuto is
			 // cleared right after drawing.
			 float progress = Float.valueOf(getProgress());
			 float value = progress/valueDivisor;
			 canvas.drawText( isAuto ? curValue : value+"", arcBounds.centerX(), centerY, textPaint);
			 isAuto = false;
         }
         super.onDraw(canvas); 
    } 

    public void drawThumb(Canvas canvas) { 
         if (pressed) { 
              canvas.drawBitmap(thumbPressed, thumbX, thumbY, null); 
         } else { 
              canvas.drawBitmap(thumbNormal, thumbX, thumbY, null); 
         }
    } 

    public float getXFromAngle() { 
    	 // Uses the wider of the two bitmaps so that both thumb states center on the same point.
    	 int scaleWidth = thumbNormal.getWidth(); 
    	 if (scaleWidth <= thumbPressed.getWidth()) { 
    		 scaleWidth = thumbPressed.getWidth(); 
    	 } 
    	 // A pending x from setXY replaces the center once; a request of exactly 0 cannot be told
    	 // apart from none and is ignored.
    	 if(pendingX != 0) {
    		 thumbCenterX = pendingX;
    		 pendingX = 0;
    	 }
    	 return thumbCenterX - (scaleWidth / 2); 
    } 

    public float getYFromAngle() { 
    	 int scaleHeight = thumbNormal.getHeight(); 
    	 if (scaleHeight <= thumbPressed.getHeight()) { 
    		 scaleHeight = thumbPressed.getHeight(); 
    	 } 
    	 if(pendingY != 0) {
    		 thumbCenterY = pendingY;
    		 pendingY = 0;
    	 }
    	 return thumbCenterY - (scaleHeight / 2); 
    } 

    public int getAngle() { 
    	 return sweepAngle; 
    } 

    /**
     * Degrees map linearly to progress: 90 gives 25 percent and, with maxProgress 100, progress
     * 25. setProgress acts only on a change, so the listener fires only when the rounded progress
     * differs.
     */
    public void setAngle(int angle) { 
    	 this.sweepAngle = angle;
    	 updateThumbFromAngle();
    	 invalidate();
         float percent = ((float) sweepAngle / 360) * 100;
         float progress = percent / 100 * getMaxProgress();
         setProgressPercent(Math.round(percent));
         angleSetByUser = true;
         setProgress(Math.round(progress));
         angleSetByUser = false;
    } 

    private void updateThumbFromAngle() {
    	 // Subtracting a quarter turn puts 0 at the top, and with y growing downward larger angles
    	 // move clockwise: 90 lands at (centerX + radius, centerY).
    	 double a = Math.toRadians(sweepAngle) - Math.PI / 2;
    	 thumbCenterX = (float) (centerX + radius * Math.cos(a));
    	 thumbCenterY = (float) (centerY + radius * Math.sin(a));
    }

    public void setSeekBarChangeListener(OnSeekBarChangeListener l) { 
    	 this.listener = l; 
    } 

    public OnSeekBarChangeListener getSeekBarChangeListener() { 
    	 return listener; 
    } 

    public int getBarWidth() { 
    	 return barWidth; 
    } 

    /**
     * innerRadius is derived in onMeasure, so a new width shows only after the next measure.
     */
    public void setBarWidth(int barWidth) { 
    	 this.barWidth = barWidth; 
    } 

    public int getMaxProgress() { 
    	 return maxProgress; 
    } 

    public void setMaxProgress(int maxProgress) { 
    	this.maxProgress = maxProgress; 
    } 

    public int getProgress() {
    	 return progress; 
    } 

    /**
     * Called from outside, the angle follows progress using integer math: progress 33 of 100 gives
     * sweepAngle 118 and percent 33. maxProgress must be nonzero, or the integer division throws
     * ArithmeticException.
     */
    public void setProgress(int progress) {
        if (this.progress != progress) {
            this.progress = progress;

            if (!angleSetByUser) {
            	int perc = (this.progress * 100) / maxProgress;
            	sweepAngle = (this.progress * 360) / maxProgress;
            	updateThumbFromAngle();
            	invalidate();
            	setProgressPercent(perc);
            }
            listener.onProgressChanged(this, getProgress());
            angleSetByUser = false;
        }
    }

    public int getProgressPercent() {
    	 return progressPercent; 
    }

    public void setProgressPercent(int progressPercent) {
       this.progressPercent = progressPercent;
    }

    public void setRingBackgroundColor(int color) {
    	 ringPaint.setColor(color);
    }

    public void setBackGroundColor(int color) {
    	 backgroundPaint.setColor(color);
    }

    public void setProgressColor(int color) {
    	 progressPaint.setColor(color);
    }

    @Override 
    public boolean onTouchEvent(MotionEvent event) { 
	    float xMovement = event.getX(); 
	    float yMovement = event.getY(); 

		switch (event.getAction()) { 
			case MotionEvent.ACTION_DOWN:
			   handleTouch(xMovement, yMovement, false);
	           break;
			case MotionEvent.ACTION_MOVE:
			   handleTouch(xMovement, yMovement, false);
	           break;
			case MotionEvent.ACTION_UP:
			   handleTouch(xMovement, yMovement, true);
	           break;
	   } 
	   // Returning true for every event keeps the whole gesture coming to this view.
	   return true; 
	} 

    private void handleTouch(float xMovement, float yMovement, boolean motionUp) {
       float distanceto = (float)Math.sqrt(Math.pow(xMovement - centerX, 2) + Math.pow(yMovement - centerY, 2));
       // Accepts touches whose distance from the center lies between innerRadius -
       // adjustmentFactor and radius + adjustmentFactor. ACTION_UP, or a touch outside that band,
       // only clears the pressed look.
       if (distanceto < radius + adjustmentFactor && distanceto > innerRadius - adjustmentFactor && !motionUp) {
          pressed = true;

          // atan2(dx, -dy) measures clockwise from the top, so a touch straight right gives 90
          // degrees; the thumb snaps to the rim at that angle.
          double touchAngle = Math.atan2(xMovement - centerX, centerY - yMovement);
          thumbCenterX = (float) (centerX + radius * Math.cos(touchAngle - Math.PI / 2));
          thumbCenterY = (float) (centerY + radius * Math.sin(touchAngle - Math.PI / 2));
          float degrees = (float) (Math.toDegrees(Math.atan2(xMovement - centerX, centerY - yMovement)) + 360.0);
          // Adding 360 and taking the remainder maps atan2's -180 to 180 onto 0 to 360; rounding
          // can still yield 360, a full wedge.
          degrees = (float) (degrees % 360.0);
          setAngle(Math.round(degrees < 0 ? (float) (degrees + 2* Math.PI) : degrees));
          invalidate();
       } else {
          pressed = false;
          invalidate();
       }
    }

	public float getAdjustmentFactor() {
		return adjustmentFactor;
	}

	public void setAdjustmentFactor(float adjustmentFactor) {
		this.adjustmentFactor =adjustmentFactor;
	}

	public void setType(int type) {
		// Sets the divisor for the displayed value; 1 shows raw progress.
		valueDivisor = type;
	}

	/**
	 * Re-running init reloads the bitmaps, restores the theme colors and installs a fresh no-op
	 * listener, dropping any listener or colors set earlier.
	 */
	public void setEnable() {
		init();
	}

	/**
	 * Takes effect at the next draw and lasts for that draw only; this call does not itself
	 * invalidate.
	 */
	public void setIsAuto(boolean is) {
		isAuto = is;
	}

	public void setCurValue(String value) {
		curValue = value;
	}

	/**
	 * Moves only the drawn thumb center on the next draw; sweepAngle and progress stay unchanged.
	 */
	public void setXY(float x, float y) {
		pendingX = x;
		pendingY = y;
		invalidate();
	}
}
