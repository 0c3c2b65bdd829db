/*
 * Stacks two full-size children in a RelativeLayout: a matrix-driven image view that takes drag
 * and pinch gestures, and an overlay that dims everything outside a centred square. Both children
 * and clip() take the square from frame(), so the square on screen, the bounds the gestures are
 * held to and the area cut out all come from the same width and framePadding. A picture comes in
 * through setmZoomImageView. On the image view's first layout with a drawable, the picture is
 * scaled to cover the square, and every later gesture goes through keepFrameCovered before the
 * matrix is applied. clip() renders the image view and crops out the square.
 */
package calnelia.com.yidian.ui.widget.ClipImageView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import calnelia.com.yidian.util.ImageUtils;

/**
 * A picture that can be moved and pinch-zoomed under a square frame; clip() returns the part of
 * the picture inside the frame.
 */
public class ClipImageLayout extends RelativeLayout {
    private static final int FRAME_PADDING_DIP = 20;

    private final ZoomImageView zoomImageView;
    private final int framePadding;

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converted from dp once; for example, at density 3 the frame sits 60 px inside each side.
        framePadding = (int) (FRAME_PADDING_DIP * getResources().getDisplayMetrics().density);
        zoomImageView = new ZoomImageView(context);
        // The image view is added before the border overlay, so the overlay draws on top of the
        // picture.
        addView(zoomImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(new BorderView(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Loads a local picture (a file:// uri), decoded at about the width of the screen.
     */
    public void setmZoomImageView(Uri uri) {
        // The width of the whole display, not of this layout, is the target size handed to the
        // decoder.
        int width = getResources().getDisplayMetrics().widthPixels;
        Bitmap bitmap = ImageUtils.decodeSampledBitmap(uri.getPath(), width);
        // A failed decode leaves whatever picture was already shown.
        if (bitmap != null) {
            zoomImageView.setImageBitmap(bitmap);
        }
    }

    public Bitmap clip() {
        return zoomImageView.clip();
    }

    /**
     * The side of the square is the view width less the padding on both sides, and the square is
     * centred vertically. For example, a 1080x1920 view with 60 px padding gives side 960, top 480
     * and rect (60,480,1020,1440). Both children fill this layout, so each gets the same rect when
     * it passes itself.
     */
    private RectF frame(View v) {
        float side = v.getWidth() - 2f * framePadding;
        float top = (v.getHeight() - side) / 2f;
        return new RectF(framePadding, top, framePadding + side, top + side);
    }

    private class ZoomImageView extends ImageView {
        private final Matrix matrix = new Matrix();
        private final ScaleGestureDetector scaleDetector;
        /**
         * Set once the first cover-fit has run, so later layout passes don't reset the zoom and
         * position the user has made.
         */
        private boolean fitted;
        private float lastX;
        private float lastY;
        /**
         * Pointer count at the last event. When the count changes, lastX and lastY are moved to
         * the new average, so adding or lifting a finger doesn't make the picture jump.
         */
        private int lastPointerCount;

        ZoomImageView(Context context) {
            super(context);
            setScaleType(ScaleType.MATRIX);
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // Scales about the pinch focus point; keepFrameCovered may then enlarge or
                    // shift the picture again before the matrix is shown.
                    matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                            detector.getFocusX(), detector.getFocusY());
                    keepFrameCovered();
                    setImageMatrix(matrix);
                    return true;
                }
            });
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            Drawable d = getDrawable();
            // Requiring getWidth() > 0 waits until the view has a size, because frame() depends on
            // it.
            if (!fitted && d != null && getWidth() > 0) {
                // Cover the frame and centre the picture on it.
                RectF frame = frame(this);
                // The larger of the two ratios makes both sides reach the frame. For example, a
                // 2000x1000 picture and a 960 square give max(0.48, 0.96) = 0.96, so the picture
                // becomes 1920x960.
                float scale = Math.max(frame.width() / d.getIntrinsicWidth(), frame.height() / d.getIntrinsicHeight());
                matrix.reset();
                matrix.postScale(scale, scale);
                // Centres the scaled picture in the view, which also centres it on the frame
                // because the frame is centred on both axes.
                matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2f,
                        (getHeight() - d.getIntrinsicHeight() * scale) / 2f);
                setImageMatrix(matrix);
                fitted = true;
            }
        }

