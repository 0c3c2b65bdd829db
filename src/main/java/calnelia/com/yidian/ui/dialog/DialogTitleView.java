/*
 * Inflates a dialog header layout into this FrameLayout and exposes its title, subtitle, button
 * row and divider as public fields for callers to fill. Every constructor runs the same inflation,
 * so all four fields are bound once construction returns. setMode then chooses between two looks:
 * a compact 16dp title with half padding and an emptied, visible button row, or a 22dp title with
 * full padding.
 */
package calnelia.com.yidian.ui.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import calnelia.com.yidian.R;

public class DialogTitleView extends FrameLayout {

    public TextView titleView;
    public TextView subtitleView;
    public LinearLayout buttonWell;
    public View divider;

    public DialogTitleView(Context context) {
        super(context);
        initViews();
    }

    public DialogTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DialogTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_dialog_header, this);

        titleView = (TextView) findViewById(R.id.title_tv);
        subtitleView = (TextView) findViewById(R.id.subtitle_tv);
        buttonWell = (LinearLayout) findViewById(R.id.button_well);
        divider = findViewById(R.id.title_divder);
    }

    /**
     * The padding is read from resources on each call, so switching away from mode 1 restores the
     * full value. Any value other than 1 takes the 22dp branch. Example: a 24px dimension gives
     * 12px padding on every side in mode 1.
     */
    public void setMode(int model) {
        int padding = (int) getContext().getResources().getDimension(R.dimen.global_dialog_padding);
        // mode 1: compact header with a smaller title
        if (model == 1) {
            buttonWell.removeAllViews();
            buttonWell.setVisibility(View.VISIBLE);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
            padding = padding/2;
        } else {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
        }
        titleView.setPadding(padding,padding,padding,padding);
    }

}
