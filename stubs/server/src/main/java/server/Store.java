// Stand-in for the app's server, which can't be had here: the in-memory data, started from the seed file.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static server.ShopServer.map;

class Store {

    static final long DAY = 24L * 3600 * 1000;

    static class Code {
        String value;
        long time;
    }

    static class UserRec {
        long account;
        String phone;
        String password;
        String nickName;
        String headImg;
        int gender;
        String signature;
        String birthdayStr;
        String fBackgroundImg;
        int regType;
        String qqId;
        String wechatId;
        double lat;
        double lng;
        List<String> album = new ArrayList<>();
        Set<Long> following = new LinkedHashSet<>();
        Set<Long> blacklist = new LinkedHashSet<>();
        Set<Long> blockedParties = new LinkedHashSet<>();
    }

    static class Item {
        String id;
        String itemName;
        String itemImg;
        int originalPrice;
        int discount;
        int goBack;
        int validDays;
        Merchant merchant;
        // account that recommended it (ADD_RECOMMEND); 0 for the seed's goods
        long recommender;

        // discount and goBack are rates in 1/100000, as the app's MoneyMath reads them
        int discountPrice() {
            return (int) Math.round(originalPrice * (double) discount / 100000);
        }

        int goBackCents() {
            return (int) Math.round(discountPrice() * (double) goBack / 100000);
        }
    }

    static class Merchant {
        long id;
        String account;
        String merchantName;
        String merchantImg;
        String merchantHomeImg;
        List<String> merchantHomeImgs = new ArrayList<>();
        String address;
        String telPhone;
        String merchantCode;
        String partyType;
        long cityId;
        double lat;
        double lng;
        String status;
        boolean hot;
        List<Item> items = new ArrayList<>();
    }

    /** A chosen good with its amount and where it was picked (a share, a party, or 99 direct). */
    static class Line {
        Item item;
        int itemNum;
        String sourceId;
        String sourceType;
    }

    static class Order {
        long id;
        String code;
        int type;
        int status = 1;
        int afterStatus;
        long account;
        Merchant merchant;
        long partyId;
        long createTime;
        String consumeCode;
        List<Line> lines = new ArrayList<>();
    }

    static class Party {
        long id;
        String partyTitle;
        int partyType;
        int payType;
        int permission;
        long createAccount;
        int joinLimit;
        String cityId;
        long startTime;
        long createTime;
        int status;
        long recommendId;
        List<String> partyImgs = new ArrayList<>();
        List<Line> lines = new ArrayList<>();
        // joiner account → joinStatus (0 confirming, 1 confirmed, 2 quit); invited only for private parties
        Map<Long, Integer> joiners = new LinkedHashMap<>();
        Set<Long> invited = new LinkedHashSet<>();
    }

    static class Share {
        long id;
        String shareTitle;
        long createAccount;
        long cityId;
        long createTime;
        List<Line> lines = new ArrayList<>();
    }

    static class Wallet {
        String accountName;
        String identityCard;
        String mobilePhone;
        String payPassword;
        long balanceCents;
        Set<String> users = new LinkedHashSet<>();
    }

    static class BankCard {
        long id;
        long account;
        String bankName;
        int cardType;
        String cardNo;
        int isMain;
    }

    final ShopServer server;
    final JsonObject seed;
    final Map<String, Code> codes = new HashMap<>();
    final Map<Long, UserRec> users = new LinkedHashMap<>();
    final Map<String, Long> phones = new HashMap<>();
    final Map<Long, Merchant> merchants = new LinkedHashMap<>();
    final Map<String, Item> items = new LinkedHashMap<>();
    final Map<Long, Party> parties = new LinkedHashMap<>();
    final Map<Long, Order> orders = new LinkedHashMap<>();
    final Map<Long, Share> shares = new LinkedHashMap<>();
    // account → shopBagId → line
    final Map<Long, Map<Long, Line>> bags = new HashMap<>();
    final Map<Long, List<Line>> favourites = new HashMap<>();
    final Map<String, Wallet> wallets = new LinkedHashMap<>();
    final Map<Long, BankCard> bankCards = new LinkedHashMap<>();
    final Map<Long, Long> withdrawRequests = new LinkedHashMap<>();
    final List<Map<String, Object>> reports = new ArrayList<>();
    final Set<String> qnTokens = new LinkedHashSet<>();
    final Map<String, byte[]> files = new HashMap<>();
    long nextAccount = 200001;
    long nextId = 10001;

