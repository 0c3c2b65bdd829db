// Stand-in for the app's server, which can't be had here: cash back, bank cards and the wallet; it keeps accounts but moves no money.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import server.ShopServer.ApiError;
import server.ShopServer.Req;
import server.Store.BankCard;
import server.Store.Line;
import server.Store.Order;
import server.Store.UserRec;
import server.Store.Wallet;

import static server.ShopServer.fail;
import static server.ShopServer.map;
import static server.ShopServer.page;

class MoneyApi {

    static final String WALLET_CODE = "w";

    static long rebateCents(Store store, long account) {
        long sum = 0;
        for (Order o : store.orders.values()) {
            if (o.account == account && o.status == ShopApi.CONSUMED) {
                sum += ShopApi.total(o, 2);
            }
        }
        return sum;
    }

    static long pendingWithdrawCents(Store store, long account) {
        Long pending = store.withdrawRequests.get(account);
        return pending == null ? 0 : pending;
    }

    static Wallet walletOf(Store store, String userId) {
        for (Wallet w : store.wallets.values()) {
            if (w.users.contains(userId)) {
                return w;
            }
        }
        return null;
    }

    static Wallet ownWallet(Store store, String userId) {
        Wallet w = walletOf(store, userId);
        if (w == null) {
            throw new ApiError("404", "no wallet has been opened");
        }
        return w;
    }

    static String payPassword(Req r, String key) {
        String pwd = r.str(key);
        if (!pwd.matches("\\d{6}")) {
            throw fail("the pay password must be 6 digits");
        }
        return pwd;
    }

