/*
 * Runs a single controller that opens, tracks and closes overlay views inside a host Activity: a
 * web-page view, an image viewer, a framework view, a document reader and a simple page view, plus
 * the entry points for downloads. Each public start method builds a MiniqbBootParam and passes it
 * to execStartQBWeb, execHandleUrl, execHandleImages or execHandleFramework. Those check for an
 * Activity, create the shared static WindowManager once, build the view and report boot complete,
 * while URL loading and statistics are queued as after-boot or background tasks. The views, the
 * wrapper set by setHolder, the mutable HOME_PAGE and mCallback are shared state that later calls
 * read. releaseMemory tears the UI down and drops the instance.
 */
package com.tencent.mtt.miniqb.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import com.evlabex.tencent.common.http.Apn;
import com.evlabex.tencent.common.utils.LogUtils;
import com.evlabex.tencent.common.utils.StringUtils;
import com.evlabex.tencent.common.utils.UrlUtils;
import com.tencent.mtt.filereader.FileReaderView;
import com.tencent.mtt.filereader.QBUpGradeManager;
import com.tencent.mtt.miniqb.base.ui.AppPollingManager;
import com.tencent.mtt.miniqb.base.ui.BaseUiManager;
import com.tencent.mtt.miniqb.base.ui.Framework.MiniqbFramework;
import com.tencent.mtt.miniqb.base.ui.ImageScanView;
import com.tencent.mtt.miniqb.base.ui.MidPageFrameParent;
import com.tencent.mtt.miniqb.base.ui.MidPageView;
import com.tencent.mtt.miniqb.base.ui.RotateScreenManager;
import com.tencent.mtt.miniqb.base.ui.addressbar.AddressSearchController;
import com.tencent.mtt.miniqb.base.ui.jsextension.JsMiniQBExtensions;
import com.tencent.mtt.miniqb.base.ui.menu.BrowserMenu;
import com.tencent.mtt.miniqb.base.ui.multiwindow.MultiWindowController;
import com.tencent.mtt.miniqb.base.ui.web.extensions.MiniQBWebProxyController;
import com.tencent.mtt.miniqb.base.ui.web.extensions.SecondaryWebviewManager;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.stat.MiniQbLoginManager;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.mtt.miniqb.basemodule.ui.MttToaster;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.TBSListDialog;
import com.tencent.mtt.miniqb.basemodule.ui.notification.NotificationBar;
import com.tencent.mtt.miniqb.basemodule.utils.FileUtils;
import com.tencent.mtt.miniqb.basemodule.utils.PackageUtils;
import com.tencent.mtt.miniqb.basemodule.utils.TimeCostLogUtils;
import com.tencent.mtt.miniqb.download.business.DetailPageDetector;
import com.tencent.mtt.miniqb.download.business.DownloadBussinesController;
import com.tencent.mtt.miniqb.download.business.DownloadInfo;
import com.tencent.mtt.miniqb.download.business.DownloadManager;
import com.tencent.mtt.miniqb.download.business.DownloadView;
import com.tencent.mtt.miniqb.download.business.QBDownloadSheet;
import com.tencent.mtt.miniqb.download.business.qb.QBDownloadManager;
import com.tencent.mtt.miniqb.download.engine.mtt.base.utils.DLFileUtils;
import com.tencent.mtt.miniqb.framework.MiniqbBootManager;
import com.tencent.mtt.miniqb.framework.MiniqbBootParam;
import com.tencent.mtt.miniqb.framework.MiniqbBootParamBuilder;
import com.tencent.mtt.miniqb.log.DebugLog;
import com.tencent.mtt.miniqb.log.LogManager;
import com.tencent.mtt.miniqb.utils.MiniQbInfoUtils;
import com.tencent.mtt.miniqb.utils.QBUrlUtils;
import com.tencent.mtt.simpleqb.SimpleQbView;
import com.tencent.smtt.export.external.interfaces.IX5WebSettings;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

@SuppressLint({"NewApi"})
public class MidPageController
{
  // Function codes are plain strings. The "05xx" reader codes come in pairs linked by getFuncId,
  // so FILEREADER_MENU_UPDATEFILE "0521" maps to FILEREADER_MENU_UPDATEFILE_QB "0501".
  public static final String BLOCK_DIALOG = "0105";
  public static final String DOWNLOAD_DETAIL_TIPS = "0204";
  public static final String DOWNLOAD_DOWNLOAD_NOT_APK = "0205";
  public static final String DOWNLOAD_MY_FILE = "0203";
  public static final String DOWNLOAD_OPEN_NOT_APK = "0201";
  private static final String ENTRYID_KEY = "entryId";
  public static final String EXIT_MIDPAGE_HAVE_DOWNLOADING = "0206";
  // Channel ids are kept as strings. FILEREADER_DOCX_SEARCH_CHANNELID and
  // FILEREADER_DOC_SEARCH_CHANNELID share the same value "11255", so they cannot be told apart.
  public static final String FILEREADER_COMPRESS_CHANNELID = "11825";
  public static final String FILEREADER_DOCX_EDIT_CHANNELID = "11263";
  public static final String FILEREADER_DOCX_EDIT_DOWNLOAD = "0531";
  public static final String FILEREADER_DOCX_SEARCH_CHANNELID = "11255";
  public static final String FILEREADER_DOC_EDIT_CHANNELID = "11383";
  public static final String FILEREADER_DOC_SEARCH_CHANNELID = "11255";
  public static final String FILEREADER_DOC_SEARCH_DOWNLOAD = "0524";
  public static final String FILEREADER_DOC_SEARCH_DOWNLOAD_QB = "0514";
  public static final String FILEREADER_EPUB_READMODE_DOWNLOAD = "0529";
  public static final String FILEREADER_EPUB_READMODE_DOWNLOAD_QB = "0515";
  public static final String FILEREADER_MENU_UPDATEFILE = "0521";
  public static final String FILEREADER_MENU_UPDATEFILE_QB = "0501";
  public static final String FILEREADER_MENU_UPDATEQB_CHANNELID = "11258";
  // Some pairs hold the same value in both members, for example "0506" here and "0505", "0507",
  // "0508" and "0503" elsewhere, and getFuncId maps each of those codes to itself.
  public static final String FILEREADER_PAGE_END_AD = "0506";
  public static final String FILEREADER_PAGE_END_AD_QB = "0506";
  public static final String FILEREADER_PDF_DISPLAY_CHANNELID = "11257";
  public static final String FILEREADER_PDF_DISPLAY_DOWNLOAD = "0526";
  public static final String FILEREADER_PDF_DISPLAY_DOWNLOAD_QB = "0513";
  public static final String FILEREADER_PDF_OUTLINE_CHANNELID = "11260";
  public static final String FILEREADER_PDF_OUTLINE_DOWNLOAD = "0527";
  public static final String FILEREADER_PDF_OUTLINE_DOWNLOAD_QB = "0510";
  public static final String FILEREADER_PPTX_EDIT_CHANNELID = "11264";
  public static final String FILEREADER_PPTX_EDIT_DOWNLOAD = "0530";
  public static final String FILEREADER_PPT_PLAY_CHANNELID = "11259";
  public static final String FILEREADER_PPT_PLAY_DOWNLOAD = "0525";
  public static final String FILEREADER_PPT_PLAY_DOWNLOAD_QB = "0512";
  public static final String FILEREADER_RECENT_ALL_FILE = "0505";
  public static final String FILEREADER_RECENT_ALL_FILE_QB = "0505";
  public static final String FILEREADER_SILENT_DOWNLOAD_POPUP = "0507";
  public static final String FILEREADER_SILENT_DOWNLOAD_POPUP_QB = "0507";
  public static final String FILEREADER_THIRD_PARTY_OPEN = "0520";
  public static final String FILEREADER_THIRD_PARTY_OPEN_QB = "0509";
  public static final String FILEREADER_THIRD_UPDATEQB_CHANNELID = "11266";
  public static final String FILEREADER_TXT_READMODE_CHANNELID = "11262";
  public static final String FILEREADER_TXT_READMODE_DOWNLOAD = "0528";
  public static final String FILEREADER_TXT_READMODE_DOWNLOAD_QB = "0511";
  public static final String FILEREADER_UNSUPPORT_FILE = "0508";
  public static final String FILEREADER_UNSUPPORT_FILE_QB = "0508";
  public static final String FILEREADER_XLSX_DOUBLE_CLICK_CHANNELID = "11261";
  public static final String FILEREADER_XLSX_EDIT_CHANNELID = "11256";
  public static final String FILEREADER_XLS_CLICK = "0503";
  public static final String FILEREADER_XLS_CLICK_QB = "0503";
  public static final String FILEREADER_XLS_DOUBLE_CLICK = "0522";
  public static final String FILEREADER_XLS_DOUBLE_CLICK_QB = "0504";
  public static final String FILEREADER_XLS_EDIT_CHANNELID = "11382";
  public static final String FILEREADER_XLS_TOOLBAR = "0523";
  public static final String FILEREADER_XLS_TOOLBAR_QB = "0502";
  // Holds the same value as the literal that execStartQBWeb replaces with MINIQB_HOME_PAGE before
  // loading.
  private static final String FULL_QB_HOME_URL = "qb://home";
  public static final String GLOABL_PUSH_TIPS = "0104";
  public static final String LONG_CLICK_SAVEWEB = "0102";
  public static final String LONG_CLICK_TOOLBOX = "0103";
  public static final String MENU_EXIT_MINIQB = "0107";
  public static final String MENU_UPDATE = "0101";
  private static final String MINIQB_BOOT_TAG = "MINIQB_BOOT_TAG";
  public static final String MINIQB_FEATURE_ID = "MiniQB";
  public static final String MINIQB_HOME_DOWNLOADQB_BANNER = "http://res.portal.example/tbs/miniqb/portal/img/banner.png";
  public static final String MINIQB_HOME_HOST = "home.portal.example";
  public static final String MINIQB_HOME_PAGE_URL = "http://res.portal.example/tbs/miniqb/redirect.html";
  public static final String MINIQB_HOME_PAGE_URL_NODE = "https://home.portal.example/node/";
  public static final String MINIQB_HOME_URL_REDIRECT = "http://res.portal.example/tbs/miniqb/redirect.html";
  // interceptStartMiniqb checks for this prefix, using its own copy of the literal, so a change
  // here must be made there as well.
  private static final String MINIQB_JS_CALL_DOWNLOADQB_URL = "miniqb://javascript/downloadQB";
  public static final String MTT_QBFILE_PACKAGENAME = "com.tencent.FileManager";
  public static final String MTT_QB_PACKAGENAME = "com.tencent.mtt";
  public static final String MULTI_WINDOW = "0106";
  public static final String READ_IN_QB = "0108";
  // Holds the same key that the background task in initMiniqbUI reports as a literal on every web
  // launch.
  private static final String STAT_KEY_OPEN_MIDPAGE = "AATZ2";
  private static final int WEB_PAGE_FROM_ARTICLE = 1;
  private static final int WEB_PAGE_FROM_VIDEO = 2;
  // releaseMemory sets this to null, so the next getInstance builds a fresh controller with reset
  // instance fields. The static fields below are not reset by that.
  private static MidPageController mInstance = null;
  public static Bitmap mBanner = null;
  public static MidPageView mMidPage = null;
  // Created lazily by the first UI init on any path and then reused by all paths. releaseMemory
  // sets it to null, which is why the deferred tasks check it for null before use.
  private static WindowManager mWindowManager;
  // Created by setHolder. Every delegate further down returns a default value (false, "", 0 or
  // null) while it is still null.
  private static MidPageWebViewWrapper mMidPageWebViewWrapper = null;
  // Application context taken from the most recent setHolder or start call. The install checks and
  // the shortcut statistics read it, and it is null until one of those calls has run.
  public static Context sContext;
  public static String MINIQB_EXIT_BROADCAST_PERMISSION_DESC = "com.tencent.qqsecure.INNER_BROCAST";
  public static String MINIQB_EXIT_BROADCAST_ACTION_DESC = "qqpimsecure.action.miniqb.exit";
  // Entry URL of the last web launch, set in initMiniqbUI. callQBActivity, getEntryUrl and the
  // background statistics task read it.
  private String mAdsUrl = null;
  // Receives the status strings "openMiniQb", "fileReaderOpened", "fileReaderClosed" and
  // "closeMiniQb". Each launch replaces it, and onFileReaderViewClosed clears it after sending.
  private ValueCallback<String> mCallback = null;
  public boolean mCanPopInstDlg = true;
  public boolean mIsDownloadQB = false;
  public boolean mCanPopInstDlgOnPagefinished = true;
  public FileReaderView mReaderView = null;
  public SimpleQbView mSqbView = null;
  // Starts true, and only resetCalledByAppStatus changes it (to false). No path sets it back.
  public boolean mCalledByApp = true;
  private String mDexPath = null;
  // Debounce state for shouldIgnoreCall: the key and the elapsed-realtime timestamp of the last
  // counted call from the one watched package.
  private String mLastCallKey = "";
  private long mLastCallTime = -1L;
  // The boot parameters of the last launch that went past validation. Local-file calls that are
  // answered by doParams leave it unchanged.
  private MiniqbBootParam mBootParam = null;
  // Set only by the JSON form of startQBWeb and cleared by setHasCloseMiniqbOnDowloadDismiss. It
  // matters only when the boot parameters are download-only.
  private boolean mCloseMiniqbOnDownloadDismiss = false;
  // Holds a local-file launch's callback until showFileReaderView moves it into mCallback, so the
  // reader's open and close notifications reach that caller.
  private ValueCallback<String> mPendingReaderCallback = null;
  private boolean mHasPendingReaderCallback = false;
  FrameLayout mRootView = null;

