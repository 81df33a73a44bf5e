/*
 * Sends URL and file security checks to a remote service and turns each reply into a SecurityLevel
 * result. checkUrl strips the URL's custom prefix and posts the call's arguments to a worker
 * thread that is started on first use. On that thread, handleMessage builds a
 * BrokerSecurityRequest with device and user info and sends it as a WUP request, with a
 * SecurityBindDate attached as the bind object. When the task ends, onWUPTaskSuccess or
 * onWUPTaskFail reads that bind object back, chooses between decodeUrlResponse (web URL checks)
 * and decodeFileResponse (every other check type), and calls the listener given for that request.
 * Web URL results also go to the global listener list that the singleton keeps.
 */
package com.tencent.mtt.miniqb.download.business;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.qq.taf.jce.JceInputStream;
import com.evlabex.tencent.common.http.Apn;
import com.evlabex.tencent.common.utils.StringUtils;
import com.evlabex.tencent.common.utils.UrlUtils;
import com.tencent.mtt.miniqb.base.ui.BaseUiManager;
import com.tencent.mtt.miniqb.basemodule.MTT.BrokerSecurityRequest;
import com.tencent.mtt.miniqb.basemodule.MTT.BrokerSecurityResponse;
import com.tencent.mtt.miniqb.basemodule.MTT.BrokerUserInfo;
import com.tencent.mtt.miniqb.basemodule.MTT.SoftAnalyseInfo;
import com.tencent.mtt.miniqb.basemodule.baseinfo.GUIDFactory;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;
import com.tencent.mtt.miniqb.basemodule.utils.TesQBInfoUtils;
import com.tencent.mtt.miniqb.basemodule.wup.IWUPRequestCallBack;
import com.tencent.mtt.miniqb.basemodule.wup.WUPRequest;
import com.tencent.mtt.miniqb.basemodule.wup.WUPResponse;
import com.tencent.mtt.miniqb.basemodule.wup.WUPTaskProxy;

import java.util.ArrayList;
import java.util.Iterator;

