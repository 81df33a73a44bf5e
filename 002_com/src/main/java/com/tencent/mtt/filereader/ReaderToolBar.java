/*
 * Builds and runs a reader's bottom toolbar: a horizontal layout whose buttons are created by
 * ReaderBarBtnBase.creatBtn from a bitmask of button flags, with this bar passed in to receive
 * their events. Callers set flags with setToolBarFlag or cleanToolBarFlag, then call barLayout,
 * which clears the bar and rebuilds buttons in the fixed order of mBarTypeLst. Button events
 * arrive through dispathEvent: clicks are throttled to one per second and forwarded to the
 * FileReaderToolbarListener, while show events only log statistics keys chosen by install and
 * download state. setQBMark must come before barLayout, because it changes both the bar height and
 * the layout that layoutBtns builds. setHidden and changeVisiableHeight move the bar vertically by
 * mBarHeight, sharing mAnimation to know whether a slide is in progress.
 */
package com.tencent.mtt.filereader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;
import com.tencent.mtt.miniqb.download.business.qb.QBFileDownloadManager;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.miniqb.utils.MidPageUtils;

import java.util.ArrayList;

/**
 * Starts INVISIBLE; only the button flags set on it and the mark mode decide what it shows.
 */
public class ReaderToolBar extends QBLinearLayout implements ReaderBarBtnBase.FReaderBarBtnListener {
    // 状态切换类型定义
    public static int ReaderToolBarMode_LocalDefault = 1;
    // 默认模式
    public static int ReaderToolBarMode_LocalDefaultWithOutOther = 2;
    // 默认模式，没有"其他"按钮
    public static int ReaderToolBarMode_LocalPdf = 3;
    // PDF
    public static int ReaderToolBarMode_OnlineDefault = 10;

    // 默认模式
    public static int ReaderToolBarMode_OnlineDefaultWithOutOther = 11;
    // 默认模式，没有"其他"按钮
    public static int ReaderToolBarMode_OnlinePdf = 12;
    // PDF

    public static int ReaderToolBarMode_3irdDefault = 30;
    // 默认模式

    public static int ReaderToolBarMode_ChmDefault = 40; // chm bottom mode

    // 按钮类型定义
    public static final int ReaderToolBarBtn_Send_Flag = 0x00000001;
    /**
     * Each button flag is a distinct single bit, so several can be ORed into mToolbarFlag and
     * tested independently in reLayoutBtn.
     */
    public static final int ReaderToolBarBtn_Rotation_Flag = 0x00000002;
    public static final int ReaderToolBarBtn_FitScreen_Flag = 0x00000004;
    public static final int ReaderToolBarBtn_Display_Flag = 0x00000008;
    public static final int ReaderToolBarBtn_Chm_Flag = 0x00000010;
    public static final int ReaderToolBarBtn_Unzip_Flag = 0x00000020;
    public static final int ReaderToolBarBtn_Save_Flag = 0x00000040;
    public static final int ReaderToolBarBtn_Other_Flag = 0x00000080;
    public static final int ReaderToolBarBtn_QQBrowser_Flag = 0x00000100;
    public static final int ReaderToolBarBtn_Search_Flag = 0x00000200;
    public static final int ReaderToolBarBtn_OutLine_Flag = 0x00000400;
    public static final int ReaderToolBarBtn_Edit_Flag = 0x00000800;
    public static final int ReaderToolBarBtn_TxtRead_Flag = 0x00001000;
    public static final int ReaderToolBarBtn_EpubRead_Flag = 0x00002000;
    public static final int ReaderToolBarBtn_PDF_Display_Flag = 0x00004000;
    public static final int ReaderToolBarBtn_Export_Flag = 0x00008000;

    /**
     * Event kinds passed to dispathEvent; they are compared by value, not as bits, so they may
     * reuse the same numbers as button flags.
     */
    public static final int ReaderToolBarBtn_Event_Click = 0x00000001;
    public static final int ReaderToolBarBtn_Event_Show = 0x00000002;

