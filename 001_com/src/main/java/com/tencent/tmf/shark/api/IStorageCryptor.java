package com.tencent.tmf.shark.api;

/**
 * 存储的加解密
 *
 */
public interface IStorageCryptor {
	/**
	 * 加密
	 * @param rawText 原文
	 * @return 密文
	 */
	byte[] encrypt(byte[] rawText);
	
	/**
	 * 解密
	 * @param encryptText 密文
	 * @return 原文
	 */
	byte[] decrypt(byte[] encryptText);
}
