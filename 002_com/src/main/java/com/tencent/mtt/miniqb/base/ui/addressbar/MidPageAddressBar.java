package com.tencent.mtt.miniqb.base.ui.addressbar;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlabex.tencent.common.utils.StringUtils;
import com.evlabex.tencent.common.utils.UrlUtils;
import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.MidPageWebView;
import com.tencent.mtt.miniqb.base.ui.BaseUiManager;
import com.tencent.mtt.miniqb.basemodule.MTT.AssociationalWordInfo;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.mtt.miniqb.basemodule.utils.PackageUtils;
import com.tencent.mtt.miniqb.utils.MidPageUtils;
import com.tencent.mtt.miniqb.utils.QBUrlUtils;

import java.util.ArrayList;

/**
 * @ClassName: MidPageAddressBar.java
 * @Description: 地址栏封装
 */

public class MidPageAddressBar extends FrameLayout implements SmartBoxManager.SmartBoxListener, View.OnClickListener, View.OnTouchListener, SearchManager.OnDismissListener, TextView.OnEditorActionListener {
    /**
     * Longest title, in characters, shown in display mode; updateAddressBar cuts longer titles to
     * this length and appends "...", so a 20-character title is shown as its first 14 characters
     * plus "..." (17 in all).
     */
    private final int MAX_LENGTH = 14;

    /*---Public Status---*/
    public static final int STATUS_NORMAL = -1;
    public static final int STATUS_CANCEL = 0; // 取消状态 输入为空时为此状态
    public static final int STATUS_SITE = 1; // 站点状态 若输入为网址，显示站点状态
    public static final int STATUS_SEARCH = 2; // 搜索状态 若为一般文字或拼音，则显示搜索状态
    /**
     * Declared alongside the other status codes but never returned by getStatus in this class.
     */
    public static final int STATUS_BLANK = 4;

    /*---For loading page---*/

    private static final int PAGE_STATUS_LOADING = 0;
    /*---UI---*/
    private LinearLayout mTitleLayout = null; // 标题栏布局
    /**
     * Built in every case but only attached to the title row when the caller is not a home-screen
     * package; clicking it closes the mid page.
     */
    private LinearLayout mBackToThirdContainer = null; // 标题栏容器返回时外投到上个应用相应位置
    private LinearLayout mAddressBar = null; // 地址栏
    /**
     * Holds the last getStatus result computed while editing (STATUS_CANCEL, STATUS_SITE or
     * STATUS_SEARCH), or -1 before any input; onClick for the go button loads a page only for
     * STATUS_SITE or STATUS_SEARCH.
     */
    private int mAddressMode = -1; // 用于状态扭转需求时使用
    private TextView mExit = null;// 标题栏容器返回时标题显示“上个应用”
    private MidPageEditText mUrl = null; // 用于显示当前地址
    private ImageView mIcon = null; // 表明为搜索还是网址
    private ImageView mRefresh = null; // 刷新按钮
    private TextView mGo = null; // 文本/取消按钮
    private ImageView mClose = null; // 关闭按钮
    private ImageView mShare = null; // 分享按钮
    private Context mContext = null; // 上下文变量
    private ProcessBarView mPageLoadingProgressBar = null; // 进度条
    private ProcessCalculator mProgrecessCalulator = null; // 进度条状态管理
    private boolean isLongClick = false; // 长按事件
    /**
     * Static, so each new bar overwrites the value for every instance; initUI reads it to decide
     * whether the back label may be replaced by a host-specific name.
     */
    private static String mFrom = null;
    /**
     * Static and written by the constructor; no code shown here reads it.
     */
    private static boolean mIsFull = false;
    private SmartBoxManager mSmartBoxManager = null; // 终端联想搜索智能框管理器
    /**
     * The lower 32 bits of the creation time, passed unchanged as the last argument of every
     * suggestion request this bar makes.
     */
    private int mSeqNo = (int) System.currentTimeMillis();
    /**
     * Counts ACTION_MOVE events since the last ACTION_DOWN on the field; a touch that moved more
     * than once requests focus explicitly before the suggestion panel opens.
     */
    private int mScrolled = 0;
    /**
     * Shared by every instance because it is static. It is set to PAGE_STATUS_LOADING (0) by
     * updateAddressBarTitle(String) and back to STATUS_NORMAL by focus changes, touches and
     * clicks. This lets the watcher tell text written by page loading apart from text typed by the
     * user.
     */
    private static int mLastStatus = STATUS_NORMAL;
    /**
     * Bound to the main looper, so suggestion results posted through it update views on the UI
     * thread whatever thread delivers them.
     */
    private Handler mHandler;
    /**
     * Reacts to every edit of the address field. It restyles the buttons and icon for the current
     * input and refreshes the suggestion panel while that panel is open.
     */
    private TextWatcher mUrlTextChangedListener = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // 设置按钮状态

