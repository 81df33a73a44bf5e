/*
 * Common parameter base whose action field names the requested bridge operation.
 */
package com.garrevio.feportal.component.jsapi.base;

/**
 * 解析原型 公用的
 */
public class FeJsParams {
    public String action = "";
}
