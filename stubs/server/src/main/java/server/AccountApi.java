// Stand-in for the app's server, which can't be had here: sign-up, sign-in, verification codes and account settings.
package server;

import com.security.jni.NativeCrypto;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

import io.rong.imlib.RongIMClient;
import server.ShopServer.ApiError;
import server.Store.UserRec;

import static server.ShopServer.fail;
import static server.ShopServer.map;

class AccountApi {

    static final String CODE_REGISTER = "0";
    static final String CODE_RESET = "1";
    static final String CODE_OLD_PHONE = "2";
    static final String CODE_NEW_PHONE = "3";
    static final String CODE_BIND = "4";
    static final String CODE_WITHDRAW = "5";

    private static final SecureRandom random = new SecureRandom();

    static final long CODE_TTL = 5 * 60 * 1000;

    /** Makes, keeps and "sends" (prints) a code; the SMS service can't be had. */
    static void sendCode(Store store, String phone, String type) {
        Store.Code code = new Store.Code();
        code.value = String.format("%06d", random.nextInt(1000000));
        code.time = System.currentTimeMillis();
        store.codes.put(phone + "#" + type, code);
        System.out.println("[sms] to " + phone + " (type " + type + "): verification code " + code.value);
    }

    /** Checks a code; a used code is gone. */
    static void checkCode(Store store, String phone, String type, String captcha, boolean use) {
        Store.Code code = store.codes.get(phone + "#" + type);
        if (code == null || !code.value.equals(captcha)) {
            throw fail("wrong verification code");
        }
        if (System.currentTimeMillis() - code.time > CODE_TTL) {
            store.codes.remove(phone + "#" + type);
            throw fail("verification code expired");
        }
        if (use) {
            store.codes.remove(phone + "#" + type);
        }
    }

    static String decode(String encoded, String what) {
        String plain = NativeCrypto.getInstance(null).decode(encoded);
        if (plain == null || plain.isEmpty()) {
            throw fail("bad " + what);
        }
        return plain;
    }

    /** A Qiniu-style upload token (key:sign:policy) that the upload host accepts for an hour. */
    static String newQnToken(Store store) {
        long deadline = System.currentTimeMillis() / 1000 + 3600;
        String policy = "{\"scope\":\"shop\",\"deadline\":" + deadline + "}";
        // Real Qiniu upload tokens carry, between the key and the policy, an HMAC-SHA1 signature
        // of the encoded policy made with a secret key. This stub puts a random UUID there,
        // unrelated to the policy, and instead records each issued token in store.qnTokens.
        String token = "local:" + UUID.randomUUID().toString().replace("-", "") + ":"
                + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
        store.qnTokens.add(token);
        return token;
    }

    /** terminal: the signing-in client's id, "" where the call carries none. */
    static Map<String, Object> session(Store store, UserRec u, String terminal) {
        Map<String, Object> user = store.userJson(u, null);
        user.put("mobilePhone", u.phone);
        return map("user", user, "account", "" + u.account, "showAccount", "" + u.account,
                "ryToken", RongIMClient.issueToken("" + u.account, terminal), "qnToken", newQnToken(store),
                "regType", u.regType);
    }

    static UserRec byPhone(Store store, String phone) {
        Long account = store.phones.get(phone);
        return account == null ? null : store.users.get(account);
    }

