/*
 * Builds two OperationButton widgets from Robolectric attribute sets inside a set-up Activity and
 * gives both the same listener. The listener appends to one list that both widgets share, so the
 * assertions read the order of clicks across both widgets.
 */
package calnelia.com.yidian.ui.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import calnelia.com.yidian.R;
import calnelia.com.yidian.listener.OnViewAttachListener;

/**
 * The cart's bottom bar: its XML attributes, read by their position in R.styleable.OperationButton,
 * fill the right fields; the pay button and the select-all box report clicks, the total only when left
 * clicks are on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OperationButtonTest {

    @Test
    public void attributesLandInTheirFieldsAndClicksFollowLeftClickDisabled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The list must be final so the anonymous listener below can capture it. It outlives the
        // first widget and keeps collecting events from the second.
        final List<String> events = new ArrayList<>();
        OnViewAttachListener listener = new OnViewAttachListener() {
            @Override
            public void onViewClick(View v) {
                events.add("left");
            }

            @Override
            public void onRightButtonClick(View v) {
                events.add("right");
            }
        };

        // ob_l_leftClickDisabled is set here, and ob_d_leftLayoutVisible is not. Even so, the
        // check box and the left layout are expected to be visible.
        OperationButton bag = new OperationButton(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ob_a_topTitle, "Total")
                .addAttribute(R.attr.ob_b_bottomTitle, "Back")
                .addAttribute(R.attr.ob_c_rightButtonText, "Pay")
                .addAttribute(R.attr.ob_l_leftClickDisabled, "true")
                .build());
        bag.setOperationButtonClickListener(listener);
        assertEquals("Total", bag.getTotal().getText().toString());
        assertEquals("Back", bag.getvLeftBottom().getText().toString());
        assertEquals("Pay", bag.getvRightButton().getText().toString());
        View checkBox = bag.findViewById(R.id.operation_button_left_all_checkBox);
        assertEquals(View.VISIBLE, checkBox.getVisibility());
        assertEquals(View.VISIBLE, bag.getLefLayout().getVisibility());

        // With left clicks disabled, taps on the total and on the left layout are expected to
        // reach no callback.
        bag.getTotal().performClick();
        bag.getLefLayout().performClick();
        assertEquals(0, events.size());
        // The check box click is expected to arrive as onViewClick and the pay button as
        // onRightButtonClick, which gives the list "[left, right]".
        checkBox.performClick();
        bag.getvRightButton().performClick();
        assertEquals("[left, right]", events.toString());

        // This widget is built without ob_l_leftClickDisabled, so its check box is expected to be
        // GONE and its total to report clicks.
        OperationButton plain = new OperationButton(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ob_d_leftLayoutVisible, "true")
                .build());
        plain.setOperationButtonClickListener(listener);
        assertEquals(View.GONE, plain.findViewById(R.id.operation_button_left_all_checkBox).getVisibility());
        plain.getTotal().performClick();
        // This is index 2 because the first widget already added two events to the shared list.
        assertEquals("left", events.get(2));
    }
}
