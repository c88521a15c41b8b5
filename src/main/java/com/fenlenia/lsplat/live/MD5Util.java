/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 lowercase hex characters, or null
 * if the MD5 algorithm is unavailable.
 */
package com.fenlenia.lsplat.live;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    public static String getMD5Encoding(String text) {
        String md5Str = null;
        byte[] secretBytes = null;

            // Uses the platform default charset, and a null text throws NullPointerException here.
            secretBytes = text.getBytes();

        char hexDigits[]={'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
        try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(secretBytes);
                byte[] encryption = md.digest();
                char str[] = new char[16 * 2];
                int k = 0;
                for (int i=0; i < 16; i++) {      //  从第一个字节开始，对 MD5 的每一个字节 转换成 16 进制字符的转换
                    byte byte0 = encryption[i];
                    // The & 0xf drops the sign-extended bits. Example: byte 0xA7 gives high nibble
                    // 0xA and low nibble 0x7, written as "a7".
                    str[k++] = hexDigits[byte0 >>> 4 & 0xf];    //  取字节中高 4 位的数字转换, >>> 为逻辑右移，将符号位一起右移
                    str[k++] = hexDigits[byte0 & 0xf];      //  取字节中低 4 位的数字转换
                }
                md5Str = new String(str);
            //  换后的结果转换为字符串
        }catch (NoSuchAlgorithmException e){
            e.printStackTrace();

        }
        return md5Str;
    }
}
