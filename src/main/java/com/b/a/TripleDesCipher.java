/*
 * Encrypts and decrypts strings with Triple DES in ECB mode with PKCS5 padding, using Base64Util
 * for the text form. Both encrypt methods strip CR and LF from the Base64 result, and
 * encryptUrlSafe also URL-encodes it. decrypt URL-decodes, restores '+' characters, Base64-decodes
 * and then decrypts, so it accepts output from either encrypt method. An empty key returns "" from
 * every method, and any exception leaves the result at its starting value.
 */
package com.b.a;

import android.text.TextUtils;

import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class TripleDesCipher {
    /**
     * 用三重DES加密，结果Base64编码后再URL编码
     */
    public static String encryptUrlSafe(String key, String plainText) {
        SecretKey deskey;

        if (TextUtils.isEmpty(key))
            return "";

        String secretString = "";
        try {
            // DESedeKeySpec needs at least 24 UTF-8 bytes and uses the first 24. A shorter key
            // throws, which leaves the result as "".
            DESedeKeySpec spec = new DESedeKeySpec(key.getBytes("UTF-8"));

            SecretKeyFactory keyfactory = SecretKeyFactory
                    .getInstance("DESede");
            deskey = keyfactory.generateSecret(spec);

            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, deskey);
            // The plaintext is encoded with the platform default charset, not UTF-8 as the key is.
            // decrypt decodes with the default charset too. A null plaintext throws here and
            // yields "".
            byte[] encryptData = cipher.doFinal(plainText.getBytes());
            secretString = Base64Util.encode(encryptData);
            // Removing the line breaks keeps the Base64 text on a single line.
            secretString = secretString.replaceAll("\r", "");
            secretString = secretString.replaceAll("\n", "");
            // URL encoding turns '+', '/' and '=' into percent escapes, so the value can be placed
            // in a query string.
            secretString = URLEncoder.encode(secretString, "UTF-8");

        } catch (java.security.NoSuchAlgorithmException e1) {
        } catch (javax.crypto.NoSuchPaddingException e2) {
        } catch (java.lang.Exception e3) {
        }
        return secretString;
    }

    /**
     * 用三重DES加密，结果Base64编码
     */
    public static String encryptRaw(String key, String plainText) {
        SecretKey deskey;

        if (TextUtils.isEmpty(key))
            return "";

        String secretString = "";
        try {
            DESedeKeySpec spec = new DESedeKeySpec(key.getBytes("UTF-8"));

            SecretKeyFactory keyfactory = SecretKeyFactory
                    .getInstance("DESede");
            deskey = keyfactory.generateSecret(spec);

            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, deskey);
            byte[] encryptData = cipher.doFinal(plainText.getBytes());
            // The result may contain '+', '/' and '='. decrypt still reads it because its URL
            // decoding turns '+' into a space, which the following replace step turns back.
            secretString = Base64Util.encode(encryptData);
            secretString = secretString.replaceAll("\r", "");
            secretString = secretString.replaceAll("\n", "");

        } catch (java.security.NoSuchAlgorithmException e1) {
        } catch (javax.crypto.NoSuchPaddingException e2) {
        } catch (java.lang.Exception e3) {
        }
        return secretString;
    }

    /**
     * 先URL解码、Base64解码，再用三重DES解密
     */
    public static String decrypt(String key, String secretString) {
        SecretKey deskey;

        if (TextUtils.isEmpty(key))
            return "";

        String iniText = "";
        try {
            // Null or empty ciphertext returns null, unlike the "" returned for an empty key or a
            // failure.
            if (secretString == null || secretString.length() == 0) {
                iniText = null;
            } else {
                secretString = URLDecoder.decode(secretString, "utf-8");
                // This undoes URLDecoder turning a literal '+' into a space, since spaces never
                // occur in Base64.
                secretString = secretString.replace(" ", "+");
                byte[] src = Base64Util.decode(secretString);
                DESedeKeySpec spec = new DESedeKeySpec(key.getBytes("UTF-8"));
                SecretKeyFactory keyfactory = SecretKeyFactory
                        .getInstance("DESede");
                deskey = keyfactory.generateSecret(spec);
                Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, deskey);
                // A wrong key or damaged input throws here, leaving the result as "".
                byte[] encryptData = cipher.doFinal(src);
                iniText = new String(encryptData);
            }
        } catch (java.security.NoSuchAlgorithmException e1) {
        } catch (javax.crypto.NoSuchPaddingException e2) {
        } catch (java.lang.Exception e3) {
        }
        return iniText;
    }
}
