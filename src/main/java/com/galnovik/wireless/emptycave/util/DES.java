/*
 * Turns a text into a DES-CBC cipher text encoded as Base64, with one fixed key that also serves
 * as the IV. Each call builds a new key and Cipher, so no state is kept between calls.
 */
package com.galnovik.wireless.emptycave.util;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 采集数据加密，服务器用同一密钥解密
 * <p>
 * 方案：Cipher "DES/CBC/PKCS5Padding"；密钥为 KEY 的8个ASCII字节（DESKeySpec，奇偶校验位不计）；
 * IV 与密钥相同，也是 KEY 的8个字节；明文按 UTF-8 编码；密文用标准 Base64（带 "=" 补齐、不换行，
 * 即 android.util.Base64.NO_WRAP，与 java.util.Base64.getDecoder() 相容）输出。
 * 解密：Base64 解码后用同一 KEY 作密钥和 IV，DES/CBC/PKCS5Padding 解密，再按 UTF-8 解码。
 */
public class DES {

	/** 加密密钥，同时作为 CBC 的 IV */
	public static final String KEY = "tour2014";

	private static final String TRANSFORMATION = "DES/CBC/PKCS5Padding";
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	/**
	 * 用 KEY 加密文本，返回 Base64 文本；加密失败时返回""
	 */
	public static String encryptForDES(String text) {
		try {
			// These bytes feed both DESKeySpec, which uses only the first 8 and throws if there
			// are fewer, and IvParameterSpec, which DES in CBC mode needs to be exactly 8 bytes
			// long.
			byte[] keyBytes = KEY.getBytes(UTF_8);
			SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE,
					factory.generateSecret(new DESKeySpec(keyBytes)),
					new IvParameterSpec(keyBytes));
			byte[] encrypted = cipher.doFinal(text.getBytes(UTF_8));
			return Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (Exception e) {
			Lg.e("DES", "encrypt failed: " + e);
			// Any failure returns an empty string, including a null text, whose
			// NullPointerException the generic catch also takes.
			return "";
		}
	}
}
