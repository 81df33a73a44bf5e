/*
 * Static helpers for the video player. Domain whitelist checks fetch numbered domain lists and
 * match the URL's host with DomainMatcher. M3U8 cache helpers check a file's header and end
 * marker, add up segment durations, and write playlists to a per-URL cache directory through a
 * temp file. Other helpers build error text and test error-code ranges, re-encode URLs so they
 * parse as URIs, look up MediaStore paths, check the host process, read and write Properties, set
 * system UI flags for fullscreen video, open locked output streams and read JSON fields with
 * fallback values.
 */
package com.tencent.mtt.video.internal.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.evlabex.tencent.common.utils.FileUtils;
import com.evlabex.tencent.common.utils.UrlUtils;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.wc.m3u8.Element;
import com.tencent.mtt.video.internal.wc.m3u8.PlayList;
import com.tencent.tbs.common.baseinfo.TbsBaseModuleShell;
import com.tencent.tbs.common.baseinfo.TbsDomainListDataProvider;
import com.tencent.tbs.video.browser.export.db.VideoFileUtils;
import com.tencent.tbs.video.export.VideoHost;
import com.evlabex.tencent.common.utils.Md5Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class CommonUtils {

    /**
     * Process-wide flag: setDebugEnv is the only code here that changes it, and nothing here sets
     * it back to false.
     */
    static boolean gDebugEnv = false;

    public static boolean isUrlInLiveFlvWhiteList(String url) {
        // 166: 直播FLV域名白名单
        ArrayList<String> domainlist = TbsDomainListDataProvider.
                getInstance(TbsBaseModuleShell.REQ_SRC_TBS_VIDEO).getDomainList(166);
        // A missing or empty list means no host can match, so the check returns false without
        // building a matcher.
        if (domainlist == null || domainlist.size() <= 0)
            return false;

        // Only the host is matched; the path and the query have no effect.
        String host = UrlUtils.getHost(url);
        DomainMatcher domainMather = new DomainMatcher();
        domainMather.addDomainList(domainlist);
        return domainMather.isContainsDomain(host);
    }

    public static boolean isUrlInReferWhiteList(String url) {
        String host = UrlUtils.getHost(url);
        DomainMatcher domainMather = new DomainMatcher();
        // 114: refer白名单
        domainMather.addDomainList(TbsDomainListDataProvider.
                getInstance(TbsBaseModuleShell.REQ_SRC_TBS_VIDEO).getDomainList(114));
        return domainMather.isContainsDomain(host);
    }

    /**
     * 检查视频是否下载完成,是否是m3u8格式
     *
     * @param filePath
     * @return 	-1 路径为空、文件为空或M3U8文件未下完
     * 			0 非M3U8格式文件、文件不存在或读取出错
     *			1 M3U8文件已经下完
     */
    public static int checkIsM3U8(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return -1;
        }
        // Stays -1 when the first read returns no bytes, so an existing empty file gives -1.
        int result = -1;
        byte[] data = new byte[30];
        File file = new File(filePath);
        if (file == null || !file.exists()) {
            return 0;
        }

        BufferedInputStream bis = null;
        try {
            FileInputStream fis = new FileInputStream(file);
            bis = new BufferedInputStream(fis);

            int len = bis.read(data);
            if (len > 0) {
                String tempStr = new String(data, "UTF-8");
                // The header test looks only at the first 30 bytes, read from the start of the
                // file.
                if (tempStr.startsWith("#EXTM3U")) {
                    String ENDLIST = "#EXT-X-ENDLIST";
                    byte[] data1 = new byte[30];
                    // Slides a 30-byte window to the end of the file, keeping the last full chunk
                    // in data1, so the end marker is looked for only in the tail. For a 100-byte
                    // file the reads return 30, 30, 30 and 10, and the string searched is bytes
                    // 60–89 followed by bytes 90–99.
                    while (true) {
                        if (len > 0) {
                            System.arraycopy(data, 0, data1, 0, len);
                            Arrays.fill(data, (byte) 0);
                            len = bis.read(data);
                            if (len < 30) {
                                // trim removes the zero bytes that Arrays.fill left after a short
                                // final read, along with trailing whitespace.
                                tempStr = new String(data1, "UTF-8").concat(new String(data, "UTF-8").trim());
                                break;
                            }
                        } else {
                            tempStr = new String(data1, "UTF-8").trim();
                            break;
                        }
                    }
                    int n = tempStr.indexOf(ENDLIST);
                    return n >= 0 ? 1 : -1;
                } else {
                    // 非M3U8文件
                    return 0;
                }
            }
        } catch (Exception e) {
            // Any read or decoding failure counts as a non-M3U8 result (0).
            result = 0;
        } finally {
            FileUtils.closeQuietly(bis);
        }
        return result;
    }

    /**
     * 获取m3u8文件的总时长
     *
     * @param filePath
     * @return 总时长(毫秒), 路径为空或没有分片时返回-1
     */
    public static long getM3U8TotalDuration(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return -1;
        }

        double durations = 0;

        InputStream inputstream = null;
        File file = null;
        try {
            file = new File(filePath);
            inputstream = new FileInputStream(file);
            Reader reader = new InputStreamReader(inputstream, "UTF-8");

            // Every element the parser returns counts toward the total; a null playlist or one
            // with no elements gives -1.
            PlayList playlist = PlayList.parse(reader);
            if (playlist == null || playlist.elements == null
                    || playlist.elements.size() <= 0) {
                return -1;
            }

            List<Element> eles = playlist.elements;
            for (Element ele : eles) {
                durations += ele.duration;
            }
        } catch (Exception e) {
            // 出错时返回已累计的时长
        } finally {
            FileUtils.closeQuietly(inputstream);
        }
        // The sum is rounded to whole seconds before scaling: segments of 4.5 s and 4.4 s give
        // 8.9, then 9, then 9000 ms. A missing file throws inside the try and gives 0.
        return Math.round(durations) * 1000;
    }

    public static String getErrorDes(Throwable e) {
        String errorDes = null;
        try {
            errorDes = e.toString();
            StackTraceElement stackTrace[] = e.getStackTrace();
            if (stackTrace != null) {
                for (int j = 0;j < stackTrace.length;j++) {
                    // Each stack frame is appended after two spaces, so the whole trace fits on
                    // one line.
                    errorDes += "  "+stackTrace[j].toString();
                }
            }
        } catch (Throwable e1) {
            errorDes = null;
        }
        return errorDes;
    }

    public static Throwable convertException(Throwable e, String extramsg) {
        String msgItself = e.getMessage();
        // Builds "extramsg:" plus e.toString(), then the message again if it is not empty; the new
        // Throwable keeps no cause and no original stack trace.
        String msgConstructed = extramsg + ":" + e.toString();
        if (!TextUtils.isEmpty(msgItself))
            msgConstructed += msgItself;
        return new Throwable(msgConstructed);
    }

    public static boolean isCacheError(int errCode) {
        // Both bounds are exclusive, so codes -21998 to -20001 match.
        return (errCode > -21999 &&
                errCode < -20000);
    }

    public static boolean isHttpStatusErrorCode(int errCode) {
        // Codes -20998 to -20000 match, so -20998 to -20001 also pass isCacheError.
        return (errCode > -20999 && errCode <= -20000);
    }

    public static URI getM3U8Uri(String mUrl) {

        URI mM3U8URI = null;

        try {
            // URI.create throws IllegalArgumentException on characters such as spaces; the URL is
            // then re-encoded and parsed once more, and null is returned if that also fails.
            mM3U8URI = URI.create(mUrl);
        } catch (IllegalArgumentException e) {
            try {
                String reEncodeStr = encodeSpacialChar(mUrl);
                mM3U8URI = URI.create(reEncodeStr);
            } catch (Exception exx) {
                mM3U8URI = null;
            }
        }

        return mM3U8URI;
    }

    public static String encodeSpacialChar(String orgUrl) {
        String excluedChars = ":/=?&%.";
        StringBuffer sb = new StringBuffer();
        for (int i = 0;i < orgUrl.length();i++) {
            char ch = orgUrl.charAt(i);
            // Digits, ASCII letters and ":/=?&%." pass unchanged, so existing %XX escapes survive.
            // Everything else goes through URLEncoder form encoding, with "+" turned into "%20":
            // "a b" becomes "a%20b" and "é" becomes "%C3%A9".
            if (ch >= '0' && ch <= '9' || ch >= 'a' && ch <= 'z' || ch >= 'A' && ch <= 'Z' || excluedChars.indexOf(ch) >= 0) {
                sb.append(ch);
            } else {
                try {
                    String urlEncoded = URLEncoder.encode("" + ch, "utf-8");
                    sb.append(urlEncoded.replace("+", "%20"));
                } catch (UnsupportedEncodingException e) {
                    sb.append(ch);
                }
            }
        }
        return sb.toString();
    }

    public static String generateVideoCacheDir(String url) {
        // Each URL maps to a fixed hidden directory named after its MD5 under the media cache
        // path, so repeat calls for the same URL share it.
        return VideoManager.getInstance().getWonderCacheManager().getMediaDirPath() + "/." + Md5Utils.getMD5(url);
    }

    public static void deleteM3u8File(String videoCacheDir) {
        File savePathDir = new File(videoCacheDir);
        // Only an existing directory is removed; a plain file at that path is left in place.
        if (savePathDir.exists() && savePathDir.isDirectory()) {
            FileUtils.deleteQuietly(savePathDir);
        }
    }

    public static void saveM3U8(String videoCacheDir, String videoMd5, byte[] data) throws IOException {
        File savePathDir = new File(videoCacheDir);

        if (!savePathDir.exists()) {
            savePathDir.mkdirs();
        }
        File desfile = new File(savePathDir, videoMd5);
        // If the target file already exists it is kept and data is not written again.
        if (!desfile.exists()) {
            // The data goes to temp.m3u8 first and is then renamed, so the target name appears
            // only after a full write; write errors reach the caller as IOException.
            File tempcacheFile = new File(savePathDir, "temp.m3u8");
            BufferedOutputStream bout = null;
            try {
                if (tempcacheFile.exists())
                    tempcacheFile.delete();
                FileOutputStream out = new FileOutputStream(tempcacheFile);
                bout = new BufferedOutputStream(out);
                bout.write(data);
                bout.flush();
                bout.close();
                tempcacheFile.renameTo(desfile);
            } finally {
                FileUtils.closeQuietly(bout);
            }
        }
    }

    public static boolean checkIsMainThread() {
        boolean result = false;
        try {
            // Threads that have no Looper get null from myLooper and so return false.
            if (Looper.getMainLooper() == Looper.myLooper()){
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getMideaStoreUrl(String url){
        Cursor c = null;

        try {
            String[] proj = { MediaStore.Video.Media.DATA };
            Uri uri = Uri.parse(url);
            // A content URI is queried for its file path column; the first row's non-empty path
            // replaces url.
            c = VideoManager.getInstance().getApplicationContext().getContentResolver().query(uri, proj, null, null, null);

            if(c != null && c.moveToFirst()){
                String videoUrl = c.getString(c.getColumnIndex(MediaStore.Video.Media.DATA));
                if(!TextUtils.isEmpty(videoUrl)){
                    url = videoUrl;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        // On no row, an empty path or any exception (for example a URL that is not a content URI),
        // the input is returned unchanged.
        return url;
    }

    public static boolean isWeinXinButNotToolsProcess() {
        return isWeinXinButNotToolsOrMpProcess();
    }

    public static boolean isWeinXinButNotToolsOrMpProcess() {
        Context mAppContext = VideoManager.getInstance().getApplicationContext();
        if (PackageUtils.isWeiXinHost(mAppContext)) {
            String sub = VideoHost.getSubProcessName(mAppContext);
            // True only when the host check passes and the sub-process name is neither "tools" nor
            // "toolsmp"; a null name also counts as neither.
            if(!TextUtils.equals(sub, "tools") && !TextUtils.equals(sub, "toolsmp"))
                return true;
        }
        return false;
    }

    public static boolean isTextContentType(String contentType) {
        // Exact match only: "text/html" returns false.
        return (TextUtils.equals(contentType, "text"));
    }

    public static void saveConfig(String filepath, Properties config) {
        BufferedOutputStream bufferedOutputStream = null;
        try {
            // Passing false truncates the file, so each save replaces the whole config; failures
            // are printed and not thrown.
            FileOutputStream fos = new FileOutputStream(filepath, false);
            bufferedOutputStream = new BufferedOutputStream(fos);
            config.store(bufferedOutputStream, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            FileUtils.closeQuietly(bufferedOutputStream);
        }
    }

    public static Properties getConfigFile(File file) {
        Properties props = null;
        // Returns null for a null file, a missing file or a read error, and an empty Properties
        // for an existing empty file.
        if (file != null) {
            props = new Properties();
            BufferedInputStream bufferedInputStream = null;
            try {
                if (file.exists()) {
                    FileInputStream fis = new FileInputStream(file);
                    bufferedInputStream = new BufferedInputStream(fis);
                    props.load(bufferedInputStream);
                } else {
                    props = null;
                }
            } catch (IllegalArgumentException e) {
                props = null;
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                props = null;
                e.printStackTrace();
            } catch (IOException e) {
                props = null;
                e.printStackTrace();
            } finally {
                FileUtils.closeQuietly(bufferedInputStream);
            }
        }
        return props;
    }

    public static void hideVideoSystemNavigationBar(View decorView) {
        if (DeviceUtils.getSdkVersion()>= 19 && decorView != null) {
            int newVis = 0;
            newVis |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            newVis |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            newVis |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            newVis |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            newVis |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            if (DeviceUtils.getSdkVersion() >= 19) {
                newVis |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            // Hides the status and navigation bars and lays content out behind them; the sticky
            // immersive flag lets a swipe show the bars briefly before they hide again.
            setVideoUiVisibility(decorView, newVis);
        }
    }

    public static void clearVideoSystemVisibilityIfNeeded(View decorView) {
        if (DeviceUtils.getSdkVersion()>= 19 && decorView != null) {
            int needToCheckApplyFlag = 0;
            needToCheckApplyFlag |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            needToCheckApplyFlag |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            needToCheckApplyFlag |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            needToCheckApplyFlag |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            needToCheckApplyFlag |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            int oldFlag = decorView.getSystemUiVisibility();
            // Resets the flags to 0 only when at least one of these five is set; other flags alone
            // leave the view unchanged.
            int dstFlag = oldFlag & needToCheckApplyFlag;
            if (dstFlag != 0) {
                setVideoUiVisibility(decorView, 0);
            }
        }
    }

    public static void showSystemNavigationBar(View decorView) {
        if (DeviceUtils.getSdkVersion() >= 19 && decorView != null) {
            // The same flags as the hide method minus SYSTEM_UI_FLAG_HIDE_NAVIGATION, so the
            // navigation bar shows while the status bar stays hidden.
            int newVis =   View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            setVideoUiVisibility(decorView, newVis);
        }
    }

    public static void setVideoUiVisibility(View decorView, int newVis) {
        try {
            if (decorView != null) {
                decorView.setSystemUiVisibility(newVis);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String convertScreenMode(int newSceenMode){
        // 102: 横屏全屏模式
        return ((newSceenMode == 102) ? "_1":"_2");
    }

    public static FileOutputStream createOuputStream(File logFile, boolean append) {
        FileOutputStream fos = null;
        FileLock tryLock = null;
        try {
            fos = new FileOutputStream(logFile, append);
            // tryLock returns null when another process holds the lock, and the stream is then
            // closed and null returned. The lock is not stored anywhere; it is held until the
            // returned stream's channel closes.
            tryLock = fos.getChannel().tryLock();
            if (tryLock == null) {
                fos.close();
                fos = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                }
            }
            fos = null;
        }
        return fos;
    }

    public static byte[] toByteArray(InputStream input) throws IOException, OutOfMemoryError {
        // Reads the whole stream into memory, so very large input can end in OutOfMemoryError.
        return VideoFileUtils.toByteArrayOutputStream(input).toByteArray();
    }

    public static String getStringFromJson(JSONObject jObj, String strName) throws JSONException
    {
        String tmp = "";
        try
        {
            // A missing key is caught here and returns "", so the declared JSONException does not
            // reach callers from this call.
            tmp = jObj.getString(strName);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return tmp;
    }

    public static int getIntFromJson(JSONObject jObj, String strName) throws JSONException
    {
        // Integer.MAX_VALUE is the fallback for a missing or non-numeric key, so callers must
        // check for it rather than for 0.
        int tmp = Integer.MAX_VALUE;
        try
        {
            tmp = jObj.getInt(strName);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return tmp;
    }

    public static void setDebugEnv(){
        gDebugEnv = true;
    }

    public static boolean isDebugEnv(){
        return gDebugEnv;
    }
}
