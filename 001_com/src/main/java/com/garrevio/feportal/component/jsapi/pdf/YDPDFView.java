/*
 * Stacks three children in one frame: the PDF reader's view, a full-size watermark layer shown
 * only when waterMark is non-empty, and a page counter at the bottom. The constructor starts
 * loading at once, but the host sets its callback later, so early results are posted to the main
 * handler and reach the host on a later loop pass. Every reader event is posted to the main thread
 * and handled in onReader. Opening sets pageCount and starts a chain that renders one page,
 * decodes its image and only then renders the next.
 */
package com.garrevio.feportal.component.jsapi.pdf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.Zalratec.PDFReader;
import com.tencent.tmf.base.api.downloader.DownloadCallback;
import com.tencent.tmf.base.api.downloader.FileDownloader;
import com.tencent.tmf.base.api.downloader.entity.DownloadConfig;
import com.tencent.tmf.base.api.downloader.entity.DownloadError;
import com.tencent.tmf.base.api.downloader.entity.DownloadInfo;
import com.tencent.tmf.base.api.downloader.entity.DownloadProgressInfo;
import com.tencent.tmf.scan.api.FileDecoder;
import com.tencent.tmf.scan.api.ValueCallback;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * The app's PDF view: the PDF engine's reader (continuous pages), the watermark over it and the page number.
 * Takes {url (a local path, or an http link that is downloaded first), waterMark, isColl}; tells the host through
 * {@link Callbackinterface#loadComplete} ("" when open, "加载失败" when not), then reads each page for QR codes and
 * hands their texts to {@link Callbackinterface#callbackfun} when there are any.
 */
public class YDPDFView extends FrameLayout {
    /**
     * Sent through loadComplete for every failure: a missing or bad path, a failed download, or a
     * nonzero reader error code.
     */
    static final String LOAD_FAILED = "加载失败";
    /** Width of the page images read for QR codes (A4 proportions). */
    private static final int SCAN_WIDTH = 840;

    public interface Callbackinterface {
        /** Links found in the document (QR codes). */
        void callbackfun(ArrayList ids);

        void loadComplete(String e);

        /** The local file shown. */
        void callbackGetPath(String result);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PDFReader reader;
    private final PDFWaterMarkView waterMarkView;
    private final TextView pageView;
    private Callbackinterface callback;
    /**
     * Set by the first report, so loadComplete reaches the host at most once; a report made before
     * setCallBack leaves it unset and is dropped.
     */
    private boolean reported;
    /**
     * Stays 0 until the reader's open event sets it from "totalpage".
     */
    private int pageCount;
    /** The page being read for QR codes, and the texts found so far. */
    private int scanPage;
    private final ArrayList<String> links = new ArrayList<>();

    public YDPDFView(Activity activity, JSONObject params) {
        super(activity);
        setBackgroundColor(Color.WHITE);
        reader = new PDFReader(activity, true);
        reader.setListener(new PDFReader.ReaderListener() {
            @Override
            public void callbackAction(final int actionType, final Object args, final Object result) {
                // Posting runs every reader event on the main thread, whatever thread the reader
                // calls from, so views, scanPage and links have a single owner.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onReader(actionType, args, result);
                    }
                });
            }
        });
        addView(reader.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        waterMarkView = new PDFWaterMarkView(activity);
        String waterMark = params.optString("waterMark", "");
        waterMarkView.setWaterMark(waterMark);
        waterMarkView.setVisibility(TextUtils.isEmpty(waterMark) ? GONE : VISIBLE);
        addView(waterMarkView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pageView = new TextView(activity);
        pageView.setTextColor(Color.WHITE);
        pageView.setBackgroundColor(0x99000000);
        pageView.setPadding(16, 4, 16, 4);
        LayoutParams pageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        pageParams.bottomMargin = 48;
        addView(pageView, pageParams);
        // The file is opened last, after every child exists, because reader events update
        // pageView.
        open(params.optString("url", ""), activity.getCacheDir());
    }

    public void setCallBack(Callbackinterface callback) {
        this.callback = callback;
    }

    public int getPageCount() {
        return pageCount;
    }

    public String getPageText() {
        return pageView.getText().toString();
    }

    private void open(String url, final File cacheDir) {
        // Any url starting with http, https included, is downloaded into the cache's pdf folder
        // and opened from there on the UI thread.
        if (url.startsWith("http")) {
            FileDownloader.get().download(new DownloadConfig(url, new File(cacheDir, "pdf").getAbsolutePath(), null), new DownloadCallback() {
                @Override
                public void onFinishOnUiThread(DownloadInfo info) {
                    openFile(info.getPath(), cacheDir);
                }

                @Override
                public void onFinishOnThread(DownloadInfo info) {
                }

                @Override
                public void onErrorOnUiThread(DownloadError error) {
                    report(LOAD_FAILED);
                }

                @Override
                public void onErrorOnThread(DownloadError error) {
                }

                @Override
                public void onProgressOnUiThread(DownloadProgressInfo progressInfo) {
                }
            });
        } else if (url.isEmpty() || !new File(url).isFile()) {
            // reported once the host has set its callback
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    report(LOAD_FAILED);
                }
            });
        } else {
            openFile(url, cacheDir);
        }
    }

    private void openFile(final String path, File cacheDir) {
        // delivered once the host has set its callback
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.callbackGetPath(path);
                }
            }
        });
        // The reader gets the file path and the cache folder's path; the outcome arrives later
        // through the listener, not from this call.
        reader.openFile(path, cacheDir.getAbsolutePath());
    }

    /**
     * The action code selects the case, and the type check on args or result guards each cast, so
     * an event with another payload type is ignored.
     */
    private void onReader(int action, Object args, Object result) {
        if (action == 303 && result instanceof Bundle) {
            // pageCount must be read before showPage and scan because both use it: a 12-page file
            // shows 1/12 and scans pages 0 to 11.
            pageCount = ((Bundle) result).getInt("totalpage");
            showPage(1);
            report("");
            scan(0);
        } else if (action == 302 && result instanceof Bitmap) {
            // The decode id combines this view's identity hash with the page: hash 5 and page 0
            // give 5*1000 + 0 + 1 = 5001, and the pages of one view get consecutive ids.
            FileDecoder.get().decode(getContext(), System.identityHashCode(this) * 1000L + scanPage + 1, (Bitmap) result,
                    new ValueCallback<String>() {
                        @Override
                        public void onResult(final String text) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Empty results and repeated texts are dropped, so each link
                                    // appears once, in the order found.
                                    if (!TextUtils.isEmpty(text) && !links.contains(text)) {
                                        links.add(text);
                                    }
                                    // The next page is rendered only after this page's decode has
                                    // answered, which keeps one render in flight; the chain ends
                                    // when scan passes the last page.
                                    scan(scanPage + 1);
                                }
                            });
                        }
                    });
        } else if (action == PDFReader.CB_ERROR_CODE && args instanceof Integer && (Integer) args != 0) {
            report(LOAD_FAILED);
        } else if (action == PDFReader.CB_PAGE_TOAST && args instanceof Integer) {
            // The value is shown plus one, matching showPage(1) for the first page after opening.
            showPage((Integer) args + 1);
        }
    }

    /** Renders the page for the QR reader; after the last one, the links found go to the host. */
    private void scan(int page) {
        scanPage = page;
        // Nothing is rendered while the view is detached; scanPage still records where the chain
        // stopped.
        if (!isAttachedToWindow()) {
            return;
        }
        if (page < pageCount) {
            // Page images are 840 by 1188 pixels: 840 * 297 / 210 = 1188 in integer math, the A4
            // ratio of height to width.
            reader.renderPage(page, SCAN_WIDTH, SCAN_WIDTH * 297 / 210);
        } else if (!links.isEmpty() && callback != null) {
            callback.callbackfun(new ArrayList<>(links));
        }
    }

    private void showPage(int page) {
        pageView.setText(page + "/" + pageCount);
    }

    private void report(String message) {
        if (!reported && callback != null) {
            reported = true;
            callback.loadComplete(message);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the reader when the view leaves the window; scan checks attachment, so the
        // chain does not render on the closed reader.
        reader.close();
    }
}
