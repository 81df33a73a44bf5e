/*
 * Handles download, file-check and video-playback requests from the web page. handle parses
 * DownloadParam, sets the download directory to the app's external cache directory plus
 * "/download", and dispatches on actionType. add, remove and clear go through FeDownloadUtil's
 * task list, and add and remove also mirror the task in the DownloadInfo table through
 * DaoUtilsStore. Most actions reply through the call's callback with a JSON object holding
 * isSuccess and, on failure, an error string. playVideo and isPlaying share jzVideoPlayerStandard,
 * which holds the player currently on screen.
 */
package com.garrevio.feportal.component.jsapi;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.garrevio.feportal.R;
import com.garrevio.feportal.business.model.ContainerModel;
import com.garrevio.feportal.component.download.DaoUtilsStore;
import com.garrevio.feportal.component.download.DownloadInfo;
import com.garrevio.feportal.component.download.DownloadModel;
import com.garrevio.feportal.component.download.FeDownloadActivity;
import com.garrevio.feportal.component.download.FeDownloadUtil;
import com.garrevio.feportal.component.jsapi.base.FeBaseJsApi;
import com.garrevio.feportal.component.video.FeVideoPlayActivity;
import com.garrevio.feportal.component.video.JZMediaExo;
import com.garrevio.feportal.util.FileUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.tmf.webview.api.base.BaseTMFWeb;
import com.tencent.tmf.webview.api.param.JsCallParam;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

public class feDownload extends FeBaseJsApi {

    /**
     * handle sets this before dispatching, so add, fileExist and playVideo all build file paths in
     * the same directory.
     */
    private String path = "";
    /**
     * Holds the player added by the latest playVideo. The close button sets it back to null, and
     * isPlaying reports a null field as not playing.
     */
    JzvdStd jzVideoPlayerStandard;

    /**
     * Gson fills these fields from the page's JSON. Because actionType and category start as empty
     * strings, a missing actionType reaches the default branch and a missing category fails
     * checkParam.
     */
    static class DownloadParam {
        String actionType = "";
        String url;
        String fileName;
        String category = "";
    }

    @Override
    public void handle(BaseTMFWeb baseTMFWeb, JsCallParam param) {
        super.handle(baseTMFWeb, param);
        DownloadParam downloadParam = JsCallParam.fromJson(param.paramStr, DownloadParam.class);
        path = baseTMFWeb.mActivity.getExternalCacheDir().getAbsolutePath() + "/download";
        switch (downloadParam.actionType) {
            case "add":
                add(baseTMFWeb, param, downloadParam);
                break;
            case "remove":
                remove(baseTMFWeb, param, downloadParam);
                break;
            case "clear":
                clear(baseTMFWeb, param);
                break;
            case "getAll":
                getAll(baseTMFWeb, param);
                break;
            case "get":
                get(baseTMFWeb, param);
                break;
            case "fileExist":
                fileExist(baseTMFWeb, param, downloadParam);
                break;
            case "openDownloadPage":
                openDownloadPage();
                break;
            case "playVideo":
                playVideo(baseTMFWeb, param, downloadParam);
                break;
            case "isPlaying":
                isPlaying(baseTMFWeb, param, downloadParam);
                break;
            default:
                break;

        }
    }

    /**
     * Checks the parameters, builds a DownloadModel from the url, directory and file name, starts
     * its task, then registers it with FeDownloadUtil. The page's reply depends on whether that
     * registration succeeds.
     */
    void add(BaseTMFWeb baseTMFWeb, JsCallParam param, DownloadParam downloadParam) {
        JsonObject jsonObject = new JsonObject();
        try {

            if (checkParam(downloadParam)) {
                jsonObject.addProperty("isSuccess", false);
                jsonObject.addProperty("error", "缺少必要参数");
                param.mCallback.callback(baseTMFWeb, jsonObject.toString());
                return;
            }

            DownloadModel downloadModel = new DownloadModel(null, downloadParam.url, path, downloadParam.fileName, "", "");
            downloadModel.startTask();

            boolean isSuccess = FeDownloadUtil.addModel(downloadModel);
            jsonObject.addProperty("isSuccess", isSuccess);
            // The error starts as the task-already-exists message and is replaced by the
            // file-already-exists message when the target file is on disk. addProperty overwrites
            // the earlier value stored under the same key.
            if (!isSuccess) {
                jsonObject.addProperty("error", "任务已存在");
                if (FileUtil.checkFileExist(downloadModel.filePath)) {
                    jsonObject.addProperty("error", "文件已存在");
                }
                param.mCallback.callback(baseTMFWeb, jsonObject.toString());
                return;
            }
            jsonObject.addProperty("path", downloadModel.filePath);
            // The page gets its answer before the database write, so a failure in the nested try
            // is only printed and never changes the reply.
            param.mCallback.callback(baseTMFWeb, jsonObject.toString());
            //存储下载路径

            try {
                // A DownloadInfo row is inserted only when no row with the same KEY exists, so
                // repeated adds for one key keep a single row.
                List<DownloadInfo> infoList = DaoUtilsStore.getInstance().getmDownloadInfoDaoUtils().queryByNativeSql("WHERE T.\"KEY\" = ?", new String[]{downloadModel.key});
                if (infoList == null || infoList.size() == 0) {
                    DownloadInfo downloadInfo = new DownloadInfo(downloadModel.id, downloadModel.url, downloadModel.key, downloadModel.filePath, downloadModel.name,
                            downloadModel.parentFile.getPath(), downloadParam.category, downloadModel.startTime, downloadModel.fileSize, downloadModel.status);

                    DaoUtilsStore.getInstance().getmDownloadInfoDaoUtils().insert(downloadInfo);
                }
            } catch (Throwable dbError) {
                dbError.printStackTrace();
            }

        } catch (Throwable e) {
            jsonObject.addProperty("isSuccess", false);
            jsonObject.addProperty("error", e.getMessage());
            param.mCallback.callback(baseTMFWeb, jsonObject.toString());
        }
    }

