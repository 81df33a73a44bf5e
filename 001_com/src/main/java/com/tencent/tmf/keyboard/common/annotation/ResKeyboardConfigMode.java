/*
 * Marker annotation with no members, kept only in source, never at runtime.
 */
package com.tencent.tmf.keyboard.common.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ResKeyboardConfigMode {
}
