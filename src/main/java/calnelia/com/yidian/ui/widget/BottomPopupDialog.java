/*
 * Builds a dialog shown as a full-width sheet pinned to the bottom of the screen, with two item
 * rows whose text can be replaced and a cancel row. The constructor inflates the layout and
 * registers the dialog itself as click listener on all three rows. onClick routes by view id to
 * one handler per row, and each handler forwards the clicked view to the OnTripleActionListener if
 * one has been set. None of the handlers dismiss the dialog, so the listener has to do that when
 * needed.
 */
package calnelia.com.yidian.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.listener.OnTripleActionListener;

/**
 * Bottom sheet with two item rows and a cancel row, reported to the listener's onFirstItemClick,
 * onSecondItemClick and onCancelClick.
 */
public class BottomPopupDialog extends Dialog implements View.OnClickListener {

  private Context context;
  private TextView photographView;
  private TextView localPhoneImgView;
  private TextView cancelView;
  private View contentView;
  private OnTripleActionListener listener;

  public BottomPopupDialog(Context context) {
    super(context, R.style.MaterialDialogSheet);
    initView(context);
  }

  private void initView(Context context) {
    this.context = context;
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // The layout is inflated with no parent, so its root's layout attributes are not applied; the
    // window layout set below decides the sheet's width and height.
    contentView = inflater.inflate(R.layout.wg_bottom_popupwindow, null);
    //init view

    photographView = (TextView) contentView.findViewById(R.id.bottom_popupwindow_photograph);
    localPhoneImgView = (TextView) contentView.findViewById(R.id.bottom_popupwindow_localhost_phone_img);
    cancelView = (TextView) contentView.findViewById(R.id.bottom_popupwindow_cancel);
    setContentView(contentView);
    setCancelable(true);
    Window window = getWindow();
    // Full width and wrapped height, together with bottom gravity, make the window look like a
    // sheet rising from the screen edge.
    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    window.setGravity(Gravity.BOTTOM);
    photographView.setOnClickListener(this);
    localPhoneImgView.setOnClickListener(this);
    cancelView.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    // A click from any view other than the three rows falls through the switch and does nothing.
    switch (v.getId()) {
      case R.id.bottom_popupwindow_photograph:
        onPhotographClick(v);
        break;
      case R.id.bottom_popupwindow_localhost_phone_img:
        onLocalPhoneImgClick(v);
        break;
      case R.id.bottom_popupwindow_cancel:
        onCancelClick(v);
        break;
    }
  }

  public void onPhotographClick(View v) {
    // A click that happens before setListener has been called is ignored.
    if (listener != null) {
      listener.onFirstItemClick(v);
    }
  }

  public void onLocalPhoneImgClick(View v) {
    if (listener != null) {
      listener.onSecondItemClick(v);
    }
  }

  public void onCancelClick(View v) {
    if (listener != null) {
      listener.onCancelClick(v);
    }
  }

  public void setListener(OnTripleActionListener listener) {
    this.listener = listener;
  }

  /**
   * Each entry is a string resource id, not text. {a} shows the first row with text a and hides
   * the second row. {a, b} shows both rows. null or an empty array leaves the first row as it is
   * and hides the second row.
   */
  public void setLabels(int[] labels) {
    if (labels != null && labels.length > 0) {
      photographView.setVisibility(View.VISIBLE);
      photographView.setText(context.getString(labels[0]));
    }
    if (labels != null && labels.length > 1) {
      localPhoneImgView.setVisibility(View.VISIBLE);
      localPhoneImgView.setText(context.getString(labels[1]));
    } else {
      localPhoneImgView.setVisibility(View.GONE);
    }
  }
}
