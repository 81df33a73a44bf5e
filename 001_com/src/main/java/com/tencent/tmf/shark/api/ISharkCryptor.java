package com.tencent.tmf.shark.api;

/**
 * Used for key exchange and payload crypto. Each decrypt must undo its matching encrypt when given
 * the corresponding key.
 */
public interface ISharkCryptor {

    /**
     * 对称加密
     *
     * @param source 原文
     * @param desKey 密钥
     * @return 密文
     */
    byte[] encrypt(byte[] source, byte[] desKey);

    /**
     * 对称解密
     *
     * @param source 密文
     * @param desKey 密钥
     * @return 原文
     */
    byte[] decrypt(byte[] source, byte[] desKey);

    /**
     * 非对称加密
     *
     * @param content 原文
     * @param key 密钥
     * @return 返回密文; 非对称加密
     */
    byte[] asymmetricEncrypt(byte[] content, byte[] key);

    /**
     * 非对称解密
     *
     * @param encryptText 密文
     * @param key 密钥
     * @return 返回原文; 非对称解密
     */
    byte[] asymmetricDecrypt(byte[] encryptText, byte[] key);
}
