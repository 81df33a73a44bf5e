package com.tencent.tmf.conch.api;

import Protocol.MConch.Conch;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;

import android.text.TextUtils;

/**
 * Cloud commands: listeners per command id get the commands the gateway pushes (10010) or that a
 * pull (cmd 11) brings; their outcomes are reported (cmd 21).
 */
public interface IConchService {

    void registerConchPush(int cmdId, IConchPushListener listener);

    void registerConchPush(java.util.List<Integer> cmdIds, IConchPushListener listener);

    void unRegisterConchPush(int cmdId);

    void unRegisterConchPush(java.util.List<Integer> cmdIds);

    /**
     * @param phase 1 received (result = action), 2 confirmed (result = confirm type), 3 done
     */
    void reportConchResult(long taskId, long taskSeqno, int cmdId, int conchSeqno, int phase, int result);

    void pullConch();

    void pullConch(int cmdId);

    /** Gets each command of its ids; a failed or empty pull arrives as null with mErrorCode set. */
    abstract class IConchPushListener {
        public int mErrorCode = 0;

        public abstract void onRecvPush(ConchPushInfo conchPushInfo);
    }

    /** Identity of a hot patch named by a revoke command. */
    class PatchIdentify {
        public int mPatchId;
        public String mPatchName = "";
        public int mPatchVer;
    }

    /** The command a revoke command (1701) takes back. */
    class RevokeTaskInfo {
        public int mRevokeCmdId;
        public int mRevokeConchSeqno;
        public PatchIdentify mPatchIdentify;

        public RevokeTaskInfo(int revokeCmdId, int revokeConchSeqno) {
            mRevokeCmdId = revokeCmdId;
            mRevokeConchSeqno = revokeConchSeqno;
        }
    }

    /** One command as handed to a listener. */
    class ConchPushInfo {
        public long mTaskId;
        public long mTaskSeqno;
        public Conch mConch;
        public RevokeTaskInfo mRevokeInfo;
        /** Identifies the command on the network: "taskId_conchSeqno". */
        public byte[] mNetIdentify;

        public ConchPushInfo(long taskId, long taskSeqno, Conch conch) {
            mTaskId = taskId;
            mTaskSeqno = taskSeqno;
            mConch = conch;
            mNetIdentify = (taskId + "_" + (conch == null ? 0 : conch.conchSeqno)).getBytes();
        }

        /** "taskId|taskSeqno|hex JCE of the conch|revokeCmdId|revokeConchSeqno" (revoke part optional). */
        public static String conchPushInfo2String(ConchPushInfo info) {
            if (info == null || info.mConch == null) {
                return null;
            }
            JceOutputStream out = new JceOutputStream();
            out.setServerEncoding("UTF-8");
            out.write(info.mConch, 0);
            String s = info.mTaskId + "|" + info.mTaskSeqno + "|" + ConvertUtil.bytesToHexString(out.toByteArray());
            if (info.mRevokeInfo != null) {
                s += "|" + info.mRevokeInfo.mRevokeCmdId + "|" + info.mRevokeInfo.mRevokeConchSeqno;
            }
            return s;
        }

        public static ConchPushInfo string2ConchPushInfo(String val) {
            if (TextUtils.isEmpty(val)) {
                return null;
            }
            try {
                String[] parts = val.split("\\|");
                JceInputStream in = new JceInputStream(ConvertUtil.hexStringToByte(parts[2]));
                in.setServerEncoding("UTF-8");
                Conch conch = (Conch) in.read(new Conch(), 0, false);
                ConchPushInfo info = new ConchPushInfo(Long.parseLong(parts[0]), Long.parseLong(parts[1]), conch);
                if (parts.length > 4) {
                    info.mRevokeInfo = new RevokeTaskInfo(Integer.parseInt(parts[3]), Integer.parseInt(parts[4]));
                }
                return info;
            } catch (Exception e) {
                return null;
            }
        }
    }
}
