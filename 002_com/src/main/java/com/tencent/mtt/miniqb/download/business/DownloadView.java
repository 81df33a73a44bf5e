/*
 * Shows the download list as a full-screen dialog, with a title bar, a list of download tasks and
 * a bottom toolbar holding a clear/delete button. The view registers itself with DownloadManager
 * as both the current download view and a task observer, and unregisters on dismiss, on cancel or
 * when the dialog cannot be shown. Task events from DownloadManager are throttled into main-thread
 * Handler messages that refresh the adapter. Item clicks start, resume, restart or cancel tasks by
 * status, or open finished files. The list's mode (mMode 1 versus 0) switches the toolbar button
 * between deleting checked tasks and clearing all tasks.
 */
package com.tencent.mtt.miniqb.download.business;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlabex.tencent.common.http.Apn;
import com.evlabex.tencent.mtt.base.task.Task;
import com.evlabex.tencent.mtt.base.task.TaskObserver;
import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.ui.BaseUiManager;
import com.tencent.mtt.miniqb.base.ui.MidPageView;
import com.tencent.mtt.miniqb.base.ui.OpenFileBottomSheet;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.mtt.miniqb.basemodule.ui.MttToaster;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.TBSCheckBoxDialog;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.interfaces.DialogBase;
import com.tencent.mtt.miniqb.basemodule.utils.FileOpenUtils;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;
import com.tencent.mtt.miniqb.download.engine.mtt.base.utils.DLFileUtils;
import com.tencent.mtt.miniqb.download.engine.mtt.browser.download.engine.DownloadTask;
import com.tencent.mtt.miniqb.uifw2.base.ui.editablerecyclerview.QBContentHolder;
import com.tencent.mtt.miniqb.uifw2.base.ui.editablerecyclerview.QBListView;
import com.tencent.mtt.miniqb.uifw2.base.ui.editablerecyclerview.QBRecyclerAdapter;
import com.tencent.mtt.miniqb.utils.UIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadView extends FrameLayout
        implements
        Handler.Callback,
        TaskObserver,
        DownloadRecyclerAdapter.OnModeChangeListener,
        QBRecyclerAdapter.QBRecyclerViewItemListener,
        DownloadRecyclerAdapter.OnRefreshDataListener {

    /**
     * Handler message codes: a throttled progress refresh, a full data-change refresh, and leaving
     * multi-select mode. The deletion worker thread posts the last two so the UI work runs on the
     * main thread.
     */
    public static final int MSG_UPDATE_DOWNLOAD_DATA = 10;
    public static final int MSG_NOTIFY_DATA_CHANGE = 11;
    public static final int MSG_EXIT_EDIT_MODE = 12;
    /**
     * Time in milliseconds of the last handled refresh message. doUpdateDownload compares against
     * it to throttle task-event refreshes.
     */
    private long mLastUpdateTime = 0;
    /**
     * Minimum gap, in milliseconds, between throttled refreshes, and also the delay used when a
     * refresh comes too soon.
     */
    private int mDownloadUpdateDelayed = 1000;
    /**
     * Bound to the main looper, so messages sent from worker threads or observer callbacks are
     * handled on the UI thread.
     */
    private Handler mHandler;
    private ImageView mBackIv;
    private TextView mTitleTv;
    private QBListView mListView;
    private DialogBase mDialog;
    private TextView mClearTv;
    private DownloadRecyclerAdapter mAdapter;
    private FrameLayout mToolbarLayout;
    /**
     * Night-mode overlay, created on first use in dispatchDraw and then reused.
     */
    Drawable mMask;

    public DownloadView(Context context) {
        super(context);
        this.setBackgroundColor(Color.parseColor("#fff2f2f2"));
        // Registers this instance as the manager's current download view; the dismiss, cancel and
        // BadTokenException paths in show() set it back to null.
        DownloadManager.getInstance().setDownloadView(this);
        // Created before init() because init() registers this view as a task observer, and the
        // observer callbacks post to mHandler.
        mHandler = new Handler(Looper.getMainLooper(), this);
        init();
    }

    /**
     * Builds the view tree in order: title bar with back button and title, the task list, then the
     * bottom toolbar with the clear button. It wires the adapter's mode, refresh and click
     * callbacks to this view before the adapter is attached, and registers with DownloadManager
     * for task events.
     */
    private void init() {
        FrameLayout frameLayout = new FrameLayout(getContext());
        FrameLayout.LayoutParams fLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                UIUtils.dp2px(48.0f, getContext()));
        addView(frameLayout, fLayoutParams);
        frameLayout.setBackgroundDrawable(TESResources.getDrawable("x5_midpage_titlebar_bg"));
        mBackIv = new ImageView(getContext());
        mBackIv.setImageDrawable(UIUtils.addStateDrawable("x5_midpage_back_normal", "x5_midpage_back_press",
                "x5_midpage_back_press"));
        FrameLayout.LayoutParams ivParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        ivParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        ivParams.leftMargin = UIUtils.dp2px(24.0f, getContext());
        frameLayout.addView(mBackIv, ivParams);
        mTitleTv = new TextView(getContext());
        mTitleTv.setText("文件下载");
        mTitleTv.setTextColor(Color.parseColor("#ff333333"));
        mTitleTv.setTextSize(0, UIUtils.dp2px(18f, getContext()));
        FrameLayout.LayoutParams tParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        tParams.gravity = Gravity.CENTER;
        frameLayout.addView(mTitleTv, tParams);
        mClearTv = new TextView(getContext());
        mListView = new QBListView(getContext(), true, false);
        mListView.setDragEnabled(false);
        mListView.setDividerEnabled(true);
        mListView.setBackgroundColor(Color.parseColor("#fff2f2f2"));
        mAdapter = new DownloadRecyclerAdapter(mListView);
        mAdapter.setOnModeChangeListener(this);
        mAdapter.setOnRefreshDataListener(this);
        mAdapter.setQBItemClickListener(DownloadView.this);
        // The adapter is initialised before it is set on the list, with this view already
        // registered as its listener.
        mAdapter.init();
        mListView.setAdapter(mAdapter);
        DownloadManager.getInstance().addTaskObserver(this);
        FrameLayout.LayoutParams frParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        frParams.gravity = Gravity.TOP;
        // Leave room for the title bar above and the toolbar below
        frParams.topMargin = UIUtils.dp2px(58.0f, getContext());
        // The title bar is 48 dp tall, so the 58 dp top margin leaves a 10 dp gap above the list;
        // the 48 dp bottom margin matches the toolbar height.
        frParams.bottomMargin = UIUtils.dp2px(48.0f, getContext());
        addView(mListView, frParams);
        // Add edit tool layout
        mToolbarLayout = new FrameLayout(getContext());
        FrameLayout.LayoutParams fToolLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                UIUtils.dp2px(48.0f, getContext()));
        fToolLayoutParams.gravity = Gravity.BOTTOM;
        addView(mToolbarLayout, fToolLayoutParams);
        mToolbarLayout.setBackgroundDrawable(TESResources.getDrawable("x5_midpage_titlebar_bg"));
        // Delete or clear
        FrameLayout.LayoutParams tLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        tLayoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        mClearTv.setTextColor(
                UIUtils.createColorStateList(
                        Color.parseColor("#ff333333"),
                        Color.parseColor("#ff4c9afa"),
                        Color.parseColor("#ff4c9afa"),
                        Color.parseColor("#80333333")));
        mClearTv.setTextSize(0, UIUtils.dp2px(16f, getContext()));
        mClearTv.setText("清空");
        mClearTv.setPadding(UIUtils.dp2px(24.0f, getContext()), 0,
                UIUtils.dp2px(24.0f, getContext()), 0);
        mToolbarLayout.addView(mClearTv, tLayoutParams);
        // Initial toolbar visibility follows the same rule refreshClearTv applies later: hidden
        // when DownloadManager reports no tasks.
        if (DownloadManager.getAllTaskList(false).isEmpty()) {
            mToolbarLayout.setVisibility(View.GONE);
        } else {
            mToolbarLayout.setVisibility(View.VISIBLE);
        }
        // Back
        mBackIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In multi-select mode the back button only leaves that mode; otherwise it
                // dismisses the dialog, which relies on show() having set mDialog.
                if (mListView.mMode == 1) { // 多选
                    mListView.exitEditMode();
                } else {
                    mDialog.dismiss();
                }
            }
        });
        // Clear
        mClearTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press of the button records a usage statistic before the confirm dialog
                // opens.
                TBSStatManager.getInstance().userBehaviorStatistics("AWTQB17");
                final TBSCheckBoxDialog dialog = new TBSCheckBoxDialog(getContext(),
                        TESResources.getResourceContext());
                // Title and confirm label depend on the mode at the time of the click: delete the
                // selected tasks in mode 1, clear all tasks otherwise.
                dialog.setTitle(mListView.mMode == 1 ? "删除所选下载任务？" : "清空所有下载任务？");
                dialog.setBoxDesc("同时删除对应文件");
                dialog.setLeftButtonText("取消");
                dialog.setRightButtonText(mListView.mMode == 1 ? "删除" : "清空",
                        0xFFF44837, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // The checkbox ("also delete the matching files") is read after
                                // dismissing and decides whether deleteTask removes files from
                                // storage too.
                                boolean isChecked = dialog.isChecked();
                                deleteTask(isChecked);
                                // The mid page's red spot is refreshed after deletion starts,
                                // because the task count may have changed.
                                MidPageView midPageView = BaseUiManager.getInstance().getMidpageView();
                                if (midPageView != null) {
                                    midPageView.updateRedSpot();
                                }
                            }
                        });
                dialog.setCanceledOnTouchOutside(false);
                dialog.setIsDayMode(BaseUiManager.getInstance().isDayMode());
                dialog.show();
            }

            // Runs on a new thread. In mode 1 it maps checked list positions to tasks, skipping
            // indices 0 and 1; otherwise it takes every task from DownloadManager. Each task is
            // deleted by id, then refresh and exit-edit-mode messages go back to the main thread.
            // An empty or null selection deletes nothing but still sends both messages.
            private void deleteTask(final boolean pdelFile) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        List<DownloadTask> list = null;

                        if (mListView.mMode == 1) { // 多选
                            ArrayList<Integer> positionList = mAdapter.getCurrentCheckedItemIndexs();
                            if (positionList != null && !positionList.isEmpty()) {
                                list = new ArrayList<DownloadTask>();
                                ArrayList<QBRecyclerAdapter.DataHolder> showList = mAdapter.getDataHolderList();
                                if (showList != null && !showList.isEmpty()) {
                                    int showSize = showList.size();
                                    // Example: with 5 shown items and checked positions [1, 3],
                                    // only the task at index 3 is collected; position 1 is skipped
                                    // by the loop start.
                                    for (int index = 2; index < showSize; index++) { // The top two items are not deleted
                                        if (positionList.contains(index))
                                            list.add((DownloadTask) showList.get(index).mData);
                                    }
                                }
                            }
                        } else {
                            list = DownloadManager.getAllTaskList(false);
                        }
                        if (list != null && !list.isEmpty()) {
                            for (DownloadTask task : list) {
                                DownloadManager.getInstance().deleteTask(task.getDownloadTaskId(), pdelFile);
                            }
                        }
                        // The data refresh is queued before leaving edit mode, so the list is
                        // rebuilt before the mode change is processed.
                        mHandler.sendEmptyMessage(MSG_NOTIFY_DATA_CHANGE);
                        mHandler.sendEmptyMessage(MSG_EXIT_EDIT_MODE);
                        // A different statistic is recorded depending on whether files were also
                        // deleted.
                        if (pdelFile) {
                            TBSStatManager.getInstance().userBehaviorStatistics("AWTQB21");
                        } else {
                            TBSStatManager.getInstance().userBehaviorStatistics("AWTQB22");
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * Wraps this view in a themed, full-screen, transparent-background dialog and shows it.
     * Dismiss and cancel both unregister the observer and clear the manager's view reference, and
     * so does a BadTokenException from show().
     */
    @SuppressLint("NewApi")
    public void show() {
        TBSStatManager.getInstance().userBehaviorStatistics("AWTQB24");
        Context dialogContext = TESResources.getThemeContextWrapper(getContext(), "x5_dialogTheme");
        mDialog = new DialogBase(dialogContext) {
            @Override
            public boolean onKeyUp(int keyCode, KeyEvent event) {
                // The back key leaves multi-select mode first; only when not in mode 1 does it
                // reach the normal dialog handling, which closes the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && mListView.mMode == 1) {
                    mListView.exitEditMode();
                    return true;
                } else {
                    return super.onKeyUp(keyCode, event);
                }
            }
        };
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // On API 14 and later the view fits system windows, and the background is set again
            // along with that padding change.
            setFitsSystemWindows(true);
            setBackgroundColor(Color.parseColor("#fff2f2f2"));
        }
        // The window content is set before its attributes, and width and height are then forced to
        // MATCH_PARENT so the dialog fills the screen.
        mDialog.getWindow().setContentView(this);
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.MATCH_PARENT; // 高度
        mDialog.getWindow().setAttributes(lp);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DownloadManager.getInstance().removeTaskObserver(DownloadView.this);
                DownloadManager.getInstance().setDownloadView(null);
                // Close the middle page once if that was requested for this dismiss
                MidPageController midpageController = MidPageController.getInstance();
                // Closes the middle page only when the controller asks for it, and marks the
                // request as handled first so it happens once.
                if (midpageController.shouldCloseMiniqbOnDowloadDismiss()) {
                    midpageController.setHasCloseMiniqbOnDowloadDismiss();
                    midpageController.closeMiddlePage(false);
                }
            }
        });
        // Cancel does the same observer cleanup as dismiss but does not close the middle page.
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                DownloadManager.getInstance().removeTaskObserver(DownloadView.this);
                DownloadManager.getInstance().setDownloadView(null);
            }
        });
        // If the window token is no longer valid the dialog never appears, so the registrations
        // made in the constructor and init() are undone here.
        try {
            mDialog.show();
        } catch (WindowManager.BadTokenException e) {
            DownloadManager.getInstance().removeTaskObserver(DownloadView.this);
            DownloadManager.getInstance().setDownloadView(null);
        }
    }

    /**
     * Opens a finished download. APK files go straight to DLFileUtils.openFile. Files that
     * FileOpenUtils recognises as video, reader documents, music, images or archives get a bottom
     * sheet offering the browser or another app. Any other file opens only if some app can handle
     * it; otherwise a toast is shown.
     */
    public static void openCompleteTask(final Context context, boolean isApkFileIcon, String fileFolderPath,
            final String fileName) {
        if (isApkFileIcon) {
            TBSStatManager.getInstance().userBehaviorStatistics("AWTQB12");
            DLFileUtils.openFile(new File(fileFolderPath + File.separator + fileName), context);
        } else {
            TBSStatManager.getInstance().userBehaviorStatistics("AWTQB11");
            if (FileOpenUtils.isVideo(fileName, null) || FileOpenUtils.isReaderFileType(fileName, null, null)
                    || FileOpenUtils.isReaderMusicType(fileName) || FileOpenUtils.isOnlineImage(fileName, null)
                    || FileOpenUtils.isCompressedFileType(fileName)) {
                // Copied into a final local so the anonymous sheet listener can capture it.
                final String fileFolderPath1 = fileFolderPath;
                new OpenFileBottomSheet(context, new OpenFileBottomSheet.OnSheetItemClickListener() {
                    @Override
                    public void onSheetItemChick(int index) {
                        // Sheet item 0 opens the file through the browser intent with position,
                        // feature and function ids in the bundle. Nothing happens if the mid-page
                        // window manager is null.
                        if (index == 0) {
                            Bundle bundle = new Bundle();
                            com.tencent.mtt.miniqb.base.WindowManager wndManager = MidPageController.getInstance()
                                    .getWindowManager();
                            if (wndManager != null) {
                                bundle.putString("param_key_positionid",
                                        Integer.toString(wndManager.getCurrentPositionId()));
                                bundle.putString("param_key_featureid", "MiniQB");
                                bundle.putString("param_key_functionid", "0201");
                                TBSStatManager.getInstance().userBehaviorStatistics("AWTQB13");
                                MidPageView.downloadOrInstallQB(context,
                                        "AWTQB14", "AWTQB15",
                                        DLFileUtils.getQBOpenFileIntent(context,
                                                new File(fileFolderPath1 + File.separator + fileName)), bundle);
                            }
                        } else {
                            TBSStatManager.getInstance().userBehaviorStatistics("AWTQB16");
                            Boolean result = DLFileUtils
                                    .openFile(new File(fileFolderPath1 + File.separator + fileName), context);
                            // openFile returns a Boolean that is unboxed here; false shows a toast
                            // that no app can open the file.
                            if (!result) {
                                MttToaster.show("手机中没有应用可以打开此文件，升级QQ浏览器，立马查看。", Toast.LENGTH_SHORT);
                            }
                        }
                    }
                }).show();
            } else {
                TBSStatManager.getInstance().userBehaviorStatistics("AWTQB91");
                // Checks for a handler app first, so the file is opened only when one exists.
                if (DLFileUtils.hasOpenApp(context, new File(fileFolderPath + File.separator + fileName))) {
                    DLFileUtils.openFile(new File(fileFolderPath + File.separator + fileName), context);
                } else {
                    MttToaster.show("手机中没有应用可以打开此文件。", Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * Safe to call from any thread; the full refresh runs on the main thread through mHandler.
     */
    public void refreshTask() {
        mHandler.sendEmptyMessage(MSG_NOTIFY_DATA_CHANGE);
    }

    /**
     * Completion, extra events, failure, progress and start all go through the throttle in
     * doUpdateDownload; task creation is ignored.
     */
    @Override
    public void onTaskCompleted(com.evlabex.tencent.mtt.base.task.Task downloadTask) {
        doUpdateDownload();
    }

    @Override
    public void onTaskCreated(com.evlabex.tencent.mtt.base.task.Task downloadTask) {
    }

    @Override
    public void onTaskExtEvent(
            com.evlabex.tencent.mtt.base.task.Task downloadTask) {
        doUpdateDownload();
    }

    @Override
    public void onTaskFailed(com.evlabex.tencent.mtt.base.task.Task downloadTask) {
        doUpdateDownload();
    }

    @Override
    public void onTaskProgress(com.evlabex.tencent.mtt.base.task.Task downloadTask) {
        doUpdateDownload();
    }

    @Override
    public void onTaskStarted(com.evlabex.tencent.mtt.base.task.Task downloadTask) {
        doUpdateDownload();
    }

    /**
     * Drops any pending throttled refresh, then sends a new one now if at least
     * mDownloadUpdateDelayed ms have passed since the last refresh, or otherwise after the full
     * delay. Example: last refresh at t=0, event at t=400 schedules t=1400; an event at t=1100
     * cancels that and refreshes at once.
     */
    public void doUpdateDownload() {
        mHandler.removeMessages(MSG_UPDATE_DOWNLOAD_DATA);
        long cur = System.currentTimeMillis();
        if ((cur - mLastUpdateTime) >= mDownloadUpdateDelayed) {
            mHandler.sendEmptyMessage(MSG_UPDATE_DOWNLOAD_DATA);
        } else {
            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_DOWNLOAD_DATA, mDownloadUpdateDelayed);
        }
    }

    /**
     * Runs on the main thread. Both refresh messages reset mLastUpdateTime, so an explicit data
     * change also restarts the throttle window. MSG_UPDATE_DOWNLOAD_DATA reloads the data and
     * calls traversal(-1) on the list. MSG_NOTIFY_DATA_CHANGE reloads the data and notifies the
     * adapter of a full data change.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_UPDATE_DOWNLOAD_DATA:
                mLastUpdateTime = System.currentTimeMillis();
                LogUtils.d("ZAYDEBUG", "MSG_UPDATE_DOWNLOAD_DATA");
                mAdapter.refreshData();
                mListView.traversal(-1);
                break;
            case MSG_NOTIFY_DATA_CHANGE:
                mLastUpdateTime = System.currentTimeMillis();
                LogUtils.d("ZAYDEBUG", "MSG_NOTIFY_DATA_CHANGE");
                mAdapter.refreshData();
                mAdapter.notifyDataSetChanged();
                break;
            case MSG_EXIT_EDIT_MODE:
                mListView.exitEditMode();
                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }

    /**
     * The mask is drawn after the children so that, outside day mode, it darkens the whole view
     * with half-transparent black.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!BaseUiManager.getInstance().isDayMode()) {
            if (mMask == null)
                mMask = new ColorDrawable(0x80000000);
            mMask.setBounds(0, 0, getWidth(), getHeight());
            mMask.draw(canvas);
        }
    }

    /**
     * Positions 0 and 1 open the browser-upgrade prompt. Other positions act on the task held by
     * that row according to its status, and then queue a throttled-path refresh message. Positions
     * past the adapter's count, and rows without data, do nothing.
     */
    @Override
    public void onItemClick(View view, int position, QBContentHolder contentHolder) {
        if (position >= mAdapter.getItemCount())
            return;
        // The top two items offer upgrading the browser
        if (position <= 1) {
            com.tencent.mtt.miniqb.base.WindowManager windowManager = MidPageController.getInstance()
                    .getWindowManager();
            if (windowManager != null) {
                Bundle bundle = new Bundle();
                bundle.putString("param_key_positionid", Integer.toString(windowManager.getCurrentPositionId()));
                bundle.putString("param_key_featureid", "MiniQB");
                bundle.putString("param_key_functionid", "0203");
                DownloadManager.getInstance().updateQBInMidpage(getContext(),
                        "升级最新版QQ浏览器",
                        "1. 支持46种文件格式打开；\n2. 本地文件高效分类管理；\n3. 更多下载管理能力；",
                        "立即升级",
                        TESResources.getDrawable("x5_midpage_file_update_dlg_banner"),
                        true, false,
                        DownloadBussinesController.AWTQB72,
                        DownloadBussinesController.AWTQB73,
                        DownloadBussinesController.AWTQB71, bundle,
                        MidPageController.mMidPage.getMyDialog(), null, false, null);
                TBSStatManager.getInstance().userBehaviorStatistics(DownloadBussinesController.AWTQB70);
            }
            return;
        }
        // Processing downloaded files
        QBRecyclerAdapter.DataHolder dataHolder = mAdapter.getDataHolder(position);
        Object object = dataHolder.mData;
        if (object != null) {
            final DownloadTask item = (DownloadTask) mAdapter.getDataHolder(position).mData;
            // Status 3 opens the file, or offers a re-download if the file is gone. Statuses 6 and
            // 11 resume and status 5 restarts, each only with network. Statuses 1, 2 and 4 cancel;
            // status 0 also cancels the task object itself. Any other status changes nothing, but
            // the refresh below still runs.
            switch (item.getStatus()) {
                case 3:
                    String path = item.getFileFolderPath();
                    File file = new File(path, item.getFileName());
                    // The file is looked up at folder path plus file name; if it is missing, the
                    // confirm button restarts the task and requests a full refresh.
                    if (!file.exists()) {
                        // Show re-download
                        final TBSCheckBoxDialog dialog = new TBSCheckBoxDialog(getContext(),
                                TESResources.getResourceContext());
                        dialog.setTitle("文件已删除，确定重新下载？");
                        dialog.setLeftButtonText("取消");
                        dialog.setRightButtonText("重新下载", 0xFFF44837, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                DownloadManager.getInstance().restartTask(item.getDownloadTaskId());
                                mHandler.sendEmptyMessage(MSG_NOTIFY_DATA_CHANGE);
                            }
                        });
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setIsDayMode(BaseUiManager.getInstance().isDayMode());
                        dialog.show();
                    } else {
                        openCompleteTask(getContext(),
                                item.isApkFile(),
                                item.getFileFolderPath(),
                                item.getFileName());
                    }
                    break;
                case 6:
                case 11:
                    // Without network a toast is shown and the switch is left, so the task is not
                    // resumed but the list is still refreshed.
                    if (!com.evlabex.tencent.common.http.Apn.isNetworkAvailable()) {
                        MttToaster.show("当前无网", Toast.LENGTH_LONG);
                        break;
                    }
                    DownloadManager.getInstance().resumeTask(item.getDownloadTaskId());
                    break;
                case 5:
                    if (!com.evlabex.tencent.common.http.Apn.isNetworkAvailable()) {
                        MttToaster.show("当前无网", Toast.LENGTH_LONG);
                        break;
                    }
                    DownloadManager.getInstance().restartTask(item.getDownloadTaskId());
                    break;
                case 1:
                case 2:
                case 4:
                    DownloadManager.getInstance().cancelTask(item.getDownloadTaskId());
                    break;
                case 0:
                    DownloadManager.getInstance().cancelTask(item.getDownloadTaskId());
                    item.cancel();
                    break;
            }
            // Sent directly rather than through doUpdateDownload, so it bypasses the throttle.
            mHandler.sendEmptyMessage(MSG_UPDATE_DOWNLOAD_DATA);
        }
    }

    @Override
    public void onItemClickInEditMode(View view, int position,
            QBContentHolder holder) {
    }

    /**
     * Checking or unchecking a row re-evaluates whether the delete button is enabled.
     */
    @Override
    public void onCheckedChanged(View view, int position, boolean checked) {
        refreshClearTv(mListView.mMode);
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        return false;
    }

    /**
     * Called when the list enters a mode, so the button text and enabled state match the new mode.
     */
    @Override
    public void onEnterModeStart(int mode) {
        LogUtils.d("ZHDEBUG", "onCheckedChanged");
        refreshClearTv(mode);
    }

    /**
     * After each adapter data reload the toolbar visibility and button state are recalculated for
     * the current mode.
     */
    @Override
    public void onRefreshData(List<DownloadTask> data) {
        refreshClearTv(mListView.mMode);
    }

    /**
     * The toolbar is hidden when there are no tasks. In mode 1 the button reads "删除" and is
     * enabled only if at least one row is checked. In mode 0 it reads "清空" and is enabled only if
     * tasks exist. Any other mode leaves the button unchanged.
     */
    private void refreshClearTv(int mode) {
        if (mToolbarLayout != null) {
            if (DownloadManager.getAllTaskList(false).isEmpty()) {
                mToolbarLayout.setVisibility(View.GONE);
            } else {
                mToolbarLayout.setVisibility(View.VISIBLE);
            }
        }
        if (mClearTv != null) {
            LogUtils.d("ZHDEBUG", "onCheckedChanged" + Log.getStackTraceString(new Throwable()));
            if (mode == 1) {
                ArrayList<Integer> list = mAdapter.getCurrentCheckedItemIndexs();
                if (list != null && list.size() > 0) {
                    LogUtils.d("ZHDEBUG", "onCheckedChanged 1");
                    mClearTv.setEnabled(true);
                } else {
                    LogUtils.d("ZHDEBUG", "onCheckedChanged 2");
                    mClearTv.setEnabled(false);
                }
                mClearTv.setText("删除");
            } else if (mode == 0) {
                List<DownloadTask> list = DownloadManager.getAllTaskList(false);
                if (list == null || list.isEmpty()) {
                    mClearTv.setEnabled(false);
                } else {
                    mClearTv.setEnabled(true);
                }
                mClearTv.setText("清空");
            }
        }
    }
}
