package com.b.a;

// The Base64 helper TripleDesCipher calls; the same coding as crypto.Base64Util.
public class Base64Util {

    public static String encode(byte[] data) {
        return crypto.Base64Util.encode(data);
    }

    public static byte[] decode(String text) {
        return crypto.Base64Util.decode(text);
    }
}
