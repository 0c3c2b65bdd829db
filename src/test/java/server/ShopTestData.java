package server;

/**
 * Test code only: reaches into the server replacement's store to give the jobs data no app screen makes
 * here (a user's recommended goods) and to mark an order paid, which no stand-in ever does.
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

    /** The ids of the account's orders, oldest first. */
    public static java.util.List<Long> orders(ShopServer server, long account) {
        java.util.List<Long> ids = new java.util.ArrayList<>();
        synchronized (server.store) {
            for (Store.Order o : server.store.orders.values()) {
                if (o.account == account) {
                    ids.add(o.id);
                }
            }
        }
        return ids;
    }
}
