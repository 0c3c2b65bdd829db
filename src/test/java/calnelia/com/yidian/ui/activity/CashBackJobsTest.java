/*
 * Checks the cash-back page, withdrawal and bank cards by driving the app's screens against the
 * server replacement. Before signing in through the Me screen, each test seeds that server through
 * MoneyTestAccess with consumed orders and bank cards for account 100001 or 100002. openFromMe and
 * withdrawWithCode are the shared steps. The first points run.current at Me, because click acts on
 * the current screen; the second walks from the balance's withdraw button to the code screen and
 * fills in the code. Amounts go to the server in hundredths and come back formatted, and the
 * checks read both the screens and what the server recorded.
 */
package calnelia.com.yidian.ui.activity;

import static calnelia.com.wallet.activity.WalletJobsTest.back;
import static calnelia.com.wallet.activity.WalletJobsTest.dialogAfter;
import static calnelia.com.wallet.activity.WalletJobsTest.me;
import static calnelia.com.wallet.activity.WalletJobsTest.message;
import static calnelia.com.wallet.activity.WalletJobsTest.ok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import calnelia.com.yidian.AppRun;
import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.CaseBackInfo;
import server.MoneyTestAccess;

/** Cash back, withdrawal and bank cards from the launcher, behind the check, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class CashBackJobsTest {

    /** Me's withdraw button opens the cash-back page, which shows once both its loads are in. */
    static void openFromMe(AppRun run, Activity me) {
        run.current = me;
        run.click(R.id.btn_total_widraw);
        run.next(MyCashBackNewActivity.class);
        // The wait's result is asserted, so a page that never finishes loading fails here rather
        // than on a later text read.
        assertTrue(run.idleUntil(10000, () -> run.current.findViewById(R.id.my_cash_back_new_layout).isShown()));
    }

    static void withdrawWithCode(AppRun run, boolean rightCode) {
        run.click(R.id.my_cash_back_new_balance_cash_withdrawal);
        run.next(WithdrawalsCashActivity.class);
        run.click(R.id.withdrawals_cash_withdrawals_btn);
        run.next(WithdrawalsCashSendSmsActivity.class);
        run.click(R.id.wallet_find_password_get_code);
        // The code is read from the server replacement, which gets up to 10 s to receive the send
        // request. The phone is fixed here, so this step only fits the 13900000001 account.
        String code = run.sentCode("13900000001", "5");
        // the app has the answer too: its countdown runs from here
        run.idleUntil(5000, () -> run.current.findViewById(R.id.wallet_find_password_hphone).isShown());
        // A wrong code is whichever of 123456 and 654321 differs from the sent one, so it can
        // never match by chance.
        run.type(R.id.wallet_find_password_code, rightCode ? code : code.equals("123456") ? "654321" : "123456");
    }

    @Test
    public void withdrawCashBackToTheBankCard() throws Exception {
        AppRun run = AppRun.start();
        // Two orders in hundredths: 20000 + 15050 = 35050, which the page shows as 350.50.
        MoneyTestAccess.consumedOrder(AppRun.server(), 100001, 20000);
        MoneyTestAccess.consumedOrder(AppRun.server(), 100001, 15050);
        MoneyTestAccess.bankCard(AppRun.server(), 100001, "6222020200112233445");
        Activity me = me(run, "13900000001").current;
        openFromMe(run, me);
        assertEquals("350.50", run.text(R.id.my_cash_back_new_current_money));
        withdrawWithCode(run, true);
        // the code's countdown ends, and the button can be tapped again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        assertTrue(run.current.findViewById(R.id.wallet_find_password_get_code).isEnabled());
        run.click(R.id.wallet_find_password_submit);
        run.next(WithdrawalsCashResultActivity.class);
        // The result screen shows the same sum with the currency sign and without the trailing
        // zero.
        assertEquals("￥350.5", run.text(R.id.wallet_mine_money));
        // The server holds one request for the whole 35050, so the full balance was withdrawn.
        assertEquals(Long.valueOf(35050), MoneyTestAccess.withdrawRequest(AppRun.server(), 100001));
        // back on the cash-back page, the request is pending and a second one is refused
        openFromMe(run, me);
        // After reloading, the page shows its pending-request marker, and the withdraw button now
        // opens the pending dialog instead of the flow.
        assertTrue(run.idleUntil(10000, () -> run.current.findViewById(R.id.my_cash_back_new_asking).isShown()));
        assertEquals(run.app.getString(R.string.cash_back_asking_dialog_tip),
                message(dialogAfter(run, () -> run.click(R.id.my_cash_back_new_balance_cash_withdrawal))));
    }

    @Test
    public void withdrawRefusesTooLittleAndAWrongCode() throws Exception {
        AppRun run = AppRun.start();
        // A balance of 29999 (299.99) is refused with the error dialog. One more hundredth makes
        // 300.00, and the same button then leads into the flow.
        MoneyTestAccess.consumedOrder(AppRun.server(), 100001, 29999);
        MoneyTestAccess.bankCard(AppRun.server(), 100001, "6222020200112233445");
        Activity me = me(run, "13900000001").current;
        openFromMe(run, me);
        assertEquals(run.app.getString(R.string.cash_back_withdrawal_error),
                message(dialogAfter(run, () -> run.click(R.id.my_cash_back_new_balance_cash_withdrawal))));
        MoneyTestAccess.consumedOrder(AppRun.server(), 100001, 1);
        openFromMe(run, me);
        // The reload is awaited by its text, since the page can still show the old balance right
        // after opening.
        assertTrue(run.idleUntil(10000, () -> "300.00".equals(run.text(R.id.my_cash_back_new_current_money))));
        withdrawWithCode(run, false);
        assertEquals("wrong verification code", run.toastAfter(() -> run.click(R.id.wallet_find_password_submit)));
        // The refused code left no withdrawal request on the server.
        assertNull(MoneyTestAccess.withdrawRequest(AppRun.server(), 100001));
    }

    @Test
    public void incomeDetailsListTheCashBack() throws Exception {
        AppRun run = AppRun.start();
        MoneyTestAccess.consumedOrder(AppRun.server(), 100002, 1200);
        MoneyTestAccess.consumedOrder(AppRun.server(), 100002, 850);
        openFromMe(run, me(run, "13900000002").current);
        run.click(R.id.my_cash_back_new_income_expenditure);
        run.next(IncomeDetailedActivity.class);
        ListView list = (ListView) run.current.findViewById(R.id.pull_refresh_list);
        // At least two rows are awaited, because the list fills after the page opens.
        assertTrue(run.idleUntil(10000, () -> list.getAdapter() != null && list.getCount() >= 2));
        ListAdapter adapter = list.getAdapter();
        long sum = 0;
        // Only CaseBackInfo rows count toward the sum and other rows are skipped; 1200 + 850 =
        // 2050 must equal the listed amounts.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof CaseBackInfo) {
                sum += ((CaseBackInfo) adapter.getItem(i)).getAmount();
            }
        }
        assertEquals(2050, sum);
    }

    @Test
    public void bindABankCardFromTheWithdrawHintAndRemoveIt() throws Exception {
        AppRun run = AppRun.start();
        openFromMe(run, me(run, "13900000002").current);
        MyCashBackNewActivity page = (MyCashBackNewActivity) run.current;
        // Account 100002 has no card seeded, so the withdraw button shows the bind-a-card hint
        // instead of the withdraw screen.
        Dialog hint = dialogAfter(run, () -> run.click(R.id.my_cash_back_new_balance_cash_withdrawal));
        assertEquals(run.app.getString(R.string.cash_back_get_cash_banding_bank_card), message(hint));
        ok(run, hint);
        BindingBankCardActivity binding = run.next(BindingBankCardActivity.class);
        run.click(R.id.bank_card_chooser_bank_account);
        run.next(BankTypeActivity.class);
        ListView banks = (ListView) run.current.findViewById(R.id.bank_type_list);
        assertTrue(run.idleUntil(10000, () -> banks.getAdapter() != null && banks.getCount() > 1));
        // Picks the second bank row by position; the server's bank list gives it the name asserted
        // after returning.
        banks.performItemClick(banks.getChildAt(1), 1, 1);
        back(run, binding);
        assertEquals("China Construction Bank", run.text(R.id.bank_card_chooser_bank_account));
        run.type(R.id.binding_card_name, "Ben Wu");
        run.type(R.id.binding_card_number, "6217001234567890123");
        run.type(R.id.bank_card_bank_branch, "Tianhe branch");
        assertEquals(run.app.getString(R.string.bank_card_bind_succeed),
                run.toastAfter(() -> ok(run, dialogAfter(run, () -> run.click(R.id.binding_card_submit)))));
        // The server lists cards as bank/number lines, one per card.
        assertEquals("China Construction Bank/6217001234567890123\n",
                MoneyTestAccess.bankCards(AppRun.server(), 100002));
        back(run, page);
        run.click(R.id.my_cash_back_new_me_bank_card);
        run.next(MyBankCardActivity.class);
        // the item may show before the cards come in: wait for the list the delete reads
        Activity cards = run.current;
        assertTrue(run.idleUntil(10000, () -> !org.robolectric.util.ReflectionHelpers.<java.util.List<?>>getField(
                cards, "bankCards").isEmpty() && cards.findViewById(R.id.my_bank_card_item).isShown()));
        // The delete asks in a dialog. Once it is confirmed, the toast appears, the page switches
        // to its add-a-card view and the server's list becomes empty.
        assertEquals(run.app.getString(R.string.bank_card_unbind_succeed),
                run.toastAfter(() -> ok(run, dialogAfter(run, () -> run.click(R.id.bank_card_delete)))));
        assertTrue(run.current.findViewById(R.id.my_bank_card_add_body).isShown());
        assertEquals("", MoneyTestAccess.bankCards(AppRun.server(), 100002));
    }
}
