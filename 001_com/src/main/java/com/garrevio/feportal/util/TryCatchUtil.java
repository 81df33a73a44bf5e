/*
 * Runs a callback's try block. A JSONException goes to its catch block, any other throwable is
 * printed, and the finally block always runs.
 */
package com.garrevio.feportal.util;

import org.json.JSONException;

/**
 * 以回调的形式包裹 try/catch/finally
 */
public class TryCatchUtil {

    public static void tryJSONCatch(CatchCallBack<JSONException> callBack) {
        try {
            callBack.tryBlock();
        } catch (JSONException e) {
            callBack.catchBlock(e);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            callBack.finallyBlock();
        }
    }
}
