/*
 * Fetches live feed entries for a tag through a WUP request and returns them to a callback as a
 * JSON array string. getMoreLiveData creates a fresh LiveDataRetriver for each call, which builds
 * a getLiveFeeds request for the first ten items, sends it and keeps the callback. Results arrive
 * through onWUPTaskFail or onWUPTaskSuccess; success checks the return code, dispatches on the
 * request type and converts the response's program list with toJSON. On failure the callback gets
 * a JSON-quoted error and a null result; on success it gets a null error and the array text.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.util.Log;

import com.evlabex.tencent.common.utils.LogUtils;
import com.evlabex.tencent.common.wup.IWUPRequestCallBack;
import com.evlabex.tencent.common.wup.WUPRequestBase;
import com.evlabex.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.video.internal.jce.Live.GetLiveFeedsReq;
import com.tencent.mtt.video.internal.jce.Live.GetLiveFeedsResp;
import com.tencent.mtt.video.internal.jce.Live.LiveOfFeeds;
import com.tencent.mtt.miniqb.basemodule.wup.WUPRequest;
import com.tencent.mtt.miniqb.basemodule.wup.WUPTaskProxy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveDataManager {
	private static final String TAG = "LiveDataProvider";
	/**
	 * Set as the request type so that onWUPTaskSuccess can route the response to
	 * doGetNextLiveCompeleted.
	 */
	public static final byte TASK_TYPE_GET_LIVE_FEEDS = 0x1;
	
	public static void getMoreLiveData(String tag, IGetMoreLiveDataCallback callback) {
		// A new retriever per call keeps each request's callback separate, because the listener is
		// held in an instance field.
		LiveDataRetriver retriever = new LiveDataRetriver();
		retriever.getMoreLiveData(tag, callback);
	}
	
	public static interface IGetMoreLiveDataCallback {
		void onGetMoreLiveData(String errorMsg, String result);
	}
	
	public static class LiveDataRetriver implements IWUPRequestCallBack {
		private IGetMoreLiveDataCallback mOnGetMoreLiveDataListener;

		public void getMoreLiveData(String tag, IGetMoreLiveDataCallback cb) {
			LogUtils.d(TAG, "requestMoreData with tag = " + tag + ", callback = " + cb);
			GetLiveFeedsReq req = new GetLiveFeedsReq();
			// Asks for items from 0 onward, at most 10, with no paging state kept between calls.
			req.start = 0;
			req.limit = 10;
			req.tag = tag;
			
			WUPRequest qbreq = new WUPRequest("live", "getLiveFeeds");
			qbreq.setRequestCallBack(this);
			qbreq.setType(TASK_TYPE_GET_LIVE_FEEDS);
			qbreq.put("req", req);
			qbreq.setClassLoader(getClass().getClassLoader());
			WUPTaskProxy.send(qbreq);
			mOnGetMoreLiveDataListener = cb;
		}
		
	    @Override
		public void onWUPTaskFail(WUPRequestBase request) {
	    	LogUtils.w(TAG, "onWupTaskFail");
	    	if (mOnGetMoreLiveDataListener != null) {
	    		// JSONObject.quote wraps the text in double quotes, so the callback receives
	    		// "request failed" as a JSON string literal.
	    		mOnGetMoreLiveDataListener.onGetMoreLiveData(JSONObject.quote("request failed"), null);
	    	}
		}

		@Override
		public void onWUPTaskSuccess(WUPRequestBase req, WUPResponseBase rsp) {
			LogUtils.d(TAG, "onWUPTaskSuccess");
			// A null request or response ends here with no callback at all.
			if (req != null && rsp != null) {
				Integer ret = rsp.getReturnCode();
				// A missing or nonzero return code is reported to the callback as an error.
				if (ret == null || ret.intValue() != 0) {
					LogUtils.e(TAG, "onWupTaskSuccess with nil return Code, this should not happen");
					if (mOnGetMoreLiveDataListener != null) {
						mOnGetMoreLiveDataListener.onGetMoreLiveData(JSONObject.quote("bad return code: " + ret), null);
					}
					return;
				}
				
                switch (req.getType()) {
                case TASK_TYPE_GET_LIVE_FEEDS:
                	doGetNextLiveCompeleted(rsp);
                	break;
                	
                // A response for any other request type gets no callback.
                default:
                	break;
                }				
			}
		}
	   
		private void doGetNextLiveCompeleted(WUPResponseBase rsp) {
			Object object = rsp.get("resp");
			// A missing or wrongly typed resp object, or a null program list below, also ends
			// without any callback.
			if (!(object instanceof GetLiveFeedsResp)) {
				LogUtils.e(TAG, "doGetNextLiveCompeleted with nil rspObj nil,  this should not happen");
				return;
			}
			
			GetLiveFeedsResp liveFeedsRsp = (GetLiveFeedsResp)object;
			if (liveFeedsRsp.livePrograms != null) {
				parseAndNotifyJSCallback(liveFeedsRsp.livePrograms);
			}
		}
		
		private void fakeCalkback() {
			LogUtils.e("LiveDataProvider", "enter fakeCalkback");
			ArrayList<LiveOfFeeds> liveFeeds = new ArrayList<LiveOfFeeds>();
			for (int i = 0; i < 3; i++) {
				LiveOfFeeds feed = new LiveOfFeeds();
				feed.liveId = 0;
				feed.anchorName = "anchorName";
				feed.title = "fake data";
				feed.coverImageUrl = "http://www.xxx";
				feed.viewCount = 0;
				feed.cpWebUrl = "qb://xxx";
				feed.src = 0;
				feed.gameName = "game?";
				feed.type = -1;
				liveFeeds.add(feed);
			}
			parseAndNotifyJSCallback(liveFeeds);
		}
	   
		private void parseAndNotifyJSCallback(List<LiveOfFeeds> liveFeeds) {
			LogUtils.e("LiveDataProvider", "enter parseAndNotifyJSCallback");
			JSONArray retJson = toJSON(liveFeeds);
			if (mOnGetMoreLiveDataListener != null) {
				// Success reports a null error along with the JSON array text, for example [] for
				// an empty list.
				mOnGetMoreLiveDataListener.onGetMoreLiveData(null, retJson.toString());
			}
		}
		
		private JSONArray toJSON(List<LiveOfFeeds> liveFeeds) {
			JSONArray retFeeds = new JSONArray();
			try {
				// Each feed becomes an object with the same nine keys; if anything throws, the
				// loop stops and the feeds added so far are still returned.
				for(LiveOfFeeds feed : liveFeeds) {
					JSONObject retFeed = new JSONObject();
					retFeed.put("liveId", feed.liveId);
					retFeed.put("anchorName", feed.anchorName);
					retFeed.put("title", feed.title);
					retFeed.put("coverImageUrl", feed.coverImageUrl);
					retFeed.put("viewCount", feed.viewCount);
					retFeed.put("cpWebUrl", feed.cpWebUrl);
					retFeed.put("src", feed.src);
					retFeed.put("gameName", feed.gameName);
					retFeed.put("type", feed.type);
					retFeeds.put(retFeed);
				}
			} catch(Throwable e) {
				LogUtils.e(TAG, "toJSON failed with = " + Log.getStackTraceString(new Exception("")));
			}
			
			return retFeeds;
		}		
	}
}
