/*
 * Debug logger that, when DEBUG_LOG_ENABLE is set, buffers formatted lines in a static list and
 * appends them to a per-process text file on external storage. log() adds a line and, once the
 * buffer reaches DEBUG_LOG_MAXCACHE lines, opens the file on first use and writes the whole
 * buffer; flush() writes whatever is left. Both methods hold the class lock around the shared list
 * and file, and they swallow exceptions by printing them. When logging is disabled, both return at
 * once and nothing is buffered.
 */
package com.tencent.mtt.miniqb.log;

import android.content.Context;
import android.os.Environment;

import com.evlabex.tencent.common.utils.ThreadUtils;
import com.tencent.mtt.miniqb.basemodule.baseinfo.GUIDFactory;
import com.tencent.mtt.miniqb.basemodule.baseinfo.MiniqbContextHolder;

import java.io.File;
import java.io.FileWriter;
import java.util.LinkedList;
import java.util.List;

/***
 * Debug日志记录
 */
public class DebugLog {
    //## Debug日志
    public static boolean DEBUG_LOG_ENABLE = false;
    /**
     * Size limit in megabytes, checked only when the file is first opened: 20 means a file over
     * 20971520 bytes is deleted and started over.
     */
    public static int DEBUG_LOG_FILESIZE = 20;//N MB
    /**
     * Buffer length that triggers a write; with 0 the check size >= 0 holds on every call, so each
     * line is written immediately.
     */
    public static int DEBUG_LOG_MAXCACHE = 0;//写入文件的阈值
    private static File sDebugLogFile = null;
    private static List<String> sDebugCacheList = new LinkedList<>();

    /***************************************************************************
     * 功能: 打印debug日志
     *
     * @param strTag debug的TAG
     * @param strFormat 格式化字串
     * @param args 参数信息
     ******************************************************************************/
    public static void log(String strTag, String strFormat, Object... args) {
        if (DebugLog.DEBUG_LOG_ENABLE) {
            synchronized (DebugLog.class) {
                try {
                    // Formats the message first, then wraps it: tag Boot, format "id=%d" and
                    // argument 5 give "[Boot]id=5\r\n". A bad format throws into the outer catch,
                    // and the line is not buffered.
                    sDebugCacheList.add(String.format("[%s]%s\r\n", strTag, String.format(strFormat, args)));
                    //是否需要写入文件
                    if (sDebugCacheList.size() >= DebugLog.DEBUG_LOG_MAXCACHE) {
                        //尝试创建文件
                        if (sDebugLogFile == null) {
                            try {
                                final String strGuid = GUIDFactory.getInstance().getStrGuid();
                                // Returning here skips the clear below, so buffered lines stay in
                                // memory and are retried on a later call once the GUID and caller
                                // context exist.
                                if (strGuid == null) {
                                    return;
                                }
                                final Context callerContext = MiniqbContextHolder.getCallerContext();
                                if (callerContext == null) {
                                    return;
                                }
                                String strPkgName = callerContext.getPackageName();
                                String strProcessName = ThreadUtils.getCurrentProcessName(callerContext);
                                // Derives a process label that can go in a file name: a process
                                // equal to the package becomes main, com.app:web under package
                                // com.app becomes web, and any other name keeps its text with
                                // colons turned into underscores.
                                if (strProcessName.equals(strPkgName)) {
                                    strProcessName = "main";
                                } else if (strProcessName.startsWith(strPkgName) && strProcessName.length() > strPkgName.length() + 1) {
                                    strProcessName = strProcessName.substring(strPkgName.length() + 1).replace(':', '_');//保留进程名的后缀
                                } else {
                                    strProcessName = strProcessName.replace(':', '_');//替换特殊字符
                                }
                                final String strPath = "%s/tencent/tbs/miniqb/%s/%s_%s.txt";
                                // The path is <external
                                // storage>/tencent/tbs/miniqb/<package>/<process>_<guid>.txt, so
                                // each process gets its own file.
                                sDebugLogFile = new File(String.format(strPath,
                                        Environment.getExternalStorageDirectory(),
                                        strPkgName,
                                        strProcessName,
                                        strGuid));
                                sDebugLogFile.getParentFile().mkdirs();
                                // A missing or oversized file is recreated empty; an existing one
                                // is kept, and a separator is put at the head of the buffer to
                                // mark where this run's lines begin.
                                if (!sDebugLogFile.exists() ||
                                        sDebugLogFile.length() > DEBUG_LOG_FILESIZE * 1024 * 1024) {
                                    sDebugLogFile.delete();
                                    sDebugLogFile.createNewFile();
                                } else {
                                    sDebugCacheList.add(0, "###--------------------------### \r\n");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (sDebugLogFile != null) {
                            FileWriter objFileWrite = null;
                            try {
                                objFileWrite = new FileWriter(sDebugLogFile, true);
                                for (int i = 0; i < sDebugCacheList.size(); i++) {
                                    objFileWrite.append(sDebugCacheList.get(i));
                                }
                                objFileWrite.flush();
                                objFileWrite.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (objFileWrite != null) {
                                    objFileWrite.close();
                                }
                            }
                        }
                        // Runs even when no file could be opened or the write failed, so those
                        // lines are dropped.
                        sDebugCacheList.clear();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void flush() {
        if (DebugLog.DEBUG_LOG_ENABLE) {
            synchronized (DebugLog.class) {
                try {
                    if (sDebugCacheList.size() > 0) {
                        FileWriter objFileWrite = null;
                        try {
                            // Relies on log() having opened the file; otherwise the writer cannot
                            // open, the error is printed, and the buffer is still cleared below.
                            objFileWrite = new FileWriter(sDebugLogFile, true);
                            for (int i = 0; i < sDebugCacheList.size(); i++) {
                                objFileWrite.append(sDebugCacheList.get(i));
                            }
                            objFileWrite.flush();
                            objFileWrite.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (objFileWrite != null) {
                                objFileWrite.close();
                            }
                        }
                        sDebugCacheList.clear();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
