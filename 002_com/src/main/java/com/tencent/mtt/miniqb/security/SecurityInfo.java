/*
 * Holds the fields of the most recent security response as strings and answers level lookups for a
 * single URL. setSecurityInfo reads each key with optString, so a missing key becomes an empty
 * string, and a null param keeps the old values. getSecurityLevel returns mLevel only when the
 * request URL equals mUrl ignoring case, and null otherwise. getContentValue builds the same
 * url/extend row as SecurityController's version.
 */
package com.tencent.mtt.miniqb.security;

import android.content.ContentValues;
import android.text.TextUtils;

import com.tencent.mtt.miniqb.download.business.MttSecurityManager;

import org.json.JSONObject;

public class SecurityInfo {
	String mUrl;
	String mLevel;
	String mType;
	String mSubLevel;
	String mflag;
	String mInfoUrl;
	private String KEY_EXTEND = "extend";

	
	/**
	 * Keys shared by the response JSON and the extend column; KEY_URL also forms the WHERE clause
	 * in SecurityInfoDBDao.
	 */
	public static String KEY_URL = "url"; 
	public static  String KEY_STLEVEL = "STLevel";
	public static  String KEY_STTYPE = "STType";
	public static  String KEY_SUBLEVEL  = "STSubLevel";
    public static  String KEY_STFLAG  = "STFlag";		
	public static  String KEY_STINFOURL = "STInfoUrl";
	
	
	
	
	public void setSecurityInfo(JSONObject param) {
		if(param != null) {
			mUrl  = param.optString(KEY_URL);
			mLevel  = param.optString(KEY_STLEVEL);
			mType  = param.optString(KEY_STTYPE);
			mSubLevel= param.optString(KEY_SUBLEVEL);
			mflag = param.optString(KEY_STFLAG);
			mInfoUrl = param.optString(KEY_STINFOURL);
		}
	}
	
	public String getSecurityLevel(String requestUrl) {
		  String ret = null;
		  // An empty request URL returns null even when mUrl is also empty.
		  if(!TextUtils.isEmpty(requestUrl)) {
			  if(requestUrl.equalsIgnoreCase(mUrl)) {
			  	ret = mLevel;
			  }
		  }
		return ret;
	}
	
	
	private ContentValues getContentValue(MttSecurityManager.SecurityLevel info) {
		ContentValues ret = null;
		if(info != null && !TextUtils.isEmpty(info.url)) {
			ret = new ContentValues();
			StringBuffer extend = new StringBuffer();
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
	
	
	
	
}
