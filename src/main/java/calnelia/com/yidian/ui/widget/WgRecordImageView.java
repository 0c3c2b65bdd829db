/*
 * Draws a stack of white bars from the bottom up, with one bar per level and each bar higher and
 * wider than the one below. The view reports a fixed size no matter what the parent offers.
 * setLevel changes the bar count and asks for a redraw, which postInvalidate also allows from a
 * non-UI thread.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import calnelia.com.yidian.R;
import calnelia.com.yidian.ui.AppContext;

public class WgRecordImageView extends View {
  private int level = 1;
  private int baseWidth = 15;
  private int stepX = 4;
  private int barHeight = 4;
  private int stepY = 13;
  private int width = 60;
  /**
   * The height in pixels is read once, at construction, from the space_124 dimension through the
   * AppContext singleton.
   */
  private int height =
      AppContext.getInstance().getResources().getDimensionPixelOffset(R.dimen.space_124);
  private Context context;


  public WgRecordImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
  }

  public WgRecordImageView(Context context) {
    this(context, null);
  }

  public WgRecordImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The measure specs are ignored, so the view is always 60 px wide and space_124 tall.
    setMeasuredDimension(
        width,
        height);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    Paint fillPaint = new Paint();
    fillPaint.setAntiAlias(true);
    fillPaint.setColor(Color.WHITE);//白色
    fillPaint.setStyle(Paint.Style.FILL);
    Path fillpath;
    // Bar i spans y from height - 13i - 4 to height - 13i and x from 0 to 15 + 4i; for i = 2 that
    // is y from height-30 to height-26 and x from 0 to 23. A level of 0 or less draws no bars.
    for (int i = 0; i < level; i++) {
      fillpath = new Path();
      fillpath.moveTo(0, height - stepY * i);// 此点为多边形的起点
      fillpath.lineTo(0, height - stepY * i - barHeight);
      fillpath.lineTo(baseWidth + stepX * i, height - stepY * i - barHeight);
      fillpath.lineTo(baseWidth + stepX * i, height - stepY * i);
      fillpath.close();
      canvas.drawPath(fillpath, fillPaint);
    }
  }

  public void setLevel(int level) {
    this.level = level;
    postInvalidate();
  }
}
