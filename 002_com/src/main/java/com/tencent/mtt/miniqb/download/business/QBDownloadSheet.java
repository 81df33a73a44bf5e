/*
 * Shows a bottom sheet for one download: a white vertical panel with the file name, size line,
 * optional tips and a download button. The caller builds it, calls setDownloadInfo before
 * setFileName and setFileSize (both read mDownloadInfo), then calls show. Pressing the button runs
 * startDownload, which fills the DownloadInfo's empty fields from the sheet and hands it to
 * DownloadManager.startDownloadTask, and then closes the sheet.
 */
package com.tencent.mtt.miniqb.download.business;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlabex.tencent.common.utils.UrlUtils;
import com.tencent.mtt.miniqb.base.CookieManager;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.QBBottomSheet;
import com.tencent.mtt.miniqb.download.engine.mtt.base.utils.DLMttFileUtils;

/**
 * The browser's plain download sheet: file name, size and tips, and a button that starts the
 * download into the browser's download folder. File type 2 (a file the browser opens itself)
 * says so under the name.
 */
public class QBDownloadSheet {
    final Context mContext;
    final QBBottomSheet mDialog;
    final TextView mFileNameView;
    final TextView mFileSizeView;
    final TextView mTipsView;
    final Button mDownloadBtn;
    /**
     * Stays null until setDownloadInfo is called; while it is null, the button starts nothing and
     * setFileName cannot guess a name.
     */
    DownloadInfo mDownloadInfo;
    String mFileName;
    String mIconUrl;
    int mFileType;

    /**
     * 1 when the safety check found the app and a safe address for it (the safety sheet is
     * offered), 0 otherwise.
     */
    public static int P1Check(DownloadInfo info) {
        return info != null && !TextUtils.isEmpty(info.safeUrl) && !TextUtils.isEmpty(info.mDownloadPkgName) ? 1 : 0;
    }

    public QBDownloadSheet(Context context, String fileName, String checkBoxTips, String iconUrl) {
        mContext = context;
        mFileName = fileName;
        mIconUrl = iconUrl;
        mDialog = new QBBottomSheet(context);
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.WHITE);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The 16 dp padding is converted to pixels so the gap looks the same at every screen
        // density.
        int pad = QBBottomSheet.dip2px(context, 16);
        container.setPadding(pad, pad, pad, pad);
        mFileNameView = new TextView(context);
        mFileNameView.setTextColor(Color.BLACK);
        mFileNameView.setSingleLine(true);
        // With a single line, eliding the middle keeps both the start of the name and its
        // extension visible, e.g. "report…2023.pdf".
        mFileNameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        mFileNameView.setText(fileName);
        container.addView(mFileNameView);
        mFileSizeView = new TextView(context);
        mFileSizeView.setTextColor(Color.DKGRAY);
        container.addView(mFileSizeView);
        mTipsView = new TextView(context);
        mTipsView.setTextColor(Color.DKGRAY);
        mTipsView.setText(checkBoxTips);
        // Empty tips are hidden rather than left as a blank line; refreshDownloadFileType(2) can
        // still show them later.
        mTipsView.setVisibility(TextUtils.isEmpty(checkBoxTips) ? View.GONE : View.VISIBLE);
        container.addView(mTipsView);
        mDownloadBtn = new Button(context);
        mDownloadBtn.setText("下载");
        mDownloadBtn.setGravity(Gravity.CENTER);
        mDownloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The download starts with the name the sheet shows at the moment of the click,
                // and only then does the sheet close.
                startDownload();
                mDialog.dismiss();
            }
        });
        container.addView(mDownloadBtn);
        mDialog.addContent(container);
    }

    public void setDownloadInfo(DownloadInfo info) {
        mDownloadInfo = info;
    }

    /** An empty name is guessed from the download address. */
    public void setFileName(String fileName) {
        // The guess needs the download address, so an empty name passed before setDownloadInfo
        // stays empty.
        if (TextUtils.isEmpty(fileName) && mDownloadInfo != null) {
            fileName = UrlUtils.guessFileName(mDownloadInfo.url, null, null);
        }
        mFileName = fileName;
        mFileNameView.setText(fileName);
    }

    public void setFileSize(String fileSize) {
        if (mDownloadInfo != null && !TextUtils.isEmpty(mDownloadInfo.mNewVersion)) {
            // For example, a size of "12.3M" with mNewVersion "2.1" is shown as "12.3M V2.1".
            fileSize = fileSize + " V" + mDownloadInfo.mNewVersion;
        }
        mFileSizeView.setText(fileSize);
    }

    /** 0 any file, 1 an app, 2 a file the browser can open itself. */
    public void refreshDownloadFileType(int type) {
        mFileType = type;
        // Only type 2 touches the tips: it replaces the constructor's text and shows the line even
        // when it was hidden. Types 0 and 1 leave the tips as they are.
        if (type == 2) {
            mTipsView.setText("下载后可直接打开");
            mTipsView.setVisibility(View.VISIBLE);
        }
    }

    public void show(boolean animate) {
        mDialog.show();
    }

    /** Starts the download with the shown name, into the browser's download folder. */
    void startDownload() {
        DownloadInfo info = mDownloadInfo;
        if (info == null) {
            return;
        }
        // An empty shown name leaves the fileName the DownloadInfo already had.
        if (!TextUtils.isEmpty(mFileName)) {
            info.fileName = mFileName;
        }
        // The browser's download folder is used only when the caller gave no folder.
        if (TextUtils.isEmpty(info.fileFolderPath)) {
            info.fileFolderPath = DLMttFileUtils.getQQBrowserDownloadDir(mContext).getAbsolutePath();
        }
        if (TextUtils.isEmpty(info.mIconUrl)) {
            info.mIconUrl = mIconUrl;
        }
        // The cookie is always replaced with the one the cookie manager holds for the address at
        // click time.
        info.mCookie = CookieManager.getInstance().getCookie(info.url);
        DownloadManager.getInstance().startDownloadTask(info);
    }
}
