/*
 * Loads the native decoding libraries of the video decode plugin and works out which hardware
 * decode paths the device may use. A single shared session reacts to plugin-ready callbacks
 * (onPrepareFinished) or a direct prepareSoSessionIfNeed call by running load, which picks a
 * library folder, loads the ffmpeg and common libraries, then asks getDecodeType whether a
 * hardware library is also needed. getDecodeType drives supportHW, which parses the plugin's ext
 * string of '#'-separated JSON rules into per-codec bit flags, caches the result keyed on that
 * string and reports it as plugin stat info. Load progress is kept as bits in mSoLoadStatus, so
 * repeated calls skip libraries that already loaded. A private handler thread polls after a
 * download starts and reports status 3 if nothing cancels the poll within the wait limit.
 */
package com.tencent.mtt.video.internal.media;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.evlabex.tencent.common.plugin.exports.IQBPluginStatBehavior;
import com.evlabex.tencent.common.plugin.exports.QBPlugin;
import com.evlabex.tencent.common.plugin.exports.QBPluginItemInfo;
import com.evlabex.tencent.common.utils.Base64;
import com.evlabex.tencent.common.utils.CpuInfoUtils;
import com.evlabex.tencent.common.utils.FileUtils;
import com.evlabex.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.utils.DeviceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WonderPlayerSoSession extends PluginSeesionBase {
    /**
     * Bit flags kept in mSoLoadStatus: 1 means the common (software) libraries loaded, 2 means the
     * hardware library loaded, and 3 is both bits together, tested with isSoLoadSucceed.
     */
    private static final int SO_LOAD_TYPE_DEFAULT = 0;

    private static final int SO_LOAD_TYPE_SW_SUCCESSED = 1;

    private static final int SO_LOAD_TYPE_HW_SUCCESSED = 2;

    private static final int SO_LOAD_TYPE_SWHW_SUCCESSED = 3;
    private static final String TAG = "WonderPlayerSoSession";
    public static final String PACKAGE_NAME_VIDEO = "com.tencent.qb.plugin.videodecode";
    public static final String VIDEO_DECODE_EXT_KEY_CPULIMIT = "blimit";
    public static final String VIDEO_DECODE_EXT_KEY_ROM = "dis";
    public static final String VIDEO_DECODE_EXT_KEY_ANDROIDID = "ad";
    /**
     * Milliseconds a download may go without a status update after notifyPluginSessionStatus(…, 0)
     * before the timeout poll reports status 3.
     */
    private static final long MAXTIME_WAIT_DOWNLOADTASK_REAL_START = 15000;
    private static final boolean LOAD_LOCAL_VIDEO_PLUGIN = true;
    private static final int Oreo_SDK_INT = 26;
    public static WonderPlayerSoSession sInstance = null;

    List<SOInfo> mPluginSOList = new ArrayList<SOInfo>();
    /**
     * Cache key for supportHW: the ext string last parsed. When the plugin's ext still equals it
     * and a decode value is known, the parse is skipped.
     */
    private String mLastExtString = "";
    Context mContext = null;
    int mH264Value = 0;
    int mH265Value = 0;
    /**
     * Packed decode flags: H.265 bits in the high byte and H.264 bits in the low byte. It starts
     * as UNKNOW so the first supportHW call always parses.
     */
    int mVideoDecodeValue = IMediaPlayer.DecodeType.UNKNOW.value();

    private boolean mNeedCheckFirstStart = true;

    private boolean mWDPForceDecodeSW = false;
    private int mSoLoadStatus = SO_LOAD_TYPE_DEFAULT;
    public static final int PLUGIN_SESSION_MESSAGE_CHECKTIMEOUT = 1000;
    /**
     * When true, load copies the plugin folder from the SD card into the plugin path before
     * loading, then clears the flag so the copy runs once.
     */
    private boolean mLOAD_LOCAL_VIDEO_PLUGIN_COPY = false;
    private Handler mPluginThreadHandler = null;
    private WonderPlayerSoSession(Context ct){
          super(ct);
          mContext = ct;
          // The handler runs on its own looper, so the timeout polling below never runs on the
          // caller's thread.
          HandlerThread ht = new HandlerThread("wonderPluginThread");
          ht.start();
          mPluginThreadHandler = new Handler(ht.getLooper()){
              @Override
              public void handleMessage(Message msg) {
                  switch (msg.what) {
                  case PLUGIN_SESSION_MESSAGE_CHECKTIMEOUT:
                      removeMessages(PLUGIN_SESSION_MESSAGE_CHECKTIMEOUT);
                      if (msg.obj instanceof Bundle) {
                          String pn = ((Bundle)msg.obj).getString("pkgName");
                          // A bundle without a "time" entry defaults to now, so it counts as zero
                          // elapsed and is always rescheduled.
                          long curtime = System.currentTimeMillis();
                          long checkstart = ((Bundle)msg.obj).getLong("time", curtime);
                          // Example: the first check arrives about 5000 ms after start and repeats
                          // every 2000 ms. Checks at 5000 through 15000 ms reschedule, because the
                          // test is strictly greater, and the check near 17000 ms reports status
                          // 3.
                          if ((curtime - checkstart) > MAXTIME_WAIT_DOWNLOADTASK_REAL_START) {
                              notifyPluginSessionStatus(pn, 3);
                          } else {
                              // The same bundle is reused, so the original start time carries over
                              // and elapsed time keeps growing across reposts.
                              Message downloadTaskTimeout = mPluginThreadHandler.obtainMessage(PLUGIN_SESSION_MESSAGE_CHECKTIMEOUT);
                              downloadTaskTimeout.obj = msg.obj;
                              sendMessageDelayed(downloadTaskTimeout, 2000);
                          }
                      }
                      break;
                   default:
                        super.handleMessage(msg);
                        break;
                   }
              }

          };
    }

    /**
     * Lazily creates the shared session. Only the first call's context is kept, and later
     * arguments are ignored.
     */
    public static WonderPlayerSoSession getInstance(Context ct) {
        if (sInstance == null) {
            sInstance = new WonderPlayerSoSession(ct);
        }

        return sInstance;
    }



    /**
     * Queries the plugin system for the video package and returns null if the query throws, so
     * callers must handle null.
     */
    private QBPluginItemInfo getPluginInfo() {
        QBPluginItemInfo pi = null;
        try {
            pi = mPluginSystem.getPluginInfo(PACKAGE_NAME_VIDEO, 2);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return pi;
    }

    /**
     * Returns true straight away when both bits are set. Otherwise the answer depends on the
     * decode type: a type with stagefright needs both bits, so the result is false, while any
     * other type needs only the software bit. getDecodeType re-runs supportHW, which also reports
     * stat info.
     */
    public boolean checkSoLoadOK() {
        if(!isSoLoadSucceed(mSoLoadStatus, SO_LOAD_TYPE_SWHW_SUCCESSED)) {
            IMediaPlayer.DecodeType dt = getDecodeType();
            if (dt.hasStageFright()) {
                return isSoLoadSucceed(mSoLoadStatus, SO_LOAD_TYPE_SWHW_SUCCESSED);
            } else {
                return isSoLoadSucceed(mSoLoadStatus, SO_LOAD_TYPE_SW_SUCCESSED);
            }
        }
        return true;
    }



    /**
     * Returns 0 when there is no plugin info or its size string is not a valid integer.
     */
    public int getPluginSize() {
        int length = 0;
        if (mPluginInfo != null) {
            try {
                length = Integer.parseInt(mPluginInfo.mPackageSize);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return length;
    }


    /**
     * With realStop the plugin task itself is stopped. Otherwise only this session stops listening
     * and the task keeps running.
     */
    public void stopDownloadPlugin(IPluginPrepareListener onPluginPrepareListener, boolean realStop) {
        removeListener(onPluginPrepareListener);
        if (realStop) {
            mPluginSystem.stopPluginTask(PACKAGE_NAME_VIDEO, 2);
        } else {
            mPluginSystem.removePluginListener(PACKAGE_NAME_VIDEO, 2, this);
        }
    }


    /**
     * Adds the listener at most once, under the mListeners lock, then loads synchronously without
     * plugin info, so load relies on mContext for its path.
     */
    public void prepareSoSessionIfNeed(IPluginPrepareListener onPluginPrepareListener, boolean onAppMode){
        synchronized (mListeners) {
            if (onPluginPrepareListener != null) {
                if (!mListeners.contains(onPluginPrepareListener)) {
                    mListeners.add(onPluginPrepareListener);
                }
            }
        }
        // A load code of 0 becomes status 0. Any other code becomes status -1, with the code
        // passed on as the error code.
        int loadRet = load(getPluginName(), null,  0);
        super.onPrepareFinished(getPluginName(), null, (loadRet == 0) ? 0 : -1, loadRet);
    }

    public int getPluginUpdateType() {
        return mPluginSystem.isPluginNeedDownload(PACKAGE_NAME_VIDEO, 1,
                2);
    }

    /**
     * Ignores downloadtype. Returns the unzip directory with a trailing separator, or "" when
     * there is no plugin info or directory.
     */
    public String getPluginPath(int downloadtype) {
        String path = "";
        if (mPluginInfo != null && !TextUtils.isEmpty(mPluginInfo.mUnzipDir)) {
            path = mPluginInfo.mUnzipDir + File.separator;
        }
        return path;
    }

    /**
     * CPU type 6 always gets SW_SW with extra value 15 and never runs supportHW. Every other CPU
     * type runs supportHW first, because it refreshes mVideoDecodeValue, which valueOf then maps
     * to the decode type.
     */
    private IMediaPlayer.DecodeType getDecodeType() {
        IMediaPlayer.DecodeType dt = IMediaPlayer.DecodeType.SW_SW;
        if (CpuInfoUtils.getCPUType() == 6) {
            dt.setExtravalue(15);
        } else {
            int extraValue = supportHW();
            dt =  IMediaPlayer.DecodeType.valueOf(mVideoDecodeValue);
            dt.setExtravalue(extraValue);
            LogUtils.d(TAG, "getDecodeType return " + dt +", extraValue = " + extraValue);
        }
        return dt;
    }

    /**
     * Returns an extra code: 21 when the cached result is reused, 17 when there is no plugin info
     * (decode value forced to 0), or otherwise the parseExtInfo result. Each path with plugin info
     * also sends a stat string carrying the Base64 ext, the system version, the decode value, and
     * the plugin version and md5.
     */
    private int supportHW() {
        // The per-codec fields are cleared on every call and rebuilt only on the reparse path.
        // After a cached call they stay 0, while mVideoDecodeValue keeps the cached packing.
        mH265Value = 0;
        mH264Value = 0;
        QBPluginItemInfo pi = getPluginInfo();
        int extraValue;
        if (pi != null && !TextUtils.isEmpty(pi.mPackageName)) {
            if (TextUtils.equals(mLastExtString, pi.mExt) && mVideoDecodeValue != IMediaPlayer.DecodeType.UNKNOW.value()) {
                String decodeInfo = "";
                String extInfo = "";
                if(!TextUtils.isEmpty(pi.mExt)){
                    extInfo = Base64.encode(pi.mExt.getBytes());
                }
                decodeInfo = "ext1:" + extInfo +"#dis:"+DeviceUtils.getSysVersion() +" #result:"+ mVideoDecodeValue +
                        "#pluginVers:"+pi.mVersion+"#pluginmd5:"+pi.mMd5;
                LogUtils.d("XXXXX", "supp"+"  setPluginExtInfo"+" decodeInfo:"+decodeInfo);
                IQBPluginStatBehavior stat = QBPlugin.get(IQBPluginStatBehavior.class);
                stat.setPluginExtInfo(PACKAGE_NAME_VIDEO, 4, decodeInfo);
                extraValue = 21;
            } else {
                // On API 26 (Android O) and later, both codecs start with bit 4 set.
                // parseJsonExtInfo can then clear that bit for rules marked "wb":"b".
                if(Build.VERSION.SDK_INT >= Oreo_SDK_INT){
                    mH265Value = mH264Value = 4;
                }
                String ext = pi.mExt;
                mLastExtString = ext;
                LogUtils.d(TAG, "supportHW , extInfo:" + ext + "  mH264Value = " + mH264Value + " mH265Value = " + mH265Value);
                // Must run after the reset above and before the packing below, since it ORs bits
                // into mH264Value and mH265Value. Example: H.264 ends as 3 and H.265 as 4, which
                // pack into (4 << 8) | 3 = 1027.
                extraValue = parseExtInfo(ext);
                // H.265 flags in the high byte, H.264 flags in the low byte
                mVideoDecodeValue = (mH265Value << 8) | mH264Value;
                String decodeInfo = "";
                String extInfo = "";
                if(!TextUtils.isEmpty(ext)){
                    extInfo = Base64.encode(ext.getBytes());
                }
                decodeInfo = "ext:" + extInfo +"#dis:"+DeviceUtils.getSysVersion() +"#result:"+ mVideoDecodeValue +
                        "#pluginVers:"+pi.mVersion+"#pluginmd5:"+pi.mMd5;
                LogUtils.d("XXXXX", "supp"+"  setPluginExtInfo"+" decodeInfo:"+decodeInfo);
                IQBPluginStatBehavior stat = QBPlugin.get(IQBPluginStatBehavior.class);
                stat.setPluginExtInfo(PACKAGE_NAME_VIDEO, 4, decodeInfo);
            }
            LogUtils.d(TAG, "supportHW , mVideoDecodeValue = " + mVideoDecodeValue);
        } else {
            mVideoDecodeValue = 0;
            extraValue = 17;
        }

        return extraValue;
    }

    /**
     * Splits the ext string on '#' and parses each piece as a JSON rule, in order. The result is
     * the code of the last rule parsed, except that an invalid JSON piece (22) stops the loop at
     * once. Empty input returns 0 and changes no flags.
     */
    private int parseExtInfo(String extInfo){
        LogUtils.d(TAG, "parseExtInfo");
        int extraResult = 0;
        if(!TextUtils.isEmpty(extInfo)){
            String[] extinfos = extInfo.split("#");
            if(extinfos != null){
                // The release string is passed on as the value matched against the "ad" key.
                String androidId = Build.VERSION.RELEASE;
                String sysVersion = DeviceUtils.getSysVersion();
                for(String oneinfo : extinfos) {
                    extraResult = parseJsonExtInfo(oneinfo, androidId, sysVersion);
                    if (extraResult == 22) {
                        break;
                    }
                }
            }
            LogUtils.d(TAG,"TTTTTTTTTTT"+" test , extraValue = " + extraResult);
        }
        return extraResult;
    }

    /**
     * Applies one JSON rule to the codec flags. Returns 23 for an empty piece, 22 for invalid
     * JSON, 19 when a limit key blocks the rule, and otherwise 0. Example on API 23:
     * {"format":"h264","dectype":"sf","nalu":"1"} sets H.264 bit 2 and then bit 1, giving 3.
     */
    private int parseJsonExtInfo(String ext , String androidId, String sysVersion){
        int extraResult = 0;
        if(TextUtils.isEmpty(ext)) {
            extraResult = 23;
        } else {
            JSONObject json = null;
            try {
                json = new JSONObject(ext);
            } catch (JSONException e1) {
                e1.printStackTrace();
                return 22;
            }
            if (json != null) {
                String format = json.optString("format");
                String dctype = json.optString("dectype");
                String isNalu = json.optString("nalu");
                String iswb = json.optString("wb");
                boolean canSetValue = true;
                // The rule counts as limited when "dis" lists this system version, "ad" lists this
                // release, or "blimit" lists this CPU class, checked in that order with
                // short-circuit. Being limited blocks the rule only below API 26.
                if (checkValueFromJson(json, VIDEO_DECODE_EXT_KEY_ROM, sysVersion) ||
                        checkValueFromJson(json, VIDEO_DECODE_EXT_KEY_ANDROIDID, androidId) ||
                        checkCPUTypeLimited(json)) {
                    if (Build.VERSION.SDK_INT >= Oreo_SDK_INT) {
                        canSetValue = true;
                    } else {
                        canSetValue = false;
                    }
                }
                if (canSetValue || Build.VERSION.SDK_INT >= Oreo_SDK_INT) {
                    int decodetype;
                    // "mc" maps to bit 4 and "sf" to bit 2. Any other or missing dectype maps to
                    // 0, which adds no bit.
                    if (dctype.equals("mc")) {
                        decodetype = 4;
                    } else if (dctype.equals("sf")) {
                        decodetype = 2;
                    } else {
                        decodetype = 0;
                    }
                    // From API 26 the dectype is overridden: "wb":"b" clears bit 4 and adds
                    // nothing, and any other wb value adds bit 4. Example on API 26:
                    // "dectype":"sf" without wb still yields 4.
                    if (!TextUtils.isEmpty(format) && format.equalsIgnoreCase("h264")) {
                        if(Build.VERSION.SDK_INT >= Oreo_SDK_INT){
                            if(!TextUtils.isEmpty(iswb) && iswb.equalsIgnoreCase("b")){
                                decodetype = 0;
                                mH264Value &= ~4;
                            }else{
                                decodetype = 4;
                            }
                        }
                        mH264Value = mH264Value | decodetype;
                    }
                    if (!TextUtils.isEmpty(format) && format.equalsIgnoreCase("h265")) {
                        if(Build.VERSION.SDK_INT >= Oreo_SDK_INT){
                            if(!TextUtils.isEmpty(iswb) && iswb.equalsIgnoreCase("b")){
                                decodetype = 0;
                                mH265Value &= ~4;
                            }else{
                                decodetype = 4;
                            }
                        }
                        mH265Value = mH265Value | decodetype;
                    }

                    // Bit 1 is added only on top of an H.264 bit 2 when "nalu" is exactly "1".
                    // This runs for every accepted rule, whatever its format.
                    if ((mH264Value & 2) != 0 && isNalu.equals("1")) {
                        mH264Value = mH264Value | 1;
                    }
                } else {
                    extraResult = 19;
                }
            }
        }

        return extraResult;
    }

    /**
     * Builds the marker "BLimit" + CPUtype + "=" and, if the text contains it, looks for the same
     * marker followed by "64" (CPU type 18) or "32" (any other type). Example: CPUtype "A" on type
     * 18 matches only when "BLimitA=64" appears.
     */
    private boolean checkCPUTypeLimited(String extInfo ,String CPUtype) {
        LogUtils.d(TAG, "checkCPUTypeLimited  extInfo = " + extInfo);
        String diffValue = "BLimit" + CPUtype +"=";
        if (extInfo.contains(diffValue)) {
            int mask = CpuInfoUtils.getCPUType();
            if (mask == 18) {
                LogUtils.d(TAG, "checkCPUTypeLimited " + "64bite");
                diffValue = diffValue + "64";
            } else {
                LogUtils.d(TAG, "checkCPUTypeLimited " + "32bite__" + mask);
                diffValue = diffValue + "32";
            }

            if (extInfo.contains(diffValue)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Picks the value to find in the "blimit" list: "64" for CPU type 18, "x86" for type 2, and
     * "32" otherwise. Only the final call's result is returned.
     */
    private boolean checkCPUTypeLimited(JSONObject json) {
        int mask = CpuInfoUtils.getCPUType();
        String diffValue = "32";
        if (mask == 18) {
            LogUtils.d(TAG, "checkCPUTypeLimited " + "64bite");
            checkValueFromJson(json, VIDEO_DECODE_EXT_KEY_CPULIMIT, "64");
            diffValue = "64";
        }
        if(mask == 2) {
            LogUtils.d(TAG, "checkCPUTypeLimited " + "x86__" + mask);
            diffValue = "x86";
        }

        LogUtils.d(TAG, "checkCPUTypeLimited " + "32bite__" + mask);
        return checkValueFromJson(json, VIDEO_DECODE_EXT_KEY_CPULIMIT, diffValue);
    }

    /**
     * Reads the key as a string and splits it on commas. An entry must equal diffValue exactly,
     * with no trimming, so "23, 24" matches "23" but not "24". A missing key, empty value or any
     * exception gives false.
     */
    private boolean checkValueFromJson(JSONObject json, String key, String diffValue) {
        boolean result = false;
        String value = "";
        try {
            if (json.has(key)) {
                value = json.getString(key);
            }
        } catch (Exception e) {

        }

        if (!TextUtils.isEmpty(value)) {
            try {
                String [] values = value.split(",");
                for (int i = 0; i < values.length; i++) {
                    if(diffValue.equals(values[i])) {
                        return true;
                    }
                }

            } catch (Throwable err) {

            }
        }
        return result;
    }

    /**
     * Public entry to getDecodeType. Each call re-runs the ext check and the stat report.
     */
    public IMediaPlayer.DecodeType getVideoDecodeTypeSetting() {
        return getDecodeType();
    }

    /**
     * Ignores downloadtype. Returns true when the plugin's ext contains "SLSW" anywhere, and false
     * when there is no plugin info or no ext.
     */
    public boolean isSameLayerSW(int downloadtype) {
        QBPluginItemInfo pi = getPluginInfo();
        if (pi != null) {
            String extStr = pi.mExt;
            if (!TextUtils.isEmpty(extStr)) {
                if (extStr.contains("SLSW")) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Holds one library file name, which load appends directly to the plugin base path.
     */
    public class SOInfo {
        public String mSoName;

        public SOInfo(String name) {
            mSoName = name;
        }
    }

    /**
     * For type 0, any positive status counts. For any other type, every bit of that type must be
     * set. Example: status 1 against type 3 gives 1 & 3 = 1, so false, while status 3 gives true.
     */
    private boolean isSoLoadSucceed(int soLoadStatus, int soLoadType) {
        switch (soLoadType) {
        case SO_LOAD_TYPE_DEFAULT:
            if (soLoadStatus > 0) {
                return true;
            }
            break;
        default:
            if ((soLoadStatus&soLoadType) == soLoadType) {
                return true;
            }
            break;
        }
        return false;
    }

    private void setSoLoadStatus(int status) {
        mSoLoadStatus = status;
    }

    /**
     * Loads the libraries only when the plugin system reports status 0, then passes the status on
     * mapped as in prepareSoSessionIfNeed. Failures pass through unchanged.
     */
    @Override
    public void onPrepareFinished(String pkgName, QBPluginItemInfo pi,
            int status, int errorcode) {

        if (status == 0){
            int loadRet = load(pkgName, pi,  status);
            super.onPrepareFinished(pkgName, pi,  (loadRet == 0) ? 0 : -1, loadRet);
        } else {
            super.onPrepareFinished(pkgName, pi, status, errorcode);
        }
    }

    /**
     * Returns 0 on success or the first failing library code: 29 when no path can be chosen, or
     * the codes from load, loadCommonLibs and loadHWLibs.
     */
    public int load(String pkgName, QBPluginItemInfo pi, int status) {
        int loadRet = 0;
        String path =  "";
        LogUtils.d(TAG, "WDP: WonderPlayerSoSession " + "loadPluginSO" +",local:" + LOAD_LOCAL_VIDEO_PLUGIN+",need copy:"+mLOAD_LOCAL_VIDEO_PLUGIN_COPY);
        // When a context exists, the VideoPlugin path is used and pi is ignored. The pi unzip
        // directory is used only without a context.
        if (mContext != null) {
            path = VideoPlugin.getInstance(mContext).getVidePluginPath();
            String sdpath = FileUtils.getSDcardDir(mContext) + File.separator + "qb_video_plugin" + File.separator + PACKAGE_NAME_VIDEO +  File.separator;
            if (mLOAD_LOCAL_VIDEO_PLUGIN_COPY) {
                LogUtils.d(TAG, "WDP: WonderPlayerSoSession " + "copy" + " from: " + sdpath +",to:" + path);
                FileUtils.copyFolder(sdpath, path);
                mLOAD_LOCAL_VIDEO_PLUGIN_COPY = false;
            }
        } else if (pi != null && !TextUtils.isEmpty(pi.mUnzipDir)){
             path = pi.mUnzipDir + File.separator;
        } else {
            loadRet = 29;
            return loadRet;
        }
        // The library list is built once and reused for every later load attempt.
        if (mPluginSOList.size() == 0) {
            genSoList(mPluginSOList);
        }

        // Bit 2 is set only after the common libraries have loaded, so either test here means
        // there is nothing left to load.
        if (isSoLoadSucceed(mSoLoadStatus, SO_LOAD_TYPE_SWHW_SUCCESSED) || isSoLoadSucceed(mSoLoadStatus, SO_LOAD_TYPE_HW_SUCCESSED)) {
            return loadRet;
        }

        // The software bit is set only when every common library loads, so a failed attempt is
        // retried in full on the next call.
        if(!isSoLoadSucceed(mSoLoadStatus, SO_LOAD_TYPE_SW_SUCCESSED)) {
            loadRet = loadCommonLibs(path);
            if(loadRet != 0) {
                return loadRet;
            }
            setSoLoadStatus(mSoLoadStatus | SO_LOAD_TYPE_SW_SUCCESSED);
       }
        // The hardware library is tried only for a decode type with stagefright. A hardware
        // failure returns its code even though the software bit stays set, so the next call
        // retries only the hardware library.
        IMediaPlayer.DecodeType dt = getDecodeType();
        if(dt.hasStageFright()) {
            loadRet = loadHWLibs(path);
            if (loadRet == 0) {
                setSoLoadStatus(mSoLoadStatus | SO_LOAD_TYPE_HW_SUCCESSED);
            }

        }

        return loadRet;
    }

    /**
     * Returns 0 when System.load succeeds, 20 when the file is missing, and 31 when either
     * argument is empty or loading throws. A thrown error is kept in mLoadErrorException.
     */
    private int load(String basePath, String soName) {
        if (!TextUtils.isEmpty(basePath) && !TextUtils.isEmpty(soName)) {
            // The base path is joined with no separator, so it must already end with one. The
            // unzip-dir branch of load adds it.
            String soPath = basePath + soName;
            File soFile = new File(soPath);
            LogUtils.d(TAG, "will load " + soPath);
            if(!soFile.exists()) {
                LogUtils.d(TAG, "not found [ "+soPath+ " ]");
                return 20;
            }
            try {  
                System.load(soPath);
                LogUtils.d(TAG, "success to load [ "+soPath+ " ]");
                return 0;
            } catch(Throwable e) {
                mLoadErrorException = e;
                LogUtils.e(TAG, e);
            }
        }

        return 31;
    }

    /**
     * Loads the list in the order genSoList built it and stops at the first failure. After all of
     * them load, it passes the SDK level, model and CPU type to WonderPlayer, and any throwable
     * there gives 32.
     */
    private int loadCommonLibs(String basePath) {
        int loadRet = 0;
        for (SOInfo childInfo : mPluginSOList) {
            loadRet = load(basePath, childInfo.mSoName);
            if (loadRet != 0) {
                break;
            }
        }

        if (loadRet == 0) {
            try {

                WonderPlayer.setAndroidSDKVersion(DeviceUtils.getSdkVersion());
                // The character class strips spaces, '|', '/', '_' and '&' before lowercasing.
                // Example: "SM G9_50" becomes "smg950".
                WonderPlayer.setMachineModel(Build.MODEL.replaceAll("[ |\\/|\\_|\\&|\\|]", "").toLowerCase());
                WonderPlayer.setCPUType(CpuInfoUtils.getCPUType());
            }catch (Throwable e) {
                LogUtils.d(TAG, "WDP: LoadLibs failed: "+" " + e.toString());
                mLoadErrorException = e;
                loadRet = 32;
            }
            LogUtils.d(TAG, "WDP: LoadLibs success: "+" " + "wonderplayer_common");
        }


        return loadRet;
    }

    /**
     * Fills only an empty list: at most one ffmpeg variant chosen by CPU type, then the common
     * library last. CPU types outside 17, 9, -2, 6 and 18 get only the common library.
     */
    private boolean genSoList(List<SOInfo> soList){
        if (soList.size() <= 0) {
            if (CpuInfoUtils.getCPUType() == 17) {
                soList.add(new SOInfo("libffmpeg_neon.so"));
            } else if (CpuInfoUtils.getCPUType() == 9) {
                soList.add(new SOInfo("libffmpeg_v7vfp.so"));
            } else if (CpuInfoUtils.getCPUType() == -2) {
                soList.add(new SOInfo("libffmpeg_v6.so"));
            } else if(CpuInfoUtils.getCPUType() == 6) {
                soList.add(new SOInfo("libffmpeg_x86sse3.so"));
            } else if(CpuInfoUtils.getCPUType() == 18) {
                soList.add(new SOInfo("libffmpeg_v8.so"));
            }

            soList.add(new SOInfo("libwonderplayer_common.so"));
        }
        return true;
    }

    /**
     * Maps an API level to the version part of the hardware library name. Levels with no case
     * (below 8, 20, and 23 and above) fall back to "4.4". Example: API 21 gives
     * libwonderplayer_hw5.0.so.
     */
    private String parseSdkVersion2String (int sdkVersion) {
        String soName = "4.4";
        switch (sdkVersion) {
        case 8:
            soName = "2.2";
            break;
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
            soName = "2.3";
            break;
        case 14:
        case 15:
            soName = "4.0";
            break;
        case 16:
            soName = "4.1";
            break;
        case 17:
            soName = "4.2";
            break;
        case 18:
            soName = "4.3";
            break;
        case 19:
            soName = "4.4";
            break;
        case 21:
        	soName = "5.0";
        	break;
		case 22:
			soName = "5.1";
			break;
        default:
            break;
        }

        return soName;
    }

    /**
     * Loads a single hardware library from the same base path, and its code is returned directly
     * to load.
     */
    private int loadHWLibs(String basePath) {
        String soFile = "libwonderplayer_hw" + parseSdkVersion2String(DeviceUtils.getSdkVersion()) + ".so";
        return load(basePath, soFile);
    }

    @Override
    protected String getPluginName() {
        return PACKAGE_NAME_VIDEO;
    }

    /**
     * Ignores any package other than the video plugin. Status 0 starts the timeout poll with its
     * first check after 5000 ms, statuses 1 and 2 cancel it, and status 3 also detaches this
     * session and sends message 2000 (arg1 1, arg2 -9999) to mHandler.
     */
    @Override
    protected void notifyPluginSessionStatus(String pkg, int status) {
        if(pkg == null || !TextUtils.equals(pkg, PACKAGE_NAME_VIDEO)){
            return ;
        }
        switch(status) {
        case 0:
            // Removing pending checks first keeps a single poll chain, with its start time reset
            // to now.
            mPluginThreadHandler.removeMessages(PLUGIN_SESSION_MESSAGE_CHECKTIMEOUT);
            Bundle data = new Bundle();
            data.putLong("time", System.currentTimeMillis());
            data.putString("pkgName", PACKAGE_NAME_VIDEO);
            Message msg = mPluginThreadHandler.obtainMessage(PLUGIN_SESSION_MESSAGE_CHECKTIMEOUT);
            msg.obj = data;
            mPluginThreadHandler.sendMessageDelayed(msg, 5000);
            break;
        case 1:
            mPluginThreadHandler.removeMessages(PLUGIN_SESSION_MESSAGE_CHECKTIMEOUT);
            break;
        case 2:
            mPluginThreadHandler.removeMessages(PLUGIN_SESSION_MESSAGE_CHECKTIMEOUT);
            break;
        case 3:
            mPluginThreadHandler.removeMessages(PLUGIN_SESSION_MESSAGE_CHECKTIMEOUT);
            mPluginSystem.removePluginListener(PACKAGE_NAME_VIDEO, 2, this);
            mHandler.sendMessage(mHandler.obtainMessage(2000, 1, -9999, pkg));
            break;
        default:
            break;
        }
    }

}
