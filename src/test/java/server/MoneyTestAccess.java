package server;

import server.Store.Item;
import server.Store.Line;
import server.Store.Order;
import server.Store.Wallet;

/**
 * Test code only: reads what the server replacement keeps (an SMS code as the user's phone gets it,
 * a wallet) and sets what only tests may set (a consumed order's rebate, a wallet balance).
 */
public final class MoneyTestAccess {

    private MoneyTestAccess() {
    }

    /** The last code "sent" to the phone for the type ("w" wallet, "5" withdraw). */
    public static String code(ShopServer s, String phone, String type) {
        synchronized (s.store) {
            Store.Code c = s.store.codes.get(phone + "#" + type);
            return c == null ? null : c.value;
        }
    }

    /** The wallet bound to the user, as "name/id card/phone/pay password", or null. */
    public static String wallet(ShopServer s, String userId) {
        synchronized (s.store) {
            Wallet w = MoneyApi.walletOf(s.store, userId);
            return w == null ? null : w.accountName + "/" + w.identityCard + "/" + w.mobilePhone + "/" + w.payPassword;
        }
    }

    public static void setBalance(ShopServer s, String userId, long cents) {
        synchronized (s.store) {
            MoneyApi.walletOf(s.store, userId).balanceCents = cents;
        }
    }

    /** A consumed order of the account whose one good gives that rebate. */
    public static void consumedOrder(ShopServer s, long account, int rebateCents) {
        synchronized (s.store) {
            Item good = s.store.merchants.values().iterator().next().items.get(0);
            Item item = new Item();
            item.id = good.id;
            item.itemName = good.itemName;
            item.itemImg = good.itemImg;
            item.merchant = good.merchant;
            // 5% back of a price twenty times the rebate
            item.originalPrice = rebateCents * 20;
            item.discount = 100000;
            item.goBack = 5000;
            Line line = new Line();
            line.item = item;
            line.itemNum = 1;
            Order o = new Order();
            o.id = s.store.newId();
            o.account = account;
            o.merchant = good.merchant;
            o.status = ShopApi.CONSUMED;
            o.createTime = System.currentTimeMillis();
            o.lines.add(line);
            s.store.orders.put(o.id, o);
        }
    }

    /** Requests recorded for withdrawal: the cents asked, or null. */
    public static Long withdrawRequest(ShopServer s, long account) {
        synchronized (s.store) {
            return s.store.withdrawRequests.get(account);
        }
    }

    /** A wallet kept for the user, as the wallet service would hold one opened before. */
    public static void openWallet(ShopServer s, String userId, String name, String idCard, String phone, String pwd) {
        synchronized (s.store) {
            Wallet w = new Wallet();
            w.accountName = name;
            w.identityCard = idCard;
            w.mobilePhone = phone;
            w.payPassword = pwd;
            w.users.add(userId);
            s.store.wallets.put(idCard, w);
        }
    }

    /** An order of the account still to be paid, for the first good of the first merchant: its id. */
    public static long toPayOrder(ShopServer s, long account) {
        synchronized (s.store) {
            Item good = s.store.merchants.values().iterator().next().items.get(0);
            Line line = new Line();
            line.item = good;
            line.itemNum = 2;
            java.util.List<Line> lines = new java.util.ArrayList<>();
            lines.add(line);
            return ShopApi.newOrder(s.store, s.store.users.get(account), good.merchant, lines, 0, 0).id;
        }
    }

    public static int orderStatus(ShopServer s, long id) {
        synchronized (s.store) {
            return s.store.orders.get(id).status;
        }
    }

    /** A bank card the account bound before, of the seed's first bank. */
    public static void bankCard(ShopServer s, long account, String cardNo) {
        synchronized (s.store) {
            Store.BankCard card = new Store.BankCard();
            card.id = s.store.newId();
            card.account = account;
            card.bankName = s.store.seed.getAsJsonArray("banks").get(0).getAsJsonObject().get("bankName").getAsString();
            card.cardType = 1;
            card.cardNo = cardNo;
            card.isMain = 1;
            s.store.bankCards.put(card.id, card);
        }
    }

    /** The account's cards as "bank/card number" lines. */
    public static String bankCards(ShopServer s, long account) {
        synchronized (s.store) {
            StringBuilder b = new StringBuilder();
            for (Store.BankCard c : s.store.bankCards.values()) {
                if (c.account == account) {
                    b.append(c.bankName).append('/').append(c.cardNo).append('\n');
                }
            }
            return b.toString();
        }
    }

    /** From here on, this test's wallet payments are answered paid: set by test code alone. */
    public static void payWalletPaymentsInTests(ShopServer s) {
        s.on("/wallet/paymentTo.d", r -> ShopServer.map("success", "true", "tradePrice", r.str("amount")));
    }
}
