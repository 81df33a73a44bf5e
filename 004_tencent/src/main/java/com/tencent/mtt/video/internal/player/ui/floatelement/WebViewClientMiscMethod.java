/*
 * Static helpers that pack download-task arguments into a Bundle and hand them to
 * invokeWebViewClientMiscCallBackMethod under one of the four method-name constants, returning its
 * result unchanged. addDownloadTask sends a name, a URL and an optional app id. cancel, install
 * and query send only a download id, whose value type depends on the host.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.utils.PackageUtils;

public class WebViewClientMiscMethod
{
    /**
     * These strings are the method names the receiving side dispatches on, so they must match it
     * exactly.
     */
    public static final String METHOD_ADD_DOWNLOAD_TASK        = "addDownloadTask";
    public static final String METHOD_QUERY_DOWNLOAD_TASK      = "queryDownloadTask";
    public static final String METHOD_INSTALL_DOWNLOAD_TASK    = "installDownloadTask";
    public static final String METHOD_CANCEL_DOWNLOAD_TASK     = "cancelDownloadTask";

	public static final String APPID_FOR_QQ = "YOUR_QQ_APP_ID";
    
    public static Object addDownloadTask(H5VideoMediaController mediaController, String url, String name, String appId){
    	Bundle bundle = new Bundle();
        bundle.putString("task_name", name);
        bundle.putString("task_url", url);
        
        // The app id is left out entirely when null or empty, rather than sent as an empty value.
        if(!TextUtils.isEmpty(appId))
        	bundle.putString("appid", appId);
        
    	return mediaController.invokeWebViewClientMiscCallBackMethod(METHOD_ADD_DOWNLOAD_TASK, bundle);
    }
    
    public static Object cancelDownloadTask(H5VideoMediaController mediaController, long downloadId){
    	Bundle bundle = new Bundle();
    	fillDonwloadTaskId(downloadId, bundle);
    	
    	return mediaController.invokeWebViewClientMiscCallBackMethod(METHOD_CANCEL_DOWNLOAD_TASK, bundle);
    }
    
    public static Object installDownloadTask(H5VideoMediaController mediaController, long downloadId){
    	Bundle bundle = new Bundle();
    	fillDonwloadTaskId(downloadId, bundle);
    	
    	return mediaController.invokeWebViewClientMiscCallBackMethod(METHOD_INSTALL_DOWNLOAD_TASK, bundle);
    }
    
    public static Object queryDownloadTask(H5VideoMediaController mediaController, long downloadId){
    	Bundle bundle = new Bundle();
    	fillDonwloadTaskId(downloadId, bundle);
    	
    	return mediaController.invokeWebViewClientMiscCallBackMethod(METHOD_QUERY_DOWNLOAD_TASK, bundle);
    }

    /**
     * On a QQ host 42 is stored as the string "42", and otherwise as a long. The reader must use
     * the matching getter, because Bundle.getLong on a string entry returns the default value.
     */
    private static void fillDonwloadTaskId(long downloadId, Bundle bundle){
    	// QQ宿主的download_id用String类型传输，其他宿主用long
    	if(PackageUtils.isQQHost()){
    	bundle.putString("download_id", ""+downloadId);
    	}else{
    		bundle.putLong("download_id", downloadId);
    	}
    }
}
