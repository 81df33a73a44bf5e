/*
 * Builds the list behind an app-picker dialog: it finds the activities that handle a given Intent,
 * drops filtered packages, puts a recommended package first and tracks which row is checked. Rows
 * are built in code by createWXLayout and filled by refreshView. Installed apps show a check mark,
 * while an uninstalled app shows a button that drives download, install and pause or resume
 * through IntentFilterCallback and QBDownloadManager. Selection changes go to TBSActivityPicker,
 * which enables its open buttons only for an installed choice. A shared package receiver
 * relaunches the stored Intent once the hard-coded package is installed.
 */
package com.tencent.mtt.miniqb.basemodule.ui.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.ui.menu.UpdateQBView;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.mtt.miniqb.download.business.qb.QBDownloadListener;
import com.tencent.mtt.miniqb.download.business.qb.QBDownloadManager;
import com.tencent.mtt.miniqb.download.business.qb.QBFileDownloadManager;
import com.tencent.mtt.miniqb.utils.MiniQbInfoUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Rows are matched to their data by view tag: refreshView tags each row with its
 * BrowsingActivityInfo, and onClick, refreshRecommend and the inner-container listener find rows
 * or items by that tag and compare items by reference, not equals.
 */
public class BrowserListAdapter extends ArrayAdapter<BrowsingActivityInfo> implements ListAdapter,
        View.OnClickListener {

    /**
     * Ids given to the row's child views in createWXLayout so refreshView can find them again on
     * recycled rows; ID_CHECKED_BG and ID_PROGRESSBAR are never assigned there, so lookups for
     * them return null and are null-checked.
     */
    private static final int ID_ICON = 101;
    private static final int ID_LABEL = 102;
    private static final int ID_DETAIL = 103;
    private static final int ID_CHECK = 104;
    private static final int ID_INNER_CONTAINER = 105;
    private static final int ID_CHECKED_BG = 106;
    private static final int ID_OPERATION = 107;
    private static final int ID_PROGRESSBAR = 108;
    /**
     * The only message code the handler acts on; any other what value is ignored.
     */
    private static final int MESSAGE_TYPE_REFRESH_RECOMMEND_ITEM = 1;
    /**
     * The selected row's item; compared by reference in refreshView and onClick, so it must be the
     * same instance held in mActivityInfos.
     */
    private BrowsingActivityInfo mChecked = null;
    private Intent mIntent = null;
    /**
     * Copied once from the callback in the constructor; when true, each install path registers
     * SysInstallReceiver.
     */
    private boolean mDownloadIntercept = false; //是否打开拦截
    /**
     * Substrings removed from each label in refreshView; filled in the constructor from getString,
     * which returns its default, so both entries are empty and skipped.
     */
    private String[] recommendStringToTrim = null;
    /**
     * Held weakly so the adapter does not keep the list or dialog reachable; get() can return null
     * once they are collected.
     */
    private WeakReference<ListView> mListView;
    private WeakReference<TBSActivityPicker> mDialog;
    private Context mResContext; //resources 上下文
    /**
     * Package names to exclude; null turns filtering off. Matching is by substring of all entries
     * joined together, see filterList.
     */
    private List<String> mFilter;
    /**
     * Taken from the dialog's getType() when a dialog is given, else -1; reported as p1 in the
     * install-success stat.
     */
    private int mType = -1;

    void setListView(ListView listView) {
        this.mListView = new WeakReference<ListView>(listView);
    }

    void setDialog(TBSActivityPicker dialog) {
        this.mDialog = new WeakReference<TBSActivityPicker>(dialog);
    }

    public int getType() {
        return mType;
    }

    public BrowsingActivityInfo getCheckedActivityInfo() {
        return mChecked;
    }

    /**
     * Rows in display order, rebuilt by resetData; getItem, getCount and getView all read it.
     */
    private ArrayList<BrowsingActivityInfo> mActivityInfos;
    private boolean mDownloadPausable = false;
    /**
     * Must be non-null: the constructor calls isDownloadIntercept on it at once.
     */
    private IntentFilterCallback mCallback;
    private BrowsingActivityInfo mRecommend;
    /**
     * Created without a Looper argument, so it is bound to the Looper of the thread that
     * constructs the adapter; refreshRecommend posts to it to reach that thread.
     */
    private Handler mHandler;
    /**
     * Points at this adapter so the anonymous listeners below can hand it to
     * SysInstallReceiver.getInstance.
     */
    private BrowserListAdapter mAdapter = this;

    /**
     * Order matters: the dialog must be set before resetData, because resetData calls setChecked,
     * which enables or disables the dialog's buttons; mIntent, mRecommend and mFilter must also be
     * set first, since resetData queries and orders the list with them.
     */
    public BrowserListAdapter(Context context, Intent intent, BrowsingActivityInfo recommend,
            IntentFilterCallback callback, BrowsingActivityInfo lastChecked,
            TBSActivityPicker popup, ListView listView, List<String> filter) {
        super(context, 0);

        mFilter = filter;
        setDialog(popup);
        setListView(listView);
        if (popup != null) {
            mType = popup.getType();
        }
        mIntent = intent;
        mCallback = callback;
        mRecommend = recommend;
        mDownloadIntercept = mCallback.isDownloadIntercept();
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MESSAGE_TYPE_REFRESH_RECOMMEND_ITEM:
                        refreshRecommend();
                        break;

                    default:
                        break;
                }
            }
        };
        // Both lookups return the empty default, so label trimming in refreshView skips them.
        recommendStringToTrim = new String[2];
        recommendStringToTrim[0] = getString("x5_tbs_activity_picker_recommend_to_trim", "");
        recommendStringToTrim[1] = getString(
                "x5_tbs_activity_picker_recommend_with_chinese_brace_to_trim", "");
        resetData(context, lastChecked);
    }

    public BrowserListAdapter(Context context, Intent intent, BrowsingActivityInfo recommend,
            IntentFilterCallback callback, BrowsingActivityInfo lastChecked, TBSActivityPicker popup,
            ListView listView) {
        // Delegates with a null filter, so every resolved activity is listed.
        this(context, intent, recommend, callback, lastChecked, popup, listView, null);
    }
    /**
     * Sends one statistics event: the given action and p1 plus the full version name go into a map
     * that is logged and then passed to TBSStatManager under the Event key.
     */
    public static void upload(String Event, String action, String p1) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("action", action);
        data.put("p1", p1);
        data.put("miniqbvn", MiniQbInfoUtils.getWholeMiniQbVersionName());
        Log.d("BrowserListAdapter", "upload action is " + action + " p1 is " + p1 + " miniqbvn is " + MiniQbInfoUtils.getWholeMiniQbVersionName());
        TBSStatManager.getInstance().statWithBeacon(Event, data);
    }

    /**
     * Returns a new list without any ResolveInfo whose package name appears as a substring of the
     * filter entries joined with no separator, or the input list itself when the filter or the
     * input is null. For example, filters [a.b, c.d] join to a.bc.d, so package a.b is dropped and
     * so is bc.d, which spans both entries.
     */
    List<ResolveInfo> filterList(List<ResolveInfo> l) {
        if (mFilter != null && l != null) {
            List<ResolveInfo> ls = new ArrayList<ResolveInfo>();
            String all = "";
            int i;
            for (i = 0; i < mFilter.size(); i++) {
                all += mFilter.get(i);
            }
            for (i = 0; i < l.size(); i++) {
                ResolveInfo r = l.get(i);
                if (!all
                        .contains(r.activityInfo.packageName)) {
                    ls.add(r);
                }
            }
            return ls;
        }
        return l;
    }

    /**
     * Rebuilds the list from the activities that handle mIntent with MATCH_DEFAULT_ONLY, after
     * filtering. The recommended package, installed or not, ends up at index 0; lastChecked is
     * matched by package name among the other rows only, and if nothing matches, the first row is
     * checked, which is the recommended one whenever it was added.
     */
    void resetData(Context context, BrowsingActivityInfo lastChecked) {
        mActivityInfos = new ArrayList<BrowsingActivityInfo>();
        BrowsingActivityInfo ai;
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> ril = pm.queryIntentActivities(mIntent,PackageManager.MATCH_DEFAULT_ONLY);
        ril = filterList(ril);

        boolean recommandIncluded = false;
        boolean checked = false;
        for (ResolveInfo r : ril) {
            ai = new BrowsingActivityInfo(context, r);

            if (mRecommend != null && mRecommend.getPackageName()
                    .equals(r.activityInfo.packageName)) {
                // An installed recommended app moves to the front and skips the lastChecked match
                // below, so it is only selected through the default at the end.
                mActivityInfos.add(0, ai);
                recommandIncluded = true;
                continue;
            }

            mActivityInfos.add(ai);

            // Only the first package match is checked; a later row with the same package stays
            // unchecked.
            if (!checked && lastChecked != null && ai.getPackageName()
                    .equals(lastChecked.getPackageName())) {
                setChecked(ai);
                checked = true;
            }
        }

        // Not among the resolved activities: the recommended item itself is put at the front
        // unless the joined filter string contains its package, its package is null, or it is the
        // hard-coded package.
        if (!recommandIncluded && mRecommend != null) {
            boolean hasFilter = false;
            if (mFilter != null) {
                String all = "";
                for (int i = 0; i < mFilter.size(); i++) {
                    all += mFilter.get(i);
                }
                if (all.contains(mRecommend.getPackageName())) {
                    hasFilter = true;
                }
            }
            if (!hasFilter && mRecommend != null && mRecommend.getPackageName() != null
                    && !"com.tencent.mtt".equals(mRecommend.getPackageName())) {
                mActivityInfos.add(0, mRecommend);
            }
        }
        // With an empty list setChecked is never called, so nothing is checked and the dialog
        // buttons keep their state.
        if (!checked && mActivityInfos.size() > 0) {
            setChecked(mActivityInfos.get(0));
        }
    }

    @Override
    public BrowsingActivityInfo getItem(int position) {
        // Out-of-range positions give null rather than throwing; getView then returns null for
        // them.
        if (position >= 0 && position < mActivityInfos.size()) {
            return mActivityInfos.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        return mActivityInfos.size();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        BrowsingActivityInfo ai = getItem(position);
        if (ai == null) {
            return null;
        }

        // Only a null convertView builds a new row; a recycled row keeps its structure and is
        // refilled entirely by refreshView.
        if (view == null) {
            String packageName = getContext().getApplicationInfo().packageName;
            view = createWXLayout(getContext());
        }

        refreshView(ai, view);

        return view;
    }

    /**
     * Builds one row in code: a vertical LinearLayout with a press highlight wrapping a 64dp
     * RelativeLayout that holds the 48dp icon on the left, a label column beside it, and on the
     * right both a 24dp check image and a 31dp operation button; refreshView shows only one of
     * those two.
     */
    private View createWXLayout(Context context) {
        LinearLayout containerParentLL = new LinearLayout(context);
        containerParentLL.setLayoutParams(
                new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        containerParentLL.setOrientation(LinearLayout.VERTICAL);

        // set layout background
        StateListDrawable drawableState = new StateListDrawable();
        // A pressed row gets a translucent black overlay; unpressed rows stay transparent.
        drawableState.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(Color.argb(0x29, 0, 0, 0)));
        drawableState
                .addState(new int[]{-android.R.attr.state_pressed}, new ColorDrawable(0x00000000));
        containerParentLL.setBackgroundDrawable(drawableState);

        // start inner container
        RelativeLayout containerRL = new RelativeLayout(context);
        containerRL.setLayoutParams(
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip2px(64)));

        ImageView iconIV = new ImageView(context);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(dip2px(48),
                dip2px(48));
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        //the margin of icon is 8dip
        final int margin = dip2px(8);
        iconParams.setMargins(margin, margin, margin, margin);
        iconIV.setLayoutParams(iconParams);
        iconIV.setId(ID_ICON);
        containerRL.addView(iconIV);

        LinearLayout labelContainerLL = new LinearLayout(context);
        final RelativeLayout.LayoutParams labelContainerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        labelContainerParams.addRule(RelativeLayout.CENTER_VERTICAL);
        labelContainerParams.addRule(RelativeLayout.RIGHT_OF, ID_ICON);
        labelContainerLL.setLayoutParams(labelContainerParams);
        labelContainerLL.setOrientation(LinearLayout.VERTICAL);

        TextView labelTV = new TextView(context);
        labelTV.setLayoutParams(
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        labelTV.setMaxLines(1);
        labelTV.setTextColor(Color.rgb(0x1D, 0x1D, 0x1D));
        labelTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        labelTV.setId(ID_LABEL);
        labelContainerLL.addView(labelTV);

        TextView detailTV = new TextView(context);
        detailTV.setLayoutParams(
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Fixed detail text; refreshView shows this line only on the hard-coded package's row and
        // hides it for all others.
        detailTV.setText("46种文件，极速打开");
        detailTV.setTextColor(Color.rgb(0xd9, 0xd9, 0xd9));
        detailTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        detailTV.setId(ID_DETAIL);
        labelContainerLL.addView(detailTV);

        containerRL.addView(labelContainerLL);

        ImageView checkIV = new ImageView(context);
        final RelativeLayout.LayoutParams checkIVParams = new RelativeLayout.LayoutParams(
                dip2px(24), dip2px(24));
        checkIVParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        checkIVParams.addRule(RelativeLayout.CENTER_VERTICAL);
        checkIVParams.setMargins(0, 0, dip2px(14), 0);
        checkIV.setLayoutParams(checkIVParams);
        // Starts unchecked; refreshView swaps the drawable by comparing the row's item with
        // mChecked.
        checkIV.setImageDrawable(
                TESResources.getDrawable("reader_thirdparty_checkbox_unchecked_wechat"));
        checkIV.setId(ID_CHECK);
        containerRL.addView(checkIV);

        Button operationBtn = new Button(context);
        final RelativeLayout.LayoutParams operationLLParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, dip2px(31));
        operationLLParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        operationLLParams.addRule(RelativeLayout.CENTER_VERTICAL);
        operationLLParams.setMargins(0, 0, dip2px(8), 0);
        operationBtn.setLayoutParams(operationLLParams);
        operationBtn.setTextColor(Color.rgb(0x32, 0x32, 0x32));
        operationBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        StateListDrawable oprBackDrawable = new StateListDrawable();
        final float radiusValue = dip2px(2);
        // Eight values: an x and a y radius for each of the four corners, all 2dp.
        float[] floatArray = new float[]{radiusValue, radiusValue, radiusValue, radiusValue,
                radiusValue, radiusValue, radiusValue, radiusValue};
        RoundRectShape roundRectShape = new RoundRectShape(floatArray, null, null);
        ShapeDrawable shapeDrawable2 = new ShapeDrawable(roundRectShape);
        shapeDrawable2.getPaint().setColor(Color.argb(0x80, 0x45, 0xc0, 0x1a));
        // StateListDrawable uses the first state that matches, so the disabled look is listed
        // first and wins even while pressed; a disabled button shows the half-transparent green.
        oprBackDrawable.addState(new int[]{-android.R.attr.state_enabled}, shapeDrawable2);

        ShapeDrawable shapeDrawable0 = new ShapeDrawable(roundRectShape);
        shapeDrawable0.getPaint().setColor(Color.rgb(0x29, 0x84, 0x09));
        oprBackDrawable.addState(new int[]{android.R.attr.state_pressed}, shapeDrawable0);

        ShapeDrawable shapeDrawable1 = new ShapeDrawable(roundRectShape);
        shapeDrawable1.getPaint().setColor(Color.rgb(0x45, 0xc0, 0x1a));
        oprBackDrawable.addState(new int[]{-android.R.attr.state_pressed}, shapeDrawable1);

        operationBtn.setBackgroundDrawable(oprBackDrawable);
        operationBtn.setId(ID_OPERATION);
        operationBtn.setPadding(dip2px(8), 0, dip2px(8), 0);
        containerRL.addView(operationBtn);

        containerRL.setId(ID_INNER_CONTAINER);

        containerParentLL.addView(containerRL);

        return containerParentLL;
    }

    /**
     * Converts through the dialog's own dip2px; with no dialog it falls back to the unscaled value
     * cast to int, so 8.5 becomes 8 and sizes come out as raw pixels.
     */
    private int dip2px(float dip) {
        //get dialog
        TBSActivityPicker dlg = mDialog.get();

        //without a dialog, fall back to the raw value
        if (dlg == null) {
            return (int) dip;
        }

        return dlg.dip2px(dip);
    }

    /**
     * Callable from download callbacks on any thread: off the main thread it posts
     * MESSAGE_TYPE_REFRESH_RECOMMEND_ITEM so the handler calls back here, and on the main thread
     * it refills only the row tagged with mRecommend. Nothing happens if the list is gone or that
     * row is not attached to it.
     */
    void refreshRecommend() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.obtainMessage(MESSAGE_TYPE_REFRESH_RECOMMEND_ITEM).sendToTarget();
        } else {
            final ListView lv = mListView.get();
            if (lv != null) {
                View view = lv.findViewWithTag(mRecommend);
                if (view != null) {
                    refreshView(mRecommend, view);
                }
            }
        }
    }

    /**
     * Returns defVal unchanged; strId is not looked up, so every label in this class is its
     * hard-coded default.
     */
    private String getString(String strId, String defVal) {
        return defVal;
    }

    /**
     * Refills one row for info: icon, cleaned label, detail visibility, then one of two modes. An
     * item with a ResolveInfo counts as installed and shows the check mark; one without shows the
     * operation button and progress bar wired to the download callback. It ends by tagging the row
     * with info and making the adapter its click listener, which onClick and refreshRecommend
     * depend on.
     */
    private void refreshView(BrowsingActivityInfo info, View view) {
        if (view == null || info == null)
            return;
        ImageView iconIV = (ImageView) view.findViewById(ID_ICON);
        TextView labelTV = (TextView) view.findViewById(ID_LABEL);
        TextView detailTV = (TextView) view.findViewById(ID_DETAIL);
        ImageView check = (ImageView) view.findViewById(ID_CHECK);
        View innerView = view.findViewById(ID_INNER_CONTAINER);
        View checkedBg = view.findViewById(ID_CHECKED_BG);
        Button operationBtn = (Button) view.findViewById(ID_OPERATION);
        ProgressBar progressBar = (ProgressBar) view.findViewById(ID_PROGRESSBAR);

        final Drawable bizIconDraw;

        bizIconDraw = info.getIcon();
        iconIV.setImageDrawable(bizIconDraw);

        // Trims, then removes every non-breaking space (0xa0), which trim() does not strip, then
        // each non-empty trim string; replaceAll treats those strings as regular expressions.
        String str = info.getLabel().trim().replaceAll("" + (char) 0xa0, "");
        for (String recStr : recommendStringToTrim) {
            if (recStr != null && recStr.length() > 0) {
                str = str.replaceAll(recStr, "");
            }
        }
        labelTV.setText(str);

        // set resolveInfo
        if (info.getResolveInfo() == null) {
            PackageManager pm = getContext().getPackageManager();
            List<ResolveInfo> ril = pm.queryIntentActivities(mIntent, PackageManager.MATCH_DEFAULT_ONLY);
            ril = filterList(ril);
            for (ResolveInfo r : ril) {
                if (info.getPackageName().equals(r.activityInfo.packageName)) {
                    info.setResolveInfo(r);
                    break;
                }
            }
        }
        // set click listener for innerView
        innerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View childView) {
                ViewParent viewParent = childView.getParent();
                if (viewParent != null && viewParent instanceof View) {
                    View view = (View) viewParent;
                    if (view.getTag() == mRecommend) {
                        BrowserListAdapter.this.onClick(view);
                    }
                }
            }
        });

        if ("com.tencent.mtt".equals(info.getPackageName())) {
            detailTV.setVisibility(View.VISIBLE);
        } else {
            detailTV.setVisibility(View.GONE);
        }
        // Installed mode: the inner container is made non-clickable so taps reach the row's own
        // listener, which drives selection.
        if (info.getResolveInfo() != null) {
            innerView.setClickable(false);
            innerView.setEnabled(false);

            check.setVisibility(View.VISIBLE);
            if (info == mChecked) {
                check.setImageDrawable(
                        TESResources.getDrawable("reader_thirdparty_checkbox_checked_wechat"));
                if (checkedBg != null) {
                    checkedBg.setVisibility(View.VISIBLE);
                }
            } else {
                check.setImageDrawable(
                        TESResources.getDrawable("reader_thirdparty_checkbox_unchecked_wechat"));
                if (checkedBg != null) {
                    checkedBg.setVisibility(View.GONE);
                }
            }
            operationBtn.setVisibility(View.GONE);
            operationBtn.setOnClickListener(null);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        } else {
            innerView.setClickable(true);
            innerView.setEnabled(true);
            check.setVisibility(View.GONE);
            if (checkedBg != null) {
                checkedBg.setVisibility(View.GONE);
            }

            operationBtn.setVisibility(View.VISIBLE);
            // Label priority: a finished download wins over a started one, which wins over the
            // idle state. With mDownloadPausable false a started download shows a disabled
            // downloading label.
            if (QBDownloadManager.getInstance().isQBDownloaded()) {
                operationBtn.setText(
                        getString("x5_tbs_wechat_activity_picker_label_install", "升级"));
                operationBtn.setEnabled(true);
            } else if (mCallback.isDownloadStarted()) {
                if (mDownloadPausable) {
                    operationBtn.setText(mCallback.isDownloadingPaused()
                            ? getString("x5_tbs_wechat_activity_picker_label_resume",
                                    "继续")
                            : getString("x5_tbs_wechat_activity_picker_label_pause", "暂停"));
                } else {
                    operationBtn.setText(getString(
                            "x5_tbs_wechat_activity_picker_label_downloading", "升级中..."));
                    operationBtn.setEnabled(false);
                }
            } else {
                operationBtn.setText(
                        getString("x5_tbs_wechat_activity_picker_label_download", "升级"));
                operationBtn.setEnabled(true);
            }

            // to progressBar
            if (progressBar != null) {
                if (mCallback.isDownloadStarted()) {
                    progressBar.setVisibility(View.VISIBLE);
                    // set progress bar
                    progressBar.setProgress(info.getProgress());
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }

            // set click listener
            final BrowsingActivityInfo fInfo = info;
            // Each tap takes the next step: install a downloaded file, open an already downloaded
            // package with the system installer, start a download, or, when pausable, toggle pause
            // and resume.
            operationBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (QBDownloadManager.getInstance().isQBDownloaded()) {
                        Bundle bundle = UpdateQBView.createLaunchQBBundle(
                                MidPageController.POSITION_ID_OPEN_MINIQB_FILEREADER, "MiniQB",
                                MidPageController.getFuncId("0520"));
                        QBDownloadManager.getInstance().installDownloadFile(getContext(),
                                QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1112"),
                                QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1113"),
                                bundle);

                        // register receiver to monitor system install success
                        if (mDownloadIntercept) {
                            SysInstallReceiver.getInstance(mAdapter).registerReceiver(getContext());
                        }
                    } else {
                        // A package file the callback already holds is handed to the system
                        // through ACTION_VIEW with the APK MIME type.
                        File dpb = mCallback.getDownloadedPackage();
                        if (dpb != null && dpb.exists()) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            MidPageController.setDataAndType(getContext(), i, dpb,
                                    "application/vnd.android.package-archive");
                            getContext().startActivity(i);

                            // register receiver to monitor system install success
                            if (mDownloadIntercept) {
                                SysInstallReceiver.getInstance(mAdapter).registerReceiver(getContext());
                            }
                        } else if (!mCallback.isDownloadStarted()) {
                            // The listener stores progress on the item and refreshes the
                            // recommended row on start, progress and success; pause, resume and
                            // failure leave the row as it is.
                            mCallback.onStartDownload(fInfo.getPackageName(),
                                    new QBDownloadListener() {
                                        @Override
                                        public void onDownloadStart(boolean silentDownload) {
                                            refreshRecommend();
                                        }

                                        @Override
                                        public void onDownloadProgress(boolean silentDownload,
                                                int progress) {
                                            fInfo.setProgress(progress);
                                            refreshRecommend();
                                        }

                                        @Override
                                        public void onDownloadPause(boolean silentDownload,
                                                int progress) {
                                        }

                                        @Override
                                        public void onDownloadResume(boolean silentDownload,
                                                int progress) {
                                        }

                                        @Override
                                        public void onDownloadSucess(boolean silentDownload,
                                                String filePath, Bundle bundle) {
                                            if (mCallback != null) {
                                                mCallback.onDownloadSucess();
                                            }

                                            refreshRecommend();

                                            // register receiver to monitor system install success
                                            File file = new File(filePath);
                                            // The receiver is registered only if a file exists at
                                            // the reported path.
                                            if (file.exists() && mDownloadIntercept) {
                                                SysInstallReceiver.getInstance(mAdapter).registerReceiver(getContext());
                                            }
                                        }

                                        @Override
                                        public void onDownloadFailed(boolean silentDownload,
                                                Bundle bundle) {
                                        }
                                    });
                        } else {
                            if (mDownloadPausable) {
                                if (mCallback.isDownloadingPaused()) {
                                    mCallback.onResumeDownload();
                                } else {
                                    mCallback.onPauseDownload();
                                }
                                refreshRecommend();
                            }
                        }
                    }
                }
            });
        }

        // Tag and click listener are set last in both modes, so every filled row can be found with
        // findViewWithTag and selected.
        view.setTag(info);
        view.setOnClickListener(this);
    }

    /**
     * Called with a row view. Selecting a different item updates mChecked first, then refreshes
     * the previously checked row, found in the parent list by tag, and the clicked row, so both
     * redraw against the new selection. Clicking the already checked item does nothing.
     */
    @Override
    public void onClick(View childView) {
        Object tag = childView.getTag();
        if (tag != null && tag instanceof BrowsingActivityInfo) {
            BrowsingActivityInfo info = (BrowsingActivityInfo) tag;
            if (info != mChecked) {
                ViewParent viewParent = childView.getParent();
                View view = null;
                if (viewParent instanceof View) {
                    view = (View) viewParent;
                }
                BrowsingActivityInfo checkedInfo = mChecked;

                // set checked
                setChecked(info);

                // refresh checked item info
                View checkedView = view.findViewWithTag(checkedInfo);
                refreshView(checkedInfo, checkedView);

                // refresh selected item info
                refreshView(mChecked, childView);
            }
        }
    }

    /**
     * Every selection change goes through here so the dialog's open buttons stay enabled only
     * while the checked item has a ResolveInfo; a null item disables them.
     */
    private void setChecked(BrowsingActivityInfo info) {
        mChecked = info;
        //check browser is installed, if not, disable the button
        boolean downloaded = mChecked != null && mChecked.getResolveInfo() != null;
        enableOpenBrowserButtons(downloaded);
    }

    /**
     * Does nothing if no dialog was given or it has been collected.
     */
    private void enableOpenBrowserButtons(boolean enable) {
        if (mDialog != null) {
            TBSActivityPicker popupDialog = mDialog.get();
            if (popupDialog != null) {
                popupDialog.enableButtons(enable);
            }
        }
    }

    public boolean getIsdownloadintercept()//true拦截
    {
        return mDownloadIntercept;
    }

    public Intent getIntentObj() {
        return mIntent;
    }

    /**
     * Dismisses the dialog if it is still reachable, then tells the callback that the app was
     * started.
     */
    public void close() {
        if (mDialog.get() != null) {
            mDialog.get().dismiss();
        }
        if (mCallback != null) {
            mCallback.onQBStarted();
        }
    }

    /**
     * One receiver shared by all adapters; getInstance stores the latest adapter in a static
     * field, so install success is reported to whichever adapter called it last.
     */
    private static class SysInstallReceiver extends BroadcastReceiver {
        private static SysInstallReceiver sInstance = null;
        private static BrowserListAdapter mobj = null;

        static SysInstallReceiver getInstance(BrowserListAdapter obj) {
            mobj = obj;
            synchronized (SysInstallReceiver.class) {
                if (sInstance == null) {
                    sInstance = new SysInstallReceiver();
                }
            }

            return sInstance;
        }

        /**
         * Listens for added, replaced and removed package broadcasts; these carry a package: data
         * URI, so without the scheme in the filter none of them would match.
         */
        private void registerReceiver(Context context) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addDataScheme("package");

            context.registerReceiver(this, filter);
        }

        private void unregisterReceiver(Context context) {
            context.unregisterReceiver(this);
        }

        /**
         * Acts only on ACTION_PACKAGE_ADDED for the hard-coded package, read from the
         * scheme-specific part of the package: URI; replacements and removals are received but
         * ignored. On a match it unregisters first so later broadcasts are not handled again.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null && intent.getAction()
                    .equals(Intent.ACTION_PACKAGE_ADDED)) {
                if (intent.getData() != null && "package".equals(intent.getData().getScheme())) {
                    if ("com.tencent.mtt"
                            .equals(intent.getData().getSchemeSpecificPart())) {
                        unregisterReceiver(context);
                        notifyJSInstallSucc(context);
                    }
                }
            }
        }

        /**
         * Relaunches the adapter's stored intent, limited to the newly installed package and given
         * FLAG_ACTIVITY_NEW_TASK, which starting from a non-activity context requires, then closes
         * the dialog and uploads a stat with the picker type as p1. If any step throws, the
         * package limit on the shared intent is cleared again.
         */
        private void notifyJSInstallSucc(Context context) {
            Intent it = mobj.getIntentObj();
            if (it != null) {
                try {
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    it.setPackage("com.tencent.mtt");
                    context.startActivity(it);
                    mobj.close();
                    upload("miniqb_wechat_filetoprightmenu_ug", "oldlist_qbinstallok",
                            "" + mobj.getType());
                } catch (Exception e) {
                    it.setPackage(null);
                }
            }
        }

    }
}
