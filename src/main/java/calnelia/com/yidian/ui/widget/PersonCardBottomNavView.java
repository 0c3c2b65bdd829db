/*
 * Bottom bar of a person card with three titles. init inflates the layout, reads optional title
 * texts and a followed flag from XML attributes, applies them and wires the click targets.
 * setIsFollowed switches the left slot between a follow prompt with an icon and a followed label.
 * Clicks go to the listener given to setOnPersonCardBottomNavListener; with no listener they are
 * dropped.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.listener.OnPressStateListener;

/**
 * Three-button bar. The left title's background maps to onLeftTitleClick, the centre title to
 * onCenterTitleClick and the right title to onRightTitleClick.
 */
public class PersonCardBottomNavView extends LinearLayout implements View.OnClickListener {

    private Context context;
    private TextView leftTitleView;
    private TextView centerTitleView;
    private TextView rightTitleView;
    private String leftTitle;
    private String centerTitle;
    private String rightTitle;
    /**
     * Holds only the state read from XML; later calls to setIsFollowed don't change it.
     */
    private boolean followed;
    private OnPressStateListener listener;
    private LinearLayout leftTitleBgLayout;

    public PersonCardBottomNavView(Context context) {
        this(context, null);
    }

    public PersonCardBottomNavView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PersonCardBottomNavView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.wg_person_card_bottom_nav_view, this);
        leftTitleView = (TextView) findViewById(R.id.person_card_bottom_nav_left_title);
        centerTitleView = (TextView) findViewById(R.id.person_card_bottom_nav_center_title);
        rightTitleView = (TextView) findViewById(R.id.person_card_bottom_nav_right_title);
        leftTitleBgLayout = (LinearLayout) findViewById(R.id.person_card_bottom_nav_left_title_bg);
        // Only attributes present in the XML are visited. getIndex returns each one's position in
        // the styleable array, and positions 0 to 3 are read as the left, centre and right titles
        // and the followed flag.
        TypedArray typedArray = this.context.obtainStyledAttributes(attrs, R.styleable.PersonCardBottomNavView);
        int count = typedArray.getIndexCount();
        int attr;
        for (int i = 0; i < count; i++) {
            attr = typedArray.getIndex(i);
            if (attr == 0) {
                leftTitle = typedArray.getString(attr);
            } else if (attr == 1) {
                centerTitle = typedArray.getString(attr);
            } else if (attr == 2) {
                rightTitle = typedArray.getString(attr);
            } else if (attr == 3) {
                followed = typedArray.getBoolean(attr, false);
            }
        }
        // Recycled before the setters run, since the values are already copied into fields.
        typedArray.recycle();
        // A title missing from XML stays null and its setter skips it, so the layout's own text
        // remains.
        setLeftTitle(leftTitle);
        setCenterTitle(centerTitle);
        setRightTitle(rightTitle);
        setIsFollowed(followed);
        // Left-side clicks are handled by leftTitleBgLayout below, not by this TextView.
        leftTitleView.setEnabled(false);
        leftTitleBgLayout.setOnClickListener(this);
        centerTitleView.setOnClickListener(this);
        rightTitleView.setOnClickListener(this);
    }

    /**
     * Null or empty titles are ignored, so the current text stays.
     */
    public void setLeftTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            leftTitleView.setText(title);
        }
    }

    public void setCenterTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            centerTitleView.setText(title);
        }
    }

    public void setRightTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            rightTitleView.setText(title);
        }
    }

    public void setIsFollowed(boolean isFollowed) {
        if (isFollowed) {
            // The followed state clears every compound drawable, which removes the add icon set by
            // the other branch.
            leftTitleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            leftTitleView.setText(getResources().getString(R.string.followed));
        } else {
            // setCompoundDrawables draws nothing without bounds, so the icon is first sized to its
            // intrinsic size; it then goes in the left slot.
            Drawable rightDrawable = ContextCompat.getDrawable(context, R.drawable.icon_add_tag_normal);
            rightDrawable.setBounds(0, 0, rightDrawable.getIntrinsicWidth(), rightDrawable.getIntrinsicHeight());
            leftTitleView.setCompoundDrawables(rightDrawable, null, null, null);
            leftTitleView.setCompoundDrawablePadding(context.getResources().getDimensionPixelOffset(R.dimen.space_8));
            leftTitleView.setText(getResources().getString(R.string.attention));
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference, and any other view is ignored.
        if (v == leftTitleBgLayout) {
            if (listener != null) {
                listener.onLeftTitleClick(v);
            }
        } else if (v == centerTitleView) {
            if (listener != null) {
                listener.onCenterTitleClick(v);
            }
        } else if (v == rightTitleView) {
            if (listener != null) {
                listener.onRightTitleClick(v);
            }
        }
    }

    public void setOnPersonCardBottomNavListener(OnPressStateListener listener) {
        this.listener = listener;
    }
}