  // execHandleUrl rewrites this on every web launch. The two finals below copy its initial value
  // when the class loads, so they keep the bare URL after it changes, e.g. HOME_PAGE becomes
  // "...redirect.html?channlID=a.b&posID=6" while QB_HOME_PAGE stays "...redirect.html".
  public static String HOME_PAGE = "http://res.portal.example/tbs/miniqb/redirect.html";
  public static final String QB_HOME_PAGE = HOME_PAGE;
  public static final String MINIQB_HOME_PAGE = HOME_PAGE;

  // Entry id reported by showFileReaderView for reader launches. It is not one of the enum
  // ordinals, which run from 0 to 15.
  public static int POSITION_ID_OPEN_MINIQB_FILEREADER = 35;
  // Static views set by startMiniQBFramework and startMiniQBWithImages. closeMiniqbFramework and
  // closeImageScanPage close them and set them to null.
  public static MiniqbFramework mMiniqbFramework;
  public static ImageScanView mImageScanView;

  // Private, so getInstance is the only way to obtain the controller.
  private MidPageController()
  {
  }

  // Scans lst case-insensitively and returns lstQb at the same index, e.g. "0527" is at index 9
  // and returns "0510". A code that is not in lst is returned unchanged, and a null funcId throws
  // at equalsIgnoreCase.
  public static String getFuncId(String funcId)
  {
    String[] lst = { "0521", "0523", "0503", "0522", "0505", "0506", "0507", "0508", "0520", "0527", "0528", "0525", "0526", "0524", "0529" };
    String[] lstQb = { "0501", "0502", "0503", "0504", "0505", "0506", "0507", "0508", "0509", "0510", "0511", "0512", "0513", "0514", "0515" };
    for (int i = 0; ; i++)
    {
      if (i >= lst.length)
        break;
      if (funcId.equalsIgnoreCase(lst[i]))
      {
        funcId = lstQb[i];
        break;
      }
    }
    return funcId;
  }

  // Lazy creation under the class lock. After releaseMemory has set mInstance to null, the next
  // call builds a new controller.
  public static synchronized MidPageController getInstance()
  {
    if (mInstance == null)
      mInstance = new MidPageController();
    return mInstance;
  }

  // Matching is by prefix, so HOME_PAGE with its channlID/posID query added still counts as the
  // home page. Null or empty input gives false.
  public static boolean isCurrentHomePage(String url)
  {
    boolean isHomePageUrl = false;
    if ((!TextUtils.isEmpty(url)) && ((url.startsWith("http://res.portal.example/tbs/miniqb/redirect.html")) || (url.startsWith("https://home.portal.example/node/"))))
      isHomePageUrl = true;
    return isHomePageUrl;
  }

  // Returns false until setHolder has created the wrapper.
  public boolean isM57BlinkCore()
  {
    if (mMidPageWebViewWrapper != null)
      return mMidPageWebViewWrapper.isM57Blink();
    return false;
  }

  // Sends the closed notice once and drops the callback, so a later open or close reaches nobody
  // until a new launch sets mCallback again.
  public void onFileReaderViewClosed()
  {
    if (this.mCallback != null)
    {
      this.mCallback.onReceiveValue("fileReaderClosed");
      this.mCallback = null;
    }
  }

  // Unlike the closed notice, this keeps the callback so that the close can still be reported
  // later.
  public void onFileReaderViewOpen()
  {
    if (this.mCallback != null)
      this.mCallback.onReceiveValue("fileReaderOpened");
  }

  // The order matters. The callback hears "closeMiniQb" while the views still exist, the proxy
  // state is restored before the views are released, and mInstance is set to null so getInstance
  // starts over. The UI helper singletons are cleared, and one statistic records whether the
  // download had finished.
  public synchronized void releaseMemory()
  {
    Log.d("MINIQBfile", "releaseMemory");
    if (this.mCallback != null)
    {
      this.mCallback.onReceiveValue("closeMiniQb");
    }
    if (mWindowManager != null)
    {
      mWindowManager.releaseMemory();
      mWindowManager = null;
    }
    MiniQBWebProxyController.getInstance().restoreProxyState();
    if (mMidPage != null)
    {
      mMidPage.releaseMemory();
      mMidPage = null;
    }
    mBanner = null;
    mInstance = null;
    BaseUiManager.releaseMemory();
    BrowserMenu.releaseMemory();
    MultiWindowController.releaseMemory();
    AddressSearchController.releaseMemory();
    RotateScreenManager.releaseMemory();
    NotificationBar.releaseMemory();
    MidPageFrameParent.BitmapPool.clear();
    TBSStatManager statMgr = TBSStatManager.getInstance();
    // Returns early so that only one of the two keys is reported: AATQB74 when the download has
    // finished, otherwise AATQB75.
    if (QBDownloadManager.getInstance().isQBDownloaded())
    {
      statMgr.userBehaviorStatistics("AATQB74");
      return;
    }
    statMgr.userBehaviorStatistics("AATQB75");
  }

  public void removeSelectionView()
  {
  }

  // The wrapper is built from the first class loader only. Later calls update sContext and
  // mDexPath but keep the existing wrapper.
  public void setHolder(Context cx, DexClassLoader dex, String path)
  {
    if (mMidPageWebViewWrapper == null)
      mMidPageWebViewWrapper = new MidPageWebViewWrapper(dex);
    sContext = cx.getApplicationContext();
    this.mDexPath = path;
  }

  public MidPageWebViewWrapper getMidPageWrapper()
  {
    return mMidPageWebViewWrapper;
  }

  public String getDexPath()
  {
    return this.mDexPath;
  }

  // True only when the URL's "ad_params" value starts with "gdt|" or "gtd,", e.g. "gdt|123" gives
  // true and "gdt,123" gives false. This relies on getWxParamFormUrl returning a map that is not
  // null.
  public boolean isAdsUrl(String url)
  {
    boolean isAds = false;
    if (!TextUtils.isEmpty(url))
    {
      Map<String, String> wxParam = QBUrlUtils.getWxParamFormUrl(url);
      if (!TextUtils.isEmpty(wxParam.get("ad_params")))
      {
        String adKey = wxParam.get("ad_params");
        if ((!TextUtils.isEmpty(adKey)) && ((adKey.startsWith("gdt|")) || (adKey.startsWith("gtd,"))))
          isAds = true;
      }
    }
    return isAds;
  }

  // Shows the night full-screen toast only when execStartQBWeb returned 0. On any error code the
  // caller gets the code without a toast.
  public int startQBWebWithNightFullscreenMode(Context context, String url, int positionID)
  {
    MiniqbBootParamBuilder builder = new MiniqbBootParamBuilder();
    MiniqbBootParam bootParam = builder.
                    setEntryUrl(url).setEntryId(positionID).
                    setFullScreen(true).setNightMode(true).build();
    int ret = execStartQBWeb(url, context, bootParam, null);
    if (ret == 0)
      MttToaster.show(TESResources.getString("miniqb_enter_full_night_mode"), 0);
    return ret;
  }

  // Turns a web download event into a DownloadInfo and starts the download flow. It returns at
  // once without a context, and also for a non-Activity context, because the UI needs a host
  // Activity.
  public void onDownloadStart(Context context, String url, String method, byte[] postData, String userAgent, String contentDisposition, String mimetype, long contentLength, String referUrl, String urlBeforeRedirect)
  {
    if (null == context)
      return;
    if (!(context instanceof Activity))
    {
      Log.e("startminiqb", "context must be Activity");
      return;
    }
    BaseUiManager.getInstance().setHostActivity(context);
    // Both the URL and an empty or bare-home referer are replaced by the current decorated
    // HOME_PAGE.
    if (MINIQB_HOME_PAGE.equals(url))
      url = HOME_PAGE;
    if ((MINIQB_HOME_PAGE.equals(referUrl)) || (TextUtils.isEmpty(referUrl)))
      referUrl = HOME_PAGE;
    LogUtils.d("debugDowload-Dev", "onDownloadStart");
    String finalUrl = url;
    DownloadInfo info = new DownloadInfo();
    info.originalUrl = urlBeforeRedirect;
    info.url = finalUrl;
    String fileName = FileUtils.fixIllegalPath(UrlUtils.guessFileName(finalUrl, contentDisposition, mimetype));
    info.fileName = fileName;
    info.fileSize = contentLength;
    info.referer = referUrl;
    info.mimeType = mimetype;
    info.fromWhere = 4;
    String fileSize;
    // For POST requests a flag bit is set on the info and the body is kept as a string built with
    // the platform default charset. An empty body leaves postData unset.
    if ((!TextUtils.isEmpty(method)) && (method.equalsIgnoreCase("post")))
    {
      info.flag |= 131072;
      if ((postData != null) && (postData.length > 0))
        info.postData = new String(postData);
    }
    // A length of 0 means the size is unknown, so the localized "unknown size" text replaces "0".
    fileSize = StringUtils.getSizeString(info.fileSize);
    if (info.fileSize == 0L)
      fileSize = TESResources.getString("x5_midpage_download_file_size_unknown_des", "string");
    startDownloadBussiness(context, referUrl, fileName, info, fileSize);
    // The install block dialog is removed only after the download flow has started.
    WindowManager manager = getInstance().getWindowManager();
    if (manager != null)
      manager.removeInstBlockDlg();
  }

