/*
 * Encrypts text with AES, using the MD5 of the key as a 128-bit key.
 */
package cn.dorrivex.wst.helper;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加密：密钥取 key 的 MD5 摘要（16 字节），AES/ECB/PKCS5Padding，结果为 Base64 文本
 */
public class AESHelper {

	public static String encrypt(String plain, String key) throws Exception {
		// MD5 always yields 16 bytes, which gives an AES-128 key whatever the length of key.
		byte[] raw = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(raw, "AES"));
		// NO_WRAP keeps the output on one line with no line breaks.
		return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
