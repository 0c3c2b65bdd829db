// Stand-in for the outside hosts the app calls besides its API (Qiniu upload, image host, IP/city look-ups), which can't be had here.
package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;

import static server.ShopServer.map;

class Hosts {

    // The hosts the app builds image URLs on.
    static final List<String> IMAGE_HOSTS = List.of("fqn.shop.example", "fqn.store.example", "cdn.example", "img.company.example",
            "img.example", "images.example");

    private final ShopServer server;
    private final Store store;
    // resumable uploads in progress: ctx → bytes so far
    private final Map<String, ByteArrayOutputStream> blocks = new HashMap<>();

    Hosts(ShopServer server) {
        this.server = server;
        this.store = server.store;
    }

    /** Answers the request if the host is one of ours; false when it isn't. */
    boolean handle(HttpExchange ex, String host, String path, byte[] body) throws IOException {
        String method = ex.getRequestMethod();
        if (host.equals(ShopServer.API_HOST) && path.equals("/static/banner/index.html")) {
            byte[] page = bannerPage(ex.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
            ShopServer.send(ex, 200, "text/html;charset=utf-8", page, null);
        } else if (IMAGE_HOSTS.contains(host) && (method.equals("GET") || method.equals("HEAD"))) {
            serveFile(ex, URLDecoder.decode(path, "UTF-8").substring(1));
        } else if (host.endsWith("qiniu.com") && method.equals("POST")) {
            upload(ex, path, body);
        } else if (host.equals("pv.sohu.com") && path.equals("/cityjson")) {
            String ip = ex.getRemoteAddress().getAddress().getHostAddress();
            Map<String, Object> city = cityOf(ip);
            String script = "var returnCitySN = " + server.gson.toJson(map("cip", ip, "cid", "" + city.get("id"),
                    "cname", city.get("shortname"))) + ";";
            ShopServer.send(ex, 200, "text/javascript;charset=utf-8", script.getBytes(StandardCharsets.UTF_8), null);
        } else if (host.equals("ip.taobao.com") && path.equals("/service/getIpInfo.php")) {
            String ip = formValue(new String(body, StandardCharsets.UTF_8), "ip");
            Map<String, Object> answer;
            if (ip == null || !ip.matches("[0-9.]+|[0-9a-fA-F:]+")) {
                answer = map("code", 1, "data", map());
            } else {
                Map<String, Object> city = cityOf(ip);
                answer = map("code", 0, "data", map("ip", ip, "city", city.get("shortname"),
                        "city_id", "" + city.get("id")));
            }
            ShopServer.send(ex, 200, "application/json;charset=utf-8",
                    server.gson.toJson(answer).getBytes(StandardCharsets.UTF_8), null);
        } else {
            return false;
        }
        return true;
    }

    /**
     * The home banner page (HotFeedsFragment2): links in the app's call-app form to the key's city's hot
     * merchants and newest shares, brnnerPage of them at most. The key is the app's encoded params.
     */
    String bannerPage(String query) {
        long cityId = store.seed.get("defaultCityId").getAsLong();
        int max = 5;
        try {
            String key = formValue(query == null ? "" : query, "key");
            JsonObject envelope = com.google.gson.JsonParser.parseString(
                    new String(crypto.Base64Util.decode(key), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject params = com.google.gson.JsonParser.parseString(envelope.get("params").getAsString())
                    .getAsJsonObject();
            cityId = params.get("cityId").getAsLong();
            max = params.has("brnnerPage") ? params.get("brnnerPage").getAsInt() : max;
        } catch (Exception e) {
            // no readable key: the default city
        }
        StringBuilder links = new StringBuilder();
        int n = 0;
        synchronized (store) {
            for (Store.Merchant m : store.merchants.values()) {
                if (n < max && m.hot && m.cityId == cityId) {
                    links.append(bannerLink(1, m.account, m.merchantName, m.merchantHomeImg));
                    n++;
                }
            }
            for (Store.Share share : SocialApi.sharesNewestFirst(store)) {
                if (n < max && share.cityId == cityId && !share.lines.isEmpty()) {
                    links.append(bannerLink(0, "" + share.id, share.shareTitle, share.lines.get(0).item.itemImg));
                    n++;
                }
            }
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + links + "</body></html>";
    }

    private static String bannerLink(int sourceType, String sourceId, String title, String img) {
        String href = "http://callapp.cc?type=0&sourceType=" + sourceType + "&sourceId="
                + java.net.URLEncoder.encode(sourceId, StandardCharsets.UTF_8);
        return "<a href=\"" + href + "\"><img src=\"" + (img == null ? "" : img.replace("\"", "&quot;"))
                + "\" alt=\"" + (title == null ? "" : title.replace("<", "&lt;").replace("\"", "&quot;"))
                + "\"></a>";
    }

    /** The seed's city of an address: the default city for this machine's and private addresses. */
    Map<String, Object> cityOf(String ip) {
        List<Map<String, Object>> cities = store.cities();
        long defaultId = store.seed.get("defaultCityId").getAsLong();
        Map<String, Object> chosen = cities.get(0);
        for (Map<String, Object> c : cities) {
            if (((Number) c.get("id")).longValue() == defaultId) {
                chosen = c;
            }
        }
        try {
            InetAddress address = InetAddress.getByName(ip);
            if (!address.isLoopbackAddress() && !address.isSiteLocalAddress() && !address.isLinkLocalAddress()) {
                // A public address gets a seed city picked by its string's hashCode modulo the
                // city count, not a place looked up from the address as the real IP look-up
                // services do, so the same address always lands on the same city.
                chosen = cities.get(Math.floorMod(ip.hashCode(), cities.size()));
            }
        } catch (IOException ignored) {
            // a literal address is never looked up
        }
        return chosen;
    }

    static String formValue(String form, String name) {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private void serveFile(HttpExchange ex, String key) throws IOException {
        byte[] data;
        synchronized (store) {
            data = store.files.get(key);
        }
        if (data == null) {
            ShopServer.send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8), null);
            return;
        }
        String type = "application/octet-stream";
        if (data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P') {
            type = "image/png";
        } else if (data.length > 3 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) {
            type = "image/jpeg";
        } else if (data.length > 3 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F') {
            type = "image/gif";
        }
        ShopServer.send(ex, 200, type, ex.getRequestMethod().equals("HEAD") ? new byte[0] : data, null);
    }

    private boolean tokenValid(String token) {
        // Only tokens held in store.qnTokens pass, and then only while the policy's deadline is
        // not past; Qiniu itself checks the token's signature against the account's key and the
        // policy's scope, and this stub reads neither.
        if (token == null || !store.qnTokens.contains(token)) {
            return false;
        }
        try {
            String policy = new String(Base64.getUrlDecoder().decode(token.split(":")[2]), StandardCharsets.UTF_8);
            JsonObject o = com.google.gson.JsonParser.parseString(policy).getAsJsonObject();
            return o.get("deadline").getAsLong() >= System.currentTimeMillis() / 1000;
        } catch (RuntimeException e) {
            return false;
        }
    }

    static String hash(byte[] data) {
        try {
            byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(data);
            // Qiniu's hash of a file up to 4 MB puts a prefix byte before the SHA-1, and larger
            // files are hashed block by block, so this plain SHA-1 never equals Qiniu's hash for
            // the same bytes.
            return Base64.getUrlEncoder().withoutPadding().encodeToString(sha1);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void answerQiniu(HttpExchange ex, int status, Object body) throws IOException {
        // Qiniu's SDK counts no answer as OK without a request id.
        ShopServer.send(ex, status, "application/json", server.gson.toJson(body).getBytes(StandardCharsets.UTF_8),
                Map.of("X-Reqid", UUID.randomUUID().toString().replace("-", "")));
    }

    /** Qiniu's form upload (token, key, file) and its resumable mkblk / bput / mkfile steps. */
    private void upload(HttpExchange ex, String path, byte[] body) throws IOException {
        synchronized (store) {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (path.equals("/") || path.isEmpty()) {
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                Map<String, byte[]> parts = type == null ? null : multipart(body, type);
                if (parts == null || !parts.containsKey("file")) {
                    answerQiniu(ex, 400, map("error", "file is missing"));
                    return;
                }
                if (!tokenValid(parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : null)) {
                    answerQiniu(ex, 401, map("error", "bad token"));
                    return;
                }
                byte[] file = parts.get("file");
                // With no key part the file is stored under this stub's own hash; Qiniu would use
                // the policy's saveKey when one is set, which this stub ignores.
                String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : hash(file);
                store.files.put(key, file);
                answerQiniu(ex, 200, map("key", key, "hash", hash(file)));
                return;
            }
            if (auth == null || !auth.startsWith("UpToken ") || !tokenValid(auth.substring(8))) {
                answerQiniu(ex, 401, map("error", "bad token"));
                return;
            }
            String[] seg = path.substring(1).split("/");
            if (seg[0].equals("mkblk") || seg[0].equals("bput")) {
                ByteArrayOutputStream block;
                String ctx;
                if (seg[0].equals("mkblk")) {
                    ctx = UUID.randomUUID().toString().replace("-", "");
                    block = new ByteArrayOutputStream();
                    blocks.put(ctx, block);
                } else {
                    ctx = seg.length > 1 ? seg[1] : "";
                    block = blocks.get(ctx);
                    if (block == null || seg.length < 3 || Long.parseLong(seg[2]) != block.size()) {
                        answerQiniu(ex, 400, map("error", "unknown block or offset"));
                        return;
                    }
                }
                block.write(body);
                CRC32 crc = new CRC32();
                crc.update(body);
                answerQiniu(ex, 200, map("ctx", ctx, "checksum", hash(body), "crc32", crc.getValue(),
                        "offset", block.size(), "host", "http://upload.qiniu.com"));
            } else if (seg[0].equals("mkfile")) {
                ByteArrayOutputStream file = new ByteArrayOutputStream();
                for (String ctx : new String(body, StandardCharsets.UTF_8).split(",")) {
                    ByteArrayOutputStream block = blocks.remove(ctx.trim());
                    if (block == null) {
                        answerQiniu(ex, 400, map("error", "unknown block"));
                        return;
                    }
                    file.write(block.toByteArray());
                }
                byte[] data = file.toByteArray();
                String key = hash(data);
                // Qiniu's mkfile path starts with the file size, which this loop skips and nothing
                // compares with the joined data's length; only a key segment is read.
                for (int i = 1; i + 1 < seg.length; i++) {
                    if (seg[i].equals("key")) {
                        key = new String(Base64.getUrlDecoder().decode(seg[i + 1]), StandardCharsets.UTF_8);
                    }
                }
                store.files.put(key, data);
                answerQiniu(ex, 200, map("key", key, "hash", hash(data)));
            } else {
                answerQiniu(ex, 404, map("error", "no such upload step"));
            }
        }
    }

    /** The named parts of a multipart/form-data body, or null. */
    static Map<String, byte[]> multipart(byte[] body, String contentType) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int n = headers.indexOf("name=\"");
            if (n >= 0) {
                String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                int dataEnd = next - 2;
                byte[] value = new byte[Math.max(0, dataEnd - (headerEnd + 4))];
                System.arraycopy(body, headerEnd + 4, value, 0, value.length);
                parts.put(name, value);
            }
            pos = next;
        }
        return parts;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
