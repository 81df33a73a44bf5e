package com.tencent.mtt.filereader;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.Zalratec.PDFReader;

import java.io.File;

/**
 * The reader view's PDF engine: the PDF reader engine (com.Zalratec.PDFReader) in its continuous view with find.
 * Engine results become reader actions: open -> ACTION_OPENED / ACTION_OPEN_FAILED (error code, path), encrypted
 * -> 5060 (the host answers "encrypt_support" in the bundle), then the engine's -100 (a password is needed) -> 5061
 * (the host asks for it), find -> ACTION_FIND_RESULT; commands find 321/322/323
 * and go to page 307 (Bundle "progress").
 */
public class ReaderPdfEngine implements TbsReaderView.Engine, PDFReader.ReaderListener {
    static final int CMD_GOTO_PAGE = 307;
    static final int ACTION_QUERY_ENCRYPT_SUPPORT = 5060;
    static final int ACTION_REQUEST_PASSWORD = 5061;

    final TbsReaderView mView;
    final PDFReader mReader;
    final Handler mMain = new Handler(Looper.getMainLooper());
    String mPath;

    public ReaderPdfEngine(TbsReaderView view) {
        mView = view;
        mReader = new PDFReader(activityOf(view.getContext()), true);
        mReader.setListener(this);
    }

    private static Activity activityOf(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    @Override
    public View getView() {
        return mReader.getView();
    }

    @Override
    public void open(String path, String tempPath) {
        mPath = path;
        mReader.openFile(path, tempPath != null ? tempPath : new File(path).getParent());
    }

    @Override
    public void doCommand(int command, Object args, Object result) {
        switch (command) {
            case TbsReaderView.CMD_FIND:
                mReader.search(args instanceof Bundle ? ((Bundle) args).getString("find_text") : "");
                break;
            case TbsReaderView.CMD_FIND_PREV:
                mReader.previousSearchHit();
                break;
            case TbsReaderView.CMD_FIND_NEXT:
                mReader.nextSearchHit();
                break;
            case CMD_GOTO_PAGE:
                if (args instanceof Bundle) mReader.goToPage(((Bundle) args).getInt("progress"));
                break;
            default:
                break;
        }
    }

    @Override
    public void stop() {
        mReader.close();
    }

    @Override
    public void callbackAction(int action, Object args, final Object result) {
        if (action == 312) {
            // asked on the engine's worker, answered by the host in the bundle
            mView.callback(ACTION_QUERY_ENCRYPT_SUPPORT, null, result);
        } else if (action == PDFReader.CB_ERROR_CODE) {
            final int code = (Integer) args;
            mMain.post(new Runnable() {
                @Override
                public void run() {
                    if (code == 0) mView.callback(TbsReaderView.ACTION_OPENED, mPath, null);
                    else if (code == -100) mView.callback(ACTION_REQUEST_PASSWORD, null, null);
                    else mView.callback(TbsReaderView.ACTION_OPEN_FAILED, code, mPath);
                }
            });
        } else if (action == PDFReader.CB_FIND_RESULT && (Integer) result >= 0) {
            Bundle info = new Bundle();
            info.putInt("curIdx", (Integer) args);
            info.putInt("total", (Integer) result);
            info.putBoolean("isSearchFinished", true);
            mView.callback(TbsReaderView.ACTION_FIND_RESULT, info, null);
        }
    }
}
