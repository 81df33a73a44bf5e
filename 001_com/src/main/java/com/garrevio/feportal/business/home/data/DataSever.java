/*
 * Loads the home screen's menu sections and starts several count and news requests for the
 * signed-in user. getSectionData first replays the menus cached in MMKV, then asks the server;
 * only when the answer differs from the cache does it store it, rebuild the shared list in place
 * and call back again. analysis turns a JSON menu array into a flat list of header and item
 * entries. The other static methods each build one request and pass the reply to the caller's
 * callback; requestYDEToken alone parses the reply and reduces it to success or error.
 */
package com.garrevio.feportal.business.home.data;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.LifecycleOwner;

import com.garrevio.feportal.R;
import com.garrevio.feportal.business.home.adapter.BaseSectionItem;
import com.garrevio.feportal.business.home.model.HomeItem;
import com.garrevio.feportal.business.login.LoginServer;
import com.garrevio.feportal.component.net.FeHttp;
import com.garrevio.feportal.component.net.FeSharkWork;
import com.garrevio.feportal.component.shark.SharkService;
import com.garrevio.feportal.tools.Menu.Menu;
import com.garrevio.feportal.util.AesUtils;
import com.garrevio.feportal.util.MMKVUtil;
import com.garrevio.feportal.util.ToastUtil;
import com.garrevio.feportal.util.UserInfoUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMOkHttp3Instrumentation;
import com.tencent.tmf.shark.api.Shark;
import com.tencent.tmf.utils.ThreadPoolUtils;
import com.tencent.tmf.webview.api.utils.GsonHelper;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;


@QAPMInstrumented
public class DataSever {

    /**
     * In getSectionData the data passed to call is the List<BaseSectionItem> built below, and call
     * runs once or twice per request.
     */
    public interface HomeSeverCallBack {
        public void call(Object data);
    }

    public static void getSectionData(LifecycleOwner lifecycleOwner, HomeSeverCallBack callBack) {
        // Both runnables share this one list, and both callbacks receive the same instance, so
        // when the server fill clears and refills it, a list the caller kept from the cached
        // callback changes in place.
        List<BaseSectionItem> sections = new ArrayList<>();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable lo = () -> {
            try {
                String d = MMKVUtil.getMMKV().getString("menusCommonCache", "");
                // Any throw while reading or parsing is caught below, so no cached callback is
                // posted; ro is still scheduled because the pool task calls lo directly before
                // posting it.
                List<BaseSectionItem> data = analysis(d);
                sections.addAll(data);
                mainHandler.post(() -> {
                    if (callBack != null) {
                        callBack.call(sections);
                    }
                });
            } catch (Throwable t) {
            }
        };
        Runnable ro = () -> {
            FeSharkWork.SharkCallBack menusCallBack = new FeSharkWork.SharkCallBack() {
                @Override
                public final void successCallBack(JsonObject jsonObject) {
                    super.successCallBack(jsonObject);
                    String md5 = MMKVUtil.getMMKV().getString("menusCommonCache", "");
                    // The value compared with the cache is the data array text if there is one,
                    // else the whole reply. Example: a reply with no data array gives the object's
                    // text, which differs from a stored array, so such replies still reach the
                    // callback.
                    String fresh = jsonObject.has("data") && jsonObject.get("data").isJsonArray()
                            ? jsonObject.get("data").getAsJsonArray().toString() : jsonObject.toString();
                    //如果未变化 不触发
                    if (!md5.equals(fresh)) {
                        // A reply with no status field neither updates the cache nor shows a
                        // toast, but still reaches the callback below with the list unchanged.
                        if (jsonObject.has("status")) {
                            String status = jsonObject.get("status").getAsString();
                            if ("200".equals(status)) {
                                MMKVUtil.setKeyAndValue("menusCommonCache", jsonObject.get("data").getAsJsonArray().toString());
                                // The list is cleared before refilling so the cached entries are
                                // replaced, not duplicated.
                                sections.clear();
                                List<BaseSectionItem> data = analysis(jsonObject.get("data").getAsJsonArray().toString());
                                sections.addAll(data);
                            } else {
                                // Statuses beginning with 401 are dropped silently; any other
                                // non-200 status shows the server's message if one is present.
                                if (!status.startsWith("401")) {
                                    if (jsonObject.has("message")) {
                                        ToastUtil.showToast(jsonObject.get("message").getAsString());
                                    }
                                }
                            }
                        }
                        // Reached for every reply that differs from the cache, error statuses
                        // included, in which case the list still holds the cached sections.
                        if (callBack != null) {
                            callBack.call(sections);
                        }
                    }
                }
            };
            LoginServer.getMenusInfo(lifecycleOwner, menusCallBack);
        };
        // the cached menus first (read off the main thread), then the ones from the server, one
        // after the other; the callback runs on the main thread
        ThreadPoolUtils.get().executor().execute(() -> {
            lo.run();
            // Both posts go to the same main looper, so the cached callback posted inside lo runs
            // before ro starts the server request.
            mainHandler.post(ro);
        });
    }

