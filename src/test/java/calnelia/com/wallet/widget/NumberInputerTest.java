/*
 * Drives NumberInputer's input field one character at a time and checks three things: the row of
 * digit boxes, the code the widget keeps, and the events its listener gets. Input stops at six
 * digits, and the full event fires once. clearInput then empties both the code and the boxes and
 * reports not-full and not-finished.
 */
package calnelia.com.wallet.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The pay-password boxes: six digits at most, full (so WalletPayActivity pays) once when the sixth comes in, cleared for a retry. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NumberInputerTest {

    @Test
    public void sixDigitsFinishOnceAndClearStartsOver() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NumberInputer inputer = new NumberInputer(activity);
        // Each callback appends a tagged string, so the test can check afterwards the order and
        // the number of times each event fired.
        final List<String> events = new ArrayList<>();
        inputer.setOnInputListener(new NumberInputer.OnInputListener() {
            @Override
            public void onInputChanged(boolean isInputFull) {
                events.add("changed:" + isInputFull);
            }

            @Override
            public void onInputFinished(boolean finished) {
                events.add("finished:" + finished);
            }
        });
        // The casts rely on the widget's layout: the input field is child 0 and the row of digit
        // boxes is child 1.
        EditText field = (EditText) inputer.getChildAt(0);
        LinearLayout boxes = (LinearLayout) inputer.getChildAt(1);

        // Appending one character at a time makes each digit a separate text change, as typing
        // does.
        for (char c : "12345".toCharArray()) {
            field.append(String.valueOf(c));
        }
        assertFalse(inputer.isInputFinished());
        // After five digits, boxes 0 to 4 show the dot and box 5 is still blank.
        assertEquals("●", ((TextView) boxes.getChildAt(4)).getText().toString());
        assertEquals("", ((TextView) boxes.getChildAt(5)).getText().toString());

        field.append("6");
        // The seventh digit is dropped, so the code stays 123456.
        field.append("7");
        assertEquals("123456", inputer.getInputCode());
        assertTrue(inputer.isInputComplete());
        // There is exactly one finished:true, so the extra digit did not fire a second finish.
        assertEquals(1, Collections.frequency(events, "finished:true"));
        assertEquals("●", ((TextView) boxes.getChildAt(5)).getText().toString());

        inputer.clearInput();
        assertEquals("", inputer.getInputCode());
        // clearInput's last two events are changed:false then finished:false, in that order.
        assertEquals("[changed:false, finished:false]", events.subList(events.size() - 2, events.size()).toString());
        assertEquals("", ((TextView) boxes.getChildAt(0)).getText().toString());
    }
}
