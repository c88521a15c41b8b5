/*
 * Static string helpers: counting an int's decimal digits, blank and digit checks, a password
 * rule, turning a binary string with an optional fraction into a double, and reading a file into
 * Base64 text. No method keeps state.
 */
package com.fenlenia.lsplat.lsbtvapp.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.io.FileInputStream;
import java.io.IOException;

public class StringUtils {

    /**
     * Largest value for each digit count from 1 to 9; Integer.MAX_VALUE ends the table, so the
     * scan in sizeOfInt always stops inside it.
     */
    private static final int[] SIZE_TABLE = {9, 99, 999, 9999, 99999, 999999, 9999999, 99999999, 999999999,
            Integer.MAX_VALUE};

    /**
     * Returns one more than the index of the first bound not below x, e.g. 12345 stops at 99999
     * (index 4) and gives 5; zero and negatives stop at index 0 and give 1.
     */
    public static int sizeOfInt(int x) {
        int i;
        for (i = 0; x > SIZE_TABLE[i]; i++)
            ;
        return i + 1;
    }

    /**
     * Judging whether the string is all the same
     */
    public static boolean isCharEqual(String content) {
        // Turning every copy of the first character into a space leaves only blanks when all
        // characters match, e.g. "aaa" trims to length 0; empty content throws at charAt(0).
        String temp = content.replace(content.charAt(0), ' ');
        return temp.trim().length() == 0;
    }

    public static boolean isNumeric(String str) {
        // An empty string has nothing to reject and returns true.
        for (int i = str.length(); --i >= 0; ) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断是否为有效字符
     *
     * @return true没有有效字符串 false有有效字符串
     */
    public static boolean equalsNull(String CharString) {
        if (CharString == null) {
            return true;
        }
        int len = CharString.length();

        if ((len == 0) || CharString.equalsIgnoreCase("null")) {
            return true;
        } else {
            int i = 0;
            while (i < len) {
                if (Character.isWhitespace(CharString.charAt(i))) {
                    i++;
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 验证密码规则 必须同时包含大小写字母数字
     */
    public static boolean checkPsw(String psw) {
        if (TextUtils.isEmpty(psw)) {
            return false;
        }
        // The lookaheads each require a lowercase letter, an uppercase letter and a digit
        // somewhere; the body allows any 8 to 64 characters.
        return psw.matches("^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)[\\s\\S]{8,64}$") &&
                psw.length() >= 8;
    }

    /**
     * 二进制转十进制
     */
    public static double BinToTen1(String param) {
        // Whole-part digit i weighs 2^(len-1-i) and fraction digit i weighs 2^(index-i), e.g.
        // "101.1" gives 4 + 0 + 1 + 0.5 = 5.5.
        double sum = 0.0;
        int index = param.indexOf('.');
        double pow;
        if (index == -1) {
            for (int i = 0; i < param.length(); i++) {
                pow = Math.pow(2.0, -(i - param.length() + 1));
                sum += (Integer.parseInt(String.valueOf(param.charAt(i))) * pow);
            }
        } else {
            for (int i = 0; i < index; i++) {
                pow = Math.pow(2.0, -(i - index + 1));
                sum += (Integer.parseInt(String.valueOf(param.charAt(i))) * pow);
            }

            for (int i = index + 1; i < param.length(); i++) {
                pow = Math.pow(2.0, index - i);
                sum += (Integer.parseInt(String.valueOf(param.charAt(i))) * pow);
            }
        }
        return sum;
    }

    //-------------------- base64实现图片编码 -------------------

    public static String imageToBase64(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        FileInputStream fis = null;
        String imgFile = path;
        String imageBase64 = null;
        // 待处理的图片
        try {
            fis = new FileInputStream(imgFile);

            // Reads once into a buffer sized by available(); NO_WRAP keeps line breaks out of the
            // text, and any exception leaves the result null.
            byte[] bytes = new byte[fis.available()];
            fis.read(bytes);
            imageBase64 = Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return imageBase64;
    }

}
