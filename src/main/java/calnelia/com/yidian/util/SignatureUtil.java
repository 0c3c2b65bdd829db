/*
 * Signs text by appending a secret, encoding the result in the given charset or the platform
 * default, and returning its MD5 digest as a 32-character lowercase hex string from commons-codec.
 */
package calnelia.com.yidian.util;

import java.io.UnsupportedEncodingException;

/**
 * Des:签名
 */

public class SignatureUtil {
    public static String SECRET_KEY = "YOUR_SECRET_KEY";
    /**
    * 将内容与密钥拼接，按指定编码集转成字节后编码为字符串
    * @param text 内容
    * @param secret 密钥
    * @param charsetName 编码集，为空时使用默认编码
    * @return 编码结果
    */
    public static String sign(String text, String secret,String charsetName) {
        // The secret goes after the text, so sign("a", "k", cs) hashes "ak"; changing the order or
        // charset changes the digest.
        text += secret;
        return org.apache.commons.codec.digest.DigestUtils.md5Hex(toBytes(text,charsetName));
    }

    private static byte[] toBytes(String text,String charsetName)
    {
        byte[] bytes;
        // A null or empty charset uses the platform default, so output can differ between
        // platforms. An unsupported name becomes an unchecked RuntimeException.
        if(charsetName==null || "".equals(charsetName))
            bytes = text.getBytes();
        else
            try
            {
                bytes = text.getBytes(charsetName);
            }catch (UnsupportedEncodingException e)
            {
                throw new RuntimeException("MD5签名过程中出现错误,指定的编码集不对,您目前指定的编码集是:" + charsetName);
            }
        return bytes;
    }
}
