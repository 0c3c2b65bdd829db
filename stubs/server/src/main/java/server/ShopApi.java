// Stand-in for the app's server, which can't be had here: merchants, goods, collection, shopping bag and orders.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.ShopServer.ApiError;
import server.ShopServer.Req;
import server.Store.Item;
import server.Store.Line;
import server.Store.Merchant;
import server.Store.Order;
import server.Store.Share;
import server.Store.UserRec;

import static server.ShopServer.fail;
import static server.ShopServer.map;
import static server.ShopServer.page;

class ShopApi {

    static final int PAID = 5;
    static final int CONSUMED = 6;
    static final int CANCELLED = 7;

    static Order newOrder(Store store, UserRec buyer, Merchant merchant, List<Line> lines, int type, long partyId) {
        Order o = new Order();
        o.id = store.newId();
        o.code = String.format("%08d", o.id * 7919 % 100000000);
        o.type = type;
        o.account = buyer.account;
        o.merchant = merchant;
        o.partyId = partyId;
        o.createTime = System.currentTimeMillis();
        o.lines.addAll(lines);
        store.orders.put(o.id, o);
        return o;
    }

    /** Cents of an order: kind 0 original prices, 1 what the discount takes off (the app pays 0 less 1), 2 cash back. */
    static int total(Order o, int kind) {
        int sum = 0;
        for (Line line : o.lines) {
            int each = kind == 0 ? line.item.originalPrice : kind == 1 ? line.item.originalPrice - line.item.discountPrice() : line.item.goBackCents();
            sum += each * line.itemNum;
        }
        return sum;
    }

    static Map<String, Object> orderJson(Store store, Order o, boolean withItems) {
        Map<String, Object> j = map("id", "" + o.id, "code", o.code, "consumeCode", o.consumeCode, "type", o.type,
                "status", o.status, "afterStatus", o.afterStatus, "createTime", o.createTime,
                "totalPrice", total(o, 0), "discountPrice", total(o, 1), "goBackPrice", total(o, 2),
                "merchantId", "" + o.merchant.id, "merchant", store.merchantJson(o.merchant, 0, 0));
        Store.Party party = store.parties.get(o.partyId);
        if (party != null) {
            j.put("startTime", party.startTime);
        }
        if (withItems) {
            j.put("items", linesJson(store, o.lines));
        }
        return j;
    }

    static Order order(Store store, Req r) {
        Order o = store.orders.get(r.lng("recommendId"));
        if (o == null) {
            throw new ApiError("404", "no such order");
        }
        return o;
    }

    static Order ownOrder(Store store, Req r) {
        Order o = order(store, r);
        if (o.account != store.user(r.str("account")).account) {
            throw fail("this is not your order");
        }
        return o;
    }

    static Line line(Store store, JsonObject o, String defaultSourceType) {
        Line line = new Line();
        line.item = store.item(o.get("id").getAsString());
        line.itemNum = o.has("itemNum") ? Math.max(1, o.get("itemNum").getAsInt()) : 1;
        String sourceId = o.has("sourceId") && !o.get("sourceId").isJsonNull() ? o.get("sourceId").getAsString() : "";
        line.sourceId = sourceId.isEmpty() ? "0" : sourceId;
        line.sourceType = o.has("sourceType") && !o.get("sourceType").isJsonNull()
                ? o.get("sourceType").getAsString() : defaultSourceType;
        return line;
    }

    static List<Object> merchantsJson(Store store, List<Merchant> list, Req r) {
        List<Object> out = new ArrayList<>();
        for (Merchant m : list) {
            out.add(store.merchantJson(m, r.dbl("lat", 0), r.dbl("lng", 0)));
        }
        return out;
    }

    static List<Object> linesJson(Store store, List<Line> lines) {
        List<Object> out = new ArrayList<>();
        for (Line line : lines) {
            out.add(store.lineJson(line));
        }
        return out;
    }

    static List<Line> sharedLines(Store store, long account) {
        List<Line> out = new ArrayList<>();
        for (Share share : store.shares.values()) {
            if (share.createAccount == account) {
                out.addAll(share.lines);
            }
        }
        return out;
    }