    static List<BaseSectionItem> analysis(String d) {
        List<BaseSectionItem> sections = new ArrayList<>();

        Type type = new TypeToken<List<Menu>>() {
        }.getType();
        List<Menu> menus = (List<Menu>) GsonHelper.getInstance().fromJson(d, type);
        // The list always starts with a header entry, even when the menu array is empty.
        HomeItem header = new HomeItem(0, "");
        header.setName("常用应用");
        BaseSectionItem section = new BaseSectionItem(true, header);
        sections.add(section);
        for (int i = 0; i < menus.size(); i++) {
            // A second header is inserted before the ninth menu, so 10 menus give 1 header, 8
            // items, 1 header and 2 items, 12 entries in all; 8 or fewer menus get no second
            // header.
            if (i == 8) {
                HomeItem header2 = new HomeItem(i, "");
                header2.setName("其他操作");
                BaseSectionItem section2 = new BaseSectionItem(true, header2);
                sections.add(section2);
            }
            // The item is built with its position and icon, then the remaining menu fields are
            // copied onto it.
            HomeItem item = new HomeItem(i, menus.get(i).getIcon());
            item.id = menus.get(i).getId();
            item.name = menus.get(i).getName();
            item.url = menus.get(i).getUrl();
            item.type = menus.get(i).getType();
            item.icon = menus.get(i).getIcon();
            item.tag = menus.get(i).getTag();
            BaseSectionItem itemSection = new BaseSectionItem(false, item);
            sections.add(itemSection);
        }
        return sections;
    }

    /**
     * Copies the same menu fields as the loop in analysis onto the given item, with imageName also
     * taking the icon, and returns that same object rather than a new one.
     */
    private static HomeItem copyItem(HomeItem homeItem, Menu menu) {
        homeItem.imageName = menu.getIcon();

        homeItem.id = menu.getId();
        homeItem.name = menu.getName();
        homeItem.url = menu.getUrl();
        homeItem.type = menu.getType();
        homeItem.icon = menu.getIcon();
        homeItem.tag = menu.getTag();

        return homeItem;
    }


