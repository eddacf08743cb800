/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as lowercase hex.
 */
package com.lemon.coolchat.utils;

import java.security.MessageDigest;

public class Md5Utils {

    /**
     * 获取字符串的MD5加密后的字符串
     * @return  md5Str  加密后的字符串
     */
    public static String md5(String string){
        byte[] bytes;

        try {
            bytes = string.getBytes("UTF-8");
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(bytes);
            byte[] digest = md5.digest();
            StringBuffer sBuffer = new StringBuffer();

            for (int i = 0; i < digest.length; i++) {
                int value = (digest[i]) & 0xFF;
                // Pads values below 0x10 so each byte gives two digits (0x0a becomes 0a, not a);
                // the 16-byte digest therefore yields 32 characters.
                if (value < 0x10) {
                    sBuffer.append("0");
                }
                sBuffer.append(Integer.toHexString(value));
            }

            return sBuffer.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on any exception, including a null input, so callers must handle a null result.
        return null;
    }
}
