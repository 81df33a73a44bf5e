/*
 * Creates, removes and inspects home-screen shortcuts through the launcher. Creation first builds
 * a launch intent: prepareUri normalizes the URL, and the result is either an action-based intent
 * or an explicit intent to the caller's own activity class. A background task then scales the icon
 * and broadcasts the launcher's INSTALL_SHORTCUT action; removal broadcasts UNINSTALL_SHORTCUT.
 * Existence checks and icon changes instead query the current launcher's content provider. The
 * home package comes from the default HOME resolution or from running tasks, and its provider URI
 * comes from manifest metadata, a provider scan or fixed path patterns.
 */
package com.tencent.mtt.miniqb.basemodule.intent;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.evlabex.tencent.common.threadpool.BrowserExecutorSupplier;
import com.evlabex.tencent.common.utils.SignatureUtil;
import com.evlabex.tencent.common.utils.StringUtils;
import com.tencent.mtt.miniqb.base.SmttService;
import com.tencent.mtt.miniqb.basemodule.settings.PublicSettingManager;
import com.tencent.mtt.miniqb.basemodule.ui.MttToaster;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint({"NewApi"})
public class ShortcutInstaller
{
  private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
  public static final String ACTION_SHORT_CUT = "com.tencent.QQBrowser.action.SHORTCUT";
  private static final String ACTION_UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";
  static final int CREATE_FROM_CMD = 1;
  static final int CREATE_FROM_OTHER = 0;
  private static final String EXTRA_SHORTCUT_DUPLICATE = "duplicate";
  public static final String EXTRA_SHORTCUT_TYPE = "shortcut_type";
  public static final String SHORT_CUT_FROM = "shorticon";
  private static String TAG = "ShortcutInstaller";
  // Cached launcher icon edge in pixels, shared by all calls; -1 means not yet computed, and
  // prepareIcon fills it on first use.
  private static int sShortCutIconSize = -1;

  // Runs the runnable directly on the caller's thread; only the icon scaling and broadcast inside
  // createShortcutIntent move to a background task.
  public static void createMiniQBShortCut(Context context, String title, String url, Bitmap iconData)
  {
    Runnable runnable = new createMiniQBRunnable(context, title, url, iconData);
    runnable.run();
  }

  // Asks the launcher to remove a shortcut matching both the given title and a VIEW intent whose
  // data is the parsed url.
  public static void delteMiniQBShortCut(Context cx, String url, String shortCutTitle)
  {
    Intent viewIntent = new Intent("android.intent.action.VIEW");
    viewIntent.setData(Uri.parse(url));
    deleteShortCut(cx, shortCutTitle, viewIntent);
  }

  // Shortcut for the full overload with no app id (-1) and the toast shown.
  public static void createShortcutIntent(Context cx, String url, String title, Bitmap icon)
  {
    createShortcutIntent(cx, url, title, icon, -1, true);
  }

  public static void createShortcutIntent(Context cx, String url, String title, Bitmap icon, int appid, boolean showToast)
  {
    createShortcutIntent(cx, url, title, icon, appid, showToast, false);
  }

  public static void createShortcutIntent(Context cx, String url, String title, Bitmap icon, int appid, boolean showToast, boolean frowCMD)
  {
    createShortcutIntent(cx, url, title, icon, appid, showToast, false, -1);
  }

