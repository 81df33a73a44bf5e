/*
 * Serves the feWindow bridge call: handle parses paramStr into FeWindowParams, replies with an
 * error object when parsing yields null or action is null, and otherwise dispatches on action to
 * one method. Most actions act on the hosting activity by casting mBaseTMFWeb.mActivity to
 * FeBaseActivity, while container actions look containers up through the TMFWebManager and
 * FeWindowManager singletons. Only getContainerStack, getContainerId, getStateBarHeight and the
 * two error cases reply through the call's callback; every other action sends no reply.
 */
package com.garrevio.feportal.component.jsapi;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.garrevio.feportal.business.base.FeBaseActivity;
import com.garrevio.feportal.business.base.FeWebViewActivity;
import com.garrevio.feportal.business.model.ContainerModel;
import com.garrevio.feportal.component.jsapi.base.FeBaseJsApi;
import com.garrevio.feportal.component.jsapi.base.FeJsParams;
import com.garrevio.feportal.component.widget.BaseViewGroup;
import com.garrevio.feportal.tools.FeWindowManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.tmf.webview.api.TMFWebManager;
import com.tencent.tmf.webview.api.base.BaseTMFWeb;
import com.tencent.tmf.webview.api.param.JsCallParam;
import com.tencent.tmf.webview.api.utils.GsonHelper;

import java.util.ArrayList;
import java.util.List;

public class feWindow extends FeBaseJsApi {

    @Override
    public String method() {
        // Fixed to this class's own name, which gives the same result as the base default.
        return feWindow.class.getSimpleName();
    }

    protected FeWindowParams mFeWindowParams;

