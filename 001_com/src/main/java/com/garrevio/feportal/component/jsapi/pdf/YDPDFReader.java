/*
 * Shows a watermarked PDF inside the web-view activity base, driven by intent extras. After the
 * first frame is drawn, onFirstDrawFinish reads the path, watermark, title and collection flags
 * and hands them to open. open builds a YDPDFView from a JSON config, shows a loading tip, sets
 * the toolbar icon and mounts the view full-size. The view's callbacks then close the loading tip
 * and report the outcome, or offer detected QR links that open in PDFWebView. Collection state
 * comes in through setCollectionStatus and goes out through pdfCallBack when the right toolbar
 * button is pressed.
 */
package com.garrevio.feportal.component.jsapi.pdf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.garrevio.feportal.R;
import com.garrevio.feportal.business.base.FeWebViewActivity;
import com.garrevio.feportal.util.CarefulNull;
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;

import org.json.JSONObject;

import java.util.ArrayList;

import shark.TipDialog;

@QAPMInstrumented
public class YDPDFReader extends FeWebViewActivity {


    /**
     * Created in open. showMessage posts its delayed dismiss through this view, so the view must
     * exist before any message is shown.
     */
    public YDPDFView pdfView;
    /**
     * An optional listener set from outside; while it is null, toolbar clicks pass nothing on.
     */
    public PDFCallBack pdfCallBack;
    public ImageView collectionButton;
    /**
     * Within this class it changes only in setCollectionStatus; the isColl extra sets the icon but
     * not this flag.
     */
    public boolean isCollection = false;
    Context mContext;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        QAPMTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        QAPMAppInstrumentation.activityCreateEndIns();
    }

    public interface PDFCallBack {
        void call(boolean isCollection);
    }
    @Override
    public void onFirstDrawFinish() {
        super.onFirstDrawFinish();
        Intent intent = getIntent();
        String pdfPath = intent.getStringExtra("path");
        String waterMark = intent.getStringExtra("waterMark");
        String title = intent.getStringExtra("title");
        // Missing extras default to 0 for isColl and 1 for isShowCollection.
        int isColl = intent.getIntExtra("isColl", 0);
        int isShowCollection = intent.getIntExtra("isShowCollection", 1);
        open(pdfPath, waterMark, title, isColl, isShowCollection);

    }

    public void open(String pdfPath, String waterMark, String title, int isColl, int isShowCollection) {
        mContext = this;
        // Any exception here is printed and not rethrown, so steps that already ran, such as
        // showing the loading tip, stay in effect.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("url", pdfPath);
            jsonObject.put("waterMark", waterMark);
            jsonObject.put("isColl", isColl);
            pdfView = new YDPDFView(YDPDFReader.this, jsonObject);
            setTitle(title);
            collectionButton = (ImageView) findViewById(R.id.toolbar_right_image);
            TipDialog.Builder builder = new TipDialog.Builder(this);
            builder.iconType = 1;
            builder.tipWord = "正在加载";
            loadingBuilder = builder.create(true);
            loadingBuilder.show();
            // Only isColl == 1 picks shoucangs; any other value shows shoucangn.
            if (isColl == 1) {
                collectionButton.setImageResource(R.drawable.shoucangs);
            } else {
                collectionButton.setImageResource(R.drawable.shoucangn);
            }
            RelativeLayout.LayoutParams pdfParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView2CurrentWindow(pdfView, pdfParams);
            pdfView.setCallBack(new YDPDFView.Callbackinterface() {
                @Override
                public void callbackfun(ArrayList ids) {
                    Log.i("TAG", "callbackfun: "+ids);
                    if (ids == null || ids.size() == 0) {
                        return;
                    }
                    // toArray stores each entry as a CharSequence, so an entry of any other type
                    // throws ArrayStoreException.
                    final CharSequence[] items = (CharSequence[]) ids.toArray(new CharSequence[0]);
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
                    alertBuilder.setTitle("识别到二维码链接,点击进行跳转");
                    alertBuilder.setItems(items, (dialog, which) -> {
                        // The chosen link opens in PDFWebView, with the same watermark text passed
                        // as an extra.
                        Intent intent = new Intent(mContext, PDFWebView.class);
                        intent.putExtra("url", items[which]);
                        intent.putExtra("waterMark", waterMark);
                        mContext.startActivity(intent);
                        dialog.dismiss();
                    });
                    alertBuilder.setPositiveButton("取消", (dialog, which) -> {
                    });
                    alertBuilder.show();
                }

                @Override
                public void loadComplete(String e) {
                    // The loading tip from open is dismissed first. Only a result equal to the
                    // string checked below is then shown with success false.
                    if (loadingBuilder.isShowing()) {
                        loadingBuilder.dismiss();
                    }
                    if("加载失败".equals(e)){
                        showMessage(e,false);
                    }else{
                        showMessage(e,true);
                    }

                }

                @Override
                public void callbackGetPath(String result) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void addView2CurrentWindow(View view, RelativeLayout.LayoutParams params) {
        // Copies the size and the left, top and bottom margins into frame params with bottom
        // gravity, then adds the view to mContentView. With MATCH_PARENT both ways, the view fills
        // that container.
        int left = params.leftMargin;
        int top = params.topMargin;
        int width = params.width;
        int height = params.height;
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(width, height);
        frameLayoutParams.gravity = Gravity.BOTTOM;
        // 使用 gravity 等其他参数设置控件的位置
        frameLayoutParams.leftMargin = left;
        frameLayoutParams.bottomMargin = params.bottomMargin;
        frameLayoutParams.topMargin = top;
        mContentView.addView(view, frameLayoutParams);
    }

    public void setCollectionStatus(boolean isCollection, String message) {
        // Updates the flag and the icon together, then shows the message as a success tip.
        this.isCollection = isCollection;
        if (this.isCollection) {
            collectionButton.setImageResource(R.drawable.shoucangs);
        } else {
            collectionButton.setImageResource(R.drawable.shoucangn);
        }
        showMessage(message, true);
    }
    TipDialog loadingBuilder;
    void showMessage(String message, boolean success) {

        // A null message becomes empty, and an empty text builds the dialog but never shows it.
        String t = CarefulNull.defaultIfNull(message, "");
        TipDialog.Builder builder = new TipDialog.Builder(this);
        builder.iconType = success ? 2 : 3;
        builder.tipWord = t;
        TipDialog dialog = builder.create(true);

        dialog.setCanceledOnTouchOutside(true);
        if (!"".equals(t)) {
            // 页面已结束或已销毁时不再弹出提示
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // From API 17, where isDestroyed exists, a destroyed activity is also skipped;
                // older versions check only isFinishing below.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
            }
            if (isFinishing()) {
                return;
            }
            dialog.show();
        }

        // The dismiss is posted after 1500 ms whether or not the dialog was shown, and it goes
        // through pdfView, so pdfView must already be set.
        pdfView.postDelayed(dialog::dismiss, 1500);

    }

    @Override
    public void clickNavRightButton(View v) {
        super.clickNavRightButton(v);
        // Passes the current flag to the listener after the base class has handled the click.
        if (pdfCallBack != null) {
            pdfCallBack.call(isCollection);
        }
    }

    @Override
    public boolean isWebContainer() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Like the other lifecycle overrides here, this reports to QAPM around the base call
        // without changing its result.
        QAPMActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        QAPMAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        QAPMAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        QAPMAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        QAPMAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        QAPMApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        QAPMAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        QAPMApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

}
