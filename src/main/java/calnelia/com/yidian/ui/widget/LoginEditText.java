/*
 * An EditText with two modes chosen by its ClearEditText attribute. In mode 0, a clear icon shows
 * on the right only while the field is focused and not empty. In mode 1, the field is a password
 * field whose right icon switches between masked and plain text. In both modes, onTouchEvent finds
 * taps on the right drawable by their x position. The view listens to its own focus and text
 * changes to keep the clear icon in step. Any other mode value sets up neither behaviour.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import calnelia.com.yidian.R;

/**
 * 自定义用户登录注册界面输入框:
 * 1. 有内容的时候,输入框右侧会有个删除符号,没有内容了,就不需要显示了
 * 2. 密码模式下,右侧图标可切换明文/暗文显示
 *
 */
public class LoginEditText extends AppCompatEditText implements TextWatcher, View.OnFocusChangeListener {

	/**
	 * Copy of the focus state, used by onTextChanged so that typing into an unfocused field never
	 * shows the clear icon.
	 */
	private boolean focused;

	private int mode;

	private Drawable clearIcon;
	private Drawable visibleIcon;
	private Drawable hiddenIcon;
	private Drawable currentIcon;

	/**
	 * Starts true to match the masked input type set in setupMode.
	 */
	private boolean passwordHidden = true;

	public LoginEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}

	public LoginEditText(Context context) {
		this(context, null);
	}

	public LoginEditText(Context context, AttributeSet attrs) {
		// Passing editTextStyle as the default gives the standard EditText look when no style is
		// set.
		this(context, attrs, android.R.attr.editTextStyle);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.ClearEditText, 0, 0);
		try {
			// Index 0 of the styleable, with a default of 0, so a field with no attribute gets
			// clear mode.
			mode = arr.getInt(0, 0);

			setupMode();
		} finally {
			// Recycled in finally so the TypedArray is returned even if setupMode throws.
			arr.recycle();
		}
	}

	private void setupMode() {
		if (mode == 0) {
			// Index 2 is the right drawable, so an icon set in XML is reused as the clear icon.
			clearIcon = getCompoundDrawables()[2];
			if (clearIcon == null) {//没有自定义图标,使用默认的删除图标
				clearIcon=android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.base_icon_delete);
			}
			// Bounds must be set by hand because setCompoundDrawables, unlike the
			// WithIntrinsicBounds form, uses the drawable's current bounds.
			clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());

			// Hidden at start; onFocusChange and onTextChanged show it once the field has focus
			// and text.
			setClearIconVisible(false);

			setOnFocusChangeListener(this);

			addTextChangedListener(this);
		}
		else if (mode == 1) {
			setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

			visibleIcon=android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.settings_icon_visible);
			hiddenIcon=android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.settings_icon_invisible);


			// The field starts masked, so it shows the "invisible" icon.
			currentIcon = hiddenIcon;

			updateCompoundIcon();
		}
	}

	/**
	 * Only the right slot changes; the left, top and bottom drawables are kept.
	 */
	private void updateCompoundIcon() {
		//设置图标边界
		currentIcon.setBounds(0, 0, currentIcon.getIntrinsicWidth(), currentIcon.getIntrinsicHeight());
		//讲右侧的图标设置为currentIcon
		setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], currentIcon, getCompoundDrawables()[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {

			// Skipped when there is no right icon, for example in mode 0 while the field is empty.
			if (getCompoundDrawables()[2] != null) {
				//动作范围
				boolean rangeCriteria = (event.getX() > (getWidth() - getTotalPaddingRight())) &&
						(event.getX() < (getWidth() - getPaddingRight()));

				// The hit zone is the strip between the text area's right edge and the right
				// padding: with a width of 600, paddingRight of 20 and totalPaddingRight of 68, it
				// runs from x = 532 to 580.
				if (rangeCriteria) {
					if (mode == 0) {
						// Clearing the text triggers onTextChanged with a length of 0, which
						// removes the clear icon.
						setText("");
					}
					else if (mode == 1) {
						if (passwordHidden) {
							// 改为明文显示
							currentIcon = visibleIcon;
							setTransformationMethod(HideReturnsTransformationMethod.getInstance());
						}
						else {
							//改为暗文显示
							currentIcon = hiddenIcon;
							setTransformationMethod(PasswordTransformationMethod.getInstance());
						}
						// Flipped after the icon and transformation are chosen, so the next tap
						// reverses this one.
						passwordHidden = !passwordHidden;

						updateCompoundIcon();
						// put cursor back to the end of password
						if (getText() != null && getText().length() > 0) {
							setSelection(getText().length());
						}
					}


				}
			}
		}


		// Always passed on, so cursor placement and focus still work after an icon tap.
		return super.onTouchEvent(event);
	}


	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Stored for onTextChanged. Mode 1 ignores focus changes; this listener is only registered
		// in mode 0.
		focused = hasFocus;
		if (hasFocus) {
			if (mode == 0) {
				setClearIconVisible(getText().length() > 0);
			}
		} else {
			if (mode == 0) {
				setClearIconVisible(false);
			}
		}
	}

	/**
	 * Passing null removes the right drawable; the other three slots are kept as they are.
	 */
	protected void setClearIconVisible(boolean value) {
		Drawable cIcon = value ? clearIcon : null;

		setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], cIcon, getCompoundDrawables()[3]);
	}


	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The super call keeps TextView's own handling. In mode 0 this method also runs as the
		// text watcher added in setupMode.
		super.onTextChanged(s, start, before, count);
		if (focused && mode == 0) {
			setClearIconVisible(s.length() > 0);
		}
	}





	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}



}
