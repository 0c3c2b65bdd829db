/*
 * Builds a ClearEditText in a plain activity and lays it out 600 wide by 100 high. A single list
 * records both the outer touch listener and the clear-button listener, so their order can be
 * checked. The right-hand icon must appear only once the field holds text and has focus. An
 * ACTION_UP at x=590 then empties the field and fires only the clear listener. At x=10, or once
 * the icon is gone, the touch reaches the outer listener instead.
 */
package calnelia.com.yidian.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The clear icon shows only while focused with text; lifting a finger on it empties the field. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClearEditTextTest {

    @Test
    public void clearIconFollowsFocusAndTextAndClearsOnTap() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ClearEditText edit = new ClearEditText(activity);
        activity.setContentView(edit);
        // A fixed layout gives the view a width, so x=590 falls within the icon's area at the
        // right edge and x=10 falls well away from it.
        edit.layout(0, 0, 600, 100);
        final List<String> events = new ArrayList<>();
        edit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                events.add("touch");
                // Returning false lets the field carry on with its own touch handling after the
                // event is recorded.
                return false;
            }
        });
        edit.setmClearBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                events.add("cleared");
            }
        });

        edit.setText("13800000000");
        // Index 2 of the compound drawables is the right one; having text alone, without focus,
        // does not show it.
        assertNull(edit.getCompoundDrawables()[2]);
        assertTrue(edit.requestFocus());
        assertNotNull(edit.getCompoundDrawables()[2]);

        // A touch away from the icon goes to the screen's own listener and keeps the text.
        edit.dispatchTouchEvent(up(10));
        assertEquals("13800000000", edit.getText().toString());
        assertEquals("touch", events.get(0));

        edit.dispatchTouchEvent(up(590));
        assertEquals("", edit.getText().toString());
        assertEquals("cleared", events.get(1));
        // Exactly two events show that the tap on the icon did not also reach the outer touch
        // listener.
        assertEquals(2, events.size());
        // Emptying the text hides the icon, which is why the next tap at the same spot counts as
        // an ordinary touch.
        assertNull(edit.getCompoundDrawables()[2]);

        // With no icon shown, the same spot is an ordinary touch.
        edit.dispatchTouchEvent(up(590));
        assertEquals("touch", events.get(2));
    }

    static MotionEvent up(float x) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, y is 50 (the middle of the 100-high layout) and
        // the meta state is 0, so only x varies between calls.
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 50, 0);
    }
}
