/*
 * Static helpers for UTF-8 Base64 encoding and decoding and for SHA-256 hex digests, including a
 * salted variant that hashes twice.
 */
package kd.bos.svc.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.commons.codec.binary.Hex;

/**
 * 加密工具类
 */
public class EncryptUtils {

	private static Log log = LogFactory.getLog(EncryptUtils.class);

	/**
	 * SHA摘要算法
	 */
	public static final String SHA256 = "SHA-256";

	/**
	 * base64加密
	 * 
	 * @return 加密后的字符串
	 */
	public static String encodeBase64(String plainText) {
		if (StringUtils.isBlank(plainText)) {
			return "";
		}
		return Base64.getEncoder().encodeToString(plainText.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * base64解密
	 * 
	 * @return 解密后的字符串
	 */
	public static String decodeBase64(String encryptedText) {
		if (StringUtils.isBlank(encryptedText)) {
			return "";
		}
		// Text that is not valid Base64 makes the decoder throw IllegalArgumentException, which
		// propagates to the caller.
		return new String(Base64.getDecoder().decode(encryptedText), StandardCharsets.UTF_8);
	}

	public static String encryptSha256Salt(String str, String salt) {
		// Computes sha256(sha256(str + salt) + salt), where the inner digest is its lowercase hex
		// string. For example, with str "a" and salt "s" it first hashes "as", then hashes that
		// hex text followed by "s".
		return encryptSha256(encryptSha256(str + salt) + salt);
	}

	public static String encryptSha256(String str) {
		MessageDigest instance = null;
		try {
			instance = MessageDigest.getInstance(SHA256);
			instance.update(str.getBytes(StandardCharsets.UTF_8));
			return String.valueOf(Hex.encodeHex(instance.digest()));
		} catch (NoSuchAlgorithmException e) {
			log.error(e);
		}
		// Reached only when the runtime has no SHA-256 provider, in which case callers receive
		// null.
		return null;
	}

}
