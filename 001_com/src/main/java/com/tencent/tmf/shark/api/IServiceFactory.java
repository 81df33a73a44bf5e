package com.tencent.tmf.shark.api;

/**
 * Shark服务工厂类，提供 Shark 中使用的实例
 *
 */
public interface IServiceFactory {

    /**
     * 数据加解密器 <br>
     * 用于秘钥交换及加解密使用
     *
     * @return ISharkCryptor
     */
    public ISharkCryptor getSharkCryptor();

    /**
     * Shark 使用的线程池
     *
     * @return ISharkThreadPool
     */
    public ISharkThreadPool getSharkThreadPool();
}
