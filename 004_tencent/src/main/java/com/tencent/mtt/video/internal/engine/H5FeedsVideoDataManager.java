/*
 * A singleton that builds WUP requests to the "videotagrecommender" and "videostat" services and
 * receives their responses in its own onWUPTaskSuccess. The requests fetch recommended feed
 * videos, fetch fresh CDN play URLs, and report clicks and exposures. Each request is tagged with
 * a type byte, and onWUPTaskSuccess dispatches on that tag to a completion handler. The handler
 * updates the shared state (mFeedsVideoList and the click-report caches) and notifies the single
 * observer or listener registered for that kind of request. Failed tasks and non-zero return codes
 * do nothing, so no observer hears about them. The parameter map mPara is shared by all feeds
 * requests, so the title and URL set by one call can reach a later one.
 */
package com.tencent.mtt.video.internal.engine;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evlabex.tencent.common.http.Apn;
import com.evlabex.tencent.common.utils.LogUtils;
import com.evlabex.tencent.common.wup.IWUPRequestCallBack;
import com.evlabex.tencent.common.wup.WUPRequestBase;
import com.evlabex.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.miniqb.basemodule.wup.WUPTaskProxy;
import com.tencent.mtt.video.internal.jce.MTT.FeedsRecommendedVideo;
import com.tencent.mtt.video.internal.jce.MTT.GetCdnPlayUrlReq;
import com.tencent.mtt.video.internal.jce.MTT.GetCdnPlayUrlRsp;
import com.tencent.mtt.video.internal.jce.MTT.GetFeedsVideosReq;
import com.tencent.mtt.video.internal.jce.MTT.GetFeedsVideosRsp;
import com.tencent.mtt.video.internal.jce.MTT.ReportClickedVideosBatchReq;
import com.tencent.mtt.video.internal.jce.MTT.ReportClickedVideosBatchRsp;
import com.tencent.mtt.video.internal.jce.MTT.ReportClickedVideosReq;
import com.tencent.mtt.video.internal.jce.MTT.ReportTbsRecommendationReq;
import com.tencent.mtt.video.internal.jce.MTT.ReportTbsRecommendationVideo;
import com.tencent.mtt.miniqb.basemodule.baseinfo.GUIDFactory;
import com.tencent.mtt.miniqb.basemodule.utils.TbsInfoUtils;
import com.tencent.mtt.miniqb.basemodule.wup.WUPRequest;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 用于获取H5视频推荐的网络数据
 */
public class H5FeedsVideoDataManager implements IWUPRequestCallBack
{
    /**
     * Each type byte tags a request so onWUPTaskSuccess can pick its handler. Types 5 and 6 have
     * no case there, so responses to click and exposure reports are ignored.
     */
    public static final byte TASK_TYPE_GET_VIDEOTAGRECOMMENDER = 1;
    public static final byte TASK_TYPE_GET_CDNURL = 2;
    public static final byte TASK_TYPE_GET_STATIC_RECOMMEND = 3;
    private static final byte TASK_TYPE_QEPORT = 4;
    private static final byte TASK_TYPE_REPORT_RECOMMEND_CLICK = 5;
    private static final byte TASK_TYPE_REPORT_RECOMMEND_EXPOSURE = 6;

    private static H5FeedsVideoDataManager mInstance;

    /**
     * The first non-empty feeds response replaces this list; later responses append to it.
     * getfeedsVideoList returns this same object.
     */
    private ArrayList<FeedsRecommendedVideo> mFeedsVideoList = new ArrayList<FeedsRecommendedVideo>();

    private IFeedsVideoDataCompleteObserver mFeedsVideoDataCompleteObserver;

    private IFeedsVideoGetNewCdnUrlCompleteObserver mGetNewCdnCompleteObserver;
    
    private IStaticRecommendCompleteListener mStaticRecommendCompleteListener;

    // video一些拓展字段的缓存
    ArrayList<ReportClickedVideosReq> mVideoExtinfoCaches = new ArrayList<ReportClickedVideosReq>();

    /**
     * Holds the entries of the batch last sent by requestExtinfo. Only these entries are removed
     * from mVideoExtinfoCaches when that batch succeeds.
     */
    private ArrayList<ReportClickedVideosReq> mSentExtinfoCaches = new ArrayList<ReportClickedVideosReq>();

