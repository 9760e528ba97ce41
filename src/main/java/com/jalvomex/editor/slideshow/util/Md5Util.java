/*
 * Returns the MD5 of a string as 32 lowercase hex digits, null for null input, and an empty string
 * if the digest cannot be created.
 */
package com.jalvomex.editor.slideshow.util;

import java.security.MessageDigest;

public class Md5Util {


    public static String md5(String str) {
        MessageDigest messageDigest = null;
        try {
            // 指定md5摘要算法
            messageDigest = MessageDigest.getInstance("MD5");

            // Checked after getInstance, so an unavailable algorithm yields "" even for null
            // input.
            if (str == null)
                return null;
            // 获取字符串中每一个字节所代表的ascii码值
            char[] charArray = str.toCharArray();
            // 专门用来存储字节的数组
            byte[] byteArray = new byte[charArray.length];
            // 遍历字符,根据ascii码值讲字节填充进字节数组
            for (int i = 0; i < charArray.length; i++) {
                // The cast keeps only the low 8 bits of each char, so for characters up to U+00FF
                // the result matches the MD5 of the ISO-8859-1 bytes.
                byteArray[i] = (byte) charArray[i];
            }
            // 调用digest方法,传入字节数组,获取摘要结果
            byte[] md5Bytes = messageDigest.digest(byteArray);
            StringBuffer hexValue = new StringBuffer();
            for (int i = 0; i < md5Bytes.length; i++) {
                // 获取每一个字节
                int val = md5Bytes[i] & 0xff;
                if (val < 16)
                    // 不足两位补0
                    hexValue.append("0");
                // 通过Integer底层封装的一个方法将10进制转换为16进制
                hexValue.append(Integer.toHexString(val));

            }
            String md5 = hexValue.toString();

            return md5;

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


}
