/*
 * Asks a remote WUP service for partner-app data about a download URL and turns the answer into a
 * detail-page link for a callback. getInstance keeps one process-wide instance holding the first
 * Context it was given. addDetectorTask runs each request on the core task executor with a fresh
 * Detector, which stores the request's arguments, sends the request and receives the response
 * itself. Each failure path reports through OpenMarketDetailPageCallback.doFail with the original
 * arguments, and success reports the built link through doSuc, when a callback was given.
 */
package com.tencent.mtt.miniqb.download.business;

import android.content.Context;
import android.text.TextUtils;

import com.evlabex.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.miniqb.basemodule.MTT.PartnerAppReq;
import com.tencent.mtt.miniqb.basemodule.MTT.PartnerAppRsp;
import com.tencent.mtt.miniqb.basemodule.wup.IWUPRequestCallBack;
import com.tencent.mtt.miniqb.basemodule.wup.WUPRequest;
import com.tencent.mtt.miniqb.basemodule.wup.WUPResponse;
import com.tencent.mtt.miniqb.basemodule.wup.WUPTaskProxy;

public class DetailPageDetector {
    
    private Context mContext;
    private static DetailPageDetector mInstance = null;
    
    /**
     * Synchronized lazy singleton: the Context from the first call is kept, and Context arguments
     * on later calls are ignored.
     */
    public static final synchronized DetailPageDetector getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DetailPageDetector(context);
        }
        
        return mInstance;
    }
    
    private DetailPageDetector(Context context) {
        mContext = context;
    }
    
    /**
     * Hands the work to the core task executor and returns. Each call gets its own Detector, so
     * concurrent requests do not share per-request state.
     */
    public void addDetectorTask(final String fileName, final DownloadInfo downloadInfo,
                final String fileSize, final OpenMarketDetailPageCallback openMarketDetailPageCallback) {
        
        BrowserExecutorSupplier.coreTaskExecutor()
                .execute(new Runnable() {
                    public void run() {
                        Detector detect = new Detector();                        
                        detect.startDetect(fileName, downloadInfo, fileSize, openMarketDetailPageCallback);
                    }
                });       
    }
    
    /**
     * doFail receives the original file name, info and size; doSuc receives the detail-page link.
     * Both also get the singleton's Context.
     */
    public interface OpenMarketDetailPageCallback {
        
        void doFail(Context context, String fileName, DownloadInfo downloadInfo,
                final String fileSize);
        
        void doSuc(Context context, String strIdx);
        
    }
    
    /**
     * Holds one request's inputs and acts as its WUP callback. The fields are set in startDetect
     * before sending, so the response handlers can report them.
     */
    public class Detector implements IWUPRequestCallBack {
    
        private OpenMarketDetailPageCallback mOpenMarketDetailPageCallback;
        
        private String mFileName;
        
        private DownloadInfo mInfo;
        
        private String mFileSize;
        
        void startDetect(String fileName, DownloadInfo downloadInfo, final String fileSize, 
                final OpenMarketDetailPageCallback openMarketDetailPageCallback) {
            mFileName = fileName;
            mInfo = downloadInfo;
            mFileSize = fileSize;
            mOpenMarketDetailPageCallback = openMarketDetailPageCallback;
            
            // Builds an appdistribution/getPartnerAppInfo call keyed by the download URL with an
            // empty partner. A false return from send is reported as failure straight away.
            WUPRequest wr = new WUPRequest("appdistribution", "getPartnerAppInfo");
            PartnerAppReq req = new PartnerAppReq();   
               
            req.sKey = downloadInfo.url;
            req.sPartner = "";

            wr.put("req", req);
            wr.setRequestCallBack(this);
    
            if (!WUPTaskProxy.send(wr)) {
                doFail();
            }
        }
        
        /**
         * A null response, a null or negative return code, or a missing rsp object counts as
         * failure; otherwise the call goes to doSuc. For example, return code -1 fails while 0
         * proceeds.
         */
        public void onWUPTaskSuccess(WUPRequest request, WUPResponse response) {
            if (response == null) {            
                doFail();
                return;
            }
            
            Integer result = response.getReturnCode();
            if ((null == result) || (0 > result.intValue())) {
                doFail();
                return;
            }
             
           
            PartnerAppRsp partnerAppRsp = (PartnerAppRsp) response.get("rsp");
            if(partnerAppRsp == null) {
                doFail();
            }
            else {
                doSuc(partnerAppRsp);
            }                     
        }
        
        public void onWUPTaskFail(WUPRequest request) {            
            doFail();
        }
        
        /**
         * Builds the link from the package name and channel only when both are non-empty;
         * otherwise reports failure. With a null callback, success is silent.
         */
        private void doSuc(PartnerAppRsp upgradeRsp) {
            String pkgName = upgradeRsp.sPackage;
            String channel = upgradeRsp.sParam;
            if(!TextUtils.isEmpty(pkgName) && !TextUtils.isEmpty(channel)) {
                String detailPage = "http://ag.qq.com/detail?gameId=" + pkgName + "&ch=" + channel;
                if(mOpenMarketDetailPageCallback != null) {
                    mOpenMarketDetailPageCallback.doSuc(mContext, detailPage);
                }
            }
            else {
                doFail();
            }
        }
        
        /**
         * Hands back the same file name, info and size the caller passed in; nothing happens when
         * no callback was given.
         */
        private void doFail() {
            if(mOpenMarketDetailPageCallback != null) {
                mOpenMarketDetailPageCallback.doFail(mContext, mFileName, mInfo, mFileSize);
            }
        }
    }
}
