/*
 * Inflates every layout found by reflection on R.layout, inside a themed AppCompat activity with
 * Fresco started, and collects each failure's innermost cause into one list. The test passes only
 * when that list is empty. Layouts named in NEEDS_RUNNING_APP may fail, but only with a
 * NullPointerException raised from AppContext.getInstance() or AppHolder.getContext(). Any other
 * error in those layouts is also reported.
 */
package calnelia.com.yidian.res;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import calnelia.com.yidian.R;

/**
 * Every layout inflates with the classes it names. The widgets of a few layouts read the running app
 * (AppContext, whose start stops at the app's signature check on this host): those may fail only for that.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutsTest {

    /**
     * Names as they appear among R.layout's field names; one of these layouts that inflates
     * without error also passes.
     */
    private static final Set<String> NEEDS_RUNNING_APP = new HashSet<>(Arrays.asList(
            "activity_chatting", "activity_edit_story", "user_share_album", "activity_party_invite_number",
            "activity_party_time_chose", "activity_personal_card", "content_hot_feeds_header",
            "dialog_message_video_tip", "fragment_hot_feeds_new", "wg_orders_map_view",
            "wg_party_time_scroll_selector_layout"));

    @Test
    public void everyLayoutInflates() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        // Fresco has to be initialized before a layout holding a Fresco image view can be
        // inflated.
        Fresco.initialize(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failed = new ArrayList<>();
        for (Field field : R.layout.class.getFields()) {
            String error = null;
            try {
                // Each layout gets a fresh parent with attachToRoot true, so the root element's
                // layout params are resolved against a real parent.
                inflater.inflate(field.getInt(null), new FrameLayout(activity), true);
            } catch (Throwable t) {
                // Inflation wraps widget constructor errors in outer exceptions; walking to the
                // deepest cause puts the real exception class and message into the report, and the
                // allow-list test matches on that text.
                Throwable c = t;
                while (c.getCause() != null) c = c.getCause();
                error = c.toString();
            }
            if (NEEDS_RUNNING_APP.contains(field.getName())) {
                if (error != null && !(error.contains("NullPointerException")
                        && (error.contains("AppContext.getInstance()") || error.contains("AppHolder.getContext()")))) {
                    failed.add(field.getName() + " should need only the running app: " + error);
                }
            } else if (error != null) {
                failed.add(field.getName() + ": " + error);
            }
        }
        // Runs the work the inflated views posted to the main looper, so it is executed within
        // this test.
        shadowOf(Looper.getMainLooper()).idle();
        // The joined failures serve as the assertion message, so one run lists every failing
        // layout.
        assertEquals(String.join("\n", failed), 0, failed.size());
    }
}
