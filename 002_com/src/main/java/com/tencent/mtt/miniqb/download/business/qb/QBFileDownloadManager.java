/*
 * Holds a single shared instance and passes calls on to QBDownloadManager. The listener, status,
 * progress, start, install and clear methods forward each call to QBDownloadManager.getInstance(),
 * and some of them write a debug log line first. Status and progress answers therefore come from
 * QBDownloadManager, except isSilentDownloading, which answers on its own. Two lookups do not
 * touch the download at all. getBehaviorStatisticsKey translates a statistics key through a table
 * that initKeyLst builds on first use, and the static getResId adds a suffix to certain resource
 * ids before it fetches their text from TESResources. QBMixDownloadManager sends its calls here
 * when its mForceQbDownload flag is false.
 */
package com.tencent.mtt.miniqb.download.business.qb;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class QBFileDownloadManager {
    /**
     * Tag for the two Log.i lines in getBehaviorStatisticsKey. The other log calls in this class
     * pass their own literal tags.
     */
    public static final String TAG = "QBFileDownloadManager";
    // 自下载文件下载的回调监听
    private Map<QBDownloadListener, Object> mQBDownloadListeners = new HashMap<QBDownloadListener, Object>();
    // 自下载文件安装的回调监听
    private Map<QBInstallListener, Object> mQBInstallListeners = new HashMap<QBInstallListener, Object>();
    public static final String DOWNLOAD_URL = "http://download.example/d/directdown.jsp?channel_id=23150";
    public static final String DEFALUT_QB_OPENURL = "qb://home";

    public static final String PARAM_KEY_POSITIONID = "param_key_positionid";
    public static final String PARAM_KEY_FEATUREID = "param_key_featureid";
    public static final String PARAM_KEY_FUNCTIONID = "param_key_functionid";
    /**
     * Null until the first getInstance call creates the object. After that it always refers to
     * that same object.
     */
    private static QBFileDownloadManager mInstance = null;

    /**
     * Private so that getInstance is the only way to get an object of this class.
     */
    private QBFileDownloadManager() {
    }

    /**
     * Synchronized on the class, so two threads making the first call at the same moment cannot
     * both see null and create two instances.
     */
    public static synchronized QBFileDownloadManager getInstance() {
        if (mInstance == null) {
            mInstance = new QBFileDownloadManager();
        }
        return mInstance;
    }

    private Object getCurrentUrlProviderInstance(CurrentUrlProvider currentUrlProvider){
        return null;
    }
    /**
     * 注册QBDownloadListener
     * 
     * @param downloadListener
     */
    public void registerQBDownloadListener(QBDownloadListener downloadListener) {
    	LogUtils.d("MINIQBfile","FileDownload:registerQBDownloadListener:");
        // Registration happens on the QBDownloadManager singleton. A listener registered here
        // therefore goes to the same object that QBMixDownloadManager calls directly when its flag
        // is true.
        QBDownloadManager.getInstance().registerQBDownloadListener(downloadListener);
    }

    /**
     * 取消注册QBDownloadListener
     * 
     * @param downloadListener
     */
    public void unregisterQBDownloadListener(QBDownloadListener downloadListener) {
    	LogUtils.d("MINIQBfile","FileDownload:unregisterQBDownloadListener:");
        // Removal is also done by QBDownloadManager.getInstance(), the same object that
        // registerQBDownloadListener used.
        QBDownloadManager.getInstance().unregisterQBDownloadListener(downloadListener);
    }

    /**
     * 注册QBInstallListener
     * 
     * @param installListener
     */
    public void registerQBInstallListener(QBInstallListener installListener) {
    	LogUtils.d("MINIQBfile","FileDownload:registerQBInstallListener:");
        QBDownloadManager.getInstance().registerQBInstallListener(installListener);
    }

    /**
     * 取消注册QBInstallListener
     * 
     * @param installListener
     */
    public void unregisterQBInstallListener(QBInstallListener installListener) {
    	LogUtils.d("MINIQBfile","FileDownload:unregisterQBInstallListener:");
        QBDownloadManager.getInstance().unregisterQBInstallListener(installListener);
        
    }

    /**
     * 自下载文件是否已经下载完成
     * 
     * @return
     */
    synchronized public boolean isQBDownloaded() {
        // The method is synchronized on this singleton. That orders it against isQBDownloaded and
        // isQBDownloading callers only, not against unsynchronized methods such as startDownload.
        return QBDownloadManager.getInstance().isQBDownloaded();
    }

    /**
     * 自下载文件是否正在下载
     * 
     * @return
     */
    synchronized public boolean isQBDownloading() {
        return QBDownloadManager.getInstance().isQBDownloading();
    }

    /**
     * 自下载文件是否在静默下载
     * 
     * @return
     */
    public boolean isSilentDownloading() {
        // Returns false in every case without asking QBDownloadManager, so it does not reflect any
        // download state.
        return false;
    }

    /**
     * 获得自下载文件的下载进度
     * 
     * @return
     */
    public int getQBDownloadProgress() {
        // The value is passed on exactly as QBDownloadManager reports it. No scaling or range
        // check is done here.
        return QBDownloadManager.getInstance().getQBDownloadProgress();
    }

    /**
     * 开始下载自下载文件
     * 
     * @param context
     *            上下文
     * @param statKeyInstalling
     *            安装中的统计码
     * @param statKeyInstalled
     *            已安装的统计码
     * @param downloadListener
     *            监听回调
     */
    public int startDownload(Context context, String statKeyInstalling,
            String statKeyInstalled, String toast,
            QBDownloadListener downloadListener, Bundle extraParams) {
        
    	LogUtils.d("MINIQBfile","FileDownload:startDownload:");
    	// The int result comes back from QBDownloadManager unchanged, and its meaning is set
    	// there.
    	return QBDownloadManager.getInstance().startDownload(context,statKeyInstalling,statKeyInstalled,toast,downloadListener,extraParams);
    }

    public int startDownload(Context context, String statKeyInstalling,
            String statKeyInstalled, String toast,
            QBDownloadListener downloadListener, CurrentUrlProvider currentUrlProvider, Bundle extraParams) {
        // The currentUrlProvider argument is not passed on. This overload therefore makes the same
        // QBDownloadManager call as the first overload, but without that overload's debug log
        // line.
        return QBDownloadManager.getInstance().startDownload(context,statKeyInstalling,statKeyInstalled,toast,downloadListener, extraParams);
    }

    /**
     * 开始下载自下载文件
     * 
     * @param context
     *            上下文
     * @param statKeyInstalling
     *            安装中的统计码
     * @param statKeyInstalled
     *            已安装的统计码
     * @param toast
     *            Toast提示
     * @param downloadListener
     *            监听回调
     * @param installListener
     *            QBInstallListener 安装回调
     */
    public int startDownload(Context context, String statKeyInstalling,
            String statKeyInstalled, String toast,
            QBDownloadListener downloadListener,
            QBInstallListener installListener, Bundle extraParams) {
    	// This is the only overload here that hands an install listener to QBDownloadManager
    	// together with the download listener.
    	return QBDownloadManager.getInstance().startDownload(context,statKeyInstalling,statKeyInstalled,toast,downloadListener,installListener,extraParams);
    }

    /**
     * 开始下载自下载文件
     * 
     * @param context
     *            上下文
     * @param statKeyInstalling
     *            安装中的统计码
     * @param statKeyInstalled
     *            已安装的统计码
     * @param toast
     *            Toast提示
     * @param downloadListener
     *            监听回调
     * @param intent
     *            Intent
     */
    public int startDownload(Context context, String statKeyInstalling,
            String statKeyInstalled, String toast,
            QBDownloadListener downloadListener, Intent intent, Bundle extraParams) {
    	// The Intent goes to QBDownloadManager's Intent overload, and its use is decided there.
    	return QBDownloadManager.getInstance().startDownload(context,statKeyInstalling,statKeyInstalled,toast,downloadListener,intent, extraParams);
    }

    /**
     * 下载结束时，调用这个方法可以直接安装
     * 
     * @param context
     *            上下文
     * @param statKeyInstalling
     *            安装中的统计码
     * @param statKeyInstalled
     *            已安装的统计码
     */
    public void installDownloadFile(Context context, String statKeyInstalling,
            String statKeyInstalled, Bundle extraParams) {
    	LogUtils.d("MINIQBfile","FileDownload:installDownloadFile:");
    	// Meant for use once the download has finished, as isQBDownloaded reports. This method
    	// does not check that itself before forwarding.
    	QBDownloadManager.getInstance().installDownloadFile(context, statKeyInstalling, statKeyInstalled, extraParams);
        
    }

    /**
     * 下载结束时，调用这个方法可以直接安装
     * 
     * @param context
     *            上下文
     * @param statKeyInstalling
     *            安装中的统计码
     * @param statKeyInstalled
     *            已安装的统计码
     */
    public void installDownloadFile(Context context, String statKeyInstalling,
            String statKeyInstalled, CurrentUrlProvider currentUrlProvider, Bundle extraParams) {
    	// The currentUrlProvider argument is not passed on. The call is the same as in the
    	// four-argument overload above, without its log line.
    	QBDownloadManager.getInstance().installDownloadFile(context, statKeyInstalling, statKeyInstalled, extraParams);
    }

    public void installDownloadFile(Context context, String statKeyInstalling,
            String statKeyInstalled, Intent intent, Bundle extraParams) {
    	QBDownloadManager.getInstance().installDownloadFile(context, statKeyInstalling, statKeyInstalled,intent, extraParams);
    }

    /**
     * 清除自下载文件
     */
    public void clearDownloadFile() {
    	// Only QBDownloadManager's state is affected. The statistics key table in this class stays
    	// as it is.
    	QBDownloadManager.getInstance().clearDownloadFile();
    }

    /**
     * Stays null until the first getBehaviorStatisticsKey call has run initKeyLst. The field is
     * package-private, so code in the same package that reads it before then sees null.
     */
    Map<String, String> mkeyLstForQB = null;
    //fetch behavior statistics key;
    public String getBehaviorStatisticsKey(String key){
    	// This must run before containsKey below, which would throw NullPointerException on a map
    	// that is still null.
    	initKeyLst();
    	// The key itself is the default, so keys that are not in the table pass through unchanged.
    	// For example, "BMSY1108" yields "AHNG704", while a key not in the table, such as "XYZ",
    	// yields "XYZ".
    	String val = key;
    	Log.i(TAG,"getBehaviorStatisticsKey,key="+key);
    	// Checking containsKey before get keeps the input as the result when the key is missing.
    	// The table holds no null key, so a null key is simply not found and null is returned.
    	if (mkeyLstForQB.containsKey(key)) {
    			val = mkeyLstForQB.get(key);
		}
		
    	Log.i(TAG,"getBehaviorStatisticsKey,val="+val);
    	return val;
    }
    
    /**
     * Static, so it can be called without getInstance. resId must not be null, because the first
     * equalsIgnoreCase call below dereferences it and would throw NullPointerException.
     */
    public static String getResId(String resId){
    	String ret = resId;
    	
    	boolean hasQbRes = false;
    	
    	// type is set to 1 only for the eighteen ids compared below. The comparisons ignore case.
    	int type = 0;
    	if (resId.equalsIgnoreCase("reader_open_qqbrowser")) {
    		type = 1;
    	}else if (resId.equalsIgnoreCase("reader_open_qqbrowser_txtread")) {
    		type = 1;
		}else if (resId.equalsIgnoreCase("reader_open_qqbrowser_xlsxedit")) {
			type = 1;
		}else if (resId.equalsIgnoreCase("reader_open_qqbrowser_pdfindex")) {
			type = 1;
		}else if (resId.equalsIgnoreCase("reader_open_qqbrowser_search")) {
			type = 1;
		}else if (resId.equalsIgnoreCase("reader_install_qqbrowser")) {
			type = 1;
		}else if (resId.equalsIgnoreCase("reader_install_qqbrowser_txtread")) {
			type = 1;
		}else if (resId.equalsIgnoreCase("reader_install_qqbrowser_xlsxedit")) {
			type = 1;
		}else if (resId.equalsIgnoreCase("reader_install_qqbrowser_pdfindex")) {
			type = 1;
		}else if (resId.equalsIgnoreCase("reader_install_qqbrowser_search")) {
			type = 1;
		}else if (resId.equalsIgnoreCase("reader_download_qqbrowser")) {
			type = 1;
		}else if (resId.equalsIgnoreCase("reader_download_qqbrowser_txtread")) {
			type = 1;
		}else if (resId.equalsIgnoreCase("reader_download_qqbrowser_xlsxedit")) {
			type = 1;
		}else if (resId.equalsIgnoreCase("reader_download_qqbrowser_pdfindex")) {
			type = 1;
		}else if (resId.equalsIgnoreCase("reader_download_qqbrowser_search")) {
			type = 1;
		}else if (resId.equalsIgnoreCase("reader_upgrade_xls_edit_title")) {
			type = 1;
		}else if (resId.equalsIgnoreCase("reader_upgrade_common_title")) {
			type = 1;
		}else if (resId.equalsIgnoreCase("reader_logo_text")) {
			type = 1;
		}
    	
    	
    	// The suffix is added to resId exactly as passed in, so its case is kept. For example,
    	// "reader_logo_text" becomes "reader_logo_text_qb", and "READER_LOGO_TEXT" becomes
    	// "READER_LOGO_TEXT_qb". Any other id goes to TESResources unchanged.
    	if (type == 1) {
    		// need to add _qb ,for qb , such search->search_qb
    		hasQbRes = true;

    		if (hasQbRes) {
    			ret = resId+"_qb";
			}
    		
		}
    	
    	LogUtils.d("QBFileDownloadManager","getResId ,ret="+ret);
    	// The cast needs getText to return a String or null. Any other runtime type makes this
    	// line throw ClassCastException.
    	return (String) TESResources.getText(ret);
    	
    }
    
    /**
     * Builds the table once. Later calls find the map non-null and return straight away.
     * LinkedHashMap keeps insertion order, but the lookup does not depend on order.
     */
    void initKeyLst() {
		if (mkeyLstForQB == null) {
			mkeyLstForQB = new LinkedHashMap<String, String>();

			// Each entry either maps a BMSY key to a different AHNG key or maps an AHNG key to
			// itself. An entry that maps a key to itself gives the same result as the pass-through
			// default in getBehaviorStatisticsKey.
			mkeyLstForQB.put("BMSY1108", "AHNG704");
			mkeyLstForQB.put("BMSY1112", "AHNG707");
			mkeyLstForQB.put("AHNG718", "AHNG718");
			mkeyLstForQB.put("BMSY1113", "AHNG719");
			mkeyLstForQB.put("BMSY1115", "AHNG80");
			mkeyLstForQB.put("BMSY1109", "AHNG1011");
			mkeyLstForQB.put("BMSY1156", "AHNG823");
			mkeyLstForQB.put("BMSY1157", "AHNG810");
			mkeyLstForQB.put("AHNG2054", "AHNG2054");
			mkeyLstForQB.put("AHNG2055", "AHNG2055");
			mkeyLstForQB.put("AHNG2056", "AHNG2056");
			mkeyLstForQB.put("AHNG2057", "AHNG2057");
			mkeyLstForQB.put("BMSY1160", "AHNG2058");
			mkeyLstForQB.put("BMSY1162", "AHNG2059");
			mkeyLstForQB.put("AHNG813", "AHNG813");
			mkeyLstForQB.put("BMSY1163", "AHNG824");
			mkeyLstForQB.put("BMSY1164", "AHNG814");
			mkeyLstForQB.put("AHNG2060", "AHNG2060");
			mkeyLstForQB.put("AHNG2061", "AHNG2061");
			mkeyLstForQB.put("AHNG2062", "AHNG2062");
			mkeyLstForQB.put("AHNG2063", "AHNG2063");
			mkeyLstForQB.put("BMSY1167", "AHNG2064");
			mkeyLstForQB.put("BMSY1169", "AHNG2065");
			mkeyLstForQB.put("AHNG817", "AHNG817");
			mkeyLstForQB.put("BMSY1128", "AHNG836");
			mkeyLstForQB.put("BMSY1129", "AHNG837");
			mkeyLstForQB.put("AHNG2066", "AHNG2066");
			mkeyLstForQB.put("AHNG2067", "AHNG2067");
			mkeyLstForQB.put("AHNG2068", "AHNG2068");
			mkeyLstForQB.put("AHNG2069", "AHNG2069");
			mkeyLstForQB.put("BMSY1132", "AHNG2070");
			mkeyLstForQB.put("BMSY1134", "AHNG2071");
			mkeyLstForQB.put("AHNG841", "AHNG841");
			mkeyLstForQB.put("BMSY1142", "AHNG825");
			mkeyLstForQB.put("BMSY1143", "AHNG806");
			mkeyLstForQB.put("AHNG2072", "AHNG2072");
			mkeyLstForQB.put("AHNG2073", "AHNG2073");
			mkeyLstForQB.put("AHNG2074", "AHNG2074");
			mkeyLstForQB.put("AHNG2075", "AHNG2075");
			mkeyLstForQB.put("BMSY1146", "AHNG2076");
			mkeyLstForQB.put("BMSY1148", "AHNG2077");
			mkeyLstForQB.put("AHNG809", "AHNG809");
			mkeyLstForQB.put("BMSY1149", "AHNG851");
			mkeyLstForQB.put("BMSY1150", "AHNG852");
			mkeyLstForQB.put("AHNG2082", "AHNG2082");
			mkeyLstForQB.put("AHNG2083", "AHNG2083");
			mkeyLstForQB.put("AHNG2084", "AHNG2084");
			mkeyLstForQB.put("AHNG2085", "AHNG2085");
			mkeyLstForQB.put("BMSY1153", "AHNG2086");
			mkeyLstForQB.put("BMSY1155", "AHNG2087");
			mkeyLstForQB.put("AHNG853", "AHNG853");
			mkeyLstForQB.put("BMSY1170", "AHNG854");
			mkeyLstForQB.put("BMSY1171", "AHNG855");
			mkeyLstForQB.put("AHNG2088", "AHNG2088");
			mkeyLstForQB.put("AHNG2089", "AHNG2089");
			mkeyLstForQB.put("AHNG2090", "AHNG2090");
			mkeyLstForQB.put("AHNG2091", "AHNG2091");
			mkeyLstForQB.put("BMSY1174", "AHNG2092");
			mkeyLstForQB.put("BMSY1176", "AHNG2093");
			mkeyLstForQB.put("AHNG856", "AHNG856");
			mkeyLstForQB.put("BMSY1135", "AHNG857");
			mkeyLstForQB.put("BMSY1136", "AHNG858");
			mkeyLstForQB.put("AHNG2094", "AHNG2094");
			mkeyLstForQB.put("AHNG2095", "AHNG2095");
			mkeyLstForQB.put("AHNG2096", "AHNG2096");
			mkeyLstForQB.put("AHNG2097", "AHNG2097");
			mkeyLstForQB.put("BMSY1139", "AHNG2098");
			mkeyLstForQB.put("BMSY1141", "AHNG2099");
			mkeyLstForQB.put("AHNG859", "AHNG859");
			mkeyLstForQB.put("BMSY1114", "AHNG85");
			mkeyLstForQB.put("BMSY1119", "AHNG87");
			mkeyLstForQB.put("BMSY1120", "AHNG88");
			mkeyLstForQB.put("BMSY1121", "AHNG93");
			mkeyLstForQB.put("BMSY1122", "AHNG94");
			mkeyLstForQB.put("BMSY1126", "AHNG95");
			mkeyLstForQB.put("BMSY1127", "AHNG96");
			

		}
	}
    
    
}
