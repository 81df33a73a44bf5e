/*
 * Decides which security level to report for a page URL and keeps past verdicts in two shared
 * caches. checkSecurityInfo screens the URL and the user setting, then checkUrlSecurityInfo reuses
 * a cached SecurityLevel while the stored response agrees with it. Otherwise it builds one from
 * the response last passed to setSecurityInfo, or asks MttSecurityManager to check the URL; any
 * verdict found goes to its listener. setCachedSecurityInfo writes a verdict to the SQLite table
 * through SecurityInfoDBDao and to an in-memory list, which is filled from the table whenever it
 * is empty. The DAO and list are static, shared through the singleton until releaseMemory drops
 * them.
 */
package com.tencent.mtt.miniqb.security;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evlabex.tencent.common.utils.UrlUtils;
import com.evlabex.tencent.mtt.ContextHolder;
import com.tencent.mtt.miniqb.base.PreferenceManager;
import com.tencent.mtt.miniqb.base.ui.BaseUiManager;
import com.tencent.mtt.miniqb.download.business.MttSecurityManager;
import com.tencent.mtt.miniqb.download.business.MttSecurityManager.SecurityLevel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityController {
/**
 * Only this type is acted on by checkSecurityInfo; other values do nothing.
 */
public static int CHECK_TYPE_URL_SECURITY = 0x01;

public static final int SECURITY_REQUEST_FLAG_DEFAULT = 0;
public static final int SECURITY_REQUEST_FLAG_URL_DETAIL_IN_STR = 0x01;
public static final int SECURITY_REQUEST_FLAG_URL_DETAIL_NONE = 0x02;

public String TAG = "securityController";
/**
 * One record, overwritten by every setSecurityInfo call, so it describes only the URL last set.
 */
public SecurityInfo mSecurityInfo = null;
private static volatile SecurityController mInstance;
public static SecurityInfoDBDao mSecurityInfoDBDao = null;
/**
 * Static, so a new controller replaces the list for every caller; entries are matched by URL
 * ignoring case.
 */
public static ArrayList<SecurityLevel>  mMemoryCachedSecurityInfo = null;


public static String SAFE_TIPS_URL = "http://res.imtt.qq.com/tbs/miniqb/miniSafe.html";
public static String KEY_URL = "url"; 
public static String KEY_EXTEND = "extend";

/**
 * Without a host activity the DAO is built on the app context; without either no DAO is built
 * here, and setCachedSecurityInfo then stores nothing.
 */
public SecurityController() {
	Context context = BaseUiManager.getInstance().getHostActivity();
	if(context == null)
	context = ContextHolder.getAppContext();
	mSecurityInfo = new SecurityInfo();
	if(context != null)
	mSecurityInfoDBDao = new SecurityInfoDBDao( new SecurityInfoDBHelper(context.getApplicationContext(), null));
	mMemoryCachedSecurityInfo = new ArrayList<SecurityLevel>();
}

/**
 * Double-checked locking on the volatile field; after releaseMemory the next call builds a new
 * controller and, with it, a new memory list.
 */
public static SecurityController getInstance() {
    if (mInstance == null) {
        synchronized (SecurityController.class) {
            if (mInstance == null) {
                mInstance = new SecurityController();
            }
        }
    }
    return mInstance;
}

public void setSecurityInfo(Object param) {
	Log.d("MFLOG-" +TAG, "setSecurityInfo params:" + param);
	// param must be a JSONObject or null; null keeps the previous fields, and any other type
	// throws ClassCastException.
	mSecurityInfo.setSecurityInfo((JSONObject) param);
}

public void checkSecurityInfo(String urlStr , int chkType) {
	Log.d("MFLOG-security", "securityController:checkSecurityInfo params:" + urlStr);

	if(TextUtils.isEmpty(urlStr)) 
		return;
	
	if( chkType == CHECK_TYPE_URL_SECURITY) {
			checkUrlSecurityInfo(urlStr);
	}	
}

private void checkUrlSecurityInfo( String urlStr) {
	Log.e("MFLOG-security", "securityController:checkUrlSecurityInfo " + urlStr);
	// Both the URL filter and the user preference must pass; otherwise only a log line is written.
	if(isUrlNeedCheck(urlStr)&& PreferenceManager.getInstance().isSecurityCheckEnabled()) {
	SecurityLevel info = null;
	
	 try {
			 // The first lookup can block up to two seconds while the empty list is loaded from
			 // the DB.
			 SecurityLevel cachedInfo  = getInfoFromMemoryCached(urlStr);
	 if(cachedInfo != null ) {
		 	Log.e("MFLOG-security", "securityController:checkUrl is in memory: " + urlStr + ", =" + cachedInfo.level); 
		 	}
		 else {
		 Log.e("MFLOG-security", "securityController:checkUrl is  not in memory : " + urlStr );
		 }
		 //use the cached info unless the latest response reports a different level.
	 if(  cachedInfo != null 
	        && (mSecurityInfo == null || TextUtils.isEmpty(mSecurityInfo.mLevel) || 
	        cachedInfo.level == (Integer.parseInt(mSecurityInfo.mLevel) ))) {
			// Example: cached level 2 with mLevel "2" or "" reuses the cache; mLevel "3" falls
			// through to the response below.
			info = cachedInfo;
		} else {
			if(mSecurityInfo == null) {
			Log.e("MFLOG-security", "securityController:checkUrl resp back is null!");
			 MttSecurityManager.getInstance().checkUrl(urlStr, null, 0, SECURITY_REQUEST_FLAG_URL_DETAIL_NONE, false, null, null);
			return;
			}
				// Null unless the response URL equals urlStr ignoring case, so a response for
				// another page leads to a fresh check.
				String levelInfo  = mSecurityInfo.getSecurityLevel(urlStr);
				if(TextUtils.isEmpty(levelInfo)) {   //resp back is no ok.
			 Log.e("MFLOG-security", "securityController:checkUrl resp back is no ok for level is null !");
			 MttSecurityManager.getInstance().checkUrl(urlStr, null, 0, SECURITY_REQUEST_FLAG_URL_DETAIL_NONE, false, null, null);
			 return;
		 }
				 handleSecurityCheckResult(Integer.parseInt(levelInfo));
			 Log.e("MFLOG-security", "securityController:checkUrl resp back is ok! " + urlStr + ", =" + levelInfo);
			 // parseInt throws on an empty or non-numeric flag, level or sub-level; the catch logs
			 // it and info stays null, so no listener is notified.
			 info = createSecurityLevel(mSecurityInfo);
		}
	} catch(Exception e) {
		 Log.e("MFLOG-security", "securityController:checkUrl exception " + e.getMessage()); 
	} 
	 if(info != null) {	
	 MttSecurityManager.getInstance().notifySecurityUrlCheckListener(info);
	 }
}else {
	Log.e("MFLOG-security", "securityController:checkUrlSecurityInfo disabled: " + urlStr); 
  }
 return;
}

public boolean isUrlNeedCheck(String url) {
	boolean ret = true;
	// Empty, file, anchor, security-cache and base64 data URLs are never checked.
	if(TextUtils.isEmpty(url) || UrlUtils.isFileUrl(url) || UrlUtils.isAnchorUrl(url)||UrlUtils.isSecurityCacheUrl(url) || UrlUtils.isDataBase64Url(url)) {
        ret = false; 
		
	}
return ret;
}

public  boolean shouldShowSecurityWarning (SecurityLevel info){
	    boolean ret = false;
	   // Level 4 never warns. The preference lists warning levels separated by commas, e.g.
	   // "1,2,3": level 2 returns true, level 5 false; entries that fail to parse, such as " 2",
	   // are skipped.
	   if(info != null && info.level != 4) {
		   String   levelSetting = PreferenceManager.getInstance().getSecurityCheckConfig();
		   if(!TextUtils.isEmpty(levelSetting)) {				
	
		String[] configMsg = levelSetting.split(",");
		
		if(configMsg != null) {
			int size = configMsg.length;
			for(int index =0; index < size ;index++) {
				String level = configMsg[index];
			 try {
				int intLevel;
				intLevel = (Integer.parseInt(level));
				if (info.level == intLevel) {
					ret = true;
					break;
				}
			 }
			catch (Exception e)
			{
				e.printStackTrace();
			}
		 }
     }
	}
}
return ret;
}
private SecurityLevel createSecurityLevel(SecurityInfo info) {
	SecurityLevel levelInfo = new MttSecurityManager.SecurityLevel();
	levelInfo.flag = (Integer.parseInt(info.mflag));
	levelInfo.infoUrl = info.mInfoUrl;
	levelInfo.level = (Integer.parseInt(info.mLevel));	
	levelInfo.securitySubLevel = (Integer.parseInt(info.mSubLevel));
	levelInfo.type = info.mType;
	levelInfo.url = info.mUrl;
	return levelInfo;
}


private void handleSecurityCheckResult(int level) {
}




/**
 * info must be non-null, as its url is read first. The existence query runs on this thread, the
 * write is queued to the DB thread, and the memory list changes at once, so lookups may see the
 * verdict before the row is written.
 */
public void setCachedSecurityInfo(SecurityLevel info) {
	Log.d("MFLOG-security", "securityController:cachedSecurityInfo [in]:" + info );
			
	if(mSecurityInfoDBDao != null) {
		
		if(isInDBCached(info.url)) {
			mSecurityInfoDBDao.update(getContentValue(info));
		} else {
			mSecurityInfoDBDao.insert(getContentValue(info));
		}
		   upateMemoryCached(info);			
	}
}

/**
 * selectAll blocks up to two seconds; if it times out the list stays empty and the next lookup
 * reads the DB again.
 */
private  void DBtoMemory() {
	Log.d("MFLOG-security", "securityController:DBtoMemory" );
	if(mMemoryCachedSecurityInfo != null) {
		mMemoryCachedSecurityInfo.clear();
	   ArrayList<ContentValues> arrayList = mSecurityInfoDBDao.selectAll();
	   for(ContentValues data : arrayList) {
		 Log.d("MFLOG-security", "securityController:DBtoMemory [in]:" + data);
		   mMemoryCachedSecurityInfo.add(getSecurityLevel(data)); 
	   }
	}
}

private SecurityLevel getInfoFromMemoryCached(String url) {		
		SecurityLevel ret = null;
		if(TextUtils.isEmpty(url)) 
			return ret;
		   // if the memory is empty, the DB is read once.
		if(mMemoryCachedSecurityInfo == null || mMemoryCachedSecurityInfo.size() < 1) {
			DBtoMemory();
		}
		if(mMemoryCachedSecurityInfo.size() > 0) {
			for(SecurityLevel info :mMemoryCachedSecurityInfo) {
				if(url.equalsIgnoreCase(info.url)) {
					ret = info;
					break;
				}
			}
		}
		return ret;
}

/**
 * A same-URL entry, ignoring case, gets the new fields in place and keeps its url; otherwise info
 * is appended, so updates add no duplicates.
 */
private void upateMemoryCached(SecurityLevel info) {
	if(info == null || TextUtils.isEmpty(info.url)) {
		return;
	}
	if(mMemoryCachedSecurityInfo != null) {
		for(SecurityLevel oldInfo :mMemoryCachedSecurityInfo) {
			if(info.url.equalsIgnoreCase(oldInfo.url)) {
				oldInfo.level = info.level;
				oldInfo.securitySubLevel = info.securitySubLevel;
				oldInfo.type = info.type;
				oldInfo.infoUrl= info.infoUrl;
				oldInfo.flag = info.flag;
			return;
		  }
	    }
		mMemoryCachedSecurityInfo.add(info);
	}
}

private boolean isInDBCached(String url) {
boolean ret =false;
	ret = mSecurityInfoDBDao.isColumenExit(url);
	Log.d("MFLOG-security", "securityController:isInCached [in]:" + url  + ", [out]: " + ret);
	return ret;
}

private boolean isSafeUrl(int level) {
	boolean ret = false;
	// Level 0 is the only level counted as safe.
	if(level == 0) {
		ret= true;
	}
	return ret;
}

private ContentValues getContentValue(SecurityLevel info) {
	ContentValues ret = null;
	// A null info or empty url yields null; the DB thread skips a null payload, so nothing is
	// written.
	if(info != null && !TextUtils.isEmpty(info.url) ) {
		ret = new ContentValues();
		StringBuffer extend = new StringBuffer();
		// Builds e.g. {STFlag:'1',STInfoUrl:'u',STLevel:'2',STSubLevel:'0',STType:'t'}: unquoted
		// keys and single-quoted values, which org.json's lenient parser reads back in
		// getSecurityLevel.
		extend.append("{").append(SecurityInfo.KEY_STFLAG).append(":").append("'").append(info.flag).append("'");
		extend.append(",").append(SecurityInfo.KEY_STINFOURL).append(":").append("'").append(info.infoUrl).append("'");
		extend.append(",").append(SecurityInfo.KEY_STLEVEL).append(":").append("'").append(info.level).append("'");
		extend.append(",").append(SecurityInfo.KEY_SUBLEVEL).append(":").append("'").append(info.securitySubLevel).append("'");
		extend.append(",").append(SecurityInfo.KEY_STTYPE).append(":").append("'").append(info.type).append("'").append("}");
		ret.put(KEY_URL, info.url);
		ret.put(KEY_EXTEND, extend.toString());
	}
	return ret;
}

private SecurityLevel getSecurityLevel(ContentValues info) {
	SecurityLevel ret = null;
	if(info == null) {
		return ret;
	}
	ret = new SecurityLevel();

	ret.url = info.getAsString(KEY_URL);
	String extend = info.getAsString(KEY_EXTEND);
	JSONObject js;
	try {
		// On JSONException the url is set but the other fields keep their defaults, and the object
		// is still returned.
		js = new JSONObject(extend);
		ret.level = Integer.parseInt(js.optString(SecurityInfo.KEY_STLEVEL));
		ret.flag = Integer.parseInt(js.optString(SecurityInfo.KEY_STFLAG));
		ret.infoUrl = js.optString(SecurityInfo.KEY_STINFOURL);
		ret.securitySubLevel = Integer.parseInt(js.optString(SecurityInfo.KEY_SUBLEVEL));
		ret.type = js.optString(SecurityInfo.KEY_STTYPE);
	} catch (JSONException e) {
		e.printStackTrace();
	}	
	return ret;
}


//closes the DB and drops all cached info
public static void releaseMemory() {
	if(mSecurityInfoDBDao != null) {
		mSecurityInfoDBDao.closeDB();	
	}
	if(mMemoryCachedSecurityInfo != null) {
		mMemoryCachedSecurityInfo.clear();
		mMemoryCachedSecurityInfo = null;
	}
	// The next getInstance then builds a new controller and memory list.
	mInstance = null;
}


}
