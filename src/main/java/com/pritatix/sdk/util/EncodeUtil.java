/*
 * Converts text to and from an AES-encrypted, Base64-encoded form that is percent-escaped for
 * HTTP. Encryption runs UTF-8 bytes through aes, Base64-encodes them without line breaks, then
 * escapes the result with transStr. Decryption undoes these steps in reverse order: deTransStr,
 * Base64 decoding, then aes. Both public entry points catch every exception and return an empty
 * string instead.
 */
package com.pritatix.sdk.util;

import android.text.TextUtils;
import android.util.Base64;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncodeUtil {

	private static final String AES_ALG = "AES";
	public static final String LOGMONITOR_KEY="AES_KEY_16_BYTES";

	/**
	 * The key bytes are used directly as the AES key, so they must be 16, 24 or 32 bytes long or
	 * init throws.
	 */
	private static byte[] aes(byte[] content, byte[] key, int mode) throws GeneralSecurityException {
		SecretKeySpec sKeySpec = new SecretKeySpec(key, AES_ALG);

		Cipher cipher = Cipher.getInstance(AES_ALG);
		cipher.init(mode, sKeySpec);

		return cipher.doFinal(content);
	}

	/**
	 * AES加密
	 */
	public static String aesEncrypt(String content, String key) {
		try {
			if (TextUtils.isEmpty(content)) {
				return "";
			}
			byte[] src = content.getBytes("UTF-8");
			return transStr(Base64.encodeToString(aes(src, key.getBytes("UTF-8"), Cipher.ENCRYPT_MODE), Base64.NO_WRAP));
		}catch (Exception e){
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * http传输过程中一些特殊字符的转义处理
	 */
	public static String transStr(String str){
		// Each character is replaced in turn; for example "a+b#" becomes "a%2Bb%23".
		str = str.replaceAll("\\+","%2B");
		str = str.replaceAll("#","%23");
		str = str.replaceAll("<","%3C");
		str = str.replaceAll(">","%3E");
		str = str.replaceAll("\\[","%5B");
		str = str.replaceAll("]","%5D");
		str = str.replaceAll("\\^","%5E");
		str = str.replaceAll("`","%60");
		str = str.replaceAll("\\{","%7B");
		str = str.replaceAll("\\|","%7C");
		str = str.replaceAll("\\}","%7D");
		str = str.replaceAll("\\\"","%22");
		return str;
	}

	public static String deTransStr(String str){
		// The replacements are written with backslashes because replaceAll treats a backslash in
		// the replacement as an escape, so "\\+" inserts a plain plus.
		str = str.replaceAll("%2B","\\+");
		str = str.replaceAll("%23","#");
		str = str.replaceAll("%3C","<");
		str = str.replaceAll("%3E",">");
		str = str.replaceAll("%5B","\\[");
		str = str.replaceAll("%5D","]");
		str = str.replaceAll("%5E","\\^");
		str = str.replaceAll("%60","`");
		str = str.replaceAll("%7B","\\{");
		str = str.replaceAll("%7C","\\|");
		str = str.replaceAll("%7D","\\}");
		str = str.replaceAll("%22","\\\"");
		return str;
	}

	/**
	 * Base64解码、AES解密
	 */
	public static String aesDecrypt(String content, String key) {
		try {
			// A null content or key throws inside the try and yields "", as does a wrong key or
			// malformed Base64.
			return new String(aes(Base64.decode(deTransStr(content), Base64.NO_WRAP), key.getBytes("UTF-8"), Cipher.DECRYPT_MODE), "UTF-8");
		}catch (Exception e){
			e.printStackTrace();
		}
		return "";
	}

}
