/*
 * Hosts a web page in an X5 web view once the X5 core is ready, and bridges native events into the
 * page's JavaScript. On first draw it polls the core every 100 ms, showing a loading dialog until
 * it is running or polling gives up. It then builds a BaseViewGroup from the intent's window name
 * and URL and wires pull-to-refresh, page-finished and file-chooser callbacks. The camera and
 * gallery picks run through startActivityForResult, and onActivityResult hands the chosen URI back
 * to whichever pending web callback was stored. Lifecycle, back-key, nav-button and background
 * changes are forwarded to the page through nativeCallJs.
 */
package com.garrevio.feportal.business.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.garrevio.feportal.R;
import com.garrevio.feportal.TmfDelegaleApplication;
import com.garrevio.feportal.component.webview.X5SampleWebView;
import com.garrevio.feportal.component.webview.X5WebClientDemo;
import com.garrevio.feportal.component.widget.BaseViewGroup;
import com.garrevio.feportal.tools.UIContextHolder;
import com.garrevio.feportal.util.CarefulNull;
import com.garrevio.feportal.util.LogUtil;
import com.google.gson.JsonObject;
import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout;
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import shark.TipDialog;

@QAPMInstrumented
public class FeWebViewActivity extends FeBaseActivity {


    public boolean hideScrollBar = false;

    public String url = "";
    /**
     * Pending single-URI file callback from openFileChooser; it is cleared after one delivery in
     * onActivityResult.
     */
    private ValueCallback<Uri> mUM;
    /**
     * Pending multi-URI file callback from onShowFileChooser; it takes precedence over mUM when a
     * result arrives.
     */
    private ValueCallback<Uri[]> mUMA;
    /**
     * Request code shared by both file-chooser paths, so onActivityResult routes results for
     * either of them through one branch.
     */
    private final static int FCR=106;

    /**
     * The "file:" URI of the camera output file, used as the fallback result when the returned
     * intent carries no URI.
     */
    private String mCM;

    private final Handler checkX5CoreHandler = new Handler();

    /**
     * Static, so once polling gives up it stays set for every later instance in the process, and
     * they skip waiting.
     */
    static boolean stopX5Core;

