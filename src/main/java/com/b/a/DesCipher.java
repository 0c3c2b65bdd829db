/*
 * Encrypts and decrypts strings with DES in CBC mode and PKCS5 padding, carrying the ciphertext as
 * uppercase hex text. encrypt turns the ciphertext bytes into hex with toHex, and decrypt parses
 * that hex back with fromHex before decrypting. A null input, or any exception, makes either
 * method return its input unchanged.
 */
package com.b.a;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesCipher {
    /**
     * 用DES加密，失败时返回原字符串
     */
    public static String encrypt(String key, String str) {
        String result = str;

        if (str == null) {
            return result;
        }
        try {
            // DESKeySpec takes the first 8 bytes of the default-charset key. A key shorter than 8
            // bytes throws, and the catch then returns the input unchanged.
            DESKeySpec desKeySpec = new DESKeySpec(key.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");

            SecretKey secretKey = keyFactory.generateSecret(desKeySpec);

            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // This IV must match the one used in decrypt, or decryption fails or yields wrong
            // text.
            IvParameterSpec iv = new IvParameterSpec("12345678".getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);

            // Padding always adds 1 to 8 bytes. A 5-byte input becomes 8 bytes, which toHex turns
            // into 16 characters.
            byte[] resultBytes = cipher.doFinal(str.getBytes());
            result = toHex(resultBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 用DES解密，失败时返回原字符串
     */
    public static String decrypt(String key, String value) {
        String dstStr = value;

        if (value == null) {
            return dstStr;
        }

        try {
            DESKeySpec desKeySpec = new DESKeySpec(key.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(desKeySpec);

            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec("12345678".getBytes());
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);

            // The hex text is converted back to raw bytes first. An odd length or a non-hex
            // character throws, and the method returns the input unchanged.
            byte[] resultBytes = cipher.doFinal(fromHex(value.getBytes()));
            dstStr = new String(resultBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dstStr;
    }

    private static String toHex(byte[] buf) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; (buf != null) && (i < buf.length); i++) {
            // Masking with 0xFF stops sign extension, so byte -1 gives "ff", not "ffffffff". A
            // single digit such as "a" is padded to "0a".
            String data = Integer.toHexString(buf[i] & 0xFF);
            if (data.length() == 1) {
                hex.append('0');
            }
            hex.append(data);
        }
        // fromHex parses with Integer.parseInt, which accepts both cases, so uppercase output
        // still round-trips.
        return hex.toString().toUpperCase();
    }

    private static byte[] fromHex(byte[] hexStr) {
        if (hexStr.length % 2 != 0) {
            throw new IllegalArgumentException();
        }
        byte[] bytes = new byte[hexStr.length/2];
        // Each two-character pair becomes one byte. For example, "3F" gives 63, stored at index
        // i/2.
        for (int i = 0;i < hexStr.length; i = i + 2){
            String strHex = new String(hexStr,i,2);
            byte b = (byte) Integer.parseInt(strHex, 16);
            bytes[i/2] = b;
        }
        return bytes;
    }
}
