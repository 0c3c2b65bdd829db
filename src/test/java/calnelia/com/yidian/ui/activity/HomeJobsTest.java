/*
 * Covers the screens reached from the home tab and the me screen for finding people, cities,
 * merchants and shares. Each test signs in through SocialJobsTest.signedIn on a main screen
 * launched by the fragment-level HomeJobsTest, and keeps that MainActivity in main. row and follow
 * read UserItem rows by their name and follow label. elsewhere sends a follow or unfollow for the
 * signed-in user directly through ApiRequests and waits for the callback, so that the server
 * changes while the screen still shows the old state. Scans are fed to the scanner activity
 * through a scan_result extra, and its result is handed back to the search screen.
 */
package calnelia.com.yidian.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowActivity;

import cn.hugo.android.scanner.CaptureActivity;

import calnelia.com.yidian.AppRun;
import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.bean.City;
import calnelia.com.yidian.bean.MerchantInfo;
import calnelia.com.yidian.bean.ShareInfo;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.UserItem;
import calnelia.com.yidian.ui.widget.StickyHeader.StickyListHeadersListView;

/** H3-H5, H8-H11: the screens the home tab and "me" open for finding people, cities and pages. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class HomeJobsTest {

    /**
     * Set by signedIn; used by the tests that return to the home tab or read its views.
     */
    private MainActivity main;

    private AppRun signedIn(String phone) throws Exception {
        AppRun run = AppRun.start();
        main = SocialJobsTest.signedIn(run, calnelia.com.yidian.ui.fragment.HomeJobsTest.launch(run), phone);
        return run;
    }

    /** Me, then its hot users. */
    private void openHotUsers(AppRun run) {
        run.click(R.id.main_tab_me);
        run.next(MeActivity.class);
        run.click(R.id.setting_hot_users);
        run.next(HotUsersActivity.class);
    }

    /** The row of that nick name in a list of UserItem rows. */
    static UserItem row(ListView list, String nickName) {
        // Only attached child views are searched, so a row scrolled out of view is not found and
        // null is returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof UserItem && nickName.equals(
                    ((TextView) list.getChildAt(i).findViewById(R.id.user_item_name)).getText().toString())) {
                return (UserItem) list.getChildAt(i);
            }
        }
        return null;
    }

    private static String follow(UserItem row) {
        return ((TextView) row.findViewById(R.id.user_item_follow)).getText().toString();
    }

    /** Another device of the signed-in user follows or unfollows behind the list's back. */
    private void elsewhere(AppRun run, boolean follow, String account) {
        // A one-element array lets the anonymous callback set a flag that the lambda below can
        // read.
        boolean[] done = {false};
        BaseRequest callback = new BaseRequest() {
            @Override
            public void onSuccess(String data) {
                done[0] = true;
            }

            @Override
            public void onFailure(Object data) {
                done[0] = true;
            }
        };
        AppContext app = AppContext.getInstance();
        if (follow) {
            ApiRequests.attentionAccount(app.getLoginUser(), account, callback, run.current);
        } else {
            ApiRequests.unattentionAccount(app.getLoginUser(), account, callback, run.current);
        }
        // Either callback ends the wait; whether the request succeeded is not checked.
        assertTrue(run.idleUntil(10000, () -> done[0]));
    }

    @Test
    public void hotUsersFollowAndKeepInStepWithTheServer() throws Exception {
        AppRun run = signedIn("13900000001");
        openHotUsers(run);
        ListView list = (ListView) run.current.findViewById(R.id.pull_refresh_list);
        assertTrue(run.idleUntil(10000, () -> row(list, "Ben") != null));
        UserItem ben = row(list, "Ben");
        assertEquals("Follow", follow(ben));
        // The server is told to follow first, so the tap on Follow meets an account that is
        // already followed; the screen must still report success and switch to Unfollow.
        elsewhere(run, true, "100002");
        assertEquals("Follow success", run.toastAfter(() -> ben.findViewById(R.id.user_item_follow).performClick()));
        assertEquals("Unfollow", follow(ben));
        // The same in reverse: the account is unfollowed on the server before the tap on Unfollow.
        elsewhere(run, false, "100002");
        assertEquals("Unfollow success", run.toastAfter(() -> ben.findViewById(R.id.user_item_follow).performClick()));
        assertEquals("Follow", follow(ben));
    }

    @Test
    public void aChosenCityFromTheHotCitiesFillsTheHomeTab() throws Exception {
        AppRun run = signedIn("13900000001");
        openHotUsers(run);
        run.click(R.id.wg_actionbar_sub_title);
        run.next(SelectCityActivity.class);
        ListView cities = ((StickyListHeadersListView) run.current.findViewById(R.id.city_list_list)).getWrappedList();
        // Waits until the first entry is no longer the Locating… placeholder, so that location has
        // answered and the list holds more than five cities.
        assertTrue(run.idleUntil(10000, () -> cities.getAdapter() != null && cities.getAdapter().getCount() > 5
                && !"Locating…".equals(((City) cities.getItemAtPosition(0)).getShortname())));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            names.add(((City) cities.getItemAtPosition(i)).getShortname());
        }
        // the located city (the server's city for this machine's address), then the server's hot cities
        assertEquals("[上海, 上海, 北京, 广州, 深圳]", names.toString());
        // Position 2 is the third name in the list checked above; choosing it closes the screen
        // and stores city id 110100.
        cities.performItemClick(null, 2, 0);
        assertTrue(run.current.isFinishing());
        assertEquals(110100L, AppContext.getInstance().getCityId());
        run.back(main);
        GridView merchants = (GridView) main.findViewById(R.id.hot_merchant_banner_grid_view);
        // The home tab reloads merchants for the chosen city and must list exactly one, with the
        // expected name.
        assertTrue(run.idleUntil(10000, () -> merchants.getAdapter().getCount() == 1
                && "Corner Coffee".equals(((MerchantInfo) merchants.getAdapter().getItem(0)).getMerchantName())));
    }

    private SearchAccountActivity openSearch(AppRun run) {
        run.click(R.id.main_tab_me);
        run.next(MeActivity.class);
        run.click(R.id.setting_search_friend);
        return run.next(SearchAccountActivity.class);
    }

    @Test
    public void findAFriendByIdOrNobody() throws Exception {
        AppRun run = signedIn("13900000001");
        SearchAccountActivity search = openSearch(run);
        ListView hot = (ListView) search.findViewById(R.id.search_account_hot_user_list);
        assertTrue(run.idleUntil(10000, () -> row(hot, "Ben") != null));
        run.type(R.id.search_account_edit_text, "999999");
        run.click(R.id.search_account_button);
        // An unknown id shows the failure view; an empty search then brings back the hot-user
        // list.
        assertTrue("no such id", run.idleUntil(10000, () -> search.findViewById(R.id.searc_account_fail).isShown()));
        run.type(R.id.search_account_edit_text, "");
        run.click(R.id.search_account_button);
        assertTrue(hot.isShown());
        run.type(R.id.search_account_edit_text, "100002");
        run.click(R.id.search_account_button);
        ListView found = (ListView) search.findViewById(R.id.search_account_list);
        assertTrue(run.idleUntil(10000, () -> found.isShown() && row(found, "Ben") != null));
        // A search by id gives exactly one result, and a tap on its header opens that user's card.
        assertEquals(1, found.getAdapter().getCount());
        row(found, "Ben").findViewById(R.id.user_item_header).performClick();
        run.next(PersonalCard3Activity.class);
        assertTrue(run.idleUntil(10000, () -> "Ben".equals(run.text(R.id.personal_card_three_user_name))));
    }

    @Test
    public void myQrCodeScannedByAFriendOpensMyCard() throws Exception {
        AppRun run = signedIn("13900000002");
        SearchAccountActivity search = openSearch(run);
        run.click(R.id.search_account_my_id_img);
        run.next(MyQrCodeActivity.class);
        // The QR screen shows the signed-in account's id and a drawn code image.
        assertTrue(run.text(R.id.my_qr_user_id).contains("100002"));
        assertTrue(((ImageView) run.current.findViewById(R.id.my_qr_code)).getDrawable() != null);
        // a second to show it: the navigator takes no tap in the second after it opened a screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        run.back(search);
        run.click(R.id.wg_actionbar_btn_right);
        // the user lets the app use the camera
        run.waitForStarted(10000);
        // The first wait returns once the scan button's tap is handled; the camera request is then
        // granted by hand, and only after that is the scanner intent started.
        ShadowActivity.PermissionsRequest asked = shadowOf(search).getLastRequestedPermission();
        shadowOf(run.app).grantPermissions(asked.requestedPermissions);
        // new int[n] is all zeros, which equals PERMISSION_GRANTED for each permission asked for.
        search.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[asked.requestedPermissions.length]);
        Intent scan = run.waitForStarted(10000);
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // the scanner stand-in reads what the camera would: first no link, then the card's code
        assertEquals("Error scan failed", run.toastAfter(() -> scanned(run, search, scan, "hello")));
        // A link carrying accountId opens that account's personal card.
        scanned(run, search, scan, "http://www.store.example/app/account?accountId=100001");
        run.next(PersonalCard3Activity.class);
        assertTrue(run.idleUntil(10000, () -> "Lily".equals(run.text(R.id.personal_card_three_user_name))));
    }

    private static void scanned(AppRun run, SearchAccountActivity search, Intent scan, String text) {
        // The scanner opens with a copy of the scan intent plus a scan_result extra; its result
        // then goes back to the search screen, which becomes current again.
        Activity capture = run.open(new Intent(scan).putExtra("scan_result", text));
        // pointing the camera takes a moment
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(search).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        run.current = search;
        run.idle();
    }

    @Test
    public void allHotSharesOfTheCityOpenAShare() throws Exception {
        AppRun run = signedIn("13900000001");
        // The right-hand text of the hot_feeds_new_more_big_vip block opens GoodRecommendActivity.
        main.findViewById(R.id.hot_feeds_new_more_big_vip).findViewById(R.id.hot_merchant_banner_right_text).performClick();
        GoodRecommendActivity recommend = run.next(GoodRecommendActivity.class);
        ListView shares = (ListView) run.current.findViewById(R.id.pull_refresh_list);
        // Waits for exactly two shares; the first must be the one with the expected title.
        assertTrue(run.idleUntil(10000, () -> shares.getAdapter() != null && shares.getAdapter().getCount() == 2));
        ShareInfo first = (ShareInfo) shares.getAdapter().getItem(0);
        assertEquals("Great seats", first.getShareTitle());
        assertTrue(run.idleUntil(5000, () -> shares.getChildCount() > 0));
        shares.getChildAt(0).performClick();
        run.next(ShareDetailActivity.class);
        assertTrue(run.idleUntil(10000, () -> "Great seats".equals(run.text(R.id.share_detail_comment))));
        // its author followed on the share, then unfollowed in the list: the list keeps the newer state
        run.toastAfter(() -> run.click(R.id.user_item_follow));
        run.back(recommend);
        // The follow on the detail screen changed the same ShareInfo user object that the list
        // holds, so eachOther reads "1".
        assertEquals("1", first.getUser().getEachOther());
        // Tapping the followed mark asks for confirmation; OK unfollows, and the shared object
        // goes to "0" and stays there after going back.
        shares.getChildAt(0).findViewById(R.id.wg_goods_recommend_view_followed).performClick();
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(run.idleUntil(5000, () -> "0".equals(first.getUser().getEachOther())));
        run.back(recommend);
        assertEquals("0", first.getUser().getEachOther());
    }
}
