/*
 * Walks the first screens by simulated touches and asserts that each control is laid out on a 360
 * by 740 dp screen with native graphics. shown collects every fault from a recursive walk of a
 * window's views and fails once, listing them all. check treats a view as a control when it has an
 * id, is clickable and is not an AdapterView. It requires a size, and a full, uncut on-screen
 * rectangle unless the view sits inside a scrolling container.
 */
package calnelia.com.yidian.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;

import calnelia.com.yidian.AppRun;
import calnelia.com.yidian.R;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.util.AppDataStore;

/**
 * The screens near the start on a phone of 360 by 740 dp, drawn natively, reached by taps from the
 * launcher: each control tapped and each one a screen shows must have a size and lie on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest {

    /** Every control the window shows that has an id: a size, and within the window unless it scrolls. */
    private static void shown(View window) {
        // Faults are collected first, so a failure lists every offending id, one per line.
        List<String> faults = new ArrayList<>();
        check(window, false, faults);
        assertEquals(String.join("\n", faults), 0, faults.size());
    }

    private static void shown(Activity screen) {
        shown(screen.getWindow().getDecorView());
    }

    /** Back on the main screen, a second later: the navigator takes no tap in the second after it opened one. */
    private static void backTo(AppRun run, MainActivity main) {
        run.back(main);
        // Advances the main looper by one second of simulated time before the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void check(View v, boolean scrolls, List<String> faults) {
        // An invisible or gone view skips its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // a list is no control of its own (an empty one may be 0 px): its rows are checked
        if (v.getId() != View.NO_ID && v.isClickable() && !(v instanceof AdapterView)) {
            Rect seen = new Rect();
            String name = v.getResources().getResourceEntryName(v.getId());
            // Size is checked first. Outside scrolling containers the visible rectangle must equal
            // the full size, e.g. a 100 by 48 px button clipped to a 20 px visible height fails as
            // cut.
            if (v.getWidth() == 0 || v.getHeight() == 0) {
                faults.add(name + " is 0 px");
            } else if (!scrolls && !(v.getGlobalVisibleRect(seen) && seen.width() == v.getWidth()
                    && seen.height() == v.getHeight())) {
                faults.add(name + " is off the screen or cut");
            }
        }
        if (v instanceof ViewGroup) {
            // Once inside a scroll view, list, horizontal scroll or pager, every descendant is
            // exempt from the on-screen check.
            boolean inner = scrolls || v instanceof ScrollView || v instanceof AbsListView
                    || v instanceof HorizontalScrollView || v instanceof ViewPager;
            // A pager child counts as its current page when its left edge equals the pager's
            // scroll offset.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View child = ((ViewGroup) v).getChildAt(i);
                // a pager shows only its current page
                if (!(v instanceof ViewPager) || child.getLeft() == v.getScrollX()) {
                    check(child, inner, faults);
                }
            }
        }
    }

    @Test
    public void theStartTabsSignInAndMeAreReachedByTouch() throws Exception {
        AppRun run = AppRun.start();
        // City data must be loaded before the guide's last button is tapped.
        assertTrue(run.idleUntil(10000, () -> AppDataStore.getInstance(run.app).hasCities()));
        run.tap(run.launchToGuideEnd());
        MainActivity main = run.next(MainActivity.class);

        run.tap(main.findViewById(R.id.main_tab_party));
        assertTrue(run.idleUntil(10000, () -> PartyJobsTest.tiles(main).size() == 2));
        shown(main);
        run.tap(PartyJobsTest.tiles(main).get("Friday movie"));
        Activity party = run.next(PartyDetailNewActivity.class);
        assertTrue(run.idleUntil(10000, () -> PartyJobsTest.shows(run, R.id.new_party_detail_user_des, "Friday movie")));
        shown(party);
        run.back(main);
        run.tap(main.findViewById(R.id.main_tab_message));
        // Before sign-in, the message tab shows its error layout.
        assertTrue(main.findViewById(R.id.session_error_layout).isShown());
        shown(main);
        run.tap(main.findViewById(R.id.main_tab_home));
        AdapterView<?> merchants = (AdapterView<?>) main.findViewById(R.id.hot_merchant_banner_grid_view);
        // Both the adapter count and the laid-out rows must reach two before sizes are checked.
        assertTrue(run.idleUntil(10000, () -> merchants.getAdapter() != null && merchants.getAdapter().getCount() == 2 && merchants.getChildCount() == 2));
        shown(main);
        run.tap(merchants.getChildAt(0));
        Activity merchant = run.next(MerchantHome2Activity.class);
        assertTrue(run.idleUntil(10000, () -> "Pearl River Dim Sum".equals(((TextView)
                merchant.findViewById(R.id.merchant_home_header_view_merchant_name)).getText().toString())));
        shown(merchant);
        backTo(run, main);

        run.tap(main.findViewById(R.id.main_tab_me));
        MeActivity me = run.next(MeActivity.class);
        shown(me);
        // The "me" screen's error button raises a sign-in dialog, whose positive button leads to
        // the login screen.
        run.tap(me.findViewById(R.id.btn_error));
        Dialog login = ShadowDialog.getLatestDialog();
        shown(login.getWindow().getDecorView());
        run.tap(((AlertDialog) login).getButton(DialogInterface.BUTTON_POSITIVE));
        shown(run.next(LoginActivity.class));
        run.type(R.id.phone_login_phone, "13900000001");
        run.type(R.id.phone_login_pwd, "seed1234");
        run.tap(run.current.findViewById(R.id.btn_login_submit));
        assertTrue(run.idleUntil(10000, () -> AppContext.getInstance().isLogin()));
        // the "me" screen shown before signing in keeps asking for it: back, and "me" again
        backTo(run, main);
        run.tap(main.findViewById(R.id.main_tab_me));
        MeActivity mine = run.next(MeActivity.class);
        // The freshly opened "me" screen shows its root content once signed in.
        assertTrue(mine.findViewById(R.id.me_root).isShown());
        shown(mine);
        run.tap(mine.findViewById(R.id.setting_orders));
        shown(run.next(MyOrdersActivity.class));
    }
}
