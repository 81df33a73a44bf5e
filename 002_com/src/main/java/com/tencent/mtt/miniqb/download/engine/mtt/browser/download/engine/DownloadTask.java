/*
 * Runs one download on the calling thread and keeps its row in the provider table in step. doRun
 * clears the run state, drops earlier progress when it cannot be resumed, opens the file and
 * starts the downloaders, either one open-ended downloader or one per unfinished stored section.
 * Downloader threads call back into firstSectionComeBack, addDownloadedSize and
 * downloaderFireEvent, which wake the write loop. That loop drains each section's buffer queue
 * into the file, reads the downloaders' statuses and saves positions about once a second.
 * finishRun then waits for the downloader threads, sums the written bytes, picks the final status
 * and stores the whole row; mSections' monitor guards the sections and downloaders, and mRunLock
 * guards the status and the loop's sleep.
 */
package com.tencent.mtt.miniqb.download.engine.mtt.browser.download.engine;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.evlabex.tencent.common.http.MttResponse;
import com.evlabex.tencent.common.utils.StringUtils;
import com.evlabex.tencent.mtt.base.task.Task;
import com.evlabex.tencent.mtt.base.task.TaskObserver;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;
import com.tencent.mtt.miniqb.download.engine.downloadprovider.DownloadproviderHelper;
import com.tencent.mtt.miniqb.download.engine.downloadprovider.QBDownloadService;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * One download: a row of the provider's {@code download} table and, while it runs, the engine
 * that fetches it. The first downloader asks for the whole file; when its answer tells the size
 * and that ranges work, the file is split into up to three sections, each fetched by its own
 * {@link HttpDownloader}. This task writes what they receive into the file at the right place,
 * keeps the sections' positions in its row (so a paused task resumes from the bytes on disk) and
 * tells {@link DownloadEventManager} of each change of state.
 *
 * <p>Status: 0 waiting, 1 started, 2 downloading, 3 completed, 5 failed, 6 paused; requests to the
 * download service: 8 delete, 9 delete with the file, 10 restart, 11 pause.
 */
public class DownloadTask extends Task implements TaskObserver {
    static final String TAG = "DownloadTask";

    /** "bytes start-end/total" of a Content-Range header. */
    public static final Pattern CONTENT_RANGE_PATTERN = Pattern.compile("bytes\\s+(\\d+)-(\\d+)/(\\d+)");

    /** Runs the tasks; pauses a task whose downloader lost the network. */
    public static QBDownloadService sDownloadTaskManager;

    /**
     * Bits of mFlag, stored in the flag column and tested by the is...Task getters.
     */
    public static final int FLAG_HIDDEN = 0x20;
    public static final int FLAG_PRE_DOWNLOAD = 0x40;
    public static final int FLAG_START_ON_WIFI = 0x80;
    public static final int FLAG_BACK_AUTO = 0x100;
    public static final int FLAG_APPOINTMENT = 0x200;
    public static final int FLAG_XUNLEI = 0x400;
    /**
     * 131072 is 0x20000; the constructor ORs it in from isPost, and rows loaded later keep it
     * through the flag column.
     */
    public static final int FLAG_POST = 131072;

    /**
     * Bits of mExtFlag (ext_flag column), set and cleared through setExtFlag, which also stores
     * the column when asked.
     */
    static final long EXT_FLAG_SHOW_TOAST = 1;
    static final long EXT_FLAG_AUTO_INSTALL = 2;
    static final long EXT_FLAG_FILE_SIZE_REAL = 4;
    static final long EXT_FLAG_PAUSED_BY_NO_WIFI = 8;
    static final long EXT_FLAG_RANGE_NOT_SUPPORTED = 16;
    static final long EXT_FLAG_INSTALLED = 32;

    /** Files at least this big are fetched in several sections at once. */
    static final long MIN_DIVIDE_SIZE = 256 * 1024;
    /**
     * Also caps how many section column sets fromContentValues reads, matching startpos1..3,
     * endpos1..3 and writepos1..3.
     */
    static final int MAX_SECTIONS = 3;

    /**
     * -1 for a task with no row yet; persist then writes nothing.
     */
    public int mTaskId;
    public String mFileName;
    public String mFileFolderPath;
    public boolean mFlagChanged = false;
    public DownloadOperations mDownloadOps = new DownloadOperations();

    final Context mContext;
    String mUrl;
    String mOriginalUrl;
    /**
     * Cleared at the start of each run and set through setDownloaderDownloadDataUrl.
     */
    volatile String mDownloaderDataUrl;
    volatile long mTotalSize;
    /**
     * Grows with each addDownloadedSize, and is rebuilt from the sections' write positions at the
     * start and end of a run, which drops bytes received but never written.
     */
    volatile long mDownloadedSize;
    /**
     * Taken from the first answer; when false, the next run deletes the file and starts from byte
     * 0.
     */
    boolean mSupportResume;
    String mReferer;
    int mFlag;
    long mExtFlag;
    long mCreateTime;
    long mDoneTime;
    long mCostTime;
    String mETag;
    String mAnnotation;
    String mAnnotationExt;
    String mPackageName;
    String mVersionName;
    String mIconUrl;
    String mCookie;
    String mChannel;
    String mChannelPkgName;
    String mRetryUrls;
    long mSaveFlowSize;
    int mApkType;
    String mPostData;
    boolean mForground = true;

