/*
 * Returns the MD5 digest of a string as 32 lowercase hex characters, or null if the MD5 algorithm
 * is unavailable.
 */
package com.fenlenia.lsplat.work.data;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    public static String getMD5Encoding(String message){
        // The string is encoded with the platform default charset before hashing.
        byte[] btInput = message.getBytes();
        char[] HEX_DIGITS={'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
        try {
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(btInput);
            byte[] md = mdTemp.digest();
            // 把密文转换成十六进制的字符串形式
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            // The fixed bound of 16 matches the MD5 digest length, which fills exactly the
            // 32-character buffer.
            for (int i = 0; i < 16; i++) {
                byte byte0 = md[i];
                // Writes the high nibble, then the low nibble, so byte 0xAB gives 'a' then 'b'.
                // Masking with 0xf drops the sign bits that a negative byte carries after
                // widening.
                str[k++] = HEX_DIGITS[byte0 >>> 4 & 0xf];
                str[k++] = HEX_DIGITS[byte0 & 0xf];
            }
            return new String(str);
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
