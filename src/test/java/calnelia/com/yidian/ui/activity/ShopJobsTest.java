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
