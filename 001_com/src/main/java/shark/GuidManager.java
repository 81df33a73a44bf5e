/*
 * Keeps the device's guid. It is read from the outlet's phone copy and got by registering with cmd
 * 1: the listener picks the answer to its own seqNo, stores the guid and reports it. Stored guids
 * are written to memory, phone, SD card and the saved device description, in that order.
 * checkUpdateGuid compares the saved description with the outlet's current one and, on the main
 * shark only, sends cmd 2 to refresh the guid.
 */
package shark;

import Protocol.MShark.CSRegist;
import Protocol.MShark.SCRegist;

import android.content.Context;
import android.text.TextUtils;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.shark.api.IGuidCallback;
import com.tencent.tmf.shark.api.ISharkCallBack;
import com.tencent.tmf.shark.api.ISharkOutlet;
import com.tencent.tmf.shark.api.JceStructUtil;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The device's guid: registered with cmd 1 (CSRegist -> SCRegist) before anything else is sent,
 * kept by the outlet (phone and SD copies), and updated with cmd 2 when the device description
 * changed.
 */
public final class GuidManager {
    private static final String TAG = "GuidManager";

    final SharkNetwork sharkNetwork;
    final int serverType;
    /**
     * Volatile, so a guid saved by a send callback on another thread is seen by later getGuid
     * calls.
     */
    volatile String mGuid;

    /** Result of a registration: seqNo and cmd of the sashimi, retCode, the guid (null on failure). */
    public abstract static class GuidCallback {
        public abstract void onGuidFinish(int seqNo, int cmd, int retCode, String guid);
    }

    public GuidManager(Context context, SharkNetwork sharkNetwork, int serverType) {
        this.sharkNetwork = sharkNetwork;
        this.serverType = serverType;
        // May start empty; getGuid keeps asking the outlet until a guid is there.
        this.mGuid = sharkNetwork.outlet.onGetGuidFromPhone();
    }

    public String getGuid() {
        // An empty cached value makes the outlet be read again, so a guid stored since then is
        // picked up.
        if (TextUtils.isEmpty(mGuid)) {
            mGuid = sharkNetwork.outlet.onGetGuidFromPhone();
        }
        return mGuid;
    }

    public boolean hasNoGuid() {
        return TextUtils.isEmpty(getGuid());
    }

    public boolean needRegisterGuid() {
        return hasNoGuid();
    }

    /** The device description as the outlet gives it now. */
    public static CSRegist getRealInfo(ISharkOutlet outlet) {
        return outlet.onGetRealInfoOfGuid();
    }

    public static CSRegist buildCSRegist(ISharkOutlet outlet) {
        CSRegist regist = getRealInfo(outlet);
        // Never returns null; an empty CSRegist stands in when the outlet has no description.
        return regist != null ? regist : new CSRegist();
    }

    /** Whether two descriptions differ in any field. */
    public static boolean isInfoChanged(CSRegist realInfo, CSRegist savedInfo) {
        // Two nulls count as unchanged; exactly one null counts as changed.
        if (realInfo == null || savedInfo == null) {
            return realInfo != savedInfo;
        }
        // Compares the UTF-8 JCE encodings, so any field difference that changes the bytes counts
        // as a change.
        return !Arrays.equals(JceStructUtil.jceStructToUTF8ByteArray(realInfo),
            JceStructUtil.jceStructToUTF8ByteArray(savedInfo));
    }

    public static String toLogString(CSRegist regist) {
        if (regist == null) {
            return "null";
        }
        return "{model=" + regist.model + ", brand=" + regist.brand + ", sdk=" + regist.sdkVersion
            + ", version=" + regist.version + ", channel=" + regist.channel + ", buildNo=" + regist.buildNo
            + ", productId=" + regist.productId + ", customId=" + regist.customId + "}";
    }

    public static String registToString(CSRegist regist) {
        return toLogString(regist);
    }

