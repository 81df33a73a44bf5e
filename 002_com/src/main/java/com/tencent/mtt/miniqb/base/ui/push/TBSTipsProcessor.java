/*
 * Turns a tips request into a heads-up notification through HeadsUpHelper and opens its URL when
 * the notification is clicked. The request arrives either as Intent extras or as direct arguments,
 * and the Intent path only unpacks the extras into the argument form. Two tip types are handled,
 * taobao_link and tbs_tips. On click, doGoToURL either sends a custom-scheme Intent to the
 * com.tencent.mtt package or, when that package is absent outside the debug environment, hands the
 * URL to MidPageController. The shared instance keeps the context it was first created with.
 */
package com.tencent.mtt.miniqb.base.ui.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.SmttService;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.utils.PackageUtils;
import com.tencent.mtt.miniqb.basemodule.utils.StringMatcher;

import java.util.ArrayList;

public class TBSTipsProcessor implements HeadsUpHelper.HeadsUpListener {

    private final static String TAG = "TBSTipsProcessor";
    public static final String QQBROWSER_SCHEME = "mttbrowser://url=";

    public static final String QQBROWSER_PARAMS_PD = ",product=";

    public static final String QQBROWSER_PARAMS_PACKAGENAME = ",packagename=";

    public static final String QQBROWSER_PARAMS_FROME = ",from=";

    public static final String QQBROWSER_PARAMS_VERSION = ",version=";

    public static final String ACTION_VIEW_IN_VALID_WND = "com.tencent.QQBrowser.action.VIEW_IN_VALID_WND";

    /**
     * PosID extra sent when a click carries no stat key.
     */
    private static final String POS_ID_OPEN_QB_VIA_HEASUP = "10001";
    private static final String TBS_CONF_FILE = "/data/data/com.tencent.mm/app_tbs/core_share/tbs.conf";
    private static final int TBS_VERSION_WITHOUT_READ_AND_CHAT = 25432;

    private static final String TBS_TIPS_TYPE_TBS_TIPS = "tbs_tips";
    private static final String TBS_TIPS_TYPE_TAOBAO_LINK = "taobao_link";

    public static boolean mUseX5Webview = true;

    static TBSTipsProcessor mTBSTipsProcessor = null;

    public WebView mPreLoadWebivew = null;
    private Bitmap sLargeIconUrl = null;
    private Context mContext = null;
    public int mScrollY = 0;
    public boolean mShowing = false;
    public boolean mStartByTBSTips = false;
    public boolean mPrepareingPageFrameForPreload = false;
    private String mPreloadURL = "";

    public boolean mPreloadFailed = true;
    public String mTitle = null;

    public boolean mUseSysNotification = false;

    private boolean mCanUseReadAndChat = false; // is tbs support read and chat mode
    private boolean mReadTbsConfig = false;

    private ArrayList<String> mQBSecurityBlackList = null;
    private StringMatcher mSchemaMatcher = null;

    public TBSTipsProcessor(Context context) {
        mContext = context;
    }

    /**
     * Not synchronized. The first caller's context is stored, and later arguments are ignored once
     * the instance exists.
     */
    public static TBSTipsProcessor getInstance(Context cx) {
        if (mTBSTipsProcessor == null) {
            mTBSTipsProcessor = new TBSTipsProcessor(cx);
        }
        return mTBSTipsProcessor;
    }

