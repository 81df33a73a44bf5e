/*
 * Keeps a status bar's battery, network and clock in step with system broadcasts and pushes
 * changes to an ISystemStatusView. The constructor registers with the shared broadcast receiver
 * manager and seeds the battery from its cached bundle; destory undoes both and must be called to
 * stop updates. Broadcasts are routed by action to a battery, network or time handler. Battery and
 * network values are cached with dirty flags, so the view is called only when a value changes or
 * its last call returned false, and refreshUIStatus replays whatever is still pending.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Bundle;

import com.evlabex.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.engine.VideoNetworkStatus;
import com.tencent.mtt.video.internal.engine.VideoReceiverObserver;
import com.tencent.mtt.video.internal.resource.VideoResources;

public class H5VideoSystemStatusController implements VideoReceiverObserver{
	private static final String TAG = "H5VideoSystemStatusController";
	/**
	 * -1 matches no APN_ mode, so the first changeNetworkSymbol call always reaches the view.
	 */
	private int mNetworkStatus = -1;
	/**
	 * Stays true until the view accepts a symbol; while it is set, the symbol is resent even if
	 * the mode is unchanged.
	 */
	private boolean mNetworkIsDirty = true;
	
	/**
	 * The start values 3 and 100 are only a baseline for comparison, because the dirty flag forces
	 * the first battery update anyway.
	 */
	private int mBattaryStatus = 3;
	private int mBattaryLevel = 100;
	private boolean mBattaryIsDirty = true;
	
	private static final int APN_NO_NETWORK = 0;
	private static final int APN_2G = 1;
	private static final int APN_3G = 2;
	private static final int APN_4G = 3;
	private static final int APN_WIFI = 4;
	private static final int APN_UNKNOW = 5;
	
	ISystemStatusView mSystemStatusView;
	
	public H5VideoSystemStatusController(ISystemStatusView view) {
		VideoManager.getInstance().getBroadcastReceiverManager().addObserver(this);
		mSystemStatusView = view;
		Bundle cacheValue = VideoManager.getInstance().getBroadcastReceiverManager().getBattaryCacheInfo();
		changeBattaryValue(cacheValue);
	    // Caching is switched off while this controller listens and switched back on in destory.
	    VideoManager.getInstance().getBroadcastReceiverManager().setIsCacheBattaryInfo(false);
	}
	
	public void destory() {
		VideoManager.getInstance().getBroadcastReceiverManager().revomeObserver(this);
	    VideoManager.getInstance().getBroadcastReceiverManager().setIsCacheBattaryInfo(true);
	}
	
	@Override
	public void onBroadcastReceived(Intent intent) {	
		if (intent != null) {
			LogUtils.d(TAG, "onBroadcastReceived");
			
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				changeBattaryValue(intent.getExtras());
			} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent
					.getAction())) {
				changeNetworkSymbol();
			} else if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
				changeTimeView();				
			}
		}
	}

	private void changeTimeView() {
		mSystemStatusView.updateTimeView();
	}
	
	public void refreshUIStatus() {
		if (mBattaryIsDirty) {
			updataBattaryLevel(mBattaryStatus, mBattaryLevel);
		}

		// Always called, because changeNetworkSymbol itself skips the view unless the mode changed
		// or is still dirty.
		changeNetworkSymbol();
	}
	
	private void changeBattaryValue(Bundle extra) {
		if (extra == null) {
			LogUtils.d(TAG, "extra null");
			return;
		}
		int level = -1;
		int rawlevel = extra.getInt("level", -1);
		int scale = extra.getInt("scale", -1);
		int status = extra.getInt(BatteryManager.EXTRA_STATUS, 0);
		// Level is a percentage of scale: for example, rawlevel 45 with scale 50 gives 90; a
		// missing or invalid extra leaves the level at -1.
		if (rawlevel >= 0 && scale > 0) {
			level = (rawlevel * 100) / scale;
		}
		
		LogUtils.d(TAG, "rawlevel=" + rawlevel + ",scale=" + scale + ",level="+ level + ",status=" + status);

		updataBattaryLevel(status, level);
	}

	private void updataBattaryLevel(int status, int level) {
		boolean isNeedInvalid = false;
		boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;
		// The view gets the incoming level even when only the status changed, so mBattaryLevel can
		// differ from what is shown.
		if (mBattaryStatus != status || mBattaryIsDirty) {
			mBattaryStatus = status;
			isNeedInvalid = true;
		}
		// For example, a stored 100 and a new 97 differ by 3, so no redraw happens; a new 96
		// triggers one.
		if (Math.abs(level - mBattaryLevel) > 3 || mBattaryIsDirty) {//误差3%,防止UI抖动
			mBattaryLevel = level;
			isNeedInvalid = true;
		}
		
		LogUtils.d(TAG, "updateBatteryUi = " + level + ",status = " + status);
		
		if (isNeedInvalid) {
		    // A false return keeps the flag set, so the next broadcast or refreshUIStatus resends
		    // the battery state.
		    mBattaryIsDirty = !mSystemStatusView.setBatteryStatus(level, isCharging);
		}
	}
	
	private void changeNetworkSymbol() {
		int cmd = APN_UNKNOW;
	
		if (VideoNetworkStatus.getInstance().isWifiMode()) {
			cmd = APN_WIFI;
		} else if (VideoNetworkStatus.getInstance().isMobileNetWork()) {
			// Any mobile connection maps to APN_4G, so APN_2G and APN_3G are never produced here;
			// a connection that is neither wifi nor mobile stays APN_UNKNOW.
			cmd = APN_4G;
		} else if (!VideoNetworkStatus.getInstance().isNetworkConnected())  {
			cmd = APN_NO_NETWORK;
		}
		
		if (mNetworkStatus != cmd || mNetworkIsDirty) {
			updataNetworkLevel(cmd);
			// The mode is stored even if the view rejected it, and mNetworkIsDirty carries the
			// retry.
			mNetworkStatus = cmd;
		}		
	}
	
	private void updataNetworkLevel(int nMode) {
	    Drawable drawable = null;
		switch (nMode) {
		case APN_NO_NETWORK:
		case APN_UNKNOW:
	        // No network and unknown both get the transparent drawable, which hides the symbol.
	        drawable = VideoResources.getDrawable("video_transparent");
			break;

		case APN_WIFI:
		    drawable = VideoResources.getDrawable("video_network_wifi");
			break;

		case APN_2G:
		case APN_3G:
		case APN_4G:					
		    drawable = VideoResources.getDrawable("video_network_mobile");
			break;
		}
		
		mNetworkIsDirty = !mSystemStatusView.setNetWorkSymbol(drawable);
	}
}
