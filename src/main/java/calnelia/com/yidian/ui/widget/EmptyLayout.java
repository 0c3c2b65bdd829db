/*
 * Overlays a page with a status view chosen by an integer code in setErrorType: load or network
 * error, loading spinner, empty data, hidden, or login required. Each code decides which of the
 * icon, progress bar, message and button are visible, and whether taps on the layout and icon
 * reach the layout click listener. The button's own listener is not gated. errorState records the
 * last code, and setting the view GONE by any route sets it to 4.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.util.DeviceUtils;

/**
 * 类描述：页面载入错误出现的控件
 */
public class EmptyLayout extends LinearLayout implements View.OnClickListener {

	private final Context context;
	public ImageView iconView;
	public TextView loginButton;
	private ProgressBar progressBar;
	/**
	 * Gates taps on the whole layout and on the icon; it is cleared in the loading and login
	 * states, so those taps do nothing.
	 */
	private boolean clickEnabled = true;

	private int errorState;
	private TextView errorMessageView;
	/**
	 * Custom text for the empty states; the empty string means the default no-data resource is
	 * used.
	 */
	private String noDataContent = "";
	private OnClickListener buttonClickListener;
	private OnClickListener layoutClickListener;

	public EmptyLayout(Context context) {
		this(context, null);
	}

	public EmptyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	private void initViews() {
		View rootView = LayoutInflater.from(context).inflate(R.layout.view_error_layout, this);

		iconView = (ImageView) rootView.findViewById(R.id.img_error_layout);
		loginButton = (TextView) rootView.findViewById(R.id.btn_error);
		errorMessageView = (TextView) rootView.findViewById(R.id.tv_error_layout);
		progressBar = (ProgressBar) rootView.findViewById(R.id.animProgress);

		setBackgroundColor(Color.TRANSPARENT);

		setOnClickListener(this);
		iconView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!clickEnabled) {
					return;
				}
				if (layoutClickListener != null) {
					layoutClickListener.onClick(v);
				}
			}
		});
		loginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (buttonClickListener != null) {
					buttonClickListener.onClick(v);
				}
			}
		});
	}

	public void setDayNight(boolean flag) {
	}

	public int getErrorState() {
		return errorState;
	}

	public void setErrorMessage(String msg) {
		errorMessageView.setText(msg);
	}

	public ImageView getImg() {
		return iconView;
	}

	/**
	 * 根据不同的状态，设置相应的显示页面
	 * @param i
	 */
	public void setErrorType(int i) {
		setVisibility(View.VISIBLE);
		// Every call first makes the view visible. Codes 1, 2, 3, 5 and 6 record themselves in
		// errorState, code 4 hides the view, and any other value only makes it visible. Codes 3
		// and 5 show the same empty view but record different states.
		switch (i) {
			case 1:
				errorState = 1;
				// Both branches show the same icon; only the message depends on whether the
				// network is connected.
				if (DeviceUtils.isNetworkConnected()) {
					errorMessageView.setText(R.string.error_view_load_error_click_to_refresh);
					iconView.setBackgroundResource(R.drawable.page_icon_network);
				} else {
					errorMessageView.setText(R.string.error_view_network_error_click_to_refresh);
					iconView.setBackgroundResource(R.drawable.page_icon_network);
				}
				iconView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				clickEnabled = true;
				loginButton.setVisibility(View.GONE);
				break;

			case 2:
				errorState = 2;
				progressBar.setVisibility(View.VISIBLE);
				iconView.setVisibility(View.GONE);
				errorMessageView.setText(R.string.error_view_loading);
				clickEnabled = false;
				loginButton.setVisibility(View.GONE);
				break;

			case 4:
				// errorState becomes 4 through the setVisibility override rather than here.
				setVisibility(View.GONE);
				loginButton.setVisibility(View.GONE);
				break;
			case 3:
				errorState = 3;
				iconView.setBackgroundResource(R.drawable.page_icon_empty);
				iconView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				setTvNoDataContent();
				clickEnabled = true;
				loginButton.setVisibility(GONE);
				break;

			case 5:
				errorState = 5;
				iconView.setBackgroundResource(R.drawable.page_icon_empty);
				iconView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				setTvNoDataContent();
				clickEnabled = true;
				loginButton.setVisibility(GONE);
				break;
			case 6:
				errorState = 6;
				iconView.setBackgroundResource(R.drawable.page_icon_login_please);
				iconView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				// Layout and icon taps are off in this state, so only the button listener
				// responds.
				clickEnabled = false;
				loginButton.setVisibility(VISIBLE);
				break;
		}
	}

	public void setNoDataContent(String noDataContent) {
		this.noDataContent = noDataContent;
	}

	public void setNeedLogin() {
		// The message is set first because code 6 does not change the message text.
		setErrorMessage(context.getString(R.string.error_please_login_first));
		setErrorType(6);
	}
	public void setOnLayoutClickListener(OnClickListener listener) {
		layoutClickListener = listener;
	}
	public void setOnButtonClickListener(OnClickListener listener) {
		buttonClickListener = listener;
	}

	public void setTvNoDataContent() {
		// noDataContent must not be null here, since equals is called on it.
		if(!this.noDataContent.equals(""))
			errorMessageView.setText(this.noDataContent);
		else
			errorMessageView.setText(R.string.error_view_no_data);
	}

	@Override
	public void setVisibility(int visibility) {
		// Any hide, including one made directly by outside code, marks the state as 4, so
		// getErrorState reports a hidden view.
		if (visibility == View.GONE) {
			errorState = 4;
		}
		super.setVisibility(visibility);
	}

	public void setTvText(int errorMessages) {
		errorMessageView.setText(context.getText(errorMessages));
	}

	@Override
	public void onClick(View v) {
		if (!clickEnabled) {
			return;
		}
		if (layoutClickListener != null) {
			layoutClickListener.onClick(v);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	// 外部可以获得设置按钮的事件
	public TextView getLoginButton() {
		return loginButton;
	}

    public ProgressBar getAnimProgress() {
        return progressBar;
    }

	public void setClickEnable(boolean clickEnable) {
		this.clickEnabled = clickEnable;
	}
}
