/*
 * Manages one cached video download that several owners can share, tracking its owners, picking
 * one of them as master, running a small task state machine, measuring speed and cost time, and
 * relaying cache events. The constructor places task data in a folder named after the MD5 of the
 * URL and turns on file caching only when enough free space is reported. Event methods copy the
 * owner list under the object lock and then call each owner outside it, so an owner may add or
 * stop itself from inside a callback. Subclasses supply isDownloading and can override the
 * progress, buffer and downloader hooks.
 */
package com.tencent.mtt.video.internal.wc;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.evlabex.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.wc.detect.VideoTypeDetector;
import com.tencent.tbs.video.browser.export.wc.IWonderCacheTask;
import com.tencent.tbs.video.browser.export.wc.IWonderCacheTaskMgr;
import com.tencent.tbs.video.browser.export.wc.IWonderCacheTaskOwner;
import com.evlabex.tencent.common.utils.Md5Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class WonderCacheTaskBase implements IWonderCacheTaskInter {
    protected final static String TAG = "WonderCacheTaskBase";
    protected final static String DL_FILE_SUFFgIX = ".qbdltmp";
    protected final static String CONFIG_FILE_NAME = "config.dat";

    protected final String url;
    protected String jumpUrl;
    protected int httpStatus;
    /**
     * Starts at -1; stop() passes this value as both sizes to onCacheCompletion and getConfig
     * saves it.
     */
    protected long contentLength = -1;
    /**
     * Owners added through addOwner hold no duplicates and no null; most changes happen while
     * holding this object's lock.
     */
    protected List<IWonderCacheTaskOwner> owners = new LinkedList<IWonderCacheTaskOwner>();
    /**
     * The owner whose priority drives adjustDownloader; it is set to null once the last owner
     * stops.
     */
    protected IWonderCacheTaskOwner master;
    protected int mInDownloaderModel = 0;
    protected long mCostTime = 0;
    protected boolean mUserFileCache = true;
    protected String mVideoCacheDir; // 下载文件的根目录
    protected String mFileDownloadFolder; // 下载文件所在文件夹
    protected File cacheDir;
    protected String mCachePath; // mVideoCacheDir + "/." + MD5(url)，以url的MD5为名的任务缓存目录
    protected VideoTypeDetector mVideoTypeDetector;

    protected long lastCheckBufferSizeTime;

    private long mCompletionTime; // 本次下载完成的时间(SystemClock.elapsedRealtime)
    private long mConnectTime; // 本次下载连接建立的时间(SystemClock.elapsedRealtime)
    protected long mStartTime;
    /**
     * Speed sampling state for updateCurrentSpeed: a last-sample time of 0 marks the first sample,
     * and -1 means no speed is known yet.
     */
    private long mLastCalSpeedTime = 0L;
    private int mCurrentSpeed = -1;
    private int mAverageSpeed = -1;
    private long mLastDownloadedSize = 0L;
    protected long mLastestConnectTime = -1L;
    protected Map<String, String> mRequestHeader = new HashMap<String, String>();  // header
    protected IQQBrowserContext mQBContext = null;
    protected IWonderCacheTaskMgr mWonderCacheMgr = null;

    protected long minBuffer = -1;
    protected long maxBuffer = -1;
    protected boolean mStoppedByCheckBuffer = false;

    /**
     * Only pause(...) or resume(true) can move it out of State_Pause_NETWORKCHANGED; setState
     * leaves that value alone.
     */
    private IWonderCacheTask.TaskState mState;
    protected boolean mSupportResume;
    protected String mReferer = "";
    protected String mCookie = "";
    protected boolean mIsRefererExists = false;
    protected String mFileName;

    private int mErrorCode = 0;
    private String mErrorMsg;
    private Bundle mExtraData;

    protected int mDownloadedSegments;
    protected int mNumOfSegments;

    /**
     * A new task starts paused with resume support on; this constructor builds no cache path or
     * folder.
     */
    public WonderCacheTaskBase(final IQQBrowserContext qBContext, String url) {
        mQBContext = qBContext;
        this.url = url;

        mSupportResume = true;
        mState = IWonderCacheTask.TaskState.State_Pause;
    }

    /**
     * The cache path is the root folder plus "/." plus the URL's MD5, so with root "/v" the task
     * folder is "/v/.<md5>"; the same URL always maps to the same folder.
     */
    public WonderCacheTaskBase(final IQQBrowserContext qBContext, String url, String finalFile, String finalFileFolder) {
        this(qBContext, url);
        mFileName = finalFile;
        mVideoCacheDir = finalFileFolder;
        mCachePath = mVideoCacheDir + "/." + Md5Utils.getMD5(url);
        cacheDir = new File(mCachePath);

        mStartTime = System.currentTimeMillis();

        if(!TextUtils.isEmpty(mVideoCacheDir)) {
            File qbFolder = new File(mVideoCacheDir);
            if(!qbFolder.exists()) {
                LogUtils.d(TAG, "root cachedir not exists:" + mVideoCacheDir);
                qbFolder.mkdirs();
            }
        }

        // canUseSdcardFreeSpace reads mVideoCacheDir, so it has to run after that field is
        // assigned above; if the task folder cannot be created, the task starts in State_Failed.
        mUserFileCache = canUseSdcardFreeSpace();
        if (mUserFileCache && !cacheDir.exists() && !cacheDir.mkdirs()) {
            LogUtils.d(TAG, "create cachedir failed:" + cacheDir);
            mState = IWonderCacheTask.TaskState.State_Failed;
        } else {
            LogUtils.d(TAG, "mUserFileCache:" + mUserFileCache + ", cachedir:" + mCachePath);
        }
    }

    @Override
    public synchronized void addOwner(final IWonderCacheTaskOwner callback) {
        if (!owners.contains(callback)) {
            if(callback != null) {
                owners.add(callback);
            }
        }

        int percent = getProgress();
        long downloadedSize = getDownloadedSize();
        int bufferPercent = getBufferedPercent();

        if (callback != null) {
            callback.onCacheProgress(this, percent, downloadedSize, bufferPercent);

            if(callback.getPriority() == 0) {
                checkResumeBuffer();
            }

            // 不使用文件缓存时通知新的owner
            if (!isUseFileCache()) {
                callback.onCacheError(this, -21051, "");
            }
        }
    }

    /**
     * Hook for subclasses; the base version always reports true.
     */
    protected synchronized boolean checkResumeBuffer() {
        return true;
    }

    @Override
    public void setVideoRate(int rate, int minDuration, int maxDuration) {
    }

    public void setFinalCacheFile(String file) {
        mFileName = file;
    }

    public void setFinalCacheFolder(String fileFoler) {
        mFileDownloadFolder = fileFoler;
    }



    @Override
    public boolean start() {
        boolean bRet = true;

        setState(IWonderCacheTask.TaskState.State_Downloading);
        mStartTime = System.currentTimeMillis();

        if (!isUseFileCache()) {
            if (master == null) {
                setState(IWonderCacheTask.TaskState.State_Failed);
                bRet = false;
            } else {
                if(!master.canMemoryCache()) {
                    setState(IWonderCacheTask.TaskState.State_Failed);
                    bRet = false;
                }
            }
        }
        return bRet;
    }

    /**
     * Cost time is brought up to date first, so the saved config includes the time of the run
     * still going on.
     */
    protected boolean writeConfigFile() {
        if (!isUseFileCache()) {
            return false;
        }

        updateCostTime();
        WonderCacheTaskConfig config = getConfig();
        LogUtils.d(TAG, "writeConfigFile costTime =" + mCostTime / 1000 + "s");
        File cf = new File(mCachePath, CONFIG_FILE_NAME);
        return config.writeConfigFile(cf);
    }

    protected WonderCacheTaskConfig getConfig() {
        WonderCacheTaskConfig config = new WonderCacheTaskConfig();
        config.mUrl = this.url;
        config.mContentLength = contentLength;
        config.mNumOfSegments = mNumOfSegments;
        config.mInDownloaderModel = mInDownloaderModel;
        config.mDownloadedSize = getDownloadedSize();
        config.mDownloadedSegments = mDownloadedSegments;
        config.mCostTime = mCostTime;
        config.mReferer = mReferer;
        config.mCookie = mCookie;
        return config;
    }

    @Override
    public synchronized void setAsMaster(IWonderCacheTaskOwner callback) {
        if (callback != null && master != callback) {
            if (master == null || master.getPriority() <= callback.getPriority()) {
                master = callback;
                if (!owners.contains(callback)) {
                    addOwner(callback);
                }

                adjustDownloader();
            }
        }
    }

    protected void adjustDownloader() {
    }

    @Override
    public final String getUrl() {
        return url;
    }

    @Override
    public final String getJumpUrl() {
        return jumpUrl;
    }

    @Override
    public final int getHttpStatus() {
        return httpStatus;
    }

    public final void setHttpStatus(int sts) {
        this.httpStatus = sts;
    }

    @Override
    public long getReadPos() {
        return -1L;
    }

    @Override
    public final long getContentLength() {
        return contentLength;
    }

    @Override
    public final boolean isSupportResume() {
        return mSupportResume;
    }

    @Override
    public int updateCurrentSpeed() {
        long curTime = System.currentTimeMillis();
        long calPeriod = curTime - mLastCalSpeedTime;

        if (calPeriod >= 500) {
            long bufferedSize = getDownloadedSize();
            if (mLastCalSpeedTime != 0L && isDownloading()) {
                long diffSize = bufferedSize - mLastDownloadedSize;
                mCurrentSpeed = (int) (diffSize * 1000 / calPeriod);
                // If the int cast gives zero or less even though bytes arrived, the raw byte
                // difference is used instead.
                if (mCurrentSpeed <= 0 && diffSize > 0) {
                    mCurrentSpeed = (int) diffSize;
                }
            } else {
                mCurrentSpeed = -1;
            }
            mLastCalSpeedTime = curTime;
            mLastDownloadedSize = bufferedSize;
        }
        return mCurrentSpeed;
    }

    public int getProgress() {
        return 0;
    }

    @Override
    public long getCostTime() {
        return mCostTime;
    }

    /**
     * Time is added in every state except State_Pause, including State_Pause_NETWORKCHANGED. For
     * example, with mStartTime at 1000 and now at 4000, 3000 ms are added and the start is moved
     * up to 4000.
     */
    public void updateCostTime() {
        if(mState != IWonderCacheTask.TaskState.State_Pause) {
            mCostTime += System.currentTimeMillis() - mStartTime;
            mStartTime = System.currentTimeMillis();
        }
    }

    @Override
    public long getLastestConnectTime() {
        return mLastestConnectTime;
    }

    @Override
    public String getCurrentIV() {
        return "";
    }

    @Override
    public IWonderCacheTask.TaskState getState() {
        return mState;
    }

    /**
     * While the state is State_Pause_NETWORKCHANGED this call is ignored, even for Completed or
     * Failed.
     */
    protected synchronized void setState(IWonderCacheTask.TaskState state) {
        LogUtils.d(TAG, "setState:" + state + ", oldState:" + mState);
        if(mState != IWonderCacheTask.TaskState.State_Pause_NETWORKCHANGED) {
            mState = state;
        }
    }

    @Override
    public synchronized void pause(boolean networkChanged) {
        LogUtils.d(TAG, "pause:" + networkChanged + ", oldState:" + mState);
        if(mState != IWonderCacheTask.TaskState.State_Pause_NETWORKCHANGED) {
            if(networkChanged) {
                mState = IWonderCacheTask.TaskState.State_Pause_NETWORKCHANGED;
            } else {
                mState = IWonderCacheTask.TaskState.State_Pause;
            }
        }
    }

    @Override
    public synchronized void resume(boolean resumeAll) {
        if(mState == IWonderCacheTask.TaskState.State_Pause_NETWORKCHANGED) {
            if(resumeAll) {
                mState = IWonderCacheTask.TaskState.State_Downloading;
            }
        } else {
            mState = IWonderCacheTask.TaskState.State_Downloading;
        }
    }

    public abstract boolean isDownloading();

    @Override
    public final boolean isUseFileCache() {
        return mUserFileCache;
    }

    /**
     * Returns true only when switching from file cache to memory-only; returns false when the
     * value is unchanged or when file caching is turned on.
     */
    public final boolean setUserFileCache(boolean isUserFileCache) {
        boolean bRet = false;
        if (mUserFileCache == isUserFileCache) {
            return false;
        }
        if (isUserFileCache) {
            bRet = false;
        } else {
            bRet = true;
        }
        mUserFileCache = isUserFileCache;
        return bRet;
    }

    /**
     * Both picture methods always throw UnsupportedOperationException.
     */
    @Override
    public final long seekForPic(int seg, long segPos, int origin) {
        throw new UnsupportedOperationException("unimplement now");
    }

    @Override
    public final int fillBufferForPic(byte[] b, int size) {
        throw new UnsupportedOperationException("unimplement now");
    }

    @Override
    public final boolean stop(IWonderCacheTaskOwner callback) {
        LogUtils.d(TAG, "stop:" + callback);

        synchronized (this) {
            if (owners.contains(callback)) {
                owners.remove(callback);
                // 更新master的逻辑
                if (master == callback && owners.isEmpty() == false) {
                    master = selectMaster();
                    adjustDownloader();
                }
                // No owner, stop.
                if (owners.isEmpty()) {
                    LogUtils.d(TAG, "stop, no owner, stop The " + this);
                    master = null;
                    stop();
                    return true;
                } else {
                    // 删除Callback后有可能导致整个文件完成
                    if(isComplete()) {
                        onCacheCompletion(contentLength, contentLength, false);
                    }
                }
            }
            return false;
        }
    }

    /**
     * Uses a strict less-than, so among owners with equal top priority the first one in the list
     * wins; returns null for an empty list.
     */
    private IWonderCacheTaskOwner selectMaster() {
        IWonderCacheTaskOwner newMaster = null;
        for (IWonderCacheTaskOwner own : owners) {
            if (newMaster == null) newMaster = own;
            else if (newMaster.getPriority() < own.getPriority()) newMaster = own;
        }
        return newMaster;
    }

    // 处理Callback的通用
    public final void onCacheInfo() {
        final List<IWonderCacheTaskOwner> tempowners;
        synchronized (this) {
            tempowners = new LinkedList<IWonderCacheTaskOwner>(owners);
        }
        // Callbacks run on a copy of the list, outside the lock.
        for (final IWonderCacheTaskOwner owner : tempowners) {
            owner.onCacheInfo(this);
        }

        // The connect time set here is the start point that getAverageSpeed measures from.
        mConnectTime = SystemClock.elapsedRealtime();

        // Takes a first speed sample so that later calls have a starting point.
        updateCurrentSpeed();
    }

    protected void onCacheError(int retcode, String reason) {
        final List<IWonderCacheTaskOwner> tempowners;
        synchronized (this) {
            tempowners = new LinkedList<IWonderCacheTaskOwner>(owners);
        }

        for (final IWonderCacheTaskOwner owner : tempowners) {
            owner.onCacheError(this, retcode, reason);
        }
    }

    protected void onCacheCompletion(long csize, long bufSize, boolean retBytesChanged) {
        final List<IWonderCacheTaskOwner> tempowners;
        synchronized (this) {
            tempowners = new LinkedList<IWonderCacheTaskOwner>(owners);
            // The state is set under the lock before any owner is told, so owners already see
            // State_Completed during the callback, unless a network-changed pause keeps the old
            // state.
            setState(IWonderCacheTask.TaskState.State_Completed);
        }

        for (final IWonderCacheTaskOwner owner : tempowners) {
            owner.onCacheCompletion(this, csize, bufSize, retBytesChanged);
        }

        // Once this is set, getAverageSpeed measures up to the completion time instead of up to
        // now.
        mCompletionTime = SystemClock.elapsedRealtime();
    }

    public void onCacheProgress(int percent, long segmentCount, int cacheFileCount) {
        final List<IWonderCacheTaskOwner> tempowners;
        synchronized (this) {
            tempowners = new LinkedList<IWonderCacheTaskOwner>(owners);
        }

        for (final IWonderCacheTaskOwner owner : tempowners) {
            owner.onCacheProgress(this, percent, segmentCount, cacheFileCount);
        }
    }

    /**
     * File caching needs more than 100*1024*1024 = 104857600 free bytes at the cache root.
     */
    public boolean canUseSdcardFreeSpace(){
        return (mQBContext.getDownloadSdcardFreeSpace(mVideoCacheDir) > 100*1024*1024);
    }

    /**
     * Priority 0 is the same value that makes addOwner start a buffer check.
     */
    protected boolean hasDownloadTaskOwner() {
        for (int i = 0; i < owners.size(); ++i) {
            if (owners.get(i).getPriority() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies dataSize bytes from offset in the input file into the output file, which is truncated
     * first. Any exception gives false, and all four streams are closed either way.
     */
    protected static boolean transferOneSeg(File segInputFile,
            File segOutputFile, long offset, long dataSize) {
        boolean bRet = false;

        FileInputStream fis = null;
        FileChannel inChannel = null;
        FileOutputStream fos = null;
        FileChannel outChannel = null;
        try {
            fis = new FileInputStream(segInputFile);
            inChannel = fis.getChannel();
            fos = new FileOutputStream(segOutputFile);
            outChannel = fos.getChannel();
            inChannel.transferTo(offset, dataSize, outChannel);
            bRet = true;
        } catch (Exception e) {
            e.printStackTrace();
            bRet = false;
        } finally {
            try {
                if (inChannel != null) inChannel.close();
                if (outChannel != null) outChannel.close();
                if (fis != null) fis.close();
                if (fos != null) fos.close();
            } catch (Exception e) { /* ignore */}
        }
        return bRet;
    }

    /**
     * When a referer is marked as existing, an incoming Referer is dropped and the saved Referer
     * and Cookie are put back in. Otherwise both values are taken from the new map, so a missing
     * key sets them to null.
     */
    public void setHeader(Map<String, String> headerMap) {
        if(headerMap != null && !headerMap.isEmpty()) {
            mRequestHeader.putAll(headerMap);

            if(mIsRefererExists) {
                mRequestHeader.remove("Referer");

                if(!TextUtils.isEmpty(mReferer)) {
                    mRequestHeader.put("Referer", mReferer);
                }
                if(!TextUtils.isEmpty(mCookie)) {
                    mRequestHeader.put("Cookie", mCookie);
                }
            } else {
                mReferer = headerMap.get("Referer");
                mCookie = headerMap.get("Cookie");
            }
        }
    }

    public void setVideoTypeDetector(VideoTypeDetector det) {
        mVideoTypeDetector = det;
    }

    public synchronized void onCacheTaskReady() {
        // Unlike the other event methods, owners are called here while the lock is held.
        List<IWonderCacheTaskOwner> ownerList = new LinkedList<IWonderCacheTaskOwner>(owners);
        for (IWonderCacheTaskOwner own : ownerList) {
            own.onWonderCacheTaskCreated(this);
        }
    }

    protected int getRetCodeWhenNoData() {
        // Maps the state to a code: -5 for a network-changed pause, -2 for failed, 0 otherwise.
        return (getState() == IWonderCacheTask.TaskState.State_Pause_NETWORKCHANGED) ? -5 : ((getState() == IWonderCacheTask.TaskState.State_Failed) ? -2 : 0);
    }


    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    /**
     * 把cache过程中的错误状态通知给owns
     */
    public void notifyCacheStatusInfo(int code, String msg, Bundle extra) {
        // These values are kept so that notifyCacheErrorStatus sends the same code, message and
        // extras to owners.
        mErrorCode = code;
        mErrorMsg = msg;
        mExtraData = extra;
        notifyCacheErrorStatus();
    }

    public void notifyCacheErrorStatus() {
        // The live list is walked under the lock, so an owner must not add or stop itself during
        // this callback.
        synchronized (this) {
            for (IWonderCacheTaskOwner owner : owners) {
                owner.onCacheStatusInfo(mErrorCode, mErrorMsg, mExtraData);
            }
        }
    }

    public void notifyDataReceived(int byteCount) {
        // Called for each chunk received; each owner gets the byte count, with the lock held.
        synchronized (this) {
            for (IWonderCacheTaskOwner owner : owners) {
                owner.onDataReceived(byteCount);
            }
        }
    }

    @Override
    public int getAverageSpeed() {
        int averageSpeed;
        long curTime = SystemClock.elapsedRealtime();
        long calPeriod = (mCompletionTime > 0L)?(mCompletionTime - mConnectTime):(curTime - mConnectTime);
        if (calPeriod > 0) {
            long bufferedSize = getDownloadedSize();
            averageSpeed = (int)(bufferedSize * 1000 / calPeriod);
        } else {
            averageSpeed = 0;
        }
        return averageSpeed;
    }

    public File getTaskCacheDir(){
        return cacheDir;
    }

    /**
     * The final file name set by the four-argument constructor or by setFinalCacheFile.
     */
    public String getTaskFileName(){
        return mFileName;
    }
}
