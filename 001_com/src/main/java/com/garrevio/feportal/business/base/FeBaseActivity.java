/*
 * Hosts a subclass page inside a shared shell made of a status-bar strip, a toolbar with title,
 * back and right buttons, a pull-to-refresh container and a watermark layer. onCreate inflates
 * activity_base and places the layout from getLayoutId into the base container. It then runs
 * UIConfig to apply default colours and flags, and then attributeConfig, which overrides them from
 * the JSON string extra "param_extra"; because the later setter wins, that order decides what the
 * page looks like. After the first layout pass the watermark is added. Registered
 * FeActivityCallBackListener instances receive activity results, permission results and destroy,
 * while keyboard changes and executeJs are forwarded to the web container of baseViewGroup when it
 * is set.
 */
package com.garrevio.feportal.business.base;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.garrevio.feportal.R;
import com.garrevio.feportal.business.home.activity.MainActivity;
import com.garrevio.feportal.business.home.view.FePullRefreshLayout;
import com.garrevio.feportal.business.home.view.FirstDrawLayoutRoot;
import com.garrevio.feportal.component.jsapi.pdf.PDFWaterMarkView;
import com.garrevio.feportal.component.view.IconFontTextView;
import com.garrevio.feportal.component.widget.BaseViewGroup;
import com.garrevio.feportal.constant.FeConstant;
import com.garrevio.feportal.feInterface.FeWindowControl;
import com.garrevio.feportal.feInterface.IFirstDrawListener;
import com.garrevio.feportal.tools.UIContextHolder;
import com.garrevio.feportal.util.BackgroundManager;
import com.garrevio.feportal.util.FileUtil;
import com.garrevio.feportal.util.ImageUtil;
import com.garrevio.feportal.util.SoftKeyBoardListener;
import com.garrevio.feportal.util.SystemUtil;
import com.garrevio.feportal.util.UserInfoUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.gyf.immersionbar.ImmersionBar;
import com.qmuiteam.qmui.arch.QMUIActivity;
import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout;
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import shark.DimenUtil;
import shark.StatusBarUtil;

@QAPMInstrumented
public class FeBaseActivity extends QMUIActivity implements FeWindowControl, BackgroundManager.BackgroundListener {

  /**
   * Filled with the subclass layout in onCreate and cleared of its children in onDestroy.
   */
  public ViewGroup mContentView; //存放继承页面的容器
  /**
   * Last value given to setHideNav; UIConfig passes this field back in, so at that point it is
   * still false and the toolbar is shown.
   */
  private boolean isHideNav = false;
  private boolean isHideStateBar = false;
  protected ViewGroup navigationBar, mRootView;
  ImmersionBar mImmersionBar;
  /**
   * Last colour string passed to setStateBarColor, starting at white.
   */
  String mStateBarColor = "#FFFFFF";
  protected FePullRefreshLayout mPullRefreshLayout;
  boolean mEnablePullRefresh = false;
  /**
   * Only stored by attributeConfig and setPullRefreshCallback; nothing in this class reads it.
   */
  boolean mPullRefreshCallback = false;
  /**
   * Read by canDragBack and onKeyDown, so turning it off blocks both swipe-back and key handling.
   */
  boolean mEnableSwipeBack = true;
  /**
   * Keyed by a caller-chosen string, so registering under an existing key replaces the earlier
   * listener. HashMap iteration gives listeners no fixed notification order.
   */
  HashMap<String, FeActivityCallBackListener> feActivityCallBackListeners = new HashMap<>();
  /**
   * True for 400 ms after each onActivityResult; while it is set, dispatchTouchEvent drops every
   * touch.
   */
  boolean forbidTouch = false;
  /**
   * Created without a Looper argument, so it is bound to the thread that constructs the activity;
   * used to post onFirstDrawFinish.
   */
  private final Handler mUIHandler = new Handler();

  //来自于容器页面的数据
  protected BaseViewGroup baseViewGroup;


