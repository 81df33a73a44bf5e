/*
 * Collects app log calls and routes each one, by the current output device, to logcat, to a plain
 * appended file, or to buffered per-level files. File work travels as Messages to a FileLogHandler
 * on a low-priority HandlerThread, which init() creates only once the device is set above console.
 * Push-mode entries first gather in a static queue; once it holds more than 200, the next entry
 * hands the whole queue to the handler. The handler formats the lines, groups them by level, and
 * compresses each level's text into an hourly rotated file once it passes 10,240 characters.
 * startLog and stopLog gate and close that path, pauseLog and resumeLog hold back handoffs, and
 * writeLeftLogWhenStop flushes whatever remains.
 */
package com.evlabex.tencent.common.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Static-only logging facade; the device, level mask, tag pattern and start/pause flags are plain
 * static fields read by every logging call.
 */
public class LogUtils {
    private static final String TAG = "LogUtils";

    /**
     * Level codes; isValidLevel maps level n to bit n-1 of logLevel, and LOG_OFF shares the value
     * 0 with LOG_NULL, which setIsLogged uses to mean no output.
     */
    private final static int LOG_OFF = 0;
    private final static int LOG_NULL = 0;
    private final static int LOG_DEBUG = 1;
    private final static int LOG_INFO = 2;
    private final static int LOG_WARN = 3;
    private final static int LOG_ERROR = 4;

    public final static boolean FILE_LOGABLE = true;

    /**
     * 日志输出设备: LogCat设备，定义为1
     */
    public final static int LOG_CONSOLE = 1;

    /**
     * 日志输出设备: 日志文件设备，定义为2
     */
    public final static int LOG_FILE = 2;

    /**
     * 日志输出设备: 日志文件设备和 LogCat，定义为3
     */
    public final static int LOG_BOTH = 3;
    /*
     * 日志输出设备: 通用打点上报
     */
    public final static int LOG_BEACON = 5;

    /**
     * 日志输出设备: push日志文件和 LogCat，定义为4
     */
    public final static int LOG_PUSH = 4;
    /*
     * 日志输出设备: 性能打点
     */
    public final static int LOG_PERFORMANCE = 6;
    /**
     * 当前日志输出设备
     */
    private static int logDevice = 1;

    /**
     * 日志缓存大小
     */
    public static final int BUFFERED_WRITE_STR_LENGTH = 10 * 1024;
    /**
     * One hour in milliseconds; a per-level push file whose name timestamp is at least this old is
     * closed and replaced on a later write.
     */
    public static final int LOG_CUT_TIME_LIMIT = 3600 * 1000;
    /**
     * This counts queued LogData entries, not characters: once the queue holds more than 200, the
     * next push entry triggers a handoff.
     */
    private final static int BUFFERED_MESSAGE_STR_LENGTH = 200;
    /**
     * Push file names are this prefix, '_', the level, '_', a yyyyMMddHHmmss timestamp and
     * ".qlog"; getTimeFromLogFileName relies on the timestamp sitting between the last '_' and the
     * last '.'.
     */
    public final static String LOG_FILENAME_PREFIX = "qb_com.tencent.mtt_main";
    /**
     * Message.what codes dispatched in FileLogHandler.handleMessage.
     */
    public final static int TYPE_PUSH_LOG = 0;
    public final static int TYPE_OLD_LOG = 1;
    public final static int TYPE_CHECK_LOG = 2;
    public final static String PUSH_LOG_DIR = ".pushLog";
    public final static long SINGLE_LOG_FILE_LENGTH_LIMIT = 5 * 1024 * 1024;

    /**
     * rangeAndZipLogFilesByDay keeps only files whose names contain this text, which also matches
     * its own ".zip" outputs.
     */
    public final static String LOG_FILE_SUFFIX = "log.dat";

    /**
     * Age limit, in days, that rangeAndZipLogFilesByDay applies to the timestamp at the front of a
     * file name.
     */
    private final static int KEEP_RECENT_LOG_DAY = 15;
    private final static String EXT_ZIP = ".zip";
    private final static String FILE_QLOG = "qlog";
    private final static String FILE_LOG = "log.dat";
    /**
     * One pattern serves three jobs: creating push file names, reading them back for hourly
     * rotation, and dating files for cleanup, so changing it changes all three.
     */
    private final static SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * Null until init() succeeds; writers that find it null call init() and drop their own entry.
     */
    private static FileLogHandler fileLog = null; // file log

