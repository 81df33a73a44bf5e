/*
 * Turns URLs into Android intents and starts other apps with them: the dialer, a mail client, an
 * SMS handler, a generic VIEW handler, or whatever app claims an unknown scheme. lunchCustomUrl
 * sorts tel/wtai, mail and sms URLs to the matching do* method. doUnknownScheme parses the URL
 * into an intent and checks it against a regex blocklist. That blocklist is built lazily from the
 * SmttService domain list. Unless the URL is blocked, the intent is either launched at once or
 * offered to the user in a confirm dialog. Three pieces of instance state tie these steps
 * together: the cached blocklist, an in-memory record of refusals keyed by scheme and page host,
 * and a flag that suppresses new requests while a dialog is open.
 */
package com.tencent.mtt.miniqb.basemodule.intent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.evlabex.tencent.common.utils.StringUtils;
import com.evlabex.tencent.common.utils.UrlUtils;
import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.SmttService;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.NewQBAlertDialog;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.NewQBAlertDialogBuilder;
import com.tencent.mtt.miniqb.basemodule.utils.CommonUtils;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;
import com.tencent.mtt.miniqb.basemodule.utils.StringMatcher;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IntentManager {

    private static final String TAG = "IntentManager";

    /**
     * Key passed to SmttService.getDomainList to fetch the raw blocklist entries parsed in
     * setupSchemeBlockedMatcher.
     */
    private static final int DOMAIN_TYPE_BLOCKED_SCHEMA = 128;

        public static final int USER_GESTURE_NO = 0;

        public static final int USER_GESTURE_YES = 1;

        public static final int USER_GESTURE_UNKNOW = 2;

    /**
     * Set to true just after a confirm dialog is shown and back to false when any of its buttons
     * is clicked; while it is true, doUnknownScheme does nothing.
     */
    boolean mAuthorizationDialogShowing = false;

    /**
     * Maps each compiled URL regex to the page domains on which a matching URL is blocked; it is
     * filled once and reused after it holds at least one entry.
     */
    private Map<Pattern, StringMatcher> mSchemeBlockedMatcher;

    private Context mContext;

    /**
     * Scheme to list of page hosts where the user refused the confirm dialog; it lives only as
     * long as this instance.
     */
    private Map<String, List<String>> mUserDenyedScheme;

    public IntentManager(Context context) {
        mContext = context;
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in rather than placing the call; empty
     * input is ignored and launch failures are only printed.
     */
    public void doDial(String aPhoneUrl) {
        if (StringUtils.isEmpty(aPhoneUrl))
            return;

        Intent myIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(aPhoneUrl));
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            if (null != mContext)
                mContext.startActivity(myIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void doHandleIntentUrl(String url) {
        if (StringUtils.isEmpty(url))
            return;
        {

            Intent intentUrl = new Intent("android.intent.action.VIEW");
            intentUrl.setData(Uri.parse(url));
            // 如果使用了context上下文启动的activit必须使用FLAG_ACTIVITY_NEW_TASK标记
            // 不然启动activity的时候会报错
            intentUrl.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                if (null != mContext) {
                    mContext.startActivity(intentUrl);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void doMailTo(String aMailUrl) {
        // get the address
        String strMailTo = "mailto:";
        if (aMailUrl != null) {

            if (!aMailUrl.startsWith("mailto")) {
                strMailTo += aMailUrl;
            } else {
                strMailTo = aMailUrl;
            }

            Intent mailIntent = new Intent(Intent.ACTION_SENDTO,
                    Uri.parse(strMailTo));

            // setFlags replaces all flags on the intent rather than adding to them.
            mailIntent
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                if (null != mContext)
                    mContext.startActivity(mailIntent);
            } catch (ActivityNotFoundException anfe) {

                LogUtils.d(TAG, "Not found specified activity - " + anfe);
                // 当上面无法成功启动邮件客户端时，继续尝试读取默认邮件客户端的启动包名
                try {
                    // This fallback runs only on ActivityNotFoundException; any failure here, or
                    // any other exception from the first launch, is silently dropped.
                    Intent startMailIntent = mContext.getPackageManager().getLaunchIntentForPackage("com.android.email");
                    mContext.startActivity(startMailIntent);
                } catch (Exception e) {
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Expects a bare number and adds the scheme, for example "12345" becomes "tel:12345", which
     * then goes through the dialer path.
     */
    public void doCall(String aCallUrl) {

        doDial("tel:" + aCallUrl);
    }

    public void doSendSms(String aSmsUrl) {
        try {
            // URI_INTENT_SCHEME lets an "intent:" URI carry a full intent description; clearing
            // the component (and the selector from API 15, where setSelector exists) leaves
            // resolution to action, data and categories, and BROWSABLE limits it to activities
            // that accept browsable intents.
            Intent intent = Intent.parseUri(aSmsUrl, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            if (DeviceUtils.getSdkVersion() >= 15) {
                intent.setSelector(null);
            }

            if (null != mContext){
                try {
                    mContext.startActivity(intent);
                }
                catch (ActivityNotFoundException anfe) {
                    LogUtils.d(TAG, "Not found specified activity - " + anfe);
                }
            }
        }
        catch (URISyntaxException e) {
            LogUtils.d(TAG, "Bad URL for " + aSmsUrl);
        }
    }

    /**
     * Returns true when the URL was passed to one of the handlers, even if the launch itself later
     * fails; mail URLs count only when getMailUrl yields a non-null address.
     */
    public boolean lunchCustomUrl(String aUrl) {
        boolean bConsume = false;

        if (UrlUtils.isTelUrl(aUrl) || UrlUtils.isWtaiUrl(aUrl)) {
            doDial(UrlUtils.isWtaiUrl(aUrl) ? "tel:" + aUrl.substring(aUrl.indexOf(';') + 1) : aUrl);
            bConsume = true;
        } else if (UrlUtils.isMailUrl(aUrl)) {
            String strMailUrl = UrlUtils.getMailUrl(aUrl);
            if (strMailUrl != null) {
                doMailTo(strMailUrl);

                bConsume = true;
            }
        } else if (UrlUtils.isSmsUrl(aUrl)) {
            doSendSms(aUrl);

            bConsume = true;
        } else {
            bConsume = false;
        }

        return bConsume;
    }

    @SuppressLint("NewApi")
    public void doUnknownScheme(Context ctx, String pageUrl, String url, int userGesture) {
        // Empty URLs and the two listed prefixes are dropped before any parsing.
        if (TextUtils.isEmpty(url) || url.startsWith("wyciwyg://")
                        || url.startsWith("alipay://")
                        ) {
            return;
        }

        Intent intent = null;

        try {
            // A parse failure is only logged and leaves intent null, which later makes
            // bCanInvokeScheme false so nothing is launched or asked.
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

            intent.setComponent(null);
            if (DeviceUtils.getSdkVersion() >= 15) {
                intent.setSelector(null);
            }
        } catch (Exception ex) {
            Log.w("Browser", "Bad URI " + url + ": " + ex.getMessage());
        }

        try {

            // The dialog and launch need an Activity, and a second request while a dialog is open
            // is discarded rather than queued.
            if (null != ctx && !mAuthorizationDialogShowing
                            && ctx instanceof Activity) {

                ResolveInfo resolveInfo = ctx.getPackageManager().resolveActivity(intent,
                                0);

                boolean bCanInvokeScheme = false;
                if (intent != null && resolveInfo != null) {
                    bCanInvokeScheme = true; // 是否可以invoke
                }

                // Must run before isSchemeInBlackList, which reads the map without a null check.
                setupSchemeBlockedMatcher();

                // 是否在blocked list中
                String hostName = CommonUtils.findFullHost(pageUrl);
                boolean bNeedBlock = false;

                //是否为黑名单
                bNeedBlock = isSchemeInBlackList(url, pageUrl);

                LogUtils.d(
                                TAG,
                                String.format(
                                                "IntentManager.isSchemeInBlackList(url = %s, pageUrl = %s) = %s, %s",
                                                url, pageUrl, bNeedBlock,
                                                bCanInvokeScheme)); 

                if (bNeedBlock) {
                    // 2/5 在blacklist中
                    LogUtils.d(TAG, "url: " + url + ", is in blocked list, ignore");
                    return;
                } else {
                    // 轻窗口模式下直接打开，无需询问
                    if (MidPageController.mMidPage != null && MidPageController.mMidPage.getCurrentWindowType() == 1){
                        LogUtils.d(TAG, "url: " + url + ", current mode is lightwindow, let it go!!!");
                        Context curCtx = ctx;
                        // In this mode the intent is launched without checking bCanInvokeScheme or
                        // earlier refusals; a null intent is ignored by lauchIntent.
                        lauchIntent((Activity) curCtx, intent);
                    } else {
                        String scheme = url.substring(0, url.indexOf(":"));
                        boolean bUserDenyed = isInUserDenyedList(scheme, hostName);
                        // 1)如果不能invoke，不弹框, 2)黑名单中的不invoke，不弹框
                        LogUtils.d(
                                        TAG,
                                        String.format(
                                                        "IntentManager.isInUserDenyedList(scheme = %s, hostName = %s) = %s",
                                                        scheme, hostName, bUserDenyed));
                        // If no activity resolves the intent, nothing happens at all: no dialog
                        // and no launch.
                        if (bCanInvokeScheme && !bNeedBlock) {
                            // 用户已经deny过了，不再弹框（同一host同一scheme）
                            if(bUserDenyed){
                                return;
                            }
                            // 显示一个dialog
                            final Intent finalInent = intent;
                            final Activity finalCurCtx = (Activity) ctx;
                            // The prompt names the app that the resolved activity belongs to,
                            // using its application label.
                            String schemeInvokeHint = String.format(
                                            TESResources.getString("scheme_invoke"),
                                            finalCurCtx
                                                            .getPackageManager()
                                                            .getApplicationLabel(
                                                                            resolveInfo.activityInfo.applicationInfo));
                            // 3/5弹对话框提示
    
                            NewQBAlertDialogBuilder dialogBuild = new NewQBAlertDialogBuilder();
                            dialogBuild.setTitle(null);
                            dialogBuild.setPositiveButton(TESResources.getString("scheme_invoke_allow"), 1);
                            dialogBuild.setNegativeButton(TESResources.getString("scheme_invoke_denial"));
                            dialogBuild.setMessage(schemeInvokeHint);
							dialogBuild.setMttCtrlButtonClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
                                // Cleared before the button is handled, so any button press
                                // re-enables later requests.
                                mAuthorizationDialogShowing = false;

									switch (v.getId()) {


                                        case 100:
                                            // 4/5允许打开 
                                            lauchIntent(finalCurCtx, finalInent);
                                            break;
                                        case 101:
                                            
                                            // 不允许deny，记录下host
                                            recordUserDenyedScheme(scheme, hostName);
                                            break;
                                        default:
                                            break;
                                    }
                                }
	});
	NewQBAlertDialog dialog = dialogBuild.create();
	dialog.show();

	// Set only after show(); it stays true until a button click, so a dialog closed in some other
	// way leaves later requests ignored.
	mAuthorizationDialogShowing = true;
	}
	}
	}
	}
	} catch (Exception e) {
	e.printStackTrace();
	}
	}

	/**
	 * Adds BROWSABLE before launching; below API 16 it uses startActivity, otherwise
	 * startActivityIfNeeded with request code -1 so no result is expected; failures are only
	 * printed.
	 */
	private void lauchIntent(Activity activity, Intent intent) {
	try {
	if (null != intent) {
	intent.addCategory(Intent.CATEGORY_BROWSABLE);

            if (DeviceUtils.getSdkVersion() < 16){
                    activity.startActivity(intent);
            }else{
                    activity.startActivityIfNeeded(intent,
                                    -1 /* don't nest activity */);
            }
    }
    } catch (Exception e) {
            e.printStackTrace();
    }
}

    /**
     * The cache counts as built only when non-empty, so a null or empty domain list leaves an
     * empty map and the list is fetched again on the next call.
     */
    private void setupSchemeBlockedMatcher() {
        LogUtils.d(TAG, "IntentManager.setupSchemeBlockedMatcher mSchemeBlockedMatcher = "
                        + mSchemeBlockedMatcher);
        if (mSchemeBlockedMatcher != null && mSchemeBlockedMatcher.size() > 0) {
            // 已经初始化过了
            return;
        }

        mSchemeBlockedMatcher = new HashMap<Pattern, StringMatcher>();

        List<String> schemeBlockList = SmttService.getInstance().getDomainList(
                        DOMAIN_TYPE_BLOCKED_SCHEMA);

        if (schemeBlockList != null) {
            for (Iterator iterator = schemeBlockList.iterator(); iterator.hasNext();) {
                String item = (String) iterator.next();
                // Each entry has the form "regex|domain|domain...", for example
                // "^foo:|a.com|b.org" maps pattern "^foo:" to the domains a.com and b.org;
                // StringTokenizer drops empty tokens, so only an empty or all-'|' entry has no
                // tokens.
                StringTokenizer st = new StringTokenizer(item, "|");

                if (st.countTokens() < 1) {
                    continue;
                }

                String key = st.nextToken().trim();

                if (TextUtils.isEmpty(key)){
                    continue;
                }

                Pattern pattern = null;
                try{
                    // An entry whose regex does not compile is logged and skipped; the rest of the
                    // list is still loaded.
                    pattern = Pattern.compile(key);
                }catch (Exception e){
                    Log.e(TAG, "IntentManager.setupSchemeBlockedMatcher wrong reg expr" + key);
                }
                if (pattern == null){
                    continue;
                }

                StringMatcher sm = new StringMatcher();

                // 后面没有附加含义，直接认为是根节点，即匹配任何pageUrl
                if (!st.hasMoreTokens()) {
                    sm.addString("*");
                } else {
                    while (st.hasMoreTokens()) {
                        String domain = st.nextToken().trim();
                        if (TextUtils.isEmpty(domain)){
                            continue;
                        }
                        sm.addString(domain);
                    }
                }

                // A repeated regex string compiles to a new Pattern object, which is a separate
                // map key, so both entries are kept.
                mSchemeBlockedMatcher.put(pattern, sm);
            }
        }
    }

    /**
     * Uses find(), so an unanchored pattern can match anywhere in the URL; it returns true on the
     * first pattern whose domain set contains pageUrl.
     */
    private boolean isSchemeInBlackList(String url, String pageUrl) {
        Iterator iter = mSchemeBlockedMatcher.keySet().iterator();
        while (iter.hasNext()) {
            Pattern pattern  = (Pattern) iter.next();
            Matcher matcher = pattern.matcher(url);
            if (matcher.find()) {
                StringMatcher sm = mSchemeBlockedMatcher.get(pattern);

                if (sm.isContainsString(pageUrl)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Creates the map on first use and keeps each host once per scheme, so recording the same
     * refusal twice changes nothing.
     */
    void recordUserDenyedScheme(String scheme, String hostName) {
        LogUtils.d(TAG, String.format(
                        "IntentManager.recordUserDenyedScheme(scheme = %s, hostName = %s)",
                        scheme, hostName));

        List<String> hostList;
        if (mUserDenyedScheme == null) {
            mUserDenyedScheme = new HashMap<String, List<String>>();
        }

        if (mUserDenyedScheme.containsKey(scheme)) {
            hostList = mUserDenyedScheme.get(scheme);
        } else {
            hostList = new ArrayList<String>();
            mUserDenyedScheme.put(scheme, hostList);
        }

        if (!hostList.contains(hostName)) {
            hostList.add(hostName);
        }
    }

    /**
     * Returns false while nothing has been recorded, because the map is still null.
     */
    private boolean isInUserDenyedList(String scheme, String host) {
        return mUserDenyedScheme != null
                        && mUserDenyedScheme.containsKey(scheme)
                        && mUserDenyedScheme.get(scheme).contains(host);
    }
    
    
}