    static void register(ShopServer s) {
        Store store = s.store;

        s.on("/account/mobilePhoneCaptcha.d", r -> {
            String phone = r.str("mobilePhone");
            String type = r.str("type");
            if (type.equals(CODE_REGISTER) && byPhone(store, phone) != null) {
                throw fail("this phone is already registered");
            }
            if (type.equals(CODE_RESET) && byPhone(store, phone) == null) {
                throw fail("this phone is not registered");
            }
            sendCode(store, phone, type);
            return null;
        });
        s.on("/account/verifyMobilePhoneCaptcha.d", r -> {
            Store.Code code = store.codes.get(r.str("mobilePhone") + "#" + CODE_REGISTER);
            boolean ok = code != null && code.value.equals(r.str("captcha", ""))
                    && System.currentTimeMillis() - code.time <= CODE_TTL;
            return map("isCorrect", ok ? 1 : 0);
        });
        s.on("/account/verifyRegMobilePhone.d", r -> {
            if (byPhone(store, r.str("mobilePhone")) != null) {
                throw fail("this phone is already registered");
            }
            return null;
        });
        s.on("/account/regCommUser.d", r -> {
            String phone = r.str("mobilePhone");
            if (byPhone(store, phone) != null) {
                throw fail("this phone is already registered");
            }
            String password = decode(r.str("password"), "password");
            if (!password.equals(decode(r.str("verifyPassword"), "password"))) {
                throw fail("the passwords differ");
            }
            checkCode(store, phone, CODE_REGISTER, r.str("captcha"), true);
            UserRec u = new UserRec();
            u.account = store.nextAccount++;
            u.phone = phone;
            u.password = password;
            u.headImg = r.str("user.headImg", "");
            u.nickName = r.str("user.nickName", "" + u.account);
            u.gender = (int) r.lng("user.gender", 0);
            u.signature = r.str("user.signature", "");
            u.birthdayStr = r.str("user.birthdayStr", "");
            u.regType = (int) r.lng("regType", 0);
            store.users.put(u.account, u);
            store.phones.put(phone, u.account);
            return session(store, u, "");
        });
        s.on("/account/commLogin.d", r -> {
            UserRec u = byPhone(store, r.str("mobilePhone"));
            if (u == null || u.password == null || !u.password.equals(decode(r.str("password"), "password"))) {
                throw fail("wrong phone or password");
            }
            return session(store, u, r.str("terminalNum", ""));
        });
        s.on("/account/otherLogin.d", r -> {
            String qqId = r.str("qqId", "");
            String wechatId = r.str("wechatId", "");
            if (qqId.isEmpty() && wechatId.isEmpty()) {
                throw fail("missing qqId or wechatId");
            }
            UserRec found = null;
            for (UserRec u : store.users.values()) {
                if (!qqId.isEmpty() && qqId.equals(u.qqId) || !wechatId.isEmpty() && wechatId.equals(u.wechatId)) {
                    found = u;
                }
            }
            if (found == null) {
                found = new UserRec();
                found.account = store.nextAccount++;
                found.qqId = qqId.isEmpty() ? null : qqId;
                found.wechatId = wechatId.isEmpty() ? null : wechatId;
                found.regType = (int) r.lng("regType");
                found.headImg = r.str("user.headImg", "");
                found.nickName = r.str("user.nickName", "" + found.account);
                found.gender = (int) r.lng("user.gender", 0);
                found.signature = "";
                found.birthdayStr = "";
                store.users.put(found.account, found);
            }
            Map<String, Object> session = session(store, found, "");
            // the phone travels encrypted in a form this server can't make; leave it out
            ((Map<?, ?>) session.get("user")).remove("mobilePhone");
            return session;
        });
        s.on("/account/findPassword.d", r -> {
            String phone = r.str("mobilePhone");
            UserRec u = byPhone(store, phone);
            if (u == null) {
                throw fail("this phone is not registered");
            }
            String password = decode(r.str("password"), "password");
            checkCode(store, phone, CODE_RESET, r.str("captcha"), true);
            u.password = password;
            return null;
        });
        s.on("/account/updatePassword.d", r -> {
            UserRec u = store.user(r.str("account"));
            if (u.password == null || !u.password.equals(decode(r.str("oldPassword"), "password"))) {
                throw fail("wrong password");
            }
            u.password = decode(r.str("newPassword"), "password");
            return null;
        });
        s.on("/account/bindingMobilePhone.d", r -> {
            UserRec u = store.user(r.str("account"));
            String phone = r.str("mobilePhone");
            if (byPhone(store, phone) != null) {
                throw fail("this phone is already registered");
            }
            String password = decode(r.str("password"), "password");
            checkCode(store, phone, CODE_BIND, r.str("captcha"), true);
            if (u.phone != null) {
                store.phones.remove(u.phone);
            }
            u.phone = phone;
            u.password = password;
            store.phones.put(phone, u.account);
            return null;
        });
        s.on("/account/updateBindingMobilePhone.d", r -> {
            UserRec u = store.user(r.str("account"));
            String oldPhone = decode(r.str("oldMobilePhone"), "phone");
            String newPhone = decode(r.str("newMobilePhone"), "phone");
            if (!oldPhone.equals(u.phone)) {
                throw fail("this is not your phone");
            }
            if (byPhone(store, newPhone) != null) {
                throw fail("this phone is already registered");
            }
            checkCode(store, oldPhone, CODE_OLD_PHONE, r.str("oldPhoneCaptcha"), false);
            checkCode(store, newPhone, CODE_NEW_PHONE, r.str("newPhoneCaptcha"), true);
            store.codes.remove(oldPhone + "#" + CODE_OLD_PHONE);
            store.phones.remove(oldPhone);
            u.phone = newPhone;
            store.phones.put(newPhone, u.account);
            throw new Done("phone changed");
        });
        s.on("/account/updateAccountInfo.d", r -> {
            UserRec u = store.user(r.str("account"));
            u.nickName = r.str("nickName", u.nickName);
            u.headImg = r.str("headImg", u.headImg);
            u.gender = (int) r.lng("gender", u.gender);
            u.signature = r.str("signature", u.signature);
            u.birthdayStr = r.str("birthdayStr", u.birthdayStr);
            return null;
        });
        s.on("/token/getQnToken.d", r -> map("qnToken", newQnToken(store)));
        s.on("/checkUpdate.d", r -> map("cfu", store.seed.getAsJsonObject("release")));
    }

    /** A success that carries only a message (info stays empty, so the app is handed msg). */
    static class Done extends ApiError {
        Done(String msg) {
            super("200", msg);
        }
    }
}