    static void register(ShopServer s) {
        Store store = s.store;

        s.on("/merchant/getMerchantInfo.d", r -> {
            Merchant found = null;
            for (Merchant m : store.merchants.values()) {
                if (r.has("merchantId") && ("" + m.id).equals(r.str("merchantId"))
                        || r.has("merchantAccount") && m.account.equals(r.str("merchantAccount"))) {
                    found = m;
                }
            }
            if (found == null) {
                return map("status", "notFound");
            }
            return map("merchant", store.merchantJson(found, 0, 0), "status", found.status);
        });
        s.on("/merchant/getMerchantDatail.d", r -> map("merchant",
                store.merchantJson(store.merchant(r.lng("merchantId")), 0, 0)));
        s.on("/merchant/getMerchantInfos.d", r -> {
            List<Merchant> list = new ArrayList<>();
            for (JsonElement e : r.arr("merchantIds")) {
                Merchant m = store.merchants.get(e.getAsLong());
                if (m != null) {
                    list.add(m);
                }
            }
            return map("merchants", merchantsJson(store, list, r));
        });
        s.on("/merchant/getMerchantByFrendConsumeItem.d", r -> {
            UserRec me = store.userOrNull(r.str("account", null));
            long merchantId = r.lng("merchantId");
            List<Object> items = new ArrayList<>();
            java.util.Set<String> seen = new java.util.HashSet<>();
            // goods friends recommended to this merchant, then goods friends consumed there
            for (Item item : store.merchant(merchantId).items) {
                long by = item.recommender;
                boolean friend = me == null || me.following.contains(by) || me.account == by;
                if (by != 0 && friend && seen.add(item.id + "/" + by)) {
                    Map<String, Object> j = store.itemJson(item);
                    j.put("sourceId", "0");
                    j.put("createAccount", "" + by);
                    j.put("user", store.userJson(store.users.get(by), me));
                    items.add(j);
                }
            }
            for (Order o : store.orders.values()) {
                boolean friend = me == null || me.following.contains(o.account) || me.account == o.account;
                if (o.status == CONSUMED && o.merchant.id == merchantId && friend) {
                    for (Line line : o.lines) {
                        if (!seen.add(line.item.id + "/" + o.account)) {
                            continue;
                        }
                        Map<String, Object> j = store.lineJson(line);
                        j.put("createAccount", "" + o.account);
                        j.put("user", store.userJson(store.users.get(o.account), me));
                        items.add(j);
                    }
                }
            }
            return map("items", page(items, r, 10));
        });
        s.on("/fuzzyQuery/queryAccountMerchantByType.d", r -> {
            long type = r.lng("partyType", 10000);
            List<Merchant> list = new ArrayList<>();
            for (Merchant m : store.merchants.values()) {
                if (type == 10000 || m.partyType.equals("" + type)) {
                    list.add(m);
                }
            }
            double lat = r.dbl("lat", 0);
            double lng = r.dbl("lng", 0);
            if (lat != 0 || lng != 0) {
                list.sort(Comparator.comparingDouble(m -> Store.distance(lat, lng, m.lat, m.lng)));
            }
            return map("merchants", merchantsJson(store, page(list, r, 10), r));
        });
        s.on("/share/queryAccountMerchant.d", r -> {
            Map<Long, Merchant> found = new LinkedHashMap<>();
            for (Line line : sharedLines(store, store.user(r.str("account")).account)) {
                found.put(line.item.merchant.id, line.item.merchant);
            }
            return map("merchants", merchantsJson(store, page(new ArrayList<>(found.values()), r, 10), r));
        });
        s.on("/merchant/getMerchantItemByShare.d", r -> {
            long merchantId = r.lng("merchantId");
            List<Line> lines = new ArrayList<>();
            for (Line line : sharedLines(store, store.user(r.str("account")).account)) {
                if (line.item.merchant.id == merchantId) {
                    lines.add(line);
                }
            }
            List<Object> items = linesJson(store, page(lines, r, 10));
            for (Object j : items) {
                // the viewer's cart starts empty: the amount the person bought is not theirs
                ((Map<?, ?>) j).remove("itemNum");
            }
            return map("items", items);
        });
        s.on("/merchant/getMerchantList.d", r -> {
            List<Merchant> list = new ArrayList<>();
            for (Merchant m : store.merchants.values()) {
                if (!r.has("cityId") || m.cityId == r.lng("cityId")) {
                    list.add(m);
                }
            }
            return map("merchants", merchantsJson(store, page(list, r, 10), r));
        });
        s.on("/merchant/getMerchantItemList.d", r -> {
            List<Object> items = new ArrayList<>();
            for (Item item : store.merchant(r.lng("merchantId")).items) {
                items.add(store.itemJson(item));
            }
            return map("items", page(items, r, 10));
        });
        s.on("/favourite/getMyFavourite.d", r -> {
            List<Line> list = store.favourites.getOrDefault(store.user(r.str("account")).account, new ArrayList<>());
            return map("items", linesJson(store, page(list, r, 50)));
        });
        s.on("/favourite/addItemToFavourite.d", r -> {
            UserRec me = store.user(r.str("account"));
            JsonObject o = new JsonObject();
            o.addProperty("id", r.str("itemId"));
            o.addProperty("sourceId", r.str("sourceId", "0"));
            o.addProperty("sourceType", r.str("sourceType", "99"));
            Line line = line(store, o, "99");
            List<Line> list = store.favourites.computeIfAbsent(me.account, k -> new ArrayList<>());
            for (Line l : list) {
                if (l.item == line.item && l.sourceId.equals(line.sourceId) && l.sourceType.equals(line.sourceType)) {
                    throw fail("already in your collection");
                }
            }
            list.add(line);
            return null;
        });
        s.on("/favourite/delFavouriteItem.d", r -> {
            List<Line> list = store.favourites.getOrDefault(store.user(r.str("account")).account, new ArrayList<>());
            String itemId = r.str("itemId");
            list.removeIf(l -> l.item.id.equals(itemId) && l.sourceId.equals(r.str("sourceId", l.sourceId))
                    && l.sourceType.equals(r.str("sourceType", l.sourceType)));
            return null;
        });
        s.on("/shopBag/getMyShopBag.d", r -> {
            Map<Long, Line> bag = store.bags.getOrDefault(store.user(r.str("account")).account, new HashMap<>());
            List<Object> items = new ArrayList<>();
            for (Map.Entry<Long, Line> e : bag.entrySet()) {
                Map<String, Object> j = store.lineJson(e.getValue());
                j.put("shopBagId", "" + e.getKey());
                items.add(j);
            }
            return map("items", page(items, r, 50));
        });
        s.on("/shopBag/batchAddItemToShopBag.d", r -> {
            UserRec me = store.user(r.str("account"));
            Map<Long, Line> bag = store.bags.computeIfAbsent(me.account, k -> new LinkedHashMap<>());
            for (JsonElement e : r.arr("items")) {
                Line line = line(store, e.getAsJsonObject(), "99");
                Line same = null;
                for (Line l : bag.values()) {
                    if (l.item == line.item && l.sourceId.equals(line.sourceId) && l.sourceType.equals(line.sourceType)) {
                        same = l;
                    }
                }
                if (same != null) {
                    same.itemNum += line.itemNum;
                } else {
                    bag.put(store.newId(), line);
                }
            }
            return null;
        });
        s.on("/shopBag/batchDelShopBagByItem.d", r -> {
            Map<Long, Line> bag = store.bags.getOrDefault(store.user(r.str("account")).account, new HashMap<>());
            for (JsonElement e : r.arr("shopBagIds")) {
                bag.remove(e.getAsLong());
            }
            return null;
        });
        s.on("/recommend/settleRecommend.d", r -> {
            UserRec me = store.user(r.str("account"));
            Map<Long, List<Line>> byMerchant = new LinkedHashMap<>();
            for (JsonElement e : r.arr("items")) {
                Line line = line(store, e.getAsJsonObject(), "99");
                byMerchant.computeIfAbsent(line.item.merchant.id, k -> new ArrayList<>()).add(line);
            }
            if (byMerchant.isEmpty()) {
                throw fail("choose some goods first");
            }
            List<Long> ids = new ArrayList<>();
            for (Map.Entry<Long, List<Line>> e : byMerchant.entrySet()) {
                ids.add(newOrder(store, me, store.merchant(e.getKey()), e.getValue(), 0, 0).id);
            }
            return map("recommendIds", ids);
        });
        s.on("/recommend/getRecommendById.d", r -> map("recommend",
                orderJson(store, order(store, r), !"false".equals(r.str("showItem", "true")))));
        s.on("/recommend/getMyRecommend.d", r -> {
            UserRec me = store.user(r.str("account"));
            List<Integer> statuses = null;
            if (r.has("statusType")) {
                int type = (int) r.lng("statusType");
                statuses = type == 0 ? Arrays.asList(0, 1, 2, 3) : type == 1 ? Arrays.asList(PAID)
                        : type == 2 ? Arrays.asList(CONSUMED) : Arrays.asList(4, CANCELLED);
            } else if (r.has("status")) {
                statuses = Arrays.asList((int) r.lng("status"));
            }
            List<Order> list = new ArrayList<>();
            for (Order o : store.orders.values()) {
                if (o.account == me.account && (statuses == null || statuses.contains(o.status))) {
                    list.add(0, o);
                }
            }
            int size = (int) r.lng("showSize", 10);
            List<Object> out = new ArrayList<>();
            if (size > 0) {
                int from = (r.page() - 1) * size;
                for (int i = from; i < Math.min(list.size(), from + size); i++) {
                    out.add(orderJson(store, list.get(i), true));
                }
            }
            return map("recommends", out, "count", list.size());
        });
        s.on("/recommend/cancelRecommend.d", r -> {
            Order o = ownOrder(store, r);
            if (!o.code.equals(r.str("recommendCode", o.code)) || o.status > 3) {
                throw fail("this order can't be cancelled");
            }
            o.status = CANCELLED;
            return null;
        });
        s.on("/recommend/applyForRefund.d", r -> {
            Order o = ownOrder(store, r);
            if (o.status != PAID || o.afterStatus != 0) {
                throw fail("only a paid order can be refunded");
            }
            o.afterStatus = 1;
            return null;
        });
        s.on("/recommend/getRecommendConsumeCode.d", r -> {
            Order o = ownOrder(store, r);
            if (o.status != PAID || o.consumeCode == null) {
                throw fail("this order is not paid");
            }
            return map("consumeCode", o.consumeCode);
        });
        s.on("/recommend/payRecommendIn.d", r -> {
            ownOrder(store, r);
            // no payment service can be had here, so no payment ever arrives
            throw fail("no payment was received for this order");
        });
        s.on("/recommend/addRecommend.d", r -> {
            UserRec me = store.user(r.str("account"));
            Merchant merchant = null;
            for (Merchant m : store.merchants.values()) {
                if (m.account.equals(r.str("merchantAccount"))) {
                    merchant = m;
                }
            }
            if (merchant == null) {
                throw new ApiError("404", "no such merchant");
            }
            for (JsonElement e : r.arr("items")) {
                JsonObject o = e.getAsJsonObject();
                Item item = new Item();
                item.id = "" + store.newId();
                item.itemName = o.get("itemName").getAsString();
                item.itemImg = o.has("itemImg") ? o.get("itemImg").getAsString() : "";
                item.originalPrice = o.get("originalPrice").getAsInt();
                item.discount = o.has("discount") ? o.get("discount").getAsInt() : 100000;
                item.goBack = o.has("goBack") ? o.get("goBack").getAsInt() : 0;
                item.validDays = 30;
                item.merchant = merchant;
                item.recommender = me.account;
                merchant.items.add(item);
                store.items.put(item.id, item);
            }
            return null;
        });
    }
}
