package com.garrevio.feportal.util;

/**
 * 异常处理回调
 *
 * @param <T> 返回一个错误
 */
public abstract class CatchCallBack<T> {
    /**
     * before_try
     */
    public void tryBlock() throws Throwable {
    }

    /**
     * after_finally
     */
    public void finallyBlock() {
    }

    /**
     * @param error_message 错误输出
     */
    public void catchBlock(T error_message) {
        ((Throwable) error_message).printStackTrace();
    }
}