  /**
   * Lets helpers that are not activities receive this activity's result, permission and destroy
   * callbacks after registering with setFeActivityCallBackListener.
   */
  public interface FeActivityCallBackListener {
    void onActivityResult(Context context, int requestCode, int resultCode, @Nullable Intent data);

    void onRequestPermissionsResult(Context context, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

    void onDestroy();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Tracing starts before super.onCreate and is closed by activityCreateEndIns at the end of
    // this method, so the measurement covers the whole creation.
    QAPMTraceEngine.startTracing(getClass().getName());
    super.onCreate(savedInstanceState);
    //初始化布局
    mRootView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_base, null);
    // Both mRootView.findViewById and findViewById search this same tree afterwards.
    setContentView(mRootView);

    //初始化布局
    navigationBar = findViewById(R.id.activity_toolbar);
    mContentView = findViewById(R.id.id_base_container);
    FirstDrawLayoutRoot firstDrawLayoutRoot = findViewById(R.id.root_layout_two);

    // MATCH_PARENT in both directions so the subclass layout fills the container.
    final ViewGroup.LayoutParams rootContentLp = new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    // Inflating with a null parent drops the layout root's own LayoutParams, which is why
    // rootContentLp is passed explicitly. UIConfig then sets defaults and attributeConfig
    // overrides them from the intent.
    mContentView.addView(LayoutInflater.from(this).inflate(getLayoutId(), null), rootContentLp);

    //配置视图UI尺寸
    UIConfig();

    //设置属性
    attributeConfig(getIntent().getStringExtra("param_extra"));

    // 注册全局后台切换监听
    UIContextHolder.delegateApplication.getBackgroundManager().registerBackgroundListener(this);

    /**
     * 设置第一次渲染完成的监听
     */
    firstDrawLayoutRoot.setFirstDrawListener(new IFirstDrawListener() {

      @Override
      public void onFirstDrawFinish() {

      }

      @Override
      public void onFirstLayoutFinish() {
        // Posting defers the watermark to a later message on the UI thread instead of running it
        // inside the layout callback.
        mUIHandler.post(FeBaseActivity.this::onFirstDrawFinish);
      }

      @Override
      public void onFirstMeasureFinish() {

      }
    });
    FeConstant.switchHost();
    QAPMAppInstrumentation.activityCreateEndIns();
  }

  /**
   * Subclasses that override this must call super, or the watermark is not added.
   */
  protected void onFirstDrawFinish() {
    /**
     * 显示水印
     */
    addWaterMark();
  }

