package com.tencent.mtt.filereader;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.PreferenceManager;
import com.tencent.mtt.miniqb.utils.MidPageUtils;

public class FileReaderView extends Dialog implements TbsReaderView.ReaderCallback {
    Context mContext;
    private TbsReaderView mTbsReaderView;
    FrameLayout mRootView;

    ReaderTopBar mTopBar;

    private Handler mHandler = new Handler(Looper.getMainLooper());

    int selectPadding;
    int selectMargin;

    private View mViewUGLongClick;
    private View mViewUGWorking;
    private boolean mUGWorking;
    private boolean mUGViewClickShowIng;

    private long mLastClickTime;

    private View mUGView;
    private String mOriginalFilePath;
    private String mFilePathUnresolved;


    commonNotifyRunnable mCommonNotifyRunnale;
    private boolean mSelecting= false;

    /**
     * Handles a long press on the document. A Bundle carries the selection rectangle and starts or
     * moves the selection menu or panel. Any other value ends the selection and hides what the
     * current style showed. Any leftover mUGView is always removed first.
     */
    private void showUGInLongClick(Object obj) {
        if (mUGView != null) {
            mUGView.setVisibility(View.GONE);
            mRootView.removeView(mUGView);
            mUGView = null;
            Log.d("FileReaderView", "showUGInLongClick removeView mZoomUGView");
        }

        if (obj instanceof Bundle) {

            upload("miniqb_fileoperation", "showUGInLongClick", "show");

            Bundle data = (Bundle) obj;
            Rect displayArea = new Rect(
                    data.getInt("left"),
                    data.getInt("top"),
                    data.getInt("right"),
                    data.getInt("bottom"));

            // Bit 0 means the copy text must be requested from the file engine, and bit 1 means it
            // is not. Only one of these two is ever set. Bit 3 marks that editing is supported.
            int deleteMarker = 0;
            String selectContent = "";

            boolean isSupportEdit = data.getBoolean("supportedit", false);
            boolean needRequest = data.getBoolean("getCopyNeedRequest", false);
            if (needRequest) {
                //设置需要从文件引擎内请求复制内容。
                deleteMarker = deleteMarker | 1;
            } else {
                deleteMarker = deleteMarker | 1 << 1;
            }

            if (isSupportEdit) {
                //1 << 3 标记支持编辑
                deleteMarker = deleteMarker | 1 << 3;
            }

            int position = PreferenceManager.getInstance(mContext).getLongClickStyle();

            String fileExt = getFileExt(mOriginalFilePath);
            // PDF and TXT files always use style 1, whatever the stored preference is. The check
            // is "contains" on the lowercased extension, not an exact match.
            if (!TextUtils.isEmpty(fileExt) && (fileExt.toLowerCase().contains("pdf") || fileExt.toLowerCase().contains("txt"))) {
                position = 1;
            }

            Log.d("FileReaderView", "showUGInLongClick position is " + position);
            String posID = "";
            // Style 0 shows no menu. It only enters selecting mode and posts the notify runnable
            // with action 2.
            if (position == 0) {
                mSelecting = true;
                mCommonNotifyRunnale.actionType = 2;
                // Removing before posting leaves at most one pending notify, so repeated long
                // presses within 16 ms collapse into one.
                mHandler.removeCallbacks(mCommonNotifyRunnale);
                mHandler.postDelayed(mCommonNotifyRunnale, 16);
                upload("miniqb_fileoperation", "showUGInLongClick", "position is 0");
            } else {
                // Only positive styles look up a position ID. If it comes back empty, the panel
                // request further down is skipped.
                if (position > 0) {
                    posID = getPosIDInLongClick("");
                }
                Log.d("FileReaderView", "showUGInLongClick posID is " + posID);

                selectContent = data.getString("selectContent");
                Log.d("FileReaderView", "showUGInLongClick selectText is " + selectContent);

                // Style 1 uses this view's own selection menu. Spreadsheets get no menu and fall
                // back to plain selecting mode.
                if (position == 1) {
                    //这里需要处理，如果是表格的话不展示选择菜单
                    if (fileExt.toLowerCase().contains("xls") || fileExt.toLowerCase().contains("xlsx")) {
                        mSelecting = true;
                        mCommonNotifyRunnale.actionType = 2;
                        mHandler.removeCallbacks(mCommonNotifyRunnale);
                        mHandler.postDelayed(mCommonNotifyRunnale, 16);
                        upload("miniqb_fileoperation", "showUGInLongClick", "position is 1 and file is " + fileExt);
                        return;
                    }

                    if ((deleteMarker & 1) == 1 || (deleteMarker & (1 << 1)) == (1 << 1))
                        upload("miniqb_fileoperation", "showUGInLongClick_miniqbmenu", "copyshow_" + "position_" + position + "_" + fileExt);

                    if ((deleteMarker & (1 << 3)) == (1 << 3))
                        upload("miniqb_fileoperation", "showUGInLongClick_miniqbmenu", "editshow_" + "position_" + position + "_" + fileExt);

                    createSelectView(deleteMarker);
                    setSelectViewHidden(false);
                    mTbsReaderView.doCommand(32, data, null);

                    // Command 32 was given this same bundle, so the text is read again. Only an
                    // empty value is replaced.
                    if (TextUtils.isEmpty(selectContent)) {
                        selectContent = data.getString("selectContent");
                        Log.d("FileReaderView", "showUGInLongClick 2nd selectText is " + selectContent);
                    }

                    showSelectView(displayArea, selectContent);
                    upload("miniqb_fileoperation", "showUGInLongClick", "position is 1");
                } else if (position > 1) {
                    if (fileExt.toLowerCase().contains("xls") || fileExt.toLowerCase().contains("xlsx")) {

                        mSelecting = true;
                        mCommonNotifyRunnale.actionType = 2;
                        mHandler.removeCallbacks(mCommonNotifyRunnale);
                        mHandler.postDelayed(mCommonNotifyRunnale, 16);
                        upload("miniqb_fileoperation", "showUGInLongClick", "position is " + position + "  and file is " + fileExt);
                        return;
                    }
                    if (getUGVersion() < 706) {
                        mCommonNotifyRunnale.actionType = 2;
                        mHandler.removeCallbacks(mCommonNotifyRunnale);
                        mHandler.postDelayed(mCommonNotifyRunnale, 16);
                        upload("miniqb_fileoperation", "showUGInLongClick_error", "ugversion_low");
                        return;
                    }

                    upload("miniqb_fileoperation", "showUGInLongClick_ok", "ugversion_ok");

                    int wTmp = 0;
                    // Only styles 2 and 3 get a panel width. Any other style above 1 keeps a width
                    // of 0.
                    if (position == 2) {
                        wTmp = MidPageUtils.dp2px(181.0F);
                    } else if (position == 3) {
                        wTmp = MidPageUtils.dp2px(124.0F);
                    }

                    final int w = wTmp;
                    // Centers the panel over the selection, then clamps it inside the root width.
                    // Example: left 100, right 300 and w 200 give 100 + 100 - 100 = 100.
                    int x_addView_tmp = displayArea.left + ((displayArea.right - displayArea.left) / 2) - (w / 2);
                    int min_x = 0;
                    int max_x = (int) (mRootView.getWidth() - w);
                    x_addView_tmp = Math.min(Math.max(x_addView_tmp, min_x), max_x);
                    final int x_addView = x_addView_tmp;
                    boolean force_arrow_up = false;

                    // Places the panel above the selection by its own height: 117dp for style 2,
                    // 112dp for style 3.
                    int y_addView_tmp = displayArea.top - MidPageUtils.dp2px(117.0F);
                    if (position == 3) {
                        y_addView_tmp = displayArea.top - MidPageUtils.dp2px(112.0F);
                    }

                    // If the panel would cover the top bar, it goes below the selection instead
                    // and the arrow is forced to point up.
                    if (y_addView_tmp < mTopBar.getHeight()) {
                        force_arrow_up = true;
                        y_addView_tmp = displayArea.bottom + selectPadding + selectMargin;
                    }
                    final int y_addView = y_addView_tmp;

                    //先看看是否在选中状态
                    if (mSelecting && mViewUGLongClick != null) {
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mViewUGLongClick.getLayoutParams());
                        int old_leftMargin = lp.leftMargin;
                        int old_topMargin = lp.topMargin;

                        if (old_leftMargin == x_addView && old_topMargin == y_addView) {
                            Log.d("FileReaderView", "showUGInLongClick when selecting same left and top no change UG View Position");
                            return;
                        }

                        lp.leftMargin = x_addView;
                        lp.topMargin = y_addView;
                        mViewUGLongClick.setLayoutParams(lp);
                        Log.d("FileReaderView", "showUGInLongClick when selecting change UG View Position");
                        return;
                    }

                    Bundle bundle = new Bundle();
                    Bundle extra = new Bundle();
                    extra.putString("filepath", mOriginalFilePath);
                    extra.putString("fileext", getFileExt(mOriginalFilePath));
                    extra.putString("filename", getFileName(mFilePathUnresolved));

                    extra.putBoolean("force_arrow_up", force_arrow_up);


                    // This is half the selection width, not a root coordinate. The range checks
                    // below reject values outside the root view.
                    final int x = (displayArea.right - displayArea.left) / 2;
                    final int y = displayArea.bottom;

                    if (x < 0 || x > mRootView.getWidth()) {
                        Log.d("FileReaderView", "showUGInLongClick x error is " + x);
                        return;
                    }


                    if (y < 0 || y > mRootView.getHeight()) {
                        Log.d("FileReaderView", "showUGInLongClick y error is " + y);
                        return;
                    }

                    Log.d("FileReaderView", "showUGInLongClick x is " + x + " y is " + y + " getWidth is " + mRootView.getWidth() + " getHeight is " + mRootView.getHeight());

                    //转换为以根视图中心为原点的坐标
                    int click_x_for_ug = x - (mRootView.getWidth() / 2);
                    int click_y_for_ug = y - (mRootView.getHeight() / 2);

                    Log.d("FileReaderView", "showUGInLongClick click_x_for_ug is " + click_x_for_ug + " click_y_for_ug is " + click_y_for_ug);

                    extra.putInt("click_x", click_x_for_ug);
                    extra.putInt("click_y", click_y_for_ug);

                    extra.putBoolean("ug_progressing", mUGWorking);

                    extra.putString("selectText", selectContent);

                    bundle.putBundle("extra", extra);

                    bundle.putParcelable("intent", getOpenQbIntent(mContext, getFilePath(mOriginalFilePath)));

                    if (!TextUtils.isEmpty(posID)) {

                        final String fposID = posID;
                        final int fposition = position;
                        final int fugViewWidth = w;

                        // Receives the view built by showUgView. A view tagged "progress" becomes
                        // a 60dp full-width strip under the top bar and sets mUGWorking. Any other
                        // view is the long-press panel, placed at the margins computed above.
                        ValueCallback<View> callback = new ValueCallback<View>() {
                            @Override
                            public void onReceiveValue(View view) {
                                Log.d("FileReaderView", "showUGInLongClick onReceiveValue value is " + view);
                                if (view != null) {

                                    if ("progress".equals(view.getTag())) {
                                        mUGWorking = true;
                                        mViewUGWorking = view;

                                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, MidPageUtils.dp2px(60.0F));
                                        lp.topMargin = mTopBar.getHeight();
                                        mRootView.addView(mViewUGWorking, lp);
                                    } else {
                                        int h = 0;
                                        // Style 2 leaves select mode before its panel is added.
                                        // Style 3 keeps the selection.
                                        if (fposition == 2) {
                                            // 33: 退出选择模式
                                            mTbsReaderView.doCommand(33, null, null);
                                            Log.d("FileReaderView", "showUGInLongClick EXITSELECTMODE ");
                                            h = MidPageUtils.dp2px(117.0F);
                                        } else if (fposition == 3) {
                                            h = MidPageUtils.dp2px(112.0F);
                                        }

                                        mViewUGLongClick = view;
                                        // The height matches the offset used for y_addView, so the
                                        // panel ends just above the selection.
                                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(fugViewWidth, h);
                                        lp.leftMargin = x_addView;
                                        lp.topMargin = y_addView;
                                        Log.d("FileReaderView", "showUGInLongClick onReceiveValue x_addView is " + x_addView + " y_addView is " + y_addView
                                                + " getWidth is " + fugViewWidth + " getHeight is " + h);
                                        mRootView.addView(view, lp);
                                        upload("miniqb_fileoperation", "showUGInLongClick_callback", "view_" + fposID + "_" + fposition);
                                    }

                                }
                            }
                        };

                        // Receives state changes. progress=true removes the long-press panel and
                        // leaves select mode. progress=false clears mUGWorking and removes the
                        // progress strip. Bundles without "progress" are ignored.
                        ValueCallback<Bundle> callback2 = new ValueCallback<Bundle>() {
                            @Override
                            public void onReceiveValue(Bundle bundle) {
                                Log.d("FileReaderView", "showUGInLongClick onReceiveValue bundle is " + bundle);
                                if (bundle == null) return;
                                if (bundle.containsKey("progress")) {
                                    boolean b = bundle.getBoolean("progress", false);
                                    if (b) {
                                        // 只有loading状态才移除按钮
                                        if (mViewUGLongClick != null) {
                                            mViewUGLongClick.setVisibility(View.GONE);
                                            mRootView.removeView(mViewUGLongClick);

                                            mTbsReaderView.doCommand(33, null, null);
                                            Log.d("FileReaderView", "showUGInLongClick removeView mViewUGLongClick");
                                        }
                                    } else {
                                        mUGWorking = false;
                                        if (mViewUGWorking != null) {
                                            mViewUGWorking.setVisibility(View.GONE);
                                            mRootView.removeView(mViewUGWorking);
                                        }
                                    }
                                }
                            }
                        };

                        int ret = MidPageController.getInstance().showUgView(mContext, callback, posID, bundle, callback2);
                        Log.d("FileReaderView", "showUGInLongClick ret is " + ret);

                        upload("miniqb_fileoperation", "showUGInLongClick_showUgView", posID + "_" + position);
                        // The same event is reported under a second category as well.
                        upload("miniqb_fileoperation_nosample1", "showUGInLongClick_showUgView", posID + "_" + position);

                    }
                }

                // Reached for every non-zero style that did not return early, including the style
                // 1 menu and a negative style. Resetting mLastClickTime keeps the next click from
                // counting as a continuation of an earlier one.
                mSelecting = true;
                mLastClickTime = 0;
            }
        } else {
            mSelecting = false;
            // The style is resolved the same way as above, so the hidden UI matches the one that
            // was shown.
            int position = PreferenceManager.getInstance(mContext).getLongClickStyle();

            String fileExt = getFileExt(mOriginalFilePath);
            if (!TextUtils.isEmpty(fileExt) && (fileExt.toLowerCase().contains("pdf") || fileExt.toLowerCase().contains("txt"))) {
                position = 1;
            }

            Log.d("FileReaderView", "showUGInLongClick remove view position is " + position);

            if (position == 1) {
                setSelectViewHidden(true);
            } else if (position > 1) {
                Log.d("FileReaderView", "showUGInLongClick remove view mViewUGLongClick is " + mViewUGLongClick);
                if (mViewUGLongClick != null) {
                    mViewUGLongClick.setVisibility(View.GONE);
                    mRootView.removeView(mViewUGLongClick);
                }
            }
        }

    }


    /**
     * Shows a panel for a click on a DOC or DOCX file. It returns false on a non-Bundle value, a
     * UG version below 706, or coordinates outside the root. Otherwise it returns true, even when
     * no position ID matches and nothing is shown.
     */
    private boolean showUGInClickAndClick(Object obj, int _actionType) {

        if (!(obj instanceof Bundle)) {
            upload("miniqb_fileoperation", "showUGInClickAndClick_error", "01");
            return false;
        }

        if (getUGVersion() < 706) {
            upload("miniqb_fileoperation", "showUGInClickAndClick_error", "ugversion_low");
            return false;
        }

        upload("miniqb_fileoperation", "showUGInClickAndClick_ok", "ugversion_ok");

        Bundle data = (Bundle) obj;
        // Missing "sx" or "sy" default to 0. The strict checks below reject 0, so a click without
        // coordinates is refused.
        int x = (int) data.getFloat("sx", 0);
        int y = (int) data.getFloat("sy", 0);

        // The point must lie strictly inside the root view. Both edges are rejected.
        if (x <= 0 || x >= mRootView.getWidth()) {
            Log.d("FileReaderView", "showUGInClickAndClick x error is " + x);
            upload("miniqb_fileoperation", "showUGInClickAndClick_error", "02_" + x + "_" + mRootView.getWidth());
            return false;
        }

        upload("miniqb_fileoperation", "showUGInClickAndClick_ok", "01");


        if (y <= 0 || y >= mRootView.getHeight()) {
            Log.d("FileReaderView", "showUGInClickAndClick y error is " + y);
            upload("miniqb_fileoperation", "showUGInClickAndClick_error", "03_" + y + "_" + mRootView.getHeight());
            return false;
        }

        Log.d("FileReaderView", "showUGInClickAndClick x is " + x + " y is " + y + " getWidth is " + mRootView.getWidth() + " getHeight is " + mRootView.getHeight());

        //转换为以根视图中心为原点的坐标
        int click_x_for_ug = x - (mRootView.getWidth() / 2);
        int click_y_for_ug = y - (mRootView.getHeight() / 2);

        Log.d("FileReaderView", "showUGInClickAndClick click_x_for_ug is " + click_x_for_ug + " click_y_for_ug is " + click_y_for_ug);

        int position = PreferenceManager.getInstance(mContext).getClickAndClickStyle();
        Log.d("FileReaderView", "showUGInClickAndClick position is " + position);

        String posID = "";

        // The position ID depends on style, action type and extension. Only action types 1 and 3
        // count for styles 2 and 3. The extension must equal "doc" or "docx" exactly, and the
        // comparison is case-sensitive, unlike the "contains" checks used for long press.
        if (position == 1) {
            if ("doc".equals(getFileExt(mOriginalFilePath))) {
                posID = "10124";
            } else if ("docx".equals(getFileExt(mOriginalFilePath))) {
                posID = "10125";
            }
        } else if (position == 2 && _actionType == 3) {
            if ("doc".equals(getFileExt(mOriginalFilePath))) {
                posID = "10130";
            } else if ("docx".equals(getFileExt(mOriginalFilePath))) {
                posID = "10131";
            }
        } else if (position == 2 && _actionType == 1) {
            if ("doc".equals(getFileExt(mOriginalFilePath))) {
                posID = "10132";
            } else if ("docx".equals(getFileExt(mOriginalFilePath))) {
                posID = "10134";
            }
        } else if (position == 3 && _actionType == 3) {
            if ("doc".equals(getFileExt(mOriginalFilePath))) {
                posID = "10140";
            } else if ("docx".equals(getFileExt(mOriginalFilePath))) {
                posID = "10141";
            }
        } else if (position == 3 && _actionType == 1) {
            if ("doc".equals(getFileExt(mOriginalFilePath))) {
                posID = "10136";
            } else if ("docx".equals(getFileExt(mOriginalFilePath))) {
                posID = "10138";
            }
        }

        Log.d("FileReaderView", "showUGInClickAndClick posID is " + posID);

        if (!TextUtils.isEmpty(posID)) {
            Bundle bundle = new Bundle();
            Bundle extra = new Bundle();
            extra.putString("filepath", mOriginalFilePath);
            extra.putString("fileext", getFileExt(mOriginalFilePath));
            extra.putString("filename", getFileName(mFilePathUnresolved));

            extra.putInt("click_x", click_x_for_ug);
            extra.putInt("click_y", click_y_for_ug);

            extra.putBoolean("ug_progressing", mUGWorking);
            bundle.putBundle("extra", extra);

            bundle.putParcelable("intent", getOpenQbIntent(mContext, getFilePath(mOriginalFilePath)));

            final String fposID = posID;
            final int fposition = position;
            final int factionType = _actionType;

            // Any non-null view returned here is treated as the progress strip, with no tag check.
            ValueCallback<View> callback = new ValueCallback<View>() {
                @Override
                public void onReceiveValue(View view) {
                    Log.d("FileReaderView", "showUGInClickAndClick onReceiveValue value is " + view);
                    if (view != null) {
                        mUGWorking = true;
                        mViewUGWorking = view;

                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, MidPageUtils.dp2px(60.0F));
                        lp.topMargin = mTopBar.getHeight();

                        mRootView.addView(mViewUGWorking, lp);
                        upload("miniqb_fileoperation", "showUGInClickAndClick_callback", "view_" + fposID + "_" + fposition + "_" + factionType);
                    }
                }
            };

            // Only the end of progress is handled here. progress=true is ignored because this path
            // adds no long-press panel.
            ValueCallback<Bundle> callback2 = new ValueCallback<Bundle>() {
                @Override
                public void onReceiveValue(Bundle bundle) {
                    Log.d("FileReaderView", "showUGInClickAndClick onReceiveValue bundle is " + bundle);
                    if (bundle == null) return;
                    if (bundle.containsKey("progress")) {
                        boolean b = bundle.getBoolean("progress", false);
                        if (!b) {
                            mUGWorking = false;
                            if (mViewUGWorking != null) {
                                mViewUGWorking.setVisibility(View.GONE);
                                mRootView.removeView(mViewUGWorking);
                            }
                        }
                    }
                }
            };

            upload("miniqb_fileoperation", "showUGInClickAndClick_showUgView", "" + posID + "_" + position + "_" + _actionType);

            int ret = MidPageController.getInstance().showUgView(mContext, callback, posID, bundle, callback2);

            // This is set once the request is made, whatever ret holds.
            mUGViewClickShowIng = true;
            Log.d("FileReaderView", "showUGInClickAndClick ret is " + ret);
        } else {
            upload("miniqb_fileoperation", "showUGInClickAndClick_error", "10");
        }

        return true;
    }

    /**
     * Only logs, with no effect on the view.
     */
    private void ShowUGInZoom() {

        Log.d("FileReaderView", "ShowUGInZoom");
    }

}
