/*
 * Gives the device GUID as raw bytes and as a hex string, taking the bytes from the SmttService
 * singleton each time. One lazily created instance caches the string form between calls.
 */
package com.tencent.mtt.miniqb.basemodule.baseinfo;

import android.text.TextUtils;

import com.evlabex.tencent.common.utils.ByteUtils;
import com.evlabex.tencent.common.utils.StringUtils;
import com.tencent.mtt.miniqb.base.SmttService;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;

public class GUIDFactory
{
    public static final String TAG = "MiniQbGUIDFactory";

    public static GUIDFactory mInstance = null;

    boolean mIsGuidValidate = false;

    private GUIDFactory()
    {}

    public static GUIDFactory getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new GUIDFactory();
        }
        return mInstance;
    }

    private String mStrGUID = null;

    public String getStrGuid()
    {
        // The cached string is reused only if it is non-empty and ends in "88cb". Otherwise the
        // bytes are fetched again and re-encoded on every call.
        if (!TextUtils.isEmpty(mStrGUID) && mStrGUID.endsWith("88cb"))
        {
            LogUtils.d(TAG, "getStrGuid:" + mStrGUID);
            return mStrGUID;
        }
        mStrGUID = ByteUtils.byteToHexString(getByteGuid());
        LogUtils.d(TAG, "getStrGuid:" + mStrGUID);
        return mStrGUID;
    }

    public byte[] getByteGuid()
    {
        byte[] bytesGuid = SmttService.getInstance().getByteGuid();
        if (bytesGuid == null)
        {
            // When the service has no GUID, a new 16-byte array is returned in place of null, so
            // callers never get null.
            bytesGuid = new byte[16];
        }
        LogUtils.d(TAG, "getByteGuid:" + StringUtils.byteToHexString(bytesGuid));
        return bytesGuid;
    }

    public boolean isGuidValidate()
    {
        return SmttService.getInstance().isGuidValidate();
    }

}
