package com.tencent.mtt.filereader;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;
import com.tencent.mtt.miniqb.base.PreferenceManager;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;
import com.tencent.mtt.miniqb.download.business.qb.QBDownloadListener;
import com.tencent.mtt.miniqb.download.business.qb.QBFileDownloadManager;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.miniqb.utils.MidPageUtils;
import com.tencent.mtt.miniqb.utils.SharePreferenceUtils;
import java.util.HashMap;

/**
 * A dialog hosting TbsReaderView and acting as its callback. Reader commands and view updates are
 * posted to the main-looper handler.
 */
public class FileReaderView extends Dialog implements TbsReaderView.ReaderCallback {

    private TbsReaderView mTbsReaderView;
    Context mContext = null;
    FrameLayout mRootView = null;
    private String mOriginalFilePath;
    ReaderToolBar mToolBar = null;
    boolean mCanUseScrollFullScreenMode = false;

    boolean mModePlay = false;
    //文件下载监听
    private QBDownloadListenerImp mQBdownloadListener = null;
    //文件下载进度条
    private QBLinearLayout mQBDownloadProgressBar = null;
    //文件下载进度文字
    private QBTextView mQBDownProgressTextView = null;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private long mBeginOpenTime = 0;
    private boolean mSelecting = false;
    private int mLastXType3Px = 0;
    private int mLastYType3Px = 0;
    private long mLastClickTime = 0;
    private boolean mUGViewClickShowIng = false;

    class QBDownloadListenerImp implements QBDownloadListener {
        String mStatKeyStart = "";
        String mStatKeySucess = "";

        @Override
        public void onDownloadStart(boolean bSilent) {
            if (!TextUtils.isEmpty(mStatKeyStart)) {
                TBSStatManager.getInstance().userBehaviorStatistics(mStatKeyStart);
            }
        }

        @Override
        public void onDownloadProgress(boolean bSlient, int iProgress) {

        }

        @Override
        public void onDownloadPause(boolean bManualPause, int downCode) {

        }

        @Override
        public void onDownloadResume(boolean bManualResume, int downCode) {

        }

        @Override
        public void onDownloadSucess(boolean bSilently, String strFullPath, Bundle extParams) {
            if (!TextUtils.isEmpty(mStatKeySucess)) {
                TBSStatManager.getInstance().userBehaviorStatistics(mStatKeySucess);
            }
        }

        @Override
        public void onDownloadFailed(boolean bSilently, Bundle extParams) {
        }
    }