    /**
     * Finds the model by url, removes its task and the model itself, and replies with success. It
     * then deletes the DownloadInfo built from the model's fields, where database errors are only
     * printed, as in add.
     */
    void remove(BaseTMFWeb baseTMFWeb, JsCallParam param, DownloadParam downloadParam) {

        JsonObject jsonObject = new JsonObject();
        try {
            if (checkParam(downloadParam)) {
                jsonObject.addProperty("isSuccess", false);
                jsonObject.addProperty("error", "缺少必要参数");
                param.mCallback.callback(baseTMFWeb, jsonObject.toString());
                return;
            }

            DownloadModel downloadModel = FeDownloadUtil.getModelWithUrl(downloadParam.url);
            downloadModel.removeTask();

            FeDownloadUtil.removeModel(downloadModel);

            jsonObject.addProperty("isSuccess", true);
            jsonObject.addProperty("error", "");
            param.mCallback.callback(baseTMFWeb, jsonObject.toString());

            try {
                DownloadInfo downloadInfo = new DownloadInfo(downloadModel.id, downloadModel.url, downloadModel.key, downloadModel.filePath, downloadModel.name,
                        downloadModel.parentFile.getPath(), downloadParam.category, downloadModel.startTime, downloadModel.fileSize, downloadModel.status);
                DaoUtilsStore.getInstance().getmDownloadInfoDaoUtils().delete(downloadInfo);
            } catch (Throwable dbError) {
                dbError.printStackTrace();
            }

        } catch (Throwable e) {
            jsonObject.addProperty("isSuccess", false);
            jsonObject.addProperty("error", e.getMessage());
            param.mCallback.callback(baseTMFWeb, jsonObject.toString());
        }
    }

    /**
     * Empties FeDownloadUtil's task list and replies with success. Any exception is returned as
     * the error message instead.
     */
    void clear(BaseTMFWeb baseTMFWeb, JsCallParam param) {
        JsonObject jsonObject = new JsonObject();
        try {
            FeDownloadUtil.clear();
            jsonObject.addProperty("isSuccess", true);
            jsonObject.addProperty("error", "");
            param.mCallback.callback(baseTMFWeb, jsonObject.toString());
        } catch (Throwable e) {
            jsonObject.addProperty("isSuccess", false);
            jsonObject.addProperty("error", e.getMessage());
            param.mCallback.callback(baseTMFWeb, jsonObject.toString());
        }
    }

    void get(BaseTMFWeb baseTMFWeb, JsCallParam param) {


        JsonObject jsonObject = new JsonObject();
    }

    /**
     * The model list is serialised with Gson and stored as a string under "data", so the page
     * receives JSON text inside JSON and has to parse it twice.
     */
    void getAll(BaseTMFWeb baseTMFWeb, JsCallParam param) {


        JsonObject jsonObject = new JsonObject();
        try {
            List<DownloadModel> downloadModels = new ArrayList<>();
            downloadModels = FeDownloadUtil.getAllModels();
            Gson gson = new Gson();

            jsonObject.addProperty("data", gson.toJson(downloadModels));
            jsonObject.addProperty("isSuccess", true);
            jsonObject.addProperty("error", "");

            param.mCallback.callback(baseTMFWeb, jsonObject.toString());
        } catch (Throwable e) {
            jsonObject.addProperty("data", "");
            jsonObject.addProperty("isSuccess", false);
            jsonObject.addProperty("error", e.getMessage());
            e.printStackTrace();
            param.mCallback.callback(baseTMFWeb, jsonObject.toString());
        }
    }

