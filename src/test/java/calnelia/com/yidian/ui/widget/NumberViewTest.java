/*
 * Steps a NumberView built from its own layout, with position 3 and a listener that records each
 * change as "up@3" or "down@3". The number starts at 1, and reduce at 1 neither moves it nor
 * reports. After 100 add clicks, the number and its text both read 99. Only 98 steps are reported,
 * and one reduce then gives 98 and reports "down@3".
 */
package calnelia.com.yidian.ui.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import calnelia.com.yidian.R;
import calnelia.com.yidian.listener.OnViewDragListener;

/** The stepper inflated from its own layout: clicks move its number between 1 and 99 and report each change. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NumberViewTest {

    @Test
    public void clicksStepTheNumberWithinItsBoundsAndReportEachStep() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NumberView view = new NumberView(activity);
        view.setPosition(3);
        final List<String> events = new ArrayList<>();
        view.setOnNumberClickListener(new OnViewDragListener() {
            @Override
            public void onMinusClick(View v, int position) {
                events.add("down@" + position);
            }

            @Override
            public void onPlusClick(View v, int position) {
                events.add("up@" + position);
            }
        });
        View add = view.findViewById(R.id.wg_number_add);
        View reduce = view.findViewById(R.id.wg_number_reduce);

        // At the lower bound of 1, reduce leaves the number unchanged and reports nothing.
        reduce.performClick();
        assertEquals(1, view.getNumber());
        assertEquals(0, events.size());

        // From 1, the first 98 clicks reach 99; the last two hit the upper bound, hence 98 reports
        // rather than 100.
        for (int i = 0; i < 100; i++) {
            add.performClick();
        }
        assertEquals(99, view.getNumber());
        // The value's text view is checked too, so the shown number must match getNumber.
        assertEquals("99", ((TextView) view.findViewById(R.id.wg_number_value)).getText().toString());
        assertEquals(98, events.size());
        assertEquals("up@3", events.get(0));

        reduce.performClick();
        assertEquals(98, view.getNumber());
        assertEquals("down@3", events.get(events.size() - 1));
    }
}
