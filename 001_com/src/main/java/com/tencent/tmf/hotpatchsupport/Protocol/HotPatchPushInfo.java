/*
 * Records one patch pushed by a cloud command as a JCE struct. parseFromConch decodes the
 * command's string parameter list by position into the patch fields, stamps the receive time,
 * resets state and checks the base id. update copies another record. writeTo and readFrom map the
 * fields to tags 0–16: tags 0–10 are always written and read as required, and later tags are
 * optional. display logs every field.
 */
package com.tencent.tmf.hotpatchsupport.Protocol;

import Protocol.MConch.NewCommonConchArgs;

import android.util.Log;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.conch.api.IConchService;
import com.tencent.tmf.shark.api.JceStructUtil;

import java.util.ArrayList;

import shark.TimeFormatUtil;

public class HotPatchPushInfo extends JceStruct {

    private static final String TAG = "HotPatchPushInfo";

    /**
     * 指令执行结果
     */
    public static final int CONCH_VALID             = 0;   //校验通过
    /**
     * parseFromConch returns CONCH_VALID, CONCH_NULL_PARAM or CONCH_TINKER_ID_NOT_MATCH.
     */
    public static final int CONCH_NULL_PARAM        = -1;  //空参数
    public static final int CONCH_TINKER_ID_NOT_MATCH = -2; //tinker id不匹配
    public static final int CONCH_TINKER_VER_TOO_OLD = -3; //补丁版本号太小
    /**
     * 补丁类型，即指定是tinker补丁
     */
    public static final int TINKER_PATCH = 1;      //Tinker补丁
    public static final int ALL_PATCH   = 99;      //所有类型补丁

    /**
     * 补丁名字
     */
    public static final int TINKER_PATCH_NAME = 1;      //Tinker补丁

    /**
     * 补丁文件静默下载网络类型
     */
    public static final int SILENT_DOWNLOAD_AT_ALL_NETWORK = 1;     //移动网络/WiFi
    /**
     * display prints the Wi-Fi-only label for any value other than 1, including the default 0.
     */
    public static final int SILENT_DOWNLOAD_ONLY_WIFI       = 2;     //仅WiFi

    /**
     * 补丁当前状态
     */
    public static final int NOT_DOWNLOAD = 0;
    public static final int DOWNLAODED   = 1;
    public static final int MERGED       = 2;
    public static final int LOADED        = 3;
    /**
     * These values are kept in patchState; parseFromConch resets it to NOT_DOWNLOAD.
     */
    public static final int DISABLE      = 99;

    /**
     * 其他常量
     */
    public static final int PATCH_IS_EXPIRED = 1; //补丁无效的错误码


     /**
     * 云指令任务ID
     */
    public long conchTaskId;

    /**
     * 云指令任务编号
     */
    public long conchTaskSeqno;

    /**
     * 云指令ID
     */
    public int  conchCmdId;

    /**
     * 云指令编号
     */
    public int  conchCmdSeqno;
    
    /**
     * 补丁类型
     */
    public int  patchType = 0;

    /**
     * 补丁名字
     */
    public int  patchName = 0;

    /**
     * 补丁母包ID
     */
    public String patchBaseId = "";

    /**
     * 补丁版本号
     */
    public int patchVer = 0;

    /**
     * 补丁URL
     */
    public String patchUrl = "";

    /**
     * 补丁静默下载网络类型，1-移动网络/WiFi，2-仅WiFi
     */
    public int silentDownloadMode = 0;

    /**
     * 补丁文件MD5值
     */
    public String patchFileMd5 = "";

    /**
     * 补丁文件大小(字节)
     */
    public int patchFileSize = 0;

    /**
     * 补丁有效期
     */
    public int patchValidEndTime = 0;

    /**
     * 补丁状态
     * 0:未下载,1:已下载,2:已合并,3:已加载,99:DISABLE
     */
    public int patchState = 0;


    /**
     * 尝试次数
     */
    public int tryCount = 0;


    /**
     * 云指令收到的时间
     */
    public long conchReceiveTime = 0;


    /**
     * 下载保存的文件夹
     */
    public String downloadSavePath = "";

    /**
     * 网络标识（删除指令按它找补丁）: "taskId_conchSeqno" of the command that brought the patch
     */
    public String netIdentify = "";

    /**
     * 回滚指令用来识别补丁的标识
     */
    public IConchService.PatchIdentify mRevokePatchInfo = new IConchService.PatchIdentify();

    /**
     * newInit uses this constructor for JCE decoding, leaving the field defaults in place.
     */
    public HotPatchPushInfo() {
    }

    /**
     * String fields are shared with other, not duplicated, which is harmless because strings are
     * immutable.
     */
    public HotPatchPushInfo(HotPatchPushInfo other) {
        update(other);
    }

