/*
 * Wraps a list of HotPatchPushInfo as a JCE struct stored at tag 0, and can log each element
 * through its display.
 */
package com.tencent.tmf.hotpatchsupport.Protocol;

import android.util.Log;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class HotPatchPushInfoVec
        extends JceStruct
{
    /**
     * The tag uses HotPatchPushInfo's simple name, so this class logs under the same tag as the
     * elements.
     */
    private static final String TAG = HotPatchPushInfo.class.getSimpleName();
    public ArrayList<HotPatchPushInfo> infoVec = null;

    public HotPatchPushInfoVec() {}

    public final JceStruct newInit()
    {
        return new HotPatchPushInfoVec();
    }

    public final void writeTo(JceOutputStream jceOutputStream)
    {
        jceOutputStream.write(this.infoVec, 0);
    }

    /**
     * The single sample element tells the JCE reader what element type to build when it decodes
     * the list at tag 0.
     */
    static ArrayList<HotPatchPushInfo> cache_infoVec = new ArrayList<HotPatchPushInfo>();

    static
    {
        HotPatchPushInfo info = new HotPatchPushInfo();
        cache_infoVec.add(info);
    }

    public final void readFrom(JceInputStream jceInputStream)
    {
        this.infoVec = ((ArrayList<HotPatchPushInfo>)jceInputStream.read(cache_infoVec, 0, true));
    }

    public final void display(String prefix) {

        // A null or empty list logs one "empty" line instead of any elements.
        if (this.infoVec != null && this.infoVec.size() > 0) {
            for (HotPatchPushInfo pinfo : this.infoVec) {
                    pinfo.display(prefix);
            }
        }
        else {
            Log.i(TAG, prefix + "补丁信息为空");
        }
    }

}