  public static void createShortcutIntent(Context cx, String url, String title, Bitmap icon, int appid, boolean showToast, boolean frowCMD, int id)
  {
    Log.d("test11", "createShortcutIntent : " + appid);
    Object uriOrIntent = prepareUri(url, title, appid);
    Uri uri = Uri.parse((String)uriOrIntent);
    PackageInfo packageInfo = SignatureUtil.getInstalledPKGInfo("com.tencent.mtt", cx, 0);
    if ((packageInfo != null) && (!SmttService.getInstance().isDebugMiniQBEnv()))
      uriOrIntent = new Intent("com.tencent.QQBrowser.action.SHORTCUT", uri);
    else {
      StringBuilder mttUrlBuidler = new StringBuilder();
      mttUrlBuidler.append("mttbrowser://miniqb?").append("url=").append(url);
      String mttUrl = mttUrlBuidler.toString();
      uriOrIntent = prepareUri(mttUrl, title, appid);
      uri = Uri.parse((String)uriOrIntent);
      // The explicit class makes the launcher start the same activity class as the passed context,
      // with the wrapped URL as data.
      uriOrIntent = new Intent();
      ((Intent)uriOrIntent).setClass(cx, cx.getClass());
      ((Intent)uriOrIntent).setData(uri);
    }
    createShortcutIntent(cx, url, title, icon, appid, (Intent)uriOrIntent, showToast);
  }