    /**
     * Returns at once on an empty type or URL. A type other than the two constants shows nothing.
     */
    public void processTBSTips(String type, String url, String content,
            String title, int dismissTime, final String statKey) {
        if(TextUtils.isEmpty(type) || TextUtils.isEmpty(url)) return;

        // Uses a fixed title, the URL as content and a permanent display. This instance is the
        // listener, so a click reaches onClick, which passes a null stat key and therefore gets
        // the default PosID.
        if(TBS_TIPS_TYPE_TAOBAO_LINK.equals(type)) {
            Log.d(TAG, "tbs tips taobao_link url: " + url);
            Drawable icon = TESResources.getDrawable("x5_headsup_notification_large_icon_url");
            Drawable tickerIcon = TESResources.getDrawable("x5_headsup_ticker_logo");
            HeadsUpHelper.show(mContext,
                    url,
                    icon,
                    tickerIcon,
                    "快速打开",
                    url,
                    this,
                    HeadsUpHelper.DismissType.HEADSUP_DURING_PERMANENT, 2,
                    HeadsUpHelper.HeadsUp.STYLE.COMMON_STYLE);
        } else if (TBS_TIPS_TYPE_TBS_TIPS.equals(type)) {
            // A tbs_tips request needs URL, content and title all non-empty, otherwise no heads-up
            // is shown.
            if(TextUtils.isEmpty(url) || TextUtils.isEmpty(content) || TextUtils.isEmpty(title)) {
                Log.d(TAG, "headsup will not show because extra_url or extra_content or extra_title is empty.");
                return;
            }
            HeadsUpHelper.DismissType disType = HeadsUpHelper.DismissType.HEADSUP_DURING_AUTO_DISMISS;
            // Only -1 keeps the notification up. Any other value selects auto-dismiss, including
            // the 0 the Intent path uses when extra_dismiss_time is absent.
            if(dismissTime == -1) {
                disType = HeadsUpHelper.DismissType.HEADSUP_DURING_PERMANENT;
            }
            Log.d(TAG, "tbs tips url: " + url);
            Drawable icon = TESResources.getDrawable("x5_headsup_notification_large_icon_url");
            Drawable tickerIcon = TESResources.getDrawable("x5_headsup_ticker_logo");
            HeadsUpHelper.HeadsUp.STYLE style = HeadsUpHelper.HeadsUp.STYLE.COMMON_STYLE;
            HeadsUpHelper.show(mContext,
                    url,
                    icon,
                    tickerIcon,
                    title,
                    content,
                    new HeadsUpHelper.HeadsUpListener() {
                        @Override
                        public void onDismiss(String tag) {
                        }

                        @Override
                        public void onDelete(String tag) {
                        }

                        @Override
                        public void onClick(String tag) {
                            doGoToURL(tag, statKey);
                        }
                    },
                    disType, 2,
                    style);
        }
    }

    public void processTBSTips(Intent extenalIntent) {
        Log.d(TAG, "processTBSTips intent: " + extenalIntent);
        String type = extenalIntent.getStringExtra("extra_action_type");
        // A missing extra_action_type ends processing before any other extra is read.
        if (type == null) {
            return;
        } else {
            String url = extenalIntent.getStringExtra("extra_url");
            String content = extenalIntent.getStringExtra("extra_content");
            String title = extenalIntent.getStringExtra("extra_title");
            int dismissTime = extenalIntent.getIntExtra("extra_dismiss_time", 0);
            String statKey = extenalIntent.getStringExtra("extra_stat_key");

            // A null or empty extra_url stops here, before the overload is called.
            if (url != null && !TextUtils.isEmpty(url)) {
                processTBSTips(type, url, content, title, dismissTime, statKey);
            }
        }
    }

    public void setKeepReadingNotificationShow(boolean bFlag) {
    }

    @Override
    public void onDismiss(String tag) {
    }

    @Override
    public void onDelete(String tag) {
    }

    @Override
    public void onClick(String tag) {
        Log.d(TAG, "onClick:" + tag);
        doGoToURL(tag, null);
    }

    private void doGoToURL(String url, String posId) {
        Log.d(TAG, "doGoToURL:" + url);
        try {
            String packageName = mContext.getApplicationContext().getPackageName();
            PackageInfo mttPkg = PackageUtils.getInstalledPKGInfo("com.tencent.mtt", mContext, 0);
            // The debug environment forces the Intent path even when the package is not installed.
            if (mttPkg == null && !SmttService.getInstance().isDebugMiniQBEnv()) {
                MidPageController.getInstance().startQBWeb(mContext, url, "headsup", null);
            } else {
                StringBuilder mttUrlBuidler = new StringBuilder();
                mttUrlBuidler.append(QQBROWSER_SCHEME).append(url).append(QQBROWSER_PARAMS_PD)
                        .append("TBS").append(QQBROWSER_PARAMS_PACKAGENAME)
                        .append("com.tencent.mm").append(QQBROWSER_PARAMS_FROME)
                        .append("WE_CHAT").append(QQBROWSER_PARAMS_VERSION)
                        .append("1.3");
                Log.d(TAG, "openUrlInQQBrowserWithReport--StringBuilder = "
                        + mttUrlBuidler.toString());
                Uri uri = Uri.parse(mttUrlBuidler.toString());
                Intent intent = new Intent(ACTION_VIEW_IN_VALID_WND, uri);
                // Restricting the Intent to this package keeps other apps from resolving the
                // custom action.
                intent.setPackage("com.tencent.mtt");
                if (TextUtils.isEmpty(posId)) {
                    intent.putExtra("PosID", POS_ID_OPEN_QB_VIA_HEASUP);
                } else {
                    intent.putExtra("PosID", posId);
                }
                // The channel reported to the browser is this app's own package name.
                intent.putExtra("ChannelID", packageName);
                mContext.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