    /**
     * These are compared by equality in ClickEvent, never as bit masks; none of 9, 10 or 11 equals
     * a single button flag, so they cannot be mistaken for one there.
     */
    public static int ReaderToolBarBtn_Chm_Back = 0x00000009;
    public static int ReaderToolBarBtn_Chm_Next = 0x0000000A;
    public static int ReaderToolBarBtn_Chm_Pre = 0x0000000B;

    /**
     * Receiver of throttled clicks; ClickEvent sends some buttons to dedicated callbacks and the
     * rest to onBtnClick with the button flag, or onBtnClickChm for the three Chm navigation
     * values.
     */
    public interface FileReaderToolbarListener {
        public void onBtnClickSend();

        public void onBtnClickSearch();

        public void onBtnClickOther();

        public void onBtnClickQQBrowser();

        public void onBtnClickSav();

        public void onBtnClickRotation();

        public void onBtnClick(int btnType);

        public void onBtnClickChm(int btnType);
    }

    private Context mContext;
    private FileReaderToolbarListener mListener;
    private ArrayList<ReaderBarBtnBase> mBtnArrayList = new ArrayList<ReaderBarBtnBase>();
    /**
     * Starts at -1 so the first setToolBarMode call with any of the defined modes passes its
     * change check.
     */
    private int mMode = -1;
    /**
     * Full bar height, used as the slide distance in setHidden and as the reference in
     * changeVisiableHeight; updateBarHeight enlarges it in mark mode.
     */
    private int mBarHeight = TESResources
            .getDimensionPixelSize("common_function_window_titlebar_height");
    /**
     * Last visible height computed by changeVisiableHeight, kept only to detect whether a new
     * value differs.
     */
    private int mVisiableBarHeight = mBarHeight;
    /**
     * Colour of the 2px line drawn along the top edge in onDraw.
     */
    int mFrameColor = TESResources.getColor("theme_reader_popup_item_line_normal");
    Paint mPaint = new Paint();
    /**
     * Non-null only while a hide/show slide started by setHidden has not ended; the end listener
     * clears it.
     */
    private TranslateAnimation mAnimation = null;

    /**
     * Order in which buttons appear; only flags listed here can produce a button through
     * reLayoutBtn, so setting any other flag has no effect there.
     */
    int[] mBarTypeLst = {
            /*出现顺序*/
            ReaderToolBarBtn_FitScreen_Flag, ReaderToolBarBtn_Search_Flag,

            ReaderToolBarBtn_Save_Flag, ReaderToolBarBtn_Display_Flag, ReaderToolBarBtn_PDF_Display_Flag, ReaderToolBarBtn_Edit_Flag,
            ReaderToolBarBtn_OutLine_Flag, ReaderToolBarBtn_TxtRead_Flag,
            ReaderToolBarBtn_EpubRead_Flag,
            ReaderToolBarBtn_Export_Flag,
    };

    /**
     * Bitmask of wanted buttons; changing it does not touch the views until barLayout runs.
     */
    int mToolbarFlag = 0;
    /**
     * File extension used by showEvent to pick the Edit statistics keys; the initial value matches
     * none of the checked extensions.
     */
    String mBarExtType = "";
    /**
     * Set on every accepted click, even for types ClickEvent has no branch for; getBtnText reads
     * it.
     */
    int mLastClickBtnType = 0;
    /**
     * Time of the last accepted click in milliseconds; starting at 0 lets the first click through.
     */
    long mLastClickTime = 0;
    /**
     * One-way switch set by setQBMark; nothing shown here turns it off.
     */
    boolean mQbMark = false;

    public ReaderToolBar(Context context) {
        super(context);

        mContext = context;

        setOrientation(LinearLayout.HORIZONTAL);
        // Background must be applied here since the bar may be shown before any skin switch calls
        // updateUI again.
        updateUI();
        // Starting hidden means the first setHidden(false, ...) call is not skipped by its
        // already-visible check.
        setVisibility(View.INVISIBLE);
    }

    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public void setListener(FileReaderToolbarListener listener) {
        mListener = listener;
    }

