package server;

import java.util.ArrayList;
import java.util.List;

/**
 * Test code only: reaches into the server replacement's store to give the jobs data no screen makes here
 * (goods a user recommended to a merchant), to read what it holds, and to mark an order paid or consumed,
 * which no stand-in ever does.
 */
public final class ShopTestData {

    private ShopTestData() {
    }

    /** The goods, by id, as recommended to their merchants by that account. */
    public static void recommend(ShopServer server, long account, String... itemIds) {
        synchronized (server.store) {
            for (String id : itemIds) {
                server.store.item(id).recommender = account;
            }
        }
    }

    /** Marks the order paid, as a payment service would after the user paid. */
    public static void pay(ShopServer server, long orderId) {
        synchronized (server.store) {
            Store.Order o = server.store.orders.get(orderId);
            o.status = ShopApi.PAID;
            o.consumeCode = String.format("%012d", o.id * 104729L);
        }
    }

    /** Marks a paid order consumed, as the merchant's scan of its code would. */
    public static void consume(ShopServer server, long orderId) {
        synchronized (server.store) {
            server.store.orders.get(orderId).status = ShopApi.CONSUMED;
        }
    }

    /** The account's orders, oldest first: "id status afterStatus itemId x amount, ...". */
    public static List<String> orders(ShopServer server, long account) {
        List<String> out = new ArrayList<>();
        synchronized (server.store) {
            for (Store.Order o : server.store.orders.values()) {
                if (o.account == account) {
                    StringBuilder sb = new StringBuilder(o.id + " " + o.status + " " + o.afterStatus);
                    for (Store.Line line : o.lines) {
                        sb.append(" ").append(line.item.id).append("x").append(line.itemNum);
                    }
                    out.add(sb.toString());
                }
            }
        }
        return out;
    }

    /** The account's shopping bag: "itemId x amount" each. */
    public static List<String> bag(ShopServer server, long account) {
        List<String> out = new ArrayList<>();
        synchronized (server.store) {
            for (Store.Line line : server.store.bags.getOrDefault(account, new java.util.HashMap<>()).values()) {
                out.add(line.item.id + "x" + line.itemNum);
            }
        }
        return out;
    }

    /** A share by that account in the city, of the goods by id, as a published share would be. */
    public static void share(ShopServer server, long account, String title, long cityId, String... itemIds) {
        synchronized (server.store) {
            Store.Share share = new Store.Share();
            share.id = server.store.newId();
            share.shareTitle = title;
            share.createAccount = account;
            share.cityId = cityId;
            share.createTime = System.currentTimeMillis();
            for (String id : itemIds) {
                Store.Line line = new Store.Line();
                line.item = server.store.item(id);
                line.itemNum = 1;
                line.sourceId = "" + share.id;
                line.sourceType = "0";
                share.lines.add(line);
            }
            server.store.shares.put(share.id, share);
        }
    }
}