        /**
         * Keeps the picture at least as large as the frame and the frame inside the picture.
         */
        private void keepFrameCovered() {
            Drawable d = getDrawable();
            if (d == null) {
                return;
            }
            RectF frame = frame(this);
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            // Maps the drawable's bounds through the current matrix to find where the picture now
            // lies on screen.
            matrix.mapRect(rect);
            if (rect.width() < frame.width() || rect.height() < frame.height()) {
                // Scales up about the frame centre just enough for both sides to cover the frame,
                // then re-maps the bounds for the shift checks below.
                float scale = Math.max(frame.width() / rect.width(), frame.height() / rect.height());
                matrix.postScale(scale, scale, frame.centerX(), frame.centerY());
                rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                matrix.mapRect(rect);
            }
            float dx = 0;
            float dy = 0;
            // Once the picture is at least as large as the frame, only one side per axis can leave
            // a gap, so one else-if per axis is enough; the shift moves that edge onto the frame
            // edge.
            if (rect.left > frame.left) {
                dx = frame.left - rect.left;
            } else if (rect.right < frame.right) {
                dx = frame.right - rect.right;
            }
            if (rect.top > frame.top) {
                dy = frame.top - rect.top;
            } else if (rect.bottom < frame.bottom) {
                dy = frame.bottom - rect.bottom;
            }
            matrix.postTranslate(dx, dy);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The scale detector sees every event first, and the pan below also runs, so during a
            // pinch the picture also follows the drift of the fingers' midpoint.
            scaleDetector.onTouchEvent(event);
            float x = 0;
            float y = 0;
            // The pan follows the average of all pointers rather than a single finger.
            int count = event.getPointerCount();
            for (int i = 0; i < count; i++) {
                x += event.getX(i);
                y += event.getY(i);
            }
            x /= count;
            y /= count;
            // For example, going from one finger to two resets the last point to the new midpoint,
            // so the next move translates by zero.
            if (count != lastPointerCount) {
                lastX = x;
                lastY = y;
                lastPointerCount = count;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    matrix.postTranslate(x - lastX, y - lastY);
                    keepFrameCovered();
                    setImageMatrix(matrix);
                    lastX = x;
                    lastY = y;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Cleared so that the first event of the next gesture, whose count is above
                    // zero, resets lastX and lastY.
                    lastPointerCount = 0;
                    break;
                default:
                    break;
            }
            // Consumes every event, so the rest of the gesture keeps coming to this view.
            return true;
        }

        Bitmap clip() {
            // Draws the whole view with its current matrix into a bitmap the size of the view,
            // then copies out the square. The result is in screen pixels, not at the picture's own
            // resolution.
            Bitmap whole = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            draw(new Canvas(whole));
            RectF frame = frame(this);
            return Bitmap.createBitmap(whole, (int) frame.left, (int) frame.top,
                    (int) frame.width(), (int) frame.height());
        }
    }

    /**
     * Dims everything outside the square frame and outlines the frame.
     */
    private class BorderView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        BorderView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            RectF frame = frame(this);
            paint.setStyle(Paint.Style.FILL);
            // Semi-transparent black. The four rects above, below, left of and right of the frame
            // cover the area around it without overlapping.
            paint.setColor(0xAA000000);
            canvas.drawRect(0, 0, getWidth(), frame.top, paint);
            canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), paint);
            canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
            canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, paint);
            paint.setStyle(Paint.Style.STROKE);
            // Stroke width of one dp.
            paint.setStrokeWidth(getResources().getDisplayMetrics().density);
            paint.setColor(Color.WHITE);
            canvas.drawRect(frame, paint);
        }
    }
}
