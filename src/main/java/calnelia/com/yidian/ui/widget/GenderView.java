/*
 * Inflates a selectable row holding a title, an optional icon, a radio button and two divider
 * lines, then applies the title, divider mode and checked state read from XML attributes. The
 * setters init uses are public, so callers can change the same state later, while setPartyTypeData
 * and setBankTypeData fill the row from a bean in one call. getIsChecked returns the field that
 * setIsChecked writes together with the radio button.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.BankTypeInfo;
import calnelia.com.yidian.bean.PartyTypeInfo;
import calnelia.com.yidian.util.ImageUtils;

public class GenderView extends LinearLayout implements View.OnClickListener {

    private Context context;

    private TextView titleView;
    private View line1, line2;
    private RadioButton radioButton;
    private SimpleDraweeView iconView;


    private String title;
    private String lineStatus;//底部的水平线状态
    /**
     * These are compile-time constants, which lets setLineStauts use them as switch case labels; a
     * status string must equal one of them exactly to have any effect.
     */
    private final String bottomLongStatus = "BOTTOM_LONG";
    private final String bottomShortStatus = "BOTTOM_SHORT";
    private final String hideStatus = "HIDE";

    private boolean isChecked = false;


    public GenderView(Context context) {
        this(context, null);
    }

    public GenderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors delegate here, so inflation and attribute parsing run once per
     * instance.
     */
    public GenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // Passing this as root attaches the inflated views as children, so the findViewById calls
        // below search them.
        LayoutInflater.from(this.context).inflate(R.layout.wg_gender, this);
        titleView = (TextView) findViewById(R.id.gender_title);
        line1 = findViewById(R.id.gender_line1);
        line2 = findViewById(R.id.gender_line2);
        radioButton = (RadioButton) findViewById(R.id.gender_right);
        iconView = (SimpleDraweeView) findViewById(R.id.gender_img);


        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GenderView);
        int index = typedArray.getIndexCount();
        // getIndex gives the position within the GenderView styleable array, so 0, 1 and 2 follow
        // its declared order; attributes absent from XML are skipped, leaving null title, null
        // status and false.
        for (int i = 0; i < index; i++) {
            int j = typedArray.getIndex(i);
            if (j == 0) {
                title = typedArray.getString(0);
            } else if (j == 1) {
                lineStatus = typedArray.getString(j);
            } else if (j == 2) {
                isChecked = typedArray.getBoolean(j, false);
            }
        }
        typedArray.recycle();

        // Runs even when attributes were absent: a null title still makes the title view visible
        // with empty text, and a null status leaves the lines as the layout defines them.
        setTitle(title);
        setLineStauts(lineStatus);
        setIsChecked(isChecked);
    }

    public boolean getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
        radioButton.setChecked(this.isChecked);
    }

    /**
     * Cases only switch views on or off: BOTTOM_LONG shows line1 without hiding line2, so changing
     * modes can leave both lines visible, and HIDE clears both. Empty, null or unrecognised values
     * change nothing.
     */
    public void setLineStauts(String lineStatus) {
        if (!TextUtils.isEmpty(lineStatus)) {
            switch (lineStatus) {
                case bottomLongStatus:
                    line1.setVisibility(VISIBLE);
                    break;
                case bottomShortStatus:
                    line2.setVisibility(VISIBLE);
                    break;
                case hideStatus:
                    line1.setVisibility(GONE);
                    line2.setVisibility(GONE);
                    break;
            }
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(VISIBLE);
    }


    @Override
    public void onClick(View v) {
    }

    /**
     * info must be non-null. The radio button and the lines keep their current state.
     */
    public void setPartyTypeData(PartyTypeInfo info) {
        ImageUtils.loadImage(iconView, info.getTypeIcon());
        iconView.setVisibility(VISIBLE);
        titleView.setText(info.getTypeName());
    }

    public void setBankTypeData(BankTypeInfo info) {
        titleView.setText(info.getBankName());
        titleView.setTextColor(getResources().getColor(R.color.new_theme_dark));

        // Going through setIsChecked keeps the field and the radio button in agreement.
        setIsChecked(info.isCheck());

        line1.setVisibility(VISIBLE);
        // The cast requires line1's parent to be a LinearLayout; the margin edit takes effect only
        // once setLayoutParams below applies it.
        LinearLayout.LayoutParams lp = (LayoutParams) line1.getLayoutParams();
        radioButton.setButtonDrawable(R.drawable.selector_radio_check_black);

        lp.setMargins(getResources().getDimensionPixelOffset(R.dimen.space_32), 0, 0, 0);
        line1.setLayoutParams(lp);

    }
}