public class MttSecurityManager implements IWUPRequestCallBack,
        Handler.Callback {

    /**
     * Levels 1 to 3 are the danger range, from high to low, and isDanger counts exactly these
     * three as dangerous; NOTEXIST (-1) is the level of a SecurityLevel made with the no-argument
     * constructor.
     */
    public static final int SECURITY_LEVEL_UNKNOWN = 0;
    public static final int SECURITY_LEVEL_DANAGER_HIGH = 1;
    public static final int SECURITY_LEVEL_DANAGER_MIDDLE = 2;
    public static final int SECURITY_LEVEL_DANAGER_LOW = 3;
    public static final int SECURITY_LEVEL_SAFE = 4;
    public static final int SECURITY_LEVEL_NOTEXIST = -1;

    public static final int SECURITY_SUBLEVEL_DEFAULT = 0;
    public static final int SECURITY_SUBLEVEL_PAY = 1;

    public static final int SECURITY_REQUEST_FLAG_DEFAULT = 0;

    public static final int SECURITY_FILE_UNKNOW = 0;
    public static final int SECURITY_FILE_SAFE = 1; // 文件安全
    public static final int SECURITY_FILE_CAREFUL = 2; // 文件可疑
    public static final int SECURITY_FILE_DANAGER = 3; // 文件有害

    /**
     * Check types passed as checkType. createSecurityRequest sends WEBURL as wire type 0,
     * SOFT_DOWNLOADING as 2, SOFT_DOWNLOADING_YYB as 5 and any other value as 1. onCheckCompleted
     * decodes WEBURL replies as URL results and all other types as file results.
     */
    public final class SecurityCheckType {
        public static final int _SCT_WEBURL = 0;
        public static final int _SCT_SOFT = 1;
        public static final int _SCT_SOFT_DOWNLOADING = 2;
        public static final int _SCT_SOFT_DOWNLOADED = 3;
        public static final int _SCT_SOFT_DOWNLOADED_RE = 4;
        public static final int _SCT_SOFT_DOWNLOADING_YYB = 5;
    }

    /**
     * Per-request context carried on the WUP request as its bind object, so the asynchronous reply
     * can recover the checked URL, check type, listener and resource URL; mIsNeedNotify starts
     * true and is cleared only in the resource branch of decodeUrlResponse.
     */
    private class SecurityBindDate {
        public String mCheckUrl;
        public int mRequestType = 0;
        public SecurityCheckListener mSecurityCheckListener = null;
        public int mCheckType = 0;
        public boolean mIsReCheck = false;
        public String mRefer = null;
        public SecurityResourceUrlInfo mResourceUrl = null;
        public boolean mIsNeedNotify = true;// 是否需要发送SecurityChecklistener
                                            // 监听
    }

    /**
     * Two entries count as the same resource when their URLs match ignoring case and their
     * resourceType values are equal; resourceType defaults to 1.
     */
    public static class SecurityResourceUrlInfo {
        public String url;
        public int resourceType = 1;
    }

    /**
     * Holds the result of one check. The decode methods fill it from response fields, and its
     * constructors derive host from url.
     */
    public static class SecurityLevel {
        public String url = null;
        public int level = SECURITY_LEVEL_NOTEXIST;
        public int flag = 0;
        public String type = null;
        public int securitySubLevel = SECURITY_SUBLEVEL_DEFAULT;
        public String host = null;
        public int checkType = 0;
        public byte[] description = null;
        public boolean showWarning = true;
        public String fileName = null;
        public String siteTitleDesc = null;
        public long checkTime = System.currentTimeMillis();
        public int isBreakTime = 0;

        public String safeDownloadUrl = null;

        public String refer = null;

        public int iApkCode = 0;
        public String mDownloadPkgName = null;// 下载的包名,安全检测返回的真实包名
        public String mNewVersion = null;// 安全检测返回的新版本
        public String mOrgVersion = null;// 本地已安装版本
        public int mApkType = 0;// apk类型
        public String mMarketPkgName = null;// 市场应用包名
        public String mBackupApkUrl = null;// 备份下载地址
        public long mSafeUrlFileSize = 0L;// 安全URL，应用包大小
        public String mIconUrl = null;// 应用图标地址
        public String mRealFileName = null;// 下载文件real name
        public long fileCheckDate;// 对下载任务进行安全检测的时间
        public int mApkSwitch = 0;

        public ArrayList<SecurityResourceUrlInfo> resourceUrls = new ArrayList<SecurityResourceUrlInfo>();

        public boolean isDanger() {
            return level == SECURITY_LEVEL_DANAGER_HIGH
                    || level == SECURITY_LEVEL_DANAGER_MIDDLE
                    || level == SECURITY_LEVEL_DANAGER_LOW;
        }

        public String infoUrl = null;

        /**
         * host is the URL with its path stripped by UrlUtils.stripPath and then at most one
         * trailing slash removed by handleUrl.
         */
        public SecurityLevel(String url, int level) {
            super();
            this.url = url;
            this.host = handleUrl(UrlUtils.stripPath(url));
            this.level = level;
        }

        /**
         * Copies only url, level, type, sub-level, flag and infoUrl and recomputes host.
         * Description, download fields and resource URLs keep their defaults, and checkTime is the
         * time this copy is built.
         */
        public SecurityLevel(SecurityLevel securityLevel) {
            super();
            this.url = securityLevel.url;
            this.host = handleUrl(UrlUtils.stripPath(securityLevel.url));
            this.level = securityLevel.level;
            this.type = securityLevel.type;
            this.securitySubLevel = securityLevel.securitySubLevel;
            this.flag = securityLevel.flag;
            this.infoUrl = securityLevel.infoUrl;
        }

        public SecurityLevel() {
            super();
        }

        /**
         * Overwrites the same subset of fields as the copy constructor and recomputes host; every
         * other field of this instance keeps its current value.
         */
        public void setSecurityLevel(SecurityLevel securityLevel) {
            this.url = securityLevel.url;
            this.host = handleUrl(UrlUtils.stripPath(securityLevel.url));
            this.level = securityLevel.level;
            this.type = securityLevel.type;
            this.securitySubLevel = securityLevel.securitySubLevel;
            this.flag = securityLevel.flag;
            this.infoUrl = securityLevel.infoUrl;
        }

        /**
         * A null argument is ignored, and an entry whose URL (ignoring case) and type are already
         * present is not added again.
         */
        public void addResourceUrlResualt(SecurityResourceUrlInfo resourceUrl) {
            if (null != resourceUrl
                    && !isResourceUrlExist(resourceUrl.url,
                            resourceUrl.resourceType)) {
                synchronized (resourceUrls) {
                    resourceUrls.add(resourceUrl);
                }
            }
        }

        /**
         * Linear scan under the list's lock; returns false for an empty list, otherwise true on
         * the first entry whose URL matches ignoring case and whose type is equal.
         */
        public boolean isResourceUrlExist(String url, int resourceType) {
            boolean ret = false;
            synchronized (resourceUrls) {
                if (resourceUrls.size() > 0) {
                    Iterator<SecurityResourceUrlInfo> iterator = resourceUrls
                            .iterator();
                    while (iterator.hasNext()) {
                        SecurityResourceUrlInfo info = iterator.next();
                        if (info.url.equalsIgnoreCase(url)
                                && info.resourceType == resourceType) {
                            ret = true;
                            break;
                        }
                    }
                }

                return ret;
            }
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();

            // Prints the description as its byte length only, not its contents.
            builder.append("SecurityLevel: ")
                    .append(url)
                    .append(", ")
                    .append(level)
                    .append(", ")
                    .append(type)
                    .append(", description length: ")
                    .append(description != null ? description.length : 0)
                    .append(", fileCheckDate:").append(fileCheckDate)
                    .append(",filename:").append(fileName).append(" siteType:")
                    .append(securitySubLevel).append(", ")
                    .append(" siteDesc:").append(siteTitleDesc)
                    .append(safeDownloadUrl);

            return builder.toString();
        }
    }

    /**
     * The only message code the worker handler processes; each such message carries the seven
     * arguments of one check request.
     */
    private static final int MSG_CREATE_BROKER_USER_INFO = 1;

    private static MttSecurityManager mInstance = null;

    /**
     * Lazily created singleton; the constructor is private, so this is the only way to get an
     * instance.
     */
    public static MttSecurityManager getInstance() {
        if (mInstance == null) {
            mInstance = new MttSecurityManager();
        }

        return mInstance;
    }

    private MttSecurityManager() {
    }

    /**
     * Created by the first checkUrl call and reused afterwards, so every request is built and sent
     * one at a time on this thread's looper.
     */
    private HandlerThread mWorkThread;
    private Handler mWorkHandler;

    /**
     * Global listeners, guarded by synchronizing on the list itself; only web URL results with
     * mIsNeedNotify set are sent to them.
     */
    private ArrayList<SecurityCheckListener> mSecurityUrlCheckListener = new ArrayList<SecurityCheckListener>();

    /**
     * Callers in this class always pass urlReChecked as true.
     */
    public static interface SecurityCheckListener {
        public void onSecurityCheckCompleted(SecurityLevel securityLevel,
                boolean urlReChecked);

        public void onSecurityCheckFail();
    }

    static String handleUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            int nUrlLen = url.length();
            if ('/' == url.charAt(nUrlLen - 1)) {
                url = url.substring(0, nUrlLen - 1);
            }
        }
        return url;
    }

    /**
     * True only for a non-empty URL that is not a file or mttlogin URL, an anchor URL, a
     * security-cache URL or a base64 data URL.
     */
    public static boolean isUrlNeedCheck(String url) {
        return !TextUtils.isEmpty(url) && !isLocalUrl(url)
                && !UrlUtils.isAnchorUrl(url)
                && !UrlUtils.isSecurityCacheUrl(url)
                && !UrlUtils.isDataBase64Url(url);
    }

    /**
     * Local means a file URL or a URL with the mttlogin scheme; null and empty strings are not
     * local.
     */
    public static boolean isLocalUrl(String str) {
        return str != null && str.length() != 0
                && (UrlUtils.isFileUrl(str) || isLoginUrl(str));
    }

    public static boolean isLoginUrl(String str) {
        if (str == null || str.length() == 0) {
            return false;
        }
        return str.startsWith("mttlogin://");
    }

    /**
     * Forwards to checkUrl with the default flag and no resource URL; the file name does not take
     * part in the request.
     */
    public void securityFileCheck(String urlString, String refer,
            String fileNameString, int checkType,
            MttSecurityManager.SecurityCheckListener listener, boolean reCheck) {
        this.checkUrl(urlString, listener, checkType,
                SECURITY_REQUEST_FLAG_DEFAULT, reCheck, refer, null);
    }

    public void checkUrl(String url, SecurityCheckListener listener,
            int checkType, int flag, boolean reCheck, String refer,
            SecurityResourceUrlInfo securityResourceUrlInfo) {

        // Returns silently for an empty URL, without calling the listener. Otherwise the work is
        // queued and the listener is called later from the WUP callback.
        Log.d("MFLOG-security", "mttSecurityManager:checkurl [in]:" + url);

        if (TextUtils.isEmpty(url)) {
            return;
        }

        // The custom prefix is removed before the URL is queued, so both the request and the bind
        // data use the stripped URL and results come back keyed by it.
        url = UrlUtils.deleteCustomPrefix(url);

        // 初始化workhandler
        if (mWorkHandler == null && mWorkThread == null) {
            mWorkThread = new HandlerThread("SecurityCheck");
            try {
                mWorkThread.start();
                Looper looper = null;
                looper = mWorkThread.getLooper();
                mWorkHandler = new Handler(looper,this);
            } catch (Throwable e) {
            }
        }

        Message msg = mWorkHandler
                .obtainMessage(MSG_CREATE_BROKER_USER_INFO);
        // The order of this array (URL, listener, check type, flag, recheck, refer, resource info)
        // and its length of 7 must match what handleMessage unpacks by index.
        msg.obj = new Object[] { url, listener,
                checkType, flag,
                reCheck, refer, securityResourceUrlInfo };
        msg.sendToTarget();

    }

    @Override
    public boolean handleMessage(Message message) {
        // Runs on the SecurityCheck worker thread; returns true only for
        // MSG_CREATE_BROKER_USER_INFO, so other message codes are reported as unhandled.
        switch (message.what) {
        case MSG_CREATE_BROKER_USER_INFO:
            Object obj = message.obj;
            // A payload that is not a seven-element array is dropped, but the message still counts
            // as handled and no listener is called.
            if (obj instanceof Object[] && ((Object[]) obj).length == 7) {
                Object[] objects = ((Object[]) obj);
                try {
                    // Each slot is checked by type before casting and falls back to null, 0 or
                    // false, so a slot of the wrong type gives a default value instead of a
                    // ClassCastException.
                    String urlString = objects[0] instanceof String ? (String) objects[0]
                            : null;
                    SecurityCheckListener listener = objects[1] instanceof SecurityCheckListener ? (SecurityCheckListener) objects[1]
                            : null;
                    int checkType = objects[2] instanceof Integer ? (Integer) objects[2]
                            : 0;
                    int flag = objects[3] instanceof Integer ? (Integer) objects[3]
                            : 0;
                    boolean reCheck = objects[4] instanceof Boolean ? (Boolean) objects[4]
                            : false;
                    String refer = objects[5] instanceof String ? (String) objects[5]
                            : null;
                    SecurityResourceUrlInfo securityResourceUrlInfo = objects[6] instanceof SecurityResourceUrlInfo ? (SecurityResourceUrlInfo) objects[6]
                            : null;
                    BrokerSecurityRequest request = null;

                    // When resource info is present, the server checks the resource's URL, while
                    // the bind data still records the page URL in mCheckUrl, so the result is
                    // reported against the page URL.
                    if (securityResourceUrlInfo != null) {
                        request = createSecurityRequest(refer,
                                securityResourceUrlInfo.url, checkType, flag);
                    } else {
                        request = createSecurityRequest(refer, urlString,
                                checkType, flag);
                    }

                    SecurityBindDate bindData = new SecurityBindDate();
                    bindData.mCheckUrl = urlString;
                    bindData.mCheckType = checkType;
                    bindData.mIsReCheck = reCheck;
                    bindData.mSecurityCheckListener = listener;
                    bindData.mRefer = refer;
                    bindData.mResourceUrl = securityResourceUrlInfo;

                    if (request != null) {
                        // Calls the "doSecurityReqest" function of the "Security" service with the
                        // request under the key "stReq"; onCheckCompleted reads the reply from
                        // "stResp". Setting this object as the callback and the bind data as the
                        // bind object is what lets the reply reach the right listener.
                        WUPRequest wupr = new WUPRequest("Security",
                                "doSecurityReqest");
                        wupr.put("stReq", request);
                        wupr.setRequestCallBack(this);
                        wupr.setBindObject(bindData);
                        wupr.setType((byte) 1);
                        Log.d("MFLOG-security", "mttSecurityManager:sendRequest");
                        WUPTaskProxy.send(wupr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        return false;
    }

    private BrokerSecurityRequest createSecurityRequest(String refer,
            String urlString, int checkType, int flag) {
        // create BrokerSecurityRequest
        BrokerSecurityRequest brokerReq = new BrokerSecurityRequest();
        brokerReq.stUserInfo = createBrokerUserInfo();
        // For example, _SCT_SOFT (1), _SCT_SOFT_DOWNLOADED (3) and _SCT_SOFT_DOWNLOADED_RE (4) are
        // all sent as type 1, while _SCT_SOFT_DOWNLOADING_YYB (5) is sent as 5.
        if (checkType == SecurityCheckType._SCT_WEBURL) {
            brokerReq.cType = 0;
        } else if (checkType == SecurityCheckType._SCT_SOFT_DOWNLOADING) {
            brokerReq.cType = 2;
        } else if (checkType == SecurityCheckType._SCT_SOFT_DOWNLOADING_YYB) {
            brokerReq.cType = 5;
        } else {
            brokerReq.cType = 1; // 其他默认软件类型
        }
        brokerReq.strUrl = urlString;
        brokerReq.strReferfer = refer;
        brokerReq.iFlag = flag;

        LogUtils.d("MttSecurityManager", "url:" + urlString + " refer:"
                + refer);

        return brokerReq;
    }

    private BrokerUserInfo createBrokerUserInfo() {

        // Fields are filled in order inside one try block. If any step throws, for example when
        // there is no host activity, the rest are left unset, and the partly filled object is
        // still returned and sent.
        BrokerUserInfo brokerUserInfo = new BrokerUserInfo();
        try {
            brokerUserInfo.sGUID = GUIDFactory.getInstance().getByteGuid();
            brokerUserInfo.sQUA = TesQBInfoUtils.getQUA2();
            brokerUserInfo.sLC = TesQBInfoUtils.getLC();
            brokerUserInfo.sIMEI = "";
            brokerUserInfo.sChannelId = BaseUiManager.getInstance()
                    .getHostActivity().getApplicationContext().getPackageName();
            brokerUserInfo.cARMV7 = (byte) (DeviceUtils.isArmV7() ? 1 : 0);
            int apnType = Apn.getApnTypeS();
            brokerUserInfo.sAPN = Apn.getApnName(apnType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return brokerUserInfo;
    }

    @Override
    public void onWUPTaskSuccess(WUPRequest request, WUPResponse response) {

        Log.d("MFLOG-security", "mttSecurityManager:onWUPTaskSuccess: "
                + request.getType());
        onCheckCompleted(request, response);

    }

    @Override
    public void onWUPTaskFail(WUPRequest request) {

        onCheckFailed(request);

    }

    /**
     * Duplicates are detected with equals, so registering the same listener twice keeps a single
     * entry.
     */
    public void addSecurityUrlCheckListener(SecurityCheckListener listener) {
        synchronized (mSecurityUrlCheckListener) {
            if (!mSecurityUrlCheckListener.contains(listener))
                mSecurityUrlCheckListener.add(listener);
        }
    }

    public void removeSecurityUrlCheckListener(SecurityCheckListener listener) {
        synchronized (mSecurityUrlCheckListener) {
            mSecurityUrlCheckListener.remove(listener);
        }
    }

    /**
     * Each registered listener is called with urlReChecked true while the list lock is held. The
     * catch sits outside the loop, so an exception from one listener stops the remaining ones from
     * being called.
     */
    public void notifySecurityUrlCheckListener(SecurityLevel securityLevel) {
        synchronized (mSecurityUrlCheckListener) {
            try {
                ArrayList<SecurityCheckListener> securityCheckListeners = mSecurityUrlCheckListener;
                Iterator<SecurityCheckListener> iterator = securityCheckListeners
                        .iterator();

                while (iterator.hasNext()) {
                    SecurityCheckListener securityCheckListener = iterator
                            .next();
                    Log.e("MFLOG-security",
                            "mttSecurityManager:notifySecurityUrlCheckListener: "
                                    + mSecurityUrlCheckListener);
                    securityCheckListener.onSecurityCheckCompleted(
                            securityLevel, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void onCheckCompleted(WUPRequest request, WUPResponse response) {
        // A null request or response counts as a failure; with a null request, onCheckFailed
        // returns without calling any listener.
        if (request == null || response == null) {
            onCheckFailed(request);
            return;
        }

        SecurityBindDate bindData = (SecurityBindDate) request.getBindObject();
        BrokerSecurityResponse rsp = null;
        try {
            // If the reply cannot be read or cast, the method returns without calling either
            // onSecurityCheckCompleted or onSecurityCheckFail.
            rsp = (BrokerSecurityResponse) response.getResponseData("stResp");
        } catch (Exception e) {
            return;
        }

        if (rsp != null) {
            bytesToHexString(rsp.vDetailDescription);
        }

        // Web URL checks are decoded as URL results and may notify global listeners; every other
        // check type is decoded as a file result and goes only to the listener given for that
        // request.
        if (bindData.mCheckType == SecurityCheckType._SCT_WEBURL) {
            if (rsp == null) {
                onCheckFailed(request);
                return;
            }

            SecurityLevel securityLevel = decodeUrlResponse(bindData.mCheckUrl,
                    rsp, bindData);

            // 通知监听器
            if (bindData.mIsNeedNotify) {
                Log.e("MFLOG-security", "mttSecurityManager:onCheckCompleted 1");
                notifySecurityUrlCheckListener(securityLevel);

                if (null != bindData.mSecurityCheckListener) {
                    Log.e("MFLOG-security", "mttSecurityManager:onCheckCompleted 2");
                    bindData.mSecurityCheckListener.onSecurityCheckCompleted(
                            securityLevel, true);
                }
            }
        } else {
            if (rsp == null) {
                onCheckFailed(request);
                return;
            }

            // WUP 返回，通知文件安全检测
            SecurityLevel securityLevel = decodeFileResponse(request, rsp);

            // 将结果通知监听器
            if (null != bindData.mSecurityCheckListener) {
                bindData.mSecurityCheckListener.onSecurityCheckCompleted(
                        securityLevel, true);
            }
        }
    }

    /**
     * Returns null when there is no bind data or its URL is empty. Otherwise it starts from an
     * UNKNOWN result for the URL without its custom prefix and overwrites it with the reply's
     * level, type, description, package and download fields, setting checkType to 1 and
     * fileCheckDate to the current time.
     */
    public SecurityLevel decodeFileResponse(WUPRequest request,
            BrokerSecurityResponse rsp) {
        SecurityBindDate bindDate = (SecurityBindDate) request.getBindObject();
        SecurityLevel securityLevel = null;

        if (null == bindDate || TextUtils.isEmpty(bindDate.mCheckUrl)) {
            return securityLevel;
        }

        String checkUrl = bindDate.mCheckUrl;
        checkUrl = StringUtils.convertString(UrlUtils
                .deleteCustomPrefix(checkUrl));
        securityLevel = new SecurityLevel(checkUrl,
                SECURITY_LEVEL_UNKNOWN);
        if (rsp != null) {
            LogUtils.d(
                    "DownloadBussiness",
                    "安全检测结果返回 检测url：" + checkUrl + ",rsp.iPkgType="
                            + rsp.iPkgType + ",rsp.strMarketPkgName="
                            + rsp.strMarketPkgName + ",rsp.strBackupUrl="
                            + rsp.strBackupUrl + ",rsp.iPkgSize="
                            + rsp.iPkgSize + ",rsp.strApkUrl="
                            + rsp.strApkUrl + ",iconUrl="
                            + rsp.apkIconUrl + ",fileName="
                            + rsp.appName);
            securityLevel.level = rsp.iSecurityLevel;
            securityLevel.type = rsp.strSecurityType;
            securityLevel.description = rsp.vDetailDescription;
            securityLevel.checkType = 1;
            securityLevel.fileCheckDate = System.currentTimeMillis();
            securityLevel.safeDownloadUrl = rsp.strApkUrl;
            securityLevel.iApkCode = rsp.iApkCode;
            securityLevel.mRealFileName = rsp.strYybApkName;
            securityLevel.mDownloadPkgName = rsp.strAppPkgName;
            securityLevel.mOrgVersion = rsp.strOriginalAppVersion;
            securityLevel.mNewVersion = rsp.strAppVersion;
            securityLevel.mApkType = rsp.iPkgType;
            securityLevel.mApkSwitch = rsp.iPkgSwitch;
            securityLevel.mMarketPkgName = rsp.strMarketPkgName;
            securityLevel.mBackupApkUrl = rsp.strBackupUrl;
            securityLevel.mIconUrl = rsp.apkIconUrl;
            securityLevel.mSafeUrlFileSize = rsp.iPkgSize;
            securityLevel.mRealFileName = rsp.appName;
        }

        return securityLevel;
    }

    /*
     * 安全检测详情
     */
    public SoftAnalyseInfo getFileCheckInfo(byte[] in_buffer) {
        if (null == in_buffer || in_buffer.length <= 0) {
            return null;
        }

        JceInputStream jceInputStream = new JceInputStream(in_buffer);
        jceInputStream.setServerEncoding("UTF-8");
        SoftAnalyseInfo analyseInfo = new SoftAnalyseInfo();
        analyseInfo.readFrom(jceInputStream);

        return analyseInfo;
    }

    /**
     * Each byte is masked with 0xFF so negative bytes do not sign-extend, then printed as two
     * lowercase hex digits followed by a space. For example {0x0A, (byte) 0xFF} gives "0a ff ",
     * and -1 becomes 255 and then "ff". Null or empty input returns null.
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }

        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }

            stringBuilder.append(hv + " ");
        }

        return stringBuilder.toString();
    }

    /**
     * A reply counts as empty only when every listed level, type, description, download, package
     * and flag field is zero or empty; the detail description and info URL are not among the
     * fields tested.
     */
    private boolean isUselessBrokerSecurityResponse(BrokerSecurityResponse rsp) {
        if (rsp == null) {
            return true;
        }

        if (rsp.iSecurityLevel == 0 && TextUtils.isEmpty(rsp.strSecurityType)
                && rsp.iSecuritySubLevel == 0
                && TextUtils.isEmpty(rsp.strSiteDesc)
                && TextUtils.isEmpty(rsp.strApkUrl) && rsp.iApkCode == 0
                && TextUtils.isEmpty(rsp.strYybApkUrl)
                && rsp.iYybApkSize == 0 && TextUtils.isEmpty(rsp.strYybApkName)
                && TextUtils.isEmpty(rsp.strAppPkgName)
                && TextUtils.isEmpty(rsp.strAppVersion) && rsp.iPkgType == 0
                && TextUtils.isEmpty(rsp.strOriginalAppVersion)
                && rsp.iSecurityFlag == 0) {
            return true;
        }

        return false;
    }

    /**
     * 解析url结果
     */
    public SecurityLevel decodeUrlResponse(String url,
            BrokerSecurityResponse rsp, SecurityBindDate bindData) {
        // The result is keyed to the bind data's URL with its custom prefix removed. Returns null
        // when that URL is empty, and for an empty reply it returns an UNKNOWN result that is
        // still sent to listeners.
        SecurityLevel securityLevel = null;
        String checkUrl = UrlUtils.deleteCustomPrefix(bindData.mCheckUrl);
        if (TextUtils.isEmpty(checkUrl)) {
            return securityLevel;
        }

        if (isUselessBrokerSecurityResponse(rsp)) {
            securityLevel = new SecurityLevel(checkUrl,
                    SECURITY_LEVEL_UNKNOWN);
            return securityLevel;
        }

        boolean isMainSource = true;

        // A check without resource info describes the page itself; one with resource info
        // describes a resource on that page.
        if (bindData.mResourceUrl == null) {
            isMainSource = true;
        } else {
            isMainSource = false;
        }

        if (isMainSource) {
            securityLevel = new SecurityLevel(checkUrl,
                    SECURITY_LEVEL_UNKNOWN);
            boolean isSetLocalAttr = true;

            if (isSetLocalAttr) {
                // For the page itself, the reply's fields are copied whatever level it reports,
                // including safe and unknown levels.
                securityLevel.level = rsp.iSecurityLevel;
                securityLevel.type = rsp.strSecurityType;
                securityLevel.description = rsp.vDetailDescription;
                securityLevel.securitySubLevel = rsp.iSecuritySubLevel;
                securityLevel.siteTitleDesc = rsp.strSiteDesc;
                securityLevel.safeDownloadUrl = rsp.strApkUrl;
                securityLevel.flag = rsp.iSecurityFlag;
                securityLevel.infoUrl = rsp.sSecurityInfoUrl;
                securityLevel.addResourceUrlResualt(bindData.mResourceUrl);
            }
        } else {
            // For a resource check, the reply's fields are copied only when it reports a danger
            // level from 1 to 3; a safe or unknown reply leaves an UNKNOWN result for the page
            // URL.
            securityLevel = new SecurityLevel(checkUrl,
                    SECURITY_LEVEL_UNKNOWN);
            if (securityLevel.isDanger()) {
                bindData.mIsNeedNotify = false;
            }

            if (rsp.iSecurityLevel == SECURITY_LEVEL_DANAGER_HIGH
                    || rsp.iSecurityLevel == SECURITY_LEVEL_DANAGER_MIDDLE
                    || rsp.iSecurityLevel == SECURITY_LEVEL_DANAGER_LOW) {
                securityLevel.level = rsp.iSecurityLevel;
                securityLevel.type = rsp.strSecurityType;
                securityLevel.description = rsp.vDetailDescription;
                securityLevel.securitySubLevel = rsp.iSecuritySubLevel;
                securityLevel.siteTitleDesc = rsp.strSiteDesc;
                securityLevel.safeDownloadUrl = rsp.strApkUrl;
                securityLevel.flag = rsp.iSecurityFlag;
                securityLevel.infoUrl = rsp.sSecurityInfoUrl;
                // Records the resource that produced the danger level on the result; the same
                // resource is not added twice.
                securityLevel.addResourceUrlResualt(bindData.mResourceUrl);
            }
        }
        return securityLevel;
    }

    /**
     * Only the listener given for the request is called; global listeners are not told of
     * failures. A missing or wrongly typed bind object throws inside the try and is only logged.
     */
    private void onCheckFailed(WUPRequest request) {
        if (request == null) {
            return;
        }
        try {
            SecurityBindDate bindData = (SecurityBindDate) request
                    .getBindObject();

            if (bindData.mSecurityCheckListener != null) {
                bindData.mSecurityCheckListener.onSecurityCheckFail();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