    private void initDownloadListener() {
        // The listener is created once, so later calls keep the first instance.
        if (mQBdownloadListener == null) {
            mQBdownloadListener = new QBDownloadListenerImp() {
                @Override
                public void onDownloadProgress(boolean bSlient, final int iProgress) {
                    LogUtils.d("MINIQBfile", "onDownloadProgress: " + iProgress);
                    Log.i("MINIQBfile", "onDownloadProgress: " + iProgress);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mQBDownProgressTextView != null)
                                mQBDownProgressTextView.setText(getDownloadingText(iProgress));
                        }
                    });
                }

                @Override
                public void onDownloadSucess(boolean bSilently, final String strFullPath, Bundle extParams) {
                    // The super call keeps the success statistic from the base listener.
                    super.onDownloadSucess(bSilently, strFullPath, extParams);
                    LogUtils.d("MINIQBfile", "onDownloadSucess: " + strFullPath);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            //下载完成,移除进度条
                            if (mQBDownloadProgressBar != null && mQBDownloadProgressBar.getParent() == mRootView) {
                                mRootView.removeView(mQBDownloadProgressBar);
                                if (mToolBar != null && mToolBar.getParent() == null)
                                    mRootView.addView(mToolBar);
                            }
                        }
                    });
                }
            };
        }
    }

    String getDownloadingText(int iProgress) {
        // With a null toolbar the result is the empty string. In multi-bar mode progress 42 gives
        // tips + button text + "(42%)". Otherwise the progress is passed into the single-bar
        // resource string.
        if (mToolBar == null || mToolBar.isMultiBar()) {
            return mToolBar != null ? String.format("%s%s(%d%%)", TESResources.getString("reader_downloading_qqbrowser_tips"), mToolBar.getBtnText(), iProgress) : "";
        } else {
            return TESResources.getString("reader_downloading_qqbrowser", iProgress);
        }
    }

    void setPPTModePlay(boolean modePlay) {
        mModePlay = modePlay;
        // Play mode hides the bars and resets the toolbar. Leaving play mode restores the toolbar
        // flag from getToolbarType before the toolbar is laid out again.
        if (mModePlay) {
            setBarHidden(true, true);
            if (mToolBar != null) {
                mToolBar.reset();
                mToolBar.barLayout();
            }
        } else {
            setBarHidden(false, true);
            if (mToolBar != null) {
                mToolBar.setToolBarFlag(getToolbarType());
                mToolBar.barLayout();
            }
        }
    }

    private boolean shouldShowUpdataQBPopup() {
        boolean ret = false;
        long lastTime = SharePreferenceUtils.getLastTimeUpdateQbPopupShowed(mContext);
        long now = System.currentTimeMillis();
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day. The popup shows when more than a day has
        // passed, or when QB is downloaded and the popup has not been shown yet.
        ret = (now - lastTime) > 24 * 60 * 60 * 1000;
        LogUtils.d("FileReaderView", "shouldShowUpdataQBPopup: now - lastTime:" + (now - lastTime));
        //间隔大于24小时则弹, 或者已下载且尚未弹出过
        return ret || (QBFileDownloadManager.getInstance().isQBDownloaded() && !SharePreferenceUtils.getUpdateQbPopupShowedStatus(mContext));
    }

    void todoCommand(final int extraBottomHeight) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Bundle param = new Bundle();
                param.putBoolean("extra_scroll_query_support", true);
                Bundle ret = new Bundle();
                param.putBoolean("action_doubleTapOrLongPress", true);
                param.putInt("extra_bottom_height", extraBottomHeight);
                mTbsReaderView.doCommand(58, param, ret);
                // The flag stays false unless the reader sets extra_supported in ret.
                mCanUseScrollFullScreenMode = ret.getBoolean("extra_supported", false);
                LogUtils.d("FileReaderView", "mCanUseScrollFullScreenMode:" + mCanUseScrollFullScreenMode);
                mTbsReaderView.doCommand(348, 500, null);
            }
        });
    }

    void fileCost() {
        LogUtils.d("MINIQBfile", "fileCost:begin");

        HashMap<String, String> UgTimeMap = new HashMap<String, String>();
        // mToolBar must be non-null here. The cost is measured from mBeginOpenTime.
        UgTimeMap.put("ug_ext", mToolBar.getExtType());
        UgTimeMap.put("ug_type", "4");
        long time = System.currentTimeMillis() - mBeginOpenTime;
        LogUtils.d("MINIQBfile", "debugUg:" + "showUg:" + "fileCost,time:" + time);
        UgTimeMap.put("ug_cost_time", Long.toString(time));
        //上报
        TBSStatManager.getInstance().statWithBeacon("miniqb_ug_time", UgTimeMap);
    }

    void enableEdit() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Bundle param = new Bundle();
                param.putBoolean("enableedit", false);
                param.putBoolean("ui_support_advance", true);

                String fileExt = getFileExt(mOriginalFilePath);
                // Command 316 is skipped for any extension containing "ppt" and when the extension
                // is empty.
                if (!TextUtils.isEmpty(fileExt) && !fileExt.toLowerCase().contains("ppt"))
                    mTbsReaderView.doCommand(316, param, null);

                Bitmap left = TESResources.getBitmap("readercontent_select_left");
                Bitmap right = TESResources.getBitmap("readercontent_select_right");
                mTbsReaderView.doCommand(345, left, 1);
                mTbsReaderView.doCommand(346, right, 3);
                mTbsReaderView.doCommand(347, 1162914360, null);
                mTbsReaderView.doCommand(348, 500, null);
                mTbsReaderView.doCommand(349, null, null);
            }
        });
    }

    private boolean canShowUGStyleBefore202009Click(Bundle parm) {
        boolean result = false;
        // Style 1 always allows the UG. Style 0 or a negative style never does. Styles above 1
        // depend on sx.
        int style = PreferenceManager.getInstance(mContext).getClickAndClickStyle();
        if (style == 1) {
            result = true;
        } else if (style > 1) {
            long sx = 0;
            if (parm instanceof Bundle) {
                // The float is truncated, so any sx strictly between -1 and 1 (or a missing key)
                // counts as 0 and allows the UG. A null bundle fails instanceof and leaves the
                // result false.
                sx = (int) parm.getFloat("sx", 0);

                if (sx == 0) {
                    result = true;

                    upload("miniqb_fileoperation", "checkfilepluginversion01", "low");
                } else {
                    upload("miniqb_fileoperation", "checkfilepluginversion01", "ok");
                }
            }
        }
        Log.d("FileReaderView", "canShowUGStyleBefore202009Click is " + result);
        return result;
    }

    private boolean ruleToShowUGInZoom(Bundle parm) {
        return false;
    }

    private boolean ruleToShowUGInClickAndClick(Bundle parm, int type) {
        if (!PreferenceManager.getInstance(mContext).isShowUGClickAndClickEnable()) {
            LogUtils.d("FileReaderView", "isShowUGClickAndClickEnable is false");
            return false;
        }

        if (type == 1) {
            return true;
        } else {

            LogUtils.d("FileReaderView", "type = 3  last_x_type_3_px is " + mLastXType3Px + " last_y_type_3_px is " + mLastYType3Px);
            //最后一次点击位置
            int last_x_type_3_dp = MidPageUtils.px2dp(mLastXType3Px);
            int last_y_type_3_dp = MidPageUtils.px2dp(mLastYType3Px);
            //当前点击位置
            float x_ratio = parm.getFloat("x", 0);
            float y_ratio = parm.getFloat("y", 0);
            float ratio = parm.getFloat("ratio", 1);
            // The coordinates are divided by the ratio, which defaults to 1 when it is absent. For
            // example, x 600 with ratio 2 gives 300 px, which is then converted to dp.
            int now_x_type_3_px = (int) (x_ratio / ratio);
            int now_y_type_3_px = (int) (y_ratio / ratio);

            LogUtils.d("FileReaderView", "type = 3  now_x_type_3_px is " + now_x_type_3_px + " now_y_type_3_px is " + now_y_type_3_px);
            int now_x_type_3_dp = MidPageUtils.px2dp(now_x_type_3_px);
            int now_y_type_3_dp = MidPageUtils.px2dp(now_y_type_3_px);
            LogUtils.d("FileReaderView", "type = 3  now_x_type_3_dp is " + now_x_type_3_dp + " now_y_type_3_dp is " + now_y_type_3_dp);

            LogUtils.d("FileReaderView", "type = 3  last_x_type_3_dp is " + last_x_type_3_dp + " last_y_type_3_dp is " + last_y_type_3_dp);
            int distance_dp = MidPageUtils.distance(now_x_type_3_dp, now_y_type_3_dp, last_x_type_3_dp, last_y_type_3_dp);
            LogUtils.d("FileReaderView", "type = 3  distance_dp is " + distance_dp);

            //需要满足的半径
            int radius = PreferenceManager.getInstance(mContext).getRadiusInClickAndClickDP();
            Log.d("FileReaderView", "ruleToShowUGInClickAndClick getRadiusInClickAndClickDP is " + radius);

            //需要满足的间隔，秒
            int timeGAPSecond = PreferenceManager.getInstance(mContext).getTimeGapInClickAndClickSecond();
            Log.d("FileReaderView", "ruleToShowUGInClickAndClick getTimeGapInClickAndClickSecond is " + timeGAPSecond);

            //缓存当前位置，供下次使用
            mLastXType3Px = now_x_type_3_px;
            mLastYType3Px = now_y_type_3_px;
            //缓存当前时间，供下次使用
            long lastClickTimeTMP = mLastClickTime;
            mLastClickTime = System.currentTimeMillis();

            //距离够近，并且时间够近
            return distance_dp <= radius && System.currentTimeMillis() - lastClickTimeTMP < timeGAPSecond * 1000;
        }

    }

    private void resetIfNeeded(boolean bUserAction) {
        if (bUserAction) {
            if (mSelecting) {
                int style = PreferenceManager.getInstance(mContext).getLongClickStyle();
                // The selection reset command is sent only for long-click style 0 while selecting.
                // The UG-showing flag is cleared on every user action.
                if (style == 0) {
                    mTbsReaderView.doCommand(33, null, null);
                }
            }
            mUGViewClickShowIng = false;
        }
    }

    private String getPosIDInLongClick(String posID){
        //style
        int style = PreferenceManager.getInstance(mContext).getLongClickStyle();
        String ext = getFileExt(mOriginalFilePath);
        // pdf and txt extensions force style 1 whatever the stored style is. The doc/docx checks
        // below compare the exact, case-sensitive extension. Any other extension or style returns
        // posID unchanged.
        if (!TextUtils.isEmpty(ext) && (ext.toLowerCase().contains("pdf") || ext.toLowerCase().contains("txt"))) {
            style = 1;
        }

        if (style == 0) {
            if ("doc".equals(getFileExt(mOriginalFilePath))) {
                posID = "10103";
            } else if ("docx".equals(getFileExt(mOriginalFilePath))) {
                posID = "10106";
            }
        } else if (style == 1) {
            if ("doc".equals(getFileExt(mOriginalFilePath))) {
                posID = "10142";
            } else if ("docx".equals(getFileExt(mOriginalFilePath))) {
                posID = "10143";
            }
        } else if (style == 2) {
            if ("doc".equals(getFileExt(mOriginalFilePath))) {
                posID = "10133";
            } else if ("docx".equals(getFileExt(mOriginalFilePath))) {
                posID = "10135";
            }
        } else if (style == 3) {
            if ("doc".equals(getFileExt(mOriginalFilePath))) {
                posID = "10137";
            } else if ("docx".equals(getFileExt(mOriginalFilePath))) {
                posID = "10139";
            }
        }

        return posID;
    }
}
