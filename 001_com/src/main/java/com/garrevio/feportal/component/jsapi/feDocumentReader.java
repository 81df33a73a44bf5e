/*
 * Opens a document named by the web page and links the PDF viewer's collection state back to the
 * page. handle parses the parameters, and read picks a viewer from the path: a path ending in .pdf
 * starts YDPDFReader, one starting with http opens FeWebViewActivity, and anything else goes to
 * CustomDocShowActivity. collection looks up the newest window container. If that container hosts
 * a YDPDFReader that is not finishing, collection pushes the collection flag and message into it
 * and installs a callback that reports status changes to the page.
 */
package com.garrevio.feportal.component.jsapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.SparseArray;

import com.garrevio.feportal.business.base.FeWebViewActivity;
import com.garrevio.feportal.component.jsapi.base.FeBaseJsApi;
import com.garrevio.feportal.component.jsapi.base.FeJsParams;
import com.garrevio.feportal.component.jsapi.pdf.YDPDFReader;
import com.garrevio.feportal.component.webview.CustomDocShowActivity;
import com.garrevio.feportal.component.widget.BaseViewGroup;
import com.garrevio.feportal.tools.FeWindowManager;
import com.google.gson.JsonObject;
import com.tencent.tmf.webview.api.base.BaseTMFWeb;
import com.tencent.tmf.webview.api.param.JsCallParam;

public class feDocumentReader extends FeBaseJsApi {

    /**
     * Gson keeps these initial values when the page leaves a field out, so read can call endsWith
     * and startsWith on path even when no path is sent.
     */
    static class FeDocumentReaderParams extends FeJsParams {
        String path = "";
        String title = "";

        JsonObject extras;
        boolean isCollection = false;
        String message = "";
        String collectionCallBack;
    }

    private FeDocumentReaderParams mFeDocumentReaderParams;

    @Override
    public void handle(BaseTMFWeb baseTMFWeb, JsCallParam param) {
        super.handle(baseTMFWeb, param);

        mFeDocumentReaderParams = JsCallParam.fromJson(param.paramStr, FeDocumentReaderParams.class);
        String action = mFeDocumentReaderParams.action;

        switch (action) {
            case "read":
                read();
                break;
            case "collection":
                collection();
                break;
        }
    }

    /**
     * The .pdf test runs first, so a remote URL ending in .pdf goes to the PDF viewer instead of
     * the web view. The test is case-sensitive, so a path ending in ".PDF" falls through to the
     * last branch.
     */
    void read() {
        if (mFeDocumentReaderParams.path.endsWith(".pdf")) {
            Intent intent = new Intent(mBaseTMFWeb.mActivity, YDPDFReader.class);
            intent.putExtra("path", mFeDocumentReaderParams.path);
            intent.putExtra("waterMark", "示例公司");
            intent.putExtra("isColl", mFeDocumentReaderParams.isCollection ? 1 : 0);
            intent.putExtra("param_extra", mFeDocumentReaderParams.extras != null ? mFeDocumentReaderParams.extras.toString() : new JsonObject().toString());
            mBaseTMFWeb.mActivity.startActivityForResult(intent, 1);
            // collection works on the newest container, not on the activity just started, so it is
            // delayed 500 ms. If YDPDFReader is not the top container by then, collection makes no
            // change.
            new Handler().postDelayed(() -> collection(), 500);
        } else if (mFeDocumentReaderParams.path.startsWith("http")) {
            Intent intent = new Intent(mBaseTMFWeb.getContext(), FeWebViewActivity.class);
            intent.putExtra("data", mFeDocumentReaderParams.path);
            mBaseTMFWeb.mActivity.startActivity(intent);
        } else {
            String filepath = mFeDocumentReaderParams.path;
            openFileReader(mBaseTMFWeb.getContext(), filepath);
        }
    }

    public static void openFileReader(Context context, String filepath) {
        Intent intent = new Intent(context, CustomDocShowActivity.class);
        intent.putExtra("file_path", filepath);
        // FLAG_ACTIVITY_NEW_TASK lets this static helper start the activity from a Context that
        // may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    void collection() {
        SparseArray<BaseViewGroup> sparseArray = FeWindowManager.getInstance().getAllContainers();

        // valueAt(size() - 1) returns the container with the largest key, because SparseArray
        // keeps its keys sorted.
        BaseViewGroup viewGroup = sparseArray.valueAt(sparseArray.size() - 1);
        if (viewGroup.getBaseActivity() instanceof YDPDFReader) {
            YDPDFReader ydpdfReader = (YDPDFReader) viewGroup.getBaseActivity();
            if (ydpdfReader != null && !ydpdfReader.isFinishing()) {
                ydpdfReader.setCollectionStatus(mFeDocumentReaderParams.isCollection, mFeDocumentReaderParams.message);
                // Each call replaces the viewer's callback. Later status changes are sent to the
                // collectionCallBack of the most recently parsed parameters.
                ydpdfReader.pdfCallBack = status -> {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("status", status);
                    feDocumentReader.this.jsCallBack(mFeDocumentReaderParams.collectionCallBack, jsonObject);
                };
            }
        }
    }
}
