package calnelia.com.yidian.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;

import calnelia.com.yidian.AppRun;
import calnelia.com.yidian.R;

import server.ShopTestData;

/** Merchants, goods, the cart and orders, from the launcher behind the check. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ShopJobsTest {

    /** Signed in as Lily, who recommended both of Pearl River Dim Sum's goods; its page is open. */
    static AppRun openDimSum() throws Exception {
        AppRun run = AppRun.start();
        MainActivity main = run.launchToMain(MainActivity.class);
        run.signIn("13900000001", "seed1234");
        run.current = main;
        ShopTestData.recommend(AppRun.server(), 100001, "601", "602");
        GridView grid = (GridView) main.findViewById(R.id.hot_merchant_banner_grid_view);
        assertTrue(run.idleUntil(10000, () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0));
        grid.performItemClick(null, 0, 0);
        run.next(MerchantHome2Activity.class);
        return run;
    }

    static ListView goods(AppRun run) {
        ListView[] list = new ListView[1];
        assertTrue("the merchant's goods show", run.idleUntil(10000, () -> (list[0] = (ListView) run.current
                .findViewById(R.id.merchant_home_tow_list_view)) != null && list[0].getAdapter() != null
                && list[0].getAdapter().getCount() > 0));
        return list[0];
    }

    static void add(AppRun run, ListView list, int row, int times) {
        View item = list.getAdapter().getView(row, null, list);
        for (int i = 0; i < times; i++) {
            item.findViewById(R.id.wg_number_new_add_horizontal).performClick();
            run.idle();
        }
    }

    static void confirmLatestDialog(AppRun run) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run.idle();
    }

    /** Lily orders two dim sum and one roast goose; the pay screen opens. */
    static void orderDimSum(AppRun run) throws Exception {
        ListView list = goods(run);
        add(run, list, 0, 2);
        add(run, list, 1, 1);
        run.click(R.id.operation_button_shop_cart);
        run.next(SelectedGoodsNewActivity.class);
        run.click(R.id.operation_button_right);
        confirmLatestDialog(run);
        run.next(calnelia.com.yidian.wxapi.WXPayEntryActivity.class);
    }

    /** A second passes, as between two taps (the navigator refuses a second screen within one). */
    static void wait(AppRun run) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
    }

    static ListView rows(AppRun run) {
        ListView[] list = new ListView[1];
        run.idleUntil(10000, () -> (list[0] = (ListView) run.current.findViewById(R.id.pull_refresh_list)) != null
                && list[0].getAdapter() != null && list[0].getAdapter().getCount() > 0);
        return list[0];
    }

    @Test
    public void try2() throws Exception {
        AppRun run = openDimSum();
        orderDimSum(run);
        run.current = run.open(new android.content.Intent(run.app, MeActivity.class));
        run.click(R.id.setting_orders);
        run.next(MyOrdersActivity.class);
        ListView rows = rows(run);
        System.out.println("ROWS " + rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        System.out.println("ROW " + ((android.widget.TextView) row.findViewById(R.id.order_map_order_status)).getText()
            + " / " + ((android.widget.TextView) row.findViewById(R.id.top_bottom_right_right)).getText()
            + " / " + ((android.widget.TextView) row.findViewById(R.id.top_bottom_right_top)).getText());
        row.findViewById(R.id.top_bottom_right_right).performClick();
        System.out.println("NEXT " + run.waitForStarted(3000));
        wait(run);
        rows.performItemClick(row, 0, 0);
        run.next(OrderDetailsActivity.class);
        System.out.println("DETAIL " + run.text(R.id.order_details_status_lable) + " / " + run.text(R.id.order_details_no) + " / " + run.text(R.id.order_details_ok));
        run.click(R.id.order_details_no);
        confirmLatestDialog(run);
        run.idleUntil(3000, () -> run.current.isFinishing());
        System.out.println("CANCELLED " + run.current.isFinishing());
    }

    static OrderDetailsActivity openOrder(AppRun run) {
        run.current = run.open(new android.content.Intent(run.app, MeActivity.class));
        run.click(R.id.setting_orders);
        run.next(MyOrdersActivity.class);
        ListView rows = rows(run);
        rows.performItemClick(null, 0, 0);
        return run.next(OrderDetailsActivity.class);
    }

    @Test
    public void try3() throws Exception {
        AppRun run = openDimSum();
        orderDimSum(run);
        long id = ShopTestData.orders(AppRun.server(), 100001).get(0);
        ShopTestData.pay(AppRun.server(), id);
        openOrder(run);
        System.out.println("DETAIL " + run.text(R.id.order_details_status_lable) + " / " + run.text(R.id.order_details_no) + " / " + run.text(R.id.order_details_ok));
        run.click(R.id.order_details_ok);
        run.next(ConsumptionQrCodeActivity.class);
        run.idleUntil(5000, () -> run.text(R.id.consumer_qr_code_number).length() > 0);
        System.out.println("CODE " + run.text(R.id.consumer_qr_code_number) + " / " + run.text(R.id.consumption_qr_merchant_name));
        ShopTestData.consume(AppRun.server(), id);
        wait(run);
        openOrder(run);
        System.out.println("DETAIL2 " + run.text(R.id.order_details_status_lable) + " / " + run.text(R.id.order_details_no) + " / " + run.text(R.id.order_details_ok));
        run.click(R.id.order_details_ok);
        run.next(PublishShareActivity.class);
        run.click(R.id.wg_actionbar_sub_title);
        System.out.println("EMPTY " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        run.type(R.id.publish_share_mood, "Lovely dim sum");
        System.out.println("SHARE " + run.toastAfter(() -> run.click(R.id.wg_actionbar_sub_title)));
    }

    @Test
    public void try4() throws Exception {
        AppRun run = openDimSum();
        orderDimSum(run);
        long id = ShopTestData.orders(AppRun.server(), 100001).get(0);
        ShopTestData.pay(AppRun.server(), id);
        openOrder(run);
        run.click(R.id.order_details_no);
        System.out.println("REFUND " + run.toastAfter(() -> confirmLatestDialog(run)));
        run.idleUntil(3000, () -> false);
        System.out.println("DETAIL3 " + run.text(R.id.order_details_status_lable) + " / " + run.text(R.id.order_details_no));
    }

    @Test
    public void try5() throws Exception {
        AppRun run = openDimSum();
        ListView list = goods(run);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        run.next(ItemDetailActivity.class);
        System.out.println("COLLECT " + run.toastAfter(() -> run.click(R.id.operation_button_left_layout)));
        System.out.println("COLLECT2 " + run.toastAfter(() -> run.click(R.id.operation_button_left_layout)));
        run.click(R.id.operation_button_right);
        run.next(SetGoodsNumberExistActivity.class);
        run.idleUntil(1000, () -> false);
        ListView rows = (ListView) run.current.findViewById(R.id.set_goods_number_exist_listView);
        System.out.println("ROWS " + rows.getAdapter().getCount() + " " + run.text(R.id.operation_button_total));
        run.click(R.id.operation_button_right);
        confirmLatestDialog(run);
        run.next(calnelia.com.yidian.wxapi.WXPayEntryActivity.class);
        System.out.println("PAY " + run.text(R.id.pay_total));
    }

    @Test
    public void try6() throws Exception {
        AppRun run = openDimSum();
        ListView list = goods(run);
        for (int i = 0; i < 2; i++) {
            wait(run);
            list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
            run.next(ItemDetailActivity.class);
            run.toastAfter(() -> run.click(R.id.operation_button_left_layout));
            run.current = run.current;
        }
        wait(run);
        run.current = run.open(new android.content.Intent(run.app, MeActivity.class));
        run.click(R.id.setting_collection);
        run.next(MyCollectionActivity.class);
        System.out.println("EMPTY " + run.toastAfter(() -> run.click(R.id.operation_button_right)));
        ListView rows = rows(run);
        System.out.println("ROWS " + (rows == null ? null : rows.getAdapter().getCount() + " " + rows.getChildCount()));
        View group = rows.getChildAt(rows.getChildAt(0) instanceof calnelia.com.yidian.ui.widget.OrderItemView ? 0 : 1);
        group.findViewById(R.id.merchantInfoitem_left_checkBox).performClick();
        run.idle();
        System.out.println("TOTAL " + run.text(R.id.operation_button_total));
        System.out.println("BAG " + run.toastAfter(() -> run.click(R.id.my_collection_addto_bag_textview)));
        run.click(R.id.operation_button_right);
        run.next(SetGoodsNumberExistActivity.class);
        run.idleUntil(1000, () -> false);
        System.out.println("TOTAL2 " + run.text(R.id.operation_button_total));
        run.click(R.id.operation_button_right);
        confirmLatestDialog(run);
        run.next(calnelia.com.yidian.wxapi.WXPayEntryActivity.class);
        System.out.println("PAY " + run.text(R.id.pay_total));
    }

    @Test
    public void try7() throws Exception {
        AppRun run = AppRun.start();
        MainActivity main = run.launchToMain(MainActivity.class);
        run.signIn("13900000001", "seed1234");
        wait(run);
        calnelia.com.yidian.util.ActivityNavigator.openPersonalCard(main, "100002");
        run.next(PersonalCard3Activity.class);
        run.idleUntil(3000, () -> false);
        run.click(R.id.personal_card_three_share);
        run.next(MerchantListActivity.class);
        ListView rows = rows(run);
        System.out.println("MERCHANTS " + rows.getAdapter().getCount());
        rows.performItemClick(null, 0, 0);
        run.next(ShareMerchantHomeActivity.class);
        ListView[] list = new ListView[1];
        run.idleUntil(10000, () -> (list[0] = (ListView) run.current.findViewById(R.id.share_merchant_home_list_view)) != null
                && list[0].getAdapter() != null && list[0].getAdapter().getCount() > 0);
        System.out.println("GOODS " + list[0].getAdapter().getCount());
        add(run, list[0], 0, 2);
        System.out.println("TOTAL " + run.text(R.id.operation_button_total));
        for (calnelia.com.yidian.bean.OrderItemInfo i : calnelia.com.yidian.ui.AppContext.getCartItems()) System.out.println("CART0 " + i.getId() + " x" + i.getItemNum());
        run.click(R.id.share_operation_button_shop_cart);
        for (calnelia.com.yidian.bean.OrderItemInfo i : calnelia.com.yidian.ui.AppContext.getCartItems()) System.out.println("CART1 " + i.getId() + " x" + i.getItemNum());
        run.next(SelectedGoodsNewActivity.class);
        for (calnelia.com.yidian.bean.OrderItemInfo i : calnelia.com.yidian.ui.AppContext.getCartItems()) System.out.println("CART " + i.getId() + " x" + i.getItemNum());
        System.out.println("TOTAL3 " + run.text(R.id.operation_button_total));
        run.click(R.id.operation_button_right);
        confirmLatestDialog(run);
        run.next(calnelia.com.yidian.wxapi.WXPayEntryActivity.class);
        System.out.println("PAY " + run.text(R.id.pay_total));
    }

    @Test
    public void try1() throws Exception {
        AppRun run = openDimSum();
        ListView list = goods(run);
        System.out.println("ROWS " + list.getAdapter().getCount());
        add(run, list, 0, 2);
        add(run, list, 1, 1);
        System.out.println("TOTAL " + run.text(R.id.operation_button_total) + " / " + run.text(R.id.operation_button_Cash_back));
        run.click(R.id.operation_button_shop_cart);
        run.next(SelectedGoodsNewActivity.class);
        System.out.println("TOTAL2 " + run.text(R.id.operation_button_total) + " / " + run.text(R.id.operation_button_Cash_back));
        run.click(R.id.operation_button_right);
        confirmLatestDialog(run);
        run.next(calnelia.com.yidian.wxapi.WXPayEntryActivity.class);
        System.out.println("PAY " + run.text(R.id.pay_total));
        System.out.println("WX " + run.toastAfter(() -> run.click(R.id.pay_commit)));
        run.click(R.id.pay_alian);
        run.click(R.id.pay_commit);
        System.out.println("AL " + shadowOf(run.app).peekNextStartedActivity() + " " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        run.click(R.id.pay_wallet);
        run.click(R.id.pay_commit);
        System.out.println("WA " + shadowOf(run.app).peekNextStartedActivity() + " " + ShadowDialog.getLatestDialog());
        System.out.println("ORDERS " + ShopTestData.orders(AppRun.server(), 100001));
    }
}