    /** Listener of the cmd 1 send: stores the guid the answer carries and reports it. */
    SharkNetwork.SendFinishListener createRegisterListener(final GuidCallback callback, final int seqNo,
        final CSRegist regist) {
        return new SharkNetwork.SendFinishListener() {
            @Override
            public void onSendFinished(boolean isTcpChannel, int retCode, int refSeqNo, ArrayList<SCSashimi> adjuncts) {
                // A failed send reports the transport code with a null guid.
                if (retCode != 0) {
                    callback.onGuidFinish(seqNo, 1, retCode, null);
                    return;
                }
                SCSashimi resp = null;
                if (adjuncts != null) {
                    for (SCSashimi sashimi : adjuncts) {
                        // Keeps the last adjunct whose refSeqNo matches this registration's seqNo;
                        // other answers in the same batch are ignored.
                        if (sashimi != null && sashimi.refSeqNo == seqNo) {
                            resp = sashimi;
                        }
                    }
                }
                if (resp == null) {
                    // -21250000 means no answer to this seqNo came back.
                    callback.onGuidFinish(seqNo, 1, -21250000, null);
                    return;
                }
                if (resp.retCode != 0 || resp.dataRetCode != 0) {
                    // The sashimi's retCode wins over dataRetCode when both are non-zero.
                    callback.onGuidFinish(seqNo, 1, resp.retCode != 0 ? resp.retCode : resp.dataRetCode, null);
                    return;
                }
                SCRegist answer = JceStructUtil.getJceStruct(resp.data, new SCRegist(), false);
                if (answer == null || TextUtils.isEmpty(answer.guid)) {
                    Logger3.w(TAG, "[shark_w][shark_guid]registerGuid(), answer without guid");
                    // -21260000 means the answer decoded but carried no guid.
                    callback.onGuidFinish(seqNo, 1, -21260000, null);
                    return;
                }
                // The guid is stored before the callback runs, so code in the callback already
                // sees it through getGuid.
                saveGuid(answer.guid, regist);
                callback.onGuidFinish(seqNo, 1, 0, answer.guid);
            }
        };
    }

    void saveGuid(String guid, CSRegist regist) {
        // Memory comes first so readers see the guid before the outlet writes finish.
        mGuid = guid;
        ISharkOutlet outlet = sharkNetwork.outlet;
        outlet.onSaveGuidToPhone(guid);
        outlet.onSaveGuidToSdCard(guid, false);
        outlet.onSaveInfoOfGuid(regist);
        Logger3.i(TAG, "[shark_guid]saveGuid(), guid: " + guid);
    }

    /**
     * Sends cmd 2 when a guid exists and the device description differs from the one it was
     * registered with (force: also when no description was saved). callback may be null.
     */
    public void checkUpdateGuid(boolean force, final IGuidCallback callback) {
        // Only the main shark sends updates, and only when a guid already exists.
        if (hasNoGuid() || !sharkNetwork.config.builder.isMainShark) {
            return;
        }
        final CSRegist realInfo = getRealInfo(sharkNetwork.outlet);
        CSRegist savedInfo = sharkNetwork.outlet.onGetInfoSavedOfGuid();
        // With no saved description the update goes ahead only when force is set; otherwise only
        // when the descriptions differ. A null current description never sends.
        if (realInfo == null || (savedInfo == null ? !force : !isInfoChanged(realInfo, savedInfo))) {
            return;
        }
        Logger3.i(TAG, "[shark_guid]checkUpdateGuid(), info changed: " + toLogString(realInfo));
        sharkNetwork.config.sendShark(2, realInfo, new SCRegist(), 0, new ISharkCallBack() {
            @Override
            public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct resp) {
                // A reply that is not an SCRegist yields a null guid. The guid is stored only when
                // both codes are 0 and it is non-empty.
                String guid = resp instanceof SCRegist ? ((SCRegist) resp).guid : null;
                if (retCode == 0 && dataRetCode == 0 && !TextUtils.isEmpty(guid)) {
                    saveGuid(guid, realInfo);
                }
                if (callback != null) {
                    // The code passed on is retCode when non-zero, else dataRetCode; the guid may
                    // be null.
                    callback.onCallback(retCode != 0 ? retCode : dataRetCode, guid);
                }
            }
        }, 60000L);
    }
}
