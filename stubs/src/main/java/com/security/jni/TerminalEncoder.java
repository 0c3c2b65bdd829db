// Stand-in for the native terminal-id encoder, which can't be had here: hex HMAC-SHA256 of the MAC address under the given key.
package com.security.jni;

import java.nio.charset.StandardCharsets;

public class TerminalEncoder {

    public static String encode(String key, String mac) {
        return NativeCrypto.hmacHex(String.valueOf(key).getBytes(StandardCharsets.UTF_8), String.valueOf(mac));
    }
}