    /**
     * Builds a DownloadModel with the same arguments add uses, but only to compute filePath, so
     * the answer matches the path add would write for that url and file name. The callback is sent
     * once, after the try, on every outcome.
     */
    void fileExist(BaseTMFWeb baseTMFWeb, JsCallParam param, DownloadParam downloadParam) {


        JsonObject jsonObject = new JsonObject();
        try {
            DownloadModel downloadModel = new DownloadModel(null, downloadParam.url, path, downloadParam.fileName, "", "");
            if (FileUtil.checkFileExist(downloadModel.filePath)) {
                jsonObject.addProperty("isSuccess", true);
                jsonObject.addProperty("filePath", downloadModel.filePath);
            } else {
                jsonObject.addProperty("isSuccess", false);
            }

        } catch (Throwable e) {
            e.printStackTrace();
            jsonObject.addProperty("isSuccess", false);
        }


        param.mCallback.callback(baseTMFWeb, jsonObject.toString());
    }

    /**
     * Opens FeDownloadActivity through a ContainerModel built with empty strings. No reply is sent
     * to the page.
     */
    void openDownloadPage() {
        new ContainerModel(mBaseTMFWeb.mActivity, "", "").startWindow(FeDownloadActivity.class);
    }

    /**
     * Adds a full-screen view_playvideo overlay to the activity's content and releases all other
     * Jzvd players. It then plays the local file when one exists and otherwise streams from the
     * url.
     */
    void playVideo(BaseTMFWeb baseTMFWeb, JsCallParam param, DownloadParam downloadParam) {
        JsonObject jsonObject = new JsonObject();
        try {
            LayoutInflater inflater = LayoutInflater.from(baseTMFWeb.mActivity);

            DownloadModel downloadModel = new DownloadModel(null, downloadParam.url, path, downloadParam.fileName, "", "");

            // Inflated with a null parent, so the layout comes from the MATCH_PARENT params passed
            // to addContentView below.
            final RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.view_playvideo, null);
            jzVideoPlayerStandard = view.findViewById(R.id.videoplayer);
            baseTMFWeb.mActivity.addContentView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
            jzVideoPlayerStandard.setVisibility(View.VISIBLE);

            Jzvd.releaseAllVideos();
            Jzvd.setVideoImageDisplayType(1);

            // The listener holds the player through a WeakReference set in its instance
            // initialiser. On close it removes the overlay's children, sets the player state to 6
            // and calls goOnPlayOnPause, then clears the shared field so isPlaying reports false.
            view.findViewById(R.id.video_close).setOnClickListener(new View.OnClickListener() {
                private WeakReference<JzvdStd> mJcvdWeakReference;

                {
                    mJcvdWeakReference = new WeakReference(jzVideoPlayerStandard);
                }

                @Override
                public void onClick(View v) {
                    JzvdStd jzvd = mJcvdWeakReference.get();
                    view.removeAllViews();

                    try {
                        jzvd.setState(6);
                        Jzvd.goOnPlayOnPause();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    jzVideoPlayerStandard = null;

                }
            });

            File file = new File(downloadModel.filePath);
            if (file.exists()) {
                jzVideoPlayerStandard.setUp(file.getAbsolutePath(), "", 0, JZMediaExo.class);
            } else {
                jzVideoPlayerStandard.setUp(downloadModel.url, "", 0, JZMediaExo.class);
            }

            // The poster image is always taken from the local file path, even when the video
            // streams from the url.
            jzVideoPlayerStandard.posterImageView.setImageBitmap(FeVideoPlayActivity.getLocalVideoBitmap(downloadModel.filePath));
            jzVideoPlayerStandard.startVideo();

            jsonObject.addProperty("isSuccess", true);
            param.mCallback.callback(baseTMFWeb, jsonObject.toString());
        } catch (Throwable e) {
            jsonObject.addProperty("isSuccess", false);
            jsonObject.addProperty("error", e.getMessage());
            param.mCallback.callback(baseTMFWeb, jsonObject.toString());
        }

    }

    /**
     * Replies with isSuccess true only when a player is on screen and its state equals 5. When no
     * player is shown, the answer is false.
     */
    void isPlaying(BaseTMFWeb baseTMFWeb, JsCallParam param, DownloadParam downloadParam) {
        JsonObject jsonObject = new JsonObject();


        try {

            if (jzVideoPlayerStandard == null) {
                jsonObject.addProperty("isSuccess", false);
            } else {
                jsonObject.addProperty("isSuccess", jzVideoPlayerStandard.state == 5);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            jsonObject.addProperty("isSuccess", false);
            jsonObject.addProperty("error", e.getMessage());
        }

        param.mCallback.callback(baseTMFWeb, jsonObject.toString());
    }

    /**
     * Returns true when either url or category is empty, and its callers treat true as missing
     * parameters. fileName is not checked.
     */
    boolean checkParam(DownloadParam downloadParam) {

        if (downloadParam.url.length() == 0) {
            return true;
        }

        if (downloadParam.category.length() == 0) {
            return true;
        }

        return false;
    }
}