    /** Sections as stored in the row: start, end, write position. */
    final List<DownloadSection> mSections = new ArrayList<DownloadSection>();
    /**
     * The current run's downloaders, guarded by mSections' monitor like the sections; readers copy
     * the list before using it.
     */
    final List<HttpDownloader> mDownloaders = new ArrayList<HttpDownloader>();
    /**
     * Entries of downloaderId:pos; appended by addDivideRunPos, logged when the run ends and
     * cleared when the next run starts.
     */
    final StringBuilder mDivideRunPos = new StringBuilder();
    /**
     * Guards mStatus between setStatus and finishRun, and is the monitor the write loop sleeps on
     * and wakeUp notifies.
     */
    private final Object mRunLock = new Object();
    /**
     * Set by firstSectionComeBack and cleared once the first downloader is notified; the write
     * loop will not end while it is set.
     */
    private volatile boolean mDetectPending = false;
    /**
     * The downloader of a fresh start that asks for the whole file; null when a run resumes stored
     * sections.
     */
    private HttpDownloader mDetectDownloader;
    /**
     * Time of the last progress report; read and written under this object's monitor.
     */
    private long mLastFireTime = 0;

    public DownloadTask(Context context, int taskId, String url, String fileName, String fileFolderPath,
                        long downloadedSize, long totalSize, boolean supportResume, String referer, int flag,
                        boolean isPost) {
        mContext = context;
        mTaskId = taskId;
        mUrl = url;
        mFileName = fileName;
        mFileFolderPath = fileFolderPath;
        mDownloadedSize = downloadedSize;
        mTotalSize = totalSize;
        mSupportResume = supportResume;
        mReferer = referer;
        // The POST bit is ORed in, so a flag that already holds it keeps it when isPost is false.
        mFlag = flag | (isPost ? FLAG_POST : 0);
        // The chained copy constructor below removes this registration again.
        addObserver(DownloadEventManager.getInstance());
    }

    /** A detached copy of the task's row (for reports that must not see later changes). */
    public DownloadTask(DownloadTask task) {
        // Passes isPost false, but the POST bit still comes across inside task.mFlag. Sections,
        // downloaders, mPostData and mDownloadOps are not copied, so the copy starts with none.
        this(task.mContext, task.mTaskId, task.mUrl, task.mFileName, task.mFileFolderPath, task.mDownloadedSize,
                task.mTotalSize, task.mSupportResume, task.mReferer, task.mFlag, false);
        // Undoes the hub registration made by the chained constructor, so this copy is not
        // registered with it.
        removeObserver(DownloadEventManager.getInstance());
        mStatus = task.mStatus;
        mErrorCode = task.mErrorCode;
        mOriginalUrl = task.mOriginalUrl;
        mDownloaderDataUrl = task.mDownloaderDataUrl;
        mExtFlag = task.mExtFlag;
        mCreateTime = task.mCreateTime;
        mDoneTime = task.mDoneTime;
        mCostTime = task.mCostTime;
        mETag = task.mETag;
        mAnnotation = task.mAnnotation;
        mAnnotationExt = task.mAnnotationExt;
        mPackageName = task.mPackageName;
        mVersionName = task.mVersionName;
        mIconUrl = task.mIconUrl;
        mCookie = task.mCookie;
        mChannel = task.mChannel;
        mChannelPkgName = task.mChannelPkgName;
        mRetryUrls = task.mRetryUrls;
        mSaveFlowSize = task.mSaveFlowSize;
        mApkType = task.mApkType;
    }

    /** Builds a task from a row of the download table. */
    public static DownloadTask fromContentValues(Context context, ContentValues cv) {
        // Missing or non-numeric columns fall back to defaults: id -1 (no row), supportresume 1,
        // sizes and flag 0.
        DownloadTask task = new DownloadTask(context, intOf(cv, "id", -1), cv.getAsString("url"),
                cv.getAsString("filename"), cv.getAsString("filefolderpath"), longOf(cv, "downloadedsize", 0),
                longOf(cv, "totalsize", 0), intOf(cv, "supportresume", 1) != 0, cv.getAsString("referer"),
                intOf(cv, "flag", 0), false);
        task.mStatus = (byte) intOf(cv, "status", 0);
        task.mCreateTime = longOf(cv, "createdate", 0);
        task.mDoneTime = longOf(cv, "donedate", 0);
        task.mCostTime = longOf(cv, "costtime", 0);
        task.mETag = cv.getAsString("etag");
        task.mAnnotation = cv.getAsString("annotation");
        task.mAnnotationExt = cv.getAsString("annotationext");
        task.mPackageName = textOf(cv, "extend_1");
        task.mIconUrl = textOf(cv, "extend_3");
        task.mCookie = textOf(cv, "extend_4");
        task.mChannel = textOf(cv, "extend_5");
        task.mChannelPkgName = textOf(cv, "extend_7");
        task.mSaveFlowSize = longOf(cv, "extend_8", 0);
        task.mRetryUrls = textOf(cv, "extend_9");
        task.mVersionName = textOf(cv, "versionname");
        task.mApkType = intOf(cv, "second_extend_1", 0);
        task.mOriginalUrl = cv.getAsString("second_extend_6");
        task.mDownloaderDataUrl = cv.getAsString("second_extend_7");
        task.mErrorCode = intOf(cv, "second_extend_2", 0);
        task.mExtFlag = longOf(cv, "ext_flag", 0);
        // A null or colon-less value leaves no pending operation.
        task.mDownloadOps.databaseToObject(cv.getAsString("download_operations"));
        // At most three sections are built, so threadnum 5 still gives three. A missing endpos
        // reads as -1 (size unknown) and a missing writepos as the start, meaning nothing was
        // written.
        int threads = intOf(cv, "threadnum", 0);
        for (int i = 0; i < threads && i < MAX_SECTIONS; i++) {
            long start = StringUtils.parseLong(cv.getAsString("startpos" + (i + 1)), 0);
            long end = StringUtils.parseLong(cv.getAsString("endpos" + (i + 1)), -1);
            long write = StringUtils.parseLong(cv.getAsString("writepos" + (i + 1)), start);
            task.mSections.add(new DownloadSection(i, start, end, write));
        }
        return task;
    }