    void updateBarHeight() {
        // Mark mode adds the dp_20 resource to the title bar height, e.g. 120 px plus 40 px gives
        // 160 px; the banner row built in layoutBtns is sized separately with dp2px(20).
        if(mQbMark) {
            mBarHeight = TESResources.getDimensionPixelSize("common_function_window_titlebar_height")+
                    TESResources.getDimensionPixelSize("dp_20");
        }
        else {
            mBarHeight = TESResources.getDimensionPixelSize("common_function_window_titlebar_height");
        }
        // Resets the visible height to the full height so the next changeVisiableHeight compares
        // against it.
        mVisiableBarHeight = mBarHeight;
    }

    /**
     * Reflects mark mode only after setQBMark has run updateBarHeight.
     */
    public int getBarHeight() {
        return mBarHeight;
    }

    public void setToolBarFlag(int flag) {
        // Adds bits without clearing others, e.g. 0x0004 then 0x0200 leaves 0x0204; call barLayout
        // afterwards to rebuild the buttons.
        mToolbarFlag = mToolbarFlag | flag;
    }

    public void setExtType(String extType) {
        mBarExtType = extType;
    }

    public String getExtType() {
        return mBarExtType;
    }

    public void cleanToolBarFlag(int flag) {
        // Clears only the given bits, e.g. 0x0204 with flag 0x0004 leaves 0x0200; clearing a bit
        // that is not set changes nothing.
        mToolbarFlag = mToolbarFlag & (~flag);
    }

    public void barLayout() {
        // Always builds buttons in day mode; reLayoutBtn takes the night flag for subclasses or
        // callers in the package.
        reLayoutBtn(false);
    }

    protected void reLayoutBtn(boolean isNightMode) {
        // Old child views and button objects are dropped first because layoutBtns only appends, so
        // skipping this would duplicate the bar's contents.
        this.removeAllViews();
        mBtnArrayList.clear();
        for (int i = 0; i < mBarTypeLst.length; i++) {
            int flag = mBarTypeLst[i];
            // Each listed flag is a single bit, so this is true exactly when that bit is set; e.g.
            // mToolbarFlag 0x0244 yields FitScreen, Search and Save in that order.
            if ((mToolbarFlag & flag) == flag) {
                ReaderBarBtnBase btn = ReaderBarBtnBase.creatBtn(mContext, flag, this, isNightMode, mQbMark);
                mBtnArrayList.add(btn);
            }
        }

        //布局底部按钮组
        layoutBtns();
    }

    public void setToolBarMode(int mode) {
        if (mMode != mode) {
            // Mode is stored but not used to choose buttons: the list below stays empty, so
            // setBtnList removes every child and button and layoutBtns returns at its empty check.
            mMode = mode;
            // 设置显示按钮
            ArrayList<Integer> btnTypeArray = new ArrayList<Integer>();
            setBtnList(btnTypeArray);
            layoutBtns();
        }
    }

    @SuppressLint("NewApi")
    protected void updateUI() {
        // Re-read on each call so switchSkin picks up the colour for the current skin.
        setBackgroundColor(TESResources.getColor("reader_toolbar_bg_color"));

        if (Build.VERSION.SDK_INT >= 11) {
        }

    }

    /**
     * Buttons are created in the given list order, always in day mode, but are not added to the
     * view; layoutBtns must follow.
     */
    public void setBtnList(ArrayList<Integer> btnTypeArray) {
        this.removeAllViews();
        mBtnArrayList.clear();
        for (int i = 0; i < btnTypeArray.size(); i++) {
            int btnType = btnTypeArray.get(i);
            ReaderBarBtnBase btn = ReaderBarBtnBase.creatBtn(mContext, btnType, this, false, mQbMark);
            mBtnArrayList.add(btn);
        }
    }

