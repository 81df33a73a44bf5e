/* Stand-in for android-pdf-viewer's PDFView (com.github.barteksc, not on Maven Central; its renderer is native).
 * Hands the document to the in-tree PDF engine com.Zalratec.PDFReader (003) and maps its callbacks
 * (303 opened, 400 error code, 403 page) to this library's listeners on the main thread. */
package com.github.barteksc.pdfviewer;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.Zalratec.PDFReader;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.io.IOException;

public class PDFView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PDFReader reader;
    private int pageCount;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
    }

    public Configurator fromUri(Uri uri) {
        return new Configurator(uri);
    }

    public int getPageCount() {
        return pageCount;
    }

    public void recycle() {
        if (reader != null) {
            reader.close();
            reader = null;
        }
    }

    public class Configurator {
        private final Uri uri;
        private int defaultPage;
        private int spacing;
        private OnLoadCompleteListener onLoad;
        private OnPageChangeListener onPageChange;
        private OnPageErrorListener onPageError;
        private DefaultScrollHandle scrollHandle;

        Configurator(Uri uri) {
            this.uri = uri;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChange = listener;
            return this;
        }

        /**
         * The argument is ignored; the library renders annotations such as form fields when this
         * is true.
         */
        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoad = listener;
            return this;
        }

        public Configurator scrollHandle(DefaultScrollHandle handle) {
            scrollHandle = handle;
            return this;
        }

        /**
         * Stored but never applied here; the library puts this many dp between pages.
         */
        public Configurator spacing(int dp) {
            spacing = dp;
            return this;
        }

        public Configurator onPageError(OnPageErrorListener listener) {
            onPageError = listener;
            return this;
        }

        /**
         * The policy is ignored; the library fits pages to width, height or both accordingly.
         */
        public Configurator pageFitPolicy(FitPolicy policy) {
            return this;
        }

        public void load() {
            recycle();
            if (!(getContext() instanceof Activity)) {
                error(new IllegalStateException("PDFView needs an Activity"));
                return;
            }
            reader = new PDFReader((Activity) getContext(), true);
            reader.setListener(new PDFReader.ReaderListener() {
                @Override
                public void callbackAction(final int actionType, final Object args, final Object result) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onReader(actionType, args, result);
                        }
                    });
                }
            });
            addView(reader.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (scrollHandle != null) {
                addView(scrollHandle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
            }
            reader.goToPage(defaultPage);
            reader.openFile(uri.getPath(), getContext().getCacheDir().getAbsolutePath());
        }

        private void onReader(int action, Object args, Object result) {
            if (action == 303 && result instanceof Bundle) {
                pageCount = ((Bundle) result).getInt("totalpage");
                if (onLoad != null) {
                    onLoad.loadComplete(pageCount);
                }
                page(defaultPage, pageCount);
            } else if (action == PDFReader.CB_ERROR_CODE && args instanceof Integer && (Integer) args != 0) {
                String msg = result instanceof Bundle ? ((Bundle) result).getString("msg") : null;
                error(new IOException("PDF error " + args + (msg == null ? "" : ": " + msg)));
            } else if (action == PDFReader.CB_PAGE_TOAST && args instanceof Integer && result instanceof Integer) {
                page((Integer) args, (Integer) result);
            }
        }

        private void page(int page, int count) {
            if (scrollHandle != null) {
                scrollHandle.setPageNum(page + 1, count);
            }
            if (onPageChange != null) {
                onPageChange.onPageChanged(page, count);
            }
        }

        /**
         * Every load failure goes to onPageError with page 0 here; the library reports document
         * load errors through a separate onError listener and uses onPageError for pages that fail
         * to render.
         */
        private void error(Throwable t) {
            if (onPageError != null) {
                onPageError.onPageError(0, t);
            }
        }
    }
}