    /**
     * Start marks for startTiming and printCostTime, keyed by caller-chosen strings.
     */
    private static Map<String, Long> timeMap = new HashMap<>();
    /**
     * Bit mask of enabled levels for push logging: 63 is binary 111111, so levels 1 through 6 pass
     * isValidLevel.
     */
    public static int logLevel = 63;

    /**
     * Regular expression that a tag must fully match for E and e(tag, Throwable) to reach the file
     * in console mode; null disables that path.
     */
    public static String tagPattern = null;

    /**
     * 自定义的log是否开启标志，false表示关闭，true表示开启
     */
    public static boolean isLogStart = false;
    /**
     * While true, push entries still queue but are never handed to the handler, so the queue grows
     * until resumeLog.
     */
    public static boolean isLogPause = false;

    public static HandlerThread looperThread = null;
    /**
     * When true, log prefixes each message with the file, line and method of the frame two levels
     * above it.
     */
    public static boolean sLogLocation = false;

    /**
     * Push entries waiting for handoff; writeToPushLog swaps in a fresh queue after handing this
     * one over, so the handler's queue receives no later additions.
     */
    private static ConcurrentLinkedQueue<LogData> messageLogBufferQueue = new ConcurrentLinkedQueue<LogData>();

    static {
        // Java runs static initializers in textual order, so this call happens before timeFmt and
        // atomicLongSeq are assigned, and init must not use them. With the default console device
        // it creates nothing.
        init();
    }

    /**
     * Runs on the log HandlerThread and owns per-level buffers, files and streams for push logs,
     * plus one appended stream for the plain log file. Its synchronized methods share this
     * instance's lock with the synchronized(fileLog) blocks in the outer class.
     */
    private static class FileLogHandler extends Handler {
        /**
         * Read once at construction; when false, handleMessage drops every message.
         */
        private boolean hasSDCard = true;
        /**
         * These three maps are keyed by log level, giving each level its own file, open stream and
         * pending text.
         */
        private Map<Integer, FileOutputStream> logOutputMap = new HashMap<Integer, FileOutputStream>();
        private Map<Integer, File> logFileMap = new HashMap<Integer, File>();
        private Map<Integer, StringBuffer> logDataBufferMap = new HashMap<Integer, StringBuffer>();
        private File logOldFile;
        private FileOutputStream logOldOutput;
        /**
         * Separator byte written after each compressed block in a per-level file.
         */
        private byte[] enter = "\n".getBytes();

        public FileLogHandler(Looper looper) {
            super(looper);
            hasSDCard = FileUtils.hasSDcard();
        }

        public void checkLogFileExistOrCreate() {
            checkLogFileExistOrCreateAction();
        }

