// Stand-in for PhotoDraweeView, which can't be had here: a Fresco SimpleDraweeView that shows its image and reports taps.
package me.relex.photodraweeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;

public class PhotoDraweeView extends SimpleDraweeView {

    private OnPhotoTapListener photoTapListener;
    private float lastTouchX;
    private float lastTouchY;

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoTapListener != null) {
                    float x = getWidth() > 0 ? lastTouchX / getWidth() : 0f;
                    float y = getHeight() > 0 ? lastTouchY / getHeight() : 0f;
                    photoTapListener.onPhotoTap(v, x, y);
                }
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    /** Called when the image has loaded; the drawee hierarchy fits it, so this only lays the view out again. */
    public void update(int imageInfoWidth, int imageInfoHeight) {
        requestLayout();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastTouchX = event.getX();
            lastTouchY = event.getY();
        }
        return super.onTouchEvent(event);
    }
}