    /**
     * Case-insensitive after the exact "default" check; parts are not trimmed, so "a,Default"
     * gives true but "a, default" gives false.
     */
    private boolean isDefaultIcon(String tag) {
        if (tag == null) {
            return false;
        }
        try {
            if ("default".equals(tag)) {
                return true;
            }
            if (tag.contains(",")) {
                String[] tags = tag.split(",");
                for (String t : tags) {
                    if (t.toUpperCase().equals("DEFAULT")) {
                        return true;
                    }
                }
            } else {
                if (tag.toUpperCase().equals("DEFAULT")) {
                    return true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void getMessageCount(LifecycleOwner lifecycleOwner, FeSharkWork.SharkCallBack callBack) {
        // The query carries the user name under "ad" and an empty messageTypes; the reply goes
        // straight to callBack, bound to lifecycleOwner through FeSharkWork.
        FeSharkWork.RequestParams params = new FeSharkWork.RequestParams("YD007", 1, null);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("service", "MOBILE-PAD");
        jsonObject.addProperty("ad", UserInfoUtil.getUserName());
        jsonObject.addProperty("messageTypes", "");
        params.query = jsonObject;
        FeSharkWork.getInstance(lifecycleOwner).send(params, callBack);
    }

    public static void requestYDEToken(FeSharkWork.SharkCallBack callBack) {
        // The user name is encrypted with AesUtils and appended below as the token query
        // parameter.
        String token = AesUtils.encrypt("PLACEHOLDER_KEY1", UserInfoUtil.getUserName());

        OkHttpClient client = QAPMOkHttp3Instrumentation.init();
        // The base URL comes from the Shark setting, with the college_login_url string resource as
        // the default.
        Request request = new Request.Builder()
                .url(SharkService.setting(Shark.getAppContext(), "feportal.college.login.url", R.string.college_login_url) + "?action=ydpadlogin&token=" + token)
                .get()
                .build();
        Call call = QAPMOkHttp3Instrumentation.newCall(client, request);
        call.enqueue(new Callback() {
            @Override
            public final void onFailure(Call call, IOException e) {
                // Transport failures are only logged and reported as errorCallBack with null.
                Log.d("TAG", "onFailure: " + e.getMessage());
                if (callBack != null) {
                    callBack.errorCallBack(null);
                }
            }

            @Override
            public final void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                JsonObject jsonObject;
                boolean ok;
                try {
                    jsonObject = new Gson().fromJson(json, JsonObject.class);
                    // Success requires a numeric code equal to 1: {"code":1} succeeds, {"code":0}
                    // fails, and {"code":"x"} or malformed JSON throws a RuntimeException that is
                    // caught and treated as failure.
                    ok = jsonObject != null && jsonObject.has("code") && jsonObject.get("code").getAsInt() == 1;
                } catch (RuntimeException e) {
                    jsonObject = null;
                    ok = false;
                }
                if (ok) {
                    if (callBack != null) {
                        callBack.successCallBack(jsonObject);
                    }
                } else {
                    if (callBack != null) {
                        callBack.errorCallBack(null);
                    }
                }
            }
        });


    }

    public static void getApplyExamineCount(LifecycleOwner lifecycleOwner, FeSharkWork.SharkCallBack callBack) {
        // Same pattern as getMessageCount, but the query holds only the user name under "account".
        FeSharkWork.RequestParams params = new FeSharkWork.RequestParams("YD009", 1, null);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("account", UserInfoUtil.getUserName());
        params.query = jsonObject;
        FeSharkWork.getInstance(lifecycleOwner).send(params, callBack);
    }

    public static void getNewsCount(LifecycleOwner lifecycleOwner, FeSharkWork.SharkCallBack callBack) {
        // Identical in shape to getApplyExamineCount; only the request code differs.
        FeSharkWork.RequestParams params = new FeSharkWork.RequestParams("YD138", 1, null);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("account", UserInfoUtil.getUserName());
        params.query = jsonObject;
        FeSharkWork.getInstance(lifecycleOwner).send(params, callBack);
    }

    public static void getCycleNews(LifecycleOwner lifecycleOwner, FeHttp.HttpCallBack callBack) {
        FeHttp http = new FeHttp(lifecycleOwner);
        // The URL comes from the Shark setting with the news_url resource as the default, and the
        // GET is sent with null parameters.
        http.setUrl(SharkService.setting(Shark.getAppContext(), "feportal.news.url", R.string.news_url));
        http.get(null, callBack);
    }

}
