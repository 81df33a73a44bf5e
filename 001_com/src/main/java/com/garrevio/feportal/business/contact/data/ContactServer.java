/*
 * Fetches the contact directory from the server for the given request body by attaching JSON and
 * bearer-token headers and sending the request through the shared network instance tied to the
 * caller's lifecycle, with the result delivered to the supplied callback.
 */
package com.garrevio.feportal.business.contact.data;

import androidx.lifecycle.LifecycleOwner;

import com.garrevio.feportal.component.net.FeSharkWork;
import com.garrevio.feportal.util.UserInfoUtil;
import com.google.gson.JsonObject;

public class ContactServer {
    // 传入功能号信息拉取服务器通讯录
    public static void getContacts(LifecycleOwner lifecycleOwner, JsonObject bodyModel, FeSharkWork.SharkCallBack back) {
        FeSharkWork.RequestParams params = new FeSharkWork.RequestParams("YD006", 1, null);
        JsonObject heads = new JsonObject();
        heads.addProperty("Content-Type", "application/json");
        // Any double-quote characters in the stored access token are stripped before it is
        // prefixed with "Bearer ".
        heads.addProperty("Authorization", "Bearer " + UserInfoUtil.getAccessToken().replace("\"", ""));
        params.header = heads;
        params.query = bodyModel;
        FeSharkWork.getInstance(lifecycleOwner).send(params, back);
    }

}