  // Does nothing when the title is empty. Otherwise it posts the work to a background task, so the
  // broadcast and the toast happen after this method returns.
  public static void createShortcutIntent(final Context cx, String url, String title, Bitmap icon, int appid, Intent intent, final boolean showToast)
  {
    final String titleName = title;
    final Intent shortcutIntent = intent;
    final Bitmap tempIcon;
    if (!StringUtils.isEmpty(titleName))
    {
        tempIcon = icon;
        BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {

        @Override
        public void doRun() {
            // Scaling may allocate a new bitmap, which is why it runs in the background; a null
            // result is still put into the extras.
            Bitmap ico = ShortcutInstaller.prepareIcon(cx, tempIcon);
            Intent installIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            if (shortcutIntent != null) {
                Context appContext = cx.getApplicationContext();
                String packageName = appContext.getPackageName();
                // Binds the shortcut intent to this application's package so the launcher resolves
                // it only inside this app; note that this changes the caller's Intent object.
                shortcutIntent.setPackage(packageName);
            }
            installIntent.putExtra("android.intent.extra.shortcut.INTENT", shortcutIntent);
            installIntent.putExtra("android.intent.extra.shortcut.NAME", titleName);
            installIntent.putExtra("android.intent.extra.shortcut.ICON", ico);
            // The false duplicate flag asks the launcher not to add a second shortcut with the
            // same name and intent.
            installIntent.putExtra("duplicate", false);
            cx.sendBroadcast(installIntent);
            // The toast text is fixed and appears after the broadcast is sent, whether or not the
            // launcher actually accepts it.
            if (showToast) {
                String message = "已添加至手机桌面";
                MttToaster.show(message, 0);
            }
            Log.d(ShortcutInstaller.TAG, "succeed in createShortcutIntent.");
        }

    });
    }
  }

  // Fire-and-forget: the launcher matches the entry by name and intent, and nothing reports
  // whether a shortcut was removed.
  public static void deleteShortCut(Context cx, String shortCutName, Intent deleteIntent)
  {
    Intent delIntent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
    delIntent.putExtra("android.intent.extra.shortcut.NAME", shortCutName);
    delIntent.putExtra("android.intent.extra.shortcut.INTENT", deleteIntent);
    cx.sendBroadcast(delIntent);
  }

  // Returns null when the package has no providers. Otherwise it tries a package-specific match
  // first, then the first exported provider whose read permission mentions READ_SETTINGS and whose
  // write permission is empty or mentions WRITE_SETTINGS. Failing both, it falls back to the first
  // provider.
  private static ProviderInfo findLauncherProvider(PackageInfo pkgInfo)
  {
    ProviderInfo launcherProvider = null;
    if ((pkgInfo == null) || (pkgInfo.providers == null) || (pkgInfo.providers.length <= 0))
      return launcherProvider;

    ProviderInfo[] providers = pkgInfo.providers;
    String packageName = pkgInfo.packageName;
    // For two specific launcher packages the provider is chosen by authority, which skips the
    // permission heuristic below.
    launcherProvider = findSpacialLauncherProviderByPkgName(packageName, providers);
    if (launcherProvider != null)
    {
      return launcherProvider;
    }
    String permission = null;
    int count = providers.length;
    int index = 0;

    while (index < count)
    {
      ProviderInfo provider = providers[index];

      String tag = "name : " + provider.name;
      LogUtils.d(TAG, tag);
      tag = "authority : " + provider.authority;
      LogUtils.d(TAG, tag);
      tag = "labelRes : " + provider.labelRes;
      LogUtils.d(TAG, tag);
      tag = "readPermission : " + provider.readPermission;
      LogUtils.d(TAG, tag);
      tag = "writePermission : " + provider.writePermission;
      LogUtils.d(TAG, tag);
      tag = "enabled : " + provider.enabled;
      LogUtils.d(TAG, tag);
      tag = "exported : " + provider.exported;
      LogUtils.d(TAG, tag);

      // Each provider's fields are logged before testing, so the log shows every candidate that
      // was skipped.
      if ((!TextUtils.isEmpty(provider.readPermission)) && (provider.exported))
      {
        permission = provider.readPermission;
        // Example: readPermission "x.READ_SETTINGS" with a null writePermission qualifies;
        // "x.READ_SETTINGS" with writePermission "x.OTHER" does not.
        if ((permission.contains("READ_SETTINGS")) && ((TextUtils.isEmpty(provider.writePermission)) || (provider.writePermission.contains("WRITE_SETTINGS"))))
        {
          launcherProvider = provider;
          break;
        }
      }
      index++;
    }

    // fall back to the first provider of the package
    if (launcherProvider == null)
      launcherProvider = pkgInfo.providers[0];

    return launcherProvider;

  }

  // For two hard-coded package names, returns the provider whose authority equals the package name
  // itself. For any other package it returns null, and findLauncherProvider then falls back to its
  // heuristic.
  private static ProviderInfo findSpacialLauncherProviderByPkgName(String pkgName, ProviderInfo[] providerInfos)
  {
    ProviderInfo launcherProvider;
    int count;
    int index;

    launcherProvider = null;
    if (pkgName.equals("com.baidu.launcher"))
    {
      count = providerInfos.length;
      index = 0;
      while (index < count)
      {
        ProviderInfo providerInfo = providerInfos[index];
        if (providerInfo.authority.equals("com.baidu.launcher"))
        {
          launcherProvider = providerInfo;
          break;
        }
        index++;
      }
    }
    else if (pkgName.equals("com.baidu.home2")) {
      count = providerInfos.length;
      index = 0;
      while (index < count)
      {
        ProviderInfo providerInfo = providerInfos[index];
        if (providerInfo.authority.equals("com.baidu.home2"))
        {
          launcherProvider = providerInfo;
          break;
        }
        index++;
      }
    }
    return launcherProvider;
  }

  private static Uri getProviderUri(Context context, String packageName)
  {
    Uri qlauncherItemUri = null;
    try
    {
      PackageManager packageManager = context.getPackageManager();
      // GET_META_DATA is needed, since without it appInfo.metaData is not filled in.
      ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
      if ((appInfo != null) && (appInfo.metaData != null))
      {
        Bundle metaData = appInfo.metaData;
        String authority = metaData.getString("launcher_authority");
        if (!TextUtils.isEmpty(authority))
        {
          String scheme = "content://";
          qlauncherItemUri = Uri.parse(scheme + authority + "/item");
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return qlauncherItemUri;
  }

  // Resolves the launcher's favorites URI in order of preference: the manifest authority, then a
  // provider found by scanning the package. Any exception, such as an unknown package, yields
  // null, which callers treat as "cannot query".
  private static Uri getLauncherProvicerUri(Context context, String homePkg)
  {
    Uri result = null;
    try
    {
      // A manifest-declared authority wins, and its /item path is used as-is, with no notify
      // parameter.
      Uri qlauncherItemUri = getProviderUri(context, homePkg);
      if (qlauncherItemUri != null) {
          result = qlauncherItemUri;
      }
      else {
        PackageManager pm = context.getPackageManager();

        // GET_PROVIDERS is required for pkgInfo.providers to be filled in for
        // findLauncherProvider.
        PackageInfo pkgInfo = pm.getPackageInfo(homePkg, PackageManager.GET_PROVIDERS);
        ProviderInfo pi = findLauncherProvider(pkgInfo);
        if (pi != null) {
          // Two launcher packages keep favorites under a different path; for every other package
          // the default pattern below is used.
          Uri providerUri = getSpecialUriByPackageName(homePkg, pi.authority);
          if (providerUri == null)
          {
            StringBuilder sPref = new StringBuilder();
            String url = "content://";
            sPref.append(url).append(pi.authority).append("/favorites?notify=true");
            url = sPref.toString();
            providerUri = Uri.parse(url);
          }
          result = providerUri;
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    return result;
  }

  private static Uri getSpecialUriByPackageName(String homePkg, String authority)
  {
    Uri uri = null;
    if ((!TextUtils.isEmpty(homePkg)) && ((TextUtils.equals(homePkg, "com.nd.android.pandahome2")) || (TextUtils.equals(homePkg, "com.nd.android.smarthome"))))
    {
      StringBuilder uriBuilder = new StringBuilder();
      String scheme = "content://";
      uriBuilder.append(scheme).append(authority).append("/favorites1/favorites/?notify=true");
      uri = Uri.parse(uriBuilder.toString());
    }
    return uri;
  }

  // Returns null for a null or recycled bitmap, or when scaling runs out of memory. When the
  // cached size is not positive it returns the bitmap unchanged. Example: a 96x96 icon with a
  // launcher size of 144 becomes a new 144x144 bitmap, while a 144x144 icon is returned as-is.
  private static Bitmap prepareIcon(Context cx, Bitmap icon)
  {
    if ((icon != null) && (!icon.isRecycled()))
    {
      if (sShortCutIconSize == -1)
      {
        int sdkVersion = DeviceUtils.getSdkVersion();
        // API level 11 is the first with ActivityManager.getLauncherLargeIconSize; older devices
        // use a fixed 48.
        if (sdkVersion >= 11)
          sShortCutIconSize = getLauncherLargeIconSize(cx);
        else
          sShortCutIconSize = 48;
      }
      int size = sShortCutIconSize;
      if (size > 0)
      {
        int width = icon.getWidth();
        int height = icon.getHeight();
        if (width != sShortCutIconSize || height != sShortCutIconSize) {
            try {
                size = sShortCutIconSize;
                icon = Bitmap.createScaledBitmap(icon, size, size, true);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                // On out-of-memory the shortcut is still installed, just with no icon extra value.
                icon = null;
            }
        }
      }
    }
    else
    {
        icon = null;
    }
    return icon;
  }

  private static String prepareUri(String url, String title, int appid)
  {
    int index = url.indexOf("//");
    if (index == -1)
    {
        index = url.indexOf("://");
        if (index == -1)
        {
            String tempStr = "http://";
            String trimmed = url.trim();
            url = tempStr + trimmed;
        }
    }
    return url;
  }

  // Single-URL wrapper; a null result from isShortcutExists (empty input) is reported as false.
  public static boolean isMiniQBShortCutExist(Context cx, String url) {
    boolean[] res = isShortcutExists(cx, new String[]{url});
    boolean exist = false;
    // The results array is non-null here because one URL was passed, but the guard keeps the
    // method from throwing.
    if (res != null && res.length >= 1) {
        exist = res[0];
    }
    return exist;
  }

  // Returns every launcher intent string that contains url as a substring. Any failure, including
  // a missing provider URI, yields an empty array rather than null.
  public static String[] getInstalledShortcut(Context cx, String url)
  {
    ArrayList<String> result = new ArrayList<String>();
    // Falls back to the running home app when no default HOME activity is set.
    String homePkg = getDefaultHomePkgName(cx);
    if (TextUtils.isEmpty(homePkg)) {
        homePkg = getRunningHomePackage(cx);
    }
    Cursor cursor = null;

    try {
        Uri launcherProvicerUri = getLauncherProvicerUri(cx, homePkg);
        if (launcherProvicerUri != null) {
            ContentResolver cr = cx.getContentResolver();
            cursor = cr.query(launcherProvicerUri, new String[]{"intent"}, null, null, null);
            // moveToFirst returns false on an empty cursor, so the do-while body never reads from
            // an invalid row.
            if ((cursor != null) && (cursor.moveToFirst()))
                do
                {
                    String intent = cursor.getString(0);
                    if ((intent != null) && (intent.contains(url))) {
                        result.add(intent);
                    }
                }
                while (cursor.moveToNext());
        }
    } catch (Exception e) {
        LogUtils.e(TAG, e);
    } finally {
        if (cursor != null) {
            cursor.close();
        }
    }
    String[] shortcuts = new String[result.size()];
    result.toArray(shortcuts);
    return shortcuts;
  }

  // Returns null for null or empty input. Otherwise results[k] is true when any launcher row's
  // intent contains urls[k] as a substring. Every entry stays false when the provider cannot be
  // found or queried, and such failures are recorded through saveLauncherPkgName.
  public static boolean[] isShortcutExists(Context cx, String[] urls)
  {
    boolean[] results = null;
    if ((urls == null) || (urls.length == 0))
      return results;
    results = new boolean[urls.length];
    String defaultHomePkg = getDefaultHomePkgName(cx);

    String homePkg;
    if (TextUtils.isEmpty(defaultHomePkg))
      homePkg = getRunningHomePackage(cx);
    else
      homePkg = defaultHomePkg;

    Cursor cursor = null;

    try
    {
      // A null URI means no usable provider for this launcher, so all results stay false and the
      // package is recorded for diagnosis.
      Uri uri = getLauncherProvicerUri(cx, homePkg);
      if (uri == null)
      {
        saveLauncherPkgName(cx, homePkg, " uri is null");
        return results;
      }
      cursor = cx.getContentResolver().query(uri, new String[]{"intent"}, null, null, null);

      if (cursor != null)
      {
        String intent = null;
        // A fresh cursor sits before the first row, so moveToNext alone visits every row.
        while (cursor.moveToNext())
        {
          intent = cursor.getString(0);
          // Each row is checked against every URL, so one row can mark several URLs and duplicates
          // among the URLs are all marked.
          for (int k = 0; k < urls.length; k++)
            if ((intent != null) &&
              (intent.contains(urls[k])))
              results[k] = true;
        }
      }
      else
      {
        saveLauncherPkgName(cx, homePkg, " cursor is null");
      }
    }
    catch (Exception e)
    {
      // Many launchers guard their provider with permissions, so a security exception here is an
      // expected outcome that is recorded, not rethrown.
      String message = "Exception is null";
      if (e != null)
        message = e.getMessage();
      saveLauncherPkgName(cx, homePkg, message);
      e.printStackTrace();
    }
    finally
    {
      if (cursor != null)
        cursor.close();
    }
    return results;
  }

  // Finds the launcher row whose intent string equals shortcutIntent, ignoring case, and writes
  // the bitmap into its icon column as PNG bytes. No row is changed when nothing matches, and any
  // exception is only printed.
  public static void changeShortcut(Context cx, String shortcutIntent, Bitmap shortcut)
  {
    String homePkg = getDefaultHomePkgName(cx);
    if (TextUtils.isEmpty(homePkg)) {
        homePkg = getRunningHomePackage(cx);
    }
    Uri uri = getLauncherProvicerUri(cx, homePkg);
    ContentResolver contentResolver = cx.getContentResolver();

    Cursor cursor = null;
    try
    {
      if (uri != null) {
        // All columns are requested because _id, intent and appWidgetId are all read below.
        cursor = contentResolver.query(uri, null, null, null, null);
        StringBuilder sb = new StringBuilder();
        String path = sb.append("").append(uri).toString();
        if ((cursor != null) && (cursor.moveToFirst()))
        {
          int n = -1;
          do
          {
            String id = cursor.getString(cursor.getColumnIndex("_id"));
            String intent = cursor.getString(cursor.getColumnIndex("intent"));
            int appWidgetId = cursor.getInt(cursor.getColumnIndex("appWidgetId"));

            // The first match wins; later rows with the same intent are not updated.
            if ((intent != null) && (intent.equalsIgnoreCase(shortcutIntent)))
            {
              n = Integer.parseInt(id);
              // A negative _id falls back to the row's appWidgetId as the item number.
              if (n < 0)
                n = appWidgetId;
              break;
            }
          }
          while (cursor.moveToNext());
          if (n >= 0)
          {
            String newPath = path.contains("?notify=true") ? path.replace("?notify=true", "/" + n + "?notify=true") : path + "/" + n;
            Uri changeUri = Uri.parse(newPath);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality 100 is ignored for the lossless PNG format; the bytes replace the stored
            // icon blob.
            shortcut.compress(Bitmap.CompressFormat.PNG, 100, baos);
            ContentValues values = new ContentValues();
            values.put("icon", baos.toByteArray());
            contentResolver.update(changeUri, values, null, null);
            contentResolver.notifyChange(changeUri, null);
            contentResolver.notifyChange(uri, null);
          }
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (cursor != null)
        cursor.close();
    }
  }

  // Records a launcher package name with an error message in settings, but only the first time.
  // Nothing is written once a report has been flagged or a name is already stored, or when the
  // package name is empty.
  private static void saveLauncherPkgName(Context context, String homePkgName, String errMsg)
  {
    if (!TextUtils.isEmpty(homePkgName))
    {
      PublicSettingManager psm = PublicSettingManager.getInstance(context);
      if ((!psm.getHasReportLauncherPkgName()) && (TextUtils.isEmpty(psm.getLauncherPkgName())))
      {
        String regex = "=";
        String blank = " ";
        String s = " ";
        String curStr = null;

        if (!TextUtils.isEmpty(errMsg))
        {
          // Equals signs become spaces, probably so the stored string does not break key=value
          // parsing. Example: package "p" with message "a=b" is stored as "p a=b" with the =
          // replaced, giving "p a b".
          curStr = errMsg.replaceAll(regex, blank);
        }
        else
          curStr = errMsg;
        String msg = homePkgName + s + curStr;
        psm.putLauncherPkgName(msg);
      }
    }
  }

  // Builds an explicit shortcut intent back into the caller's own activity class, tagged with the
  // "from" extra so the launch can be recognised as a shortcut start.
  static class createMiniQBRunnable implements Runnable
  {
    String mUrl;
    String mTitle;
    Bitmap mIconData;
    Context mContext;

    public createMiniQBRunnable(Context context, String title, String url, Bitmap icondata)
    {
      this.mUrl = url;
      this.mTitle = title;
      this.mIconData = icondata;
      this.mContext = context;
    }

    @Override
    public void run()
    {
      Intent intent = new Intent();
      // An empty URL is replaced with the default home address; the replacement is stored in the
      // field, so it is also used as the shortcut's url.
      if (StringUtils.isEmpty(this.mUrl))
        this.mUrl = "miniqb://home";

      StringBuilder mttUrlBuidler = new StringBuilder();
      mttUrlBuidler.append("mttbrowser://miniqb/ch=icon?").append("url=").append(this.mUrl);
      String mttUrl = mttUrlBuidler.toString();
      Uri uri = Uri.parse(mttUrl);
      intent.setClass(this.mContext, this.mContext.getClass());
      intent.setData(uri);
      intent.putExtra("from", "shorticon");
      ShortcutInstaller.createShortcutIntent(this.mContext, this.mUrl, this.mTitle, this.mIconData, -1, intent, false);
    }
  }

  // Returns "" rather than null when there is no context, no resolution or an exception. If the
  // resolved package is "android", which is the system chooser shown when no default launcher is
  // set, it is treated as no default.
  public static String getDefaultHomePkgName(Context context)
  {
    String thePkgName = "";
    try
    {
      if (context != null)
      {
        String action = "android.intent.action.MAIN";
        Intent mainFilter = new Intent(action);

        String category = "android.intent.category.HOME";
        mainFilter.addCategory(category);
        // 65536 is PackageManager.MATCH_DEFAULT_ONLY, which limits matches to activities that
        // accept the DEFAULT category.
        int flag = 65536;
        ResolveInfo res = context.getPackageManager().resolveActivity(mainFilter, flag);
        if ((res != null) && (res.activityInfo != null))
        {
          String name = res.activityInfo.packageName;
          if (!TextUtils.isEmpty(name))
          {
            String androidStr = "android";
            if (!TextUtils.equals(androidStr, name)) {
                thePkgName = res.activityInfo.packageName;
            }
          }
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    return thePkgName;
  }

  // Returns the package of the first recent task, up to 50 of them, whose top activity belongs to
  // a HOME app. It returns null when no HOME apps exist, the task list is unavailable or no task
  // matches.
  public static String getRunningHomePackage(Context context)
  {
    ArrayList<String> homePkgs = null;
    homePkgs = getHomePkgs(context);

    // Without any HOME candidates no task can match, so the task query is skipped.
    int size = homePkgs.size();
    if (size == 0)
      return null;

    String service = "activity";
    ActivityManager activityManager = (ActivityManager)context.getSystemService(service);
    List<ActivityManager.RunningTaskInfo> tasks = null;
    try
    {
      // getRunningTasks may throw or be restricted on newer platform versions; any Throwable is
      // logged and treated as no tasks.
      tasks = activityManager.getRunningTasks(50);
    }
    catch (Throwable throwable)
    {
      LogUtils.e(TAG, throwable);
    }

    if ((tasks != null) && (!tasks.isEmpty()))
    {
      Iterator<ActivityManager.RunningTaskInfo> iterator = tasks.iterator();
      while (iterator.hasNext())
      {
        ActivityManager.RunningTaskInfo task = iterator.next();
        // Tasks come most recent first, so the home app closest to the foreground is chosen.
        String pkgName = task.topActivity.getPackageName();
        if (homePkgs.contains(pkgName))
        {
          StringBuilder logBuilder = new StringBuilder();
          String prefix = "getRunningHomePackage => ";

          String logMessage = logBuilder.append(prefix).append(pkgName).toString();
          LogUtils.d(TAG, logMessage);
          return pkgName;
        }

      }

      return null;
    }
    return null;
  }

  // Lists the package of every activity that handles MAIN/HOME. A package can appear more than
  // once if it has several HOME activities; duplicates do not affect the contains check that uses
  // this list.
  private static ArrayList<String> getHomePkgs(Context context)
  {
    ArrayList<String> names = new ArrayList<String>();
    try
    {
      PackageManager packageManager = context.getPackageManager();
      String action = "android.intent.action.MAIN";
      Intent intent = new Intent(action);
      String category = "android.intent.category.HOME";
      intent.addCategory(category);
      // The same MATCH_DEFAULT_ONLY flag as in getDefaultHomePkgName, so both methods consider the
      // same set of launchers.
      int flags = 65536;
      List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, flags);
      Iterator<ResolveInfo> iterator = resolveInfos.iterator();
      while (iterator.hasNext())
      {
        ResolveInfo resolveInfo = iterator.next();
        names.add(resolveInfo.activityInfo.packageName);
      }
    }
    catch (Exception e)
    {
        // ignored: return whatever was collected
    }

    return names;
  }

    // The platform's preferred launcher icon edge in pixels; prepareIcon calls it only on API
    // level 11 and above.
    private static int getLauncherLargeIconSize(Context cx) {
        return ((ActivityManager)cx.getSystemService(Context.ACTIVITY_SERVICE)).getLauncherLargeIconSize();
    }
}