    /** The task's whole row, as the provider stores it. */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("id", mTaskId);
        cv.put("url", mUrl);
        cv.put("filename", mFileName);
        cv.put("filefolderpath", mFileFolderPath);
        cv.put("totalsize", mTotalSize);
        cv.put("downloadedsize", mDownloadedSize);
        cv.put("status", mStatus);
        cv.put("supportresume", mSupportResume ? 1 : 0);
        cv.put("createdate", mCreateTime);
        cv.put("donedate", mDoneTime);
        cv.put("costtime", mCostTime);
        cv.put("referer", mReferer == null ? "" : mReferer);
        cv.put("flag", mFlag);
        cv.put("etag", mETag);
        cv.put("annotation", mAnnotation);
        cv.put("annotationext", mAnnotationExt);
        cv.put("extend_1", mPackageName);
        cv.put("extend_3", mIconUrl);
        cv.put("extend_4", mCookie);
        cv.put("extend_5", mChannel);
        cv.put("extend_7", mChannelPkgName);
        cv.put("extend_8", mSaveFlowSize);
        cv.put("extend_9", mRetryUrls);
        cv.put("versionname", mVersionName);
        cv.put("second_extend_1", mApkType);
        cv.put("second_extend_2", mErrorCode);
        cv.put("second_extend_6", mOriginalUrl);
        cv.put("second_extend_7", mDownloaderDataUrl);
        cv.put("ext_flag", mExtFlag);
        // An empty string when no operation is pending, which databaseToObject reads back as none.
        cv.put("download_operations", mDownloadOps.objectToDatabase());
        // Reads the sections under their lock, so a split in progress in firstSectionComeBack is
        // never stored half done.
        putSections(cv);
        return cv;
    }

    /**
     * Column numbers come from each section's index plus one, so section 0 goes to startpos1,
     * endpos1 and writepos1. Positions are stored as strings, as fromContentValues parses them.
     */
    void putSections(ContentValues cv) {
        synchronized (mSections) {
            cv.put("threadnum", mSections.size());
            for (DownloadSection s : mSections) {
                int n = s.mCurrentIndex + 1;
                cv.put("startpos" + n, String.valueOf(s.getSectionStartPos()));
                cv.put("endpos" + n, String.valueOf(s.getCurrentSectionEndPos()));
                cv.put("writepos" + n, String.valueOf(s.getWritePos()));
            }
        }
    }

    /**
     * A missing key, or a value that cannot be read as a number, gives def.
     */
    private static int intOf(ContentValues cv, String key, int def) {
        Integer v = null;
        try {
            v = cv.getAsInteger(key);
        } catch (Exception e) {
            // not a number
        }
        return v == null ? def : v;
    }

    private static long longOf(ContentValues cv, String key, long def) {
        Long v = null;
        try {
            v = cv.getAsLong(key);
        } catch (Exception e) {
            // not a number
        }
        return v == null ? def : v;
    }

    /** Text columns that default to 0 in the table read as empty while unset. */
    private static String textOf(ContentValues cv, String key) {
        String v = cv.getAsString(key);
        return v == null || "0".equals(v) ? null : v;
    }

    /** Writes the given columns of this task's row (nothing while the task is not added yet). */
    void persist(ContentValues cv, boolean notify) {
        // A task without a row (id -1) lives only in memory.
        if (mTaskId == -1) {
            return;
        }
        // The id column picks the row to update.
        cv.put("id", mTaskId);
        DownloadproviderHelper.updateTask(cv, notify);
    }

    /**
     * With persist false the caller changes only the field in memory. Long and Integer values keep
     * their type and anything else is stored as its string form.
     */
    void persist(String column, Object value, boolean persist) {
        if (!persist) {
            return;
        }
        ContentValues cv = new ContentValues();
        if (value == null) {
            cv.putNull(column);
        } else if (value instanceof Long) {
            cv.put(column, (Long) value);
        } else if (value instanceof Integer) {
            cv.put(column, (Integer) value);
        } else {
            cv.put(column, value.toString());
        }
        persist(cv, false);
    }

    private void setExtFlag(long bit, boolean on, boolean persist) {
        // With mExtFlag 24, switching bit 8 off gives 16, and switching it on again gives 24. The
        // whole mask is stored, not just the bit.
        mExtFlag = on ? (mExtFlag | bit) : (mExtFlag & ~bit);
        persist("ext_flag", mExtFlag, persist);
    }

    // ---- the run ------------------------------------------------------------------------------

    /**
     * A status the download service acts on (0, 8..11) is stored and the service is told; a
     * running task is not moved back to "downloading" while such a request is pending.
     */
    @Override
    public void setStatus(byte status) {
        // A progress report (2) that comes after a service request (8 or higher) is dropped, so
        // the request stays in mStatus for finishRun to read.
        synchronized (mRunLock) {
            if (status == 2 && mStatus >= 8) {
                return;
            }
            mStatus = status;
        }
        ContentValues cv = new ContentValues();
        cv.put("status", status);
        // Statuses 1, 2, 3, 5 and 6 are stored with notify false.
        persist(cv, status == 0 || status >= 8);
    }

    /** Tells the observers that something else than the status changed (e.g. installed). */
    public void fireExtEvent() {
        DownloadEventManager.getInstance().onTaskExtEvent(this);
    }

    /** Runs the whole download on the calling thread (the download service gives it one). */
    @Override
    public void doRun() {
        // Feeds mCostTime, which adds up the time of every run of the task.
        long startTime = System.currentTimeMillis();
        // Run state is cleared first, so a restart after a failure or a pause does not inherit the
        // previous run's cancel, error or data URL.
        mCanceled = false;
        mErrorCode = 0;
        mDownloaderDataUrl = null;
        mDivideRunPos.setLength(0);
        // Status 1 is stored before the observers are told, so they read the new value.
        setStatus((byte) 1);
        fireObserverEvent();
        File folder = new File(mFileFolderPath);
        folder.mkdirs();
        File file = new File(folder, mFileName);
        // Any of three cases throws earlier progress away: the server gave no resume, the partial
        // file is gone, or ranges were found not to work. Otherwise the stored sections resume
        // from their write positions.
        if (!mSupportResume || !file.exists() || isRangeNotSupported()) {
            resetSections();
        }
        RandomAccessFile raf = null;
        try {
            // Mode rw creates a missing file and keeps existing bytes, so resumed sections write
            // into the partial file.
            raf = new RandomAccessFile(file, "rw");
            startDownloaders();
            runWriteLoop(raf);
        } catch (IOException e) {
            LogUtils.d(TAG, "file error " + e);
            // Error 27 marks a file failure; finishRun turns a non-zero error into status 5 unless
            // a pause or another service request is pending.
            mErrorCode = 27;
            // Stops the downloaders, since no loop is left to drain their buffers.
            cancelDownloaders();
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    // closed
                }
            }
        }
        // Runs after the file is closed, so the final status counts only bytes that reached disk.
        finishRun(startTime);
    }

    /** Drops what was downloaded so the next run starts from byte 0. */
    public void resetSections() {
        // The ETag is cleared too, so the next first answer sets a fresh one.
        synchronized (mSections) {
            mSections.clear();
        }
        mDownloadedSize = 0;
        mETag = null;
        File file = new File(mFileFolderPath, mFileName);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * The downloaders are built under the sections' lock but started afterwards from a copy, so no
     * thread starts while mSections is held.
     */
    private void startDownloaders() {
        List<HttpDownloader> started = new ArrayList<HttpDownloader>();
        synchronized (mSections) {
            mDownloaders.clear();
            if (mSections.isEmpty()) {
                // A fresh start: one downloader asks for the whole file and tells its size.
                DownloadSection first = new DownloadSection(0, 0, -1, 0);
                mSections.add(first);
                mDetectDownloader = HttpDownloader.createDownloader(this, first, 0);
                mDetectDownloader.mIsDetectDownloader = true;
                mDownloaders.add(mDetectDownloader);
            } else {
                mDetectDownloader = null;
                long written = 0;
                for (DownloadSection s : mSections) {
                    // what was received but not written is fetched again
                    s.dataBuffer().clear();
                    // Length and next position are rebuilt from what reached disk: start 1000 and
                    // write 1500 give length 500 and a next request at 1500.
                    s.mDownloadLen = s.mWritePos - s.mStartPos;
                    written += s.getWritePos() - s.getSectionStartPos();
                    // Complete sections get no downloader; when all are complete the list stays
                    // empty, the loop ends on its first idle pass and finishRun reports
                    // completion.
                    if (!s.isDownloadFinish()) {
                        mDownloaders.add(HttpDownloader.createDownloader(this, s, s.mCurrentIndex));
                    }
                }
                // The downloaded size restarts from the sum of written bytes.
                mDownloadedSize = written;
            }
            started.addAll(mDownloaders);
        }
        for (HttpDownloader d : started) {
            d.start();
        }
    }

    /**
     * The first answer of a fresh start: takes size, ETag and range support from it, and when the
     * file is big enough and ranges work, shortens the first section and starts downloaders for
     * the others. The first downloader waits until this task lets it go on.
     */
    public void firstSectionComeBack(int taskId, String url, MttResponse response) {
        // A missing status code counts as 0, which gives no resume unless Accept-Ranges says
        // bytes.
        int code = response.getStatusCode() == null ? 0 : response.getStatusCode();
        long total = response.getContentLength();
        String contentRange = response.getContentRange();
        // For a partial answer Content-Length is only the range length, so the number after the
        // slash is taken as the file size: "bytes 0-99/5000" gives 5000.
        if (contentRange != null) {
            java.util.regex.Matcher m = CONTENT_RANGE_PATTERN.matcher(contentRange);
            if (m.find()) {
                total = StringUtils.parseLong(m.group(3), total);
            }
        }
        mSupportResume = code == 206 || "bytes".equalsIgnoreCase(response.getHeader("Accept-Ranges"));
        if (!TextUtils.isEmpty(response.getETag())) {
            setETag(response.getETag(), true);
        }
        // A total of 0 or less keeps the old size and leaves the first section open-ended at -1.
        if (total > 0) {
            mTotalSize = total;
        }
        List<HttpDownloader> added = new ArrayList<HttpDownloader>();
        synchronized (mSections) {
            DownloadSection first = mSections.get(0);
            // Split for total 900000: part 300000 and sections 0-299999, 300000-599999 and
            // 600000-899999. The last section takes the division's remainder, so total 900002
            // gives a last section of 600000-900001.
            if (total > 0 && mSupportResume && !isRangeNotSupported() && total >= MIN_DIVIDE_SIZE) {
                long part = total / MAX_SECTIONS;
                // The first downloader keeps its open request; writeBuffers cuts off whatever it
                // receives past this new end.
                first.changeCurrentSectionEndPos(part - 1);
                for (int i = 1; i < MAX_SECTIONS; i++) {
                    long end = i == MAX_SECTIONS - 1 ? total - 1 : (i + 1) * part - 1;
                    DownloadSection s = new DownloadSection(i, i * part, end, i * part);
                    mSections.add(s);
                    HttpDownloader d = HttpDownloader.createDownloader(this, s, i);
                    mDownloaders.add(d);
                    added.add(d);
                }
            } else if (total > 0) {
                first.changeCurrentSectionEndPos(total - 1);
            }
        }
        // The split is stored at once, so a task stopped before the write loop's next save still
        // reloads with all sections.
        ContentValues cv = new ContentValues();
        cv.put("totalsize", mTotalSize);
        cv.put("supportresume", mSupportResume ? 1 : 0);
        putSections(cv);
        persist(cv, false);
        // mNeedGoon is set before mDetectPending, so the value is in place when the write loop
        // sends the release notify.
        mDetectDownloader.mNeedGoon = !mCanceled;
        mDetectPending = true;
        for (HttpDownloader d : added) {
            d.start();
        }
        // Wakes the write loop, so the release and the new downloaders are handled without waiting
        // out the 20 ms sleep.
        wakeUp();
    }

    /** Lets the first downloader go on once it waits (it starts waiting after firstSectionComeBack). */
    private void releaseDetectDownloader() {
        // The notify goes out only once the first downloader's thread is waiting, absent or dead.
        // Until then mDetectPending stays set and each pass tries again, so a notify sent before
        // the wait cannot be lost.
        HttpDownloader d = mDetectDownloader;
        if (!mDetectPending || d == null) {
            return;
        }
        Thread t = d.mThread;
        if (t == null || t.getState() == Thread.State.WAITING || !t.isAlive()) {
            synchronized (d.mDetectDownloaderLock) {
                d.mDetectDownloaderLock.notifyAll();
            }
            mDetectPending = false;
        }
    }

    private void runWriteLoop(RandomAccessFile raf) throws IOException {
        // Keeps row updates to about one a second.
        long lastSave = System.currentTimeMillis();
        while (true) {
            // Each pass releases the first downloader if due, drains the buffers, reads the
            // downloaders' statuses, then ends, saves or sleeps.
            releaseDetectDownloader();
            boolean wrote = writeBuffers(raf);
            boolean allEnded = true;
            boolean failed = false;
            List<HttpDownloader> downloaders;
            synchronized (mSections) {
                downloaders = new ArrayList<HttpDownloader>(mDownloaders);
            }
            for (HttpDownloader d : downloaders) {
                byte s = d.getStatus();
                // Status 5 is failed, 3 and 6 count as ended, and anything else is still running.
                // Only the first failure's error code is kept.
                if (s == 5) {
                    failed = true;
                    if (mErrorCode == 0) {
                        mErrorCode = d.getDownloaderErrorCode();
                    }
                } else if (s != 3 && s != 6) {
                    allEnded = false;
                }
            }
            // One failed downloader stops all the others. mCanceled keeps this from repeating on
            // later passes and stops finishRun from reporting completion.
            if (failed && !mCanceled) {
                mCanceled = true;
                cancelDownloaders();
            }
            // The loop ends only when every downloader has ended, the pass wrote nothing and no
            // release is pending. The extra writeBuffers drains buffers queued after this pass's
            // drain.
            if (allEnded && !wrote && !mDetectPending) {
                writeBuffers(raf);
                break;
            }
            // Stores progress and section positions without notify, so a task stopped mid-run
            // resumes near where it was.
            if (System.currentTimeMillis() - lastSave > 1000) {
                lastSave = System.currentTimeMillis();
                ContentValues cv = new ContentValues();
                cv.put("downloadedsize", mDownloadedSize);
                putSections(cv);
                persist(cv, false);
            }
            // Only an idle pass sleeps; a downloader event, cancel or the first answer ends the 20
            // ms wait early through wakeUp.
            if (!wrote) {
                synchronized (mRunLock) {
                    try {
                        mRunLock.wait(20);
                    } catch (InterruptedException e) {
                        // An interrupt leaves without the final drain; doRun still closes the file
                        // and runs finishRun.
                        return;
                    }
                }
            }
        }
    }

    /** Writes every queued buffer at its place in the file; true when something was written. */
    private boolean writeBuffers(RandomAccessFile raf) throws IOException {
        boolean wrote = false;
        List<DownloadSection> sections;
        synchronized (mSections) {
            sections = new ArrayList<DownloadSection>(mSections);
        }
        // Sections are copied first, so a split that adds sections does not disturb this walk; new
        // sections are drained on the next pass.
        for (DownloadSection s : sections) {
            DownloadDataBuffer.Buffer buffer;
            while ((buffer = s.dataBuffer().pollItem()) != null) {
                int len = buffer.len;
                long end = s.getCurrentSectionEndPos();
                // Bytes past the section's inclusive end are cut off: with end 299999, a 20-byte
                // buffer at 299990 writes 10. A buffer that starts past the end writes nothing but
                // still counts as written.
                if (end != -1 && buffer.mFilePos + len > end + 1) {
                    len = (int) Math.max(0, end + 1 - buffer.mFilePos);
                }
                if (len > 0) {
                    raf.seek(buffer.mFilePos);
                    raf.write(buffer.data, 0, len);
                    // The write position moves only for bytes on disk; it is what the row stores
                    // and where a resume starts again.
                    s.mWritePos = buffer.mFilePos + len;
                }
                // The buffer goes back through recyleBuffer whether or not any of it was written.
                DownloadDataBuffer.recyleBuffer(buffer);
                wrote = true;
            }
        }
        return wrote;
    }

    private void finishRun(long startTime) {
        // downloaders that were stopped may still be in a read: let them end first
        List<HttpDownloader> downloaders;
        synchronized (mSections) {
            downloaders = new ArrayList<HttpDownloader>(mDownloaders);
        }
        for (HttpDownloader d : downloaders) {
            Thread t = d.mThread;
            if (t != null && t != Thread.currentThread()) {
                try {
                    // Waits at most 2 s for each downloader thread, skipping the run's own thread.
                    t.join(2000);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        mCostTime += System.currentTimeMillis() - startTime;
        long written = 0;
        boolean allFinished = true;
        synchronized (mSections) {
            for (DownloadSection s : mSections) {
                // Unwritten buffers are dropped; the next run fetches them again from the write
                // positions.
                s.dataBuffer().clear();
                written += s.getWritePos() - s.getSectionStartPos();
                if (s.getCurrentSectionEndPos() == -1) {
                    // Size unknown: the stream's end is the file's end.
                    if (s.getWritePos() > s.getSectionStartPos() && !mCanceled && mErrorCode == 0) {
                        s.changeCurrentSectionEndPos(s.getWritePos() - 1);
                    }
                }
                if (!s.isDownloadFinish()) {
                    allFinished = false;
                }
            }
        }
        mDownloadedSize = written;
        byte status;
        // The branches are tried in order. Error 8 throws away all progress and stores status 0
        // with notify true, unless a service request is already pending.
        if (mErrorCode == 8 && mStatus < 8) {
            // the file changed on the server since the sections were fetched: start it over
            resetSections();
            mErrorCode = 0;
            status = 0;
        } else if (mErrorCode != 0 && mStatus != 11 && mStatus < 8) {
            status = 5;
        } else if (allFinished && !mSections.isEmpty() && !mCanceled) {
            status = 3;
            mTotalSize = written;
            mDoneTime = System.currentTimeMillis();
            applyOperations();
        } else if (mStatus >= 8 && mStatus != 11) {
            status = mStatus;
        } else {
            status = 6;
        }
        synchronized (mRunLock) {
            mStatus = status;
        }
        // The whole row is written, sections included, with notify only for status 0.
        ContentValues cv = toContentValues();
        persist(cv, status == 0);
        LogUtils.d(TAG, "task " + mTaskId + " ends with " + status + " error " + mErrorCode + " " + mDivideRunPos);
        // Observers are told only of the end states 3, 5 and 6, not of 0 or a pending request.
        if (status == 3 || status == 5 || status == 6) {
            fireObserverEvent();
        }
    }

    /** Renames asked for while the task was running are done once its file is complete. */
    private void applyOperations() {
        if (mDownloadOps.mOperation == DownloadOperations.OP_RENAME && !TextUtils.isEmpty(mDownloadOps.mValue)) {
            rename(mDownloadOps.mValue);
        }
        // The operation is cleared even when the rename fails.
        mDownloadOps.clear();
    }

    private void cancelDownloaders() {
        List<HttpDownloader> downloaders;
        synchronized (mSections) {
            downloaders = new ArrayList<HttpDownloader>(mDownloaders);
        }
        for (HttpDownloader d : downloaders) {
            d.cancel();
        }
        // The first downloader may be waiting for its release; clearing mNeedGoon and notifying
        // makes it leave instead of going on.
        HttpDownloader detect = mDetectDownloader;
        if (detect != null) {
            detect.mNeedGoon = false;
            synchronized (detect.mDetectDownloaderLock) {
                detect.mDetectDownloaderLock.notifyAll();
            }
        }
    }

    /** Pauses a running task: its downloaders stop, what they received is written, status 6. */
    @Override
    public void cancel() {
        // mCanceled makes addDownloadedSize ignore further bytes and keeps finishRun from
        // reporting completion.
        mCanceled = true;
        cancelDownloaders();
        wakeUp();
    }

    private void wakeUp() {
        synchronized (mRunLock) {
            mRunLock.notifyAll();
        }
    }

    /** A downloader's state changed; the run loop reads it. */
    public void downloaderFireEvent(HttpDownloader downloader) {
        wakeUp();
    }

    /** Bytes received by a downloader; progress is told at most once per second. */
    public void addDownloadedSize(int taskId, int len) {
        boolean fire = false;
        if (mCanceled) {
            return;
        }
        // Several downloader threads add at once, so the sum and the report time change under one
        // monitor; only the thread whose add crosses the interval reports.
        synchronized (this) {
            mDownloadedSize += len;
            long now = System.currentTimeMillis();
            if (now - mLastFireTime >= HttpDownloader.FIRE_THREHOLD) {
                mLastFireTime = now;
                fire = true;
            }
        }
        if (fire) {
            DownloadproviderHelper.updateProgress(this);
            // setStatus ignores the 2 while a service request is pending; reading mStatus
            // afterwards skips the event in that case.
            setStatus((byte) 2);
            if (mStatus == 2) {
                fireObserverEvent();
            }
        }
    }

    public void addDivideRunPos(int downloaderId, String pos) {
        synchronized (mDivideRunPos) {
            mDivideRunPos.append(downloaderId).append(':').append(pos).append(';');
        }
    }

    /** Socket timeouts are not retried when the task has other addresses to try. */
    public boolean canRetry() {
        return !TextUtils.isEmpty(mRetryUrls);
    }

    /**
     * This task observes nothing itself; the empty callbacks only satisfy TaskObserver.
     */
    @Override
    public void onTaskCreated(Task task) {
    }

    @Override
    public void onTaskStarted(Task task) {
    }

    @Override
    public void onTaskCompleted(Task task) {
    }

    @Override
    public void onTaskFailed(Task task) {
    }

    @Override
    public void onTaskProgress(Task task) {
    }

    @Override
    public void onTaskExtEvent(Task task) {
    }

    // ---- row fields ---------------------------------------------------------------------------

    public int getDownloadTaskId() {
        return mTaskId;
    }

    @Override
    public String getTaskUrl() {
        return mUrl;
    }

    public String getDownloadUrl() {
        return mUrl;
    }

    public String getOriginalUrl() {
        // Falls back to mUrl while no original URL is set.
        return TextUtils.isEmpty(mOriginalUrl) ? mUrl : mOriginalUrl;
    }

    public String getDownloaderDownloadDataUrl() {
        return mDownloaderDataUrl;
    }

    public void setDownloaderDownloadDataUrl(String url) {
        mDownloaderDataUrl = url;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String name, boolean persist) {
        mFileName = name;
        persist("filename", name, persist);
    }

    public String getFileFolderPath() {
        return mFileFolderPath;
    }

    public long getTotalSize() {
        return mTotalSize;
    }

    public long getDownloadedSize() {
        return mDownloadedSize;
    }

    /** Bytes a second over the last samples the provider keeps. */
    public long getSpeed() {
        return DownloadproviderHelper.getSpeed(mTaskId);
    }

    public boolean getIsSupportResume() {
        return mSupportResume;
    }

    public boolean isRangeNotSupported() {
        return (mExtFlag & EXT_FLAG_RANGE_NOT_SUPPORTED) != 0;
    }

    public void setRangeNotSupported(boolean notSupported) {
        setExtFlag(EXT_FLAG_RANGE_NOT_SUPPORTED, notSupported, true);
    }

    public String getReferer() {
        return mReferer;
    }

    public int getFlag() {
        return mFlag;
    }

    public boolean isHidden() {
        return (mFlag & FLAG_HIDDEN) != 0;
    }

    public boolean isPreDownload() {
        return (mFlag & FLAG_PRE_DOWNLOAD) != 0;
    }

    public boolean isStartOnWifiTask() {
        return (mFlag & FLAG_START_ON_WIFI) != 0;
    }

    public boolean isBackAutoTask() {
        return (mFlag & FLAG_BACK_AUTO) != 0;
    }

    public boolean isAppointmentTask() {
        return (mFlag & FLAG_APPOINTMENT) != 0;
    }

    public boolean isXunleiTask() {
        return (mFlag & FLAG_XUNLEI) != 0;
    }

    public boolean isPostTask() {
        return (mFlag & FLAG_POST) != 0;
    }

    public String getPostData() {
        return mPostData;
    }

    public String getETag() {
        return mETag;
    }

    public void setETag(String eTag, boolean persist) {
        mETag = eTag;
        persist("etag", eTag, persist);
    }

    public boolean isForground() {
        return mForground;
    }

    /**
     * Each current downloader is asked to refresh its thread priority for the new value.
     */
    public void setForground(boolean forground) {
        mForground = forground;
        List<HttpDownloader> downloaders;
        synchronized (mSections) {
            downloaders = new ArrayList<HttpDownloader>(mDownloaders);
        }
        for (HttpDownloader d : downloaders) {
            d.refreshThreadPriority();
        }
    }

    public boolean getIsPausdedByNoWifi() {
        return (mExtFlag & EXT_FLAG_PAUSED_BY_NO_WIFI) != 0;
    }

    public void setPausedByNoWifi(boolean paused, boolean persist) {
        setExtFlag(EXT_FLAG_PAUSED_BY_NO_WIFI, paused, persist);
    }

    public void setExtFlagShowToast(boolean on, boolean persist) {
        setExtFlag(EXT_FLAG_SHOW_TOAST, on, persist);
    }

    public void setExtFlagAutoInstall(boolean on, boolean persist) {
        setExtFlag(EXT_FLAG_AUTO_INSTALL, on, persist);
    }

    public void setExtFlagFileSizeReal(boolean on, boolean persist) {
        setExtFlag(EXT_FLAG_FILE_SIZE_REAL, on, persist);
    }

    public void setInstalled(boolean installed, boolean persist) {
        setExtFlag(EXT_FLAG_INSTALLED, installed, persist);
    }

    public long getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(long time, boolean persist) {
        mCreateTime = time;
        persist("createdate", time, persist);
    }

    public String getAnnotation() {
        return mAnnotation;
    }

    public void setAnnotation(String annotation, boolean persist) {
        mAnnotation = annotation;
        persist("annotation", annotation, persist);
    }

    public void setAnnotationExt(String annotationExt, boolean persist) {
        mAnnotationExt = annotationExt;
        persist("annotationext", annotationExt, persist);
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName, boolean persist) {
        mPackageName = packageName;
        persist("extend_1", packageName, persist);
    }

    public void setVersionName(String versionName, boolean persist) {
        mVersionName = versionName;
        persist("versionname", versionName, persist);
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    /**
     * Unlike the other setters, this one always stores the column.
     */
    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
        persist("extend_3", iconUrl, true);
    }

    public void setCookie(String cookie, boolean persist) {
        mCookie = cookie;
        persist("extend_4", cookie, persist);
    }

    public void setChannel(String channel, boolean persist) {
        mChannel = channel;
        persist("extend_5", channel, persist);
    }

    public void setChannelPkgName(String channelPkgName, boolean persist) {
        mChannelPkgName = channelPkgName;
        persist("extend_7", channelPkgName, persist);
    }

    /**
     * Kept in memory only; toContentValues stores it with the row.
     */
    public void setRetryUrls(String retryUrls) {
        mRetryUrls = retryUrls;
    }

    public void setSaveFlowSize(long size, boolean persist) {
        mSaveFlowSize = size;
        persist("extend_8", size, persist);
    }

    public int getDownloadApkType() {
        return mApkType;
    }

    /**
     * Kept in memory only; toContentValues stores it as second_extend_1.
     */
    public void setDownloadApkType(int type) {
        mApkType = type;
    }

    public boolean isApkFile() {
        // Checks the name's extension only, ignoring case.
        return mFileName != null && mFileName.toLowerCase().endsWith(".apk");
    }

    public boolean isFileExist() {
        return new File(mFileFolderPath, mFileName).exists();
    }

    public boolean isDownloadFileExist() {
        // Needs both the completed status and the file still on disk.
        return mStatus == 3 && isFileExist();
    }

    /** Renames the file on disk and in the task; the caller stores the new name. */
    public boolean rename(String newName) {
        File from = new File(mFileFolderPath, mFileName);
        File to = new File(mFileFolderPath, newName);
        // A missing source counts as success, so only the name in memory changes.
        boolean ok = !from.exists() || from.renameTo(to);
        if (ok) {
            mFileName = newName;
        }
        return ok;
    }

    /** Operations asked for while the task runs, done when it completes (1: rename to the value). */
    public static class DownloadOperations {
        public static final int OP_NONE = 0;
        public static final int OP_RENAME = 1;

        int mOperation = OP_NONE;
        String mValue;

        public void init(int operation, String value) {
            mOperation = operation;
            mValue = value;
        }

        public void clear() {
            mOperation = OP_NONE;
            mValue = null;
        }

        public String objectToDatabase() {
            // Stored as operation:value, so a rename to a.pdf becomes "1:a.pdf".
            return mOperation == OP_NONE ? "" : mOperation + ":" + mValue;
        }

        void databaseToObject(String s) {
            clear();
            // Text before the first colon is the operation and the rest is the value, which may
            // hold colons. A leading colon, or no colon at all, gives no operation.
            int colon = s == null ? -1 : s.indexOf(':');
            if (colon > 0) {
                mOperation = StringUtils.parseInt(s.substring(0, colon), OP_NONE);
                mValue = s.substring(colon + 1);
            }
        }
    }
}
