/*
 * Turns a view around its vertical axis with a 3D camera, pushing it away from the viewer until
 * the halfway point and then bringing it back. startFlip puts the pivot at the centre of the
 * view's layout size and runs the animation linearly for 1300 ms, keeping the last frame.
 */
package calnelia.com.yidian.ui.widget;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class Flip3dAnimation extends Animation {
  private final float centerX;
  private final float centerY;
  private final boolean reverse;
  private Camera camera;

  public Flip3dAnimation(float centerX, float centerY, boolean reverse) {
    this.centerX = centerX;
    this.centerY = centerY;
    this.reverse = reverse;
  }

  @Override
  public void initialize(int width, int height, int parentWidth, int parentHeight) {
    super.initialize(width, height, parentWidth, parentHeight);
    // The camera is created here, so applyTransformation depends on initialize having run first;
    // the animation framework calls initialize before the first frame.
    camera = new Camera();
  }

  @Override
  protected void applyTransformation(float interpolatedTime, Transformation t) {
    // Once we reach the midpoint in the animation, we change the angle
    // by 180 degrees so that the view does not appear flipped around
    float fd = 0;
    float td = 0;

    if (reverse) {
      fd = 180;
      td = 0;
    } else if (!reverse) {
      fd = 180;
      td = 360;
    }

    // With reverse the angle goes from 0 to 180, and at t = 0.75 it is 135 - 180 = -45. Without
    // reverse it goes from 360 down to 180, and at t = 0.75 it is 225 - 180 = 45.
    float degrees = td + (fd - td) * interpolatedTime;
    if (interpolatedTime > 0.5f) {
      degrees -= 180.f;
    }

    // Depth is 0 at both ends and peaks at 155 when t = 0.5; at t = 0.25 it is 0.25 * 310 = 77.5.
    float depth = (0.5f - Math.abs(interpolatedTime - 0.5f)) * 310;
    final Matrix matrix = t.getMatrix();

    camera.save();
    camera.translate(0.0f, 0.0f, depth);
    camera.rotateY(degrees);
    camera.getMatrix(matrix);
    camera.restore();

    // Shifting by minus the centre before the camera matrix and back afterwards moves the pivot
    // from the top-left corner to (centerX, centerY).
    matrix.preTranslate(-centerX, -centerY);
    matrix.postTranslate(centerX, centerY);
  }

  public static void startFlip(View view) {
    // The pivot is taken from the layout params, so the view needs explicit pixel width and height
    // there.
    float centerX = (float) view.getLayoutParams().width / 2.0f;// 旋转中心X点,Pivot
    float centerY = (float) view.getLayoutParams().height / 2.0f;// 旋转中心Y点，Pivot
    final Flip3dAnimation rotation = new Flip3dAnimation(centerX, centerY, true);
    rotation.setDuration(1300);
    rotation.setFillAfter(true);
    rotation.setInterpolator(new LinearInterpolator());

    view.startAnimation(rotation);
  }
}
