// Stand-in for the app's server, which can't be had here: parties, their members and their goods.
package server;

import com.google.gson.JsonElement;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import server.ShopServer.ApiError;
import server.ShopServer.Req;
import server.Store.Order;
import server.Store.Party;
import server.Store.UserRec;

import static server.ShopServer.fail;
import static server.ShopServer.map;
import static server.ShopServer.page;

class PartyApi {

    static final int SECRET = 3;
    static final int STATUS_CANCELLED = 2;

    /** The failure the member screens answer by reloading. */
    static ApiError stale(String msg) {
        return new ApiError("600", msg);
    }

    static Party party(Store store, Req r) {
        Party p = store.parties.get(r.lng("partyId"));
        if (p == null) {
            throw new ApiError("404", "no such party");
        }
        return p;
    }

    static int joinNum(Party p) {
        int n = 1;
        for (int status : p.joiners.values()) {
            if (status == 1) {
                n++;
            }
        }
        return n;
    }

    static List<Object> membersJson(Store store, Party p, UserRec viewer) {
        List<Object> users = new ArrayList<>();
        for (Map.Entry<Long, Integer> e : p.joiners.entrySet()) {
            Map<String, Object> u = store.userJson(store.users.get(e.getKey()), viewer);
            u.put("joinStatus", e.getValue());
            users.add(u);
        }
        return users;
    }

    static Map<String, Object> partyJson(Store store, Party p, UserRec viewer) {
        UserRec creator = store.users.get(p.createAccount);
        List<Object> users = membersJson(store, p, viewer);
        Integer viewerStatus = viewer == null ? null : p.joiners.get(viewer.account);
        // the viewer's JoinStatus as the app reads isJoin: -1 none (or invited, not yet joined), 0 confirming, 1 confirmed, 2 quit
        int isJoin = viewer == null ? -1 : viewer.account == p.createAccount ? 1
                : viewerStatus == null || viewerStatus == 0 && p.invited.contains(viewer.account) ? -1 : viewerStatus;
        Map<String, Object> j = map("id", p.id, "partyTitle", p.partyTitle, "partyType", p.partyType,
                "payType", p.payType, "permission", p.permission, "status", p.status, "isJoin", isJoin,
                "joinNum", joinNum(p), "joinLimit", p.joinLimit, "startTime", p.startTime,
                "createTime", p.createTime, "createAccount", "" + p.createAccount,
                "createUser", store.userJson(creator, viewer), "users", users, "items", ShopApi.linesJson(store, p.lines),
                "recommendId", p.recommendId, "partyImgs", p.partyImgs,
                "coverImg", p.partyImgs.isEmpty() ? "" : p.partyImgs.get(0), "coverImgCount", p.partyImgs.size(),
                "cityId", p.cityId, "cnName", creator.nickName, "cGender", creator.gender, "showStatus", p.status);
        Order order = store.orders.get(p.recommendId);
        if (order != null) {
            j.put("recommend", map("id", order.id, "status", order.status, "payStatus", order.status == ShopApi.PAID ? 1 : 0,
                    "afterStatus", order.afterStatus, "consumeCode", order.consumeCode, "startTime", p.startTime));
        }
        return j;
    }

    static List<Object> partiesJson(Store store, List<Party> list, UserRec viewer) {
        List<Object> out = new ArrayList<>();
        for (Party p : list) {
            out.add(partyJson(store, p, viewer));
        }
        return out;
    }

    static List<Party> newestFirst(Store store) {
        List<Party> list = new ArrayList<>(store.parties.values());
        list.sort(Comparator.comparingLong((Party p) -> -p.createTime).thenComparingLong(p -> -p.id));
        return list;
    }