    void ClickEvent(int btnType) {
        // One accepted click per second across all buttons: a click at 5000 ms passes, one at 5600
        // ms is dropped, one at 6000 ms passes. Without a listener the click is dropped and the
        // timer is not reset.
        if (mListener != null && (System.currentTimeMillis() - mLastClickTime) >= 1000) {
            mLastClickTime = System.currentTimeMillis();
            // Recorded before dispatch so getBtnText can report this button while the listener
            // handles it.
            mLastClickBtnType = btnType;
            if (btnType == ReaderToolBarBtn_Send_Flag) {
                mListener.onBtnClickSend();
            } else if (btnType == ReaderToolBarBtn_Other_Flag) {
                mListener.onBtnClickOther();
            } else if (btnType == ReaderToolBarBtn_Save_Flag) {
                mListener.onBtnClickSav();
            } else if (btnType == ReaderToolBarBtn_Rotation_Flag) {
                mListener.onBtnClickRotation();
            } else if (btnType == ReaderToolBarBtn_FitScreen_Flag) {
                mListener.onBtnClick(ReaderToolBarBtn_FitScreen_Flag);
            } else if (btnType == ReaderToolBarBtn_Unzip_Flag) {
                mListener.onBtnClick(ReaderToolBarBtn_Unzip_Flag);
            } else if (btnType == ReaderToolBarBtn_Display_Flag) {
                mListener.onBtnClick(ReaderToolBarBtn_Display_Flag);
            } else if (btnType == ReaderToolBarBtn_TxtRead_Flag) {
                mListener.onBtnClick(ReaderToolBarBtn_TxtRead_Flag);
            } else if (btnType == ReaderToolBarBtn_EpubRead_Flag) {
                mListener.onBtnClick(ReaderToolBarBtn_EpubRead_Flag);
            } else if (btnType == ReaderToolBarBtn_QQBrowser_Flag) {
                mListener.onBtnClickQQBrowser();
            } else if (btnType == ReaderToolBarBtn_Chm_Back
                    || btnType == ReaderToolBarBtn_Chm_Next
                    || btnType == ReaderToolBarBtn_Chm_Pre) {
                mListener.onBtnClickChm(btnType);
            } else if (btnType == ReaderToolBarBtn_Search_Flag) {
                mListener.onBtnClick(btnType);
            } else if (btnType == ReaderToolBarBtn_OutLine_Flag) {
                mListener.onBtnClick(btnType);
            } else if (btnType == ReaderToolBarBtn_Edit_Flag) {
                mListener.onBtnClick(btnType);
            } else if (btnType == ReaderToolBarBtn_PDF_Display_Flag) {
                mListener.onBtnClick(ReaderToolBarBtn_PDF_Display_Flag);
            } else if (btnType == ReaderToolBarBtn_Export_Flag) {
                mListener.onBtnClick(ReaderToolBarBtn_Export_Flag);
            }
        }
    }

    /**
     * Looks up a resource entry for the last accepted click among Edit, Search, FitScreen and
     * Export; any other type returns the empty initial value.
     */
    String getBtnText() {
        String retStr = "";
        if (mLastClickBtnType == ReaderToolBarBtn_Edit_Flag) {
            retStr = QBFileDownloadManager.getResId("reader_download_qqbrowser_edit_qb_simple");
        } else if (mLastClickBtnType == ReaderToolBarBtn_Search_Flag) {
            retStr = QBFileDownloadManager.getResId("reader_download_qqbrowser_search_qb_simple");
        } else if (mLastClickBtnType == ReaderToolBarBtn_FitScreen_Flag) {
            retStr = QBFileDownloadManager.getResId("reader_download_qqbrowser_fitscreen_qb_simple");
        } else if (mLastClickBtnType == ReaderToolBarBtn_Export_Flag) {
            retStr = QBFileDownloadManager.getResId("reader_download_qqbrowser_export_qb_simple");
        }
        return retStr;
    }

