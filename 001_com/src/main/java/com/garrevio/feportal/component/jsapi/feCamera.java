/*
 * JavaScript bridge handler that takes a photo with the system camera, compresses it, can stamp a
 * watermark on it, and returns file paths to the web page. handle stores the parameters and either
 * opens the camera or first requests CAMERA, reopening the camera once permission is granted. The
 * camera writes to mCameraUri, which feOnActivityResult resolves to a file path when the capture
 * returns. The compressed copy is then watermarked on a thread pool or returned directly.
 * mCameraUri and mFeCameraParams are instance state that must last from launching the camera until
 * its result.
 */
package com.garrevio.feportal.component.jsapi;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.garrevio.feportal.component.jsapi.base.FeBaseJsApi;
import com.garrevio.feportal.component.jsapi.pdf.YDWaterMarkThumbnailPlugin;
import com.garrevio.feportal.util.CatchCallBack;
import com.garrevio.feportal.util.FileUtil;
import com.garrevio.feportal.util.LogUtil;
import com.garrevio.feportal.util.TryCatchUtil;
import com.google.gson.JsonObject;
import com.tencent.tmf.utils.ThreadPoolUtils;
import com.tencent.tmf.webview.api.base.BaseTMFWeb;
import com.tencent.tmf.webview.api.param.JsCallParam;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;

public class feCamera extends FeBaseJsApi {
    /**
     * Matched in feOnActivityResult to pick out this handler's camera result.
     */
    public static final int REQUEST_CODE_CAMERA = 10001;

    private Uri mCameraUri;
    private FeCameraParams mFeCameraParams;

    @Override
    public String method() {
        return feCamera.class.getSimpleName();
    }

    /**
     * Does not extend FeJsParams, so there is no action and every call takes a photo. By default
     * the image is saved to the album and the mark is non-empty, so watermarking happens unless
     * the page sends an empty mark.
     */
    static class FeCameraParams {
        boolean isSaved = true;
        String mark = "示例科技"; // 水印文字
    }

    @Override
    public void handle(BaseTMFWeb tmfWeb, JsCallParam jsCallParam) {
        super.handle(tmfWeb, jsCallParam);

        setEventListener();
        mFeCameraParams = JsCallParam.fromJson(jsCallParam.paramStr, FeCameraParams.class);
        // Without permission the camera is not opened here; feOnRequestPermissionsResult opens it
        // after the grant.
        if (ContextCompat.checkSelfPermission(mBaseTMFWeb.mActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mBaseTMFWeb.mActivity, new String[]{Manifest.permission.CAMERA}, 1);
            return;
        }
        open(mBaseTMFWeb.mActivity);
    }

    public void open(Activity activity) {
        // The output URI is stored before launch because feOnActivityResult reads the captured
        // photo back from it.
        mCameraUri = FileUtil.createImagePathUri(activity);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
        activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    @Override
    public void feOnActivityResult(Context context, int requestCode, int resultCode, @Nullable Intent data) {
        super.feOnActivityResult(context, requestCode, resultCode, data);
        // Results with other request codes are left to other handlers.
        if (requestCode == REQUEST_CODE_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                String fileTruePath = FileUtil.getFilePathByUri(context, mCameraUri);
                LogUtil.i(fileTruePath);

                // A failed compression returns an empty path, which is reported as a failure.
                String filePath = compress(fileTruePath);
                if (TextUtils.isEmpty(filePath)) {
                    jsCallBackFailure(null);
                    return;
                }
                // With a mark, the reply comes later from the watermark callback. Without one,
                // both paths go back now: thumbPath is the compressed copy and imagePath is the
                // original capture.
                if (!TextUtils.isEmpty(mFeCameraParams.mark)) {
                    addWaterMark(filePath);
                } else {
                    JsonObject result = new JsonObject();
                    result.addProperty("thumbPath", filePath);
                    result.addProperty("imagePath", fileTruePath);
                    jsCallBackSuccess(result);

                }

            } else {
                // A cancelled or failed capture shows a toast and replies failure with no data.
                Toast.makeText(context, "取消", Toast.LENGTH_LONG).show();
                JsonObject result = new JsonObject();
                jsCallBackFailure(null);
            }
        }
    }

    /**
     * Luban's ignoreBy(500) is a size threshold in KB, and smaller files are not compressed. The
     * method returns the first output file's absolute path, or an empty string on IOException.
     */
    String compress(String path) {
        try {
            List<File> fileList = Luban.with(mBaseTMFWeb.mActivity).load(path).ignoreBy(500).get();
            return fileList.get(0).getAbsolutePath();

        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    void addWaterMark(final String path) {
        // Plugin input: the mark text, the compressed file's path, and a nested textPaintConfig
        // carrying the save-to-album flag.
        final JSONObject jsonObject = new JSONObject(); //传入数据
        //水印内容等参数
        TryCatchUtil.tryJSONCatch(new CatchCallBack<JSONException>() {
            @Override
            public void tryBlock() throws Throwable {
                super.tryBlock();
                jsonObject.put("waterMark", mFeCameraParams.mark);  //水印
                jsonObject.put("filePath", path);
                JSONObject textPaintConfig = new JSONObject();
                textPaintConfig.put("autoSaveToAlbum", mFeCameraParams.isSaved); // 水印图片是否保存到相册
                jsonObject.put("textPaintConfig", textPaintConfig);
            }
        });
        final YDWaterMarkThumbnailPlugin ydWaterMarkThumbnailPlugin = new YDWaterMarkThumbnailPlugin(mBaseTMFWeb.mActivity);

        // The plugin runs on the shared thread pool. Its callback copies imagePath and thumbPath
        // from the result and replies success, or replies failure if reading either key throws
        // JSONException.
        Runnable runnable = () -> {
            YDWaterMarkThumbnailPlugin.CallbackInterface callbackInterface = (result, isKeepCallback) -> {
                LogUtil.i(result);
                JsonObject data = new JsonObject();
                try {
                    data.addProperty("imagePath", result.get("imagePath").toString());
                    data.addProperty("thumbPath", result.get("thumbPath").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    jsCallBackFailure(null);
                    return;
                }
                jsCallBackSuccess(data);
            };
            ydWaterMarkThumbnailPlugin.setCallBack(callbackInterface);
            ydWaterMarkThumbnailPlugin.makeWaterMarkAndThumbnailImage(jsonObject);
        };
        ThreadPoolUtils.get().executor().execute(runnable);
    }

    @Override
    public void feOnRequestPermissionsResult(Context context, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.feOnRequestPermissionsResult(context, requestCode, permissions, grantResults);

        // Checks the current CAMERA state instead of requestCode or grantResults, so any
        // permission result that arrives while CAMERA is granted reopens the camera.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            open(mBaseTMFWeb.mActivity);
        }
    }
}