  // If no middle page is showing, one is opened on the referer URL with the DOWNLOAD position
  // first, and the download then goes to the detail-page path or the direct path.
  public void startDownloadBussiness(Context context, String referUrl, String fileName, final DownloadInfo info, final String strFileSize)
  {
    // The window type is read before handleAdsUrl can replace mMidPage, so it reflects the page
    // the download came from. It stays 0 when there was no page.
    int startFromWindowType = 0;
    if (mMidPage != null)
      startFromWindowType = mMidPage.getCurrentWindowType();
    if (!isMidPageExist())
    {
      handleAdsUrl(context, null, referUrl, false, null, POSITION_ID_OPEN_MINIQB.POSITION_ID_OPEN_MINIQB_DOWNLOAD.ordinal());
      TBSStatManager.getInstance().userBehaviorStatistics("AZTQB14");
    }
    // Window type 1 tries a market detail page first. Any other type downloads directly.
    if (startFromWindowType == 1)
      startDownloadFetchDetailPage(context, fileName, info, strFileSize);
    else
      startDownloadWithDownloadInfo(context, info, fileName, strFileSize);
  }

  // On success the detail URL opens in the current window. On failure it falls back to the direct
  // download. Both results are posted to the root view's thread.
  private void startDownloadFetchDetailPage(Context context, String fileName, DownloadInfo info, String strFileSize)
  {
    LogUtils.d("jsapi-detail", "fetch:" + info.url);

    DownloadBussinesController controller = new DownloadBussinesController(context);
    controller.openMarketDetailpage(fileName, info, strFileSize,
            new DetailPageDetector.OpenMarketDetailPageCallback() {
              @Override
              public void doSuc(final Context detailContext, String detailPage) {
                final String detailUrl = detailPage;

                LogUtils.d("jsapi-detail", "doSuc:" + detailUrl);
                // If the root view is null the result is dropped: no page opens and no download
                // starts.
                if(BaseUiManager.getInstance().getRootView() != null)
                  BaseUiManager.getInstance().getRootView().post(new Runnable() {
                    @Override
                    public void run() {
                      // The window manager may have been released before the posted task runs, so
                      // it is checked at run time.
                      if(mWindowManager != null)
                        mWindowManager.openUrlInCurrentWindow(detailUrl,
                                detailContext);
                    }
                  });
              }

              @Override
              public void doFail(final Context failContext, final String failFileName, final DownloadInfo failInfo,
                                 final String failFileSize) {
                LogUtils.d("jsapi-detail", "doFail:" + failInfo.url);
                if(BaseUiManager.getInstance().getRootView() != null)
                  BaseUiManager.getInstance().getRootView().post(new Runnable() {
                    @Override
                    public void run() {
                      startDownloadWithDownloadInfo(failContext, failInfo,
                              failFileName, failFileSize);
                    }
                  });
              }
            });
  }
  // Sets the safety dialog mode. A non-APK file gets 1. An APK gets the business type from
  // P1Check, and mode 2 when that type is 1, otherwise mode 0.
  private void startDownloadWithDownloadInfo(Context context, DownloadInfo info, String fileName, String strFileSize)
  {
    int mShowSafetyDialogRightNow = 0;
    int downloadBussinessType = 0;

    if (DLFileUtils.isApkType(fileName))
    {
      downloadBussinessType = QBDownloadSheet.P1Check(info);
      if (downloadBussinessType == 1)
        mShowSafetyDialogRightNow = 2;
    }
    else
    {
      mShowSafetyDialogRightNow = 1;
    }
    // The download view is shown before the business controller starts, using the same context.
    new DownloadView(context).show();

    DownloadBussinesController controller = new DownloadBussinesController(context);
    controller.startDownloadBussiness(downloadBussinessType, mShowSafetyDialogRightNow, info, strFileSize);
  }

  // Uses a boot parameter built from the URL alone, with no callback.
  public int startQBWeb(Context context, String url)
  {
    MiniqbBootParam mbp = new MiniqbBootParam(url);
    return execStartQBWeb(url, context, mbp, null);
  }

  // args is a JSON object string. When it is empty or parses to no entries, the bare home page is
  // launched with only the "from" tag.
  public int startQBWeb(Context context, final String from, String args)
  {
    LogUtils.d("MINIQB_BOOT_TAG", "MidPageController startQBWeb: context=" + context + ", from=" + from + ", args=" + args);
    Log.e("startminiqb", "jsapi startQBWeb url: " + args);
    String url = MidPageController.MINIQB_HOME_PAGE;
    MiniqbBootParam bootParam;
    if (TextUtils.isEmpty(args))
    {
      bootParam = new MiniqbBootParam(null, url, from);
    }
    else
    {
      HashMap<String, String> paramMap = MiniqbBootParam.jsonToMap(args);
      if ((paramMap == null) || (paramMap.isEmpty()))
      {
        bootParam = new MiniqbBootParam(null, url, from);
      }
      else
      {
        bootParam = new MiniqbBootParam(paramMap, url, from);
      }
    }

    // Set on every call through this overload, before the outcome is known.
    // shouldCloseMiniqbOnDowloadDismiss reads it.
    mCloseMiniqbOnDownloadDismiss = true;

    // The entry URL comes from the boot parameter, so a URL in the JSON map can replace the
    // home-page default.
    return execStartQBWeb(bootParam.getEntryUrl(), context, bootParam, null);
  }

  public int startQBWeb(Context context, String url, String from, Map<String, String> args)
  {
    MiniqbBootParam bootParam = new MiniqbBootParam(args, url, from);
    return execStartQBWeb(url, context, bootParam, null);
  }

  public int startQBWeb(Context context, String url, String from, Map<String, String> args, ValueCallback<String> callback)
  {
    Log.e("miniqb", "midpageController::startQBWeb params = " + url + ", " + args);
    DebugLog.log("miniqb", "startQBWeb, url=%s", new Object[] { url });
    MiniqbBootParam bootParam = new MiniqbBootParam(args, url, from);
    return execStartQBWeb(url, context, bootParam, callback);
  }

  // Reports failures both ways: the callback gets -1 and the method returns 1001 when there is no
  // Activity. Success returns 0 from execHandleFramework.
  public int startMiniQBFramework(Context context, String from, int featureId, Bundle bundle, ValueCallback<Integer> callback)
  {
    if ((context == null) || (!(context instanceof Activity)))
    {
      LogUtils.d("MINIQB_BOOT_TAG", "execStartQBWeb: context is null, or not an Activity ");
      LogManager.logL1(28001, "context=%s", new Object[] { context });
      if (callback != null)
        callback.onReceiveValue(Integer.valueOf(-1));
      return 1001;
    }
    Log.d("miniqb","startMiniQBFramework");

    MiniqbBootParamBuilder paramBuilder = new MiniqbBootParamBuilder();

    MiniqbBootParam bootParam = paramBuilder.setEntryId(featureId).
            setFromWhere(from).
            setFrameworkParam(bundle).
            build();

    // sContext is set before the framework is built so that the after-boot statistics can read the
    // host package.
    sContext = context.getApplicationContext();

    mBootParam = bootParam;

    // The comparison ignores case, so "ShortIcon" also gets the SHORTICON ordinal 6 as its entry
    // id.
    if (StringUtils.isStringEqualsIgnoreCase("shorticon", bootParam.getFromWhere()))
      bootParam.setEntryId(POSITION_ID_OPEN_MINIQB.POSITION_ID_OPEN_MINIQB_SHORTICON.ordinal());
    int ret = execHandleFramework(context, null, bootParam, callback);

    // On any non-zero code the after-boot statistics are not queued.
    if (ret != 0)
    {
      LogUtils.d("MINIQB_BOOT_TAG", "handleAdsUrl returns: " + ret + ", do not continue");
    }
    else
    {
      AppPollingManager.getInstance().setAllowAutoDestoryStatus(bootParam.getAllowAutoDestroy());
      final MiniqbBootParam constantBootParam = bootParam;
      // The statistics run after boot off the UI thread: the launch stat key if there is one, a
      // shortcut stat, and one of two keys depending on whether the download has finished.
      MiniqbBootManager.getInstance().addAfterBootTasks(new MiniqbBootManager.BootTasks() {
        @Override
        public void run() {
          String statKey = constantBootParam.getMiniqbBootStatKey();
          if (!TextUtils.isEmpty(statKey))
            TBSStatManager.getInstance().userBehaviorStatistics(statKey);
          // This comparison is case-sensitive, unlike the entry-id check, so only the exact
          // lowercase "shorticon" adds the caller-package stat.
          if (StringUtils.isStringEqual("shorticon", constantBootParam.getFromWhere())) {
            String callerAppName = "unknown";
            try {
              // Reports the host app's package name, or "unknown" if sContext cannot supply it.
              callerAppName = sContext.getApplicationInfo().packageName;
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }
            TBSStatManager.getInstance().userBehaviorStatistics("AZTQB12_" + callerAppName);
          }

          TBSStatManager.getInstance().userBehaviorStatistics("AATQB40");
          QBDownloadManager manager = QBDownloadManager.getInstance();
          if(manager.isQBDownloaded())
            TBSStatManager.getInstance().userBehaviorStatistics("AWTQB37");
          else
            TBSStatManager.getInstance().userBehaviorStatistics("AWTQB38");
        }

        @Override
        public boolean runOnUIThread() {
          return false;
        }
      }
      );
    }
    return ret;
  }

