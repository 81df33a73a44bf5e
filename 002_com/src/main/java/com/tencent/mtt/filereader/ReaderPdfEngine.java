package com.tencent.mtt.filereader;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.Zalratec.PDFReader;

/**
 * The reader engine for PDF: the PDF reader engine (com.Zalratec) in its continuous view. Its callbacks become the
 * host protocol of {@link TbsReaderView}: open result 12 / {@link TbsReaderView#ACTION_OPEN_FAILED}, find result
 * 5042. Needs an Activity context.
 */
public class ReaderPdfEngine implements TbsReaderView.Engine, PDFReader.ReaderListener {
    private final TbsReaderView mHost;
    private final PDFReader mReader;
    private String mPath;

    public ReaderPdfEngine(TbsReaderView host) {
        mHost = host;
        mReader = new PDFReader((Activity) host.getContext(), true);
        mReader.setListener(this);
    }

    @Override
    public View getView() {
        return mReader.getView();
    }

    @Override
    public void open(String path, String tempPath) {
        mPath = path;
        mReader.openFile(path, tempPath);
    }

    @Override
    public void doCommand(int command, Object args, Object result) {
        switch (command) {
            case TbsReaderView.CMD_FIND:
                mReader.search(args instanceof Bundle ? ((Bundle) args).getString("find_text") : null);
                break;
            case TbsReaderView.CMD_FIND_PREV:
                mReader.previousSearchHit();
                break;
            case TbsReaderView.CMD_FIND_NEXT:
                mReader.nextSearchHit();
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
    public void callbackAction(int actionType, Object args, Object result) {
        if (actionType == PDFReader.CB_ERROR_CODE) {
            int code = (Integer) args;
            if (code == 0) {
                mHost.callback(TbsReaderView.ACTION_OPENED, mPath, null);
            } else {
                mHost.callback(TbsReaderView.ACTION_OPEN_FAILED, code, mPath);
            }
        } else if (actionType == PDFReader.CB_FIND_RESULT) {
            Bundle info = new Bundle();
            info.putInt("curIdx", (Integer) args);
            info.putInt("total", (Integer) result);
            info.putBoolean("isSearchFinished", true);
            mHost.callback(TbsReaderView.ACTION_FIND_RESULT, info, null);
        } else {
            mHost.callback(actionType, args, result);
        }
    }
}
