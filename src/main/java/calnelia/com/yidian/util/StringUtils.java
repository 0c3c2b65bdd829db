package calnelia.com.yidian.util;

import android.app.Activity;
import android.text.TextUtils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * String checks (phone, password, URL), the display length of names, and scanned QR links.
 */
public class StringUtils {

    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    // printable ASCII with no spaces; the length is checked by the screens
    private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7E]+$");
    private static final Pattern URL = Pattern.compile("^(http|https)://[^\\s/$.?#][^\\s]*$", Pattern.CASE_INSENSITIVE);

    // link in the QR code of a user's card (MyQrCodeActivity)
    public static final String USER_QR_PREFIX = "http://www.store.example/app/account";

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isPhoneNumber(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    public static boolean isMobilePhone(String phone) {
        return isPhoneNumber(phone);
    }

    public static boolean isValidPhone(String phone) {
        return isPhoneNumber(phone);
    }

    public static boolean isValidPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    /**
     * Length in which a CJK (non-ASCII) character counts twice.
     */
    public static int getCharLength(String s) {
        if (s == null) {
            return 0;
        }
        int length = 0;
        for (int i = 0; i < s.length(); i++) {
            length += s.charAt(i) < 128 ? 1 : 2;
        }
        return length;
    }

    public static int getDisplayLength(String s) {
        return getCharLength(s);
    }

    /**
     * Puts a space after every groupSize characters: "12345678" with 4 gives "1234 5678".
     */
    public static String formatCode(String code, int groupSize) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < code.length(); i++) {
            if (i > 0 && i % groupSize == 0) {
                sb.append(' ');
            }
            sb.append(code.charAt(i));
        }
        return sb.toString();
    }

    public static boolean isUrl(String url) {
        return url != null && URL.matcher(url.trim()).matches();
    }

    public static boolean isValidUrl(String url) {
        return isUrl(url);
    }

    /**
     * The query parameters of a link, decoded.
     */
    public static Map<String, String> parseUrlParams(String url) {
        Map<String, String> params = new HashMap<>();
        int start = url.indexOf('?');
        if (start < 0) {
            return params;
        }
        for (String pair : url.substring(start + 1).split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (Exception e) {
                LogUtils.logError("bad url parameter: " + pair);
            }
            params.put(key, value);
        }
        return params;
    }

    /**
     * A scanned link: a user's card QR opens that card, any other link opens in the web view.
     */
    public static void handleQrCode(Activity activity, String url) {
        if (url.startsWith(USER_QR_PREFIX)) {
            String accountId = parseUrlParams(url).get("accountId");
            if (!TextUtils.isEmpty(accountId)) {
                ActivityNavigator.openPersonalCard(activity, accountId);
            }
        } else {
            ActivityNavigator.openWebView(activity, url);
        }
    }
}
