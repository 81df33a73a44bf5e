/*
 * Copies files and creates directories at paths supplied by the web page. handle parses
 * FeFileMgrParams, returns without a reply when parsing yields null, and dispatches createPath and
 * saveFile. Each of these replies with {"result": boolean} through mJsCallParam's callback.
 */
package com.garrevio.feportal.component.jsapi;

import com.garrevio.feportal.component.jsapi.base.FeBaseJsApi;
import com.garrevio.feportal.component.jsapi.base.FeJsParams;
import com.garrevio.feportal.util.FileUtil;
import com.google.gson.JsonObject;
import com.tencent.tmf.webview.api.base.BaseTMFWeb;
import com.tencent.tmf.webview.api.param.JsCallParam;

import java.io.File;

public class feFileMgr extends FeBaseJsApi {

    static class FeFileMgrParams extends FeJsParams {
        String primaryPath;
        String currentPath;
        String name;
        String data;
    }

    private FeFileMgrParams mFeFileMgrParams;

    @Override
    public String method() {
        return feFileMgr.class.getSimpleName();
    }

    @Override
    public void handle(BaseTMFWeb baseTMFWeb, JsCallParam param) {
        super.handle(baseTMFWeb, param);

        mFeFileMgrParams = JsCallParam.fromJson(param.paramStr, FeFileMgrParams.class);

        if (mFeFileMgrParams == null) return;

        String action = mFeFileMgrParams.action;

        switch (action) {
            case "createPath":
                createPath();
                break;
            case "saveFile":
                saveFile();
                break;
        }
    }

    /**
     * Treats data as a directory path, and mkdirs also creates any missing parent directories. An
     * existing path, whether a file or a directory, gives false, so false does not mean the
     * directory is absent.
     */
    void createPath() {
        File file = new File(mFeFileMgrParams.data);
        if (file.exists() == false) {
            boolean result = file.mkdirs();

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("result", result);

            mJsCallParam.mCallback.callback(mBaseTMFWeb, jsonObject.toString());
        } else {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("result", false);

            mJsCallParam.mCallback.callback(mBaseTMFWeb, jsonObject.toString());
        }
    }

    /**
     * File.delete removes only a file or an empty directory. A non-empty directory and a missing
     * path both give false.
     */
    void deletePath() {
        File file = new File(mFeFileMgrParams.data);
        if (file.exists()) {
            boolean result = file.delete();

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("result", result);

            mJsCallParam.mCallback.callback(mBaseTMFWeb, jsonObject.toString());
        } else {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("result", false);

            mJsCallParam.mCallback.callback(mBaseTMFWeb, jsonObject.toString());
        }
    }

    /**
     * Joins each directory and the name with "/" and copies from primaryPath to currentPath. For
     * example, primaryPath "/a", currentPath "/b" and name "x.pdf" copy "/a/x.pdf" to "/b/x.pdf",
     * and the result is whatever FileUtil.copyFile returns.
     */
    void saveFile() {

        String path1 = mFeFileMgrParams.primaryPath + "/" + mFeFileMgrParams.name;
        String path2 = mFeFileMgrParams.currentPath + "/" + mFeFileMgrParams.name;
        boolean result = FileUtil.copyFile(path1, path2);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("result", result);

        mJsCallParam.mCallback.callback(mBaseTMFWeb, jsonObject.toString());
    }
}