    static void register(ShopServer s) {
        Store store = s.store;

        s.on("/user/getTotaIncomeAndExpensesl.d", r -> {
            UserRec me = store.user(r.str("account"));
            long spent = 0;
            for (Order o : store.orders.values()) {
                if (o.account == me.account && (o.status == ShopApi.PAID || o.status == ShopApi.CONSUMED)) {
                    spent += ShopApi.total(o, 0) - ShopApi.total(o, 1);
                }
            }
            return map("totalIncome", rebateCents(store, me.account) / 100.0, "expensesl", spent / 100.0);
        });
        s.on("/user/getMyRebateStatistics.d", r -> {
            UserRec me = store.user(r.str("account"));
            long total = rebateCents(store, me.account);
            long pending = pendingWithdrawCents(store, me.account);
            return map("sumTotalRebate", total, "sumAvailableRebate", total - pending,
                    "isWd", store.withdrawRequests.containsKey(me.account) ? 1 : 0);
        });
        s.on("/user/getRebateDatail.d", r -> {
            UserRec me = store.user(r.str("account"));
            List<Object> pls = new ArrayList<>();
            for (Order o : store.orders.values()) {
                if (o.account == me.account && o.status == ShopApi.CONSUMED) {
                    for (Line line : o.lines) {
                        pls.add(map("id", o.id, "amount", line.item.goBackCents() * line.itemNum, "quantity", line.itemNum,
                                "createTime", o.createTime, "item", store.lineJson(line)));
                    }
                }
            }
            return map("pls", page(pls, r, 10));
        });
        s.on("/user/getAccountBankCard.d", r -> {
            UserRec me = store.user(r.str("account"));
            List<Object> abcs = new ArrayList<>();
            for (BankCard c : store.bankCards.values()) {
                if (c.account == me.account) {
                    abcs.add(map("id", c.id, "bankName", c.bankName, "cardType", c.cardType,
                            "tailCardNo", c.cardNo.substring(Math.max(0, c.cardNo.length() - 4)), "isMain", c.isMain));
                }
            }
            return map("abcs", abcs);
        });
        s.on("/user/getAccountBankCardInfo.d", r -> {
            UserRec me = store.user(r.str("account"));
            for (BankCard c : store.bankCards.values()) {
                if (c.account == me.account && c.isMain == 1) {
                    return map("tailCardNo", c.cardNo.substring(Math.max(0, c.cardNo.length() - 4)));
                }
            }
            throw fail("no bank card is bound");
        });
        s.on("/bank/getBankList.d", r -> map("banks", store.seed.getAsJsonArray("banks")));
        s.on("/bank/bindingBankCard.d", r -> {
            UserRec me = store.user(r.str("account"));
            int bankId = (int) r.lng("bankId");
            String bankName = null;
            for (JsonElement e : store.seed.getAsJsonArray("banks")) {
                JsonObject b = e.getAsJsonObject();
                if (b.get("id").getAsInt() == bankId) {
                    bankName = b.get("bankName").getAsString();
                }
            }
            if (bankName == null) {
                throw fail("no such bank");
            }
            BankCard card = new BankCard();
            card.cardNo = AccountApi.decode(r.str("bankCardNo"), "card number");
            if (!card.cardNo.matches("\\d{12,19}")) {
                throw fail("bad card number");
            }
            AccountApi.decode(r.str("cardholderName"), "cardholder name");
            card.id = store.newId();
            card.account = me.account;
            card.bankName = bankName;
            card.cardType = (int) r.lng("cardType", 1);
            card.isMain = 1;
            for (BankCard c : store.bankCards.values()) {
                if (c.account == me.account) {
                    card.isMain = 0;
                }
            }
            store.bankCards.put(card.id, card);
            return null;
        });
        s.on("/user/delAccountBankCard.d", r -> {
            UserRec me = store.user(r.str("account"));
            BankCard card = store.bankCards.get(r.lng("abcId"));
            if (card == null || card.account != me.account) {
                throw fail("no such bank card");
            }
            store.bankCards.remove(card.id);
            if (card.isMain == 1) {
                for (BankCard c : store.bankCards.values()) {
                    if (c.account == me.account) {
                        c.isMain = 1;
                        break;
                    }
                }
            }
            return null;
        });
        s.on("/user/withdrawDeposit.d", r -> {
            UserRec me = store.user(r.str("account"));
            if (me.phone == null) {
                throw fail("bind a phone first");
            }
            AccountApi.checkCode(store, me.phone, AccountApi.CODE_WITHDRAW, r.str("captcha"), true);
            boolean hasCard = false;
            for (BankCard c : store.bankCards.values()) {
                hasCard |= c.account == me.account;
            }
            if (!hasCard) {
                throw fail("bind a bank card first");
            }
            if (store.withdrawRequests.containsKey(me.account)) {
                throw fail("a withdrawal is already pending");
            }
            // recorded only: no money is paid out here
            store.withdrawRequests.put(me.account, rebateCents(store, me.account));
            return null;
        });

        // ---- the wallet ----
        s.on("/wallet/getAccountInfo.d", r -> {
            Wallet w = ownWallet(store, r.str("userId"));
            return map("accountName", w.accountName, "accountMobile", w.mobilePhone,
                    "identityCard", w.identityCard, "accountPrice", w.balanceCents / 100.0);
        });
        s.on("/wallet/getVerifyCode.d", r -> {
            AccountApi.sendCode(store, r.str("mobilePhone"), WALLET_CODE);
            return null;
        });
        s.on("/wallet/checkAuthorisation.d", r -> {
            Wallet w = store.wallets.get(r.str("identityCard"));
            boolean ok = r.str("type").equals("00") ? w != null : w != null && w.users.contains(r.str("userId"));
            return map("success", ok);
        });
        s.on("/wallet/createAccount.d", r -> {
            String userId = r.str("userId");
            String idCard = r.str("identityCard");
            store.user(userId);
            if (walletOf(store, userId) != null || store.wallets.containsKey(idCard)) {
                throw fail("a wallet is open already");
            }
            String pwd = payPassword(r, "payPassword");
            AccountApi.checkCode(store, r.str("mobilePhone"), WALLET_CODE, r.str("captcha"), true);
            Wallet w = new Wallet();
            w.accountName = r.str("accountName");
            w.identityCard = idCard;
            w.mobilePhone = r.str("mobilePhone");
            w.payPassword = pwd;
            w.users.add(userId);
            store.wallets.put(idCard, w);
            return null;
        });
        s.on("/wallet/authoriseWallet.d", r -> {
            String userId = r.str("userId");
            store.user(userId);
            Wallet w = store.wallets.get(r.str("identityCard"));
            if (w == null || !w.accountName.equals(r.str("accountName")) || !w.mobilePhone.equals(r.str("mobilePhone"))) {
                throw fail("no wallet matches this name, id card and phone");
            }
            AccountApi.checkCode(store, w.mobilePhone, WALLET_CODE, r.str("captcha"), true);
            if (!w.payPassword.equals(r.str("payPassword"))) {
                throw fail("wrong pay password");
            }
            w.users.add(userId);
            return null;
        });
        s.on("/wallet/paymentTo.d", r -> {
            Wallet w = ownWallet(store, r.str("userId"));
            if (!w.payPassword.equals(r.str("payPassword"))) {
                throw fail("wrong pay password");
            }
            // no money moves here: the payment is refused, so the pay screen says so and the order stays unpaid
            throw fail("payments can't be made here; the order stays unpaid");
        });
        s.on("/wallet/updatePassword.d", r -> {
            Wallet w = ownWallet(store, r.str("token"));
            if (!w.payPassword.equals(r.str("payData"))) {
                throw fail("wrong pay password");
            }
            String pwd = payPassword(r, "walletKey");
            if (!pwd.equals(r.str("captcha"))) {
                throw fail("the passwords differ");
            }
            w.payPassword = pwd;
            return null;
        });
        s.on("/wallet/resetPassword.d", r -> {
            // "forgot" on the authorise screen resets a wallet the user isn't bound to yet: found by its id card
            Wallet w = walletOf(store, r.str("userId"));
            if (w == null) {
                w = store.wallets.get(r.str("identityCard", ""));
            }
            if (w == null) {
                throw new ApiError("404", "no wallet has been opened");
            }
            if (!w.identityCard.equals(r.str("identityCard", w.identityCard))) {
                throw fail("this id card doesn't match the wallet");
            }
            String pwd = payPassword(r, "walletKey");
            if (!pwd.equals(r.str("captcha"))) {
                throw fail("the passwords differ");
            }
            AccountApi.checkCode(store, w.mobilePhone, WALLET_CODE, r.str("payData"), true);
            w.payPassword = pwd;
            return null;
        });
        s.on("/wallet/captchaTopUp.d", r -> {
            ownWallet(store, r.str("token"));
            r.str("redeemCode");
            // no money moves here: every top-up is refused
            return map("success", "false", "retMsg", "top-ups can't be made here");
        });
        s.on("/wallet/getPaymentParamByYWT.d", r -> {
            ownWallet(store, r.str("userId"));
            throw fail("bank payments can't be made here");
        });
    }
}
