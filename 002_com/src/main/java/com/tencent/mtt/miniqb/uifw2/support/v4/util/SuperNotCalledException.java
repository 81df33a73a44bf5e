/*
 * Unchecked Android runtime exception that carries only a message and adds nothing else.
 */
package com.tencent.mtt.miniqb.uifw2.support.v4.util;

import android.util.AndroidRuntimeException;

public final class SuperNotCalledException extends AndroidRuntimeException
{
    public SuperNotCalledException(String msg) {
        super(msg);
    }
}
