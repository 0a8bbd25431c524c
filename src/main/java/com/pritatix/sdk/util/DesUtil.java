/*
 * Converts byte arrays to lowercase hex strings and back, and wraps DES so that a string and a
 * password give a hex ciphertext and back again. The string overloads build a key from the
 * password bytes, run the byte-level cipher, then hex-encode the result; decryption reverses that
 * order and hex-decodes first. The string overloads print any failure and return null.
 */
package com.pritatix.sdk.util;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DesUtil
{

    // 字节数组转成16进制字符串

    public static String byteArr2HexStr(byte[] arrB) throws Exception {

        int iLen = arrB.length;

        // 每个byte用两个字符才能表示，所以字符串的长度是数组长度的两倍

        StringBuffer sb = new StringBuffer(iLen * 2);

        for (int i = 0; i < iLen; i++) {
            int intTmp = arrB[i];

            // 把负数转换为正数

            while (intTmp < 0) {
                // Maps a signed byte into 0..255, so -1 becomes 255 and is written as "ff".
                intTmp = intTmp + 256;

            }

            // 小于0F的数需要在前面补0

            if (intTmp < 16) {
                // Pads single-digit values so that each byte takes exactly two characters, for
                // example 10 gives "0a".
                sb.append("0");

            }
            sb.append(Integer.toString(intTmp, 16));
        }
        return sb.toString();
    }

    // 16进制字符串转成字节数组

    public static byte[] hexStr2ByteArr(String strIn) throws Exception {
        // Assumes an even-length input of hex digits, which are ASCII, so each character is one
        // byte.
        byte[] arrB = strIn.getBytes();
        int iLen = arrB.length;

        // 两个字符表示一个字节，所以字节数组长度是字符串长度除以2

        byte[] arrOut = new byte[iLen / 2];
        for (int i = 0; i < iLen; i = i + 2) {
            String strTmp = new String(arrB, i, 2);
            // The cast wraps values above 127, so "ff" parses to 255 and is stored as -1, the
            // reverse of byteArr2HexStr.
            arrOut[i / 2] = (byte) Integer.parseInt(strTmp, 16);
        }
        return arrOut;
    }

    public static byte[] encrypt(byte[] data, Key key) throws Exception {

        // "DES" leaves mode and padding to the provider's defaults, so decrypt must use the same
        // transformation string.
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    public static String encrypt(String data, String pass) {
        Key k = getKey(pass.getBytes());// 由密码得到DES密钥
        byte[] bt = null;
        try {
            bt = encrypt(data.getBytes(), k);// 加密
            return byteArr2HexStr(bt);// 16进制字符串
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] decrypt(byte[] data, Key key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    public static String decrypt(String data, String pass) {

        Key k = getKey(pass.getBytes());
        byte[] bt = null;
        try {
            bt = hexStr2ByteArr(data);
            bt = decrypt(bt, k);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Uses the platform default charset, the same one that encrypt used for data.getBytes().
        return new String(bt);
    }

    private static Key getKey(byte[] arrBTmp) {

        // Short passwords are zero-padded and long ones truncated, so "abc" gives a, b, c and then
        // five zero bytes.
        byte[] arrB = new byte[8]; // 创建一个空的8位字节数组（默认值为0）

        // 将原始字节数组转换为8位

        for (int i = 0; i < arrBTmp.length && i < arrB.length; i++) {
            arrB[i] = arrBTmp[i];
        }

        // 生成密钥

        return new SecretKeySpec(arrB, "DES");
    }
}
