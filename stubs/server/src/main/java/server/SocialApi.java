// Stand-in for the app's server, which can't be had here: home feeds, cities, people, follows, shares, album and reports.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import server.ShopServer.Req;
import server.Store.Line;
import server.Store.Merchant;
import server.Store.Share;
import server.Store.UserRec;

import static server.ShopServer.fail;
import static server.ShopServer.map;
import static server.ShopServer.page;

class SocialApi {

    // The messages the app compares (HotFeedsFragment, NearbyPeopleFragment, ...).
    static final String ALREADY_FOLLOWING = "已经关注过了，请忽重复操作";
    static final String NOT_FOLLOWING = "无关注操作，请输入正确帐号";

    static int fans(Store store, UserRec u) {
        int n = 0;
        for (UserRec other : store.users.values()) {
            if (other.following.contains(u.account)) {
                n++;
            }
        }
        return n;
    }

    /** Users by number of followers, most first. */
    static List<UserRec> bigVs(Store store) {
        List<UserRec> list = new ArrayList<>(store.users.values());
        list.sort(Comparator.comparingInt((UserRec u) -> -fans(store, u)).thenComparingLong(u -> u.account));
        return list;
    }

    static List<Map<String, Object>> usersJson(Store store, List<UserRec> list, UserRec viewer) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (UserRec u : list) {
            out.add(store.userJson(u, viewer));
        }
        return out;
    }

    static Map<String, Object> shareJson(Store store, Share share, UserRec viewer) {
        List<Object> items = new ArrayList<>();
        List<String> imgs = new ArrayList<>();
        for (Line line : share.lines) {
            // each of a share's goods names its sharer (the goods detail shows who shared it)
            Map<String, Object> item = store.lineJson(line);
            item.put("createAccount", "" + share.createAccount);
            items.add(item);
            if (imgs.size() < 3) {
                imgs.add(line.item.itemImg);
            }
        }
        UserRec owner = store.users.get(share.createAccount);
        return map("id", share.id, "shareTitle", share.shareTitle, "shareType", 0,
                "user", owner == null ? null : store.userJson(owner, viewer), "cityId", share.cityId,
                "items", items, "createAccount", "" + share.createAccount, "createTime", share.createTime,
                "lastImgs", imgs);
    }

    static List<Share> sharesNewestFirst(Store store) {
        List<Share> list = new ArrayList<>(store.shares.values());
        list.sort(Comparator.comparingLong((Share sh) -> -sh.createTime).thenComparingLong(sh -> -sh.id));
        return list;
    }

    static List<Map<String, Object>> sharesJson(Store store, List<Share> list, UserRec viewer) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Share share : list) {
            out.add(shareJson(store, share, viewer));
        }
        return out;
    }

    static List<Share> cityShares(Store store, Req r) {
        List<Share> list = new ArrayList<>();
        for (Share share : sharesNewestFirst(store)) {
            if (!r.has("cityId") || share.cityId == r.lng("cityId")) {
                list.add(share);
            }
        }
        return list;
    }

    static void register(ShopServer s) {
        Store store = s.store;

        s.on("/home/getHotCity.d", r -> {
            List<Map<String, Object>> hot = new ArrayList<>();
            for (Map<String, Object> city : store.cities()) {
                if (Boolean.TRUE.equals(city.remove("hot"))) {
                    hot.add(city);
                }
            }
            return map("hotCitys", hot);
        });
        s.on("/party/getPartyType.d", r -> map("partyTypes", store.seed.getAsJsonArray("partyTypes")));
        s.on("/home/getHomeBigVs.d", r -> {
            List<UserRec> list = bigVs(store);
            int n = (int) r.lng("bigVPage", 10);
            return map("bigV", usersJson(store, list.subList(0, Math.min(n, list.size())),
                    store.userOrNull(r.str("account", null))));
        });
        s.on("/homeHot/getMerchantList.d", r -> {
            List<Object> list = new ArrayList<>();
            for (Merchant m : store.merchants.values()) {
                if (m.hot && (!r.has("cityId") || m.cityId == r.lng("cityId"))) {
                    list.add(store.merchantJson(m, 0, 0));
                }
            }
            return map("merchants", list);
        });
        s.on("/homeHot/getShareList.d", r -> {
            List<Share> list = cityShares(store, r);
            return map("shares", sharesJson(store, list.subList(0, Math.min(10, list.size())),
                    store.userOrNull(r.str("account", null))));
        });
        s.on("/share/getHomeHotShareList.d", r -> map("shares",
                sharesJson(store, page(cityShares(store, r), r, 10), store.userOrNull(r.str("account", null)))));
        s.on("/user/getBigVList.d", r -> map("bigVs",
                usersJson(store, page(bigVs(store), r, 10), store.userOrNull(r.str("account", null)))));
        s.on("/nearby/getNerarbyPeople.d", r -> {
            UserRec me = store.user(r.str("account"));
            me.lat = r.dbl("lat", me.lat);
            me.lng = r.dbl("lng", me.lng);
            List<UserRec> list = new ArrayList<>();
            for (UserRec u : store.users.values()) {
                if (u != me && (u.lat != 0 || u.lng != 0) && (!r.has("gender") || u.gender == r.lng("gender"))) {
                    list.add(u);
                }
            }
            list.sort(Comparator.comparingDouble(u -> Store.distance(me.lat, me.lng, u.lat, u.lng)));
            return map("users", usersJson(store, page(list, r, 50), me));
        });
        s.on("/user/searchAccount.d", r -> {
            String key = r.str("searchKey");
            List<UserRec> list = new ArrayList<>();
            for (UserRec u : store.users.values()) {
                if (key.equals("" + u.account) || key.equals(u.phone)
                        || u.nickName != null && u.nickName.contains(key)) {
                    list.add(u);
                }
            }
            return map("users", usersJson(store, list, store.userOrNull(r.str("account", null))));
        });
        s.on("/fuzzyQuery/queryAccountUserByName.d", r -> {
            String key = r.str("nickName", "");
            List<UserRec> list = new ArrayList<>();
            for (UserRec u : store.users.values()) {
                if (u.nickName != null && u.nickName.contains(key)) {
                    list.add(u);
                }
            }
            return map("users", usersJson(store, page(list, r, 10), store.userOrNull(r.str("account", null))));
        });
        s.on("/fuzzyQuery/queryAccountMerchantByName.d", r -> {
            String key = r.str("merchantName", "");
            List<Object> list = new ArrayList<>();
            for (Merchant m : store.merchants.values()) {
                if (m.merchantName.contains(key)) {
                    list.add(store.merchantJson(m, r.dbl("lat", 0), r.dbl("lng", 0)));
                }
            }
            return map("merchants", page(list, r, 10));
        });
        s.on("/fuzzyQuery/queryMerchantItemByName.d", r -> {
            String key = r.str("itemName", "");
            List<Object> list = new ArrayList<>();
            for (Merchant m : store.merchants.values()) {
                List<Object> found = new ArrayList<>();
                for (Store.Item item : m.items) {
                    if (item.itemName.contains(key)) {
                        found.add(store.itemJson(item));
                    }
                }
                if (!found.isEmpty()) {
                    Map<String, Object> mj = store.merchantJson(m, r.dbl("lat", 0), r.dbl("lng", 0));
                    mj.put("items", found);
                    list.add(mj);
                }
            }
            return map("merchants", page(list, r, 5));
        });
        s.on("/user/getAccountBaseInfo.d", r -> map("user", store.userJson(store.user(r.str("account")), null)));
        s.on("/user/getAccountHome.d", r -> {
            UserRec u = store.user(r.str("account"));
            UserRec viewer = store.userOrNull(r.str("myAccount", null));
            Share last = null;
            int goods = 0;
            for (Share share : sharesNewestFirst(store)) {
                if (share.createAccount == u.account) {
                    last = last == null ? share : last;
                    goods += share.lines.size();
                }
            }
            return map("user", store.userJson(u, viewer), "firendsCount", u.following.size(),
                    "fansCount", fans(store, u), "shareItemsCount", goods,
                    "share", last == null ? null : shareJson(store, last, viewer));
        });
        s.on("/share/getShareHome.d", r -> {
            UserRec u = store.user(r.str("account"));
            List<String> imgs = new ArrayList<>();
            for (Share share : sharesNewestFirst(store)) {
                if (share.createAccount == u.account) {
                    for (Line line : share.lines) {
                        imgs.add(line.item.itemImg);
                    }
                }
            }
            return map("user", store.userJson(u, store.userOrNull(r.str("myAccount", null))), "itemImgs", imgs);
        });
        s.on("/user/attentionAccount.d", r -> {
            UserRec me = store.user(r.str("uAccount"));
            UserRec other = store.user(r.str("fAccount"));
            if (me == other) {
                throw fail("you can't follow yourself");
            }
            if (!me.following.add(other.account)) {
                throw fail(ALREADY_FOLLOWING);
            }
            return null;
        });
        s.on("/user/cancelAttentionAccount.d", r -> {
            UserRec me = store.user(r.str("uAccount"));
            if (!me.following.remove(store.user(r.str("fAccount")).account)) {
                throw fail(NOT_FOLLOWING);
            }
            return null;
        });
        s.on("/user/getMyAttentionList.d", r -> {
            UserRec owner = store.user(r.str("account"));
            List<UserRec> list = new ArrayList<>();
            for (long a : owner.following) {
                list.add(store.users.get(a));
            }
            // with no mainAccount the owner views their own list
            return map("myFirends", usersJson(store, list, store.userOrNull(r.str("mainAccount", r.str("account")))));
        });
        s.on("/user/getMyToAttentionList.d", r -> {
            UserRec owner = store.user(r.str("account"));
            List<UserRec> list = new ArrayList<>();
            for (UserRec u : store.users.values()) {
                if (u.following.contains(owner.account)) {
                    list.add(u);
                }
            }
            // with no mainAccount the owner views their own list
            return map("myToFirends", usersJson(store, list, store.userOrNull(r.str("mainAccount", r.str("account")))));
        });
        s.on("/user/maskingToAccountBlack.d", r -> {
            UserRec me = store.user(r.str("account"));
            me.blacklist.add(store.user(r.str("blackAccount")).account);
            return null;
        });
        s.on("/user/cancelAccountBlack.d", r -> {
            UserRec me = store.user(r.str("account"));
            me.blacklist.remove(store.user(r.str("blackAccount")).account);
            return null;
        });
        s.on("/share_v2/getShareByAccount.d", r -> {
            UserRec owner = store.user(r.str("account"));
            List<Share> list = new ArrayList<>();
            for (Share share : sharesNewestFirst(store)) {
                if (share.createAccount == owner.account) {
                    list.add(share);
                }
            }
            return map("shares", sharesJson(store, page(list, r, 10), store.userOrNull(r.str("loginAccount", null))));
        });
        s.on("/share/getShareInfo.d", r -> {
            Share share = store.shares.get(r.lng("shareId"));
            if (share == null) {
                throw new ShopServer.ApiError("404", "no such share");
            }
            return map("share", shareJson(store, share, null));
        });
        s.on("/share/addShareByItems.d", r -> {
            UserRec me = store.user(r.str("account"));
            Share share = new Share();
            share.id = store.newId();
            share.shareTitle = r.str("shareTitle", "");
            share.createAccount = me.account;
            share.cityId = r.lng("cityId", 0);
            share.createTime = System.currentTimeMillis();
            for (JsonElement e : r.arr("items")) {
                Line line = new Line();
                line.item = store.item(e.getAsJsonObject().get("id").getAsString());
                line.itemNum = 1;
                line.sourceId = "" + share.id;
                line.sourceType = "0";
                share.lines.add(line);
            }
            if (share.lines.isEmpty()) {
                throw fail("choose some goods to share");
            }
            store.shares.put(share.id, share);
            return null;
        });
        s.on("/user/editFBackgroundImg.d", r -> {
            store.user(r.str("account")).fBackgroundImg = r.str("imgUrl");
            return null;
        });
        s.on("/user/getUserAlbum.d", r -> {
            List<Object> albums = new ArrayList<>();
            for (String url : store.user(r.str("account")).album) {
                albums.add(map("imgUrl", url));
            }
            return map("albums", albums);
        });
        s.on("/user/editUserAlbum.d", r -> {
            UserRec u = store.user(r.str("account"));
            List<String> album = new ArrayList<>();
            for (JsonElement e : r.arr("albumImgs")) {
                album.add(e.getAsString());
            }
            u.album = album;
            return null;
        });
        s.on("/report/getReportOption.d", r -> {
            JsonObject options = store.seed.getAsJsonObject("reportOptions");
            String type = r.str("reportType", "0");
            return map("reportOptions", options.has(type) ? options.get(type) : new ArrayList<>());
        });
        s.on("/report/willReport.d", r -> {
            store.user(r.str("account"));
            store.reports.add(map("optionId", r.str("optionId"), "account", r.str("account"),
                    "toId", r.str("toId"), "toType", r.str("toType", "0"), "cremark", r.str("cremark", "")));
            return null;
        });
    }
}