  // Codes: 0 on success; 1001 with callback -2 when there is no Activity or no boot parameter; -1
  // with callback -3 when the framework throws while starting. Each call creates a new static
  // MiniqbFramework in place of the previous one.
  private int execHandleFramework(Context context, Object set, MiniqbBootParam bootParam, ValueCallback<Integer> callback)
  {
    System.currentTimeMillis();
    LogUtils.d("MINIQB_BOOT_TAG", "MidPageController execHandleImages:   bootParam= [" + bootParam + "]");
    int i = 0;
    if ((context != null) && ((context instanceof Activity)) && (bootParam != null))
    {
      BaseUiManager.getInstance().setHostActivity(context);

      try {
        if (mWindowManager == null)
          mWindowManager = new WindowManager(context);
        // Boot complete is reported only when initUI returns without throwing.
        mMiniqbFramework = new MiniqbFramework(context);
        mMiniqbFramework.initUI(bootParam.getEntryId(), bootParam.getMiniqbFrameworkBundle(), callback);
        notifyMiniqbBootComplete(bootParam.getFromWhere());
      }
      catch (Exception e) {
        e.printStackTrace();
        if (callback != null)
          callback.onReceiveValue(Integer.valueOf(-3));
        i = -1;
      }
    }
    else
    {
      LogUtils.e("MINIQB_BOOT_TAG", "execHandleUrl: context must be Activity");
      LogManager.logL1(28001, "context=%s", new Object[] { String.valueOf(context) });
      if (callback != null)
        callback.onReceiveValue(Integer.valueOf(-2));
      i = 1001;
    }
    return i;
  }

  // Same flow as the framework launcher but builds the image viewer. The caller gets 1001 for a
  // bad context and otherwise the code from execHandleImages.
  public int startMiniQBWithImages(Context context, Map<String, Bitmap> dic, Map<String, Boolean> mapAimation, Map<String, byte[]> mapResource, int from, String httpRefer)
  {
    if ((context == null) || (!(context instanceof Activity)))
    {
      LogUtils.d("MINIQB_BOOT_TAG", "execStartQBWeb: context is null, or not an Activity ");
      LogManager.logL1(28001, "context=%s", context);
      return 1001;
    }

    MiniqbBootParamBuilder paramBuilder = new MiniqbBootParamBuilder();

    MiniqbBootParam bootParam = paramBuilder.setEntryId(from).
            setImagesMap(dic).
            setGitImagesMap(mapAimation).
            setImageResourceMap(mapResource).
            build();
    sContext = context.getApplicationContext();

    mBootParam = bootParam;
    if (StringUtils.isStringEqualsIgnoreCase("shorticon", bootParam.getFromWhere()))
      bootParam.setEntryId(POSITION_ID_OPEN_MINIQB.POSITION_ID_OPEN_MINIQB_SHORTICON.ordinal());
    // No callback is passed, so execHandleImages sets mCallback to null and any earlier listener
    // stops getting status strings.
    int ret = execHandleImages(context, null, bootParam, null);

    if (ret != 0)
    {
      LogUtils.d("MINIQB_BOOT_TAG", "handleAdsUrl returns: " + ret + ", do not continue");
    }
    else
    {
      AppPollingManager.getInstance().setAllowAutoDestoryStatus(bootParam.getAllowAutoDestroy());
      final MiniqbBootParam constantBootParam = bootParam;
      MiniqbBootManager.getInstance().addAfterBootTasks(new MiniqbBootManager.BootTasks() {
        @Override
        public void run() {
          String statKey = constantBootParam.getMiniqbBootStatKey();
          if (!TextUtils.isEmpty(statKey))
            TBSStatManager.getInstance().userBehaviorStatistics(statKey);
          if (StringUtils.isStringEqual("shorticon", constantBootParam.getFromWhere())) {
            String callerAppName = "unknown";
            try {
              callerAppName = sContext.getApplicationInfo().packageName;
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }
            TBSStatManager.getInstance().userBehaviorStatistics("AZTQB12_" + callerAppName);
          }

          TBSStatManager.getInstance().userBehaviorStatistics("AATQB40");
          QBDownloadManager manager = QBDownloadManager.getInstance();
          if(manager.isQBDownloaded())
            TBSStatManager.getInstance().userBehaviorStatistics("AWTQB37");
          else
            TBSStatManager.getInstance().userBehaviorStatistics("AWTQB38");
        }

        @Override
        public boolean runOnUIThread() {
          return false;
        }
      }
      );
    }
    return ret;
  }

  // Codes: 1001 without an Activity or boot parameter; otherwise the code from
  // initMiniqbUIWithoutURL.
  private int execHandleImages(Context context, Object set, MiniqbBootParam bootParam, ValueCallback<String> callback)
  {
    long startTime = System.currentTimeMillis();
    LogUtils.d("MINIQB_BOOT_TAG", "MidPageController execHandleImages:   bootParam= [" + bootParam + "]");
    int i = 0;
    if ((context != null) && ((context instanceof Activity)) && (bootParam != null))
    {
      // Assigned before the UI is built so that notifyMiniqbBootComplete can send "openMiniQb" to
      // the new listener.
      this.mCallback = callback;
      i = initMiniqbUIWithoutURL(context, bootParam, set);
      if (i == 0)
        notifyMiniqbBootComplete(bootParam.getFromWhere());
      LogUtils.d("MINIQB_BOOT_TAG", "MidPageController execHandleUrl: cost=" + (System.currentTimeMillis() - startTime));
    }
    else
    {
      LogUtils.e("MINIQB_BOOT_TAG", "execHandleUrl: context must be Activity");
      LogManager.logL1(28001, "context=%s", new Object[] { String.valueOf(context) });
      i = 1001;
    }
    return i;
  }

  // Returns 0 on success, or 1002 when building the image view throws, so execHandleImages
  // reports boot complete only on success.
  private int initMiniqbUIWithoutURL(Context context, MiniqbBootParam bootParam, Object set)
  {
    BaseUiManager.getInstance().setHostActivity(context);

    try {
      if (mWindowManager == null)
        mWindowManager = new WindowManager(context);
      mImageScanView = new ImageScanView(context);
      mImageScanView.initUI(bootParam.getIsFullScreenMode(), bootParam.getFromWhere(), bootParam.getImagesMap(), bootParam.getGifImagesMap(), bootParam.getImagesResourceMap(), bootParam.getEntryId(), bootParam.getWndType(), bootParam.getWithAnimation());
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return 1002;
    }
    return 0;
  }


  // Web launch with an explicit position id and no callback. The other options keep the builder's
  // defaults.
  public int startQBWeb(Context context, String url, String from, int positionID)
  {
    MiniqbBootParamBuilder paramBuilder = new MiniqbBootParamBuilder();
    MiniqbBootParam bootParam = paramBuilder.setEntryId(positionID).
            setFromWhere(from).
            setEntryUrl(url).
            build();
    return execStartQBWeb(url, context, bootParam, null);
  }

  // Builds every boot option from the arguments and returns execStartQBWeb's code.
  public int startQBWeb(Context context, String url, String from, int from_id, boolean isAllowAutoDestroy, boolean isFullScreenMode, boolean isNightMode, int from_wnd_type, boolean isWithAnimation)
  {
    MiniqbBootParamBuilder builder = new MiniqbBootParamBuilder();

    MiniqbBootParam parma = builder.setEntryUrl(url).
            setFromWhere(from).
            setEntryId(from_id).
            setAllowAutoDestroy(isAllowAutoDestroy).
            setFullScreen(isFullScreenMode).
            setNightMode(isNightMode).
            setWindowType(from_wnd_type).
            setWithAnimation(isWithAnimation).
            build();
    return execStartQBWeb(url, context, parma, null);
  }

  // Same as the previous overload but passes the callback on, so it receives the status strings.
  public int startQBWeb(Context context, String url, String from, int from_id, boolean isAllowAutoDestroy, boolean isFullScreenMode, boolean isNightMode, int from_wnd_type, ValueCallback<String> callback, boolean isWithAnimation)
  {
    MiniqbBootParamBuilder builder = new MiniqbBootParamBuilder();
    MiniqbBootParam param = builder.setEntryUrl(url).
            setFromWhere(from).
            setEntryId(from_id).
            setAllowAutoDestroy(isAllowAutoDestroy).
            setFullScreen(isFullScreenMode).
            setNightMode(isNightMode).
            setWindowType(from_wnd_type).
            setWithAnimation(isWithAnimation).
            build();
    return execStartQBWeb(url, context, param, callback);
  }

