/*
 * Sends a list of report strings to the UGDataBusProxy dataReport WUP service, after first
 * appending an MD5 fingerprint of a given file. doReport posts the work to RoutineDaemon. There
 * the fingerprint is computed once and cached in mFileMd5, and a UGDataReportReq built from the
 * GUID and the list is sent unencrypted as a request typed 0x20. The WUP callbacks record the
 * outcome in mStatus.
 */
package com.tencent.mtt.miniqb.basemodule.stat;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.evlabex.tencent.common.utils.Md5Utils;
import com.tencent.mtt.miniqb.base.RoutineDaemon;
import com.tencent.mtt.miniqb.basemodule.MTT.UGDataReportReq;
import com.tencent.mtt.miniqb.basemodule.baseinfo.GUIDFactory;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;
import com.tencent.mtt.miniqb.basemodule.wup.IWUPRequestCallBack;
import com.tencent.mtt.miniqb.basemodule.wup.WUPRequest;
import com.tencent.mtt.miniqb.basemodule.wup.WUPResponse;
import com.tencent.mtt.miniqb.basemodule.wup.WUPTaskProxy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class UGReportManager implements IWUPRequestCallBack {

    // 主功能对象
    private static UGReportManager sInstance = null;

    // UG数据上报接口的type号
    private static final byte WUP_REQ_TYPE_REPORT = 0x20;

    // 调试
    private static final String TAG = "UGReportManager";

    // 当前正在进行上报流程
    private static final int STATUS_LOGINING = 1;

    // 网络变更时，尝试重新登入的消息号
    private static final int MSG_RETRY_LOGIN = 2017;
    // 当前上报状态
    private volatile int mStatus = -1;


    /**
     * Lazily creates a shared instance; the constructor is public, so other instances can exist,
     * each with its own cached fingerprint.
     */
    public static UGReportManager getInstance() {
        if (sInstance == null) {
            sInstance = new UGReportManager();
        }
        return sInstance;
    }

    public UGReportManager() {
    }

    /*
     * 参数说明:
     * 1. filePath: 计算md5的文件路径
     * 2. vDatas: 上报的数据列表，会追加文件的md5
     */
    public void doReport(final String filePath, final ArrayList<String> vDatas) {

        // File reading and sending happen on RoutineDaemon, and the caller's list is changed there
        // after doReport has returned.
        RoutineDaemon.getInstance().post(new Runnable() {
            @Override
            public void run() {

                try {
                    // Computed only while mFileMd5 is empty, so later reports reuse the first
                    // value even when filePath differs.
                    if(TextUtils.isEmpty(mFileMd5))
                    {
                        File file = new File(filePath);
                        FileInputStream fis = new FileInputStream(file);

                        long divisor = 2;
                        int sum = 0;
                        int maxsize = 100 * 1024;
                        int bufSize = 8 * 1024;
                        byte[] bs = new byte[bufSize];
                        ByteArrayOutputStream bos = new ByteArrayOutputStream(8 * 1024);
                        int nReaded = 0;
                        int pos = 0;
                        long len = file.length();
                        // Half the length, skipped after the second block is read.
                        long offset = len/divisor;
                        // The remainder after the middle skip, less five buffers (40 KB).
                        long offset2 = len - offset - (bufSize * 5);
                        // 大文件只取开头、中间和结尾的部分内容计算md5
                        if (file.length() > maxsize)
                        {
                            // If each read fills the buffer, a 204800-byte file gives offset
                            // 102400 and offset2 61440. The loop reads 0–8192 and 8192–16384,
                            // skips to 118784, and reads to 126976. It then skips to 188416 and
                            // reads the last 16384 bytes, so sum is 40960.
                            while ((nReaded = fis.read(bs)) > 0)
                            {
                                bos.write(bs, 0, nReaded);
                                sum += nReaded;
                                if (pos == 1)
                                    fis.skip(offset);
                                else if (pos == 2)
                                    fis.skip(offset2);
                                pos++;
                            }
                        }
                        else
                        {
                            // Files up to 100 KB (102400 bytes) are hashed whole.
                            while ((nReaded = fis.read(bs)) > 0)
                            {
                                bos.write(bs, 0, nReaded);
                                sum += nReaded;
                            }
                        }
                        // Only the sampled bytes are hashed, so for large files the value
                        // fingerprints the sample, not the full content.
                        String md5 = Md5Utils.getMD5(bos.toByteArray(), sum);
                        mFileMd5 = md5;
                        fis.close();
                    }
                }
                catch (Throwable e){
                    // On any error mFileMd5 keeps its old empty value, which is appended as is,
                    // and the next doReport tries again.
                    e.printStackTrace();
                }
                // The fingerprint goes last in the caller's list; each call on the same list
                // appends another copy.
                vDatas.add(mFileMd5);
                // 构造数据上报数据结构
                final UGDataReportReq data = new UGDataReportReq(GUIDFactory.getInstance().getStrGuid(), vDatas);

                LogUtils.d(TAG, "doLogin: STEP1: userId = " + data.sUserID + ",md5="+mFileMd5);

                // 此处打印点
                if (doReportInThread(data)) {
                    mStatus = STATUS_LOGINING;
                    LogUtils.d(TAG, "doLogin: all works has been done, wait repsonse");
                } else {
                    LogUtils.d(TAG, "doLogin: prepare login request fail!!!");
                }
            }
        });
    }

    /**
     * Returns true only when WUPTaskProxy.send accepts the request; the server result arrives
     * through the callbacks.
     */
    private boolean doReportInThread(UGDataReportReq data)
    {
        boolean retval = false;

            if(data == null) {
                LogUtils.d(TAG, "doReport: data is null");
            } else {
                // 不加密，打包
                WUPRequest request = new WUPRequest("UGDataBusProxy", "dataReport", this);

                // The callbacks use this type to pick out this request.
                request.setType(WUP_REQ_TYPE_REPORT);

                // The request object goes in as the "req" parameter without encryption, unlike the
                // login report.
                request.putRequestParam("req",data);

                retval = WUPTaskProxy.send(request);

                LogUtils.d(TAG, "doReport: STEP4: send WUP Request, result=" + request);
            }
            return retval;
    }

    /**
     * Cached fingerprint shared by every doReport call on this instance; empty means not yet
     * computed.
     */
    String mFileMd5="";
    @Override
    public void onWUPTaskSuccess(WUPRequest request, WUPResponse response) {
        // 非上报协议
        if (request == null || request.getType() != WUP_REQ_TYPE_REPORT) {
            LogUtils.d(TAG, "doReport: wup task success, but this is not my login");

            return;
        }

        // 上报成功
        if (response != null && response.getReturnCode() == 0) {
            mStatus = 0;
            TBSStatManager.getInstance().userBehaviorStatistics("BONML004");
            LogUtils.d(TAG, "doReport: login success!!" + response.getReturnCode());
        } else {
            mStatus = -1;
            LogUtils.d(TAG, "doReport: login wup task succ, but return code Not 0, fail!!, return=" + (response != null ? response.getReturnCode() : null));
        }

    }

    @Override
    public void onWUPTaskFail(WUPRequest request) {
        if (request == null || request.getType() != WUP_REQ_TYPE_REPORT) {
            LogUtils.d(TAG, "doReport: wup task FAIL, but this is not my login");

            return;
        }
        // A transport failure sets -1; no retry is scheduled from here.
        mStatus = -1;
        LogUtils.d(TAG, "doReport: login fail!!");
    }


    private Handler mLoginDelayHanlder = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_RETRY_LOGIN) {
                LogUtils.d(TAG, "doLogin: retry login");
                RoutineDaemon.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                return;
            }
        }
    };
}
