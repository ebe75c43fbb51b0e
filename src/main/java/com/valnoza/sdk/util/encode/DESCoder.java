/*
 * Wraps the JCE DES cipher. It creates random or seeded DES keys returned as Base64 text, and
 * encrypts or decrypts byte arrays with a Base64 key that toKey turns into a SecretKey through
 * DESKeySpec and SecretKeyFactory. desEncrypt instead takes a raw key array and names
 * ECB/PKCS5Padding explicitly, while encrypt and decrypt request bare "DES". The Base64 helpers
 * are inherited from Coder.
 */
package com.valnoza.sdk.util.encode;

import com.valnoza.sdk.util.L;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES安全编码组件
 * 
 */
public abstract class DESCoder extends Coder {
	/**
	 * ALGORITHM 算法名称
	 */
	public static final String ALGORITHM = "DES";

	/**
	 * 生成密钥
	 * 
	 * @return Base64编码的密钥
	 */
	public static String initKey() throws IOException, NoSuchAlgorithmException {
		// Passing null makes initKey(String) use an unseeded SecureRandom.
		return initKey(null);
	}

	/**
	 * 转换密钥
	 * 
	 * @param key 二进制密钥
	 * @return Key 密钥
	 */
	private static Key toKey(byte[] key) throws InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException {
		// DESKeySpec reads only the first 8 bytes of the array and throws InvalidKeyException when
		// fewer than 8 are supplied.
		DESKeySpec dks = new DESKeySpec(key);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM);
		SecretKey secretKey = keyFactory.generateSecret(dks);
		return secretKey;
	}

	/**
	 * 生成密钥
	 * 
	 * @param seed Base64编码的密钥种子
	 * @return Base64编码的密钥
	 */
	public static String initKey(String seed) throws IOException, NoSuchAlgorithmException {
		SecureRandom secureRandom = null;
		if (seed != null) {
			// The seed must be Base64 text; its decoded bytes become the SecureRandom seed.
			secureRandom = new SecureRandom(decryptBASE64(seed));
		} else {
			secureRandom = new SecureRandom();
		}
		KeyGenerator kg = KeyGenerator.getInstance(ALGORITHM);
		kg.init(secureRandom);
		SecretKey secretKey = kg.generateKey();
		// A DES key encodes to 8 bytes, which standard Base64 renders as 12 characters (3+3+2
		// bytes become three 4-character groups).
		return encryptBASE64(secretKey.getEncoded());
	}

	/**
	 * 加密
	 * 
	 * @param key Base64编码的密钥
	 */
	public static byte[] encrypt(byte[] data, String key) throws IOException,
			InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// Logs the decoded key length, which must be at least 8 for toKey to succeed.
		L.D(String.valueOf(decryptBASE64(key).length));
		Key k = toKey(decryptBASE64(key));
		// The bare "DES" name leaves mode and padding to the provider default; decrypt uses the
		// same name, so the two methods match each other.
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, k);
		return cipher.doFinal(data);
	}

	/**
	 * 解密
	 * 
	 * @param key Base64编码的密钥
	 */
	public static byte[] decrypt(byte[] data, String key)
			throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		Key k = toKey(decryptBASE64(key));
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, k);
		// doFinal throws BadPaddingException or IllegalBlockSizeException when data was not
		// produced with the same key and transformation.
		return cipher.doFinal(data);
	}

	/**
	 * Output length is the input rounded up to the next multiple of 8, with a whole extra block
	 * when already aligned: for example, 13 bytes become 16 and 16 bytes become 24.
	 */
	public static byte[] desEncrypt(byte[] plainData, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{

		DESKeySpec desKey = new DESKeySpec(key);

		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM);

		SecretKey securekey = keyFactory.generateSecret(desKey);

		Cipher cipher = Cipher.getInstance(ALGORITHM+"/ECB/PKCS5Padding");

		cipher.init(Cipher.ENCRYPT_MODE, securekey);

		return cipher.doFinal(plainData);

	}

}