    /** Takes every field of other. */
    public void update(HotPatchPushInfo other) {
        conchTaskId = other.conchTaskId;
        conchTaskSeqno = other.conchTaskSeqno;
        conchCmdId = other.conchCmdId;
        conchCmdSeqno = other.conchCmdSeqno;
        patchType = other.patchType;
        patchName = other.patchName;
        patchBaseId = other.patchBaseId;
        patchVer = other.patchVer;
        patchUrl = other.patchUrl;
        silentDownloadMode = other.silentDownloadMode;
        patchFileMd5 = other.patchFileMd5;
        patchFileSize = other.patchFileSize;
        patchValidEndTime = other.patchValidEndTime;
        patchState = other.patchState;
        tryCount = other.tryCount;
        conchReceiveTime = other.conchReceiveTime;
        downloadSavePath = other.downloadSavePath;
        netIdentify = other.netIdentify;
        // The revoke identity is rebuilt from the copied values, not taken from other's object:
        // patchType becomes mPatchId and patchName 1 becomes the name "1".
        mRevokePatchInfo.mPatchId = patchType;
        mRevokePatchInfo.mPatchName = String.valueOf(patchName);
        mRevokePatchInfo.mPatchVer = patchVer;
    }


    /**
     * 解析云指令参数到实体补丁对象
     */
    public int parseFromConch(IConchService.ConchPushInfo pushInfo,
                              String patchBaseId, String prefix) {
        // If newParam is null, every field stays as it was and CONCH_NULL_PARAM is returned.
        NewCommonConchArgs args = JceStructUtil.getJceStruct(pushInfo.mConch.params, new NewCommonConchArgs(),false);
        int ret = 0;
        if (args.newParam != null) {
            Log.i(TAG, "---------------------------");
            for (int i = 0; i < args.newParam.size(); i++) {
                Log.i(TAG, "云指令参数["+i+"] = " + args.newParam.get(i));
            }
            Log.i(TAG, "---------------------------");

            /**
             * 将云指令数据填充到HotPatchPushInfo对象
             */
            this.conchTaskId    = pushInfo.mTaskId;
            this.conchTaskSeqno = pushInfo.mTaskSeqno;
            this.conchCmdId     = pushInfo.mConch.cmdId;
            this.conchCmdSeqno  = pushInfo.mConch.conchSeqno;
            // A null mNetIdentify becomes an empty string.
            this.netIdentify    = pushInfo.mNetIdentify == null ? "" : new String(pushInfo.mNetIdentify);

            // The parameters are positional: 0 type, 1 name, 2 base id, 3 version, 4 URL, 5 silent
            // mode, 6 MD5, and an optional 7 size. A non-numeric entry or a list shorter than 7
            // throws out of this method.
            this.patchType     = Integer.valueOf(args.newParam.get(0));
            this.patchName     = Integer.valueOf(args.newParam.get(1));
            this.patchBaseId   = args.newParam.get(2);
            this.patchVer      = Integer.valueOf(args.newParam.get(3));

            this.patchUrl = args.newParam.get(4);
            this.silentDownloadMode = Integer.valueOf(args.newParam.get(5));
            this.patchFileMd5 = args.newParam.get(6);

            // Without an eighth parameter, patchFileSize keeps its previous value, which is 0 on a
            // new object.
            if(args.newParam.size() > 7) {
                this.patchFileSize = Integer.valueOf(args.newParam.get(7));
            }

            // Without a time block, patchValidEndTime keeps its previous value.
            if (pushInfo.mConch.time != null)
            {
                this.patchValidEndTime = pushInfo.mConch.time.validEndTime;
            }
            // A freshly parsed patch starts undownloaded with no attempts, and its receive time is
            // in milliseconds.
            this.patchState = 0;
            this.tryCount = 0;
            this.conchReceiveTime = System.currentTimeMillis();


            // 展示对象内容
            this.display(prefix);

            //对比补丁ID
            if (!this.patchBaseId.equalsIgnoreCase(patchBaseId)) {
                // The comparison ignores case, so "ABC" and "abc" match; only a mismatch changes
                // ret from 0.
                ret = CONCH_TINKER_ID_NOT_MATCH;
            }

        }
        else {
            Log.i(TAG, prefix + "云指令参数为空");
            ret = CONCH_NULL_PARAM;
        }

        return ret;

    }

