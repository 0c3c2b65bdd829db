/*
 * Steps NumberOrderView with its add and reduce buttons, with position 2 and a listener that
 * records "up@" or "down@" plus that position. At 0 the count and the reduce image are invisible,
 * and reduce changes nothing and reports nothing. One add shows both and reports "up@2"; a reduce
 * returns to 0, hides the count and reports "down@2". From 98, two adds stop at 99, and only the
 * first add is reported.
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
import calnelia.com.yidian.listener.OnViewDragListener;

/** The merchant goods stepper: from 0 (only "add" shown) up to 99, each real step reported. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NumberOrderViewTest {

    @Test
    public void stepsBetweenZeroAndNinetyNineHidingTheCountAtZero() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NumberOrderView view = new NumberOrderView(activity);
        // The listener receives this position, so every report ends in "@2".
        view.setPosition(2);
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
        View add = view.findViewById(R.id.wg_number_new_add_horizontal);
        View reduce = view.findViewById(R.id.wg_number_new_reduce_horizontal);
        View value = view.findViewById(R.id.wg_number_new_value);
        View reduceImage = view.findViewById(R.id.wg_number_new_reduce_horizontal_img);

        // MerchantHomeFragment resets a row with setNumber(0).
        view.setNumber(0);
        assertEquals(View.INVISIBLE, value.getVisibility());
        assertEquals(View.INVISIBLE, reduceImage.getVisibility());
        // At the lower bound 0, the listener is not called, which shows that a report is made only
        // when the number really changes.
        reduce.performClick();
        assertEquals(0, view.getNumber());
        assertEquals(0, events.size());

        add.performClick();
        assertEquals(1, view.getNumber());
        assertEquals(View.VISIBLE, value.getVisibility());
        assertEquals(View.VISIBLE, reduceImage.getVisibility());
        assertEquals("up@2", events.get(0));

        reduce.performClick();
        assertEquals(0, view.getNumber());
        assertEquals(View.INVISIBLE, value.getVisibility());
        assertEquals("down@2", events.get(1));

        // setNumber reports nothing, since events is still 2 here, so a total of 3 after two adds
        // means the add at 99 was blocked and unreported.
        view.setNumber(98);
        add.performClick();
        add.performClick();
        assertEquals(99, view.getNumber());
        assertEquals(3, events.size());
    }
}
