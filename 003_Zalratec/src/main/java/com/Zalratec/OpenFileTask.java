/*
 * Opens the document at the given path through the reader's codec and reports the outcome to the
 * reader's listener as numeric codes. An encrypted file makes the code ask the listener about
 * encryption support. Otherwise the page count is read and announced, and one page object per page
 * is built and given to the main view. Any throwable becomes a diagnostic string of file header,
 * message and stack frames; it is classified by header or message, then reported and sent to the
 * listener.
 */
package com.Zalratec;

import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;
import java.util.Formatter;

class OpenFileTask implements Runnable {
    final String path;
    final PDFReader reader;

    OpenFileTask(PDFReader instance, String path) {
        this.reader = instance;
        this.path = path;
    }

    @Override
    public void run() {
        // This is cleared before opening; OpenCompleteTask sets it back to true once the view
        // finishes.
        reader.openBookComplete = false;
        try {
            // The title is the text after the last '/'. With no '/', lastIndexOf gives -1, so the
            // whole path becomes the title.
            reader.mTitle = path.substring(path.lastIndexOf('/') + 1, path.length());
            if (reader.mCodec.openFile(path)) {
                if (reader.mCodec.needsPassword()) {
                    // 文件需要密码
                    Bundle inBundle = new Bundle();
                    // Action 312 lets the listener fill the bundle. Its "encrypt_support" flag,
                    // false when absent, chooses between code -100 and the encrypted-file error
                    // 300016.
                    reader.myListener.callbackAction(312, null, inBundle);
                    boolean encryptEnabled = inBundle.getBoolean("encrypt_support", false);
                    if (encryptEnabled) {
                        reader.notifyErrorCode(-100, null, false);
                    } else {
                        reader.reportErr(300016, "File is encrypted");
                        reader.notifyErrorCode(300016, null, false);
                    }
                } else {
                    // 解析文档pdf页数
                    reader.mPageCount = reader.mCodec.getPageCount();
                    // A zero or negative count skips page creation and yields code 30004.
                    if (reader.mPageCount > 0) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("totalpage", reader.mPageCount);
                        bundle.putBoolean("finish", true);
                        // The listener learns the total page count, with "finish" true, before any
                        // page objects exist.
                        reader.myListener.callbackAction(303, null, bundle);

                        //获取Outline是否存在
                        boolean bContainOutline = reader.mCodec.hasOutline();

                        // 为每页生成一个Page
                        reader.mPageArray = new PdfPage[reader.mPageCount];
                        for (int i = 0; i < reader.mPageCount; i++) {
                            PdfPage p = reader.mCodec.createPage();
                            p.setPageNumber(i);
                            reader.mPageArray[i] = p;
                        }
                        reader.myMainView.setPages(reader.mPageArray);
                        if (reader.myListener != null) {
                            reader.notifyContainOutline(bContainOutline);
                            reader.notifyErrorCode(0, null, false);
                        }
                    } else {
                        reader.notifyErrorCode(30004, "codec response zero page count.", false);
                    }
                }
            } else {
                reader.notifyErrorCode(30003, "call codec->OpenFile failed.", false);
            }
        }catch (Throwable t) {
            do {
                String errMsg = t.getMessage();
                String formatMessage;
                String errMsgForEvent = null;
                String head = reader.getPDFHeader(path);
                StackTraceElement[] stackTraces = t.getStackTrace();
                Formatter fm = new Formatter();
                // The diagnostic starts as "{header}<message>", and each stack frame appends
                // "[index]class.method(file:line)", counting from 0.
                fm.format("{%s}<%s>", head, t.getMessage());

                int ax = 0;
                int length = stackTraces.length;
                if (stackTraces != null) {
                    for (int i = 0; i < length; i++,ax++) {
                        fm.format("[%d]%s.%s(%s:%d)", ax, stackTraces[i].getClassName(), stackTraces[i].getMethodName(), stackTraces[i].getFileName(), stackTraces[i].getLineNumber());
                    }
                }

                formatMessage = "";

                // Order matters here. A "%PDF-" header wins as 30001 even if the message mentions
                // permissions; only after that is "Permission denied" checked for 30005, and every
                // other case is 30002.
                if (!TextUtils.isEmpty(head) && head.startsWith("%PDF-")) { //此类错误上报
                    errMsgForEvent = fm.toString();
                    reader.reportErr(30001, errMsgForEvent);
                    reader.notifyErrorCode(30001, errMsg, false);
                } else if (errMsg != null && errMsg.contains("Permission denied")) {
                    File f = new File(path);
                    boolean isDir = f.isDirectory();
                    boolean isExists = f.exists();
                    boolean canRead = f.canRead();
                    boolean canWrite = f.canWrite();
                    long length1 = f.length();

                    // File attributes are prefixed to both messages. An existing 2048-byte file
                    // that cannot be read gives "dir:no, e:yes, r:no, w:no, l:2048|".
                    formatMessage = String.format("dir:%s, e:%s, r:%s, w:%s, l:%d|", new Object[]{isDir ? "yes" : "no", isExists ? "yes" : "no", canRead ? "yes" : "no", canWrite ? "yes" : "no", length1});
                    errMsg = formatMessage + errMsg;
                    errMsgForEvent = formatMessage + fm.toString();
                    reader.reportErr(30005, errMsgForEvent);
                    reader.notifyErrorCode(30005, errMsg, false);
                } else {
                    errMsgForEvent = fm.toString();
                    reader.reportErr(30002, errMsgForEvent);
                    // Only this case passes true as the third argument and sends the header
                    // together with the message.
                    reader.notifyErrorCode(30002, String.format("header:%s|errmsg:%s|", head, errMsg), true);
                }

                fm.close();
            }while (false);
        }
    }
}
