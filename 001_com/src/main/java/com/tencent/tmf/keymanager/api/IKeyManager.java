package com.tencent.tmf.keymanager.api;

/**
 * <p/>
 * Key Manager API
 * 负责{@code Key}的创建、获取、保存和删除
 */
public interface IKeyManager {

    /**
     * {@link KeyType}对应的Key字节长度
     */
    public enum KeyType {
        /**
         * Each value is a key length in bytes, not bits: AES256 is 32 bytes, that is 32 × 8 = 256
         * bits. KeyManager.createKey passes this number on as the count of characters to generate.
         */
        DES(8), // DES密钥
        THDES(24), // 三重DES密钥
        AES256(32), // 256位AES密钥
        AES128(16), // 128位AES密钥
        AES192(24), // 192位AES密钥
        SM2(32),
        SM4(16);

        KeyType(int value) {
            mValue = value;
        }

        private int mValue;

        public final int getValue() {
            return mValue;
        }
    }


    /**
     * 根据长度类型创建一个Key，并持久化到设备中。
     *
     * @param keyName           该{@code Key}对应的唯一{@code Name}。
     * @param keyTypeInShark    创建的Key类型
     * @return {@code true}创建成功，{@code false}创建失败，一般出现在该{@code keyName}已存在的情况。
     */
    boolean createKey(final String keyName, KeyType keyTypeInShark);

    /**
     * 根据字节长度创建一个Key，并持久化到设备中。
     *
     * @param keyName   该{@code Key}对应的唯一{@code Name}。
     * @param keyBit    创建的Key字节长度
     * @return {@code true}创建成功，{@code false}创建失败，一般出现在该{@code keyName}已存在的情况。
     */
    boolean createKey(final String keyName, int keyBit);

    /**
     * 根据{@code Key Name}获取对应的{@code Key}。
     * 
     * @param keyName 该{@code Key}对应的{@code Name}。
     * @return 返回该{@code Key Name}对应的Key值，若无对应的Key，返回null。
     */
    byte[] getKey(final String keyName);

    /**
     * 根据{@code Key}存储结构，保存一个实际值为keyValue的。
     *
     * @param keyName 该{@code Key}对应的{@code Name}。
     * @param keyValue 该{@code Key}对应的{@code Value}。
     *
     * @return {@code true}保存成功，{@code false}保存失败，
     * 一般在该{@code KeyName}已存在的情况下失败.
     */
    boolean saveKey(final String keyName, final byte[] keyValue);

    /**
     * 根据{@code Key}名称，删除该{@code Key}相关的存储资料。
     *
     * @param keyName 该{@code Key}对应的{@code Name}。
     * @return {@code true}删除成功，{@code false}删除失败。
     */
    boolean deleteKey(final String keyName);
}
