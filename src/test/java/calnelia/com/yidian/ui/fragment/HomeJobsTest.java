/*
 * Drives the home tab end to end through AppRun, using the app's own start-up and the responses
 * that the harness serves. The launch helper waits until the city data is in place and then goes
 * to MainActivity. The withHotUsers helper launches once more when the hot-user list has not
 * filled in time. The first test checks the section counts and share titles, then opens a user
 * card. The second writes settings before launch so that every section comes back empty, then
 * accepts the city dialog and expects the default city. The third reads the banner page's links
 * and feeds them to the web view's client, which opens a merchant and then a share.
 */
package calnelia.com.yidian.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;

import calnelia.com.yidian.AppRun;
import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.ShareInfo;
import calnelia.com.yidian.global.SettingsStore;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.activity.MainActivity;
import calnelia.com.yidian.ui.activity.MerchantHome2Activity;
import calnelia.com.yidian.ui.activity.ShareDetailActivity;
import calnelia.com.yidian.ui.activity.PersonalCard3Activity;
import calnelia.com.yidian.util.AppDataStore;

/** H1: the home tab's sections for the city, and the empty city's reset to the default one. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class HomeJobsTest {

    /**
     * An adapter view with no adapter yet counts as 0, so this can be polled safely before the
     * data arrives.
     */
    private static int count(MainActivity main, int id) {
        AdapterView<?> v = (AdapterView<?>) main.findViewById(id);
        return v.getAdapter() == null ? 0 : v.getAdapter().getCount();
    }

    /**
     * The launcher, once the start-up wiring has filled the city database: the splash asks for the
     * hot users near the saved city at once and asks nothing while the city isn't there yet.
     */
    public static MainActivity launch(AppRun run) {
        // Fails the test at once if the city data is still missing at the limit of 10000, rather
        // than launching against an empty table.
        assertTrue(run.idleUntil(10000, () -> AppDataStore.getInstance(run.app).hasCities()));
        return run.launchToMain(MainActivity.class);
    }

    /**
     * The home tab's hot users, which the splash loads and keeps: when they came only after the
     * tab showed (the guide was tapped at once), they show when the app is opened again.
     */
    private static MainActivity withHotUsers(AppRun run, MainActivity main) {
        ViewGroup users = (ViewGroup) main.findViewById(R.id.hot_users_users_list_new);
        // If the list does not reach two children within 5000, a new MainActivity is launched and
        // returned, so callers must use the returned instance rather than the one passed in.
        return run.idleUntil(5000, () -> users.getChildCount() == 2) ? main : launch(run);
    }

    @Test
    public void homeTabShowsTheCitysUsersPartiesSharesAndOpensACard() throws Exception {
        AppRun run = AppRun.start();
        MainActivity main = withHotUsers(run, launch(run));
        ViewGroup users = (ViewGroup) main.findViewById(R.id.hot_users_users_list_new);
        // Both the party grid and the share list must reach two items each before the titles are
        // read.
        assertTrue(run.idleUntil(10000, () -> count(main, R.id.wg_party_activities_grid_view_layout) == 2
                && count(main, R.id.hot_feeds_new_hot_list) == 2));
        AdapterView<?> shares = (AdapterView<?>) main.findViewById(R.id.hot_feeds_new_hot_list);
        List<String> titles = new ArrayList<>();
        // Titles are taken in adapter order, so the expected string also checks the server's
        // ordering.
        for (int i = 0; i < 2; i++) {
            titles.add(((ShareInfo) shares.getAdapter().getItem(i)).getShareTitle());
        }
        assertEquals("[Great seats, Best dim sum in town]", titles.toString());
        // The second hot user, at index 1, is expected to open the card whose name reads "Ben".
        users.getChildAt(1).performClick();
        run.next(PersonalCard3Activity.class);
        assertTrue(run.idleUntil(10000, () -> "Ben".equals(run.text(R.id.personal_card_three_user_name))));
    }

    @Test
    public void aCityWithNothingOffersTheDefaultCity() throws Exception {
        AppRun run = AppRun.start();
        // Both settings are saved before launch so the start-up reads them; with these values all
        // three sections come back empty.
        SettingsStore.getInstance(run.app).save("android_sp_14", "false");
        SettingsStore.getInstance(run.app).save("android_sp_12", "440300");
        MainActivity main = launch(run);
        // Waits for the newest dialog to be an AlertDialog that is showing, which is the dialog
        // raised when every section is empty.
        assertTrue("all three sections empty: the city dialog",
                run.idleUntil(10000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                        && ShadowDialog.getLatestDialog().isShowing()));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No data for this city yet",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button switches to the default city, checked below as id 440100 named
        // Guangzhou once the looper is idle.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run.idle();
        assertEquals(440100L, AppContext.getInstance().getCityId());
        assertEquals("Guangzhou", AppContext.getInstance().getCityName());
        // The banner grid filling to two items shows that the current tab reloaded for the new
        // city without being reopened.
        assertTrue("the shown tab reloads for the new city", run.idleUntil(10000, () -> count(main, R.id.hot_merchant_banner_grid_view) == 2));
    }

    @Test
    public void bannerLinksOpenTheMerchantAndTheShare() throws Exception {
        AppRun run = AppRun.start();
        MainActivity main = launch(run);
        WebView banner = (WebView) main.findViewById(R.id.hot_feeds_new_banner_web);
        // The banner's URL is set asynchronously, so the test polls until the web view reports a
        // loaded URL.
        assertTrue(run.idleUntil(10000, () -> shadowOf(banner).getLastLoadedUrl() != null));
        // the page the banner shows, from the server replacement; the web view follows its links
        String page;
        try (InputStream in = new URL(shadowOf(banner).getLastLoadedUrl()).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        List<String> links = new ArrayList<>();
        // Collects every href value in page order; the page is expected to hold four, and the
        // first and fourth are used.
        for (Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(page); m.find(); ) {
            links.add(m.group(1));
        }
        assertEquals(4, links.size());
        WebViewClient client = shadowOf(banner).getWebViewClient();
        // A true result means the client handled the link itself, here by starting
        // MerchantHome2Activity.
        assertTrue(client.shouldOverrideUrlLoading(banner, links.get(0)));
        Intent merchant = run.waitForStarted(5000);
        assertEquals(MerchantHome2Activity.class.getName(), merchant.getComponent().getClassName());
        // a second later (the app takes one link a second, by the wall clock and the looper's)
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // The fourth link opens the share whose text is "Best dim sum in town", the same as the
        // second title listed on the home tab.
        assertTrue(client.shouldOverrideUrlLoading(banner, links.get(3)));
        run.next(ShareDetailActivity.class);
        assertTrue(run.idleUntil(10000, () -> "Best dim sum in town".equals(run.text(R.id.share_detail_comment))));
    }
}
