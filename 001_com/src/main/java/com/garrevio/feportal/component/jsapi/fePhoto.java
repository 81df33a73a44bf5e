/*
 * Gives pages a media picker and an image viewer. handle registers for events, parses
 * FePhotoParams and branches on action: "open" fills in a Matisse selection spec field by field
 * and starts MatisseActivity for a result, while "browser" shows imagePaths in a FePhotoView. The
 * picked paths return through feOnActivityResult under REQUEST_CODE_YUANZHIHU and are sent to the
 * page as a "photoList" string of path objects.
 */
package com.garrevio.feportal.component.jsapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.garrevio.feportal.R;
import com.garrevio.feportal.business.base.FeBaseActivity;
import com.garrevio.feportal.component.jsapi.base.FeBaseJsApi;
import com.garrevio.feportal.component.jsapi.base.FeJsParams;
import com.garrevio.feportal.component.view.FePhotoView;
import com.garrevio.feportal.util.CarefulNull;
import com.google.gson.JsonObject;
import com.tencent.tmf.webview.api.base.BaseTMFWeb;
import com.tencent.tmf.webview.api.param.JsCallParam;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.SelectionCreator;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.listener.OnCheckedListener;
import com.zhihu.matisse.listener.OnSelectedListener;
import com.zhihu.matisse.ui.MatisseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * @describe: 超级相册
 */
public class fePhoto extends FeBaseJsApi {
    /**
     * Request code used to launch the picker and matched again in feOnActivityResult.
     */
    public static final int REQUEST_CODE_YUANZHIHU = 114;

    @Override
    public void handle(BaseTMFWeb baseTMFWeb, JsCallParam param) {
        super.handle(baseTMFWeb, param);
        // setEventListener() is called before the picker is launched, as in feScan, which also
        // receives its result through feOnActivityResult.
        setEventListener();
        mFePhotoParams = JsCallParam.fromJson(param.paramStr, FePhotoParams.class);
        switch (mFePhotoParams.action) {
            case "open":
                open();
                break;
            case "browser":
                browser();
                break;
        }
    }

    static class FePhotoParams extends FeJsParams {
        /**
         * Maximum number of selectable items when the page sends no number.
         */
        int number = 2;
        List<String> imagePaths;
    }

    private FePhotoParams mFePhotoParams;

    public void open() {
        Activity mActivity = mBaseTMFWeb.mActivity;
        Matisse matisseFrom = new Matisse(mActivity);
        Set<MimeType> mimeTypes = MimeType.ofAll();
        // MimeType.ofAll() lets both images and videos be offered.
        SelectionCreator selectionCreator = new SelectionCreator(matisseFrom, mimeTypes, false);

        // 配置相册选择参数
        selectionCreator.mSelectionSpec.countable = true;

        selectionCreator.mSelectionSpec.capture = true;

        // The authority is the package name plus ".matisse.fileprovider" and must match a
        // FileProvider declared by the app for captured photos to get a URI.
        CaptureStrategy captureStrategy = new CaptureStrategy(true, mActivity.getPackageName() + ".matisse.fileprovider", "test");
        selectionCreator.mSelectionSpec.captureStrategy = captureStrategy;

        // 最大选择数量
        int number = mFePhotoParams.number;
        // A number below 1 throws out of handle, so the page receives no callback in that case.
        if (number < 1) {
            throw new IllegalArgumentException("maxSelectable must be greater than or equal to one");
        }
        if (selectionCreator.mSelectionSpec.maxImageSelectable > 0 || selectionCreator.mSelectionSpec.maxVideoSelectable > 0) {
            throw new IllegalStateException("already set maxImageSelectable and maxVideoSelectable");
        }
        selectionCreator.mSelectionSpec.maxSelectable = number;

        int GRID_EXPECTED_SIZE = mActivity.getResources().getDimensionPixelSize(R.dimen.grid_expected_size);
        selectionCreator.mSelectionSpec.gridExpectedSize = GRID_EXPECTED_SIZE;

        selectionCreator.mSelectionSpec.orientation = 12; //自定义设置Activity支持的横竖旋转

        selectionCreator.mSelectionSpec.thumbnailScale = 0.85f;

        GlideEngine imageEngine = new GlideEngine();
        selectionCreator.mSelectionSpec.imageEngine = imageEngine;

        // Only logs; the selection reaches the page through the activity result, not through this
        // listener.
        OnSelectedListener onSelectedListener = (urlList, pathList) ->
                Log.e("onSelected", "onSelected: pathList=" + pathList);
        selectionCreator.mSelectionSpec.onSelectedListener = onSelectedListener; //图片选择回调

        selectionCreator.mSelectionSpec.showSingleMediaType = true;

        selectionCreator.mSelectionSpec.originalable = true;

        selectionCreator.mSelectionSpec.originalMaxSize = 1;

        selectionCreator.mSelectionSpec.autoHideToobar = true;

        OnCheckedListener onCheckedListener = b -> {
        };
        selectionCreator.mSelectionSpec.onCheckedListener = onCheckedListener;

        // Matisse holds the activity through a weak reference; if it has been collected nothing is
        // launched.
        Activity activity = selectionCreator.mMatisse.mContext.get();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, MatisseActivity.class);
        Fragment fragment = selectionCreator.mMatisse.mFragment != null ? selectionCreator.mMatisse.mFragment.get() : null;

        // When Matisse holds a fragment, the fragment starts the picker so the result returns to
        // it; otherwise the activity does.
        if (fragment != null) {
            fragment.startActivityForResult(intent, REQUEST_CODE_YUANZHIHU);
        } else {
            activity.startActivityForResult(intent, REQUEST_CODE_YUANZHIHU);
        }
    }

    @Override
    public void feOnActivityResult(Context context, int requestCode, int resultCode, @Nullable Intent data) {
        super.feOnActivityResult(context, requestCode, resultCode, data);
        // resultCode is not checked; the outcome depends only on whether paths came back.
        switch (requestCode) {
            case REQUEST_CODE_YUANZHIHU:
                // A missing Intent or path list becomes empty, so a cancelled picker leads to the
                // failure reply below.
                data = CarefulNull.defaultIfNull(data, new Intent());
                List<String> photoList = CarefulNull.defaultIfNull(data.getStringArrayListExtra("extra_result_selection_path"), new ArrayList<>());
                if (photoList.size() > 0) {
                    List<JsonObject> photos = new ArrayList<>();
                    for (int i = 0; i < photoList.size(); i++) {
                        JsonObject photo = new JsonObject();
                        photo.addProperty("thumbPath", "");
                        photo.addProperty("path", photoList.get(i));
                        photos.add(photo);
                    }
                    JsonObject jsonObject = new JsonObject();
                    // The list's toString is stored, so photoList is a string, e.g.
                    // [{"thumbPath":"","path":"/a.jpg"}] for one pick, which the page has to
                    // parse.
                    jsonObject.addProperty("photoList", photos.toString());
                    jsCallBackSuccess(jsonObject);
                } else {
                    jsCallBackFailure(null);
                }
                break;
        }
    }

    void browser() {
        // The hosting activity must be a FeBaseActivity; the viewer is built over its mContentView
        // with the page's paths, and no callback is sent from here.
        FeBaseActivity feBaseActivity = (FeBaseActivity) mBaseTMFWeb.mActivity;
        FePhotoView fpv = new FePhotoView(feBaseActivity, mFePhotoParams.imagePaths, feBaseActivity.mContentView);
    }
}
