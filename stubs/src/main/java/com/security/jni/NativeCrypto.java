// Stand-in for the native (JNI) request cipher, which can't be had here: AES with its own test key, and HMAC-SHA256 signatures.
package com.security.jni;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class NativeCrypto {

    // This stand-in's own key; the server replacement uses the same class to decode and check.
    private static final byte[] KEY = "stand-in-key-16b".getBytes(StandardCharsets.US_ASCII);

    private static final NativeCrypto INSTANCE = new NativeCrypto();

    private NativeCrypto() {
    }

    public static NativeCrypto getInstance(Context context) {
        return INSTANCE;
    }

    /** A fresh nonce for each request. */
    public static String getRid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public String encodePassword(String password) {
        return encrypt(password);
    }

    public String encodePhone(String phone) {
        return encrypt(phone);
    }

    public String encodeBankCardNo(String bankCardNo) {
        return encrypt(bankCardNo);
    }

    public String encodeCardholderName(String cardholderName) {
        return encrypt(cardholderName);
    }

    public String signRepay(String text) {
        return hmacHex(KEY, text);
    }

    public String signPaying(String text) {
        return hmacHex(KEY, text);
    }

    public String signWithdraw(String text) {
        return hmacHex(KEY, text);
    }

    public String signOrder(String text) {
        return hmacHex(KEY, text);
    }

    public String signValidCode(String text) {
        return hmacHex(KEY, text);
    }

    /** Inverse of the encode methods, for the server replacement; null when the text is not ours. */
    public String decode(String encoded) {
        if (encoded == null || encoded.isEmpty()) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private static String encrypt(String text) {
        if (text == null) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hmacHex(byte[] key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            byte[] out = mac.doFinal(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(out.length * 2);
            for (byte b : out) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
