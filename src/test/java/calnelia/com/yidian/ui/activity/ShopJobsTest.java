/*
 * Drives the shop flows end to end through the real screens of the running app: merchant pages,
 * picking goods into the cart, checkout, the pay screen, the order list and details, collections
 * and recommending new goods. Each test starts a fresh AppRun, signs in through signedIn, and
 * moves between screens with run.click and run.next, which makes the next screen run.current. The
 * static helpers build on one another in a fixed order: openDimSum, then add, then the cart
 * screen, then confirm, then the pay screen. The results are checked both on screen and in the
 * test server's records. ShopTestData reads and changes those records directly, for example to
 * mark an order paid or consumed without going through the pay screen.
 */
package calnelia.com.yidian.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import calnelia.com.yidian.AppRun;
import calnelia.com.yidian.R;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.wxapi.WXPayEntryActivity;

import server.ShopTestData;

/** Merchants, goods, the cart, orders and paying, from the launcher behind the check (M1-M4, M6-M13). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ShopJobsTest {

    /**
     * The account id of the phone number that signedIn uses. The server helpers look up orders,
     * bag contents and recommendations by this id, so it has to match that sign-in.
     */
    static final long LILY = 100001;

    /**
     * The main screen from the latest signedIn call. It is shared by the static helpers so that
     * me() can return to it after other screens have become current, which means each test has to
     * call signedIn before using me() or myOrders().
     */
    static MainActivity main;

    /** Lily signed in on the main screen; she recommended both of Pearl River Dim Sum's goods. */
    static MainActivity signedIn(AppRun run) {
        // The main screen has to exist before signing in. Setting run.current back to it
        // afterwards lets the next clicks land on its tabs and not on whatever screen the sign-in
        // left open.
        main = run.launchToMain(MainActivity.class);
        run.signIn("13900000001", "seed1234");
        run.current = main;
        // Recommending goods 601 and 602 is what fills the merchant page with two rows. The later
        // tests take row 0 as the set priced 268.00 and row 1 as the item priced 88.00.
        ShopTestData.recommend(AppRun.server(), LILY, "601", "602");
        return main;
    }

    /** The home tab's first hot merchant, Pearl River Dim Sum, as the grid's tap opens it. */
    static ListView openDimSum(AppRun run) {
        GridView grid = (GridView) run.current.findViewById(R.id.hot_merchant_banner_grid_view);
        // The hot-merchant grid loads from the server, so the tap waits until the adapter holds at
        // least one merchant; tapping position 0 earlier would open nothing.
        assertTrue(run.idleUntil(10000, () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0));
        grid.performItemClick(null, 0, 0);
        run.next(MerchantHome2Activity.class);
        return list(run, R.id.merchant_home_tow_list_view);
    }

    static ListView list(AppRun run, int id) {
        // A one-element array lets the lambda store the view it found, because a lambda can only
        // capture effectively final locals.
        ListView[] list = new ListView[1];
        // This succeeds only once the list exists on the current screen and its adapter has at
        // least one row. An empty list therefore fails here, so tests that expect zero rows look
        // the view up themselves.
        assertTrue("the list shows", run.idleUntil(10000, () -> (list[0] = (ListView) run.current.findViewById(id))
                != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() > 0));
        return list[0];
    }

    static View row(ListView list, int position) {
        // Builds a fresh row from the adapter instead of reading an on-screen child. The controls
        // inside it carry the adapter's listeners, so clicks on them still change the adapter's
        // counts even if the row is not laid out.
        return list.getAdapter().getView(position, null, list);
    }

    static void add(AppRun run, ListView list, int position, int times) {
        View row = row(list, position);
        for (int i = 0; i < times; i++) {
            // Each tap on the plus control adds one to that row. Idling after every tap lets the
            // cart and its total update before the next tap is counted.
            row.findViewById(R.id.wg_number_new_add_horizontal).performClick();
            run.idle();
        }
    }

    static void confirm(AppRun run) {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run.idle();
    }

    /** A second passes, as between two taps: the navigator opens no second screen within one. */
    static void pause() {
        // Advances the main looper by 1100 ms, just past the one second in which the navigator
        // ignores a second open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** Lily orders two dim sum sets and a roast goose; the pay screen opens. Returns the order id. */
    static long orderDimSum(AppRun run) {
        ListView goods = openDimSum(run);
        // Two of row 0 and one of row 1 give 268.00 × 0.75 × 2 + 88.00 × 0.75 = 402.00 + 66.00 =
        // 468.00.
        add(run, goods, 0, 2);
        add(run, goods, 1, 1);
        run.click(R.id.operation_button_shop_cart);
        run.next(SelectedGoodsNewActivity.class);
        run.click(R.id.operation_button_right);
        confirm(run);
        run.next(WXPayEntryActivity.class);
        // The first space-separated token of the newest order line is its id, for example "42 1 0
        // 601x2 602x1" gives 42.
        return Long.parseLong(ShopTestData.orders(AppRun.server(), LILY).get(0).split(" ")[0]);
    }

    /** The main screen's "me" tab. */
    static void me(AppRun run) {
        // me() usually follows another navigation, so it waits out the navigator's one-second
        // guard first, then points run.current back at the main screen whose tab it taps.
        pause();
        run.current = main;
        run.click(R.id.main_tab_me);
        run.next(MeActivity.class);
    }

    /** Me → my orders, as the "orders" bar opens it. */
    static ListView myOrders(AppRun run) {
        me(run);
        run.click(R.id.setting_orders);
        run.next(MyOrdersActivity.class);
        return list(run, R.id.pull_refresh_list);
    }

    static OrderDetailsActivity orderDetails(AppRun run) {
        // Opens the first row of the order list, which in these tests is the only order or the one
        // just made.
        myOrders(run).performItemClick(null, 0, 0);
        return run.next(OrderDetailsActivity.class);
    }

    /** Lily's dim sum order, paid (by test code), with its details open. Returns the order id. */
    static long paidOrderDetails(AppRun run) {
        signedIn(run);
        long id = orderDimSum(run);
        // The order is marked paid on the server before the details open, so the details screen
        // loads it already paid.
        ShopTestData.pay(AppRun.server(), id);
        orderDetails(run);
        return id;
    }

    /** "Buy": the quantities screen, its submit confirmed, the pay screen. */
    static void buy(AppRun run) {
        // Starts from a screen whose right button leads to the quantities screen, which is the
        // item detail or the collection here. The list helper waits until that screen's rows are
        // loaded before submitting.
        run.click(R.id.operation_button_right);
        run.next(SetGoodsNumberExistActivity.class);
        list(run, R.id.set_goods_number_exist_listView);
        run.click(R.id.operation_button_right);
        confirm(run);
        run.next(WXPayEntryActivity.class);
    }

    static String string(AppRun run, int id, Object... args) {
        // Formats app string resources with their arguments so the assertions compare against the
        // same text the screens show.
        return run.app.getString(id, args);
    }

    @Test
    public void merchantShowsGoodsAndARefusedMerchantCloses() throws Exception {
        AppRun run = AppRun.start();
        MainActivity main = signedIn(run);
        ListView goods = openDimSum(run);
        // The header shows the merchant that tile 0 of the hot grid opened.
        assertEquals("Pearl River Dim Sum", run.text(R.id.merchant_home_header_view_merchant_name));
        assertEquals(2, goods.getAdapter().getCount());
        assertTrue(((TextView) row(goods, 1).findViewById(R.id.goods_order_detail_info_title)).getText()
                .toString().contains("Roast goose"));
        pause();
        run.current = main;
        // Merchant id "5" is one the test server refuses. The screen still opens, then finishes
        // itself and shows the key-error toast.
        ActivityNavigator.openMerchantHome(main, 0, "5", null);
        MerchantHome2Activity closed = run.next(MerchantHome2Activity.class);
        assertTrue(run.idleUntil(5000, closed::isFinishing));
        assertEquals(string(run, R.string.serch_merchant_key_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buyAtMerchantMakesOneOrderAndOpensThePayScreen() throws Exception {
        AppRun run = AppRun.start();
        signedIn(run);
        ListView goods = openDimSum(run);
        assertEquals(string(run, R.string.merchant_home_no_chooser_tip),
                run.toastAfter(() -> run.click(R.id.operation_button_shop_cart)));
        add(run, goods, 0, 2);
        add(run, goods, 1, 2);
        // Row 1 had been raised to 2, so one tap on the minus control brings it back to 1 before
        // the total is read.
        row(goods, 1).findViewById(R.id.wg_number_new_reduce_horizontal).performClick();
        run.idle();
        // 268.00 x 0.75 x 2 + 88.00 x 0.75 x 1: the discount is a rate
        assertTrue(run.text(R.id.operation_button_total), run.text(R.id.operation_button_total).endsWith("468.00"));
        run.click(R.id.operation_button_shop_cart);
        run.next(SelectedGoodsNewActivity.class);
        // The cart screen carries over the same picks and total as the merchant page.
        assertTrue(run.text(R.id.operation_button_total).endsWith("468.00"));
        run.click(R.id.operation_button_right);
        confirm(run);
        run.next(WXPayEntryActivity.class);
        assertEquals("￥468.00", run.text(R.id.pay_total));
        String order = ShopTestData.orders(AppRun.server(), LILY).get(0);
        // The order line ends with two status numbers, 1 and 0 for a new unpaid order, followed by
        // each goods id and its count.
        assertTrue(order, order.endsWith(" 1 0 601x2 602x1"));
    }

    @Test
    public void cartQuantityStopsAtThirtyAndSoDoesItsTotal() throws Exception {
        AppRun run = AppRun.start();
        signedIn(run);
        // Thirty taps reach the cap of row 0, giving 268.00 × 0.75 × 30 = 6030.00.
        add(run, openDimSum(run), 0, 30);
        run.click(R.id.operation_button_shop_cart);
        run.next(SelectedGoodsNewActivity.class);
        // One more tap, this time on the cart screen's own list, must leave both the count and the
        // total unchanged.
        add(run, list(run, R.id.selected_goods_list_view), 0, 1);
        // 268.00 x 0.75 x 30: a tap past the cap adds nothing
        assertTrue(run.text(R.id.operation_button_total), run.text(R.id.operation_button_total).endsWith("6030.00"));
    }

    @Test
    public void payStandInsLeaveTheOrderUnpaid() throws Exception {
        AppRun run = AppRun.start();
        signedIn(run);
        orderDimSum(run);
        // With the default payment choice, commit only shows this toast and opens no other screen.
        assertEquals("抱歉，您尚未安装微信客户端，无法使用微信支付", run.toastAfter(() -> run.click(R.id.pay_commit)));
        run.click(R.id.pay_wallet);
        // The wallet choice answers with a dialog instead of a new screen.
        run.click(R.id.pay_commit);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        run.click(R.id.pay_alian);
        run.click(R.id.pay_commit);
        // The third choice leads to binding a bank card. None of the three choices pays.
        run.next(BindingBankCardActivity.class);
        // The order keeps the unpaid status pair " 1 0 ".
        assertTrue(ShopTestData.orders(AppRun.server(), LILY).get(0).contains(" 1 0 "));
    }

    @Test
    public void myOrdersFilterAndRowButtons() throws Exception {
        AppRun run = AppRun.start();
        signedIn(run);
        long id = orderDimSum(run);
        ListView rows = myOrders(run);
        View row = row(rows, 0);
        assertEquals(string(run, R.string.now_to_pay),
                ((TextView) row.findViewById(R.id.top_bottom_right_right)).getText().toString());
        row.findViewById(R.id.top_bottom_right_right).performClick();
        run.next(WXPayEntryActivity.class);
        // After paying on the server, the list is opened again so that it reloads with the paid
        // status.
        ShopTestData.pay(AppRun.server(), id);
        rows = myOrders(run);
        android.app.Activity orders = run.current;
        // filter "to use"
        ((ListView) run.current.findViewById(R.id.popwindow_list_cells)).performItemClick(null, 2, 0);
        // rows is reassigned above, so a final copy is needed for the lambda to capture it.
        ListView shown = rows;
        assertTrue(run.idleUntil(10000, () -> shown.getAdapter().getCount() == 1));
        // A paid row's right button opens the consumption code instead of the pay screen.
        row(rows, 0).findViewById(R.id.top_bottom_right_right).performClick();
        run.next(ConsumptionQrCodeActivity.class);
        // filter "cancelled" holds none
        run.current = orders;
        ((ListView) run.current.findViewById(R.id.popwindow_list_cells)).performItemClick(null, 4, 0);
        // The list is looked up again and checked directly, because the list helper would wait
        // forever for rows that never come under this filter.
        ListView cancelled = (ListView) run.current.findViewById(R.id.pull_refresh_list);
        assertTrue(run.idleUntil(5000, () -> cancelled.getAdapter() != null && cancelled.getAdapter().getCount() == 0));
    }

    @Test
    public void unpaidOrderDetailCancels() throws Exception {
        AppRun run = AppRun.start();
        signedIn(run);
        orderDimSum(run);
        OrderDetailsActivity detail = orderDetails(run);
        assertEquals(string(run, R.string.to_be_paid_status), run.text(R.id.order_details_status_lable));
        // the cash back of "Dim sum for four": 268.00 at 75 %, 6 % of it
        assertEquals("\uffe512.06", run.text(R.id.good_pic_info_item_rebate));
        assertEquals(string(run, R.string.cancle_order), run.text(R.id.order_details_no));
        assertEquals(string(run, R.string.onclick_to_pay), run.text(R.id.order_details_ok));
        // For an unpaid order, the right button pays and the left button cancels.
        run.click(R.id.order_details_ok);
        run.next(WXPayEntryActivity.class);
        // The pay screen became current, so the test returns to the same details screen to cancel.
        run.current = detail;
        run.click(R.id.order_details_no);
        confirm(run);
        assertTrue(run.idleUntil(5000, detail::isFinishing));
        // After cancelling, the order's status pair reads " 7 0 ".
        assertTrue(ShopTestData.orders(AppRun.server(), LILY).get(0).contains(" 7 0 "));
    }

    @Test
    public void paidOrderShowsItsCodeThenIsSharedWhenConsumed() throws Exception {
        AppRun run = AppRun.start();
        long id = paidOrderDetails(run);
        assertEquals(string(run, R.string.paid_status), run.text(R.id.order_details_status_lable));
        run.click(R.id.order_details_ok);
        run.next(ConsumptionQrCodeActivity.class);
        // The expected code is the order id times 104729, zero-padded to 12 digits; for example,
        // id 5 gives 000000523645.
        String code = String.format("%012d", id * 104729L);
        // Spaces are stripped first because the screen shows the code in groups. The wait covers
        // the code arriving from the server.
        assertTrue(run.idleUntil(5000, () -> run.text(R.id.consumer_qr_code_number).replace(" ", "").equals(code)));
        assertEquals("Pearl River Dim Sum", run.text(R.id.consumption_qr_merchant_name));
        // Marks the order consumed on the server, then reopens the details so they load the new
        // status. For a consumed order, the right button leads to sharing.
        ShopTestData.consume(AppRun.server(), id);
        orderDetails(run);
        assertEquals(string(run, R.string.consumption_status), run.text(R.id.order_details_status_lable));
        run.click(R.id.order_details_ok);
        run.next(PublishShareActivity.class);
        // Publishing with no text typed is refused with the share_mood tip. Once text is typed,
        // publishing succeeds and returns to the main screen.
        assertEquals(string(run, R.string.share_mood), run.toastAfter(() -> run.click(R.id.wg_actionbar_sub_title)));
        run.type(R.id.publish_share_mood, "Lovely dim sum");
        assertEquals(string(run, R.string.publish_share_succeed),
                run.toastAfter(() -> run.click(R.id.wg_actionbar_sub_title)));
        run.next(MainActivity.class);
    }

    @Test
    public void paidOrderIsRefunded() throws Exception {
        AppRun run = AppRun.start();
        paidOrderDetails(run);
        // For a paid order, the left button offers a refund instead of cancelling.
        assertEquals(string(run, R.string.click_on_repay), run.text(R.id.order_details_no));
        run.click(R.id.order_details_no);
        assertEquals(string(run, R.string.repay_order_succeed), run.toastAfter(() -> confirm(run)));
        assertTrue(run.idleUntil(5000, () -> run.text(R.id.order_details_status_lable)
                .equals(string(run, R.string.after_status_to_be_repay_hint))));
        // A refunded order's status pair reads " 5 1 ".
        assertTrue(ShopTestData.orders(AppRun.server(), LILY).get(0).contains(" 5 1 "));
    }

    @Test
    public void collectionGoesToTheBagAndIsBought() throws Exception {
        AppRun run = AppRun.start();
        MainActivity main = signedIn(run);
        ListView goods = openDimSum(run);
        // Passing the row view itself to the item click opens that goods' detail screen.
        goods.performItemClick(row(goods, 0), 0, 0);
        run.next(ItemDetailActivity.class);
        assertEquals(string(run, R.string.success_add_items_to_collections),
                run.toastAfter(() -> run.click(R.id.operation_button_left_layout)));
        // A second tap on the same goods does not add it twice; the app toasts that it is already
        // collected.
        assertEquals("already in your collection", run.toastAfter(() -> run.click(R.id.operation_button_left_layout)));
        me(run);
        run.click(R.id.setting_collection);
        run.next(MyCollectionActivity.class);
        // Buying with no collected goods ticked only shows the "nothing chosen" tip.
        assertEquals(string(run, R.string.no_chooser_tip), run.toastAfter(() -> run.click(R.id.operation_button_right)));
        ListView rows = list(run, R.id.pull_refresh_list);
        // Reads on-screen children, where the first child may not be a goods group. The code takes
        // child 0 when it is an OrderItemView and child 1 otherwise.
        View group = rows.getChildAt(rows.getChildAt(0) instanceof calnelia.com.yidian.ui.widget.OrderItemView ? 0 : 1);
        group.findViewById(R.id.merchantInfoitem_left_checkBox).performClick();
        run.idle();
        assertEquals(string(run, R.string.success_add_items_to_shopping_bag),
                run.toastAfter(() -> run.click(R.id.my_collection_addto_bag_textview)));
        // Ticking the group and adding it puts one of goods 601 in the bag on the server.
        assertEquals(Arrays.asList("601x1"), ShopTestData.bag(AppRun.server(), LILY));
        buy(run);
        // One set at 268.00 × 0.75 = 201.00.
        assertEquals("￥201.00", run.text(R.id.pay_total));
    }

    @Test
    public void buyFromAPersonsSharedMerchant() throws Exception {
        AppRun run = AppRun.start();
        MainActivity main = signedIn(run);
        pause();
        // Opens the card of user 100002 directly. The pause before this let the navigator's
        // one-second guard pass.
        ActivityNavigator.openPersonalCard(main, "100002");
        run.next(PersonalCard3Activity.class);
        // The condition never holds, so this idles the full two seconds to let the card load
        // before its share button is tapped.
        run.idleUntil(2000, () -> false);
        run.click(R.id.personal_card_three_share);
        run.next(MerchantListActivity.class);
        ListView merchants = list(run, R.id.pull_refresh_list);
        assertEquals(1, merchants.getAdapter().getCount());
        merchants.performItemClick(null, 0, 0);
        run.next(ShareMerchantHomeActivity.class);
        ListView goods = list(run, R.id.share_merchant_home_list_view);
        add(run, goods, 0, 2);
        // Two of this merchant's first goods total 156.00, that is 78.00 each after discount.
        assertTrue(run.text(R.id.operation_button_total).endsWith("156.00"));
        // pulled up for more goods: the picked ones stay in the cart
        ((ShareMerchantHomeActivity) run.current).onLoadMore();
        run.idleUntil(1000, () -> false);
        assertTrue(run.text(R.id.operation_button_total).endsWith("156.00"));
        run.click(R.id.share_operation_button_shop_cart);
        run.next(SelectedGoodsNewActivity.class);
        run.click(R.id.operation_button_right);
        confirm(run);
        run.next(WXPayEntryActivity.class);
        assertEquals("￥156.00", run.text(R.id.pay_total));
        // The new order holds only goods 701, two of them.
        assertTrue(ShopTestData.orders(AppRun.server(), LILY).get(0).endsWith(" 701x2"));
    }

    @Test
    public void vipMerchantGoodsArePickedForAShare() throws Exception {
        AppRun run = AppRun.start();
        MainActivity main = signedIn(run);
        pause();
        ActivityNavigator.openVipMerchant(main);
        run.next(VipMerchantActivity.class);
        ListView merchants = list(run, R.id.pull_refresh_list);
        // The VIP screen lists two merchants, and the first one opens its goods list.
        assertEquals(2, merchants.getAdapter().getCount());
        merchants.performItemClick(null, 0, 0);
        run.next(VipMerchantItemListActivity.class);
        // Sharing with no goods ticked only shows the "nothing chosen" tip.
        assertEquals(string(run, R.string.no_chooser_tip), run.toastAfter(() -> run.click(R.id.wg_actionbar_sub_title)));
        ListView goods = list(run, R.id.pull_refresh_list);
        assertEquals(2, goods.getAdapter().getCount());
        // Uses the on-screen row, so the checkbox tap reaches the view the list shows before the
        // share button is tapped.
        View row = goods.getChildAt(0);
        row.findViewById(R.id.good_pic_info_item_checkbox_left).performClick();
        run.idle();
        run.click(R.id.wg_actionbar_sub_title);
        run.next(PublishShareActivity.class);
    }

    @Test
    public void recommendGoodsToTheDefaultPurchaseMerchant() throws Exception {
        AppRun run = AppRun.start();
        MainActivity main = signedIn(run);
        me(run);
        run.click(R.id.setting_select_city);
        PurchaseActivity purchase = run.next(PurchaseActivity.class);
        // The purchase screen loads its default merchant from the server, so the test waits for
        // the merchant name in the header.
        assertTrue(run.idleUntil(5000, () -> run.text(R.id.my_purchase_header_view_merchant_name)
                .equals("Pearl River Dim Sum")));
        assertEquals(string(run, R.string.no_chooser_tip), run.toastAfter(() -> run.click(R.id.operation_button_right)));
        // the user lets the app read photos, then picks one from the gallery
        shadowOf(run.app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA");
        run.click(R.id.operation_button_left_layout);
        ShadowDialog.getLatestDialog().findViewById(R.id.bottom_popupwindow_localhost_phone_img).performClick();
        run.idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick;
        // Skips every start-for-result until the one with request code 2, the gallery pick whose
        // result the screen handles.
        do {
            pick = shadowOf(purchase).getNextStartedActivityForResult();
        } while (pick.requestCode != 2);
        // Drains the remaining started intents, which belong to the chooser this host shows no
        // screen for.
        while (shadowOf(run.app).getNextStartedActivity() != null) {
            // the gallery's chooser, which the host shows no screen for
        }
        java.io.File photo = java.io.File.createTempFile("egg-tarts", ".png");
        // The temp file only begins with the PNG signature bytes, enough to stand as a picked
        // image file.
        java.nio.file.Files.write(photo.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        shadowOf(purchase).receiveResult(pick.intent, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(photo)));
        run.next(RecommendGoodsActivity.class);
        // Going on with an empty name toasts the "enter name" tip formatted with 1.
        assertEquals(string(run, R.string.input_merchant_goods_name, 1),
                run.toastAfter(() -> run.click(R.id.wg_actionbar_sub_title)));
        run.type(R.id.content_recommend_goods_name, "Egg tarts");
        run.type(R.id.content_recommend_goods_original_price, "36");
        run.click(R.id.wg_actionbar_sub_title);
        run.next(SetGoodsDiscountActivity.class);
        // The discount and count screens are passed with their defaults.
        run.click(R.id.wg_actionbar_sub_title);
        run.next(SetGoodsNumberActivity.class);
        run.click(R.id.operation_button_right);
        confirm(run);
        // The success toast follows the server's answer, so the test waits for it instead of
        // reading the latest toast at once.
        assertTrue(run.idleUntil(10000, () -> string(run, R.string.add_exist_recommed_success)
                .equals(ShadowToast.getTextOfLatestToast())));
        run.next(MainActivity.class);
        // the merchant's page now shows the new goods among Lily's recommendations
        run.current = main;
        pause();
        // The pause clears the navigator guard before the same merchant is opened again from the
        // grid.
        ListView goods = openDimSum(run);
        // Three rows: the two goods recommended in signedIn plus the new one.
        assertEquals(3, goods.getAdapter().getCount());
    }

    @Test
    public void sharedGoodsOfTwoMerchantsMakeTwoOrders() throws Exception {
        AppRun run = AppRun.start();
        // User 100002 shares goods 601 and 701 from two different merchants, before sign-in, so
        // the share is on the home feed when it loads.
        ShopTestData.share(AppRun.server(), 100002, "Dinner and a movie", 440100, "601", "701");
        signedIn(run);
        ListView shares = list(run, R.id.hot_feeds_new_hot_list);
        row(shares, 0).performClick();
        run.next(ShareDetailActivity.class);
        // The condition never holds, so this idles three seconds while the share's goods load.
        run.idleUntil(3000, () -> false);
        // "add all to the bag": a tap (touch, then click) on the left title
        View addAll = run.current.findViewById(R.id.operation_button_total);
        // The button reacts to a down and up touch pair before the click, so the test sends both
        // touch events at one uptime before calling performClick.
        long t = android.os.SystemClock.uptimeMillis();
        addAll.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        addAll.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(string(run, R.string.success_add_items_to_shopping_bag), run.toastAfter(addAll::performClick));
        // Adding everything puts one of each goods into the bag.
        assertEquals(Arrays.asList("601x1", "701x1"), ShopTestData.bag(AppRun.server(), LILY));
        run.click(R.id.operation_button_right);
        run.next(SetGoodsNumberExistActivity.class);
        list(run, R.id.set_goods_number_exist_listView);
        run.click(R.id.operation_button_right);
        // The bag's goods come from two merchants, so confirming makes one order per merchant; the
        // list and the server both show two.
        assertEquals(string(run, R.string.submit_orders_succees), run.toastAfter(() -> confirm(run)));
        run.next(MyOrdersActivity.class);
        assertEquals(2, list(run, R.id.pull_refresh_list).getAdapter().getCount());
        assertEquals(2, ShopTestData.orders(AppRun.server(), LILY).size());
    }

    @Test
    public void orderedGoodsAreBoughtAgainFromTheirDetail() throws Exception {
        AppRun run = AppRun.start();
        signedIn(run);
        orderDimSum(run);
        // reached from the "me" tab: the goods detail's "buy" still checks out, not the party flow
        orderDetails(run);
        // The details list shows the order's goods in the order they were picked, so row 1 is
        // goods 602.
        ListView items = (ListView) run.current.findViewById(R.id.wg_order_detail_view_list);
        row(items, 1).findViewById(R.id.good_pic_info_item_body).performClick();
        run.next(ItemDetailActivity.class);
        // Buying from the goods detail reached this way goes through the quantities screen and the
        // pay screen like any other buy.
        buy(run);
        // One of goods 602: 88.00 × 0.75 = 66.00.
        assertEquals("￥66.00", run.text(R.id.pay_total));
        // The first order stays at index 0, and the new one is read at index 1.
        assertTrue(ShopTestData.orders(AppRun.server(), LILY).get(1).endsWith(" 1 0 602x1"));
    }
}
