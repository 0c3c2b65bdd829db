/*
 * Draws a coloured indicator under the selected child tab and a one-pixel border along the full
 * bottom edge of a horizontal row of tabs. onPageScrolled stores the position and the offset and
 * asks for a redraw. onDraw then slides the indicator's edges and blends its colour between the
 * current tab and the next one. Indicator colours come from a custom TabColorizer when one is set;
 * otherwise they come from an internal array that cycles through the colours passed in. The static
 * colour defaults are shared by every strip.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import calnelia.com.yidian.R;
import calnelia.com.yidian.ui.AppContext;

class SlidingTabStrip extends LinearLayout {

  private static int defaultBorderThickness = 0;

  private static byte defaultAlpha = 0x26;// 0.15
  private static int defaultIndicatorThickness = 2;
  private static int selectedIndicatorColor = 0xFF33B5E5;
  /**
   * The field is static, and each constructor overwrites it with the theme-derived colour, so
   * every strip shares the last value written.
   */
  private static int bottomBorderColor = 0xC0C0C0;
  private final Paint bottomBorderPaint;
  private final Paint selectedIndicatorPaint;
  private final ColorArrayColorizer defaultColorizer;
  private int bottomBorderThickness = 0;
  private int selectedIndicatorThickness;
  private SlidingTabLayout.TabColorizer customTabColorizer;
  private int selectedPosition;
  private float selectionOffset;
  /**
   * This fraction of the selected tab's measured width is cut from each side of the indicator.
   */
  private float indicatorInsetRatio = 0.2f;

  SlidingTabStrip(Context context, AttributeSet attrs) {
    super(context, attrs);
    // A ViewGroup skips onDraw by default; turning this flag off makes the indicator and the
    // border get drawn.
    setWillNotDraw(false);
    final TypedValue outValue = new TypedValue();
    context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
    final int existingBaseColor = outValue.data;
    // The theme's foreground colour keeps its RGB but gets alpha 0x26.
    bottomBorderColor = withAlpha(existingBaseColor, defaultAlpha);
    defaultColorizer = new ColorArrayColorizer();
    bottomBorderPaint = new Paint();
    selectedIndicatorPaint = new Paint();
  }

  SlidingTabStrip(Context context) {
    this(context, null);
  }

  void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
    this.customTabColorizer = customTabColorizer;
    invalidate();
  }

  public SlidingTabLayout.TabColorizer getCustomTabColorizer() {
    return this.customTabColorizer;
  }

  void setSelectedIndicatorColors(int... colors) {
    // Make sure that the custom colorizer is removed
    customTabColorizer = null;
    // Once the custom colorizer is cleared, onDraw falls back to these colours.
    defaultColorizer.setColors(colors);
    invalidate();
  }

  void onPageScrolled(int position, float positionOffset) {
    selectedPosition = position;
    selectionOffset = positionOffset;
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    final int height = getHeight();
    final int childCount = getChildCount();
    final SlidingTabLayout.TabColorizer tabColorizer;
    final float density = getResources().getDisplayMetrics().density;
    // If no colours were ever set, the static selectedIndicatorColor is read on the first draw and
    // stays fixed after that.
    if (defaultColorizer.colors == null) {
      defaultColorizer.setColors(selectedIndicatorColor);
    }
    bottomBorderPaint.setColor(getResources().getColor(bottomBorderColor));
    // Both thicknesses are reset on every draw: the border is 1 px and the indicator height comes
    // from the space_4 dimension.
    bottomBorderThickness = 1;
    selectedIndicatorThickness = AppContext.getInstance().getResources().getDimensionPixelOffset(R.dimen.space_4);
    if (customTabColorizer != null) {
      tabColorizer = customTabColorizer;
    } else {
      tabColorizer = defaultColorizer;
    }
    if (childCount > 0) {
      View selectedTitle = getChildAt(selectedPosition);
      int left = selectedTitle.getLeft();
      int right = selectedTitle.getRight();
      int color = tabColorizer.getIndicatorColor(selectedPosition);

      // Interpolation happens only while scrolling toward a next tab that exists. Example: at
      // offset 0.25, with the current tab spanning 0..100 and the next tab 100..220, left =
      // 0.25*100 + 0.75*0 = 25 and right = 0.25*220 + 0.75*100 = 130.
      if (selectionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
        int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
        if (color != nextColor) {
          // The next tab's colour is given weight offset, so offset 1 gives the next colour and
          // offset 0 gives the current one.
          color = blendColors(nextColor, color, selectionOffset);
        }
        View nextTitle = getChildAt(selectedPosition + 1);
        left = (int) (selectionOffset * nextTitle.getLeft() + (1.0f - selectionOffset) * left);
        right = (int) (selectionOffset * nextTitle.getRight() + (1.0f - selectionOffset) * right);
      }
      // The inset comes from the current tab's width even in the middle of a scroll; a width of
      // 100 gives 20 px on each side.
      int indicatorInset = (int) (getChildAt(selectedPosition).getMeasuredWidth() * indicatorInsetRatio);
      //draw  selected position  indicator
      selectedIndicatorPaint.setColor(getResources().getColor(color));
      canvas.drawRect(left + indicatorInset, height - selectedIndicatorThickness, right - indicatorInset,
          height, selectedIndicatorPaint);
    }
    //width is fill width
    canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height,
        bottomBorderPaint);
  }

  private static class ColorArrayColorizer implements SlidingTabLayout.TabColorizer {
    private int[] colors;

    @Override
    public final int getIndicatorColor(int position) {
      // The colours repeat in a cycle: with three colours, position 4 gets colors[1].
      return colors[position % colors.length];
    }

    void setColors(int... colors) {
      this.colors = colors;
    }
  }

  /**
   * Set the alpha value of the {@code color} to be the given {@code alpha} value.
   */
  private static int withAlpha(int color, byte alpha) {
    return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
  }

  /**
   * Blend {@code color1} and {@code color2} using the given ratio.
   *
   * @param ratio of which to blend. 1.0 will return {@code color1}, 0.0 will return {@code color2}.
   */
  private static int blendColors(int color1, int color2, float ratio) {
    final float inverseRatio = 1f - ratio;
    float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
    float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
    float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
    // Each channel is truncated toward zero and the result is fully opaque. Blending a red of 200
    // with 100 at ratio 0.25 gives 0.25*200 + 0.75*100 = 125.
    return Color.rgb((int) r, (int) g, (int) b);
  }

  /**
   * Any strip constructed afterwards overwrites this shared value.
   */
  public  static void setDefaultBottomBorderColor(int color) {
    bottomBorderColor = color;
  }

  public  static void setDefaultSelectedIndicatorColor(int color) {
    // onDraw reads this only when no indicator colours have been given.
    selectedIndicatorColor = color;
  }
}
