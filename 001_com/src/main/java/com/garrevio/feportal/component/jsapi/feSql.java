/*
 * Exposes a local database named "garrevio.db" to JavaScript. Each call parses action, sql and
 * table, opens a SqlManager, and dispatches to one of four operations. Each operation replies with
 * a single JSON object. Per-call state lives in fields that handle assigns first; the action
 * methods read those fields, so they work only after handle has set them.
 */
package com.garrevio.feportal.component.jsapi;

import com.garrevio.feportal.component.jsapi.base.FeBaseJsApi;
import com.garrevio.feportal.component.jsapi.base.FeJsParams;
import com.garrevio.feportal.tools.UIContextHolder;
import com.garrevio.feportal.tools.sql.SqlManager;
import com.google.gson.JsonObject;
import com.tencent.tmf.webview.api.base.BaseTMFWeb;
import com.tencent.tmf.webview.api.param.JsCallParam;
import com.tencent.tmf.webview.api.utils.GsonHelper;

import java.util.List;

public class feSql extends FeBaseJsApi {

    /**
     * Overwritten on every call to handle; the action methods read these instead of taking
     * parameters.
     */
    private BaseTMFWeb mBaseTMFWeb;
    private JsCallParam mjsCallParam;
    private FeSqlParams mFeSqlParams;

    private SqlManager mSqlManager;

    @Override
    public void handle(BaseTMFWeb web, JsCallParam param) {
        super.handle(web, param);
        mBaseTMFWeb = web;
        mjsCallParam = param;

        mFeSqlParams = JsCallParam.fromJson(param.paramStr, FeSqlParams.class);

        // A new SqlManager is created on every call, using the application context held by
        // UIContextHolder.
        mSqlManager = new SqlManager(UIContextHolder.sContext, "garrevio.db");

        // Unparseable parameters or a missing action get {"isSuccess":false} plus an "error"
        // message instead of reaching the switch.
        if (mFeSqlParams == null || mFeSqlParams.action == null) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("isSuccess", false);
            jsonObject.addProperty("error", "无法解析参数");
            param.mCallback.callback(web, jsonObject.toString());
        } else {
            switch (mFeSqlParams.action) {
                case "execSQL": {
                    execSQL();
                    break;
                }
                case "query": {
                    query();
                    break;
                }
                case "delete": {
                    delete();
                    break;
                }
                case "drop": {
                    drop();
                }
            }
        }
    }

    /**
     * Replies {"isSuccess":true} or {"isSuccess":false}, mirroring the boolean returned by
     * SqlManager.execSQL.
     */
    void execSQL() {
        JsonObject jsonObject = new JsonObject();
        if (mSqlManager.execSQL(mFeSqlParams.sql)) {
            jsonObject.addProperty("isSuccess", true);
        } else {
            jsonObject.addProperty("isSuccess", false);
        }
        mjsCallParam.mCallback.callback(mBaseTMFWeb, jsonObject.toString());
    }

    void query() {
        // Rows are serialised by Gson into a JSON string stored as the value of "data", so the
        // page receives a string it must parse again; a null list gives "data":"".
        List list = mSqlManager.query(mFeSqlParams.sql);
        JsonObject jsonObject = new JsonObject();
        if (list != null) {
            jsonObject.addProperty("data", GsonHelper.getInstance().toJson(list));
        } else {
            jsonObject.addProperty("data", "");
        }

        mjsCallParam.mCallback.callback(mBaseTMFWeb, jsonObject.toString());
    }

    void delete() {
        JsonObject jsonObject = new JsonObject();
        // Both table and sql are passed through; the reply mirrors SqlManager.delete's boolean.
        if (mSqlManager.delete(mFeSqlParams.table, mFeSqlParams.sql)) {
            jsonObject.addProperty("isSuccess", true);
        } else {
            jsonObject.addProperty("isSuccess", false);
        }
        mjsCallParam.mCallback.callback(mBaseTMFWeb, jsonObject.toString());
    }

    void drop() {
        JsonObject jsonObject = new JsonObject();
        // Only the table name is used; the reply mirrors SqlManager.drop's boolean.
        if (mSqlManager.drop(mFeSqlParams.table)) {
            jsonObject.addProperty("isSuccess", true);
        } else {
            jsonObject.addProperty("isSuccess", false);
        }
        mjsCallParam.mCallback.callback(mBaseTMFWeb, jsonObject.toString());
    }


    /**
     * Filled from paramStr by JsCallParam.fromJson; sql and table stay "" when absent, and action
     * is inherited from FeJsParams.
     */
    static class FeSqlParams extends FeJsParams {

        String sql = "";
        String table = "";

    }
}