            if (mGo.getVisibility() == VISIBLE && mLastStatus != PAGE_STATUS_LOADING) {
                mLastStatus = STATUS_NORMAL;
                String inUrl = null;
                if (mUrl.getText() != null) {
                    inUrl = mUrl.getText().toString();
                }
                // Classifies the text: "news.com" gives STATUS_SITE (go reads 进入), plain words
                // give STATUS_SEARCH (搜索), and empty input gives STATUS_CANCEL (取消, close hidden).
                int ret = getStatus(inUrl);
                if (ret == STATUS_SITE) {
                    mGo.setText("进入");
                    mUrl.setTextColor(0xFF333333);
                    mGo.setTextColor(MidPageUtils.createColorStateList(0xFF4C9AFA,0xFF63C3FF,0xFF63C3FF,0xFF4C9AFA));
                    mIcon.setImageDrawable(TESResources.getDrawable("x5_midpage_url_icon"));
                    mClose.setVisibility(View.VISIBLE);
                } else if (ret == STATUS_SEARCH) {
                    mGo.setText("搜索");
                    mUrl.setTextColor(0xFF333333);
                    mGo.setTextColor(MidPageUtils.createColorStateList(0xFF4C9AFA,0xFF63C3FF,0xFF63C3FF,0xFF4C9AFA));
                    mIcon.setImageDrawable(TESResources.getDrawable("x5_midpage_search_icon"));
                    mClose.setVisibility(View.VISIBLE);
                } else {
                    mGo.setText("取消");
                    mGo.setTextColor(MidPageUtils.createColorStateList(0xFF333333,0xFF4C9AFA,0xFF4C9AFA,0xFF4C9AFA));
                    mClose.setVisibility(View.GONE);
                }
                mAddressMode = ret;
            } else if (mLastStatus == PAGE_STATUS_LOADING) {
                mGo.setVisibility(View.GONE);
                mClose.setVisibility(View.GONE);
                mRefresh.setVisibility(View.VISIBLE);
                mBackToThirdContainer.setVisibility(VISIBLE);
            }
            // 通知UI智能框更新数据
            if (mUrl.getText() != null && (mUrlViewS == UrlViewStatus.touched || mUrl.getSelectionEnd() == mUrl.getSelectionStart())
                    && AddressSearchController.getInstance().isShowing()) {
                int size;
                MidPageController.getInstance(); 
                // Takes up to 4 local site matches, then fills the rest of a 10-item list from the
                // network: 3 site matches lead to a request for 7 keywords, and none leads to 10.
                ArrayList<SearchDataItem> mSiteArrayList = MidPageController.mMidPage.getSites(mUrl.getText().toString(), 4);
                if (mSiteArrayList == null) {
                    size = 0;
                } else {
                    size = mSiteArrayList.size();
                }
                if (mUrl.getText().toString().length() > 0) {
                    getKeyWordFromNetWork(mUrl.getText().toString(), 10 - size);
                } else {
                    AddressSearchController.getInstance().removeAllSearchItem();
                }
            }
        }

        // Resets the text colour before each change, because selection mode shows the text in
        // white and typed text must return to dark grey.
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (mUrl != null) {
                mUrl.setTextColor(Color.parseColor("#ff333333"));
            }
        }

        // Typing over a fully selected URL counts as the first real edit: the state moves to
        // touched and the hidden cursor is shown again.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (mUrlViewS == UrlViewStatus.selectall) {
                mUrlViewS = UrlViewStatus.touched;
                mUrl.setCursorVisible(true);
            }
        }
    };

    /**
     * Stores the launch parameters in the static fields before building the views, because initUI
     * reads mFrom for the back label. The smart box manager is set up last so that its listener is
     * this finished view.
     */
    public MidPageAddressBar(Context context, boolean isFull, String from) {
        super(context);
        mFrom = from;
        mIsFull = isFull;
        mAddressMode = -1;
        mContext = context;
        mHandler = new Handler(Looper.getMainLooper());
        initUI();
        initSmartBoxManager();
    }

    /**
     * Reuses one SmartBoxManager per bar and resets it. It registers this bar as listener only if
     * it is not already registered, then hands the same manager to the AddressSearchController
     * singleton so the panel and the bar share it.
     */
    private void initSmartBoxManager() {
        if (mSmartBoxManager == null) {
            mSmartBoxManager = new SmartBoxManager(mContext);
        }
        mSmartBoxManager.reset();
        if (mSmartBoxManager.getListener() != this) {
            mSmartBoxManager.setListener(this);
        }
        AddressSearchController.getInstance().setSmartBoxManagerHandle(mSmartBoxManager);
    }

    /**
     * Builds the view tree in a fixed order: title row (back container, address bar with icon,
     * field, refresh and close, then share and go) and a 2dp progress bar pinned to the bottom of
     * the frame. Go and close start hidden, which puts the bar in display mode.
     */
    private void initUI() {
        LinearLayout.LayoutParams containerLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(containerLp);
        setBackgroundDrawable(TESResources.getDrawable("x5_midpage_titlebar_bg"));
        setFocusable(true);
        setFocusableInTouchMode(true);

        LayoutParams titlelp = new LayoutParams(LayoutParams.MATCH_PARENT, TESResources.getDimensionPixelSize("x5_midpage_toolbar_height"));
        mTitleLayout = new LinearLayout(mContext);
        mTitleLayout.setOrientation(LinearLayout.HORIZONTAL);
        mTitleLayout.setLayoutParams(titlelp);
        addView(mTitleLayout);
        mBackToThirdContainer = new LinearLayout(mContext);
        LinearLayout.LayoutParams backToThirdContainerlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, MidPageUtils.dp2px(36));
        int leftMargin = 0;
        int rightMargin = 0;
        backToThirdContainerlp.setMargins(MidPageUtils.dp2px(leftMargin), 0, MidPageUtils.dp2px(rightMargin), 0);
        backToThirdContainerlp.gravity = Gravity.CENTER;
        mBackToThirdContainer.setLayoutParams(backToThirdContainerlp);

        // On a home-screen caller there is no app to return to, so the back container is left out
        // of the layout.
        boolean isHome = PackageUtils.isHomePkgs(mContext);
        Log.d("addrbar","caller is launcher: " + isHome);
        if (!isHome) {
            mTitleLayout.addView(mBackToThirdContainer);
        }
        ImageView backToThirdIcon = new ImageView(mContext);
        LinearLayout.LayoutParams backToThirdIconlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backToThirdIconlp.setMargins(MidPageUtils.dp2px(16), 0, 0, 0);
        backToThirdIconlp.gravity = Gravity.CENTER;
        backToThirdIcon.setImageDrawable(MidPageUtils.addStateDrawable(TESResources.getDrawable("x5_midpage_back_to_host_icon"), TESResources.getDrawable("x5_midpage_back_to_host_icon_press"), TESResources.getDrawable("x5_midpage_back_to_host_icon_press")));
        backToThirdIcon.setLayoutParams(backToThirdIconlp);

        mBackToThirdContainer.addView(backToThirdIcon);

        mExit = new TextView(mContext);// 返回按钮初始化
        LinearLayout.LayoutParams exitlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        exitlp.setMargins(MidPageUtils.dp2px(6), 0, 0, 0);
        exitlp.gravity = Gravity.CENTER;
        mExit.setLayoutParams(exitlp);
        // Default back label. The condition below reduces to mFrom not being "shorticon" (ignoring
        // case); in that case a host-specific label is picked by searching the application's
        // package name for known substrings.
        String retVaule = "上个应用";// 切换为上个应用
        try {
            if (TextUtils.isEmpty(mFrom) || (!TextUtils.isEmpty(mFrom) && !mFrom.equalsIgnoreCase("shorticon"))) {
                String packageName = mContext.getApplicationContext().getPackageName();
                if (packageName.indexOf("com.tencent.mm") >= 0) {
                    retVaule = "微信";
                } else if (packageName.indexOf("com.tencent.mobileqq") >= 0) {
                    retVaule = "QQ";
                }
            }
        } catch (Throwable e) {
        }
        mExit.setText(retVaule);

        mExit.setGravity(Gravity.CENTER);
        mExit.setTextSize(TypedValue.COMPLEX_UNIT_PX, TESResources.getDimensionPixelSize("x5_midpage_menu_txt_size"));
        mExit.setTextColor(0xFF242424);
        mBackToThirdContainer.addView(mExit);

        LinearLayout.LayoutParams addresslp = new LinearLayout.LayoutParams(0, MidPageUtils.dp2px(32));

        mAddressBar = new LinearLayout(mContext);// 地址栏

        addresslp.setMargins(MidPageUtils.dp2px(12), 0, MidPageUtils.dp2px(12), 0);
        addresslp.gravity = Gravity.CENTER;
        addresslp.weight = 1;
        mAddressBar.setOrientation(LinearLayout.HORIZONTAL);
        mAddressBar.setGravity(Gravity.CENTER);
        mAddressBar.setBackgroundDrawable(TESResources.getDrawable("x5_midpage_addressbar_bg"));
        mTitleLayout.addView(mAddressBar, addresslp);

        mIcon = new ImageView(mContext);// 地址栏图标
        LinearLayout.LayoutParams iconlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconlp.gravity = Gravity.CENTER;
        iconlp.setMargins(MidPageUtils.dp2px(8), 0, 0, 0);
        mIcon.setLayoutParams(iconlp);

        // The starting icon depends on the current web view: the search icon when its URL is
        // exactly HOME_PAGE, the URL icon otherwise, including when no web view exists.
        String url = null;
        if (MidPageController.getInstance().getWindowManager() != null) {
            MidPageWebView webview = MidPageController.getInstance().getWindowManager().getCurrentWebView();
            if (webview != null) {
                url = webview.getUrl();
            }
        }
        if (!TextUtils.isEmpty(url) && url.equals(MidPageController.HOME_PAGE)) {
            mIcon.setImageDrawable(TESResources.getDrawable("x5_midpage_search_icon"));
        } else {
            mIcon.setImageDrawable(TESResources.getDrawable("x5_midpage_url_icon"));
        }
        mIcon.setScaleType(ScaleType.CENTER);
        mIcon.setFocusable(false);
        mAddressBar.addView(mIcon);

        mUrl = new MidPageEditText(mContext); // 地址栏文本框
        LinearLayout.LayoutParams urlLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        urlLp.weight = 1;
        urlLp.setMargins(MidPageUtils.dp2px(8), 0, 0, 0);
        urlLp.gravity = Gravity.CENTER_VERTICAL;
        mUrl.setLayoutParams(urlLp);
        mUrl.setFocusable(true);
        mUrl.setHint("搜索或输入网址");
        mUrl.setTextSize(TypedValue.COMPLEX_UNIT_PX, TESResources.getDimensionPixelSize("x5_midpage_menu_txt_size"));
        mUrl.setTextColor(0xFF333333);
        // Selected text is drawn on this blue highlight, which is why selection mode switches the
        // text colour to white.
        mUrl.setHighlightColor(Color.parseColor("#ff4c9afa"));
        mUrl.setPadding(0, 0, 0, 0);
        mUrl.setMaxLines(1);
        mUrl.setSingleLine(true);
        mUrl.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // Focusing the field selects its whole content, which matches the selectall state that
        // updateAddressBar sets.
        mUrl.setSelectAllOnFocus(true);
        mUrl.setBackgroundDrawable(null);
        mUrl.setOnEditorActionListener(this);
        // The IME action is routed to onEditorAction, which treats DONE, GO and SEARCH as a press
        // of the go button.
        mUrl.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mAddressBar.addView(mUrl);

        mRefresh = new ImageView(mContext); //刷新按钮
        LinearLayout.LayoutParams reflp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        reflp.setMargins(MidPageUtils.dp2px(8), 0, MidPageUtils.dp2px(8), 0);
        reflp.gravity = Gravity.CENTER;
        mRefresh.setLayoutParams(reflp);
        mRefresh.setScaleType(ScaleType.CENTER);
        mRefresh.setImageDrawable(MidPageUtils.addStateDrawable(TESResources.getDrawable("x5_midpage_refresh_normal"), TESResources.getDrawable("x5_midpage_refresh_press"), TESResources.getDrawable("x5_midpage_refresh_press")));
        mAddressBar.addView(mRefresh);

        mClose = new ImageView(mContext); //关闭按钮
        LinearLayout.LayoutParams closelp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closelp.gravity = Gravity.CENTER;
        closelp.setMargins(MidPageUtils.dp2px(8), 0, MidPageUtils.dp2px(8), 0);
        mClose.setLayoutParams(closelp);
        mClose.setImageDrawable(MidPageUtils.addStateDrawable(TESResources.getDrawable("x5_midpage_title_close_normal"), TESResources.getDrawable("x5_midpage_title_close_press"), TESResources.getDrawable("x5_midpage_title_close_press")));
        mClose.setScaleType(ScaleType.CENTER);
        mClose.setVisibility(GONE);
        mAddressBar.addView(mClose);

        mShare = new ImageView(mContext);//分享按钮
        LinearLayout.LayoutParams sharelp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        sharelp.setMargins(MidPageUtils.dp2px(4), 0, MidPageUtils.dp2px(12), 0);
        sharelp.gravity = Gravity.CENTER;
        mShare.setLayoutParams(sharelp);
        mShare.setScaleType(ScaleType.CENTER);
        mShare.setImageDrawable(MidPageUtils.addStateDrawable(TESResources.getDrawable("x5_midpage_address_share"), TESResources.getDrawable("x5_midpage_address_share_press"), TESResources.getDrawable("x5_midpage_address_share_press")));
        mTitleLayout.addView(mShare);

        mGo = new TextView(mContext); //进入按钮
        LinearLayout.LayoutParams golp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        golp.setMargins(0, 0, MidPageUtils.dp2px(12), 0);
        golp.gravity = Gravity.CENTER;
        mGo.setLayoutParams(golp);
        mGo.setText("进入");
        mGo.setTextSize(TypedValue.COMPLEX_UNIT_PX, MidPageUtils.dp2px(16));
        mGo.setTextColor(MidPageUtils.createColorStateList(0xFF4C9AFA,0xFF63C3FF,0xFF63C3FF,0xFF4C9AFA));
        mGo.setGravity(Gravity.CENTER);
        mGo.setVisibility(GONE);
        mTitleLayout.addView(mGo);

        FrameLayout.LayoutParams progroessbarlp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, MidPageUtils.dp2px(2));

        progroessbarlp.gravity = Gravity.BOTTOM;
        mPageLoadingProgressBar = new ProcessBarView(mContext);
        mProgrecessCalulator = new ProcessCalculator();
        mPageLoadingProgressBar.setLayoutParams(progroessbarlp);
        addView(mPageLoadingProgressBar);
        initProgressBar();
    }

    /**
     * Created once, the first time a night-mode frame is drawn, then reused.
     */
    Drawable mMask;

    /**
     * Draws the children first and then covers the whole bar with a half-transparent black layer
     * whenever the mid page exists and is not in day mode, so the bar dims at night without
     * changing any child colours.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if ((MidPageController.mMidPage != null) && !MidPageController.mMidPage.isDayMode()) {
            if (mMask == null) {
                mMask = new ColorDrawable(0x80000000);
            }
            mMask.setBounds(0, 0, getWidth(), getHeight());
            mMask.draw(canvas);
        }
    }

    // 软键盘的完成/前往/搜索键等同于点击进入按钮
    @Override
    public boolean onEditorAction(TextView v, int actionCode, KeyEvent event) {
        // Delegates to onClick with mGo, so the keyboard action follows exactly the same
        // site/search loading path as tapping the button.
        if (actionCode == EditorInfo.IME_ACTION_DONE || actionCode == EditorInfo.IME_ACTION_GO || actionCode == EditorInfo.IME_ACTION_SEARCH) {
            onClick(mGo);
            return true;
        }
        return false;
    }

    /*---Private Method---*/

    private void initProgressBar() {
        mPageLoadingProgressBar.setVisibility(INVISIBLE);
        mPageLoadingProgressBar.setProcessBarCalculator(mProgrecessCalulator);
        mProgrecessCalulator.enterStatus((byte) 1);
    }

    /*---Public Method---*/

    public void startProgressBar() {
        if (mProgrecessCalulator != null) {
            if (mProgrecessCalulator.getCurStatus() != 0) {
                mProgrecessCalulator.enterStatus((byte) 0);
                mProgrecessCalulator.setProgress(0, false);
            }
        }
    }

    /**
     * Sets progress to 100 before switching to status 1, so the bar is filled by the time the idle
     * status applies.
     */
    public void stopProgressBar() {
        if (mProgrecessCalulator != null) {
            mProgrecessCalulator.setProgress(100, false);
            mProgrecessCalulator.enterStatus((byte) 1);
        }
    }

    public ProcessCalculator getProgressCalulator() {
        return mProgrecessCalulator;
    }

    /**
     * Returns the calculator's current status, 0 after startProgressBar and 1 after
     * stopProgressBar or initialisation; unrelated to the private getStatus(String) used to
     * classify input.
     */
    public int getStatus() {
        if (mProgrecessCalulator != null) {
            return mProgrecessCalulator.getCurStatus();
        }
        return 1;
    }

    /**
     * Checks the bar view but updates the calculator, which the bar reads through the link set in
     * initProgressBar.
     */
    public void updatePageLoadingProcessBar(int newProgress) {
        if (mPageLoadingProgressBar != null) {
            mProgrecessCalulator.setProgress(newProgress, false);
        }
    }

    /**
     * Marks the coming text change as page-driven before writing. The setText inside the
     * two-argument overload runs the watcher, which then takes its loading branch and shows
     * display-mode buttons.
     */
    public void updateAddressBarTitle(String title)
    {
        if (mUrl != null) {
            mLastStatus = PAGE_STATUS_LOADING;
            updateAddressBarTitle(title, null);
        }
    }

    /**
     * Returns whatever the field currently holds, which may be a truncated title with "..." in
     * display mode rather than the full URL.
     */
    public String getAddressBarTitle() {
        if (mUrl.getText() == null) {
            return null;
        } else {
            return mUrl.getText().toString();
        }
    }

    /**
     * Used when a suggestion is chosen: it writes the text and moves the caret to its end so
     * further typing appends. A null title or drawable leaves that part unchanged.
     */
    public void updateAddressBarTitleWithSelectData(String title, Drawable id)
    {
        if (mUrl != null) {
            if (id != null) {
                mIcon.setImageDrawable(id);
            }
            if (title != null) {
                mUrl.setText(title);
                if (mUrl.getText() != null) {
                    mUrl.setSelection(mUrl.getText().length());
                }
            }
            // postInvalidate only queues a redraw, so these two calls work from any thread.
            mUrl.postInvalidate();
            mIcon.postInvalidate();
        }
    }

    /**
     * A null title empties the field. A non-null title is also replaced by an empty field for home
     * pages, detected by origin URL equal to HOME_PAGE, a title equal to MINIQB_HOME_PAGE, the
     * fixed redirect page, or either URL's host matching the home host; the hint then shows
     * instead of the home address.
     */
    public void updateAddressBarTitle(String title, Drawable id)
    {
        if (mUrl != null) {
            if (id != null) {
                mIcon.setImageDrawable(id);
            }
            if (title == null) {
                mUrl.setText("");
            } else {
                if (title != null) {
                    String originUrl = null;
                    String url = null;
                    // Both URLs stay null without a window manager or current web view, so only
                    // the title comparison can then blank the field.
                    if (MidPageController.getInstance().getWindowManager() != null) {
                        MidPageWebView webview = MidPageController.getInstance().getWindowManager().getCurrentWebView();
                        if (webview != null) {
                            originUrl = webview.getOriginUrl();
                            url = webview.getUrl();
                        }
                    }
                    boolean isHomePageUrl = false;
                    if ("home.example".equals(UrlUtils.getHost(url)) || "home.example".equals(UrlUtils.getHost(originUrl))) {
                        isHomePageUrl = true;
                    }
                    if (MidPageController.HOME_PAGE.equals(originUrl) || title.equals(MidPageController.MINIQB_HOME_PAGE) || "http://redirect.example/redirect.html".equals(originUrl) || isHomePageUrl) {
                        mUrl.setText("");
                    } else {
                        mUrl.setText(title);
                    }
                }

            }
            mUrl.postInvalidate();
            mIcon.postInvalidate();
        }
    }

    /**
     * Detaches the editor-action listener and the text watcher, so later text changes no longer
     * drive button styling or suggestion requests.
     */
    public void releaseMemory() {
        if (mUrl != null) {
            mUrl.setOnEditorActionListener(null);
            mUrl.removeTextChangedListener(mUrlTextChangedListener);
        }
    }

  

    /**
     * Registers this bar as click and touch listener for all five buttons and installs the field's
     * focus, text, long-click, selection, touch and key handlers. Until this is called the bar
     * shows content but ignores input.
     */
    @SuppressLint("NewApi")
    public void initAddressClickListener() {

        mGo.setOnClickListener(this);
        mClose.setOnClickListener(this);
        mBackToThirdContainer.setOnClickListener(this);
        mRefresh.setOnClickListener(this);
        mShare.setOnClickListener(this);

        mGo.setOnTouchListener(this);
        mClose.setOnTouchListener(this);
        mBackToThirdContainer.setOnTouchListener(this);
        mRefresh.setOnTouchListener(this);
        mShare.setOnTouchListener(this);

        // An empty click handler makes the field clickable; edit-mode entry is handled in the
        // touch listener instead.
        mUrl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }

        });

        // Focus changes hide the toolbar's more menu and reset mLastStatus. Losing focus returns
        // to display mode and dismisses the suggestion panel. Gaining focus only resets the
        // suggestion manager; the switch to edit mode happens on touch-up.
        mUrl.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (MidPageController.mMidPage != null && MidPageController.mMidPage.getToolBar() != null) {
                    MidPageController.mMidPage.getToolBar().hideMoreMenu();
                }
                
                // add for clipboard for mi manufacturer begin
                if (Build.MANUFACTURER.toLowerCase().contains("mi")) {
                    if (hasFocus) {
                        // 如果获取焦点，把数据migration到clipboard。
                        MidPageController.getInstance().getMidPageWrapper().setTextToSysClipBoard(mContext);
                    } else {
                        // 如果失去焦点，把数据migration回来
                        MidPageController.getInstance().getMidPageWrapper().getTextFromSysClipBoard(mContext);
                    }
                }
                // add for clipboard for mi manufacturer end
                
                mLastStatus = STATUS_NORMAL;
                if (!hasFocus) {
                    mUrlViewS = UrlViewStatus.normal;
                    // A failure while restoring display mode is logged and does not stop the panel
                    // from being dismissed below.
                    try {
                        updateAddressBar(v, hasFocus);
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                    AddressSearchController.getInstance().dismiss();
                } else {
                    if (mSmartBoxManager != null) {
                        mSmartBoxManager.reset();
                    }
                }
            }
        });

        mUrl.addTextChangedListener(mUrlTextChangedListener);
        // Only records that a long press happened and returns false, so the platform still starts
        // its normal selection.
        mUrl.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                isLongClick = true;
                return false;
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Keeps the system selection menu (onCreate returns true). While it is prepared the
            // text turns white to stay readable on the blue highlight, and it returns to dark grey
            // when the menu closes.
            mUrl.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    mUrl.setTextColor(Color.WHITE);
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    mUrl.setTextColor(0xFF333333);
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }
            });
        }
        // Tracks each gesture on the field. ACTION_DOWN resets the long-press flag and move count,
        // ACTION_UP decides between entering edit mode, collapsing the select-all, or leaving the
        // state as it is. Always returns false so the EditText still handles the touch itself.
        mUrl.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MidPageController.mMidPage != null && MidPageController.mMidPage.getToolBar() != null) {
                    MidPageController.mMidPage.getToolBar().hideMoreMenu();
                }
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    isLongClick = false;
                    mScrolled = 0;
                } else if (action == MotionEvent.ACTION_MOVE) {
                    mScrolled++;
                } else if (action == MotionEvent.ACTION_UP) {
                    mLastStatus = STATUS_NORMAL;
                    // First tap in display mode: switch to edit mode, then fall through to open or
                    // close the suggestion panel.
                    if (mUrlViewS == UrlViewStatus.normal) {
                        updateAddressBar(v, true);
                    } else if (mUrlViewS == UrlViewStatus.selectall) {
                        mUrl.setTextColor(Color.WHITE);
                        if (!isLongClick) {
                            mUrlViewS = UrlViewStatus.touched;
                            // 实现将全选转移到文本结尾
                            if (mUrl.getText() != null) {
                                mUrl.setText(mUrl.getText().toString());
                            }
                        }
                        return false;
                    } else if (mUrlViewS == UrlViewStatus.touched) {
                        return false;
                    }
                    // A tap while the panel is open closes it, so repeated taps toggle the panel.
                    if (AddressSearchController.getInstance().isShowing()) {
                        AddressSearchController.getInstance().dismiss();
                    } else {
                        if (MidPageController.mMidPage != null) {
                            // isMainPage ends up false when the mid page is on its home page or
                            // its main URL equals HOME_PAGE; in both cases the field is emptied
                            // and the search icon shown before the panel opens.
                            boolean isMainPage = true;
                            if (!MidPageController.mMidPage.isHomePage()) {
                                if (!TextUtils.isEmpty(MidPageController.mMidPage.getMainWebUrl())) {
                                    MidPageController.getInstance();
                                    if (MidPageController.mMidPage.getMainWebUrl().equals(MidPageController.HOME_PAGE)) {
                                        isMainPage = false;
                                        MidPageController.mMidPage.updateAddressTitle("", TESResources.getDrawable("x5_midpage_search_icon"));
                                    }
                                }
                            } else {
                                isMainPage = false;
                                MidPageController.mMidPage.updateAddressTitle("", TESResources.getDrawable("x5_midpage_search_icon"));
                            }

                            String mainPageUrl = null;
                            if (MidPageController.getInstance().getWindowManager() != null) {
                                MidPageWebView webview = MidPageController.getInstance().getWindowManager().getCurrentWebView();
                                if (webview != null) {
                                    mainPageUrl = webview.getUrl();
                                }
                            }
                            // An empty field sends a null URL to the panel, so the panel is not
                            // offered the current page address.
                            if (mUrl.getText() == null || (mUrl.getText() != null && TextUtils.isEmpty(mUrl.getText().toString()))) {
                                mainPageUrl = null;
                            }
                            if (mScrolled > 1) {
                                mUrl.requestFocus();
                            }
                            AddressSearchController.getInstance().showPanel(mContext, mUrlViewS, isMainPage, mainPageUrl);
                        }
                    }
                }
                return false;
            }
        });

        // Handles the delete key before the EditText does (it returns false, so the deletion still
        // happens). Deleting while the URL is fully selected clears it in one step, and an empty
        // field removes all suggestions and shows the search icon.
        mUrl.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (MidPageController.mMidPage != null && MidPageController.mMidPage.getToolBar() != null) {
                    MidPageController.mMidPage.getToolBar().hideMoreMenu();
                }
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    mUrl.setTextColor(0xFF333333);
                    String mainPageUrl = null;
                    if (MidPageController.getInstance().getWindowManager() != null) {
                        MidPageWebView webview = MidPageController.getInstance().getWindowManager().getCurrentWebView();
                        if (webview != null) {
                            mainPageUrl = webview.getUrl();
                        }
                    }
                    if (mainPageUrl == null) {
                        mainPageUrl = "";
                    }

                    if (mUrlViewS == UrlViewStatus.selectall) {

                        mUrlViewS = UrlViewStatus.normal;
                        // The field is cleared only when the current page has a non-empty URL
                        // other than QB_HOME_PAGE; otherwise the key's own deletion applies.
                        if (mUrl != null && (!TextUtils.isEmpty(mainPageUrl)) && (!mainPageUrl.equalsIgnoreCase(MidPageController.QB_HOME_PAGE))) {
                            mUrl.setText("");
                        }

                        if (mClose != null) {
                            mClose.setVisibility(GONE);
                        }
                    }
                    if (mUrl.getText() == null || (mUrl.getText() != null && TextUtils.isEmpty(mUrl.getText().toString()))) {
                        AddressSearchController.getInstance().removeAllSearchItem();
                        mIcon.setImageDrawable(TESResources.getDrawable("x5_midpage_search_icon"));
                    }
                }
                return false;
            }
        });
    }

    /**
     * Asks the shared smart box manager for suggestions, passing 10 as a fixed count, the
     * remaining slots from the watcher and this bar's sequence number. Results return through
     * onGetSmartBoxListSuccess.
     */
    private void getKeyWordFromNetWork(String keyword, int maxSize) {
        if (mSmartBoxManager != null) {
            mSmartBoxManager.request(keyword, 10, maxSize, 0, mSeqNo);
        }
    }

    /**
     * Overrides the view's own clearFocus: it clears focus from the address field instead and cuts
     * the suggestion connection, so no further results arrive for text typed earlier.
     */
    @Override
    public void clearFocus() {
        mUrl.clearFocus();
        if (mSmartBoxManager != null) {
            mSmartBoxManager.disConnect();
        }
    }

    /**
     * Required by SearchManager.OnDismissListener; dismissal needs no action here.
     */
    @Override
    public void onDismiss() {
    }

    /**
     * Holds the connection created by onCreateInputConnection; it is dropped when the bar loses
     * focus.
     */
    EditableInputConnection mEditableInputConnection = null;

    /**
     * When the bar reports itself as a text editor and is enabled, the IME gets an
     * EditableInputConnection bound to this bar. The super call still fills outAttrs, but its
     * return value is discarded.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        if (onCheckIsTextEditor() && isEnabled()) {
            mEditableInputConnection = new EditableInputConnection(this);
            InputConnection ic = mEditableInputConnection;
            super.onCreateInputConnection(outAttrs);
            return ic;
        }
        return null;
    }

    /**
     * Input connection that lets IME commits and private commands replace the whole URL while it
     * is fully selected, instead of inserting at the caret.
     */
    public class EditableInputConnection extends BaseInputConnection {
        MidPageAddressBar mTextView = null;

        public EditableInputConnection(View targetView) {
            super(targetView, true);
            mTextView = (MidPageAddressBar) targetView;
        }

        /**
         * Forwards every private IME command to onPrivateIMECommand and always reports it as
         * handled.
         */
        @Override
        public boolean performPrivateCommand(String action, Bundle data) {
            mTextView.onPrivateIMECommand(action, data);
            return true;
        }

        /**
         * In select-all state the committed text replaces the field's whole content and the state
         * returns to normal; in other states the base connection handles the commit.
         */
        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            if (mTextView.getEditTextStatus() == UrlViewStatus.selectall) {
                mUrl.setText(text);
                mUrlViewS = UrlViewStatus.normal;
                return true;
            }
            return super.commitText(text, newCursorPosition);
        }
    }

    /**
     * Forgets the input connection on focus loss, so a later focus builds a fresh one through
     * onCreateInputConnection.
     */
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (!focused && mEditableInputConnection != null) {
            mEditableInputConnection = null;
        }
    }

    /**
     * Dispatches clicks by identity against the five buttons. After every branch except close (and
     * except the early return to the home page), the suggestion connection is cut. Close only
     * clears the field and its suggestions, so the connection stays open for new typing.
     */
    @Override
    public void onClick(View v) {
        boolean is_clear = true;
        mLastStatus = STATUS_NORMAL;
        if (v == mBackToThirdContainer) {
            if (MidPageController.mMidPage != null) {
                if (MidPageController.mMidPage.getToolBar() != null) {
                    MidPageController.mMidPage.getToolBar().hideMoreMenu();
                }
                MidPageController.getInstance().closeMiddlePage(true);
            }
            TBSStatManager.getInstance().userBehaviorStatistics("AATQB30");
        } else if (v == mRefresh) {
            if (MidPageController.mMidPage != null) {
                if (MidPageController.mMidPage.getToolBar() != null) {
                    MidPageController.mMidPage.getToolBar().hideMoreMenu();
                }
                MidPageController.mMidPage.doRefresh();
            }
        } else if (v == mShare) {
            if( BaseUiManager.getInstance().getMidpageView() != null ){
                BaseUiManager.getInstance().getMidpageView().doCustomShare(); 
            }
            TBSStatManager.getInstance().userBehaviorStatistics("AWTQB103");
        } else if (v == mGo) {
            if (MidPageController.mMidPage.getToolBar() != null) {
                MidPageController.mMidPage.getToolBar().hideMoreMenu();
            }
            String url = null;
            if ((mUrl != null) && (mUrl.getText() != null)) {
                url = mUrl.getText().toString();
            }
            // Typing MINIQB_HOME_PAGE returns to an already active home view without loading
            // anything; otherwise it is replaced with QB_HOME_PAGE and loaded through the normal
            // path.
            if (!TextUtils.isEmpty(url) && url.equalsIgnoreCase(MidPageController.MINIQB_HOME_PAGE)) {
                MidPageWebView webview = MidPageController.getInstance().getWindowManager().getHomeView();
                if (webview.isActive()) {
                    if (MidPageController.mMidPage != null) {
                        MidPageController.mMidPage.enterHomePage(false);
                        return;
                    }
                }
                url = MidPageController.QB_HOME_PAGE;
            }
            if (mAddressMode == STATUS_SITE) {
                String recUrl = QBUrlUtils.resolvValidUrl(url);
                if (recUrl != null) {
                    url = recUrl;
                }
                if ((MidPageController.mMidPage != null) && (url != null)) {
                    MidPageController.mMidPage.loadUrl(url);
                }
                TBSStatManager.getInstance().userBehaviorStatistics("AATQB29");
            } else if (mAddressMode == STATUS_SEARCH) {
                if ((MidPageController.mMidPage != null) && (url != null)) {
                    String key = MidPageUtils.getValidSearchKey(url);
                    MidPageController.mMidPage.loadUrl(MidPageUtils.MIDPAGE_SEARCH_ENGINE + key);
                }
                TBSStatManager.getInstance().userBehaviorStatistics("AATQB28");
            }

            // Moving focus to the page takes it away from the field, whose focus listener then
            // puts the bar back into display mode.
            if (MidPageController.mMidPage != null) {
                MidPageController.mMidPage.requestFocus();
            }

        } else if (v == mClose) {
            if (MidPageController.mMidPage.getToolBar() != null) {
                MidPageController.mMidPage.getToolBar().hideMoreMenu();
            }
            // Clearing only applies in edit mode (go visible). The state becomes touched so that
            // later typing fetches suggestions straight away.
            if (mGo != null && mGo.getVisibility() == VISIBLE) {
                mUrlViewS = UrlViewStatus.touched;
                if (mUrl != null) {
                    mUrl.setText("");
                }

                if (mClose != null) {
                    mClose.setVisibility(GONE);
                }
                mIcon.setImageDrawable(TESResources.getDrawable("x5_midpage_search_icon"));
            }
            is_clear = false;
            AddressSearchController.getInstance().removeAllSearchItem();
        }
        if (mSmartBoxManager != null && is_clear) {
            mSmartBoxManager.disConnect();
        }
    }

    /**
     * With focus, switches to edit mode: go and close shown, refresh, share and back hidden. On a
     * main page the full URL is placed in the field, selected and drawn white. Without focus, the
     * display-mode buttons return, the title is shortened to MAX_LENGTH, the keyboard is hidden
     * and the state becomes normal.
     */
    private void updateAddressBar(View v, boolean isfocus) {
        if (isfocus) {
            mGo.setVisibility(VISIBLE);
            mClose.setVisibility(VISIBLE);
            mRefresh.setVisibility(GONE);
            mShare.setVisibility(GONE);

            if ((MidPageController.mMidPage != null) && MidPageController.mMidPage.isMainPage()) {
                String currUrl = MidPageController.mMidPage.getMainWebUrl();
                // An empty main URL leaves the buttons in edit mode but skips filling the field
                // and does not hide the back container.
                if (TextUtils.isEmpty(currUrl)) {
                    return;
                }
                SpannableString searchText = new SpannableString(currUrl);
                final int start = 0;
                final int end = currUrl.length();

                BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(0xFF5DB0FF);

                searchText.setSpan(backgroundColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                mUrl.setText(currUrl);
                mGo.setText("进入");
                mGo.setTextColor(MidPageUtils.createColorStateList(0xFF4C9AFA,0xFF63C3FF,0xFF63C3FF,0xFF4C9AFA));
                if (mUrl.getText() != null && !TextUtils.isEmpty(mUrl.getText().toString())) {
                    mUrl.selectAll();
                }

                // Marks the whole URL as selected so that a tap, a typed character, an IME commit
                // or a delete replaces or collapses it instead of editing it in place.
                mUrlViewS = UrlViewStatus.selectall;
                mUrl.setTextColor(Color.parseColor("#ffffffff"));
            } else if ((MidPageController.mMidPage != null) && MidPageController.mMidPage.isHomePage()) {
                // On the home page the field text is left as it is but the state still becomes
                // selectall; a null home URL skips this and keeps the back container visible.
                if (MidPageController.mMidPage.getHomeWebUrl() == null) {
                    return;
                }
                mGo.setText("进入");
                mUrl.setTextColor(0xFF333333);
                mGo.setTextColor(MidPageUtils.createColorStateList(0xFF4C9AFA,0xFF63C3FF,0xFF63C3FF,0xFF4C9AFA));
                mUrlViewS = UrlViewStatus.selectall;
            }
            mBackToThirdContainer.setVisibility(GONE);
        } else {
            // clear focus
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            mGo.setVisibility(GONE);
            mClose.setVisibility(GONE);
            mBackToThirdContainer.setVisibility(VISIBLE);
            mRefresh.setVisibility(VISIBLE);
            mShare.setVisibility(VISIBLE);
            mUrl.setTextColor(0xFF333333);

            String currTitle = null;
            // The main page shows its title, or its URL when the title is empty; the home page
            // shows an empty field with the search icon; in any other case currTitle stays null
            // and the field is emptied.
            if ((MidPageController.mMidPage != null) && MidPageController.mMidPage.isMainPage()) {
                currTitle = MidPageController.mMidPage.getMainWebTitle();
                if (TextUtils.isEmpty(currTitle)) {
                    currTitle = MidPageController.mMidPage.getMainWebUrl();
                }
                mIcon.setImageDrawable(TESResources.getDrawable("x5_midpage_url_icon"));
            } else if ((MidPageController.mMidPage != null) && MidPageController.mMidPage.isHomePage()) {
                currTitle = "";
                mIcon.setImageDrawable(TESResources.getDrawable("x5_midpage_search_icon"));
            }
            try {
                if (!TextUtils.isEmpty(currTitle)) {
                    if (currTitle.length() > MAX_LENGTH) {
                        mUrl.setText(currTitle.subSequence(0, MAX_LENGTH) + "...");
                    } else {
                        mUrl.setText(currTitle);
                    }
                } else {
                    mUrl.setText("");
                }
            } catch (Exception e) {
                mUrl.setText("");
                e.printStackTrace();
            }
            mUrl.setTextColor(0xFF333333);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            mUrlViewS = UrlViewStatus.normal;
        }
    }

    /**
     * Classifies typed text as STATUS_CANCEL (empty), STATUS_SITE or STATUS_SEARCH using checks
     * applied in order, where the first one that matches decides. A full-width 。 is treated as a
     * dot, so "news。com" is tested as "news.com".
     */
    private int getStatus(String keyWord) {
        if (TextUtils.isEmpty(keyWord)) {
            return STATUS_CANCEL ;
        }
        String s = keyWord.replace("。", ".");
        String lowerCaseKeyWord = s.toLowerCase();
        // Special URLs recognised by QBUrlUtils count as sites before any other rule.
        if (QBUrlUtils.isSpecialUrl(lowerCaseKeyWord)) {
            return STATUS_SITE;
        }
        int indexOfSlash= s.indexOf('/');
        if (indexOfSlash== -1&&s.endsWith("\\.")) {
            return STATUS_SEARCH;
        }
        String temp = s.replaceAll("\\.", "");
        if (!TextUtils.isEmpty(temp) && StringUtils.isNumeric(temp)) {
            try {
                if (UrlUtils.isIpUrl(s)) {
                    return STATUS_SITE;
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
            return STATUS_SEARCH;
        }
        // Rules for input without a path. Two or more trailing dots ("abc..") mean search; a text
        // made only of dots splits into nothing and means search. Otherwise the last dot segment
        // is checked: Chinese text is a site only for a known Chinese suffix ("新闻.中国" is a site),
        // and a segment shorter than two characters or all digits ("foo.c", "foo.123") means
        // search.
        if (indexOfSlash== -1) {
            int len = lowerCaseKeyWord.length();

            int dotLen = 0;
            for (int i = len - 1; i >= 0 && lowerCaseKeyWord.charAt(i) == '.'; i--) {
                dotLen++;
                if (dotLen > 1) {
                    return STATUS_SEARCH;
                }
            }
            String[] segs = lowerCaseKeyWord.split("\\.");
            if(segs.length==0)
                return STATUS_SEARCH;
            if (segs != null && segs.length > 1) {
                String last = segs[segs.length - 1];
                if (StringUtils.haveChineseChar(last)) {
                    return isChineseDomain(last) ? STATUS_SITE : STATUS_SEARCH;
                } else if (last.length() < 2 || StringUtils.isNumeric(last)) {
                    return STATUS_SEARCH;
                }
            }
        }
        
    	//搜索框添加@或者空格匹配规则
        String host = UrlUtils.stripPath(s);
        if(!StringUtils.isEmpty(host) && (host.indexOf(' ')!=-1 || host.indexOf('@')!=-1))
        {
            return STATUS_SEARCH;
        }
        
        int status = STATUS_SEARCH;
        String recUrl = QBUrlUtils.resolvValidUrl(s);
        if ("http:".equals(lowerCaseKeyWord) || "http:/".equals(lowerCaseKeyWord) || s.startsWith("http://") || recUrl != null) {
            status = STATUS_SITE;
        }
        // 以冒号开头时始终按搜索处理
        if (s.startsWith(":")) {
            status = STATUS_SEARCH;
        }
        return status;
    }

    /**
     * Matches the top-level segment exactly against four Chinese domain suffixes; an empty or null
     * segment is never one.
     */
    private static boolean isChineseDomain(String tld) {
        if (StringUtils.isEmpty(tld)) {
            return false;
        }
        return "中国".equals(tld) || "网络".equals(tld) || "公司".equals(tld) || "世界".equals(tld);
    }

    /**
     * Edit states of the field: normal is display mode, selectall means edit mode with the whole
     * URL still highlighted, and touched means the user has started editing or placed the caret.
     */
    enum UrlViewStatus {
        normal, selectall, touched
    };

    /**
     * Written by the focus, touch, key, text and IME handlers, and passed to
     * AddressSearchController when the panel is shown or updated.
     */
    private UrlViewStatus mUrlViewS = UrlViewStatus.normal;

    /**
     * Handles a private IME command only in select-all state: the "req" string from the bundle
     * replaces the field's text and the state returns to normal. Always returns false; the input
     * connection reports success on its own.
     */
    private boolean onPrivateIMECommand(String action, Bundle data) {
        if (mUrlViewS == UrlViewStatus.selectall) {
            String word = data.getString("req");
            mUrl.setText(word);

            mUrlViewS = UrlViewStatus.normal;
        }
        return false;
    }

    public UrlViewStatus getEditTextStatus() {
        return mUrlViewS;
    }

    /**
     * Runs on the main looper. A non-empty keyword inserts the network suggestions into the panel,
     * then the panel's items are rebuilt with up to 4 local site matches for the same keyword and
     * the current edit state.
     */
    @Override
    public void onGetSmartBoxListSuccess(final String keyWord, final ArrayList<AssociationalWordInfo> list, final ArrayList<AssociationalWordInfo> moreList, final int maxnum) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(!TextUtils.isEmpty(keyWord) && AddressSearchController.getInstance() != null)
                    AddressSearchController.getInstance().insertDirectorySearchItem(mContext, keyWord, list, moreList, maxnum);

                if (keyWord != null) {
                    if (AddressSearchController.getInstance() != null && MidPageController.mMidPage!=null) {
                        ArrayList<SearchDataItem> mSiteArrayList = MidPageController.getInstance().mMidPage.getSites(keyWord, 4);
                        AddressSearchController.getInstance().updateSearchItemData(mContext, keyWord, mUrlViewS, mSiteArrayList);
                    }
                }
            }
        });
    }

    /**
     * A failed request leaves the panel's current suggestions as they are.
     */
    @Override
    public void onGetSmartBoxListFailed() {
    }

    /**
     * Registered on all five buttons but consumes nothing, so every touch still reaches the click
     * listener.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
    	return false;
    }
}
