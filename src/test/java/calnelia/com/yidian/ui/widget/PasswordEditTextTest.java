/*
 * Lays out a PasswordEditText in a set-up Activity and drives it with touch-up events from
 * ClearEditTextTest.up. After each event it checks the input type, the caret and the right-hand
 * compound drawable.
 */
package calnelia.com.yidian.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.text.InputType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The eye icon on a password field: shown while focused, each tap on it flips masked and plain text. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PasswordEditTextTest {

    /**
     * Masked means text with the password variation. The unmasked state the test expects is
     * TYPE_CLASS_TEXT alone, with that variation bit cleared.
     */
    private static final int MASKED = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;

    @Test
    public void tapOnIconTogglesMaskingAndKeepsCursorAtEnd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PasswordEditText edit = new PasswordEditText(activity);
        edit.setInputType(MASKED);
        activity.setContentView(edit);
        // Without an explicit layout the view has no width. Giving it 600 px lets a touch at 590
        // land near the right edge, where the icon sits.
        edit.layout(0, 0, 600, 100);
        edit.setText("secret1");

        // Index 2 of getCompoundDrawables is the right drawable. It is absent until the field
        // gains focus.
        assertNull(edit.getCompoundDrawables()[2]);
        assertTrue(edit.requestFocus());
        assertNotNull(edit.getCompoundDrawables()[2]);

        // A touch near the left edge, away from the icon, must leave the masking as it was.
        edit.dispatchTouchEvent(ClearEditTextTest.up(10));
        assertEquals(MASKED, edit.getInputType());

        edit.dispatchTouchEvent(ClearEditTextTest.up(590));
        assertEquals(InputType.TYPE_CLASS_TEXT, edit.getInputType());
        // Seven is the length of "secret1", so after the flip the caret sits at the end of the
        // text.
        assertEquals(7, edit.getSelectionStart());
        assertNotNull(edit.getCompoundDrawables()[2]);

        edit.dispatchTouchEvent(ClearEditTextTest.up(590));
        assertEquals(MASKED, edit.getInputType());
        assertEquals("secret1", edit.getText().toString());
    }
}
