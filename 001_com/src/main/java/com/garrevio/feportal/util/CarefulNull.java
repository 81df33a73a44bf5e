/*
 * Returns a fallback when a value is null, otherwise the value itself.
 */
package com.garrevio.feportal.util;

/**
 * @category 谨慎处理Null
 **/
public class CarefulNull {

    /**
     * @category 代替三目运算
     **/
    public static <T> T defaultIfNull(T value, T defaultValue){
        return value == null ? defaultValue : value;
    }

}