    private long mCurrentVideoId = -1;

    private String mCurrentCircleId = "";
    public String mCurrentPostId = "";

    /**
     * Written into the page URL of the first video of the first feeds response.
     */
    public String mFirstPageUrl = "";

    /**
     * Parsed as an int into businessId for every feeds request. If the parse fails, for example on
     * the "" left by onDestroy, the exception is swallowed and businessId is not set by this code.
     */
    public String mTabId = "201";
    
    public String mVideoId = "";

    /**
     * Holds one of the NETWORK_TYPE_* values. refreshNetworkTypeInt sets it, and addExitInfo
     * copies it into each cached entry.
     */
    private int mNetworkTypeInt = 0;

    Object mPreSniffLockObj = new Object();
    
    private H5FeedsVideoDataManager()
    {
    }
    
    /**
     * Only positions 1 to size-1 are looked up. Any other position, or any exception while reading
     * the entry, yields null.
     */
    public String getUrlByPostion(int postion) {
        try {
            if (postion > 0 && postion < mFeedsVideoList.size()) {
                return mFeedsVideoList.get(postion).video.sBarePlayUrl;
            }
        } catch (Throwable e) {
        }
        return null;
    }

    public static synchronized H5FeedsVideoDataManager getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new H5FeedsVideoDataManager();
        }
        return mInstance;
    }

    /**
     * 上报post数据
     * */
    public void requestExtinfo() {
        // Sends the whole cache as one batch. The request holds a copy of the cache list, and the
        // sent entries are removed only when the batch response has ret 0.
        if (mVideoExtinfoCaches.size() != 0) {
            ReportClickedVideosBatchReq req = new ReportClickedVideosBatchReq();
            req.sGuid = GUIDFactory.getInstance().getStrGuid();
            // Entries cached after this snapshot are not in the batch, so the later removeAll in
            // doReportComplete leaves them for the next call.
            mSentExtinfoCaches = new ArrayList<ReportClickedVideosReq>(mVideoExtinfoCaches);
            req.vReportVideos = mSentExtinfoCaches;
            WUPRequest wupRequest = new WUPRequest("videotagrecommender", "reportClickedVideosBatch");
            wupRequest.setClassLoader(H5FeedsVideoDataManager.class.getClassLoader());
            wupRequest.setRequestCallBack(this);
            wupRequest.setType(TASK_TYPE_QEPORT);
            wupRequest.put("req", req);
            WUPTaskProxy.send(wupRequest);

        }
    }

    /**
     * @param videoId 视频id
     */
    public void requestFeedsVideoData(String videoId)
    {
        requestVideoTagRecommender(videoId);
    }

    // vid方式进入
    public void requestVideoTagRecommender(String vid) {
        // The response only arrives later through onWUPTaskSuccess. mVideoId is the one thing
        // recorded now.
        mVideoId = vid;
        GetFeedsVideosReq req = new GetFeedsVideosReq();
        req.sQua = TbsInfoUtils.getQUA2();
        req.sGuid = GUIDFactory.getInstance().getStrGuid();
        req.sVideoId = vid;
        req.nLimit = 10;
        // mPara is sent as it stands, including any title and weburl left by an earlier URL-based
        // or static request.
        req.mParameters = mPara;
        try {
            req.businessId = Integer.parseInt(mTabId);
        } catch (Exception e) {
        }
        WUPRequest wupRequest = new WUPRequest("videotagrecommender", "getFeedsVideos");
        wupRequest.setClassLoader(H5FeedsVideoDataManager.class.getClassLoader());
        wupRequest.setRequestCallBack(this);
        wupRequest.setType(TASK_TYPE_GET_VIDEOTAGRECOMMENDER);
        wupRequest.put("req", req);
        WUPTaskProxy.send(wupRequest);

    }

    HashMap<String,String> mPara = new HashMap<String,String>();
    
    // url方式进入
    public void requestVideoTagRecommender(String title, String weburl) {
        requestVideoTagRecommender(title, weburl, 10);
    }

    /**
     * The title and weburl are added to mPara without clearing it, so other keys from an earlier
     * requestStaticRecommend stay in the request. "-1" is sent as the video id.
     */
    public void requestVideoTagRecommender(String title, String weburl, int nLimit) {
        mPara.put("title", title);
        mPara.put("weburl", weburl);
        GetFeedsVideosReq req = new GetFeedsVideosReq();
        req.sQua = TbsInfoUtils.getQUA2();
        req.sGuid = GUIDFactory.getInstance().getStrGuid();
        req.sVideoId = "-1";
        req.nLimit = nLimit;
        req.mParameters = mPara;
        try {
            req.businessId = Integer.parseInt(mTabId);
        } catch (Exception e) {
        }

        WUPRequest wupRequest = new WUPRequest("videotagrecommender", "getFeedsVideos");
        wupRequest.setClassLoader(H5FeedsVideoDataManager.class.getClassLoader());
        wupRequest.setRequestCallBack(this);
        wupRequest.setType(TASK_TYPE_GET_VIDEOTAGRECOMMENDER);
        wupRequest.put("req", req);
        WUPTaskProxy.send(wupRequest);
    }
    
    /**
     * mPara is cleared before title and weburl are set. stateStr is merged afterwards, so its keys
     * override both. stateStr must not be null, since isEmpty is called on it.
     */
    public void requestStaticRecommend(String title, String weburl, HashMap<String,String> stateStr, IStaticRecommendCompleteListener listener) {
        mPara.clear();
        mPara.put("title", title);
        mPara.put("weburl", weburl);
        GetFeedsVideosReq req = new GetFeedsVideosReq();
        req.sQua = TbsInfoUtils.getQUA2();
        req.sGuid = GUIDFactory.getInstance().getStrGuid();
        req.sVideoId = "-1";
        req.nLimit = 10;
        if (!stateStr.isEmpty()) {
            mPara.putAll(stateStr);
        }
        req.mParameters = mPara;
        try {
            req.businessId = Integer.parseInt(mTabId);
        } catch (Exception e) {
        }
        // The listener is replaced rather than added to. Only the most recent caller hears the
        // result of any pending static request.
        mStaticRecommendCompleteListener = listener;

        WUPRequest wupRequest = new WUPRequest("videotagrecommender", "getFeedsVideos");
        wupRequest.setClassLoader(H5FeedsVideoDataManager.class.getClassLoader());
        wupRequest.setRequestCallBack(this);
        wupRequest.setType(TASK_TYPE_GET_STATIC_RECOMMEND);
        wupRequest.put("req", req);
        WUPTaskProxy.send(wupRequest);
    }

    /**
     * @param videoId 视频id
     * @param fileId 文件id
     */
    public void requestNewCdnUrl(long videoId, String fileId)
    {
        // The result is delivered to whatever CDN observer is registered when the response
        // arrives.
        GetCdnPlayUrlReq req = new GetCdnPlayUrlReq();
        req.lVideoId = videoId;
        req.sFileId = fileId;
        req.sGuid = GUIDFactory.getInstance().getStrGuid();

        WUPRequest wupRequest = new WUPRequest("videotagrecommender", "getCdnPlayUrl");
        wupRequest.setClassLoader(H5FeedsVideoDataManager.class.getClassLoader());
        wupRequest.setRequestCallBack(this);
        wupRequest.setType(TASK_TYPE_GET_CDNURL);
        wupRequest.put("req", req);
        WUPTaskProxy.send(wupRequest);
    }

    /**
     * 获取feeds视频列表完成
     */
    private void doGetFeedsVideosComplete(WUPResponseBase rspbase)
    {
        // A missing or empty response list returns early without notifying the observer.
        ArrayList<FeedsRecommendedVideo> feedsList = new ArrayList<FeedsRecommendedVideo>();
        Object rspObj = rspbase.get("rsp");

        GetFeedsVideosRsp rsp = null;
        if (rspObj != null && rspObj instanceof GetFeedsVideosRsp)
        {
            rsp = (GetFeedsVideosRsp) rspObj;
        }

        if (rsp != null) {
            if (rsp.vFeedsRecommendedVideo == null
                    || rsp.vFeedsRecommendedVideo.size() <= 0) {
                return;
            }

            // The first batch keeps the response's own list as mFeedsVideoList and stamps
            // mFirstPageUrl on its first item. Later batches append. The observer gets a shallow
            // clone of only the new items. Example: 10 videos, then 8 more, leave 18 in the list,
            // and the observer receives 10, then 8.
            if (mFeedsVideoList.size() == 0) {
                mFeedsVideoList = rsp.vFeedsRecommendedVideo;
                mFeedsVideoList.get(0).video.sPageUrl = mFirstPageUrl;
                feedsList = (ArrayList<FeedsRecommendedVideo>) mFeedsVideoList
                        .clone();
            } else {
                mFeedsVideoList.addAll(rsp.vFeedsRecommendedVideo);

                feedsList = (ArrayList<FeedsRecommendedVideo>) rsp.vFeedsRecommendedVideo
                        .clone();
            }

            if (mFeedsVideoDataCompleteObserver != null) {
                mFeedsVideoDataCompleteObserver.onFeedsVideoDataComplete(feedsList);
  
            }
        } else {
            return;
        }
    }

    /**
     * 获取feeds视频CDN完成
     */
    private void doGetNewCdnUrlComplete(WUPResponseBase rspbase)
    {
        Object rspObj = rspbase.get("rsp");
        GetCdnPlayUrlRsp rsp = null;
        if (rspObj != null && rspObj instanceof GetCdnPlayUrlRsp)
        {
            rsp = (GetCdnPlayUrlRsp) rspObj;
        }

        // On success the observer stays registered and gets the URL, its valid time and the video
        // id.
        if (rsp != null && rsp.ret == 0)
        {
            if (mGetNewCdnCompleteObserver != null)
            {
                mGetNewCdnCompleteObserver.onFeedsVideoGetNewCdnUrlComplete(rsp.sCdnPlayUrl,
                        rsp.lCdnValidTime, rsp.lVideoId);
            }
        }
        else
        {
            if (mGetNewCdnCompleteObserver != null)
            {
                // Any failure, including a response of the wrong type, reports null and two -1
                // values. The observer is then unregistered, so later CDN results are dropped
                // until setGetNewCdnCompleteObserver is called again.
                mGetNewCdnCompleteObserver.onFeedsVideoGetNewCdnUrlComplete(null, -1, -1);
            }
            removeGetNewCdnCompleteObserver();
        }
    }
    
    /**
     * 获取静态推荐
     */
    private void doGetStaticRecommendComplete(WUPResponseBase rspbase) {
        ArrayList<FeedsRecommendedVideo> feedsList = new ArrayList<FeedsRecommendedVideo>();
        Object rspObj = rspbase.get("rsp");

        GetFeedsVideosRsp rsp = null;
        if (rspObj != null && rspObj instanceof GetFeedsVideosRsp) {
            rsp = (GetFeedsVideosRsp) rspObj;
        }

        if (rsp != null) {
            if (rsp.vFeedsRecommendedVideo == null
                    || rsp.vFeedsRecommendedVideo.size() <= 0) {
                return;
            }

            // Static results always append, even to an empty list. Unlike the feeds handler, this
            // handler never stamps mFirstPageUrl.
            mFeedsVideoList.addAll(rsp.vFeedsRecommendedVideo);
            feedsList = (ArrayList<FeedsRecommendedVideo>) rsp.vFeedsRecommendedVideo
                    .clone();

            if (mStaticRecommendCompleteListener != null) {
                mStaticRecommendCompleteListener.onStaticRecommendComplete(feedsList);
            }
        } else {
            return;
        }
    }

    /**
     * Sent entries are removed only on ret 0, so a rejected batch is resent by the next
     * requestExtinfo.
     */
    private void doReportComplete(WUPResponseBase rspbase) {
        Object rspObj = rspbase.get("rsp");
        if (rspObj != null && rspObj instanceof ReportClickedVideosBatchRsp) {
            ReportClickedVideosBatchRsp rsp = (ReportClickedVideosBatchRsp) rspObj;
            if (rsp.ret == 0) {
                if (mVideoExtinfoCaches != null) {
                    mVideoExtinfoCaches.removeAll(mSentExtinfoCaches);
                }
                LogUtils.d("bubble", "doReportComplete");
            }
        }
    }

    /**
     * @param wubreq 请求的基类
     */
    @Override
    public void onWUPTaskFail(WUPRequestBase wubreq)
    {
    }

    /**
     * @param wubreq 请求的基类
     * @param wubrsp 回复的基类
     */
    @Override
    public void onWUPTaskSuccess(WUPRequestBase wubreq, WUPResponseBase wubrsp)
    {
        // A null request or response is ignored. A missing or non-zero return code goes to
        // doRspFailed, which does nothing, so no observer is told.
        if (wubreq != null && wubrsp != null)
        {
            Integer rspRet = wubrsp.getReturnCode();
            if (rspRet == null || rspRet != 0)
            {
                doRspFailed(wubreq);
                return;
            }
            switch (wubreq.getType())
            {
                case TASK_TYPE_GET_VIDEOTAGRECOMMENDER:
                {
                    doGetFeedsVideosComplete(wubrsp);
                    break;
                }
                case TASK_TYPE_GET_CDNURL:
                {
                    doGetNewCdnUrlComplete(wubrsp);
                    break;
                }
                case TASK_TYPE_GET_STATIC_RECOMMEND: {
                    doGetStaticRecommendComplete(wubrsp);
                    break;
                }
                case TASK_TYPE_QEPORT:
                {
                    doReportComplete(wubrsp);
                    break;
                }
                default:
                    break;
            }
        }
    }

    private void doRspFailed(WUPRequestBase wubreq)
    {
    }

    /**
     * Callers receive the live list, not a copy; their changes show up here and in
     * getUrlByPostion.
     */
    public ArrayList<FeedsRecommendedVideo> getfeedsVideoList()
    {
        return mFeedsVideoList;
    }

    public void setFeedsVideoDataCompleteObserver(IFeedsVideoDataCompleteObserver observer)
    {
        mFeedsVideoDataCompleteObserver = observer;
    }

    // 最好在activity.onDestory中移除，免得存在对activity对象的引用可能导致内存泄露
    public void removeFeedsVideoDataCompleteObserver()
    {
        mFeedsVideoDataCompleteObserver = null;
    }

    public void setGetNewCdnCompleteObserver(IFeedsVideoGetNewCdnUrlCompleteObserver observer)
    {
        mGetNewCdnCompleteObserver = observer;
    }

    // 最好在activity.onDestory中移除，免得存在对activity对象的引用可能导致内存泄露
    public void removeGetNewCdnCompleteObserver()
    {
        mGetNewCdnCompleteObserver = null;
    }
    
    public interface FeedsVideoCircleListener
    {
        public void onCircleResult(String circleId, String circleName);
    }

    /**
     * Clearing the list makes the next feeds response count as the first one again. mTabId becomes
     * "", so businessId is not set until setTabId gives it a number. The CDN observer, the static
     * listener, mPara and the click caches are kept.
     */
    public void onDestroy()
    {
        if (mFeedsVideoList != null)
        {
            mFeedsVideoList.clear();
        }
        removeFeedsVideoDataCompleteObserver();
        mTabId = "";
        mVideoId = "";
    }

    /**
     * A null or empty string is ignored. Each entry records action id 1, the current time in ms
     * and the network type from the last refreshNetworkTypeInt call (0 if it never ran). Entries
     * wait in the cache until requestExtinfo sends them.
     */
    public void addExitInfo(String Extinfo) {
        if (!TextUtils.isEmpty(Extinfo)) {

            ReportClickedVideosReq req = new ReportClickedVideosReq();
            req.sGuid = GUIDFactory.getInstance().getStrGuid();
            req.iActionId = 1;
            req.iActionTime = System.currentTimeMillis();
            req.sExtInfo = Extinfo;
            req.iNetType = mNetworkTypeInt;

            mVideoExtinfoCaches.add(req);

        }
    }
    
    public static final int NETWORK_TYPE_UNKNOWN =0;
    public static final int NETWORK_TYPE_2G =1;
    public static final int NETWORK_TYPE_3G =2;
    public static final int NETWORK_TYPE_4G =3;
    public static final int NETWORK_TYPE_WIFI =4;
    /**
     * No active network gives UNKNOWN, and Wi-Fi gives WIFI. For mobile, GPRS, EDGE, CDMA, 1xRTT
     * and iDEN map to 2G and LTE to 4G; every other subtype, unknown included, maps to 3G. Any
     * other connection type stays UNKNOWN.
     */
    protected void refreshNetworkTypeInt()
    {
        mNetworkTypeInt = NETWORK_TYPE_UNKNOWN;
        NetworkInfo networkInfo;
        networkInfo = Apn.getActiveNetworkInfo(false);
        if (networkInfo != null)
        {
            int nNetType = networkInfo.getType();
            if (nNetType == ConnectivityManager.TYPE_WIFI)
            {
                mNetworkTypeInt = NETWORK_TYPE_WIFI;
            }
            else if (nNetType == ConnectivityManager.TYPE_MOBILE)
            {
                int nSumType = networkInfo.getSubtype();
                switch(nSumType){
                case TelephonyManager.NETWORK_TYPE_GPRS :
                case TelephonyManager.NETWORK_TYPE_EDGE :
                case TelephonyManager.NETWORK_TYPE_CDMA :
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:  
                    mNetworkTypeInt = NETWORK_TYPE_2G;
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:  
                    mNetworkTypeInt = NETWORK_TYPE_4G;
                    break;
                default:
                    mNetworkTypeInt = NETWORK_TYPE_3G;
                }
            }
        }
    }
	  /**
	     * 设置TabId
	     */
	    public void setTabId(String mTabId) {
	        // The value must parse as an int for feeds requests to carry a businessId.
	        this.mTabId = mTabId;
	    }
	    
	    public String getTabId(){
	        return mTabId ;
	    }
	    	  
	    /**
	     * Null or empty lists are not sent. A click report uses action type 2 and scene 1; its
	     * response has no handler in onWUPTaskSuccess.
	     */
	    public void reportRecommendClick(ArrayList<ReportTbsRecommendationVideo> vVideos) {
	        if(vVideos ==null || vVideos.size() == 0){
	            return;
	        }
	        ReportTbsRecommendationReq reportTbsRecommendationReq =new ReportTbsRecommendationReq();
	        reportTbsRecommendationReq.guid = GUIDFactory.getInstance().getStrGuid();
	        reportTbsRecommendationReq.qua = TbsInfoUtils.getQUA2();
	        reportTbsRecommendationReq.actionType =2;
	        reportTbsRecommendationReq.scene =1;
	        reportTbsRecommendationReq.videos = vVideos;
	        WUPRequest wupRequest = new WUPRequest("videostat",
	                "reportTbsRecommendation");
	        wupRequest.setClassLoader(H5FeedsVideoDataManager.class
	                .getClassLoader());
	        wupRequest.setRequestCallBack(this);
	        wupRequest.setType(TASK_TYPE_REPORT_RECOMMEND_CLICK);
	        wupRequest.put("req", reportTbsRecommendationReq);
	        WUPTaskProxy.send(wupRequest);
	        
	    }

	    /**
	     * This is the same as reportRecommendClick, except that exposure uses action type 1.
	     */
	    public void reportRecommendExposure(ArrayList<ReportTbsRecommendationVideo> vVideos) {
	        if(vVideos ==null || vVideos.size() == 0){
	            return;
	        }
	        ReportTbsRecommendationReq reportTbsRecommendationReq =new ReportTbsRecommendationReq();
	        reportTbsRecommendationReq.guid = GUIDFactory.getInstance().getStrGuid();
	        reportTbsRecommendationReq.qua = TbsInfoUtils.getQUA2();
	        reportTbsRecommendationReq.actionType =1;
	        reportTbsRecommendationReq.scene =1;
	        reportTbsRecommendationReq.videos = vVideos;
	        WUPRequest wupRequest = new WUPRequest("videostat",
	                "reportTbsRecommendation");
	        wupRequest.setClassLoader(H5FeedsVideoDataManager.class
	                .getClassLoader());
	        wupRequest.setRequestCallBack(this);
	        wupRequest.setType(TASK_TYPE_REPORT_RECOMMEND_EXPOSURE);
	        wupRequest.put("req", reportTbsRecommendationReq);
	        WUPTaskProxy.send(wupRequest);
	    }
}