  /**
   * Builds a two-line text, a fixed first line followed by the user name, and adds a full-size
   * watermark view to id_water_mark_view. Each call adds another view, and the first-layout
   * callback calls it once.
   */
  void addWaterMark() {
    String waterMarkStr = "示例科技\n" + UserInfoUtil.getUserName();
    if (TextUtils.isEmpty(waterMarkStr)) {
      waterMarkStr = "示例科技\n";
    }
    PDFWaterMarkView pdfWaterMarkView = new PDFWaterMarkView(this);
    //设置水印
    pdfWaterMarkView.setWaterMark(waterMarkStr);
    //设置水印View布局
    RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT);
    // The view fills its parent in both directions.
    pdfWaterMarkView.setLayoutParams(rl);
    LinearLayout markViewParent = findViewById(R.id.id_water_mark_view);
    markViewParent.addView(pdfWaterMarkView);

  }


  /**
   * 原生页跳转H5传参处理
   *
   * @param attribute
   */
  public void attributeConfig(String attribute) {
    Log.i("TAG", "handle: extra" + attribute);
    // A null or empty extra leaves every default from UIConfig in place.
    if (!TextUtils.isEmpty(attribute)) {
      Gson gson = new Gson();
      // Malformed JSON makes Gson throw JsonSyntaxException, which is not caught here and leaves
      // onCreate.
      JsonObject extraObject = gson.fromJson(attribute, JsonObject.class);
      Log.i("TAG", "handle:extraObject " + extraObject.toString());

      // Each key is optional and applied in the order below. For example,
      // {"title":"Orders","hideNavigation":true} sets the title text and then hides the whole
      // toolbar.
      if (extraObject.has("title")) {
        String navTitle = extraObject.get("title").getAsString();
        setNavTitle(navTitle);
      }
      if (extraObject.has("setTitleFontSize")) {
        int setTitleFontSize = extraObject.get("setTitleFontSize").getAsInt();
        setNavTitleFontSize(setTitleFontSize);
      }
      if (extraObject.has("hideNavigation")) {
        boolean isHideNav = extraObject.get("hideNavigation").getAsBoolean();
        setHideNav(isHideNav);
      }
      if (extraObject.has("setStateBarColor")) {
        setStateBarColor(extraObject.get("setStateBarColor").getAsString());
      }
      if (extraObject.has("hideStateBar")) {
        setHideStateBar(extraObject.get("hideStateBar").getAsBoolean());
      }
      // When both keys are present, the image branch runs here and the else branch is skipped, but
      // the block that follows still applies the colour to the toolbar background and status bar.
      if (extraObject.has("setNavigationImage")) {
        setNavigationImage(extraObject.get("setNavigationImage").getAsString());
      } else if (extraObject.has("setNavigationColor")) {
        setNavigationBarColor(extraObject.get("setNavigationColor").getAsString());
        // The status-bar strip takes the same colour as the toolbar, so the two read as one band.
        setStateBarColor(extraObject.get("setNavigationColor").getAsString());
      }
      if (extraObject.has("setNavigationColor")) {
        String navigationColor = extraObject.get("setNavigationColor").getAsString();
        Log.i("TAG", "attributeConfig: " + navigationColor);
        setNavigationBarColor(navigationColor);
        setStateBarColor(navigationColor);
      }
      if (extraObject.has("navRightButtonImage")) {
        setNavRightButtonImage(extraObject.get("navRightButtonImage").getAsString());
      }
      if (extraObject.has("navRightButtonText")) {
        setNavRightButtonText(extraObject.get("navRightButtonText").getAsString());
      }
      //刷新
      if (extraObject.has("pullRefreshEnable")) {
        mEnablePullRefresh = extraObject.get("pullRefreshEnable").getAsBoolean();
        // Also switches the refresh layout on or off, not just the flag.
        setEnablePullRefresh(mEnablePullRefresh);
      }
      if (extraObject.has("pullRefreshCallBack")) {
        mPullRefreshCallback = extraObject.get("pullRefreshCallBack").getAsBoolean();
      }
      if (extraObject.has("swipeBackEnable")) {
        mEnableSwipeBack = extraObject.get("swipeBackEnable").getAsBoolean();
      }
      if (extraObject.has("stateBarTextColor")) {
        setStateBarTextColor(extraObject.get("stateBarTextColor").getAsString());
      }

      if (extraObject.has("titleColor")) {
        String titleColor = extraObject.get("titleColor").getAsString();
        // Empty strings are skipped because Color.parseColor throws IllegalArgumentException for
        // them. The same applies to any colour value here that is not a form such as "#RRGGBB".
        if (!TextUtils.isEmpty(titleColor)) {
          setTitleColor(extraObject.get("titleColor").getAsString());
        }
      }

      if (extraObject.has("navigationBackColor")) {
        // Despite the key name, this sets the colour of the back glyph. It runs after titleColor,
        // which also colours that glyph, so when both are given this value wins for the glyph.
        setNavigationLeftImage(extraObject.get("navigationBackColor").getAsString());
      }
      if (extraObject.has("navRightButtonTextColor")) {
        String btnTextColor = extraObject.get("navRightButtonTextColor").getAsString();
        if (!TextUtils.isEmpty(btnTextColor)) {
          setNavRightButtonTextColor(btnTextColor);
        }
      }

    }
  }

  /**
   * 设置页面的默认UI
   */
  protected void UIConfig() {
    // 默认白色背景，黑色字体
    StatusBarUtil.setStatusBarLightMode(this);
    // Sizes the strip to the system status-bar height so that the toolbar sits below the status
    // bar.
    ViewGroup stateView = mRootView.findViewById(R.id.id_state_bar);
    ViewGroup.LayoutParams layoutParams = stateView.getLayoutParams();
    layoutParams.height = ImmersionBar.getStatusBarHeight(this);
    stateView.setLayoutParams(layoutParams);

    //底部虚拟导航栏处理
    if (ImmersionBar.hasNavigationBar(this)) {
      // SystemUtil's value is treated as dp and converted to pixels for the bottom spacer.
      ViewGroup bottomNavView = mRootView.findViewById(R.id.id_bottom_nav_bar);
      ViewGroup.LayoutParams bottomNavLp = bottomNavView.getLayoutParams();
      bottomNavLp.height = DimenUtil.dp2px(this, SystemUtil.getNavigationBarHeight(this));
      bottomNavView.setLayoutParams(bottomNavLp);
    }


    //调整导航背景图的高度，将状态栏的高度加上
    final ViewGroup toolBar = mRootView.findViewById(R.id.activity_toolbar);
    ImageView navBarImage = mRootView.findViewById(R.id.id_nav_image);
    // Measured heights exist only once layout has run, so the resize waits for the first pre-draw
    // and the listener removes itself to run once. For example, a 72 px strip plus a 132 px
    // toolbar gives the background image a height of 204 px.
    toolBar.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
      @Override
      public boolean onPreDraw() {
        toolBar.getViewTreeObserver().removeOnPreDrawListener(this);
        ViewGroup.LayoutParams lp = navBarImage.getLayoutParams();
        lp.height = stateView.getMeasuredHeight() + toolBar.getMeasuredHeight();
        navBarImage.setLayoutParams(lp);
        // Returning true lets the current frame draw.
        return true;
      }

    });


    //导航右侧按钮事件添加
    findViewById(R.id.right_btn).setOnClickListener(this::clickNavRightButton);
    //默认下拉刷新不允许
    pullRefresh();
    //任务栈中有多个页面时，添加返回按钮
    showBackView();
    //添加软键盘监听事件，通知H5
    keyboardListener();
    //默认导航栏的配置
    setHideNav(isHideNav);
    // These defaults run inside onCreate before attributeConfig, so any matching key in the intent
    // extra replaces them.
    setEnablePullRefresh(false);
    setPullRefreshCallback(false);
    setEnableSwipeBack(true);
    // setStateBarColor re-initialises ImmersionBar on every call, including this one.
    setStateBarColor("#FFFFFF");
    setTitleColor("#000000");
    setNavigationLeftImage("#000000");
    setNavigationBarColor("#FFFFFF");
    setStateBarTextColor("dark");
  }

  /**
   * 设置下拉刷新
   */
  void pullRefresh() {
    // Must be assigned before setEnablePullRefresh is called, which UIConfig ensures by calling
    // this first.
    mPullRefreshLayout = mRootView.findViewById(R.id.pull_to_refresh);
    mPullRefreshLayout.setOnPullListener(new QMUIPullRefreshLayout.OnPullListener() {
      @Override
      public void onRefresh() {
        // Every pull is ended 500 ms after it starts; finishPullRefresh can end it sooner.
        mPullRefreshLayout.postDelayed(new Runnable() {
          @Override
          public void run() {
            mPullRefreshLayout.finishRefresh();
          }
        }, 500);
      }

      @Override
      public void onMoveRefreshView(int offset) {

      }

      @Override
      public void onMoveTarget(int offset) {

      }
    });
    // During onCreate the flag is still false here, so the layout starts disabled.
    if (!mEnablePullRefresh) {
      setEnablePullRefresh(false);
    }

  }

  /**
   * 展示导航栏返回按钮
   */
  void showBackView() {
    /**
     * 根据当前界面是否为任务栈中唯一页面来决定返回按钮的展示
     */
    ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
    // getRunningTasks(1) returns the task at the top of the stack. numActivities above 1 means
    // another activity lies beneath this one, so the back button is shown and wired to close;
    // otherwise it keeps its layout visibility.
    List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
    if (taskList.get(0).numActivities > 1) {
      //展示返回按钮
      View backView = mRootView.findViewById(R.id.toolbar_back);
      backView.setVisibility(View.VISIBLE);
      backView.setOnClickListener(view -> close());
    }
  }

  @Override
  public void onBackgroundStateChanged(boolean isMainProcess) {
    // Only logs; the listener registration in onCreate exists so that this callback is received.
    Log.i("TAG", "onBackgroundStateChanged: ");
  }

  @Override
  public void onDestroy() {
    // After the subclass views are removed, each registered listener is told of the destroy, and
    // the background listener added in onCreate is unregistered.
    super.onDestroy();
    if (mContentView != null)
      mContentView.removeAllViews();

    for (String key : feActivityCallBackListeners.keySet()) {
      if (feActivityCallBackListeners.get(key) != null) {
        feActivityCallBackListeners.get(key).onDestroy();
      }
    }
    // 注销监听
    UIContextHolder.delegateApplication.getBackgroundManager().unregisterBackgroundListener(this);
  }

  /**
   * Empty hook wired to right_btn in UIConfig; subclasses override it to react to taps.
   */
  public void clickNavRightButton(View view) {

  }

  /**
   * 子类自定义内容布局
   *
   * @return int
   */
  protected int getLayoutId() {
    // Default content used when a subclass does not override it.
    return R.layout.view_loading;
  }


  @Override
  protected void onRestart() {
    // Begin and end calls surround super so the measured span covers the framework work.
    QAPMAppInstrumentation.activityRestartBeginIns(getClass().getName());
    super.onRestart();
    QAPMAppInstrumentation.activityRestartEndIns();
  }

  @Override
  public void onResume() {
    QAPMAppInstrumentation.activityResumeBeginIns(getClass().getName());
    super.onResume();
    QAPMAppInstrumentation.activityResumeEndIns();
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

  @Override
  public boolean translucentFull() {
    // Tells QMUIActivity to use its full translucent mode, which the status-bar strip sizing in
    // UIConfig works alongside.
    return true;
  }

  public void setHideNav(boolean hideNav) {
    this.isHideNav = hideNav;
    if (isHideNav) {
      // GONE also frees the toolbar's layout space, not only its pixels.
      navigationBar.setVisibility(View.GONE);
      ViewGroup activityToolbarParent = findViewById(R.id.activity_toolbar_parent);
    } else {
      navigationBar.setVisibility(View.VISIBLE);
      ViewGroup activityToolbarParent = (ViewGroup) findViewById(R.id.activity_toolbar_parent);
    }
  }

  //隐藏状态栏
  public void setHideStateBar(boolean hideStateBar) {
    this.isHideStateBar = hideStateBar;
    ViewGroup stateView = mRootView.findViewById(R.id.id_state_bar);
    // GONE lets the content move up into the strip's space.
    stateView.setVisibility(hideStateBar ? View.GONE : View.VISIBLE);

  }

  public void setNavigationBarColor(String color) {
    // Throws IllegalArgumentException for a string that Color.parseColor cannot read.
    navigationBar.setBackgroundColor(Color.parseColor(color));
  }

  public void setNavigationImage(String path) {
    ImageView imageView = mRootView.findViewById(R.id.id_nav_image);
    imageView.setVisibility(View.VISIBLE);
    // The path is resolved through FileUtil.tmfOfflineFilePath before decoding, and the image view
    // is made visible first.
    Bitmap bitmap = ImageUtil.imageFromFile(FileUtil.tmfOfflineFilePath(this, path));
    imageView.setImageBitmap(bitmap);
  }

  /**
   * 页面左侧按钮
   *
   * @param color
   */
  public void setNavigationLeftImage(String color) {
    // The drawable is always the black back icon; the colour argument affects only the icon-font
    // glyph.
    ImageView leftImageView = findViewById(R.id.toolbar_back_image);
    leftImageView.setImageResource(R.drawable.nav_back_black);

    IconFontTextView leftTextView = mRootView.findViewById(R.id.id_nav_back_font);
    leftTextView.setText(R.string.ic_font_back);
    leftTextView.setTextColor(Color.parseColor(color));

  }

  public void setNavTitle(String navTitle) {
    TextView textView = findViewById(R.id.toolbar_title);
    textView.setText(navTitle);
  }

  public void setTitleColor(String color) {
    TextView textView = findViewById(R.id.toolbar_title);
    // Also recolours the back glyph, so whichever of this and setNavigationLeftImage runs last
    // sets the glyph colour.
    textView.setTextColor(Color.parseColor(color));

    TextView leftTextView = findViewById(R.id.id_nav_back_font);
    leftTextView.setTextColor(Color.parseColor(color));
  }

  public void setNavTitleFontSize(int fontSize) {
    TextView textView = findViewById(R.id.toolbar_title);
    // TextView.setTextSize with a single number uses sp units.
    textView.setTextSize(fontSize);
  }

  public void setEnablePullRefresh(boolean enablePullRefresh) {
    this.mEnablePullRefresh = enablePullRefresh;
    // Relies on pullRefresh having assigned mPullRefreshLayout.
    mPullRefreshLayout.setEnabled(enablePullRefresh);
  }

  public void setPullRefreshCallback(boolean pullRefreshCallback) {
    this.mPullRefreshCallback = pullRefreshCallback;
  }

  public void setEnableSwipeBack(boolean enableSwipeBack) {
    this.mEnableSwipeBack = enableSwipeBack;
  }

  public void setNavRightButtonImage(String path) {
    ImageView imageView = (ImageView) findViewById(R.id.toolbar_right_image);
    // An empty or null path returns before the image is made visible.
    if (TextUtils.isEmpty(path)) {
      return;
    }
    imageView.setVisibility(View.VISIBLE);
    // http and https URLs load through Glide with a placeholder; any other string is treated as an
    // offline file path resolved by FileUtil.
    if (path.startsWith("http://") || path.startsWith("https://")) {
      Glide.with(imageView)
          .load(path)
          .placeholder(R.drawable.default_icon)
          .into(imageView);
    } else {
      File file = new File(FileUtil.tmfOfflineFilePath(this, path));
      Glide.with(imageView)
          .load(file)
          .into(imageView);
    }

  }

  public void setNavRightButtonText(String text) {
    TextView textView = findViewById(R.id.toolbar_right_btn);
    textView.setText(text);
  }

  public void setNavRightButtonTextColor(String color) {
    TextView textView = findViewById(R.id.toolbar_right_btn);
    textView.setTextColor(Color.parseColor(color));
  }

  /**
   * 修改状态栏背景颜色
   *
   * @param color
   */
  public void setStateBarColor(String color) {
    mStateBarColor = color;
    // The system status bar is made transparent, so the colour shown comes from the id_state_bar
    // strip behind it.
    mImmersionBar = ImmersionBar.with(this);
    mImmersionBar.transparentStatusBar().init();
    FrameLayout statusBar = mRootView.findViewById(R.id.id_state_bar);
    statusBar.setBackgroundColor(Color.parseColor(color));
  }

  /**
   * 修改状态栏文字颜色
   *
   * @param state
   */
  public void setStateBarTextColor(String state) {
    // Only the exact string "dark" calls setStatusBarLightMode; null or any other value calls
    // setStatusBarDarkMode.
    if ("dark".equals(state)) {
      StatusBarUtil.setStatusBarLightMode(this);
    } else {
      StatusBarUtil.setStatusBarDarkMode(this);
    }
  }


  @Override
  public boolean canDragBack() {
    //允许滑动返回的处理，通过正向传参进行处理
    return mEnableSwipeBack;
  }


  @Override
  public void close() {
    // The isFinishing check stops a second finish call and its extra transition when close is
    // triggered twice.
    if (!this.isFinishing()) {
      this.finish();
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    // While forbidTouch is set, events are reported as unhandled without reaching any view.
    if (forbidTouch) {
      return false;
    }

    try {
      // The return value of super is ignored and the event is reported as handled. An
      // IllegalArgumentException thrown during dispatch is logged and reported as unhandled.
      super.dispatchTouchEvent(event);
      return true;
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
      return false;
    }
  }


  /**
   * 首页禁用返回键和HOME键
   *
   * @param keyCode
   * @param event
   * @return
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    QAPMActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
    ComponentName topActivity = null;
    ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
    if (rti != null && !rti.isEmpty()) {
      topActivity = rti.get(0).topActivity;
    }
    // Class.toString gives "class " followed by the full name, so stripping that prefix yields the
    // same string as getClassName on the top activity.
    String activityName = MainActivity.class.toString().replace("class ", "");
    if (topActivity != null && activityName.equals(topActivity.getClassName())) {
      // When MainActivity is on top, back is consumed and HOME shows a toast, and neither reaches
      // the default handling.
      if (keyCode == KeyEvent.KEYCODE_BACK) {
        return true;
      } else if (KeyEvent.KEYCODE_HOME == keyCode) {
        Toast.makeText(getApplicationContext(),
            "HOME 键已被禁用", Toast.LENGTH_SHORT).show();
        return true;
      }
    }

    // With swipe-back disabled, every key not handled above is consumed, so back does not close
    // the page.
    if (!mEnableSwipeBack) {
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void startActivity(Intent intent) {
    super.startActivity(intent);
    // Only this single-argument overload adds the slide transition.
    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
  }

  @Override
  public void finish() {
    super.finish();
    // Mirrors the transition in startActivity so that closing slides the other way.
    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

  }

  public void finishPullRefresh() {
    if (mPullRefreshLayout != null) {
      mPullRefreshLayout.finishRefresh();
    }
  }

  public int getNavHeight() {
    if (navigationBar.getHeight() == 0) {
      // Fallback while the bar has not been laid out and reports a height of 0.
      return 44;
    }
    return navigationBar.getHeight();
  }

  public int getStateBarHeight() {
    return ImmersionBar.getStatusBarHeight(this);
  }

  /**
   * 添加监听
   *
   * @param key
   * @param feActivityCallBackListener
   */
  public void setFeActivityCallBackListener(String key, FeActivityCallBackListener feActivityCallBackListener) {
    feActivityCallBackListeners.put(key, feActivityCallBackListener);
  }

  /**
   * 移除监听
   *
   * @param key
   */
  public void removeFeActivityCallBackListener(String key) {
    feActivityCallBackListeners.remove(key);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    for (String key : feActivityCallBackListeners.keySet()) {
      if (feActivityCallBackListeners.get(key) != null) {
        feActivityCallBackListeners.get(key).onActivityResult(FeBaseActivity.this, requestCode, resultCode, data);
      }
    }
    // After any result, touches are blocked for 400 ms through a delayed post on mRootView.
    forbidTouch = true;
    mRootView.postDelayed(() -> forbidTouch = false, 400);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    for (String key : feActivityCallBackListeners.keySet()) {
      if (feActivityCallBackListeners.get(key) != null) {
        feActivityCallBackListeners.get(key).onRequestPermissionsResult(FeBaseActivity.this, requestCode, permissions, grantResults);
      }
    }
  }

  /**
   * 软键盘监听回调到容器
   */
  void keyboardListener() {
    // Both callbacks send {"isShow": true or false} to the JS method "onSoftKeyBoardListener" and
    // ignore the keyboard height. Events are dropped while baseViewGroup is null.
    new SoftKeyBoardListener(this).setOnSoftKeyBoardChangeListener(new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
      @Override
      public void keyBoardShow(int height) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("isShow", true);
        if (baseViewGroup != null) {
          baseViewGroup.webContainer.nativeCallJs("onSoftKeyBoardListener", jsonObject);
        }
      }

      @Override
      public void keyBoardHide(int height) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("isShow", false);
        if (baseViewGroup != null) {
          baseViewGroup.webContainer.nativeCallJs("onSoftKeyBoardListener", jsonObject);
        }
      }
    });
  }


  public void executeJs(String method, JsonObject jsonObject) {
    // Calls made before baseViewGroup is set are silently dropped.
    if (baseViewGroup != null) {
      baseViewGroup.webContainer.nativeCallJs(method, jsonObject);
    }
  }
}
