/*
 * Drives the party features through the app's screens against the server replacement. Every test
 * opens with AppRun.start, so statics and server are fresh, then signs in one of two seeded
 * accounts and may switch between them mid-test with run.signIn. The helpers build on each other:
 * square opens the parties tab, openTile a tile's detail, myParties a list of the user's own
 * parties, and toTimeScreen, toPartyInfo and toPublish walk the creation chain. run.click and
 * run.text act on run.current, which run.next sets or helpers set by hand. Server state is read,
 * and once written, by reflection on its store's fields.
 */
package calnelia.com.yidian.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;

import calnelia.com.yidian.AppRun;
import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.PayData;
import calnelia.com.yidian.ui.widget.PartyUserInfoView;

/** The party jobs from the launcher, behind the check: square, detail, join, quit, confirm, my parties. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class PartyJobsTest {

    /**
     * Phones of the two seeded accounts, which share PASSWORD. LILY owns "Sunday dim sum" and BEN
     * owns "Friday movie".
     */
    static final String LILY = "13900000001";
    static final String BEN = "13900000002";
    static final String PASSWORD = "seed1234";

    /** Main screen, signed in, on the parties tab. */
    static MainActivity square(AppRun run, String phone) {
        // Each call launches a new main screen through the launcher, so a test that calls square
        // twice works with two separate main screens.
        MainActivity main = run.launchToMain(MainActivity.class);
        run.signIn(phone, PASSWORD);
        // signIn leaves run.current on the sign-in screen, so it is pointed back at main before
        // the tab click.
        run.current = main;
        run.click(R.id.main_tab_party);
        return main;
    }

    /** The square's shown tiles, keyed by their parties' titles. */
    static java.util.TreeMap<String, View> tiles(MainActivity main) {
        // A TreeMap keeps titles sorted, which makes keySet().toString() a fixed string such as
        // "[Friday movie, Sunday dim sum]". If two shown tiles had one title, only the later one
        // would stay.
        java.util.TreeMap<String, View> tiles = new java.util.TreeMap<>();
        ViewGroup items = (ViewGroup) main.findViewById(R.id.party_new_item_layout);
        for (int i = 0; i < items.getChildCount(); i++) {
            View tile = items.getChildAt(i);
            // Only shown party tiles count, so hidden tiles drop out of the map.
            if (tile instanceof PartyUserInfoView && tile.isShown()) {
                tiles.put(((PartyUserInfoView) tile).getPartyInfo().getPartyTitle(), tile);
            }
        }
        return tiles;
    }

    /** The current screen shows this text in the view of this id. */
    static boolean shows(AppRun run, int id, String text) {
        View view = run.current.findViewById(id);
        // Gives false rather than an exception when the id is missing or the view is not a
        // TextView, so it can sit inside idleUntil conditions.
        return view instanceof TextView && text.equals(((TextView) view).getText().toString());
    }

    /**
     * Searches depth-first from root for a shown TextView with exactly this text. The root is
     * checked before its children, the first match in child order wins, and null means there is
     * none.
     */
    static View withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text) && root.isShown()) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the square tile of this party and opens its detail. */
    static PartyDetailNewActivity openTile(AppRun run, MainActivity main, String title) {
        // Tiles arrive after the square loads, so the title is awaited and asserted; tiles is
        // rebuilt on each call rather than kept.
        assertTrue("a tile of " + title, run.idleUntil(10000, () -> tiles(main).containsKey(title)));
        tiles(main).get(title).performClick();
        PartyDetailNewActivity detail = run.next(PartyDetailNewActivity.class);
        // Waits for the merchant title to fill but does not assert it, so a detail that never
        // loads is still returned after 5 s.
        run.idleUntil(5000, () -> detail.findViewById(R.id.merchantInfoitem_title) != null
                && !shows(run, R.id.merchantInfoitem_title, ""));
        return detail;
    }

    /** Presses the positive button of the dialog shown last. */
    static void confirm(AppRun run) {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the button press posted. The cast expects the latest dialog to be a
        // support AlertDialog; any other kind throws ClassCastException.
        run.idle();
    }

    /** Me → "my parties" → the created (0) or joined (1) tab's list. */
    static ListView myParties(AppRun run, int tab) {
        // Starts from whatever run.current is, so Me opens from the caller's last screen.
        calnelia.com.yidian.util.ActivityNavigator.openMe(run.current);
        run.next(MeActivity.class);
        run.click(R.id.setting_partys);
        MyPartysActivity parties = run.next(MyPartysActivity.class);
        ViewPager pager = (ViewPager) parties.findViewById(R.id.my_partys_viewpager);
        pager.setCurrentItem(tab);
        // The page's list is taken from the pager child at the tab index and given up to 5 s to
        // fill; an empty list is returned without failing.
        ListView list = (ListView) pager.getChildAt(tab).findViewById(R.id.pull_refresh_list);
        run.idleUntil(5000, () -> list.getCount() > 0);
        return list;
    }

    @Test
    public void squareShowsTheCitysPartiesAndFiltersByType() throws Exception {
        AppRun run = AppRun.start();
        MainActivity main = square(run, BEN);
        // Both seeded parties must be on the square before the names and the filter are checked.
        assertTrue(run.idleUntil(10000, () -> tiles(main).size() == 2));
        assertEquals("[Friday movie, Sunday dim sum]", tiles(main).keySet().toString());
        assertEquals("Lily", ((TextView) tiles(main).get("Sunday dim sum").findViewById(R.id.wg_party_user_info_name)).getText().toString());
        ViewGroup types = (ViewGroup) main.findViewById(R.id.wg_party_type_horizontal_layout);
        // The fourth type button must hold the Movie label before it is tapped.
        assertNotNull(withText(types.getChildAt(3), "Movie"));
        types.getChildAt(3).performClick();
        // After the tap, the square must come to show only the movie party's tile.
        assertTrue("only the movie party", run.idleUntil(10000, () -> tiles(main).keySet().toString().equals("[Friday movie]")));
    }

    @Test
    public void detailShowsMerchantGoodsAndCreator() throws Exception {
        AppRun run = AppRun.start();
        PartyDetailNewActivity detail = openTile(run, square(run, BEN), "Sunday dim sum");
        assertEquals("Sunday dim sum", run.text(R.id.new_party_detail_user_des));
        assertEquals("Lily", run.text(R.id.party_user_item_title));
        assertEquals("Pearl River Dim Sum", run.text(R.id.merchantInfoitem_title));
        assertEquals("Dim sum for four", run.text(R.id.good_pic_info_item_title));
        // A user who has not joined sees the join label on the bottom bar.
        assertEquals(detail.getString(R.string.party_join), run.text(R.id.new_party_detail_bottom_nav));
    }

    @Test
    public void joinerSignsUpCreatorConfirmsJoinerQuits() throws Exception {
        AppRun run = AppRun.start();
        PartyDetailNewActivity detail = benSignsUp(run);
        // Signing up ends with a dialog whose title is the signed-up message.
        assertEquals(detail.getString(R.string.party_detail_signed_success),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());

        // P5: the creator confirms Ben from her party's members
        run.signIn(LILY, PASSWORD);
        ListView created = myParties(run, 0);
        // The first row of LILY's created list opens the party BEN signed up for.
        created.performItemClick(created.getChildAt(0), 0, 0);
        PartyDetailNewActivity own = run.next(PartyDetailNewActivity.class);
        // BEN's member row loads after the detail, so it is awaited before the agree button is
        // pressed.
        assertTrue(run.idleUntil(5000, () -> withText(own.getWindow().getDecorView(), "Ben") != null));
        run.click(R.id.wg_party_member_view_right_btn);
        confirm(run);
        // The button's text changing to the already-agreed label shows that the server took the
        // confirmation.
        assertTrue("confirmed", run.idleUntil(5000, () -> shows(run, R.id.wg_party_member_view_right_btn, own.getString(R.string.party_detail_already_agree))));

        // P10 and P4: Ben finds it among his joined parties and quits it
        run.signIn(BEN, PASSWORD);
        ListView joined = myParties(run, 1);
        // Exactly one joined party: the one just confirmed.
        assertEquals(1, joined.getCount());
        joined.performItemClick(joined.getChildAt(0), 0, 0);
        PartyDetailNewActivity mine = run.next(PartyDetailNewActivity.class);
        assertTrue(run.idleUntil(5000, () -> shows(run, R.id.new_party_detail_bottom_nav, mine.getString(R.string.party_waiting_start))));
        // For a member, the action bar's subtitle is the quit action.
        run.click(R.id.wg_actionbar_sub_title);
        assertEquals(mine.getString(R.string.hint_quit_succeed), run.toastAfter(() -> confirm(run)));
        // After quitting, the bottom bar shows the quit state.
        assertTrue(run.idleUntil(5000, () -> shows(run, R.id.new_party_detail_bottom_nav, mine.getString(R.string.party_quited))));
    }

    /** Ben signs up for Lily's "Sunday dim sum", which waits for her to confirm him. */
    static PartyDetailNewActivity benSignsUp(AppRun run) {
        PartyDetailNewActivity detail = openTile(run, square(run, BEN), "Sunday dim sum");
        // The bottom bar is the join action. Its dialog is confirmed, and the bar must then switch
        // to the awaiting-confirmation label.
        run.click(R.id.new_party_detail_bottom_nav);
        confirm(run);
        assertTrue("signed up", run.idleUntil(5000, () -> shows(run, R.id.new_party_detail_bottom_nav, detail.getString(R.string.party_confirming))));
        return detail;
    }

    /** Taps the day at this index (0 today) on the time screen's day strip. */
    static void day(AppRun run, int index) {
        ((ViewGroup) run.current.findViewById(R.id.party_time_body)).getChildAt(index)
                .findViewById(R.id.party_time_chose_body).performClick();
        // Each day in the strip is a child of party_time_body, and its inner body view takes the
        // click.
        run.idle();
    }

    /** Lily collects a good of Ben's party, then opens the party chain from Ben's card: pay way, then time. */
    static PartyTimeChoseActivity toTimeScreen(AppRun run, int payWay) {
        MainActivity main = square(run, LILY);
        openTile(run, main, "Friday movie");
        run.click(R.id.good_pic_info_item_body);
        run.next(ItemDetailActivity.class);
        // Collecting the good puts it in LILY's collection tab, which toPartyInfo opens later; the
        // toast's text is not checked.
        run.toastAfter(() -> run.click(R.id.operation_button_left_layout));
        // Returns to the main screen kept from before, resuming it as the host would.
        run.back(main);
        run.click(R.id.main_tab_home);
        // The home tab's hot-users list loads later. BEN's row is found by his name, and that
        // text's parent view takes the tap.
        assertTrue(run.idleUntil(5000, () -> withText(main.findViewById(R.id.hot_users_users_list_new), "Ben") != null));
        ((View) withText(main.findViewById(R.id.hot_users_users_list_new), "Ben").getParent()).performClick();
        run.next(PersonalCard3Activity.class);
        run.click(R.id.person_card_bottom_nav_center_title);
        run.next(PartyPayWayActivity.class);
        // The pay-way button clicked here decides who pays later in the chain.
        run.click(payWay);
        PartyTimeChoseActivity time = run.next(PartyTimeChoseActivity.class);
        // Gives the date label up to 1 s to fill, without asserting it.
        run.idleUntil(1000, () -> run.text(R.id.party_show_date_label).length() > 0);
        return time;
    }

    /** From the time screen: the collection tab, nothing picked (refused), the good picked, its quantity. */
    static CreatePartyInfoActivity toPartyInfo(AppRun run) {
        run.click(R.id.party_time_next_button);
        PartyChoseMerchantActivity merchants = run.next(PartyChoseMerchantActivity.class);
        run.click(R.id.wg_party_actionbar_collection_btn);
        ViewGroup frame = (ViewGroup) merchants.findViewById(R.id.party_chose_merchant_frame_layout);
        assertTrue(run.idleUntil(5000, () -> withText(frame, "Two movie tickets") != null));
        // With nothing checked, next is refused with a toast and the screen stays.
        assertEquals(merchants.getString(R.string.no_chooser_tip),
                run.toastAfter(() -> run.click(R.id.operation_button_right)));
        // The frame's second child holds the collected good's row, and its left checkbox picks the
        // good.
        frame.getChildAt(1).findViewById(R.id.good_pic_info_item_checkbox_left).performClick();
        run.click(R.id.operation_button_right);
        SetGoodsNumberExistActivity goods = run.next(SetGoodsNumberExistActivity.class);
        ViewGroup lines = (ViewGroup) goods.findViewById(R.id.set_goods_number_exist_listView);
        // Waits for the quantity lines, then accepts their default quantity with next.
        assertTrue(run.idleUntil(5000, () -> lines.getChildCount() > 0));
        run.click(R.id.operation_button_right);
        return run.next(CreatePartyInfoActivity.class);
    }

    @Test
    public void createSecretPartyFromACardThroughTheChain() throws Exception {
        AppRun run = AppRun.start();
        PartyTimeChoseActivity time = toTimeScreen(run, R.id.pay_way_party_ta_pay);
        // When the screen opens, the clock label shows the earliest allowed time; it is kept for
        // the checks below.
        String earliest = run.text(R.id.party_show_clock_label);
        // the day after tomorrow at 00:00 (tomorrow's may come before the earliest), then back to today: the time goes back to the earliest allowed
        day(run, 2);
        run.click(R.id.party_show_time_body);
        android.app.AlertDialog wheels = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's custom view holds one group, whose first two children are the hour and
        // minute wheels.
        ViewGroup hourAndMinute = (ViewGroup) ((ViewGroup) wheels.findViewById(android.R.id.custom)).getChildAt(0);
        ((android.widget.NumberPicker) hourAndMinute.getChildAt(0)).setValue(0);
        ((android.widget.NumberPicker) hourAndMinute.getChildAt(1)).setValue(0);
        wheels.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run.idle();
        assertEquals("00:00", run.text(R.id.party_show_clock_label));
        // Only the start of the toast is checked against min_date; anything after it may vary.
        assertTrue(run.toastAfter(() -> day(run, 0)).startsWith(time.getString(R.string.min_date)));
        assertEquals(earliest, run.text(R.id.party_show_clock_label));
        CreatePartyInfoActivity info = toPartyInfo(run);
        // Next with an empty description is refused with the first tip.
        assertEquals(info.getString(R.string.party_create_tip_one),
                run.toastAfter(() -> run.click(R.id.new_party_create_next_btn)));
        run.type(R.id.new_party_create_edit_text, "Movie night");
        run.click(R.id.new_party_create_next_btn);
        // Confirming the creation toasts the ask-for-pay message and opens the new party's detail.
        assertEquals(info.getString(R.string.publish_party_success_ask_for_pay), run.toastAfter(() -> confirm(run)));
        PartyDetailNewActivity created = run.next(PartyDetailNewActivity.class);
        assertTrue(run.idleUntil(5000, () -> shows(run, R.id.merchantInfoitem_title, "Tianhe Cinema")));
        assertEquals("Movie night", run.text(R.id.new_party_detail_user_des));
        // The member row shows BEN, the user picked from his card.
        assertEquals("Ben", run.text(R.id.wg_party_member_view_name));
        // The begin time holds the earliest clock value followed by a further colon-separated
        // field, not the 00:00 picked earlier.
        assertTrue("starts at the earliest time, not at 00:00", run.text(R.id.party_begin_time).contains(" " + earliest + ":"));
        // P7: nobody has taken part yet
        assertEquals(created.getString(R.string.hint_wait_confirm),
                run.toastAfter(() -> run.click(R.id.new_party_detail_bottom_nav)));

        // P3 invited and P8: Ben takes part and is sent to pay his share, which stays unpaid
        PartyDetailNewActivity invited = openTile(run, square(run, BEN), "Movie night");
        // As an invited user, BEN sees the take-part label instead of join.
        assertEquals(invited.getString(R.string.party_take_party_in), run.text(R.id.new_party_detail_bottom_nav));
        run.click(R.id.new_party_detail_bottom_nav);
        confirm(run);
        // After taking part, the bar asks him to pay. A second press and its dialog open the
        // payment screen, where this part of the test stops.
        assertTrue(run.idleUntil(5000, () -> shows(run, R.id.new_party_detail_bottom_nav, invited.getString(R.string.party_ask_for_pay))));
        run.click(R.id.new_party_detail_bottom_nav);
        confirm(run);
        run.next(calnelia.com.yidian.wxapi.WXPayEntryActivity.class);

        // P7: once paid (set by the test), the creator starts it
        payPartyOrder("Movie night");
        // LILY's square is a fresh launch and sign-in. Starting the paid party toasts success, and
        // the bar switches to the started label.
        PartyDetailNewActivity own = openTile(run, square(run, LILY), "Movie night");
        assertEquals(own.getString(R.string.hint_start_succeed),
                run.toastAfter(() -> run.click(R.id.new_party_detail_bottom_nav)));
        assertTrue(run.idleUntil(5000, () -> shows(run, R.id.new_party_detail_bottom_nav, own.getString(R.string.party_creater_succeed))));
    }

    /** The order of the party with this title in the server replacement. */
    static Object partyOrder(String title) throws Exception {
        // Reads the server's private store. A party matches by title, its order is looked up in
        // orders under the party's recommendId, and since the loop never stops early the last
        // match wins.
        Object store = get(AppRun.server(), "store");
        Object order = null;
        for (Object party : ((java.util.Map<?, ?>) get(store, "parties")).values()) {
            if (title.equals(get(party, "partyTitle"))) {
                order = ((java.util.Map<?, ?>) get(store, "orders")).get(get(party, "recommendId"));
            }
        }
        // Null when no party has this title or no order is filed under its recommendId.
        return order;
    }

    /** Test code alone: marks the order of the party with this title paid (5) in the server replacement. */
    static void payPartyOrder(String title) throws Exception {
        Object order = partyOrder(title);
        // A null order throws here and fails the test. The status field is looked up on the
        // order's own class.
        java.lang.reflect.Field status = order.getClass().getDeclaredField("status");
        status.setAccessible(true);
        status.setInt(order, 5);
    }

    /**
     * getDeclaredField looks only at the object's own class, so a field declared in a superclass
     * throws NoSuchFieldException.
     */
    static Object get(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void reportThenBlockAParty() throws Exception {
        AppRun run = AppRun.start();
        MainActivity main = square(run, BEN);
        PartyDetailNewActivity detail = openTile(run, main, "Sunday dim sum");
        run.click(R.id.new_party_detail_report_text);
        // The report dialog is awaited by its type and its first kind view, since another dialog
        // may be the latest just before.
        assertTrue(run.idleUntil(5000, () -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.wg_reporter_kind_first) != null));
        android.app.Dialog report = ShadowDialog.getLatestDialog();
        // The first kind's label is asserted with the line break its text holds.
        assertEquals("Fr\naud", ((TextView) report.findViewById(R.id.wg_reporter_kind_first)).getText().toString());
        // no kind picked: the dialog says so and sends nothing
        assertEquals(detail.getString(R.string.confirm_tip), run.toastAfter(() -> confirm(run)));
        // Picking the second kind lets the next confirm send a report.
        report.findViewById(R.id.wg_reporter_kind_sec_bg).performClick();
        assertEquals(detail.getString(R.string.report_result_success), run.toastAfter(() -> confirm(run)));
        // Exactly one report is stored, with optionId 2 and toType 0.
        assertEquals("[2 0]", reports());

        run.click(R.id.new_party_detail_block);
        assertEquals(detail.getString(R.string.hint_confirm_deny_succeed), run.toastAfter(() -> confirm(run)));
        // A confirmed block closes the detail screen.
        assertTrue(detail.isFinishing());
    }

    /** The reports the server replacement holds, as "optionId toType". */
    static String reports() throws Exception {
        // Entries are joined with ", " inside brackets; with no reports the result is "[]".
        StringBuilder out = new StringBuilder();
        for (Object report : (List<?>) get(get(AppRun.server(), "store"), "reports")) {
            java.util.Map<?, ?> r = (java.util.Map<?, ?>) report;
            out.append(out.length() == 0 ? "" : ", ").append(r.get("optionId")).append(" ").append(r.get("toType"));
        }
        return "[" + out + "]";
    }

    @Test
    public void creatorClosesHerParty() throws Exception {
        AppRun run = AppRun.start();
        MainActivity main = square(run, LILY);
        ListView created = myParties(run, 0);
        created.performItemClick(created.getChildAt(0), 0, 0);
        PartyDetailNewActivity own = run.next(PartyDetailNewActivity.class);
        // Waits for her party's description before checking the creator's controls.
        assertTrue(run.idleUntil(5000, () -> shows(run, R.id.new_party_detail_user_des, "Sunday dim sum")));
        // she can't take part in nor quit her own party, and can't start it with nobody in it
        assertTrue(!own.findViewById(R.id.wg_actionbar_sub_title).isShown());
        assertEquals(own.getString(R.string.party_creater_start), run.text(R.id.new_party_detail_bottom_nav));
        // Starting the party with nobody joined is refused with a toast.
        assertEquals(own.getString(R.string.hint_no_join), run.toastAfter(() -> run.click(R.id.new_party_detail_bottom_nav)));
        run.click(R.id.wg_actionbar_btn_right);
        ((android.support.v7.widget.ListPopupWindow) get(own, "actionBarPopup")).performItemClick(0);
        confirm(run);
        // The detail finishes once the close goes through.
        assertTrue(run.idleUntil(5000, own::isFinishing));
        MainActivity again = square(run, LILY);
        assertTrue(run.idleUntil(10000, () -> tiles(again).containsKey("Friday movie")));
        // A fresh square shows only the other party, so the closed one no longer appears.
        assertEquals("[Friday movie]", tiles(again).keySet().toString());
    }

    @Test
    public void confirmingAJoinerWhoQuitMeanwhileReloadsTheMembers() throws Exception {
        AppRun run = AppRun.start();
        benSignsUp(run);
        // the creator sees Ben waiting for her answer
        run.signIn(LILY, PASSWORD);
        ListView created = myParties(run, 0);
        created.performItemClick(created.getChildAt(0), 0, 0);
        PartyDetailNewActivity own = run.next(PartyDetailNewActivity.class);
        // Her detail shows the agree button for BEN before he quits, and this screen is kept for
        // later.
        assertTrue(run.idleUntil(5000, () -> shows(run, R.id.wg_party_member_view_right_btn, own.getString(R.string.party_detail_agree))));
        // meanwhile Ben quits
        PartyDetailNewActivity again = openTile(run, square(run, BEN), "Sunday dim sum");
        run.click(R.id.wg_actionbar_sub_title);
        assertEquals(again.getString(R.string.hint_quit_succeed), run.toastAfter(() -> confirm(run)));
        // her agreeing is refused with code 600, and the members reload
        run.signIn(LILY, PASSWORD);
        // Sign-in leaves run.current on the login screen, so it is set back to the older detail,
        // which still shows BEN as waiting.
        run.current = own;
        run.click(R.id.wg_party_member_view_right_btn);
        confirm(run);
        // The reloaded members show BEN as already quit.
        assertTrue(run.idleUntil(5000, () -> shows(run, R.id.wg_party_member_view_left_btn, own.getString(R.string.party_detail_already_quit))));
    }

    @Test
    public void creatorRefusesAJoinerFromMyPartiesMembers() throws Exception {
        AppRun run = AppRun.start();
        benSignsUp(run);
        run.signIn(LILY, PASSWORD);
        ListView created = myParties(run, 0);
        // The member list inside the first created row opens the members screen rather than the
        // party detail.
        created.getChildAt(0).findViewById(R.id.wg_my_party_member_list).performClick();
        PartyMemberLookMoreActivity members = run.next(PartyMemberLookMoreActivity.class);
        assertTrue(run.idleUntil(5000, () -> withText(members.getWindow().getDecorView(), "Ben") != null));
        // The left button refuses BEN; after the confirm its label becomes already-quit.
        run.click(R.id.wg_party_member_view_left_btn);
        confirm(run);
        assertTrue(run.idleUntil(5000, () -> shows(run, R.id.wg_party_member_view_left_btn, members.getString(R.string.party_detail_already_quit))));
        // agreed to after all: the wait shows again for this second request
        run.click(R.id.wg_party_member_view_right_btn);
        confirm(run);
        // The latest dialog being a progress dialog shows the second request is still waiting.
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
    }

    @Test
    public void creatorWhoPaysPublishesWithAnUploadedCover() throws Exception {
        AppRun run = AppRun.start();
        toTimeScreen(run, R.id.pay_way_party_me_pay);
        CreatePartyInfoActivity info = toPartyInfo(run);
        run.type(R.id.new_party_create_edit_text, "Cinema with Ben");
        // the cover, picked from the gallery
        run.grantStorage();
        run.click(R.id.new_party_create_head_img);
        ShadowDialog.getLatestDialog().findViewById(R.id.bottom_popupwindow_localhost_phone_img).performClick();
        java.io.File cover = run.picture("cover.jpg", 4, 4);
        // The gallery's result, the 4×4 JPEG's file URI, is handed back for the
        // activity-for-result intent that the pick started.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent,
                android.app.Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(cover)));
        // Unlike toPublish, no dialog is confirmed between next and the publish screen.
        run.click(R.id.new_party_create_next_btn);
        PublishPartyActivity publish = run.next(PublishPartyActivity.class);
        assertEquals(publish.getString(R.string.publish_party_success),
                run.toastAfter(() -> run.click(R.id.publish_party_btn_bottom)));
        run.next(PartyDetailNewActivity.class);
        assertTrue(run.idleUntil(5000, () -> shows(run, R.id.new_party_detail_user_des, "Cinema with Ben")));
        List<?> covers = covers("Cinema with Ben");
        assertEquals(1, covers.size());
        // Exactly one cover was uploaded, and the server stored it under its image host's URL.
        assertTrue(covers.get(0).toString().startsWith("http://img.company.example/"));
    }

    @Test
    public void creatorWhoPaysPublishesWithHerHeadImageForCover() throws Exception {
        AppRun run = AppRun.start();
        PublishPartyActivity publish = toPublish(run, "Tickets on me");
        // one "Two movie tickets": 120.00 at 65 %
        assertEquals(publish.getString(R.string.chatting_pay, "\uffe578.00"), run.text(R.id.publish_party_pay_money));
        assertEquals(publish.getString(R.string.publish_party_success),
                run.toastAfter(() -> run.click(R.id.publish_party_btn_bottom)));
        run.next(PartyDetailNewActivity.class);
        // With no picture chosen, the party's one cover is the account's head image URL.
        assertEquals(List.of("http://images.example/seed-head-100001-png-_64_64"), covers("Tickets on me"));
    }

    @Test
    public void creatorWhoPaysOnPublishingPaysTheOrderUnderItsCode() throws Exception {
        AppRun run = AppRun.start();
        toPublish(run, "Paid by card");
        run.click(R.id.publish_party_btn_top);
        run.next(calnelia.com.yidian.wxapi.WXPayEntryActivity.class);
        // Picks the pay_alian option and commits it.
        run.click(R.id.pay_alian);
        run.click(R.id.pay_commit);
        // Lily has no card yet: the card screen takes the pay on, with the code the card's bank is sent
        BindingBankCardActivity card = run.next(BindingBankCardActivity.class);
        PayData pay = (PayData) card.getIntent().getSerializableExtra("key_bundle_data");
        // The PayData handed to the card screen carries the server order's code as its recommend
        // code.
        assertEquals(get(partyOrder("Paid by card"), "code"), pay.getRecommendCode());
    }

    /** Lily's party of this title, paid by her, up to its publish screen. */
    static PublishPartyActivity toPublish(AppRun run, String title) {
        toTimeScreen(run, R.id.pay_way_party_me_pay);
        toPartyInfo(run);
        run.type(R.id.new_party_create_edit_text, title);
        run.click(R.id.new_party_create_next_btn);
        // Confirms the dialog that follows next before the publish screen opens.
        confirm(run);
        return run.next(PublishPartyActivity.class);
    }

    /** The cover images the server holds for the party of this title. */
    static List<?> covers(String title) throws Exception {
        // The last party with this title wins; null when no party has it.
        List<?> covers = null;
        for (Object party : ((java.util.Map<?, ?>) get(get(AppRun.server(), "store"), "parties")).values()) {
            covers = title.equals(get(party, "partyTitle")) ? (List<?>) get(party, "partyImgs") : covers;
        }
        return covers;
    }
}