  // Shared web launcher. Codes: 0 on success; 1001 for a missing Activity, a missing boot
  // parameter or a URL without a valid protocol. For a local file it returns the reader code from
  // showFileReaderView, or a non-zero code from execHandleUrl.
  private int execStartQBWeb(String url, Context context, MiniqbBootParam bootParam, ValueCallback<String> callback)
  {
    // Starts the boot timing record before any check, so early returns also leave a record
    // started.
    TimeCostLogUtils.startRecord("MINIQB_BOOT_TAG");

    if ((context == null) || (!(context instanceof Activity)))
    {
      LogUtils.d("MINIQB_BOOT_TAG", "execStartQBWeb: context is null, or not an Activity ");
      LogManager.logL1(28001, "context=%s", context);
      return 1001;
    }
    if (bootParam == null) {
      LogUtils.d("MINIQB_BOOT_TAG", "boot param is NULL, ignore");
      return 1001;
    }

    // Local-file calls that carry query_param, or update_menu_param while a reader is open, are
    // answered by doParams and return 0 without opening anything or touching shared state.
    if(bootParam.getIsLocalFile()) {
      Map<String, String> args = bootParam.getRawParamMap();

      if (checkParams(args)) {
        doParams(args, callback);
        return 0;
      }
    }

    // sContext, mBootParam and the shortcut entry id are updated only for launches that go past
    // the parameter shortcut.
    sContext = context.getApplicationContext();

    mBootParam = bootParam;

    if (StringUtils.isStringEqualsIgnoreCase("shorticon", bootParam.getFromWhere()))
      bootParam.setEntryId(POSITION_ID_OPEN_MINIQB.POSITION_ID_OPEN_MINIQB_SHORTICON.ordinal());

    int ret = 0;

    // Local files skip the URL checks and the after-boot tasks below. The callback is handed to
    // showFileReaderView for the reader's open and close notifications, and hears "open success"
    // whatever code showFileReaderView returned.
    if(bootParam.getIsLocalFile()) {
      this.mPendingReaderCallback = callback;
      this.mHasPendingReaderCallback = true;
      ret = showFileReaderView(context, url, bootParam.getRawParamMap());
      if (callback != null)
        callback.onReceiveValue("open success");
      this.mCallback = callback;
      Log.e("filereader", "midpageController::showFileReaderView ret = " + ret);
      return ret;
    }
    else
    {
      LogUtils.d("MINIQB_BOOT_TAG", "posId: " + bootParam.getEntryId() + ", windowType:" + bootParam.getWndType());
      // The protocol check runs before the empty check, so the blank-URL home fallback applies
      // only if hasValidProtocal accepts the URL.
      if (!UrlUtils.hasValidProtocal(url)) {
        LogUtils.d("MINIQB_BOOT_TAG", "url: " + url + ", has no valid protocal, ignore");
        LogManager.logL1(28003, "URL=%s", url);
        return 1001;
      }

      // The literal home scheme is replaced by the bare home URL. execHandleUrl then rebuilds
      // HOME_PAGE.
      if (TextUtils.isEmpty(url) || "qb://home".equals(url)) {
        url = MINIQB_HOME_PAGE;
      }
      ret = execHandleUrl(url, context, null, bootParam, callback);
      if (ret != 0) {
        LogUtils.d("MINIQB_BOOT_TAG", "handleAdsUrl returns: " + ret + ", do not continue");
        return ret;
      }
    }
    // The auto-destroy setting and the statistics below apply only to web launches that returned
    // 0.
    AppPollingManager.getInstance().setAllowAutoDestoryStatus(bootParam.getAllowAutoDestroy());
    final MiniqbBootParam constantBootParam = bootParam;
    MiniqbBootManager.getInstance().addAfterBootTasks(new MiniqbBootManager.BootTasks() {
      @Override
      public void run() {
        String statKey = constantBootParam.getMiniqbBootStatKey();
        if (!TextUtils.isEmpty(statKey))
          TBSStatManager.getInstance().userBehaviorStatistics(statKey);
        if (StringUtils.isStringEqual("shorticon", constantBootParam.getFromWhere())) {
          String callerAppName = "unknown";
          try {
            callerAppName = sContext.getApplicationInfo().packageName;
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
          TBSStatManager.getInstance().userBehaviorStatistics("AZTQB12_" + callerAppName);
        }

        TBSStatManager.getInstance().userBehaviorStatistics("AATQB40");
        QBDownloadManager manager = QBDownloadManager.getInstance();
        if(manager.isQBDownloaded())
          TBSStatManager.getInstance().userBehaviorStatistics("AWTQB37");
        else
          TBSStatManager.getInstance().userBehaviorStatistics("AWTQB38");
      }

      @Override
      public boolean runOnUIThread() {
        return false;
      }
    }
    );
    return 0;
  }

  // True only while a middle page exists and its dialog is showing.
  public boolean isMidPageExist()
  {
      return (mMidPage != null) && (mMidPage.isDialogShow());
  }

  // These overloads build boot parameters for an ad or referer URL and discard execHandleUrl's
  // return code, so callers cannot see failures.
  public void handleAdsUrl(Context context, Object set, String adsUrl, boolean isFull)
  {
    MiniqbBootParamBuilder paramBuilder = new MiniqbBootParamBuilder();

    MiniqbBootParam bootParam = paramBuilder.
            setEntryUrl(adsUrl).
            setFullScreen(isFull).
            build();

    execHandleUrl(adsUrl, context, set, bootParam, null);
  }

  public void handleAdsUrl(Context context, Object set, String adsUrl, boolean isFull, String from, int positionID)
  {
    MiniqbBootParamBuilder paramBuilder = new MiniqbBootParamBuilder();

    MiniqbBootParam bootParam = paramBuilder.
            setEntryUrl(adsUrl).
            setFromWhere(from).
            setEntryId(positionID).
            setFullScreen(isFull).
            build();
    execHandleUrl(adsUrl, context, set, bootParam, null);
  }

  public void handleAdsUrl(Context context, Object set, String adsUrl, boolean isFull, String from, int positionID, int windowType)
  {
    MiniqbBootParamBuilder parmaBuilder = new MiniqbBootParamBuilder();

    MiniqbBootParam bootParam = parmaBuilder.
            setEntryUrl(adsUrl).
            setFromWhere(from).
            setEntryId(positionID).
            setFullScreen(isFull).
            setWindowType(windowType).
            build();
    execHandleUrl(adsUrl, context, set, bootParam, null);
  }

  public void handleAdsUrl(Context context, Object set, String adsUrl, boolean isFull, boolean isNight, String from, int positionID, int windowType)
  {
    MiniqbBootParamBuilder parmaBuilder = new MiniqbBootParamBuilder();

    MiniqbBootParam bootParam = parmaBuilder.setEntryUrl(adsUrl).
            setFromWhere(from).
            setEntryId(positionID).
            setFullScreen(isFull).
            setNightMode(isNight).
            setWindowType(windowType).
            build();
    execHandleUrl(adsUrl, context, set, bootParam, null);
  }

  // Codes: 1001 for a missing Activity, boot parameter or URL; 0 for an ignored duplicate or an
  // intercepted downloadQB URL; otherwise the code from initMiniqbUI.
  private int execHandleUrl(String url, Context context, Object set, MiniqbBootParam bootParam, ValueCallback<String> callback)
  {
    int retCode = 1001;
    long startTime = System.currentTimeMillis();
    LogUtils.d("MINIQB_BOOT_TAG", "MidPageController execHandleUrl:  url=" + url + ", bootParam= [" + bootParam + "]");

    if ((context != null) && ((context instanceof Activity)) && (bootParam != null))
    {
      if (TextUtils.isEmpty(url))
      {
        LogUtils.e("MINIQB_BOOT_TAG", "execHandleUrl: url is NULL");
        LogManager.logL1(28002, "URL=%s", url);
        return retCode;
      }

      // The key joins the context's string form and the URL, so the same URL from another Activity
      // instance is not treated as a duplicate.
      if (shouldIgnoreCall(context, context + url))
      {
        LogUtils.d("MINIQB_BOOT_TAG", "shouldIgnoreCall = true");
        retCode = 0;
        return retCode;
      }

      // The home URL is rebuilt for each launch. For host package "a.b" and entry id 6 it becomes
      // MINIQB_HOME_PAGE_URL + "?channlID=a.b&posID=6".
      HOME_PAGE = MINIQB_HOME_PAGE_URL + "?channlID=" + PackageUtils.getCurrentPkgName(context) + "&posID=" + bootParam.getEntryId();

      // A URL without a valid protocol or a javascript: URL is not loaded; the decorated home page
      // is loaded instead.
      if ((!UrlUtils.hasValidProtocal(url)) || (UrlUtils.isJavascript(url))) {
        LogUtils.d("MINIQB_BOOT_TAG", "change origin url: " + url + " to homepage");
        url = HOME_PAGE;
      }

      // If a page, or another dialog next to it, is already showing, a downloadQB URL from the
      // same host is handled in place. Otherwise the old page closes before the new one is built.
      if ((mMidPage != null) && ((mMidPage.isDialogShow()) || (BaseUiManager.getInstance().isOtherDialogShow()))) {
        if (interceptStartMiniqb(url, context))
          return 0;
        LogUtils.d("MINIQB_BOOT_TAG", "midpage is showing, close first !!mMidPage=" + mMidPage + ", mMidPage.isDialogShow()=" + mMidPage.isDialogShow());
        // closeByDawn is false, so the old page closes without the ongoing-download prompt.
        closeMiddlePage(false, bootParam.getFromWhere(), false);
      }
      else {
        LogUtils.d("MINIQB_BOOT_TAG", "midpage NOT showing!!mMidPage=" + mMidPage);
      }

      mCallback = callback;

      retCode = initMiniqbUI(url, context, bootParam, set);

      if (retCode == 0)
        notifyMiniqbBootComplete(bootParam.getFromWhere());
      LogUtils.d("MINIQB_BOOT_TAG", "MidPageController execHandleUrl: cost=" + (System.currentTimeMillis() - startTime));
    }
    else
    {
      LogUtils.e("MINIQB_BOOT_TAG", "execHandleUrl: context must be Activity");
      LogManager.logL1(28001, "context=%s", String.valueOf(context));
    }
    return retCode;
  }
  // Tells the wrapper that the view started, sends "openMiniQb" to the current main web view with
  // the source (or "fromNativeCall" when it is empty), and then sends the same string to
  // mCallback.
  private void notifyMiniqbBootComplete(String fromWhere)
  {
    long startTime = System.currentTimeMillis();
    if (mMidPageWebViewWrapper != null)
      mMidPageWebViewWrapper.miniQBStart();
    if (TextUtils.isEmpty(fromWhere))
      sendMiniQbStatus("openMiniQb", "fromNativeCall");
    else
      sendMiniQbStatus("openMiniQb", fromWhere);
    if (mCallback != null)
      mCallback.onReceiveValue("openMiniQb");
    LogUtils.d("MINIQB_BOOT_TAG", "MidPageController notifyMiniqbBootComplete: cost=" + (System.currentTimeMillis() - startTime));
  }

  // Builds the middle page and hands the URL load and the login statistics to deferred tasks. It
  // returns 0, or 1002 if any step in the try block throws.
  private int initMiniqbUI(String url, Context context, MiniqbBootParam bootParam, Object set)
  {
    BaseUiManager.getInstance().setHostActivity(context);
    int ret = 0;
    try
    {
      if (mWindowManager == null)
        mWindowManager = new WindowManager(context);

      // The view receives the entry URL stored from the previous launch, and only then is mAdsUrl
      // set to this launch's URL.
      mMidPage = new MidPageView(context, this.mAdsUrl);
      this.mAdsUrl = url;
      BaseUiManager.getInstance().setMidpageView(mMidPage);

      mMidPage.initUI(bootParam.getIsFullScreenMode(), bootParam.getFromWhere(), bootParam.getWndType(), bootParam.getWithAnimation());

      // Night mode is switched only when the parameter asks for it, with the argument false.
      if (bootParam.getIsNightMode())
        BrowserMenu.getInstance().switchNightMode(false);
      // Video launches hide the share button and the install tips.
      if (bootParam.getIsVideoType()) {
        mMidPage.hideShareBtn();
        mMidPage.hideInstallQbTips();
      }
      // set is cast to IX5WebSettings. The handleAdsUrl overloads pass it through unchanged, and
      // the other shown paths pass null.
      mWindowManager.init((IX5WebSettings)set, bootParam.getEntryId(), mMidPage.mWebFrame, mMidPage.mHomeFrame, url);
      // Font and secondary web-view state are reset for each new page so that nothing carries over
      // from the previous launch.
      FontSettingManager.getInstance().reset();

      SecondaryWebviewManager.getInstance().reset();

      boolean isWithHome = true;
      // The home frame is left out when the entry URL is the decorated home page itself or when
      // the window type is 1.
      if ((HOME_PAGE.equalsIgnoreCase(this.mAdsUrl)) || (bootParam.getWndType() == 1))
        isWithHome = false;
      final boolean finalWithHome = isWithHome;
      final String finalUrl = url;
      final Context finalContext = context;
      // The URL loads after boot on the UI thread. The arguments are copied into finals, but the
      // window manager is read when the task runs.
      MiniqbBootManager.getInstance().addAfterBootTasks(new MiniqbBootManager.BootTasks() {
        @Override
        public void run() {
          if (mWindowManager != null) {
            mWindowManager.openUrl(finalUrl, finalContext, finalWithHome);
          }
        }

        @Override
        public boolean runOnUIThread() {
          return true;
        }
      } );
      // Read from bootParam, the param of this launch.
      final int positionID = bootParam.getEntryId();

      // Runs login and entry statistics off the UI thread, catching exceptions from login and the
      // entry-id stat so they do not propagate.
      RoutineDaemon.getInstance().post(
              new Runnable() {
                @Override
                public void run() {
          String adsUrl = null;
          // mAdsUrl is read when the task runs, not captured, so a later launch before it runs
          // changes what is reported. It is compared with the bare QB_HOME_PAGE.
          if (!MidPageController.this.mAdsUrl.equalsIgnoreCase(MidPageController.QB_HOME_PAGE))
          {
            // Search, translate, heads-up and download launches report no URL, so login gets null
            // for them.
            if ((positionID != MidPageController.POSITION_ID_OPEN_MINIQB.POSITION_ID_OPEN_MINIQB_SEARCH.ordinal()) && (positionID != MidPageController.POSITION_ID_OPEN_MINIQB.POSITION_ID_OPEN_MINIQB_TRANSLATE.ordinal()) && (positionID != MidPageController.POSITION_ID_OPEN_MINIQB.POSITION_ID_OPEN_MINIQB_HEADSUP.ordinal()) && (positionID != MidPageController.POSITION_ID_OPEN_MINIQB.POSITION_ID_OPEN_MINIQB_DOWNLOAD.ordinal()))
            {
              adsUrl = MidPageController.this.mAdsUrl;
            }
          }

          // This compares with the decorated HOME_PAGE, unlike the check above, so these two keys
          // are reported whenever the entry is not the current home URL.
          if (!MidPageController.this.mAdsUrl.equalsIgnoreCase(MidPageController.HOME_PAGE))
          {
            TBSStatManager.getInstance().userBehaviorStatistics("AATQB67");
            TBSStatManager.getInstance().userBehaviorStatistics("AWTQB31");
          }

          TBSStatManager.getInstance().userBehaviorStatistics("AATZ2");
          try
          {
            MiniQbLoginManager.getInstance().doLogin(Integer.toString(positionID), adsUrl, MiniQbInfoUtils.getWholeMiniQbVersion());
            TBSStatManager.getInstance().statMiniqbEntryId(Integer.toString(positionID), adsUrl);
          } catch (Exception e) {
            LogUtils.e("MINIQB_BOOT_TAG", "midpageController::handleAdsUrl exception 1: " + e.getMessage());
            e.printStackTrace();
          }
                }
              }
      );
    }
    catch (Exception e)
    {
      LogUtils.e("MINIQB_BOOT_TAG", "midpageController::handleAdsUrl exception 2: " + e.getMessage());
      LogManager.logL1(28004, "error=%s", e.getMessage());
      e.printStackTrace();
      return 1002;
    }

    return ret;
  }

  // Acts only for one specific host package. A call with the same key within 1000 ms of the last
  // one is ignored. The timestamp updates even for ignored calls, so calls at 5000, 5600 and 6200
  // ms make the last two ignored. Exceptions give false.
  private boolean shouldIgnoreCall(Context context, String key)
  {
    boolean result = false;
    if (context == null)
      return result;
    try
    {
      String packageName = context.getPackageName();
      if ("com.nd.android.pandahome2".equals(packageName))
      {
        long currTime = SystemClock.elapsedRealtime();
        if (currTime - this.mLastCallTime < 1000L)
          if (this.mLastCallKey.equals(key))
            result = true;
        this.mLastCallTime = currTime;
        this.mLastCallKey = key;
      }
    }
    catch (Exception e)
    {
    }
    return result;
  }

  // The closeMiddlePage overloads without a flag pass closeByDawn true, so ongoing downloads show
  // the exit prompt instead of closing.
  public void closeMiddlePage(String from)
  {
    closeMiddlePage(false, from, true);
  }

  public void closeMiddlePage()
  {
    closeMiddlePage(false, "fromNativeCall", true);
  }

  public void closeMiddlePage(boolean withAnimation)
  {
    closeMiddlePage(withAnimation, "fromNativeCall", true);
  }

  // closeByDawn true with downloads in progress shows the exit dialog and leaves the page open. In
  // every other case the dialog closes with the given source and animation choice.
  public void closeMiddlePage(boolean withAnimation, String fromWhere, boolean closeByDawn)
  {
    LogUtils.d("MINIQBfile", "closeMiddlePage:");
    if (mMidPage != null)
    {
      if (closeByDawn)
      {
        if (DownloadManager.getInstance().hasOnGoingList())
          mMidPage.showExitMidPageDialog2();
        else
          mMidPage.closeDialog(fromWhere, withAnimation);
      }
      else
        mMidPage.closeDialog(fromWhere, withAnimation);
    }
    // The host activity is cleared in every branch, even when mMidPage is null or only the exit
    // prompt was shown.
    BaseUiManager.getInstance().clearHostActivity();
  }

  // Only fromWhere and withAnimation are passed on. After one call the static view is null, so a
  // second call does nothing.
  public void closeImageScanPage(boolean withAnimation, String fromWhere, boolean closeByDawn)
  {
    if (mImageScanView != null)
    {
      mImageScanView.closeDialog(fromWhere, withAnimation);
      mImageScanView = null;
    }
  }

  // The arguments are not read. The framework closes and the static reference is dropped, so a
  // repeat call does nothing.
  public void closeMiniqbFramework(boolean isUserClick, String fromWhere, boolean closeByDawn)
  {
    if(mMiniqbFramework != null)
    {
      mMiniqbFramework.doClose();
      mMiniqbFramework = null;
    }
  }

  // Sends the status only to the wrapper's current main web view. Without a wrapper or a main view
  // nothing is sent.
  public void sendMiniQbStatus(String status, String from)
  {
    if (mMidPageWebViewWrapper != null)
    {
      WeakReference<IX5WebViewBase> mainWebView = mMidPageWebViewWrapper.getCurrentMainWebview();

      if (mainWebView != null)
        mMidPageWebViewWrapper.notifyTbsMiniQbStatus(mainWebView, status, from);
    }
  }

  public WindowManager getWindowManager()
  {
    return mWindowManager;
  }

  // Loads into the current window with a null context and does nothing before the first UI init or
  // after release.
  public void useQBWebLoadUrl(String url)
  {
    if (mWindowManager != null)
      mWindowManager.openUrlInCurrentWindow(url, null);
  }

  public void callQBActivity(Context context, Intent intent)
  {
    context.startActivity(intent);
  }

  // Opens the stored entry URL in the external browser's main activity by explicit class name. It
  // acts only when mAdsUrl is not empty, and exceptions from startActivity are caught and printed.
  @SuppressLint({"NewApi"})
  public void callQBActivity(Context context)
  {
    try
    {
      LogUtils.d("MINIQBfile", "callQBActivity:into");
      if ((this.mAdsUrl != null) && ((this.mAdsUrl == null) || (!TextUtils.isEmpty(this.mAdsUrl))))
      {
        LogUtils.d("MINIQBfile", "callQBActivity");
        Intent intent = new Intent("android.intent.action.VIEW");
        Uri uri = Uri.parse(this.mAdsUrl);
        intent.setData(uri);
        intent.setClassName("com.tencent.mtt", "com.tencent.mtt" + ".MainActivity");
        context.startActivity(intent);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  // Starts the system installer for an APK. setDataAndType chooses a content URI or a file URI for
  // it, and failures are caught and printed.
  public static void callSystemInstall(Context context, File file)
  {
    if ((file == null) || (file == null))
      return;
    try
    {
      Intent intent = new Intent("android.intent.action.VIEW");
      intent.addFlags(268435456);
      setDataAndType(context, intent, file, "application/vnd.android.package-archive");
      context.startActivity(intent);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  // Returns null when access to external storage throws a SecurityException.
  public static File getSDcardDir()
  {
    File dir = null;
    try
    {
      dir = Environment.getExternalStorageDirectory();
    }
    catch (SecurityException se)
    {
      se.printStackTrace();
    }
    return dir;
  }

  // Starts the browser download. When it is not downloaded yet and the device is not on Wi-Fi, the
  // download waits behind a confirm dialog.
  public void startDownloadFromWebPage(final Context context, int from, final String openUrl, final String statKeyInstalling, final String statKeyInstalled, final Bundle extraInfo)
  {
    final String toast = TESResources.getString("x5_qb_download_upgrade_to_qqbrowser", "string");
    if ((!QBDownloadManager.getInstance().isQBDownloaded()) && (!Apn.isWifiMode()))
    {
      String title = "升级专业版,查看更多精彩";
      String cancelBtnText = "取消";
      String downloadBtnText = "下载";
      // from 1 keeps the upgrade title, 2 switches to the non-Wi-Fi prompt with a "continue"
      // button, and any other value keeps the defaults.
      switch (from)
      {
      case 1:
        title = "升级专业版,查看更多精彩";
        downloadBtnText = "下载";
        break;
      case 2:
        title = "您当前处于非wifi环境,是否继续下载?";
        downloadBtnText = "继续";
        break;
      default:
        break;
      }

      // Button 0 dismisses the dialog and then starts the download with the same arguments as the
      // direct path. Button 1 gets text only.
      final TBSListDialog updateListDlg = new TBSListDialog(context, 2);
      updateListDlg.setTitle(title);
      updateListDlg.setDescEnable(false);
      updateListDlg.setButtonText(0, downloadBtnText, -11756806,
          new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                updateListDlg.dismiss();
                QBDownloadManager.getInstance().startDownloadWithDefaultDownloadListener(context, statKeyInstalling, statKeyInstalled, toast, openUrl, extraInfo);
              }
            });
      updateListDlg.setButtonText(1, cancelBtnText);
      updateListDlg.setIsDayMode(BaseUiManager.getInstance().isDayMode());
      updateListDlg.show();
    }
    else {
      QBDownloadManager.getInstance().startDownloadWithDefaultDownloadListener(context, statKeyInstalling, statKeyInstalled, toast, openUrl, extraInfo);
    }
  }

  // Returns the page's frame parent, typed as WebViewManager, or null while no middle page exists.
  public WebViewManager getViewManager()
  {
      return mMidPage != null ? mMidPage.getPageFrameParent() : null;
  }

  // Codes: 0 when the document opens here or was handed to the installed browser; 2002 for no
  // Activity or an empty path; 2003 for an unsupported file; 2005 when remote config forbids it;
  // 2004 when building the view throws.
  public int showFileReaderView(Context context, String filePath, Map<String, String> args)
  {
    // The open statistic and login are sent before any validation, so failed opens are counted
    // too.
    TBSStatManager.getInstance().userBehaviorStatistics("AHNG700");
    LogUtils.d("fileReaderKey", "key=" + "AHNG700");
    DebugLog.log("FileReaderView", "showFileReaderView:%s", new Object[] { filePath });
    LogManager.logL1(20002, "file=%s, args=%s", new Object[] { filePath, String.valueOf(args) });
    try {
      MiniQbLoginManager.getInstance().doLogin(Integer.toString(POSITION_ID_OPEN_MINIQB_FILEREADER), null, MiniQbInfoUtils.getWholeMiniQbVersion());
      TBSStatManager.getInstance().statMiniqbEntryId(Integer.toString(POSITION_ID_OPEN_MINIQB_FILEREADER), null);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    // An open reader is closed first, and the AHNG710 key records that a reader was still present.
    if (this.mReaderView != null)
    {
      closeFileReaderView();
      DebugLog.log("FileReaderView", "show error");
      TBSStatManager.getInstance().userBehaviorStatistics("AHNG710");
    }
    // The pending callback becomes mCallback before validation, so even an early error return
    // leaves that callback installed.
    if (this.mHasPendingReaderCallback)
    {
      this.mCallback = this.mPendingReaderCallback;
      this.mPendingReaderCallback = null;
      this.mHasPendingReaderCallback = false;
    }
    if ((context == null) || (!(context instanceof Activity)))
    {
      Log.e("FileReaderView", "context must be Activity");
      LogManager.logL1(28005, "context=%s", new Object[] { String.valueOf(context) });
      return 2002;
    }

    if (TextUtils.isEmpty(filePath))
    {
      LogManager.logL1(28006, "filepath=%s", new Object[] { filePath });
      return 2002;
    }
    if (!FileReaderView.isSupportExt(context, filePath))
    {
      LogManager.logL1(28007, "filepath=%s", new Object[] { filePath });

      LogUtils.d("filereader", "showFileReaderView:NonsupportPrefEnable=" + PreferenceManager.getInstance(context).isFileReaderNonsupportPrefEnable() + ",zip:" + FileReaderView.supportZipFile(context, filePath));

      // An unsupported extension still proceeds only if the file is a supported zip or the
      // nonsupport preference is on, the installed browser can handle it, and the browser is not
      // installed. Otherwise 2003.
      if (!(FileReaderView.supportZipFile(context, filePath) | PreferenceManager.getInstance(context).isFileReaderNonsupportPrefEnable())
          || (!FileReaderView.isSupportByQB(context, filePath))
          || (QBUpGradeManager.getInstance().isQBInstalled()))
        return 2003;
    }

    // context is known to be non-null here, so the preference always decides.
    boolean yunduanKey;
    if (context != null)
      yunduanKey = PreferenceManager.getInstance(context).isMidpageAllowOpenFileReader();
    else
      yunduanKey = true;
    LogUtils.d("filereader", "showFileReaderView prefrence[allowopenfilereader]: " + yunduanKey);
    if (!yunduanKey)
    {
      LogManager.logL1(28008, "config=false");
      return 2005;
    }
    Bitmap screenShot = null;
    LogUtils.d("MINIQBfile", "showFileReaderView:into");
    try
    {
      // When the check is enabled and the browser is installed, the document goes there first. If
      // that starts, the host Activity may finish and no reader view is created.
      if (PreferenceManager.getInstance().isStartQBCheckEnable())
      {
        boolean hasInstalledQb = isQbAppInstalled();
        if (hasInstalledQb)
        {
          LogUtils.d("MINIQBfile", "showFileReaderView:into startQbForThisDocument");
          boolean startedInQb = FileReaderView.startQbForThisDocument(context, filePath);
          if (startedInQb)
          {
            onFileReaderViewOpen();
            if ((PreferenceManager.getInstance().isQuitActivityEnable()) && ((context instanceof Activity)))
            {
              ((Activity)context).finish();
            }
            return 0;
          }
        }
      }

      this.mReaderView = new FileReaderView(context, filePath, args);
      // Dismissing the reader clears mReaderView and sends "fileReaderClosed", which also drops
      // mCallback.
      this.mReaderView.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
          Log.d("FileReaderView", "showFileReaderView recover");
          DebugLog.log("FileReaderView", "showFileReaderView::recover");
          mReaderView = null;
          onFileReaderViewClosed();
        }
      });
      this.mReaderView.setScreenShot(screenShot);
      // The opened notice is sent before show(), so the callback hears it even if show() then
      // throws and 2004 is returned.
      onFileReaderViewOpen();
      this.mReaderView.show();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      DebugLog.log("FileReaderView", "showFileReaderView with exception: " + e);
      this.mReaderView = null;
      LogManager.logL1(28009, "error=%s", new Object[] { e.getMessage() });
      return 2004;
    }
    return 0;
  }

  // Repeats showFileReaderView's checks without side effects: a supported extension needs only the
  // config key. Otherwise zip support or the nonsupport preference, an uninstalled browser, and
  // browser support must all hold before the key decides.
  public boolean canOpenFile(Context context, String filePath)
  {
    if ((context == null) || (TextUtils.isEmpty(filePath)))
      return false;
    boolean yunduanKey = PreferenceManager.getInstance(context).isMidpageAllowOpenFileReader();
    LogUtils.d("filereader", "canOpenFile prefrence[allowopenfilereader]: " + yunduanKey);
    if (FileReaderView.isSupportExt(context, filePath))
    {
        return yunduanKey;
    }

    int pref = FileReaderView.supportZipFile(context, filePath) ? 1 : 0;
    int nonsupport = PreferenceManager.getInstance(context).isFileReaderNonsupportPrefEnable() ? 1 : 0;
    if ((0 == pref) && (0 == nonsupport))
      return false;
    int qiNstalled = QBUpGradeManager.getInstance().isQBInstalled() ? 1 : 0;
    if (0 != qiNstalled)
      return false;
    boolean supportByQB = FileReaderView.isSupportByQB(context, filePath);
    return supportByQB ? yunduanKey : false;
  }

  // Closes and drops the reader if there is one. The dismiss listener set in showFileReaderView
  // also sets mReaderView to null.
  public void closeFileReaderView()
  {
    Log.e("FileReaderView", new StringBuilder().append("closeFileReaderView: ").append(this.mReaderView == null ? "null" : this.mReaderView).toString());
    if (this.mReaderView != null)
    {
      this.mReaderView.close();
      this.mReaderView = null;
    }
  }

  // True only when the last boot parameter is download-only and the JSON startQBWeb set the flag.
  // setHasCloseMiniqbOnDowloadDismiss clears it, so it reads true once.
  public boolean shouldCloseMiniqbOnDowloadDismiss() {
      return mBootParam != null? (mBootParam.downloadOnly() ? mCloseMiniqbOnDownloadDismiss : false) : false;
  }

  public void setHasCloseMiniqbOnDowloadDismiss()
  {
    mCloseMiniqbOnDownloadDismiss = false;
  }

  // Returns -1 for an empty URL and 0 otherwise. If a simple view is already showing, the new URL
  // is not loaded.
  public int showSimpleQb(Context context, String url, Map<String, String> args)
  {
    int i = 0;

    String title = "";
    Log.e("miniqb", "showSimpleQB: " + url + ",mSqbView = " + this.mSqbView);

    int posId = 0;
    if (TextUtils.isEmpty(url))
    {
      i = -1;
    }
    else
    {
      if (args != null)
        try
        {
          // A missing or non-numeric "entryId" leaves posId at 0. The parse error is printed and
          // not rethrown.
          if (args.containsKey("entryId"))
            posId = Integer.parseInt(args.get("entryId"));
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      if ((this.mSqbView != null) && (this.mSqbView.isShowing()))
      {
        i = 0;
      }
      else
      {
        Log.e("miniqb", "showSimpleQB");
        this.mSqbView = new SimpleQbView(context);
        // The listener clears the reference when the user dismisses the view, so the next call
        // creates a new one.
        this.mSqbView.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            LogUtils.d("showSimpleQB", "showSimpleQB onDismiss");
            MidPageController.this.mSqbView = null;
          }
        });
        if (this.mSqbView != null)
        {
          this.mSqbView.init(title, posId);
          this.mSqbView.openUrl(url);
          this.mSqbView.show();
        }
      }
    }
    return i;
  }