    @Override
    public void handle(BaseTMFWeb mBaseTMFWeb, JsCallParam mJsCallParam) {
        super.handle(mBaseTMFWeb, mJsCallParam);
        this.mBaseTMFWeb = mBaseTMFWeb;
        this.mJsCallParam = mJsCallParam;
        // Kept in a field so that the action methods below read the parameters without taking
        // arguments.
        mFeWindowParams = JsCallParam.fromJson(mJsCallParam.paramStr, FeWindowParams.class);
        Log.i("TAG", "handle: " + mJsCallParam.paramStr);
        Log.i("TAG", "handle:------ " + JsCallParam.fromJson(mJsCallParam.paramStr, JsonObject.class));
        if (mFeWindowParams == null) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("error", "解析错误");
            mJsCallParam.mCallback.callback(mBaseTMFWeb, jsonObject.toString());
            return;
        }
        if (mFeWindowParams.action == null) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("error", "action参数错误");
            mJsCallParam.mCallback.callback(mBaseTMFWeb, jsonObject.toString());
            return;
        }
        // The string switch is case-sensitive, and an unlisted action matches no case and gets no
        // reply; for example "Open" does nothing.
        switch (mFeWindowParams.action) {
            case "open":
                open();
                break;
            case "close":
                close();
                break;
            case "closeContainers":
                closeContainers();
                break;
            case "getContainerStack":
                getContainerStack();
                break;
            case "hideNavigation":
                hideNavigation();
                break;
            case "evaluateScript":
                // A name takes precedence over an id: when both are given, only containers with
                // that name are targeted, and id is used only when name is null or empty.
                if (!TextUtils.isEmpty(mFeWindowParams.name)) {
                    evaluateScriptWithNames();
                } else {
                    evaluateScriptWithIds();
                }
                break;
            case "updateContainerAppearance":
                updateContainerAppearance();
                break;
            case "finishPullRefresh":
                finishPullRefresh();
                break;
            case "pullRefreshCallBack":
                pullRefreshCallBack();
                break;
            case "getContainerId":
                getContainerId();
                break;
            case "getStateBarHeight":
                getStateBarHeight();
                break;
        }
    }

    void finishPullRefresh() {
        FeBaseActivity FeBaseActivity = (FeBaseActivity) mBaseTMFWeb.mActivity;
        FeBaseActivity.finishPullRefresh();
    }

    void pullRefreshCallBack() {
        FeBaseActivity FeBaseActivity = (FeBaseActivity) mBaseTMFWeb.mActivity;
        Gson gson = new Gson();
        // Only a pullRefreshCallBack key changes the setting; for example extras
        // {"pullRefreshCallBack":false} turns the callback off, and without that key nothing
        // happens.
        JsonObject jsonObject = gson.fromJson(mFeWindowParams.extras, JsonObject.class);

        if (jsonObject.has("pullRefreshCallBack")) {
            boolean isPullRefresh = jsonObject.get("pullRefreshCallBack").getAsBoolean();
            FeBaseActivity.setPullRefreshCallback(isPullRefresh);
        }
    }

    void open() {
        // With no data nothing opens. Otherwise name and data build the ContainerModel, extras are
        // attached only when present, and startWindow launches FeWebViewActivity.
        if (TextUtils.isEmpty(mFeWindowParams.data)) {
            return;
        }
        ContainerModel containerModel = new ContainerModel(mBaseTMFWeb.mActivity, mFeWindowParams.name, mFeWindowParams.data);
        if (mFeWindowParams.extras != null) {
            containerModel.setExtra(mFeWindowParams.extras);
        }
        containerModel.startWindow(FeWebViewActivity.class);
    }

    /**
     * 在指定名称的容器中执行 js
     */
    void evaluateScriptWithNames() {
        // With no js nothing runs. The single name is wrapped in a list because the lookup takes
        // several names, and every container with that name runs js with jsParams.
        if (TextUtils.isEmpty(mFeWindowParams.js)) {
            return;
        }
        List<String> names = new ArrayList<>();
        names.add(mFeWindowParams.name);
        List<BaseViewGroup> _containers = FeWindowManager.getInstance().getContainersWithNames(names);
        for (int i = 0; i < _containers.size(); i++) {
            BaseViewGroup baseViewGroup = _containers.get(i);
            baseViewGroup.webContainer.nativeCallJs(mFeWindowParams.js, mFeWindowParams.jsParams);
        }
    }

    void evaluateScriptWithIds() {
        if (TextUtils.isEmpty(mFeWindowParams.js)) {
            return;
        }
        List<Integer> ids = new ArrayList<>();
        // The id arrives as a string and is parsed to an int; for example "3" targets the
        // container with id 3.
        ids.add(Integer.parseInt(mFeWindowParams.id));
        List<BaseViewGroup> _containers = FeWindowManager.getInstance().getContainersWithIDs(ids);
        for (int i = 0; i < _containers.size(); i++) {
            BaseViewGroup baseViewGroup = _containers.get(i);
            baseViewGroup.webContainer.nativeCallJs(mFeWindowParams.js, mFeWindowParams.jsParams);
        }
    }

    void hideNavigation() {
        FeBaseActivity FeBaseActivity = (FeBaseActivity) mBaseTMFWeb.mActivity;
        // 隐藏导航栏
        FeBaseActivity.setHideNav(true);
    }

    void setNavigationColor() {
        Gson gson = new Gson();
        JsonObject jsonObject = gson.fromJson(mFeWindowParams.extras, JsonObject.class);
        FeBaseActivity FeBaseActivity = (FeBaseActivity) mBaseTMFWeb.mActivity;
        // The color comes from the setNavigationColor key of extras and is applied only when it is
        // non-empty.
        String color = jsonObject.get("setNavigationColor").getAsString();
        if (!TextUtils.isEmpty(color))
            FeBaseActivity.setNavigationBarColor(color);
    }

    void setStateBarTextColor(String color) {
        Gson gson = new Gson();
        JsonObject jsonObject = gson.fromJson(mFeWindowParams.extras, JsonObject.class);
        String param = "stateBarTextColor";
        // Extras only decide whether to apply: the color passed in is used when extras hold a
        // stateBarTextColor key.
        if (jsonObject.has(param))
            ((FeBaseActivity) mBaseTMFWeb.mActivity).setStateBarTextColor(color);
    }

    void close() {
        FeBaseActivity FeBaseActivity = (FeBaseActivity) mBaseTMFWeb.mActivity;
        FeBaseActivity.close();
    }

    void closeContainers() {
        SparseArray<BaseTMFWeb> _containers = TMFWebManager.getInstance().getWebContainers();
        // Walks the map from the last index to the first. SparseArray keys ascend, so containers
        // 1, 4 and 7 close in the order 7 then 4, and 1 stays open.
        for (int i = _containers.size() - 1; i != -1; i--) {
            BaseTMFWeb item = _containers.get(_containers.keyAt(i));
            if (item != null) {
                if (item.mId == 1) continue; // 不关闭主容器
                List<Integer> _ids = new ArrayList<>();
                _ids.add(item.mId);
                // Each container's view group is found by its id, and the activity hosting it is
                // closed.
                BaseViewGroup baseViewGroup = FeWindowManager.getInstance().getContainersWithIDs(_ids).get(0);
                baseViewGroup.getBaseActivity().close();
            }
        }
    }

    void getContainerStack() {
        SparseArray<BaseTMFWeb> _containers = TMFWebManager.getInstance().getWebContainers();
        FeWindowInnerResult feWindowInnerResult = new FeWindowInnerResult();
        // One slot per registered container, in the map's ascending key order; a null entry leaves
        // its slot null.
        FeWindowInnerItem[] items = new FeWindowInnerItem[_containers.size()];
        feWindowInnerResult.containerStack = items;
        for (int i = 0; i < _containers.size(); i++) {
            BaseTMFWeb item = _containers.valueAt(i);
            if (item != null) {
                FeWindowInnerItem feWindowInnerItem = new FeWindowInnerItem();
                feWindowInnerItem.containerId = _containers.keyAt(i);
                feWindowInnerItem.url = item.mTmfWebView.getUrl();
                items[i] = feWindowInnerItem;
            }
        }
        mJsCallParam.mCallback.callback(mBaseTMFWeb, GsonHelper.getInstance().toJson(feWindowInnerResult));
    }

    void getContainerId() {
        JsonObject jsonObject = new JsonObject();
        // Replies with the id of the container that made this call, for example {"id":2}.
        jsonObject.addProperty("id", mBaseTMFWeb.mId);
        mJsCallParam.mCallback.callback(mBaseTMFWeb, jsonObject.toString());
    }

    void updateContainerAppearance() {
        FeBaseActivity FeBaseActivity = (FeBaseActivity) mBaseTMFWeb.mActivity;
        if (mFeWindowParams.extras != null) {
            // The extras are handed over as JSON text.
            FeBaseActivity.attributeConfig(mFeWindowParams.extras.toString());
        }
    }


    void getStateBarHeight() {
        FeBaseActivity FeBaseActivity = (FeBaseActivity) mBaseTMFWeb.mActivity;
        // Replies as {"data": height}, with the value the activity reports.
        int height = FeBaseActivity.getStateBarHeight();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("data", height);
        mJsCallParam.mCallback.callback(mBaseTMFWeb, jsonObject.toString());
    }

    /**
     * 解析类
     */
    static class FeWindowParams extends FeJsParams {
        /**
         * data feeds open; name and id pick target containers; js and jsParams drive
         * evaluateScript; extras hold options read by open, pullRefreshCallBack,
         * updateContainerAppearance and the color setters.
         */
        String data;
        String name;
        String js;
        String id;
        JsonObject jsParams;
        JsonObject extras;
    }

    /**
     * 内部类
     */
    public static class FeWindowInnerResult {
        /**
         * Reply body of getContainerStack, serialized with GsonHelper.
         */
        public FeWindowInnerItem[] containerStack;
    }

    public static class FeWindowInnerItem {
        /**
         * The container's key in TMFWebManager's map, paired with the URL its web view currently
         * shows.
         */
        public int containerId;
        public String url;
    }
}
