/*
 * Robolectric tests that drive the app through AppRun, from launch and sign-in to the Me tab and
 * then through the wallet screens. MoneyTestAccess seeds and reads the server replacement's state:
 * wallets, balances, orders and their status. The helpers chain navigation steps and move
 * run.current from screen to screen, so each step has to follow the order in which the screens
 * open. Each test checks both what the screens show or toast and what the server ends up storing,
 * where a wallet record reads as name/id card/phone/pay password.
 */
package calnelia.com.wallet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import calnelia.com.wallet.widget.NumberInputer;
import calnelia.com.yidian.AppRun;
import calnelia.com.yidian.R;
import calnelia.com.yidian.ui.activity.MainActivity;
import calnelia.com.yidian.ui.activity.MeActivity;
import calnelia.com.yidian.ui.activity.MyOrdersActivity;
import calnelia.com.yidian.wxapi.WXPayEntryActivity;
import server.MoneyTestAccess;

/** Wallet jobs from the launcher, behind the check, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class WalletJobsTest {

    /**
     * The same id card number is typed on the real-name screen and expected inside the stored
     * wallet records.
     */
    static final String ID_CARD = "440106199001011235";

    /** Signed in through the app, the Me tab with its content shown. */
    public static AppRun me(AppRun run, String phone) {
        run.launchToMain(MainActivity.class);
        MainActivity main = (MainActivity) run.current;
        run.signIn(phone, "seed1234");
        // Sign-in moves run.current, so it is pointed back at the main screen for the tab click to
        // land there.
        run.current = main;
        run.click(R.id.main_tab_me);
        run.next(MeActivity.class);
        // the content shows from the start; the wallet state is in once its load is over
        assertTrue(run.idleUntil(10000, () -> !org.robolectric.util.ReflectionHelpers.<Boolean>getField(
                run.current, "walletLoading") && run.current.findViewById(R.id.me_root).isShown()));
        return run;
    }

    /** Lily's wallet, kept by the server replacement, and Me showing it loaded. */
    static AppRun meWithWallet() throws Exception {
        AppRun run = AppRun.start();
        // Seeds a wallet for account 100001 with pay password 246810, which later steps enter and
        // expect unchanged.
        MoneyTestAccess.openWallet(AppRun.server(), "100001", "Lily Chen", ID_CARD, "13900000001", "246810");
        return me(run, "13900000001");
    }

    static void payCode(AppRun run, int inputer, String code) {
        ((EditText) ((NumberInputer) run.current.findViewById(inputer)).getChildAt(0)).setText(code);
        run.idle();
    }

    static WalletMineActivity walletMine(AppRun run) {
        run.click(R.id.setting_money);
        return run.next(WalletMineActivity.class);
    }

    /** Waits for a message dialog (not the progress one) the action shows and returns it. */
    public static Dialog dialogAfter(AppRun run, Runnable action) {
        // Remembers the latest dialog, so a dialog that was already open before the action is not
        // returned.
        Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        Dialog[] found = new Dialog[1];
        run.idleUntil(10000, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Progress dialogs and the earlier dialog are skipped; the assignment stores the match
            // and is always true, since d is non-null there.
            return d != null && d != before && d.isShowing() && !(d instanceof android.app.ProgressDialog)
                    && (found[0] = d) != null;
        });
        // Stays null when no such dialog shows within 10 s.
        return found[0];
    }

    public static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    public static void ok(AppRun run, Dialog d) {
        ((android.support.v7.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run.idle();
    }

    /** The screen that finished hands its result to the one that started it, which is shown again. */
    public static void back(AppRun run, Activity to) {
        Activity from = run.current;
        // The screen handing back its result must already be finishing.
        assertTrue(from.isFinishing());
        // Robolectric delivers no result by itself, so the request that `to` started for a result
        // is answered with the code and intent of `from`; when `to` started none, only run.current
        // moves.
        ShadowActivity.IntentForResult started = shadowOf(to).getNextStartedActivityForResult();
        if (started != null) {
            shadowOf(to).receiveResult(started.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        }
        run.current = to;
        run.idle();
    }

    /** Real name, id card, phone and its SMS code on the real-name screen. */
    static void realName(AppRun run) {
        run.click(R.id.setting_money);
        run.next(WalletStartActivity.class);
        run.click(R.id.wallet_start_begin);
        run.next(WalletRealNameActivity.class);
        run.type(R.id.wallet_real_name_name, "Lily Chen");
        run.type(R.id.wallet_real_name_id_card, ID_CARD);
        run.type(R.id.wallet_real_name_phone, "13900000001");
        run.click(R.id.wallet_real_name_get_code);
        // sentCode reads the code the server replacement sent to that phone, which is then typed
        // as if received.
        run.type(R.id.wallet_real_name_phone_code, run.sentCode("13900000001", "w"));
        run.click(R.id.wallet_real_name_next);
    }

    @Test
    public void openWalletWithRealNameAndPayCode() throws Exception {
        AppRun run = me(AppRun.start(), "13900000001");
        realName(run);
        run.next(WalletPayCodeStep1Activity.class);
        payCode(run, R.id.pay_code_step1_number_inputer, "135790");
        run.click(R.id.pay_code_step1_next);
        run.next(WalletPayCodeStep2Activity.class);
        // The second entry differs in its last digit, so the error shows; the matching entry then
        // creates the wallet with the pay code 135790.
        payCode(run, R.id.pay_code_step2_number_inputer, "135791");
        assertTrue(run.current.findViewById(R.id.pay_code_step2_password_error).isShown());
        assertEquals(run.app.getString(R.string.wallet_password_differ), run.text(R.id.pay_code_step2_password_error));
        payCode(run, R.id.pay_code_step2_number_inputer, "135790");
        String toast = run.toastAfter(() -> run.click(R.id.pay_code_step2_next));
        assertEquals(run.app.getString(R.string.wallet_hint_create_succeed), toast);
        run.next(WalletMineActivity.class);
        assertEquals("Lily Chen/" + ID_CARD + "/13900000001/135790", MoneyTestAccess.wallet(AppRun.server(), "100001"));
    }

    @Test
    public void secondUserAuthorisesTheExistingWallet() throws Exception {
        AppRun run = AppRun.start();
        MoneyTestAccess.openWallet(AppRun.server(), "100001", "Lily Chen", ID_CARD, "13900000001", "246810");
        // A second account signs in; real-name details matching the seeded wallet lead to the
        // authorise screen instead of the pay-code steps.
        me(run, "13900000002");
        realName(run);
        run.next(WalletAuthoriseActivity.class);
        String toast = run.toastAfter(() -> payCode(run, R.id.wallet_authorise_number_inputer, "246810"));
        assertEquals(run.app.getString(R.string.wallet_authorise_succeed), toast);
        run.next(WalletMineActivity.class);
        assertTrue(run.idleUntil(10000, () -> "0.00".equals(run.text(R.id.wallet_mine_money))));
        // After entering the existing pay code, account 100002 shows a balance of 0.00 and stores
        // the same record as the first account.
        assertEquals("Lily Chen/" + ID_CARD + "/13900000001/246810", MoneyTestAccess.wallet(AppRun.server(), "100002"));
    }

    @Test
    public void bankPageEndsOnItsReturnAddressRightAfterAnotherPage() throws Exception {
        AppRun run = AppRun.start();
        MainActivity main = run.launchToMain(MainActivity.class);
        calnelia.com.yidian.util.ActivityNavigator.openWebViewOneNetWork(main, "http://bank.example/pay", "Pay");
        Activity page = run.next(calnelia.com.yidian.ui.activity.WebViewOneNetWorkActivity.class);
        android.webkit.WebView web = page.findViewById(R.id.webview_webview);
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        // A further page under the bank address stays in the web view, while the return address is
        // taken over and ends the page with RESULT_OK.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://bank.example/pay/confirm"));
        assertTrue(client.shouldOverrideUrlLoading(web, "http://clinic.example/return"));
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void balanceShowsOnMyWallet() throws Exception {
        AppRun run = meWithWallet();
        MoneyTestAccess.setBalance(AppRun.server(), "100001", 1234);
        walletMine(run);
        // A balance of 1234 shows as 12.34, two decimals after dividing by 100.
        assertTrue(run.idleUntil(10000, () -> "12.34".equals(run.text(R.id.wallet_mine_money))));
    }

    @Test
    public void topUpWithCodeIsRefusedAndTheEmptyCodeAsked() throws Exception {
        AppRun run = meWithWallet();
        walletMine(run);
        run.click(R.id.wallet_mine_topup);
        // The popup's item with id bottom_popupwindow_photograph opens the top-up screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.bottom_popupwindow_photograph).performClick();
        run.next(WalletTopUpActivity.class);
        // An empty submit only toasts the tip; a code reaches the server, which refuses it in a
        // message dialog.
        assertEquals(run.app.getString(R.string.wallet_code_number_tip),
                run.toastAfter(() -> run.click(R.id.wallet_top_up_submit)));
        run.type(R.id.wallet_top_up_code, "GIFT-2024-0001");
        assertEquals("top-ups can't be made here", message(dialogAfter(run, () -> run.click(R.id.wallet_top_up_submit))));
    }

    static void openCheckPassword(AppRun run) {
        walletMine(run);
        // The action-bar subtitle of my-wallet opens the security settings.
        run.click(R.id.wg_actionbar_sub_title);
        run.next(WalletSecuritySetActivity.class);
        run.click(R.id.wallet_security_set_update_password);
        run.next(WalletCheckPasswordActivity.class);
    }

    @Test
    public void changePayPassword() throws Exception {
        AppRun run = meWithWallet();
        openCheckPassword(run);
        // The old code 246810 is checked first, then the new code 112233 is entered twice and
        // stored.
        payCode(run, R.id.pay_code_step1_number_inputer, "246810");
        run.click(R.id.pay_code_step1_next);
        run.next(WalletSetPasswordStep1Activity.class);
        payCode(run, R.id.pay_code_step1_number_inputer, "112233");
        run.click(R.id.pay_code_step1_next);
        run.next(WalletSetPasswordStep2Activity.class);
        payCode(run, R.id.pay_code_step2_number_inputer, "112233");
        assertEquals(run.app.getString(R.string.wallet_update_password_success),
                message(dialogAfter(run, () -> run.click(R.id.pay_code_step2_next))));
        assertEquals("Lily Chen/" + ID_CARD + "/13900000001/112233", MoneyTestAccess.wallet(AppRun.server(), "100001"));
    }

    /** Forgot on the old-password screen: SMS code to the wallet phone, new password twice. */
    static void resetWithCode(AppRun run, boolean rightCode) {
        openCheckPassword(run);
        run.click(R.id.pay_code_step1_password_forget);
        run.next(WalletFindPassword.class);
        run.click(R.id.wallet_find_password_get_code);
        // The wallet phone shows masked, with its first three and last four digits kept.
        assertTrue(run.idleUntil(10000, () -> "139****0001".equals(run.text(R.id.wallet_find_password_hphone))));
        String code = run.sentCode("13900000001", "w");
        // For the wrong case the typed code always differs from the sent one: 654321 when 123456
        // was sent, 123456 otherwise.
        run.type(R.id.wallet_find_password_code, rightCode ? code : code.equals("123456") ? "654321" : "123456");
        run.click(R.id.wallet_find_password_submit);
        run.next(WalletSetPasswordStep1Activity.class);
        payCode(run, R.id.pay_code_step1_number_inputer, "975310");
        run.click(R.id.pay_code_step1_next);
        run.next(WalletSetPasswordStep2Activity.class);
        payCode(run, R.id.pay_code_step2_number_inputer, "975310");
    }

    @Test
    public void resetPayPasswordBySmsCode() throws Exception {
        AppRun run = meWithWallet();
        resetWithCode(run, true);
        assertEquals(run.app.getString(R.string.wallet_reset_password_success),
                message(dialogAfter(run, () -> run.click(R.id.pay_code_step2_next))));
        assertEquals("Lily Chen/" + ID_CARD + "/13900000001/975310", MoneyTestAccess.wallet(AppRun.server(), "100001"));
    }

    @Test
    public void wrongSmsCodeResetsNothing() throws Exception {
        AppRun run = meWithWallet();
        resetWithCode(run, false);
        // A wrong code is refused only at the last step, and the stored pay password stays 246810.
        assertEquals("wrong verification code", run.toastAfter(() -> run.click(R.id.pay_code_step2_next)));
        assertEquals("Lily Chen/" + ID_CARD + "/13900000001/246810", MoneyTestAccess.wallet(AppRun.server(), "100001"));
    }

    /** Me, orders, the to-pay order's pay button, the pay screen's wallet choice: the wallet pay screen. */
    static WXPayEntryActivity walletPay(AppRun run) {
        // A balance of 50000 makes the pay screen show ￥500.00.
        MoneyTestAccess.setBalance(AppRun.server(), "100001", 50000);
        run.click(R.id.setting_orders);
        run.next(MyOrdersActivity.class);
        ListView list = (ListView) run.current.findViewById(R.id.pull_refresh_list);
        // Waits for the order list to fill, then presses the pay button of the first row.
        assertTrue(run.idleUntil(10000, () -> list.getChildCount() > 0));
        list.getChildAt(0).findViewById(R.id.top_bottom_right_right).performClick();
        WXPayEntryActivity entry = run.next(WXPayEntryActivity.class);
        run.click(R.id.pay_wallet);
        run.click(R.id.pay_commit);
        run.next(WalletPayActivity.class);
        assertTrue(run.idleUntil(10000, () -> "￥500.00".equals(run.text(R.id.wg_setting_new_bar_subtitle))));
        return entry;
    }

    @Test
    public void payAnOrderWithTheWalletStaysUnpaid() throws Exception {
        AppRun run = meWithWallet();
        // toPayOrder adds an order for account 100001 and returns its id.
        long order = MoneyTestAccess.toPayOrder(AppRun.server(), 100001);
        walletPay(run);
        // A wrong pay password is toasted and clears the inputer.
        assertEquals("wrong pay password", run.toastAfter(() -> payCode(run, R.id.wallet_pay_number_inputer, "135790")));
        assertEquals("", ((NumberInputer) run.current.findViewById(R.id.wallet_pay_number_inputer)).getInputCode());
        String toast = run.toastAfter(() -> payCode(run, R.id.wallet_pay_number_inputer, "246810"));
        assertEquals("payments can't be made here; the order stays unpaid", toast);
        // The order's status is still 1 and the pay screen stays open.
        assertEquals(1, MoneyTestAccess.orderStatus(AppRun.server(), order));
        assertFalse(run.current.isFinishing());
    }

    @Test
    public void aPaymentTheTestSetsPaidShowsItsResultAndEndsThePayScreens() throws Exception {
        AppRun run = meWithWallet();
        MoneyTestAccess.toPayOrder(AppRun.server(), 100001);
        WXPayEntryActivity entry = walletPay(run);
        Activity pay = run.current;
        // The order amount shows as ￥316.80 before paying and as ￥316.8 on the result screen.
        assertEquals("￥316.80", run.text(R.id.wallet_pay_pay_money));
        // After this call the replacement accepts wallet payments, so the right pay code leads on
        // to the result screen.
        MoneyTestAccess.payWalletPaymentsInTests(AppRun.server());
        payCode(run, R.id.wallet_pay_number_inputer, "246810");
        run.next(WalletTopUpResultActivity.class);
        assertEquals(run.app.getString(R.string.pay_succeed), run.text(R.id.wallet_mine_hint));
        assertEquals("￥316.8", run.text(R.id.wallet_mine_money));
        run.click(R.id.wg_actionbar_sub_title);
        // Closing the result screen hands results back first to the wallet pay screen and then to
        // the entry screen, whose result code becomes 408.
        back(run, pay);
        back(run, entry);
        assertEquals(408, shadowOf(entry).getResultCode());
    }
}