    /**
     * Only logs statistics; it changes no state. Each branch first checks whether
     * MidPageController reports the file app as installed.
     */
    void showEvent(int btnType) {
        LogUtils.d("MINIQBfile", "showEvent:into,btnType=" + btnType);
        boolean isQbInstalled = MidPageController.isFileAppInstalled();
        boolean isDownloaded = false;
        // qb was installed
        if (isQbInstalled) {
            // When installed, each button type logs a fixed pair of keys; OutLine logs nothing in
            // either branch.
            if (btnType == ReaderToolBarBtn_Display_Flag) {
                TBSStatManager.getInstance().userBehaviorStatistics(
                        QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1142"));
                TBSStatManager.getInstance().userBehaviorStatistics(
                        QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("AHNG2073"));
            } else if (btnType == ReaderToolBarBtn_TxtRead_Flag) {
                TBSStatManager.getInstance().userBehaviorStatistics(
                        QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1163"));
                TBSStatManager.getInstance().userBehaviorStatistics(
                        QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("AHNG2061"));
            } else if (btnType == ReaderToolBarBtn_EpubRead_Flag) {
                TBSStatManager.getInstance().userBehaviorStatistics(
                        QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1170"));
                TBSStatManager.getInstance().userBehaviorStatistics(
                        QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("AHNG2089"));
            } else if (btnType == ReaderToolBarBtn_Edit_Flag) {
                // Edit keys depend on the extension from setExtType, compared without case, so
                // setExtType must run before the Edit button is shown; an extension outside the
                // five checked ones logs nothing.
                if ("xlsx".equalsIgnoreCase(getExtType())) {
                    TBSStatManager.getInstance().userBehaviorStatistics(
                            QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1128"));
                    TBSStatManager.getInstance().userBehaviorStatistics(
                            QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("AHNG2067"));
                } else if ("xls".equalsIgnoreCase(getExtType())) {
                    // Unlike the xlsx case, these keys are passed as given rather than through
                    // getBehaviorStatisticsKey.
                    TBSStatManager.getInstance()
                            .userBehaviorStatistics("BZDC101");
                    TBSStatManager.getInstance()
                            .userBehaviorStatistics("BZDC104");
                } else if ("pptx".equalsIgnoreCase(getExtType())) {
                    TBSStatManager.getInstance()
                            .userBehaviorStatistics("AHNG893");
                    TBSStatManager.getInstance()
                            .userBehaviorStatistics("AHNG894");
                } else if ("docx".equalsIgnoreCase(getExtType())) {
                    TBSStatManager.getInstance()
                            .userBehaviorStatistics("AHNG886");
                    TBSStatManager.getInstance()
                            .userBehaviorStatistics("AHNG887");
                } else if ("doc".equalsIgnoreCase(getExtType())) {
                    TBSStatManager.getInstance()
                            .userBehaviorStatistics("BZDC201");
                    TBSStatManager.getInstance()
                            .userBehaviorStatistics("BZDC204");
                }
            } else if (btnType == ReaderToolBarBtn_OutLine_Flag) {
            } else if (btnType == ReaderToolBarBtn_PDF_Display_Flag) {
                TBSStatManager.getInstance().userBehaviorStatistics(
                        QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1149"));
                TBSStatManager.getInstance().userBehaviorStatistics(
                        QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("AHNG2083"));
            } else if (btnType == ReaderToolBarBtn_Search_Flag) {
                TBSStatManager.getInstance().userBehaviorStatistics(
                        QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1135"));
                TBSStatManager.getInstance().userBehaviorStatistics(
                        QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("AHNG2095"));
            }
        } else {
            // qb was not installed
            isDownloaded = QBFileDownloadManager.getInstance().isQBDownloaded();

            if (btnType == ReaderToolBarBtn_Display_Flag) {
                TBSStatManager.getInstance().userBehaviorStatistics(
                        QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1142"));
                TBSStatManager
                        .getInstance()
                        .userBehaviorStatistics(
                                (true == isDownloaded) ? QBFileDownloadManager.getInstance()
                                        .getBehaviorStatisticsKey("AHNG2074") : QBFileDownloadManager
                                        .getInstance().getBehaviorStatisticsKey("AHNG2072"));
            } else if (btnType == ReaderToolBarBtn_TxtRead_Flag) {
                TBSStatManager.getInstance().userBehaviorStatistics(
                        QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1163"));
                TBSStatManager
                        .getInstance()
                        .userBehaviorStatistics(
                                (true == isDownloaded) ? QBFileDownloadManager.getInstance()
                                        .getBehaviorStatisticsKey("AHNG2062") : QBFileDownloadManager
                                        .getInstance().getBehaviorStatisticsKey("AHNG2060"));
            } else if (btnType == ReaderToolBarBtn_EpubRead_Flag) {
                TBSStatManager.getInstance().userBehaviorStatistics(
                        QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1170"));
                TBSStatManager
                        .getInstance()
                        .userBehaviorStatistics(
                                (true == isDownloaded) ? QBFileDownloadManager.getInstance()
                                        .getBehaviorStatisticsKey("AHNG2090") : QBFileDownloadManager
                                        .getInstance().getBehaviorStatisticsKey("AHNG2088"));
            } else if (btnType == ReaderToolBarBtn_Edit_Flag) {
                LogUtils.d("MINIQBfile", "showEvent:into edit");
                if ("xlsx".equalsIgnoreCase(getExtType())) {
                    TBSStatManager.getInstance().userBehaviorStatistics(
                            QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1128"));
                    TBSStatManager.getInstance().userBehaviorStatistics(
                            (true == isDownloaded) ? QBFileDownloadManager.getInstance()
                                    .getBehaviorStatisticsKey("AHNG2068")
                                    : QBFileDownloadManager.getInstance().getBehaviorStatisticsKey(
                                    "AHNG2066"));
                } else if ("xls".equalsIgnoreCase(getExtType())) {
                    TBSStatManager.getInstance().userBehaviorStatistics(
                            "BZDC101");
                    TBSStatManager
                            .getInstance()
                            .userBehaviorStatistics((true == isDownloaded) ? "BZDC105" : "BZDC103");
                } else if ("pptx".equalsIgnoreCase(getExtType())) {
                    // In this branch pptx and docx log a single key, while xlsx, xls and doc log
                    // two.
                    TBSStatManager.getInstance().userBehaviorStatistics(
                            "AHNG893");
                } else if ("docx".equalsIgnoreCase(getExtType())) {
                    TBSStatManager.getInstance().userBehaviorStatistics(
                            "AHNG886");
                } else if ("doc".equalsIgnoreCase(getExtType())) {
                    TBSStatManager.getInstance().userBehaviorStatistics(
                            "BZDC201");
                    TBSStatManager
                            .getInstance()
                            .userBehaviorStatistics((true == isDownloaded) ? "BZDC205" : "BZDC203");
                }
            } else if (btnType == ReaderToolBarBtn_OutLine_Flag) {
            } else if (btnType == ReaderToolBarBtn_PDF_Display_Flag) {
                TBSStatManager.getInstance().userBehaviorStatistics(
                        QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1149"));
                TBSStatManager
                        .getInstance()
                        .userBehaviorStatistics(
                                (true == isDownloaded) ? QBFileDownloadManager.getInstance()
                                        .getBehaviorStatisticsKey("AHNG2084") : QBFileDownloadManager
                                        .getInstance().getBehaviorStatisticsKey("AHNG2082"));
            } else if (btnType == ReaderToolBarBtn_Search_Flag) {
                TBSStatManager.getInstance().userBehaviorStatistics(
                        QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1135"));
                TBSStatManager
                        .getInstance()
                        .userBehaviorStatistics(
                                (true == isDownloaded) ? QBFileDownloadManager.getInstance()
                                        .getBehaviorStatisticsKey("AHNG2096") : QBFileDownloadManager
                                        .getInstance().getBehaviorStatisticsKey("AHNG2094"));
            }
        }
    }

    /**
     * Routes an event from a button by kind; event kinds other than click and show are ignored.
     */
    public void dispathEvent(int eventType, int btnType) {
        LogUtils.d("MINIQBfile", "dispathEvent type=" + eventType);

        if (eventType == ReaderToolBarBtn_Event_Click) {
            ClickEvent(btnType);
        } else if (ReaderToolBarBtn_Event_Show == eventType) {
            showEvent(btnType);
        }

    }

    public void setQBMark() {
        // Must be called before barLayout, since reLayoutBtn passes mQbMark to each new button and
        // layoutBtns chooses its layout from it.
        mQbMark = true;
        updateBarHeight();
    }

    public boolean isQbMark() {
        return mQbMark;
    }

    /**
     * Only appends views; it relies on the caller having removed earlier children, as reLayoutBtn
     * and setBtnList do. An empty button list leaves the bar untouched.
     */
    public void layoutBtns() {
        if (null == mBtnArrayList || mBtnArrayList.size() == 0) {
            return;
        }

        if(!mQbMark) {
            // Without the mark, buttons sit directly in this horizontal bar and share its width
            // through their own layout params.
            for (int j = 0; j < mBtnArrayList.size(); j++) {
                ReaderBarBtnBase abstractBtn = mBtnArrayList.get(j);
                addView(abstractBtn);
            }
        }
        else {
            // 上面 qbmark
            LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Mark mode stacks two rows in a vertical container: a banner row with a centred
            // prompt text on top and the button row below.
            QBLinearLayout qbLinearLayout = new QBLinearLayout(mContext);
            qbLinearLayout.setBackgroundColor(TESResources.getColor("miniqb_function_page_bg_color"));
            qbLinearLayout.setOrientation(LinearLayout.VERTICAL);
            qbLinearLayout.setGravity(Gravity.CENTER);
            qbLinearLayout.setLayoutParams(lp);
            {
                QBTextView qbTextView = new QBTextView(mContext);
                qbTextView.setTextColor(TESResources.getColor("miniqb_toolbar_qb_mark_text_color"));
                qbTextView.setTextSize(TESResources.getDimensionPixelSize("common_fontsize_t1"));
                qbTextView.setText("安装QQ浏览器即可使用下方功能");
                LinearLayout.LayoutParams lpTextView = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lpTextView.gravity = Gravity.CENTER;
                qbLinearLayout.addView(qbTextView, lpTextView);
            }

            // Replaces the params set just above, fixing the banner row at 20 dp high and full
            // width.
            LinearLayout.LayoutParams lpLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,MidPageUtils.dp2px(20.0F));
            qbLinearLayout.setLayoutParams(lpLayout);

            QBLinearLayout contain = new QBLinearLayout(mContext);
            contain.setOrientation(LinearLayout.VERTICAL);
            contain.addView(qbLinearLayout);

            // This local shadows the field, so the field keeps the height set by updateBarHeight;
            // the container is sized as title bar height plus 20 dp.
            int mBarHeight = TESResources
                    .getDimensionPixelSize("common_function_window_titlebar_height") + MidPageUtils.dp2px(20.0F);
            LinearLayout.LayoutParams containLp = new LayoutParams(LayoutParams.MATCH_PARENT, mBarHeight);
            containLp.gravity = Gravity.CENTER;
            contain.setLayoutParams(containLp);
            addView(contain);

            // 下面 功能栏
            QBLinearLayout funcBar = new QBLinearLayout(mContext);
            funcBar.setOrientation(LinearLayout.HORIZONTAL);
            // The button row gets exactly the title bar height, leaving the remaining 20 dp of the
            // container to the banner.
            LinearLayout.LayoutParams funcBarLp = new LayoutParams(LayoutParams.MATCH_PARENT, TESResources
                    .getDimensionPixelSize("common_function_window_titlebar_height"));
            funcBar.setLayoutParams(funcBarLp);
            contain.addView(funcBar);
            {
                for (int j = 0; j < mBtnArrayList.size(); j++) {
                    ReaderBarBtnBase abstractBtn = mBtnArrayList.get(j);
                    funcBar.addView(abstractBtn);
                }
            }
        }
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 横线
        mPaint.setColor(mFrameColor);
        // A 2px stroke drawn from the left to the right edge at y 0 gives the bar a top border
        // line over the background.
        mPaint.setStrokeWidth(2);
        mPaint.setStyle(Style.STROKE);
        canvas.drawLine(0, 0, this.getWidth(), 0, mPaint);
    }

    /**
     * Applies to every current button; with no buttons it does nothing.
     */
    public void setBtnEnable(boolean bEnable) {
        if (null == mBtnArrayList || mBtnArrayList.size() == 0) {
            return;
        }
        for (ReaderBarBtnBase btn : mBtnArrayList) {
            btn.setEnable(bEnable);
        }
    }

    /**
     * Each button receives the flag along with the state and decides for itself whether it
     * applies.
     */
    public void setBtnEnable(int btnFlag, boolean bEnable) {
        if (null == mBtnArrayList || mBtnArrayList.size() == 0) {
            return;
        }
        for (ReaderBarBtnBase btn : mBtnArrayList) {
            btn.setEnable(btnFlag, bEnable);
        }
    }

    /**
     * Refreshes each button's text in place without rebuilding the bar.
     */
    public void updateTextView() {
        if (null == mBtnArrayList || mBtnArrayList.size() == 0) {
            return;
        }
        for (ReaderBarBtnBase btn : mBtnArrayList) {
            btn.updateTextView();
        }
    }

    public boolean isAnimating() {
        // True from the start of a setHidden slide until its end listener runs.
        return mAnimation != null;
    }

    // animation

    public void setHidden(boolean bHidden, boolean bNeedAni) {
        // With no buttons the bar's visibility is never changed here, so a bar emptied by
        // setToolBarMode stays as it is.
        if (null == mBtnArrayList || mBtnArrayList.size() == 0) {
            return;
        }

        // Does nothing when the bar is already in the requested state and no animation is
        // running. A GONE bar counts as neither visible nor invisible, so either request goes ahead.
        if (mAnimation == null && ((!bHidden && getVisibility() == View.VISIBLE)
                || (bHidden && getVisibility() == View.INVISIBLE))) {
            // visibility has been set
        } else {
            if (bNeedAni) {
                // Hiding slides from its position down by mBarHeight, showing slides up from
                // mBarHeight to 0; e.g. a 120 px bar hides by moving 0 to 120.
                float fromY = 0, toY = 0;
                if (bHidden) {
                    fromY = 0;
                    toY = mBarHeight;
                } else {
                    fromY = mBarHeight;
                    toY = 0;
                }

                mAnimation = new TranslateAnimation(0, 0, fromY, toY);
                // Visibility changes only when the 200 ms slide ends, in the listener below.
                mAnimation.setDuration(200);
                mAnimation.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // A newer setHidden call replaces mAnimation, so an end callback from the
                        // older slide is ignored instead of applying its outdated visibility.
                        if (animation != mAnimation) {
                            return;
                        }
                        if (!bHidden) {
                            setVisibility(View.VISIBLE);
                        } else {
                            setVisibility(View.INVISIBLE);
                        }
                        // Cleared last so isAnimating stays true until the final visibility is
                        // set.
                        mAnimation = null;
                    }
                });

                this.startAnimation(mAnimation);
            } else {
                // Without animation the visibility changes at once and mAnimation is left as it
                // was.
                if (!bHidden) {
                    setVisibility(View.VISIBLE);
                } else {
                    setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void switchSkin() {
        // Reapplies the background first, then lets each button update its own skin before the
        // base class handles the rest.
        updateUI();
        for (ReaderBarBtnBase barBtnBase : mBtnArrayList) {
            barBtnBase.switchSkin();
        }
        super.switchSkin();
    }

    /**
     * Drops the listener, context, buttons and flags but leaves the child views attached; clicks
     * after this reach no listener.
     */
    public void destory() {
        mListener = null;
        mBtnArrayList.clear();
        mToolbarFlag = 0;
        mContext = null;
    }

    /**
     * Clears buttons and flags while keeping listener and context; set new flags and call
     * barLayout to rebuild, which also removes the old views.
     */
    public void reset() {
        mBtnArrayList.clear();
        mToolbarFlag = 0;
    }

    /**
     * Reports the same state as isQbMark: in mark mode the bar holds two rows.
     */
    public boolean isMultiBar() {
        return mQbMark;
    }

    public void changeVisiableHeight(float percent) {
        // Visible height is the full height scaled and truncated; with mBarHeight 120 and percent
        // 0.25, top is 30 and the bar is shifted down by 90, while percent 1 leaves it unshifted.
        int top  = (int) (mBarHeight*percent);;
        LogUtils.d("jdoe", "changeVisiableHeight: " + top);
        boolean heightChanged = top != mVisiableBarHeight;
        mVisiableBarHeight = top;
        setTranslationY(mBarHeight - top);
        // A running slide is cancelled only if the visible height actually changed, and an
        // invisible bar is made visible so the manual offset can be seen.
        if(mAnimation != null && heightChanged) {
            mAnimation.cancel();
            if (getVisibility() == View.INVISIBLE) {
                setVisibility(View.VISIBLE);
            }
        }
    }
}