        /**
         * Opens the plain log file in append mode once; failures are printed and leave
         * logOldOutput null for getOldLogOutput to retry.
         */
        public void checkLogFileExistOrCreateAction() {
            // push log不再存储到老的log.dat中
            if (logDevice != LOG_PUSH && logOldFile == null) {
                logOldFile = getOldLogFile();
                try {
                    logOldFile.createNewFile();
                    logOldOutput = new FileOutputStream(logOldFile, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // what 0 carries a queue of LogData, 1 carries the five fields packed by writeToLog,
            // and 2 only opens the plain file.
            if (hasSDCard) {
                int what = msg.what;
                switch (what) {
                    case TYPE_PUSH_LOG:
                        writeTypePushLog(msg, what);
                        break;
                    case TYPE_OLD_LOG:
                        writeTypeLog(msg, what);
                        break;
                    case TYPE_CHECK_LOG:
                        checkLogFileExistOrCreateAction();
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * Each entry is formatted, and its level's buffer is compressed and written only when it
         * already exceeds 10,240 characters before the new text is appended. A buffer can
         * therefore end up longer than the limit, and its text stays in memory until a later entry
         * or writeLeftLogWhenStop flushes it.
         */
        private synchronized void writeTypePushLog(Message msg, int what) {
            Object[] objs = (Object[]) msg.obj;
            ConcurrentLinkedQueue<LogData> bufferedLogQueue = (ConcurrentLinkedQueue<LogData>) objs[0];
            Iterator<LogData> iterator = bufferedLogQueue.iterator();
            while (iterator.hasNext()) {
                LogData logData = iterator.next();
                StringBuffer logBuffer = getLogStrFromLogData(logData);

                int levelNum = logData.level;
                StringBuffer logDataBuffer = getLogDataBuffer(levelNum);
                if (logBuffer != null) {
                    if (logDataBuffer.length() > LogUtils.BUFFERED_WRITE_STR_LENGTH) {
                        try {
                            // A compression or write failure is printed and the buffer keeps its
                            // text, because setLength(0) in zipAndDesLog comes after the write.
                            zipAndDesLog(logDataBuffer, levelNum);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    logDataBuffer.append(logBuffer);
                }
            }
        }

        /**
         * Lazily creates the per-level buffer, with the same logic as getHandlerLogDataBuffer in
         * the outer class.
         */
        private StringBuffer getLogDataBuffer(int levelNum) {
            StringBuffer logDataBuffer = logDataBufferMap.get(levelNum);
            if (logDataBuffer == null) {
                logDataBuffer = new StringBuffer();
                logDataBufferMap.put(levelNum, logDataBuffer);
            }
            return logDataBuffer;
        }

        /**
         * Builds one output line per non-empty line of the message, each with the same
         * tab-separated prefix: date and time to the second with three-digit milliseconds, hex
         * thread id, two-digit level, tag and sequence number. A message "a\n\nb" yields two
         * lines, since the empty middle piece is skipped.
         */
        public StringBuffer getLogStrFromLogData(LogData logData) {
            long tick = logData.time;
            long tid = logData.tid;
            int level = logData.level;
            String tag = logData.tag;
            String log_raw = logData.log;
            long seq = logData.seq;
            timeFmt.set(tick);
            // Java's % keeps the dividend's sign, so a negative tick gives negative millis; adding
            // 1000 maps, for example, -1250 % 1000 = -250 to 750.
            long millis = tick % 1000;
            millis += ((millis < 0) ? 1000 : 0);

            String pre = String.format("%s.%03d\t%s\t%02d\t%s\t%s\t",
                    timeFmt.format("%Y-%m-%d %H:%M:%S"),
                    millis,
                    Long.toHexString(tid), level, tag, Long.toString(seq));
            StringBuffer log = new StringBuffer();
            for (String l : log_raw.split("\\n")) {
                if (l != null && l.length() > 0) {
                    log.append(pre).append(l).append("\n");
                }
            }
            return log;
        }

        /**
         * Same formatting as getLogStrFromLogData but without a sequence number, and written
         * straight to the plain log file with no buffering or compression. Any failure, including
         * a bad cast, is printed and the entry is lost.
         */
        private void writeTypeLog(Message msg, int what) {
            try {
                Object[] objs = (Object[]) msg.obj;
                String log_raw = (String) objs[0];
                Long tick = (Long) objs[1];
                Long tid = (Long) objs[2];
                Integer level = (Integer) objs[3];
                String tag = (String) objs[4];
                timeFmt.set(tick);
                long millis = tick % 1000;
                millis += ((millis < 0) ? 1000 : 0);
                String pre = String.format("%s.%03d\t%s\t%02d\t%s\t",
                        timeFmt.format("%Y-%m-%d %H:%M:%S"),
                        millis, Long.toHexString(tid), level, tag);

                StringBuffer log = new StringBuffer();

                for (String l : log_raw.split("\\n")) {
                    if (l != null && l.length() > 0) {
                        log.append(pre).append(l).append("\n");
                    }
                }

                if (log != null) {
                    byte[] logData = log.toString().getBytes();
                    getOldLogOutput().write(logData, 0, logData.length);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        /**
         * Compresses the whole buffer with ZipUtils, appends one newline byte, writes the result
         * to the level's current file and only then empties the buffer. The file thus becomes a
         * series of compressed blocks, each followed by a newline.
         */
        public void zipAndDesLog(StringBuffer logDataBuffer, int levelNum) throws Exception {
            byte[] zippededLogStrBytes = ZipUtils.compressString(logDataBuffer.toString());
            byte[] encryptedLogStrBytes = zippededLogStrBytes;
            byte[] logDataBytes = new byte[encryptedLogStrBytes.length + enter.length];
            System.arraycopy(encryptedLogStrBytes, 0, logDataBytes, 0, encryptedLogStrBytes.length);
            System.arraycopy(enter, 0, logDataBytes, encryptedLogStrBytes.length, enter.length);

            getLogOutput(levelNum).write(logDataBytes, 0, logDataBytes.length);
            logDataBuffer.setLength(0);
        }

        /**
         * Reopens the plain log file in append mode when the first open failed; a null logOldFile
         * makes the constructor throw, which writeTypeLog catches.
         */
        FileOutputStream getOldLogOutput() throws Exception {
            if (logOldOutput == null) {
                logOldOutput = new FileOutputStream(logOldFile, true);
            }
            return logOldOutput;
        }

        /**
         * createLogFile returns null when the push directory is unavailable, and that null is
         * cached like any other file.
         */
        private File cacheNewLogFile(int levelNum) {
            File logFile = createLogFile(levelNum);
            logFileMap.put(levelNum, logFile);
            return logFile;
        }

        /**
         * A missing or deleted file gets a new one, and an open stream is closed and replaced with
         * a fresh file when its file's name time is an hour or more old. When no stream is open
         * yet, the current file is reopened even if expired, and rotation happens on a later call.
         * For example, a file named at 10:00:00 keeps receiving writes until the first write at or
         * after 11:00:00.
         */
        private FileOutputStream getLogOutput(int levelNum) throws FileNotFoundException {
            boolean isFileChange = false;
            File logFile = logFileMap.get(levelNum);
            if (logFile == null || !logFile.exists()) {
                logFile = cacheNewLogFile(levelNum);
                isFileChange = true;
            }
            boolean isValidHourTime = isValidLogTimeByHour(logFile);
            FileOutputStream logOutput = logOutputMap.get(levelNum);
            if (logOutput == null || !isValidHourTime || isFileChange) {
                if (logOutput != null) {
                    try {
                        logOutput.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    logFile = cacheNewLogFile(levelNum);
                }
                logOutput = cacheNewLogOutput(levelNum, logFile);
            }
            return logOutput;
        }

        private FileOutputStream cacheNewLogOutput(int levelNum,
                                                   File logFile) throws FileNotFoundException {
            FileOutputStream logOutput = new FileOutputStream(logFile, true);
            logOutputMap.put(levelNum, logOutput);
            return logOutput;
        }

        /**
         * Returns true unless the file exists and its name time is at least LOG_CUT_TIME_LIMIT in
         * the past; a missing file counts as valid.
         */
        private boolean isValidLogTimeByHour(File logFile) {
            if (logFile != null && logFile.exists()) {
                String fileName = logFile.getName();
                long fileNameTime = getTimeFromLogFileName(fileName);
                if (System.currentTimeMillis() - fileNameTime >= LOG_CUT_TIME_LIMIT) {
                    return false;
                }
            }
            return true;
        }

        /**
         * For a name "P_4_T.qlog" this parses T. A parse failure returns 0, which reads as a very
         * old file and forces rotation.
         */
        private long getTimeFromLogFileName(String fileName) {
            int start = fileName.lastIndexOf("_");
            int end = fileName.lastIndexOf(".");
            String timeStr = fileName.substring(start + 1, end);
            long ret = 0L;
            try {
                ret = dateFormatter.parse(timeStr).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return ret;
        }
    }

    /**
     * Returns true only on an actual change; a second call while paused returns false.
     */
    public static synchronized boolean pauseLog() {
        boolean res = false;
        if (!isLogPause) {
            isLogPause = true;
            res = true;
        }
        return res;
    }

    /**
     * Clears each level's cached file before unpausing, so the next write to each level opens a
     * new file instead of appending to the one used before the pause.
     */
    public static synchronized boolean resumeLog() {
        boolean res = false;
        if (isLogPause) {
            refreshLogFileMap();
            isLogPause = false;
            res = true;
        }
        return res;
    }

    /**
     * Sets values to null rather than removing keys; since no key changes, iterating the key set
     * stays valid.
     */
    private static void refreshLogFileMap() {
        if (fileLog != null) {
            Set<Integer> keys = fileLog.logFileMap.keySet();
            Iterator<Integer> iterator = keys.iterator();
            while (iterator.hasNext()) {
                Integer level = iterator.next();
                fileLog.logFileMap.put(level, null);
            }
        }
    }

    /**
     * Only enables push logging and the console-mode throwable path; files and streams are opened
     * lazily on later writes.
     */
    public static synchronized void startLog() {
        if (!isLogStart) {
            isLogStart = true;
        }
    }

    /**
     * Closes every per-level stream under the handler's lock, so the close cannot interleave with
     * a batch in writeTypePushLog. Queued push entries are not written here; writeLeftLogWhenStop
     * does that.
     */
    public static synchronized void stopLog() {
        if (isLogStart) {
            isLogStart = false;
            closeOutputStream();
        }
    }

    private static void closeOutputStream() {
        if (fileLog != null) {
            synchronized (fileLog) {
                Set<Integer> keys = fileLog.logOutputMap.keySet();
                Iterator<Integer> iterator = keys.iterator();
                while (iterator.hasNext()) {
                    Integer level = iterator.next();
                    FileOutputStream output = fileLog.logOutputMap.get(level);
                    if (output != null) {
                        try {
                            output.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                fileLog.logOutputMap.clear();
            }
        }
    }

    /**
     * Flushes memory on the calling thread. Entries in the current queue are formatted into their
     * level buffers, then every level buffer, even an empty one, is compressed and written. Queues
     * already handed to the handler are processed there. If no handler exists yet, this only calls
     * init.
     */
    public static void writeLeftLogWhenStop() {
        if (fileLog != null) {
            synchronized (fileLog) {
                Iterator<LogData> iterator = messageLogBufferQueue.iterator();
                while (iterator.hasNext()) {
                    LogData logData = iterator.next();
                    StringBuffer logBuffer = fileLog.getLogStrFromLogData(logData);

                    int levelNum = logData.level;
                    StringBuffer logDataBuffer = getHandlerLogDataBuffer(levelNum);
                    logDataBuffer.append(logBuffer);
                }
                Set<Integer> keys = fileLog.logDataBufferMap.keySet();
                Iterator<Integer> iterator1 = keys.iterator();
                while (iterator1.hasNext()) {
                    Integer level = iterator1.next();
                    try {
                        fileLog.zipAndDesLog(fileLog.logDataBufferMap.get(level), level);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Cleared after the writes, so a later call does not write these entries again.
                messageLogBufferQueue.clear();
            }
        } else {
            init();
        }
    }

    private static StringBuffer getHandlerLogDataBuffer(int levelNum) {
        StringBuffer logDataBuffer = fileLog.logDataBufferMap.get(levelNum);
        if (logDataBuffer == null) {
            logDataBuffer = new StringBuffer();
            fileLog.logDataBufferMap.put(levelNum, logDataBuffer);
        }
        return logDataBuffer;
    }

    /**
     * Resolves to log.dat in the app directory from FileUtils, or null when that directory is
     * missing; no file is created here.
     */
    public static File getOldLogFile() {
        File ret = null;
        File qqBrowserDir = FileUtils.getQQBrowserDir();
        if (qqBrowserDir != null && qqBrowserDir.exists()) {
            ret = new File(qqBrowserDir, FILE_LOG);
        }
        return ret;
    }

    /**
     * Creates an empty file, named with the prefix, level and current second, in the push log
     * directory. Two calls in the same second for one level give the same name, and createNewFile
     * then leaves the existing file. Returns null when the directory is unavailable.
     */
    public static File createLogFile(int level) {
        File ret = null;
        File pushLogDir = getPushLogDir();
        if (pushLogDir != null && pushLogDir.exists()) {
            String logFileName = LOG_FILENAME_PREFIX + '_' + level + '_' + dateFormatter.format(System.currentTimeMillis()) + "." + FILE_QLOG;
            ret = new File(pushLogDir, logFileName);
            try {
                ret.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * t, d, i, w and e all forward to log with the current device; only push mode checks the level
     * against logLevel.
     */
    public static void t(String tag, String msg) {
        log(LOG_INFO, tag, msg, logDevice);
    }

    public static void t(String tag, String msg, int level) {
        log(level, tag, msg, logDevice);
    }

    public static void d(String tag, String msg) {
        log(LOG_DEBUG, tag, msg, logDevice);
    }

    public static void i(String tag, String msg) {
        log(LOG_INFO, tag, msg, logDevice);
    }

    public static void w(String tag, String msg) {
        log(LOG_WARN, tag, msg, logDevice);
    }

    public static void e(String tag, String msg) {
        log(LOG_ERROR, tag, msg, logDevice);
    }

    /**
     * Writes nothing to logcat: it queues an error-level push entry, and only in push mode after
     * startLog.
     */
    public static void logcat(String tag, String msg) {
        if (logDevice == LOG_PUSH && LogUtils.isLogStart) {
            writeToPushLog(LOG_ERROR, tag, msg);
        }
    }

    /**
     * Always writes to logcat. The file copy uses level code 69, and in console mode it needs
     * logLevel of at least 4 and a tag that fully matches tagPattern, without checking isLogStart.
     */
    public static void E(String tag, String msg) {
        Log.e(tag, msg);
        if (logDevice == LOG_FILE || logDevice == LOG_BOTH) {
            writeToLog(69, tag, msg, TYPE_OLD_LOG);
        } else if (logDevice == LOG_CONSOLE && logLevel >= LOG_ERROR && tag != null
                && tagPattern != null && tag.matches(tagPattern)) {
            writeToLog(69, tag, msg, TYPE_OLD_LOG);
        }
    }

    /**
     * Frame 1 of a fresh stack trace is the method that called e, so its class and line are logged
     * with the throwable. Unlike E, the console-mode file path here also requires startLog.
     */
    public static void e(String tag, Throwable e) {
        if (e != null) {
            StackTraceElement[] stacks = new Throwable().getStackTrace();
            String callerPosition = null;
            if (stacks.length > 1) {
                StringBuffer sb = new StringBuffer();
                sb.append("class : " + stacks[1].getClassName())
                        .append("; line : " + stacks[1].getLineNumber());
                callerPosition = sb.toString();
            }
            Log.e(tag, callerPosition, e);
            if (logDevice == LOG_FILE || logDevice == LOG_BOTH
                    || (logDevice == LOG_CONSOLE
                    && isLogStart
                    && logLevel >= LOG_ERROR && tag != null
                    && tagPattern != null && tag.matches(tagPattern))) {
                writeToLog(69, tag, callerPosition + "\n"
                        + Log.getStackTraceString(e), TYPE_OLD_LOG);
            }
        }
    }

    /**
     * Routes by device: console goes only to logcat, both to logcat and the plain file, file only
     * to the plain file, and push to logcat plus the push queue. Beacon and any other value
     * produce nothing. A null message becomes "NULL MSG".
     */
    public static void log(int level, String tag, String msg, int device) {
        if (msg == null) msg = "NULL MSG";

        if(sLogLocation) {
            // Frame 0 is this method and frame 1 its direct caller, so index 2 is the caller of a
            // wrapper such as d or i; a direct call to log records its caller's caller instead.
            StackTraceElement stk = (new Throwable()).fillInStackTrace().getStackTrace()[2];
            msg = String.format("[%s,%d,%s] %s", stk.getFileName(), stk.getLineNumber(), stk.getMethodName(), msg);
        }

        switch (device) {
            case LOG_CONSOLE:
                Log.d(tag, msg);
                break;
            case LOG_BOTH:
                Log.d(tag, msg);
                writeToLog(level, tag, msg, TYPE_OLD_LOG);
                break;
            case LOG_FILE:
                writeToLog(level, tag, msg, TYPE_OLD_LOG);
                break;
            case LOG_BEACON:
                break;
            case LOG_PUSH:
                Log.d(tag, msg);
                writeToPushLog(level, tag, msg);
                break;
            default:
                break;
        }
    }

    /**
     * Works like log but uses level code 68 for file output and has no push or beacon handling.
     */
    public static void d(String tag, String msg, int device) {
        if (msg == null) msg = "NULL MSG";
        switch (device) {
            case LOG_CONSOLE:
                Log.d(tag, msg);
                break;
            case LOG_BOTH:
                Log.d(tag, msg);
                writeToLog(68, tag, msg, TYPE_OLD_LOG);
                break;
            case LOG_FILE:
                writeToLog(68, tag, msg, TYPE_OLD_LOG);
                break;

        }
    }

    /**
     * The caller passes a new Exception created at the point of interest; its top frame supplies
     * the class, method and line, logged under the "TimeStamp" tag with an optional step prefix.
     */
    public static void timeStamp(Exception exception, String step) {
        StackTraceElement stackTraceElement = exception.getStackTrace()[0];// 获得当前行堆栈信息
        String className = stackTraceElement.getClassName();
        String methodName = stackTraceElement.getMethodName();
        int lineNum = stackTraceElement.getLineNumber();
        Log.d("TimeStamp", (step == null ? "" : (step + "-"))
                + className + "." + methodName + "():" + lineNum);
    }

    /**
     * Packs the message, time, thread id, level and tag for the handler's plain-file path. When
     * the handler is missing it calls init, and this entry is dropped.
     */
    private static void writeToLog(int level, String tag, String log, int type) {
        if (fileLog != null) {
            long now = System.currentTimeMillis();
            long tid = Thread.currentThread().getId();
            Message msg = fileLog.obtainMessage();
            msg.obj = new Object[]{log, now, tid, level, tag};
            msg.what = type;
            fileLog.sendMessage(msg);
        } else {
            init();
        }
    }

    /**
     * Hands the whole queue object to the handler thread, so the caller must stop adding to it
     * afterwards, which writeToPushLog does by swapping in a new queue.
     */
    private static void writePushBufferedToLog(ConcurrentLinkedQueue<LogData> mesageBufferQueue) {
        if (fileLog != null) {
            Message msg = fileLog.obtainMessage();
            msg.obj = new Object[]{mesageBufferQueue};
            msg.what = TYPE_PUSH_LOG;
            fileLog.sendMessage(msg);
        } else {
            init();
        }
    }

    /**
     * Synchronized so the size check, handoff and swap happen as one step relative to other
     * pushes. Example: with 201 entries queued and no pause, the next call hands those 201 over
     * and its own entry starts the new queue.
     */
    private static synchronized void writeToPushLog(int level, String tag, String log) {
        if (isValidLevel(logLevel, level) && isLogStart) {
            if (messageLogBufferQueue.size() > BUFFERED_MESSAGE_STR_LENGTH && !isLogPause) {
                writePushBufferedToLog(messageLogBufferQueue);
                messageLogBufferQueue = new ConcurrentLinkedQueue<LogData>();
            }
            messageLogBufferQueue.add(new LogData(log, System.currentTimeMillis(), level, tag, Thread.currentThread().getId()));
        }
    }

    /**
     * Level n tests bit n-1. With the default 63, level 4 gives 1<<3 = 8 and 8 & 63 = 8, so it
     * passes, while level 7 gives 64 & 63 = 0 and fails.
     */
    private static boolean isValidLevel(int logLevel, int log_level) {
        return ((1 << (log_level - 1)) & logLevel) > 0;
    }

    /**
     * 是否支持日志输出
     */
    public static boolean getIsLogged() {
        return logDevice != LOG_NULL;
    }

    /**
     * false selects LOG_NULL, which log routes to no output; true resets the device to console,
     * dropping any file or push setting.
     */
    public static void setIsLogged(boolean isLogged) {
        if (isLogged) {
            logDevice = LOG_CONSOLE;
        } else {
            logDevice = LOG_NULL;
        }
    }

    /**
     * 初始化log模式和日志文件
     */
    public static boolean init() {
        // Builds the handler at most once and only for devices above console; getLooper waits
        // until the thread's looper exists. The plain file check then runs on the calling thread,
        // not the handler thread.
        if (fileLog == null && (logDevice > LOG_CONSOLE)) {
            try {
                looperThread = new HandlerThread("LogUtils-Handler-Thread");
                looperThread.setPriority(Thread.MIN_PRIORITY);
                looperThread.start();
                fileLog = new FileLogHandler(looperThread.getLooper());
                if (FileUtils.hasSDcard()) {
                    fileLog.checkLogFileExistOrCreate();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return fileLog == null ? false : true;
    }

    /**
     * Returns the push log directory inside the app directory, created on demand, or null when the
     * app directory is missing.
     */
    public static File getPushLogDir() {

        File ret = null;
        File qqBrowserDir = FileUtils.getQQBrowserDir();
        if (qqBrowserDir != null && qqBrowserDir.exists()) {
            ret = new File(qqBrowserDir, PUSH_LOG_DIR);
            if (!ret.exists()) {
                ret.mkdirs();
            }
        }

        return ret;
    }

    /**
     * 清除超过保留天数的日志，并按需压缩其余日志
     */
    public static void rangeAndZipLogFilesByDay(final boolean needZipLog) {
        File pushLogDir = getPushLogDir();
        if (pushLogDir != null && pushLogDir.exists()) {
            // Filters by names containing "log.dat", so ".zip" outputs named after such files also
            // match.
            File[] logFiles = pushLogDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.contains(LOG_FILE_SUFFIX);
                }
            });
            if (logFiles != null && logFiles.length > 0) {
                Arrays.sort(logFiles, new Comparator<File>() {
                    @Override
                    public int compare(File left, File right) {
                        if (left != null && left.getName() != null && right != null && right.getName() != null) {
                            return left.getName().compareTo(right.getName());
                        }
                        return 0;
                    }
                });

                File logFile;
                int logFilesLength = logFiles.length;
                for (int i = 0; i < logFilesLength; i++) {
                    logFile = logFiles[i];
                    // Empty files are skipped entirely: neither deleted nor zipped.
                    if (logFile.length() > 0) {
                        String rawFileName = logFile.getName();
                        // The text before the first '.' must be a yyyyMMddHHmmss timestamp; the
                        // filter's "log.dat" guarantees a '.' exists.
                        String dateStr = rawFileName.substring(0, rawFileName.indexOf("."));
                        Date logDate;
                        try {
                            logDate = dateFormatter.parse(dateStr);
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                            // An unparsable name is dated now, so it is kept and never deleted for
                            // age.
                            logDate = new Date();
                        }
                        // 15 days is 1,296,000,000 ms; the 1000L makes the last multiplication
                        // long.
                        if (System.currentTimeMillis() - logDate.getTime() > KEEP_RECENT_LOG_DAY * 24 * 60 * 60 * 1000L) {
                            logFile.delete();
                            continue;
                        }

                        // Files already zipped only go through the age check, and needZipLog false
                        // limits the pass to deleting old files.
                        if (logFile.getName().endsWith(EXT_ZIP) || !needZipLog)
                            continue;

                        boolean zipSuccess = true;
                        // The archive sits next to the source, named with its full path plus
                        // ".zip"; the original is deleted only when compress did not throw.
                        File destFile = new File(logFile.getAbsoluteFile() + EXT_ZIP);
                        try {
                            ZipUtils.compress(logFile, destFile);
                        } catch (Exception e) {
                            zipSuccess = false;
                            e.printStackTrace();
                        } finally {
                            if (zipSuccess) {
                                logFile.delete();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends one line to the given path whenever FileUtils reports a card; a path that cannot be
     * opened is ignored.
     */
    public static void writeLog(String file, String log) {
        if (FileUtils.hasSDcard()) {
            try {
                File logFile = new File(file);

                PrintWriter printWriter = new PrintWriter(new FileOutputStream(
                        logFile, true));
                printWriter.println(log);
                printWriter.flush();
                printWriter.close();
            } catch (FileNotFoundException e) {
                e.getMessage();
            }
        }
    }

    /**
     * 速度打点: 记录key对应的起始时间
     */
    public static void startTiming(String key) {
        long currTime = System.currentTimeMillis();
        timeMap.put(key, currTime);
    }

    /**
     * Logs the milliseconds since the key's last mark, then moves the mark to now, so repeated
     * calls measure successive intervals: startTiming at 1,000 then printCostTime at 1,250 logs
     * 250. A key never started counts from 0. Output goes through d, so it follows the current
     * device.
     */
    public static void printCostTime(String TAG, String msg, String key) {
        long lastTime = 0;
        if (timeMap.containsKey(key)) {
            Long lt = timeMap.get(key);
            if (lt != null) {
                lastTime = lt.longValue();
            }
        }
        long currTime = System.currentTimeMillis();
        d(TAG, msg + ", cost time:" + (currTime - lastTime));
        timeMap.put(key, currTime);
    }


    public static int getLogDevice() {
        return logDevice;
    }

    /**
     * Creating the handler is left to the first file write or push handoff after this, which calls
     * init; the data carried by that call is not written.
     */
    public static void setLogDevice(int logDevice) {
        LogUtils.logDevice = logDevice;
    }

    /**
     * Shared formatter for message timestamps, set to each entry's time just before formatting.
     */
    static Time timeFmt = new Time();

    /**
     * One queued push entry; seq comes from a process-wide counter, so entries are numbered in
     * creation order even within one millisecond.
     */
    static
    class LogData {
        public String log;
        public long time;
        public int level;
        public String tag;
        public long tid;
        public long seq;

        public LogData(String log, long time, int level, String tag, long tid) {
            super();
            this.log = log;
            this.time = time;
            this.level = level;
            this.tag = tag;
            this.tid = tid;
            this.seq = atomicLongSeq.getAndAdd(1);
        }
    }

    /**
     * Starts at 0; each LogData takes the current value and advances it by one.
     */
    public static AtomicLong atomicLongSeq = new AtomicLong(0);
}