    TipDialog loadingBuilder = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        QAPMTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        // Loading dialog shown while the X5 core is not yet running; it is dismissed in
        // onFirstDrawFinish, loadFinish or onDestroy.
        TipDialog.Builder builder = new TipDialog.Builder(FeWebViewActivity.this);
        builder.iconType = 1;
        builder.tipWord = "正在加载内核";
        loadingBuilder = builder.create(true);
        QAPMAppInstrumentation.activityCreateEndIns();
    }


    /**
     * On each miss it reposts the runnable after 100 ms and counts the attempt. At the 50th miss
     * (about 5 s) it sets stopX5Core, so the next retry returns true from the first branch and
     * loading proceeds anyway.
     */
    boolean checkX5CoreIsRunning(Runnable runnable){
        if (stopX5Core || TmfDelegaleApplication.x5CoreIsRunning) {
            return true;
        }else{
            // Removing first keeps at most one pending retry, even if this is called again before
            // the last one ran.
            checkX5CoreHandler.removeCallbacks(runnable);
            checkX5CoreHandler.postDelayed(runnable, 100);
            countX5CoreInitTime++;
            if (countX5CoreInitTime == 50) {
                LogUtil.w("x5初始化失败");
               stopX5Core = true;
            }

            // x5CoreIsRunning was false to reach this branch, so this returns false and the caller
            // keeps waiting for the posted retry.
            return stopX5Core && TmfDelegaleApplication.x5CoreIsRunning;
        }
    }

    public String getUrl() {
        // Intent extras can be null, so this normalises url to "" before it reaches BaseViewGroup.
        url = CarefulNull.defaultIfNull(url, "");
        return url;
    }

    /**
     * Retrying re-enters onFirstDrawFinish as a whole, including its super call, on each 100 ms
     * tick.
     */
    Runnable checkX5Runnable = this::onFirstDrawFinish;
    int countX5CoreInitTime = 0;

    @Override
    protected void onFirstDrawFinish() {
        super.onFirstDrawFinish();


        // Until the core is ready this shows the dialog once and returns; the posted retry comes
        // back here.
        if(!checkX5CoreIsRunning(checkX5Runnable)){
            if(!loadingBuilder.isShowing()){
                loadingBuilder.show();
            }

            return;
        }

        if(loadingBuilder != null && loadingBuilder.isShowing()){
            loadingBuilder.dismiss();
        }

        Intent intent = getIntent();
        String name = intent.getStringExtra("param_window_name");
        url = intent.getStringExtra("data");
        // The flag later goes to setVerticalScrollBarEnabled, so the scroll bar is enabled only
        // when the showScrollBar extra is true.
        hideScrollBar = intent.getBooleanExtra("showScrollBar", false);
        baseViewGroup = new BaseViewGroup(this, name, getUrl());

        if (!isWebContainer()) {
            LogUtil.d("隐藏H5容器");
            // Non-container subclasses still need the web view loaded, so it is added at 1x1 and
            // hidden instead of being left out.
            mContentView.addView(baseViewGroup, new ViewGroup.LayoutParams(1, 1));
            baseViewGroup.setVisibility(View.GONE);
        } else {
            mContentView.addView(baseViewGroup, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        mPullRefreshLayout.setOnPullListener(new QMUIPullRefreshLayout.OnPullListener() {
            @Override
            public void onMoveTarget(int offset) {

            }

            @Override
            public void onMoveRefreshView(int offset) {

            }

            @Override
            public void onRefresh() {   //下拉刷新回调
                // The refresh spinner is stopped at once; page-finished also stops it after a
                // reload.
                finishPullRefresh();
                if (mPullRefreshCallback) {
                    // 回调，由前端处理
                    baseViewGroup.webContainer.nativeCallJs("onWindowPullRefresh", null);
                } else {
                    // 不回调，由客户端处理
                    baseViewGroup.webContainer.mTmfWebView.reload();
                }
            }
        });

        baseViewGroup.mX5WebClientDemo.clientObserver = new X5WebClientDemo.ClientObserver(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                finishPullRefresh();
            }
        };

        baseViewGroup.mBaseViewGroupListener = new BaseViewGroup.BaseViewGroupListener(){
            @Override
            public void onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // An earlier chooser that never got a result is answered with null first, so the
                // page is not left waiting on it.
                if (mUMA != null) {
                    mUMA.onReceiveValue(null);
                }
                mUMA = filePathCallback;
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera option is offered only if an app can handle capture, and it is
                // dropped if the output file cannot be created.
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                        takePictureIntent.putExtra("PhotoPath", mCM);
                    } catch (IOException ex) {
                        Log.e("TAG", "Image file creation failed", ex);
                    }
                    if (photoFile != null) {
                        mCM = "file:" + photoFile.getAbsolutePath();
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    } else {
                        takePictureIntent = null;
                    }
                }
                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.setType("image/*");
                Intent[] intentArray;
                if (takePictureIntent != null) {
                    intentArray = new Intent[]{takePictureIntent};
                } else {
                    intentArray = new Intent[0];
                }

                // The gallery picker is the main choice, with the camera intent, if any, added as
                // an extra option.
                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                startActivityForResult(chooserIntent, FCR);
            }

            @Override
            public void openFileChooser( ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
                mUM = filePathCallback;
                // The legacy path saves to Pictures/TestApp under a millisecond timestamp,
                // creating the folder on first use.
                File imageStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES)
                        , "TestApp");
                if (!imageStorageDir.exists()) {
                    imageStorageDir.mkdirs();
                }
                File file = new File(imageStorageDir + File.separator + "IMG_"
                        + String.valueOf(System.currentTimeMillis())
                        + ".jpg");
                mCM = "file:" + file.getAbsolutePath();
                Uri imageUri = Uri.fromFile(file);

                final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                Intent chooserIntent = Intent.createChooser(i, "Image Chooser");
                // Both camera capture and media-store pick are offered beside the openable-content
                // picker.
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{captureIntent, pickIntent});
                startActivityForResult(chooserIntent, FCR);
            }

            @Override
            public void onLoadFinish() {
                super.onLoadFinish();
                loadFinish();
            }
        };
        //x5webview
        X5SampleWebView x5webview = (X5SampleWebView) baseViewGroup.webContainer.mTmfWebView.getWebView();
        if(x5webview != null){
            mPullRefreshLayout.webView = x5webview;
            FeWebViewActivity activity = this;
            // canScroll turns false only when the page has just scrolled up to the top. For
            // example, oldt=30 and t=0 gives false, while oldt=0 and t=0 gives true.
            x5webview.feWebViewListener = (l, t, oldl, oldt) -> {
                if (t <= 0 && oldt > t) {
                    activity.mPullRefreshLayout.canScroll = false;
                } else {
                    activity.mPullRefreshLayout.canScroll = true;
                }
            };
            if(x5webview.getX5WebViewExtension()!=null){
                x5webview.getX5WebViewExtension().setVerticalScrollBarEnabled(hideScrollBar);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result from another window; its dataContent string, or "" when absent, goes to the page
        // through onWindowBack.
        if (requestCode == 9999) {
            JsonObject ja = new JsonObject();
            String result = "";
            if(data != null){
                result = CarefulNull.defaultIfNull(data.getStringExtra("dataContent"), "");
            }

            ja.addProperty("data", result);
            // 回调JS，结果通过onWindowBack返回
            if(baseViewGroup == null || baseViewGroup.webContainer == null ){
                return;
            }

            baseViewGroup.webContainer.nativeCallJs("onWindowBack", ja);
        }

        if (requestCode == FCR) {
            if (null == mUMA && null == mUM) {
                return;
            }
            Uri[] results = null;
            if(mUMA != null){

                // For any result other than OK, results stays null, and the page gets null as a
                // cancel.
                if (resultCode == RESULT_OK && requestCode == FCR) {

                    if (null == mUMA) {
                        return;
                    }
                    // The camera returns no data intent when EXTRA_OUTPUT was given, so the stored
                    // camera path is used instead.
                    if (data == null) {
                        if (mCM != null) {
                            results = new Uri[]{Uri.parse(mCM)};
                        }
                    } else {
                        String dataString = data.getDataString();
                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};
                        } else if (mCM != null) {
                            results = new Uri[]{Uri.parse(mCM)};
                        }
                    }

                }
                mUMA.onReceiveValue(results);
                // Clearing after delivery makes each callback fire only once.
                mUMA = null;
            }else{
                if (requestCode != FCR || null == mUM) return;
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();

                // The camera path replaces the result when data is null, or when an OK result has
                // no URI.
                if (data == null || result == null && resultCode == RESULT_OK) {
                    if (mCM != null) {
                        result = Uri.parse(mCM);
                    }
                }
                mUM.onReceiveValue(result);
                mUM = null;
            }
        }
    }

    @Override
    public void onDestroy() {
        // This stops a pending core-check retry from re-entering onFirstDrawFinish after
        // destruction.
        checkX5CoreHandler.removeCallbacks(checkX5Runnable);
        loadFinish();
        // With this null, later background, nav-button and resume callbacks return before calling
        // into JavaScript.
        baseViewGroup = null;
        close();

        super.onDestroy();
    }

    @Override
    public void onBackgroundStateChanged(boolean background) {
        super.onBackgroundStateChanged(background);

        // The state is read from the application's background manager, not from the parameter
        // passed in.
        boolean isBackGround = UIContextHolder.delegateApplication.getBackgroundManager().isBackground();

        if(baseViewGroup == null){
            return;
        }

        if (isBackGround) {
            JsonObject ja = new JsonObject();
            // 1 tells the page the app went to the background; 0 below means it returned to the
            // foreground.
            ja.addProperty("data", 1);
            // 回调JS，App被置换到后台
            baseViewGroup.webContainer.nativeCallJs("onWindowStateChange", ja);
        } else {
            JsonObject ja = new JsonObject();
            ja.addProperty("data", 0);
            // 回调JS，App被置换到前台
            baseViewGroup.webContainer.nativeCallJs("onWindowStateChange", ja);

        }
    }

    @Override
    public void clickNavRightButton(View v) {
        super.clickNavRightButton(v);
        //回调JS方法
        if (baseViewGroup != null) {
            // Nothing is sent before the container is built or after onDestroy.
            baseViewGroup.webContainer.nativeCallJs("onNavRightButtonClick", null);
        }
    }

    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "img_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // createTempFile adds random characters to the prefix, so two calls in the same second
        // still get distinct files.
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        QAPMActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        // With swipe-back off, back navigates the web history, and the key event still goes on to
        // the superclass.
        if(!mEnableSwipeBack && keyCode == KeyEvent.KEYCODE_BACK && baseViewGroup != null){
            //返回键按下，调用Webview的返回前一页面
            WebView webView = (WebView)baseViewGroup.webContainer.getWebViewHolder().getWebView();
            webView.goBack();
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Valid only between onFirstDrawFinish building baseViewGroup and onDestroy clearing it.
     */
    protected WebView getWebView(){
        return (WebView)baseViewGroup.webContainer.getWebViewHolder().getWebView();
    }

    protected void loadFinish() {
        if(loadingBuilder != null && loadingBuilder.isShowing()){
            loadingBuilder.dismiss();
        }
    }
    @Override
    public void onResume() {
        QAPMAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        // Before the container is built, resume sends no onWindowResume; both paths still close
        // the resume trace.
        if (baseViewGroup != null && baseViewGroup.webContainer != null) {
            baseViewGroup.webContainer.nativeCallJs("onWindowResume", null);
            QAPMAppInstrumentation.activityResumeEndIns();
            return;
        }

        QAPMAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_fe_web_view;
    }

    /**
     * Subclasses return false to load the page in a hidden 1x1 container.
     */
    protected boolean isWebContainer(){
        return true;
    }

    @Override
    protected void onRestart() {
        QAPMAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        QAPMAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        QAPMApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        QAPMAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        QAPMApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
