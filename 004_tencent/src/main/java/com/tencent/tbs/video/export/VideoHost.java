/*
 * Default versions of the services a host gives a player. Most hooks return fixed answers (host
 * type 0, fullscreen mode 102, true or false flags) or do nothing. Cookies, user agent, cache
 * folder, local IP, status bar height, opening URLs and toasts use the platform directly. Failures
 * in the cookie, IP and URL calls are swallowed and give null, an empty string or nothing, so
 * callers should check results instead of catching exceptions.
 */
package com.tencent.tbs.video.export;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.tencent.tbs.video.browser.export.data.H5VideoEpisodeInfo;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Collections;
import java.util.List;

/**
 * The services the web core lends its players: cookies, user agent, cache folder, toasts and
 * opening pages. A core replaces it with its own subclass through VideoManager.setVideoHost.
 */
public class VideoHost {
    /**
     * The context behind the cache folder, resource lookups, starting activities and toasts.
     */
    protected final Context mContext;

    public VideoHost(Context context) {
        mContext = context;
    }

    /**
     * Finds this process in the running list by pid and returns the part of its name after the
     * first colon, so "pkg:video" gives "video". The main process, an unmatched pid or a null list
     * gives "".
     */
    public static String getSubProcessName(Context context) {
        int pid = Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = am != null ? am.getRunningAppProcesses() : null;
        if (infos != null) {
            for (ActivityManager.RunningAppProcessInfo info : infos) {
                if (info.pid == pid && info.processName != null) {
                    int i = info.processName.indexOf(':');
                    return i >= 0 ? info.processName.substring(i + 1) : "";
                }
            }
        }
        return "";
    }

    /** 0 a plain app, 1 the browser app, 3 the web SDK. */
    public int getVideoHostType() {
        return 0;
    }

    public String getUa() {
        // Built from the device's Android release and model around a fixed WebKit and Safari
        // template.
        return "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL
                + ") AppleWebKit/537.36 (KHTML, like Gecko) Mobile Safari/537.36";
    }

    /**
     * privateBrowsing is ignored; the app-wide CookieManager is read in both modes, and any
     * throwable gives null.
     */
    public String getCookie(String url, boolean privateBrowsing) {
        try {
            return CookieManager.getInstance().getCookie(url);
        } catch (Throwable t) {
            return null;
        }
    }

    public void setCookie(URL url, List<String> cookies, boolean privateBrowsing) {
        try {
            // Each string is set for the URL in turn; a null list or URL throws inside the try and
            // is swallowed, and cookies already set stay set.
            for (String cookie : cookies) {
                CookieManager.getInstance().setCookie(url.toString(), cookie);
            }
        } catch (Throwable t) {
        }
    }

    public String getVideoCacheDir() {
        File dir = new File(mContext.getCacheDir(), "video");
        // The result of mkdirs is ignored, so the path is returned even if the folder could not be
        // made.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public String getLocalIp() {
        try {
            // Returns the first non-loopback address that is 4 bytes long (IPv4), in the order the
            // interfaces are listed; none, or any error, gives "".
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    if (!addr.isLoopbackAddress() && addr.getAddress().length == 4) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Throwable t) {
        }
        return "";
    }

    public int getStatusBarHeight() {
        // Looks up the platform's status_bar_height dimension by name; a missing resource gives 0.
        int id = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? mContext.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * From here on, most hooks answer fixed values or do nothing; a host subclass overrides the
     * ones it supports.
     */
    public int getDefaultFullscreenMode() {
        return 102;
    }

    public boolean checkCanSwitchScreen() {
        return true;
    }

    public boolean isCanAttachVideoToWebView(VideoProxyDefault proxy) {
        return true;
    }

    public boolean isEnableLoadImage() {
        return true;
    }

    public boolean isNightMode() {
        return false;
    }

    public boolean isUrlInBackList(String webUrl, String videoUrl) {
        return false;
    }

    public boolean isPlayerInMyVideo(View decorView) {
        return false;
    }

    public void goToMyVideo(boolean inMyVideo, int screenMode) {
    }

    public void onPlayerFullScreen() {
    }

    public void onVideoCanNotSupport(String videoUrl) {
    }

    public void play(H5VideoInfo videoInfo) {
    }

    public void reqSwitchProxy(IH5VideoPlayer player, H5VideoInfo videoInfo) {
    }

    public void switchMttProxy(H5VideoEpisodeInfo episodeInfo) {
    }

    /**
     * Opens the URL with an ACTION_VIEW intent and ignores newWindow; a failure such as no app to
     * handle it is swallowed.
     */
    public void openUrl(String url, boolean newWindow) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK is needed because mContext may not be an activity, and starting an activity
            // from a non-activity context requires it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Throwable t) {
        }
    }

    public void showToast(String text, int duration) {
        // Toast needs a thread with a Looper, so callers on a worker thread must post this call to
        // the main thread.
        Toast.makeText(mContext, text, duration).show();
    }

    public Bundle callMiscMethod(String method, Bundle args, Context context) {
        // Every method name gets null by default, so callers must handle a missing result.
        return null;
    }
}