    Store(ShopServer server) {
        this.server = server;
        this.seed = ShopServer.readSeed();
        for (JsonElement e : seed.getAsJsonArray("merchants")) {
            JsonObject o = e.getAsJsonObject();
            Merchant m = new Merchant();
            m.id = o.get("id").getAsLong();
            m.account = o.get("account").getAsString();
            m.merchantName = o.get("merchantName").getAsString();
            m.merchantImg = o.get("merchantImg").getAsString();
            m.merchantHomeImg = o.get("merchantHomeImg").getAsString();
            m.merchantHomeImgs.add(m.merchantHomeImg);
            m.address = o.get("address").getAsString();
            m.telPhone = o.get("telPhone").getAsString();
            m.merchantCode = o.get("merchantCode").getAsString();
            m.partyType = o.get("partyType").getAsString();
            m.cityId = o.get("cityId").getAsLong();
            m.lat = o.get("lat").getAsDouble();
            m.lng = o.get("lng").getAsDouble();
            m.status = o.get("status").getAsString();
            m.hot = o.get("hot").getAsBoolean();
            for (JsonElement ie : o.getAsJsonArray("items")) {
                JsonObject io = ie.getAsJsonObject();
                Item item = new Item();
                item.id = io.get("id").getAsString();
                item.itemName = io.get("itemName").getAsString();
                item.itemImg = io.get("itemImg").getAsString();
                item.originalPrice = io.get("originalPrice").getAsInt();
                item.discount = io.get("discount").getAsInt();
                item.goBack = io.get("goBack").getAsInt();
                item.validDays = io.get("validDays").getAsInt();
                item.merchant = m;
                m.items.add(item);
                items.put(item.id, item);
            }
            merchants.put(m.id, m);
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            UserRec u = new UserRec();
            u.account = o.get("account").getAsLong();
            u.phone = o.get("phone").getAsString();
            u.password = o.get("password").getAsString();
            u.nickName = o.get("nickName").getAsString();
            // a head image on the image host, as registration leaves one
            String head = o.get("headImg").getAsString();
            try (java.io.InputStream in = Store.class.getResourceAsStream("/server/images/" + head)) {
                files.put(head, in.readAllBytes());
            } catch (java.io.IOException | NullPointerException ex) {
                throw new IllegalStateException("no seed image " + head, ex);
            }
            u.headImg = "http://images.example/" + head;
            u.gender = o.get("gender").getAsInt();
            u.signature = o.get("signature").getAsString();
            u.birthdayStr = o.get("birthdayStr").getAsString();
            users.put(u.account, u);
            phones.put(u.phone, u.account);
        }
        for (JsonElement e : seed.getAsJsonArray("shares")) {
            JsonObject o = e.getAsJsonObject();
            Share share = new Share();
            share.id = newId();
            share.shareTitle = o.get("shareTitle").getAsString();
            share.createAccount = o.get("createAccount").getAsLong();
            share.cityId = o.get("cityId").getAsLong();
            share.createTime = System.currentTimeMillis();
            share.lines.addAll(seedLines(o, "" + share.id, "0"));
            shares.put(share.id, share);
        }
        for (JsonElement e : seed.getAsJsonArray("parties")) {
            JsonObject o = e.getAsJsonObject();
            Party p = new Party();
            p.id = newId();
            p.partyTitle = o.get("partyTitle").getAsString();
            p.partyType = o.get("partyType").getAsInt();
            p.payType = o.get("payType").getAsInt();
            p.permission = o.get("permission").getAsInt();
            p.createAccount = o.get("createAccount").getAsLong();
            p.joinLimit = o.get("joinLimit").getAsInt();
            p.cityId = o.get("cityId").getAsString();
            p.createTime = System.currentTimeMillis();
            p.startTime = p.createTime + o.get("startInDays").getAsLong() * DAY;
            p.lines.addAll(seedLines(o, "" + p.id, "1"));
            parties.put(p.id, p);
        }
    }

    private List<Line> seedLines(JsonObject o, String sourceId, String sourceType) {
        List<Line> lines = new ArrayList<>();
        for (JsonElement id : o.getAsJsonArray("items")) {
            JsonObject chosen = new JsonObject();
            chosen.addProperty("id", id.getAsString());
            chosen.addProperty("sourceId", sourceId);
            lines.add(ShopApi.line(this, chosen, sourceType));
        }
        return lines;
    }

