/*
 * Builds an update-check query URL and fetches it over HTTP, handing the response body to a
 * callback. The URL carries the requested business ids with their locally stored config versions,
 * app and device details, and the list of already downloaded packages. getUpdateInfo queues a
 * worker task that builds the URL and calls getUpdateInfoFromServer, which queues a second worker
 * task for the request itself. The mask set through setMask is read when the URL is built, so it
 * must be set before that task runs.
 */
package com.tencent.tmf.tinyapp.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

import shark.HttpUtil;
import shark.ThreadPoolHelper;
import shark.OfflineDataManager;

/**
 * 默认的检查更新请求信息的拼装类.
 *
 */
public class DefaultUpdateInfoGetter extends IUpdateInfoGetter {
    private Context mContext;
    /**
     * Appended verbatim as the mask query parameter, and stays 0 unless setMask is called.
     */
    private int mMask = 0;

    public DefaultUpdateInfoGetter(Context context) {
        mContext = context;
    }

    @Override
    public void setMask(int mask) {
        mMask = mask;
    }

    @Override
    public void getUpdateInfo(final List<String> businessIds,
                              final SimpleCallback<String> callback) {
        // The URL is built inside the worker task, so the mask and stored versions are read when
        // the task runs, not when this method is called.
        ThreadPoolHelper.getInstance()
                .runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        String url = getQueryUrlWithParams(businessIds);
                        getUpdateInfoFromServer(mContext, url, callback);
                    }
                });
    }

    /**
     * 使用HTTP(S)协议请求更新信息，如果需要使用其他协议，替换掉本方法即可.
     *
     * @param context context
     * @param urlWithParams 带参数的URL
     * @param callback 异步回调方法
     */
    protected void getUpdateInfoFromServer(final Context context, final String urlWithParams,
                                           final SimpleCallback<String> callback) {
        // When callback is non-null, each path ends in one callback call carrying either the raw
        // body or a small error object.
        ThreadPoolHelper.getInstance()
                .runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        String response = null;

                        AtomicReference<byte[]> content = new AtomicReference<byte[]>();
                        int err = 0;
                        HttpUtil httpUtil = new HttpUtil(context);
                        final String url = urlWithParams;
                        // A non-zero result from get is kept in err and skips reading the
                        // response.
                        if ((err = httpUtil.get(url, 0)) != 0) {
                            Log.w("HttpUtil", "[https_debug] httpUtil.get(), err: " + err
                                    + " url: " + url);
                        } else {
                            if ((err = httpUtil.getResponse(false,
                                    content)) != 0) {
                                Log.w("HttpUtil",
                                        "[https_debug] httpUtil.getResponse(), err: " + err);
                            } else {
                                if (content.get() != null) {
                                    Log.i("HttpUtil",
                                            "[https_debug] response: " + new String(content.get()));
                                }
                            }
                        }

                        // Success needs both err 0 and a body. For example, a failed get returning
                        // 3 yields {'r': 3}, while err 0 with no body yields {'r': 0}, so callers
                        // must inspect r rather than assume it is non-zero.
                        if (err == 0 && content.get() != null) {
                            response = new String(content.get());
                        } else {
                            response = String.format("{'r': %d}", err);
                        }
                        if (callback != null) {
                            callback.callback(response);
                        }
                    }
                });
    }

    /**
     * 拼URL.
     *
     * @param businessIds 业务ID列表
     * @return String url
     */
    protected String getQueryUrlWithParams(List<String> businessIds) {
        final String CHECK_UPDATE_URL = "http://203.0.113.10:10041/offline_check";

        // 拼装bid版本对应关系
        Map<String, String> bizHver = new HashMap<>(1);
        // A null or empty list leaves the map empty, which later switches the request to get_all=1
        // instead of biz_hver.
        if (businessIds != null && businessIds.size() > 0) {
            for (String bid : businessIds) {
                int ver = 0;
                JSONObject jsonObject = OfflineDataManager.getInstance().getBizConfig(mContext, bid);
                if (jsonObject != null) {
                    // Ids with no stored config, or a config without version, are sent as version
                    // 0; duplicate ids collapse into one map entry.
                    ver = jsonObject.optInt("version", 0);
                }
                bizHver.put(bid, "" + ver);
            }
        }

        // 拼装URL
        String versionName = "";
        // If the package lookup fails, the exception is printed and versionName stays empty, so
        // qver and appver are sent blank.
        try {
            versionName = mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each device field is URL-encoded as UTF-8; an encoding failure leaves that field empty
        // instead of aborting the URL.
        String osBrand = "";
        try {
            osBrand = URLEncoder.encode(Build.BRAND, "UTF-8");
        } catch (Exception e) {
        }
        String osModel = "";
        try {
            osModel = URLEncoder.encode(Build.MODEL, "UTF-8");
        } catch (Exception e) {
        }
        String osRelease = "";
        try {
            osRelease = URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8");
        } catch (Exception e) {
        }

        StringBuilder builder = new StringBuilder(CHECK_UPDATE_URL);
        // qver and appver both carry the app version name, and t stamps each request with the
        // current time in milliseconds.
        builder.append("?qver=").append(versionName)
                .append("&appver=").append(versionName)
                .append("&product_id=").append(OfflineManager.sConfig.productId)
                .append("&pf=3")
                .append("&osver=").append(Build.VERSION.SDK_INT)
                .append("&osrelease=").append(osRelease)
                .append("&osbrand=").append(osBrand)
                .append("&osmodel=").append(osModel)
                .append("&source=").append("0")
                .append("&bsdiff=").append("1")
                .append("&delta=").append("1")
                .append("&uin=").append("0")
                .append("&t=").append(System.currentTimeMillis())
                .append("&appname=").append(mContext.getPackageName())
                .append("&sdkver=").append("6.0.0")
                .append("&mask=").append(mMask);
        // 请求biz列表
        if (bizHver.size() > 0) {
            // HashMap iteration order is unspecified, so the order of pairs in biz_hver can differ
            // between calls.
            Iterator iterator = bizHver.keySet().iterator();
            StringBuffer bizBuffer = new StringBuffer();

            int len;
            while (iterator.hasNext()) {
                String bid = (String) iterator.next();
                String version = bizHver.get(bid);
                bizBuffer.append(bid).append("_").append(version).append("|");
            }

            // Strips the trailing separator: ids a at version 3 and b at version 0 give a_3|b_0|,
            // trimmed to a_3|b_0 before URL encoding.
            len = bizBuffer.length();
            if (len > 1) {
                bizBuffer.deleteCharAt(len - 1);
                builder.append("&biz_hver=").append(URLEncoder.encode(bizBuffer.toString()));
            }
        } else {
            builder.append("&get_all=1");    // 请求所有业务列表
        }

        // 发送本地所有已下载业务
        String localBizIds = OfflineDataManager.getInstance().getLocalOfflineVersions(mContext);
        // local_offlines is left out when the stored list is null or empty.
        if (!TextUtils.isEmpty(localBizIds)) {
            builder.append("&local_offlines=").append(URLEncoder.encode(localBizIds));
        }

        String final_url = builder.toString();
        // Logs only the query string, and only when a '?' exists with text after it.
        int beginIndex = final_url.indexOf("?");
        if (beginIndex > 0 && beginIndex < final_url.length() - 1) {
            Log.i("DefaultUpdateInfoGetter", "[ta_debug_c]" + " 检查更新，查询参数: " + final_url.substring(beginIndex + 1));
        }
        return final_url;
    }
}
