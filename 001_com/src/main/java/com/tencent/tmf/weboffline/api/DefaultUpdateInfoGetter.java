/*
 * Fetches update info for business ids over HTTP on background tasks. getUpdateInfo builds a query
 * URL from each id's locally stored version, device details and the mask. getUpdateInfoFromServer
 * then sends a GET and hands the callback either the body or a small JSON object carrying the
 * error code. The mask is read when the task builds the URL, not when getUpdateInfo is called.
 */
package com.tencent.tmf.weboffline.api;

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
import shark.OfflinePackageStore;
import shark.TaskDispatcher;

/**
 * 获取更新信息,如网络请求获取host发的更新信息
 */

public class DefaultUpdateInfoGetter extends IUpdateInfoGetter {
    private Context mContext;
    /**
     * Sent unchanged as the mask query parameter, and 0 unless setMask is called.
     */
    private int mMask = 0;

    public DefaultUpdateInfoGetter(Context context) {
        mContext = context;
    }

    // 设置一些标志位，作为mask参数发给服务器
    @Override
    public void setMask(int mask) {
        mMask = mask;
    }

    /**
     * Returns at once: URL building, which reads the package store, runs on a dispatcher task, and
     * the request itself is queued as a second task.
     */
    @Override
    public void getUpdateInfo(final List<String> bids, final SimpleCallback<String> callback) {
        TaskDispatcher.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String url = getQueryUrlWithParams(bids);
                getUpdateInfoFromServer(mContext, url, callback);
            }
        });
    }


    protected void getUpdateInfoFromServer(final Context context, final String urlWithParams,
                                           final SimpleCallback<String> callback) {
        TaskDispatcher.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Holds the response bytes that getResponse fills in.
                AtomicReference<byte[]> out = new AtomicReference<>();
                HttpUtil http = new HttpUtil(context);
                String url = urlWithParams;

                // 发送请求
                int errCode = http.get(url, 0);

                if (errCode != 0) {
                    Log.w("HttpUtil", "[https_debug] httpUtil.get(), err: " + errCode + " url: " + url);
                } else {
                    // 读取响应
                    errCode = http.getResponse(false, out);
                    if (errCode != 0) {
                        Log.w("HttpUtil", "[https_debug] httpUtil.getResponse(), err: " + errCode);
                    } else {
                        if (out.get() != null) {
                            // Decoded with the platform default charset, both here and again
                            // below.
                            String response = new String(out.get());
                            Log.i("HttpUtil", "[https_debug] response: " + response);
                        }
                    }
                }

                String response = "";
                if (errCode == 0 && out.get() != null) {
                    response = new String(out.get());
                } else {
                    // 失败时返回 {'r': 错误码}
                    response = String.format("{'r': %d}", errCode);
                }

                // The callback runs inside the dispatched task; a null callback just drops the
                // result.
                if (callback != null) {
                    callback.callback(response);
                }
            }
        });
    }


    protected String getQueryUrlWithParams(List<String> bids) {
        // HashMap order sets the order of entries in biz_hver, so it need not follow bids, and a
        // repeated bid appears only once.
        Map<String, String> bidVersionMap = new HashMap<>(1);
        if (bids != null && bids.size() > 0) {
            for (String bid : bids) {
                JSONObject bizConfig = OfflinePackageStore.getInstance().getBizConfig(mContext, bid);
                // A bid with no stored config or no version field is sent as version 0.
                int version = bizConfig != null ? bizConfig.optInt("version", 0) : 0;
                bidVersionMap.put(bid, version + "");
            }
        }

        String targetVersion = "";
        int productId = 0;
        try {
            // If the package lookup fails, qver and appver are both sent empty.
            targetVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each device field is URL-encoded and falls back to an empty value if encoding throws.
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


        // The product id is read from OfflineManager.sConfig at call time, so that config must be
        // set before this runs.
        productId = OfflineManager.sConfig.productId;

        // 拼装请求URL
        StringBuilder url = new StringBuilder("http://203.0.113.10:10041/offline_check");
        url.append("?");
        url.append("qver=" + targetVersion);
        url.append("&appver=" + targetVersion);

        url.append("&product_id=" + productId);
        url.append("&pf=3");
        url.append("&osver=" + Build.VERSION.SDK_INT);
        url.append("&osrelease=" + osRelease);
        url.append("&osbrand=" + osBrand);
        url.append("&osmodel=" + osModel);
        url.append("&source=" + "0");
        url.append("&bsdiff=1");
        url.append("&delta=1");
        url.append("&uin=" + "0");
        // The current time in milliseconds, so each request URL differs.
        url.append("&t=" + System.currentTimeMillis());
        url.append("&appname=" + mContext.getPackageName());  // 当前Host包名
        url.append("&sdkver=" + "6.0.0");  // SDK版本
        url.append("&mask=" + mMask);   // 表示一些特殊需求

        // biz_id和version为key、value字段
        //
        // biz_hver=<bid>_<version>|<bid>_<version>|...
        if (bidVersionMap.size() > 0) {
            Iterator<String> it = bidVersionMap.keySet().iterator();
            StringBuffer sb = new StringBuffer();
            while (it.hasNext()) {
                String key = it.next();
                String value = bidVersionMap.get(key);
                sb.append(key);
                sb.append("_");
                sb.append(value);
                sb.append("|");
            }

            int len = sb.length();
            // Any non-empty map yields at least three characters, so the trailing pipe is always
            // removed here.
            if (len > 1) {
                sb.deleteCharAt(len - 1);
                url.append("&biz_hver=" + URLEncoder.encode(sb.toString()));
            }
        } else {
            // A null or empty bid list sends get_all=1 instead of biz_hver.
            url.append("&get_all=1");
        }

        // 附带本地已有的离线包信息
        String localOfflines = OfflinePackageStore.getInstance().getLocalOfflineVersions(mContext);
        // Omitted when the store reports no local packages.
        if (!TextUtils.isEmpty(localOfflines)) {
            url.append("&local_offlines=" + URLEncoder.encode(localOfflines));
        }

        String urlWithParams = url.toString();
        int start = urlWithParams.indexOf("?");
        // Logs only the query part after the question mark.
        if (start > 0 && start < urlWithParams.length() - 1) {
            Log.i("DefaultUpdateInfoGetter", "[ak_debug_c] 检查更新，查询参数: " + urlWithParams.substring(start + 1));
        }
        return urlWithParams;
    }
}