  // Dismisses the view, reports "closeMiniQb" with the source and drops the reference. Nothing
  // happens when no view exists.
  public void closeSimpleQb(String from)
  {
    if (this.mSqbView != null)
    {
      this.mSqbView.dismiss();
      sendMiniQbStatus("closeMiniQb", from);
      this.mSqbView = null;
    }
  }

  public boolean getIsCalledByApp()
  {
    return this.mCalledByApp;
  }

  public void resetCalledByAppStatus()
  {
    this.mCalledByApp = false;
  }

  // Returns the entry URL of the last web launch, or null before the first launch.
  public String getEntryUrl()
  {
    return this.mAdsUrl;
  }

  // Switches to window type 0 only when the page exists and shows another type.
  private void switchMainWindowType()
  {
    if ((mMidPage != null) && (mMidPage.getCurrentWindowType() != 0))
      mMidPage.swithWindowType(0);
  }

  public MiniqbBootParam getBootParam()
  {
    return mBootParam;
  }

  // Handles a downloadQB URL only when it comes from the current host activity. Its query pairs
  // become one JSON object for JsMiniQBExtensions.downloadQB, and true means it was handled.
  private boolean interceptStartMiniqb(String url, Context hostContext) {
    boolean result = false;
    if ((BaseUiManager.getInstance().getHostActivity() != hostContext) || (TextUtils.isEmpty(url)) || (!url.startsWith("miniqb://javascript/downloadQB")))
    {
      return result;
    }
    JsMiniQBExtensions jse = new JsMiniQBExtensions();
    HashMap<String, String> entryUrlParam = UrlUtils.getUrlParam(url);
    if ((entryUrlParam != null) && (!entryUrlParam.isEmpty()))
    {
      Set<String> keySet = entryUrlParam.keySet();
      JSONObject oneKey = new JSONObject();
      // Empty keys are skipped. A value that cannot be put into the JSON object is printed and
      // left out of the object.
      for (String key : keySet) {
        if (TextUtils.isEmpty(key)) continue;
        String urlJsonString = entryUrlParam.get(key);
        try
        {
          oneKey.put(key, urlJsonString);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }

      // A JSONObject always serializes to at least "{}", so any URL with query pairs is handled
      // and returns true.
      String jsonString = oneKey.toString();
      if (!TextUtils.isEmpty(jsonString))
      {
        jse.downloadQB(jsonString, null);
        result = true;
      }
    }

    return result;
  }

  // Looks up the browser package through sContext. The result is true only when the package is
  // found and the debug environment is off.
  public static boolean isFileAppInstalled()
  {
    PackageInfo info = null;
    boolean ret = true;

    boolean isQb = ret;
    if (isQb)
      info = PackageUtils.getInstalledPKGInfo("com.tencent.mtt", sContext, 0);
    else {
      info = PackageUtils.getInstalledPKGInfo("com.tencent.FileManager", sContext, 0);
    }
    LogUtils.d("MINIQBfile", "isFileAppInstalled:isQb=" + isQb);
    if ((info != null) && (!SmttService.getInstance().isDebugMiniQBEnv()))
      ret = true;
    else
      ret = false;
    if ((info != null) && (!isQb))
    {
      LogUtils.d("MINIQBfile", "isFileAppInstalled:versionCode=" + info.versionCode);
      if (info.versionCode >= 4010002)
      {
        ret = true;
      }
      else
      {
        ret = false;
      }
      LogUtils.d("MINIQBfile", "version:" + info.versionCode);
    }

    return ret;
  }

  // True only when the browser package is found through sContext and the debug environment is off.
  public static boolean isQbAppInstalled()
  {
    PackageInfo info = null;
    boolean ret = false;

    info = PackageUtils.getInstalledPKGInfo("com.tencent.mtt", sContext, 0);

    if ((info != null) && (!SmttService.getInstance().isDebugMiniQBEnv()))
    {
      ret = true;
    }
    else
    {
      ret = false;
    }

    return ret;
  }

  // Returns false at once when the preference says the browser does not support all editing.
  @Deprecated
  public static boolean isQbForEditInstalled()
  {
    boolean ret = true;
    if (PreferenceManager.getInstance().isQbSupportAllEdit()==false)
      return false;
    LogUtils.d("MINIQBfile", "isQbForEditInstalled:into");

    PackageInfo info = PackageUtils.getInstalledPKGInfo("com.tencent.mtt", sContext, 0);

    if ((info != null) && (!SmttService.getInstance().isDebugMiniQBEnv()))
    {
      ret = true;
    }
    else
    {
      ret = false;
    }

    if (info != null)
    {
      if (info.versionCode < 8800001)
      {
        ret = true;
      }
      else
      {
        ret = false;
      }
      LogUtils.d("MINIQBfile", "version:" + info.versionCode);
    }
    if (ret)
      ret = false;
    else
      ret = true;
    return ret;
  }

  // The per-extension preference bit is checked first. If the bit is off the result is false; if
  // it is on and the package is found, the result depends on minVersionForEditAbility.
  public static boolean isQbForEditInstalled(String sExt)
  {
    boolean ret = true;
    if(checkPreferenctEditFlag(sExt)) {
      PackageInfo info = PackageUtils.getInstalledPKGInfo("com.tencent.mtt", sContext, 0);


      if (info != null) {
        if (info.versionCode >= minVersionForEditAbility(sExt)) {
          ret = true;
        } else {
          ret = false;
          LogUtils.d("MINIQBfile", "version:" + info.versionCode + " is lower then target version:" + minVersionForEditAbility(sExt));
        }

      }

    }
    else
    {
      ret = false;
    }

    return ret;
  }

  // Minimum version code for editing each extension, matched ignoring case. "doc" and "xls" need
  // 8954610, "docx" and "pptx" need 8800001, and "xlsx", "ppt" and unknown extensions return 0, so
  // any installed version passes for them.
  private static int minVersionForEditAbility(String sExt)
  {
    if (sExt.equalsIgnoreCase("docx"))
      return 8800001;
    if (sExt.equalsIgnoreCase("doc"))
      return 8954610;
    if (sExt.equalsIgnoreCase("xlsx"))
      return 0;
    if (sExt.equalsIgnoreCase("xls"))
      return 8954610;
    if (sExt.equalsIgnoreCase("pptx"))
      return 8800001;
    if (sExt.equalsIgnoreCase("ppt"))
      return 0;
    return 0;
  }

  // Reads one bit of the edit flag per extension, ignoring case: docx bit 0, doc 1, xlsx 2, xls 3,
  // pptx 4, ppt 5. For example flag 5 (binary 101) enables docx and xlsx only. Empty or unknown
  // extensions give false.
  private static boolean checkPreferenctEditFlag(String sExt)
  {
      boolean ret = false;
      if(TextUtils.isEmpty(sExt)==false)
      {
          int flag = PreferenceManager.getInstance().getReaderEditAbilityFlag();
          if(sExt.equalsIgnoreCase("docx"))
          {
              ret = (flag&(1<<0)) != 0;
          }
          else if(sExt.equalsIgnoreCase("doc"))
          {
              ret = (flag&(1<<1)) != 0;
          }
          else if(sExt.equalsIgnoreCase("xlsx"))
          {
              ret = (flag&(1<<2)) != 0;
          }
          else if(sExt.equalsIgnoreCase("xls"))
          {
              ret = (flag&(1<<3)) != 0;
          }
          else if(sExt.equalsIgnoreCase("pptx"))
          {
              ret = (flag&(1<<4)) != 0;
          }
          else if(sExt.equalsIgnoreCase("ppt"))
          {
              ret = (flag&(1<<5)) != 0;
          }

          LogUtils.d("MINIQBfile", "Ext:" + sExt+" ret:"+ret+" flag:"+flag);

      }

      return ret;
  }

  public static Uri getContentUri(Context ctx, File file,Intent i)
  {
    LogUtils.d("MINIQBfile", "getContentUri into");
      Uri ret = null;
      boolean hasProvider = false;
      String authority = "";
      if(Build.VERSION.SDK_INT >= 24) {
        try {
          ComponentName componentName = new ComponentName(ctx.getPackageName(),
                  "android.support.v4.content.FileProvider");
          ProviderInfo info = ctx.getPackageManager().getProviderInfo(componentName, 0);
          authority = info.authority;
        } catch (Exception e) {
          e.printStackTrace();
        }

        LogUtils.d("MINIQBfile", "getContentUri:authority=" + authority);
        if(TextUtils.isEmpty(authority) == false)
        {

          try {
            // The read-grant flag is added before the provider call and stays on the intent even
            // if the call fails and a file URI is used.
            i.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // FileProvider is looked up by reflection so the support library stays optional
            Class clProvider = Class.forName("android.support.v4.content.FileProvider");
            if(clProvider != null)
            {
              Method method = clProvider.getDeclaredMethod("getUriForFile",
                                              new Class[]{Context.class,String.class,File.class});
              if(method != null)
              {
                Object ouri = method.invoke(null,new Object[]{ctx,authority,file});
                if(ouri instanceof  Uri)
                {
                  LogUtils.d("MINIQBfile", "getContentUri:into FileProvider");
                  ret = (Uri)ouri;
                  hasProvider = true;
                }
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
          }

        }

      }
      if(hasProvider==false) {
        LogUtils.d("MINIQBfile", "getContentUri into file");
        ret = Uri.fromFile(file);
      }

      return ret;
  }

  // Same provider-or-file choice as getContentUri, but it writes the URI and MIME type into the
  // intent instead of returning it.
  public static void setDataAndType(Context ctx, Intent i, File file, String type)
  {
    String authority = "";
    LogUtils.d("setDataAndType", "setDataAndType:");
    boolean hasProvider = false;

    if(Build.VERSION.SDK_INT >= 24) {
      try {
        ComponentName componentName = new ComponentName(ctx.getPackageName(),
                "android.support.v4.content.FileProvider");
        ProviderInfo info = ctx.getPackageManager().getProviderInfo(componentName, 0);
        authority = info.authority;
        LogUtils.d("setDataAndType", "setDataAndType,authority:" + authority);
      } catch (Exception e) {
        e.printStackTrace();
      }

      if(TextUtils.isEmpty(authority) == false)
      {

        try {
          i.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
          Class clProvider = Class.forName("android.support.v4.content.FileProvider");
          if(clProvider != null)
          {
            Method method = clProvider.getDeclaredMethod("getUriForFile",
                                        new Class[]{Context.class,String.class,File.class});
            if(method != null)
            {
              Object ouri = method.invoke(null,new Object[]{ctx,authority,file});
              if(ouri instanceof  Uri)
              {
                i.setDataAndType((Uri)ouri,type);
                hasProvider = true;
                LogUtils.d("setDataAndType", "setDataAndType11," + ouri);
              }
            }

          }
        } catch (Exception e) {
          e.printStackTrace();
        }

      }

    }
    // Fallback for API levels below 24, a missing provider authority or a failed reflective call.
    if(hasProvider==false) {
      i.setDataAndType(Uri.fromFile(file),type);
      LogUtils.d("setDataAndType", "setDataAndType22");
    }
  }

  // The wrapper delegates below return false, "", 0 or null while setHolder has not yet created
  // the wrapper.
  public boolean isM66() {
      return mMidPageWebViewWrapper != null? mMidPageWebViewWrapper.isM66() : false;
  }

  public String getQIMEI() {
      return mMidPageWebViewWrapper != null? mMidPageWebViewWrapper.getQIMEI() : "";
  }

  public void startForegroundService(Context context, Intent service) {
      if(mMidPageWebViewWrapper != null) {
          mMidPageWebViewWrapper.startForegroundService(context, service);
      }
  }

  // Passes a null result callback to the full overload.
  public int showUgView(Context context, ValueCallback<View> adder, String entryId, Bundle parameters) {
      return showUgView(context, adder, entryId, parameters, null);
  }

  public int showUgView(Context context, ValueCallback<View> adder, String entryId, Bundle parameters, ValueCallback<Bundle> callback) {
      return mMidPageWebViewWrapper != null?mMidPageWebViewWrapper.showUgView(context, adder, entryId, parameters, callback):0;
  }

  public int showUgDialog(Context context, String entryId, Bundle parameters) {
      return mMidPageWebViewWrapper != null?mMidPageWebViewWrapper.showUgDialog(context, entryId, parameters):0;
  }

  public String getUgCrashInfo() {
      return mMidPageWebViewWrapper!=null?mMidPageWebViewWrapper.getUgCrashInfo():null;
  }

  // Position ids are the ordinals of these constants, e.g. DOWNLOAD is 5, SHORTICON is 6 and
  // HEADSUP is 11. Inserting or reordering a constant changes the ids that are sent and compared
  // in initMiniqbUI.
  public enum POSITION_ID_OPEN_MINIQB {
    POSITION_ID_OPEN_MINIQB_NONE,

    POSITION_ID_OPEN_MINIQB_SEARCH,

    POSITION_ID_OPEN_MINIQB_TRANSLATE,

    POSITION_ID_OPEN_MINIQB_LONGCLICK,

    POSITION_ID_OPEN_MINIQB_LONGCLICK_NIGHTMODE,

    POSITION_ID_OPEN_MINIQB_DOWNLOAD,

    POSITION_ID_OPEN_MINIQB_SHORTICON,

    POSITION_ID_OPEN_MINIQB_QBLOG,

    POSITION_ID_OPEN_MINIQB_LOADURL,

    POSITION_ID_OPEN_MINIQB_SPLICE,

    POSITION_ID_OPEN_MINIQB_BUBBLE,

    POSITION_ID_OPEN_MINIQB_HEADSUP,

    POSITION_ID_OPEN_MINIQB_LONGCLICK_URL,

    POSITION_ID_OPEN_MINIQB_91DESK_HOTWORD,

    POSITION_ID_OPEN_MINIQB_91DESK_SEARCH,

    POSITION_ID_OPEN_MINIQB_91DESK_SECOND_PAGE
  }

  // True for any "query_param" key, but for "update_menu_param" only while a reader view is open.
  // Null args give false.
  boolean checkParams(Map<String, String> args)
  {
      boolean isParams = false;

      if(args == null)
      {
          return isParams;
      }

      if(args.containsKey("query_param"))
      {
          isParams = true;
      }

      if(args.containsKey("update_menu_param") && mReaderView!=null)
      {
          isParams = true;
      }

      return isParams;
  }

  // A "query_param" with a callback is answered only when its value is "feature_wx_float_window",
  // ignoring case. If there is no callback, control falls through to the menu update, so the menu
  // updates when "update_menu_param" is also present and a reader is open.
  void doParams(Map<String, String> args, ValueCallback<String> callback)
  {
      if(args == null)
      {
          return;
      }

      if(args.containsKey("query_param") && callback != null)
      {
          if("feature_wx_float_window".equalsIgnoreCase(args.get("query_param")))
          {
              callback.onReceiveValue("query for feature_wx_float_window successfully");
          }
      }
      else if(args.containsKey("update_menu_param") && mReaderView != null)
      {
          mReaderView.updateMenu(args.get("update_menu_param"));
      }
  }
}