    /** The start time as DateUtils.formatDateTime writes it. */
    static long parseTime(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text).getTime();
        } catch (ParseException e) {
            throw fail("bad start time");
        }
    }

    static Object create(Store store, Req r, boolean secret) {
        UserRec creator = store.user(r.str("createAccount"));
        Party p = new Party();
        p.id = store.newId();
        p.partyTitle = r.str("partyTitle");
        p.partyType = (int) r.lng("partyType", 0);
        p.payType = (int) r.lng("payType", 0);
        p.permission = secret ? SECRET : (int) r.lng("permission", 0);
        p.createAccount = creator.account;
        p.joinLimit = (int) r.lng("joinLimit", 2);
        p.cityId = r.str("cityId", "");
        p.startTime = parseTime(r.str("startTimeStr"));
        p.createTime = System.currentTimeMillis();
        for (JsonElement e : r.arr("partyImgs")) {
            p.partyImgs.add(e.getAsString());
        }
        for (JsonElement e : r.arr("items")) {
            p.lines.add(ShopApi.line(store, e.getAsJsonObject(), "1"));
        }
        if (secret) {
            for (JsonElement e : r.arr("joinAccount")) {
                UserRec u = store.user(e.getAsString());
                p.invited.add(u.account);
                p.joiners.put(u.account, 0);
            }
        }
        store.parties.put(p.id, p);
        Map<String, Object> answer = map("partyId", p.id);
        if (!p.lines.isEmpty()) {
            Order order = ShopApi.newOrder(store, creator, p.lines.get(0).item.merchant, p.lines, 1, p.id);
            p.recommendId = order.id;
            answer.put("recommend", map("id", "" + order.id, "code", order.code, "partyId", p.id,
                    "totalPrice", ShopApi.total(order, 0), "discountPrice", ShopApi.total(order, 1)));
        }
        return answer;
    }

    static void register(ShopServer s) {
        Store store = s.store;

        s.on("/party/getRandomPartyList.d", r -> {
            UserRec viewer = store.userOrNull(r.str("account", null));
            List<Party> list = new ArrayList<>();
            for (Party p : newestFirst(store)) {
                boolean visible = p.permission != SECRET
                        || viewer != null && (viewer.account == p.createAccount || p.joiners.containsKey(viewer.account));
                if (visible && p.status != STATUS_CANCELLED && (!r.has("partyType") || p.partyType == r.lng("partyType"))
                        && (!r.has("cityId") || p.cityId.equals(r.str("cityId")))
                        && (viewer == null || !viewer.blockedParties.contains(p.id))) {
                    list.add(p);
                }
            }
            return map("partys", partiesJson(store, page(list, r, 14), viewer));
        });
        s.on("/homeHot/getPartyList.d", r -> {
            List<Party> list = new ArrayList<>();
            for (Party p : newestFirst(store)) {
                if (p.permission != SECRET && p.status == 0 && (!r.has("cityId") || p.cityId.equals(r.str("cityId")))) {
                    list.add(p);
                }
            }
            return map("partys", partiesJson(store, list.subList(0, Math.min(10, list.size())), null));
        });
        s.on("/party/getPartyDatail.d", r -> map("party",
                partyJson(store, party(store, r), store.userOrNull(r.str("account", null)))));
        s.on("/party/getMyPartyList.d", r -> {
            UserRec me = store.user(r.str("account"));
            boolean created = r.lng("type", 0) == 0;
            List<Party> list = new ArrayList<>();
            for (Party p : newestFirst(store)) {
                Integer status = p.joiners.get(me.account);
                if (created ? p.createAccount == me.account : status != null && status == 1) {
                    list.add(p);
                }
            }
            return map("partys", partiesJson(store, page(list, r, 10), me));
        });
        s.on("/party/addParty.d", r -> create(store, r, false));
        s.on("/party/addPrivacyParty.d", r -> create(store, r, true));
        s.on("/party/joinParty.d", r -> {
            Party p = party(store, r);
            UserRec u = store.user(r.str("joinAccount"));
            Integer status = p.joiners.get(u.account);
            if (p.status != 0) {
                throw fail("this party is closed to new members");
            }
            if (p.permission == SECRET) {
                throw fail("this party is by invitation only");
            }
            if (u.account == p.createAccount || status != null && status != 2) {
                throw fail("you have joined this party already");
            }
            if (joinNum(p) >= p.joinLimit) {
                throw fail("this party is full");
            }
            p.joiners.put(u.account, 0);
            return null;
        });
        s.on("/party_v2/joinPrivateParty.d", r -> {
            Party p = party(store, r);
            UserRec u = store.user(r.str("joinAccount"));
            if (p.status != 0) {
                throw fail("this party is closed to new members");
            }
            if (!p.invited.contains(u.account)) {
                throw fail("this party is by invitation only");
            }
            if (Integer.valueOf(1).equals(p.joiners.get(u.account))) {
                throw fail("you have joined this party already");
            }
            if (joinNum(p) >= p.joinLimit) {
                throw fail("this party is full");
            }
            p.joiners.put(u.account, 1);
            return null;
        });
        s.on("/party/delJoinPartyAccount.d", r -> {
            Party p = party(store, r);
            UserRec out = store.user(r.str("outAccount"));
            long type = r.lng("outType", 0);
            Integer status = p.joiners.get(out.account);
            if (status == null || status == 2) {
                throw stale("not a member of this party");
            }
            if (type == 0) {
                p.joiners.put(out.account, 2);
            } else {
                if (store.user(r.str("mainAccount")).account != p.createAccount) {
                    throw fail("only the party's creator can do this");
                }
                p.joiners.remove(out.account);
                p.invited.remove(out.account);
            }
            return null;
        });
        s.on("/party/affirmJoinParty.d", r -> {
            Party p = party(store, r);
            if (store.user(r.str("mainAccount")).account != p.createAccount) {
                throw fail("only the party's creator can do this");
            }
            UserRec u = store.user(r.str("joinAccount"));
            if (!Integer.valueOf(0).equals(p.joiners.get(u.account))) {
                throw stale("nobody to confirm");
            }
            if (joinNum(p) >= p.joinLimit) {
                throw stale("this party is full");
            }
            p.joiners.put(u.account, 1);
            return null;
        });
        s.on("/party/startParty.d", r -> {
            Party p = party(store, r);
            if (store.user(r.str("account")).account != p.createAccount || p.status != 0) {
                throw fail("this party can't be started");
            }
            p.status = 1;
            return null;
        });
        s.on("/party/cancelParty.d", r -> {
            Party p = party(store, r);
            if (store.user(r.str("account")).account != p.createAccount || p.status != 0) {
                throw fail("this party can't be cancelled");
            }
            p.status = STATUS_CANCELLED;
            Order order = store.orders.get(p.recommendId);
            if (order != null && order.status <= 3) {
                order.status = ShopApi.CANCELLED;
            }
            return null;
        });
        s.on("/party/maskingToParty.d", r -> {
            store.user(r.str("account")).blockedParties.add(party(store, r).id);
            return null;
        });
        ShopServer.Endpoint joinList = r -> {
            Party p = party(store, r);
            List<Object> users = membersJson(store, p, store.userOrNull(r.str("mainAccount", null)));
            return map("users", r.has("showCount") ? page(users, r, 10) : users);
        };
        s.on("/party_v2/getJoinPartyList.d", joinList);
        s.on("/party/getJoinPartyList.d", joinList);
        s.on("/merchant/getMerchantItemByParty.d", r -> map("items",
                ShopApi.linesJson(store, page(party(store, r).lines, r, 10))));
        s.on("/recommend/checkRecommendForParty.d", r -> {
            Order order = store.orders.get(r.lng("recommendId"));
            if (order == null || order.type != 1) {
                throw fail("no such party order");
            }
            Party p = store.parties.get(order.partyId);
            if (order.status != 1 || p == null || p.status == STATUS_CANCELLED) {
                throw fail("this order can't be paid now");
            }
            return null;
        });
    }
}
