/*
 * Builds one option tile for creating a party, which can show a label, a label with an icon, a
 * date row or an hour row. XML attributes pick which parts become visible and supply the label and
 * the selected and unselected icons. Afterwards the set*Selected methods restyle the background,
 * arrow and text colours, and setDate and setHour fill the time fields. The display-mode setters
 * only ever make views visible, so any part not switched on keeps the visibility from the inflated
 * layout.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.util.DateUtils;

import java.util.Date;

public class CreatePartyChoseItem extends LinearLayout {

	private ImageView imgType, arrowImg;
	private TextView typeName, yearText, monthText, dayText, hourText;
	private LinearLayout body, timeSelectBody, timeSelectItemBody;

	/**
	 * Display flags read from attributes; each stays false when its attribute is absent.
	 */
	private boolean textOnly = false, textAndImg = false, timeSelectOnly = false, hourOnly = false;
	private String text;
	private int selectedImgRes, unselectedImgRes;
	/**
	 * Whether the tile starts in the selected colours.
	 */
	private boolean choiceTypeSelected;

	/**
	 * Public and reassigned in initView; used for colour lookups.
	 */
	public Context context;

	public CreatePartyChoseItem(Context context) {
		this(context, null);
	}

	public CreatePartyChoseItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CreatePartyChoseItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView(context, attrs);
	}

	public void initView(Context context, AttributeSet attrs) {
		this.context = context;
		LayoutInflater.from(this.context).inflate(R.layout.wg_create_party_chose_item, this);

		body = (LinearLayout) findViewById(R.id.party_create_item_body);
		timeSelectBody = (LinearLayout) findViewById(R.id.party_create_time_select_body);
		timeSelectItemBody = (LinearLayout) findViewById(R.id.party_create_item_time_select_body);
		imgType = (ImageView) findViewById(R.id.party_create_item_type_img);
		typeName = (TextView) findViewById(R.id.party_create_item_type_name);
		yearText = (TextView) findViewById(R.id.party_create_item_year);
		monthText = (TextView) findViewById(R.id.party_create_item_month);
		dayText = (TextView) findViewById(R.id.party_create_item_day);
		hourText = (TextView) findViewById(R.id.party_create_item_hour);
		arrowImg = (ImageView) findViewById(R.id.party_create_time_select_img);

		// Only attributes present in XML are visited; getIndex returns each one's slot in the
		// CreatePartyChoseItem styleable, so the numbers below follow that declared order: 0 text
		// only, 1 text and image, 2 time select, 3 hour only, 4 selected, 5 label, 6 selected
		// icon, 7 unselected icon.
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CreatePartyChoseItem);

		int indexCount = array.getIndexCount();
		int index;
		for (int i = 0; i < indexCount; i++) {
			index = array.getIndex(i);
			if (index == 0) {
				textOnly = array.getBoolean(index, false);
			}
			if (index == 1) {
				textAndImg = array.getBoolean(index, false);
			} else if (index == 2) {
				timeSelectOnly = array.getBoolean(index, false);
			} else if (index == 3) {
				hourOnly = array.getBoolean(index, false);
			} else if (index == 4) {
				choiceTypeSelected = array.getBoolean(index, false);
			} else if (index == 5) {
				text = array.getString(index);
			} else if (index == 6) {
				// A missing icon attribute leaves the resource id at 0.
				selectedImgRes = array.getResourceId(index, 0);
			} else if (index == 7) {
				unselectedImgRes = array.getResourceId(index, 0);
			}
		}
		array.recycle();

		// The icons must be read before setChoiceTypeColor, which picks one of them.
		setIsTextOnly(textOnly);
		setIsHourOnly(hourOnly);
		setIsTextAndImg(textAndImg);
		setIsHourOnly(hourOnly);
		setIsTimeSelectOnly(timeSelectOnly);
		setText(text);
		setChoiceTypeColor(choiceTypeSelected);
	}

	public void setIsTextOnly(boolean flag) {
		if (flag) {
			typeName.setVisibility(View.VISIBLE);
		}
	}

	public void setIsTextAndImg(boolean flag) {
		if (flag) {
			imgType.setVisibility(View.VISIBLE);
			typeName.setVisibility(View.VISIBLE);
			// The label gets no left padding, so it sits right after the icon, and the space_20
			// dimension on the other three sides.
			int padding = getResources().getDimensionPixelOffset(R.dimen.space_20);
			typeName.setPadding(0, padding, padding, padding);
		}
	}

	public void setIsTimeSelectOnly(boolean flag) {
		if (flag) {
			timeSelectItemBody.setVisibility(View.VISIBLE);
			timeSelectBody.setVisibility(View.VISIBLE);
		}
	}

	public void setIsHourOnly(boolean flag) {
		if (flag) {
			hourText.setVisibility(View.VISIBLE);
			timeSelectBody.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Null or empty text is ignored, leaving the layout's label.
	 */
	public void setText(String text) {
		if (text != null && text.length() > 0) {
			typeName.setText(text);
		}
	}

	/**
	 * Zero is ignored so the current image stays.
	 */
	public void setImgLeft(int imgLeftRes) {
		if (imgLeftRes != 0) {
			imgType.setImageResource(imgLeftRes);
		}
	}

	/**
	 * Selected gives a green background, white label and the selected icon; otherwise gray
	 * background, light gray label and the unselected icon.
	 */
	public void setChoiceTypeColor(boolean isSelect) {
		if (isSelect) {
			body.setBackgroundResource(R.drawable.rect_green);
			typeName.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.white));
			imgType.setImageResource(selectedImgRes);
		} else {
			body.setBackgroundResource(R.drawable.rect_gray);
			typeName.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.light_gray));
			imgType.setImageResource(unselectedImgRes);
		}
	}

	/**
	 * Selected gives a gold-bordered background and blue year, month and day text; otherwise the
	 * gray background and light gray text.
	 */
	public void setDateSelected(boolean is) {
		if (is) {
			body.setBackgroundResource(R.drawable.rect_gold_broder);
			arrowImg.setImageResource(R.drawable.icon_time_arrow_highlight);
			yearText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.blue_theme));
			monthText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.blue_theme));
			dayText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.blue_theme));
		} else {
			body.setBackgroundResource(R.drawable.rect_gray);
			arrowImg.setImageResource(R.drawable.icon_time_arrow_highlight);
			yearText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.light_gray));
			monthText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.light_gray));
			dayText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.light_gray));
		}
	}

	/**
	 * Same scheme as setDateSelected but colours only the hour text.
	 */
	public void setHourSelected(boolean isSelected) {
		if (isSelected) {
			body.setBackgroundResource(R.drawable.rect_gold_broder);
			arrowImg.setImageResource(R.drawable.icon_time_arrow_highlight);
			hourText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.blue_theme));
		} else {
			body.setBackgroundResource(R.drawable.rect_gray);
			arrowImg.setImageResource(R.drawable.icon_time_arrow_highlight);
			hourText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.light_gray));
		}
	}

	/**
	 * Slices the formatted date at fixed offsets: characters 0 to 3 as year, 5 to 6 as month and 8
	 * to 9 as day, so formatDate must yield at least ten characters with one-character separators
	 * at 4 and 7.
	 */
	public void setDate(Date date) {
		String dateStr = calnelia.com.yidian.util.DateUtils.formatDate(date);
		yearText.setText(dateStr.substring(0, 4));
		monthText.setText(dateStr.substring(5, 7));
		dayText.setText(dateStr.substring(8, 10));
	}

	public void setHour(Date date) {
		String hourStr = DateUtils.formatTime(date.getTime());
		hourText.setText(hourStr);
	}

	/**
	 * Exposes the container shown by the time-select and hour modes.
	 */
	public LinearLayout getmChoseTimeBody() {
		return timeSelectBody;
	}

}