    /**
     * 打印补丁信息
     */
    public void display(String prefix) {
        String result = prefix + "---------------------------" + "\n";
        result += "指令任务ID=" + this.conchTaskId + "\n";
        result += "指令任务编号=" + this.conchTaskSeqno + "\n";
        result += "指令ID=" + this.conchCmdId + "\n";
        result += "指令编号=" + this.conchCmdSeqno + "\n";

        result += "补丁类型=" + this.patchType + "\n";
        result += "补丁名字=" + this.patchName + "\n";
        result += "补丁母包ID=" + this.patchBaseId + "\n";
        result += "补丁版本号=" + this.patchVer + "\n";

        result += "补丁URL=" + this.patchUrl + "\n";
        result += "静默下载网络=" + (this.silentDownloadMode == HotPatchPushInfo.SILENT_DOWNLOAD_AT_ALL_NETWORK ? "移动网络/WiFi" : "仅WiFi") + "\n";
        result += "补丁文件MD5=" + this.patchFileMd5 + "\n";
        result += "补丁大小（字节）=" + this.patchFileSize + "\n";
        // The valid end time is in seconds and is scaled to milliseconds for formatting, e.g. 100
        // becomes 100000; conchReceiveTime is already in milliseconds.
        result += "补丁有效期=" + this.patchValidEndTime + "("+TimeFormatUtil.formatTime( 1000L * this.patchValidEndTime)+")" + "\n";
        result += "补丁状态=" + this.patchState + " （0:未下载,1:已下载,2:已合并,3:已加载,99:DISABLE）" + "\n";
        result += "尝试次数=" + this.tryCount + "\n";
        result += "指令收到时间=" + this.conchReceiveTime + "("+TimeFormatUtil.formatTime( this.conchReceiveTime)+")" + "\n";
        result += "---------------------------" + "\n";

        Log.i(TAG, result);
    }

    @Override
    public JceStruct newInit() {
        return new HotPatchPushInfo();
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        // Tags 0–10 are always written, matching readFrom, which reads them as required.
        jceOutputStream.write(this.conchTaskId, 0);
        jceOutputStream.write(this.conchTaskSeqno, 1);
        jceOutputStream.write(this.conchCmdId, 2);
        jceOutputStream.write(this.conchCmdSeqno, 3);
        jceOutputStream.write(this.patchType, 4);
        jceOutputStream.write(this.patchName, 5);
        jceOutputStream.write(this.patchBaseId, 6);
        jceOutputStream.write(this.patchVer, 7);
        jceOutputStream.write(this.patchUrl, 8);
        jceOutputStream.write(this.silentDownloadMode, 9);
        jceOutputStream.write(this.patchFileMd5, 10);
        // Tags 11–15 are written only when nonzero. readFrom passes the current value as the
        // default, so on a new instance an omitted field reads back as 0.
        if (this.patchFileSize != 0) {
            jceOutputStream.write(this.patchFileSize, 11);
        }
        if (this.patchValidEndTime != 0) {
            jceOutputStream.write(this.patchValidEndTime, 12);
        }
        if (this.patchState != 0) {
            jceOutputStream.write(this.patchState, 13);
        }
        if (this.tryCount != 0) {
            jceOutputStream.write(this.tryCount, 14);
        }
        if (this.conchReceiveTime != 0) {
            jceOutputStream.write(this.conchReceiveTime, 15);
        }
        // netIdentify is written whenever it is non-null, including when it is empty.
        if (this.netIdentify != null) {
            jceOutputStream.write(this.netIdentify, 16);
        }
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        // readFrom does not touch mRevokePatchInfo, so after decoding it stays as the constructor
        // or the last update left it.
        this.conchTaskId = jceInputStream.read(this.conchTaskId, 0, true);
        this.conchTaskSeqno = jceInputStream.read(this.conchTaskSeqno, 1, true);
        this.conchCmdId = jceInputStream.read(this.conchCmdId, 2, true);
        this.conchCmdSeqno = jceInputStream.read(this.conchCmdSeqno, 3, true);
        this.patchType = jceInputStream.read(this.patchType, 4, true);
        this.patchName = jceInputStream.read(this.patchName, 5, true);
        this.patchBaseId = jceInputStream.readString(6, true);
        this.patchVer = jceInputStream.read(this.patchVer, 7, true);
        this.patchUrl = jceInputStream.readString(8, true);
        this.silentDownloadMode = jceInputStream.read(this.silentDownloadMode, 9, true);
        this.patchFileMd5 = jceInputStream.readString(10, true);
        this.patchFileSize = jceInputStream.read(this.patchFileSize, 11, false);
        this.patchValidEndTime = jceInputStream.read(this.patchValidEndTime, 12, false);
        this.patchState = jceInputStream.read(this.patchState, 13, false);
        this.tryCount = jceInputStream.read(this.tryCount, 14, false);
        this.conchReceiveTime = jceInputStream.read(this.conchReceiveTime, 15, false);
        this.netIdentify = jceInputStream.readString(16, false);
    }
}
