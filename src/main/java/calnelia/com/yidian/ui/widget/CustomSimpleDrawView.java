/*
 * Shows one picture cell that is either a loaded image, an add-picture button or nothing, and
 * remembers the image address it was last given. setImgData drives a picture grid,
 * setSimpleDraweViewUrl shows a fixed-size image only, and setGoodsRecommendImg shows a full-width
 * banner.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.util.ImageUtils;
import calnelia.com.yidian.util.DeviceUtils;

public class CustomSimpleDrawView extends LinearLayout {

  private SimpleDraweeView imageView;
  private LinearLayout addButton, rootView;
  private String urlImg;

  private Context context;

  public CustomSimpleDrawView(Context context) {
    this(context, null);
  }

  public CustomSimpleDrawView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CustomSimpleDrawView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    this.context = context;
    initView(context, attrs);
  }

  private void initView(Context context, AttributeSet attrs) {
    this.context = context;
    LayoutInflater.from(this.context).inflate(R.layout.wg_custom_simple_draw_view, this);

    imageView = (SimpleDraweeView) findViewById(R.id.wg_custom_simple_draw_view_img);
    addButton = (LinearLayout) findViewById(R.id.wg_custom_simple_draw_view_img_add);
    rootView = (LinearLayout) findViewById(R.id.wg_custom_simple_draw_view_root);
  }

  /**
   * A non-empty url shows a width by width image, loaded remotely when the string contains "http"
   * and from a local path otherwise. An empty url shows the add button only while fewer than nine
   * pictures exist: pictureCount 8 shows it, 9 hides both views.
   */
  public void setImgData(String url, int width, int pictureCount) {
    urlImg = url;
    if (!TextUtils.isEmpty(url)) {
      LayoutParams params = new LayoutParams(width, width);
      imageView.setVisibility(View.VISIBLE);
      imageView.setLayoutParams(params);
      if (url.contains("http")) {
        ImageUtils.loadImage(imageView, url);
      } else {
        ImageUtils.setLocalImage(imageView, url);
      }
      addButton.setVisibility(View.GONE);
    } else {
      if (pictureCount < 9) {
        LayoutParams params = new LayoutParams(width, width);
        addButton.setVisibility(View.VISIBLE);
        addButton.setLayoutParams(params);
        imageView.setVisibility(View.GONE);
      } else {
        addButton.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
      }
    }
  }

  public void setSimpleDraweViewUrl(String url, int size) {
    imageView.setVisibility(View.VISIBLE);
    addButton.setVisibility(View.GONE);
    // The transparent background and blocked descendant focus leave the cell as a plain image.
    rootView.setBackgroundColor(getResources().getColor(R.color.transparent));
    rootView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    LayoutParams params = new LayoutParams(size, size);
    imageView.setLayoutParams(params);
    ImageUtils.loadImageWithFlags(imageView, url, false, false);
  }

  public void setGoodsRecommendImg(String url) {
    urlImg = url;
    LayoutParams params = new LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.MATCH_PARENT);
    // Reuses the image's own params, which must be LinearLayout params, and changes only the
    // height.
    LayoutParams imgParams = (LayoutParams) imageView.getLayoutParams();
    // 16:9 image, height derived from screen width
    imgParams.height = (int) DeviceUtils.getScreenWidth() * 9 / 16;
    imageView.setLayoutParams(imgParams);
    imageView.setVisibility(View.VISIBLE);
    rootView.setLayoutParams(params);
    addButton.setVisibility(View.GONE);
    ImageUtils.loadImage(imageView, url);
  }

  /**
   * Returns the last url given to setImgData or setGoodsRecommendImg, possibly empty;
   * setSimpleDraweViewUrl does not update it.
   */
  public String getUrlImg() {
    return urlImg;
  }

}
