/*
 * Carries a native call's return code together with its payload; a result counts as valid only
 * when the code is 0 and the payload is non-null.
 */
package com.tencent.md.ocr.api;

public class DetectorResult<T> {
    private int mRetCode;
    private T mResult;

    public DetectorResult(int retCode, T result) {
        mRetCode = retCode;
        mResult = result;
    }

    /**
     * A zero code with a null payload still reports invalid.
     */
    public boolean isResultValid() {
        return (mRetCode == 0) && (mResult != null);
    }

    public int getRetCode() {
        return mRetCode;
    }

    public T getResult()
    {
        return mResult;
    }

    @Override
    public String toString() {
        return String.format("result={valid: %b; retCode: %d; object: %s}",
                isResultValid(), mRetCode, mResult != null ? mResult.toString() : "null");
    }
}