    long newId() {
        return nextId++;
    }

    UserRec user(String account) {
        try {
            UserRec u = users.get(Long.parseLong(account));
            if (u != null) {
                return u;
            }
        } catch (NumberFormatException ignored) {
        }
        throw new ShopServer.ApiError("404", "no such account");
    }

    UserRec userOrNull(String account) {
        try {
            return account == null ? null : users.get(Long.parseLong(account));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    Item item(String id) {
        Item item = items.get(id);
        if (item == null) {
            throw new ShopServer.ApiError("404", "no such goods");
        }
        return item;
    }

    Merchant merchant(long id) {
        Merchant m = merchants.get(id);
        if (m == null) {
            throw new ShopServer.ApiError("404", "no such merchant");
        }
        return m;
    }

    static int age(String birthdayStr) {
        try {
            LocalDate birthday = LocalDate.parse(birthdayStr, DateTimeFormatter.BASIC_ISO_DATE);
            return java.time.Period.between(birthday, LocalDate.now()).getYears();
        } catch (Exception e) {
            return 0;
        }
    }

    /** Metres between two points. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return Math.round(2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    /** A user as another user (viewer, may be null) sees them. */
    Map<String, Object> userJson(UserRec u, UserRec viewer) {
        Map<String, Object> m = map("account", "" + u.account, "showAccount", "" + u.account,
                "nickName", u.nickName, "headImg", u.headImg, "gender", u.gender, "age", age(u.birthdayStr),
                "birthdayStr", u.birthdayStr, "signature", u.signature, "isVip", 0, "userType", 0,
                "regType", u.regType, "fBackgroundImg", u.fBackgroundImg, "albumImgs", u.album,
                "albumCount", u.album.size());
        if (viewer != null) {
            boolean follows = viewer.following.contains(u.account);
            m.put("eachOther", follows ? "1" : "0");
            m.put("followingEachOther", follows && u.following.contains(viewer.account) ? "1" : "0");
            m.put("shieldState", viewer.blacklist.contains(u.account) ? "0" : "1");
            if (viewer != u && (viewer.lat != 0 || viewer.lng != 0) && (u.lat != 0 || u.lng != 0)) {
                m.put("distance", distance(viewer.lat, viewer.lng, u.lat, u.lng));
            }
        }
        return m;
    }

    Map<String, Object> merchantJson(Merchant m, double lat, double lng) {
        Map<String, Object> j = map("id", m.id, "account", m.account, "merchantName", m.merchantName,
                "merchantImg", m.merchantImg, "merchantHomeImg", m.merchantHomeImg,
                "merchantHomeImgs", m.merchantHomeImgs, "address", m.address, "telPhone", m.telPhone,
                "lat", m.lat, "lng", m.lng, "merchantCode", m.merchantCode, "partyType", m.partyType);
        if (lat != 0 || lng != 0) {
            j.put("distance", "" + distance(lat, lng, m.lat, m.lng));
        }
        return j;
    }

    Map<String, Object> itemJson(Item item) {
        return map("id", item.id, "itemName", item.itemName, "itemImg", item.itemImg,
                "originalPrice", item.originalPrice, "discount", item.discount, "goBack", item.goBack,
                "avlibleTime", System.currentTimeMillis() + item.validDays * DAY,
                "merchantId", item.merchant.id, "merchantName", item.merchant.merchantName,
                "merchantImg", item.merchant.merchantImg);
    }

    Map<String, Object> lineJson(Line line) {
        Map<String, Object> j = itemJson(line.item);
        j.put("itemNum", line.itemNum);
        j.put("sourceId", line.sourceId);
        j.put("sourceType", line.sourceType);
        return j;
    }

    List<Map<String, Object>> cities() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("cities")) {
            JsonObject o = e.getAsJsonObject();
            list.add(map("id", o.get("id").getAsLong(), "shortname", o.get("shortname").getAsString(),
                    "alpha", o.get("alpha").getAsString(), "lat", o.get("lat").getAsDouble(),
                    "lng", o.get("lng").getAsDouble(), "hot", o.get("hot").getAsBoolean()));
        }
        return list;
    }
}
