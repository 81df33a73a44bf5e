/*
 * Adapts ad callbacks from the TVK player into ITvkAdvListener events: a detail click becomes
 * event 1 carrying the landing URL, and pre-ad preparing and prepared become events 2 and 3.
 * setAdvListener must be called before any callback arrives.
 */
package com.tencent.mtt.video.internal.media.tvk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mtt.video.internal.media.IMediaPlayerInter;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;

public class TVKAdvListener implements TVK_IMediaPlayer.OnAdClickedListener, TVK_IMediaPlayer.OnPreAdListener
{

	IMediaPlayerInter.ITvkAdvListener mTvkAdvListener = null;
	/**
	 * Built on the main looper at construction, so posted pre-ad events run on the main thread
	 * whichever thread the player calls from.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());

	public void setAdvListener(IMediaPlayerInter.ITvkAdvListener tvkAdvListener)
	{
		mTvkAdvListener = tvkAdvListener;
	}

	@Override
	public void onAdReturnClick(TVK_IMediaPlayer tvk_iMediaPlayer)
	{

	}

	@Override
	public void onAdSkipClick(TVK_IMediaPlayer tvk_iMediaPlayer, boolean skipFlag)
	{

	}

	@Override
	public void onAdFullScreenClick(TVK_IMediaPlayer tvk_iMediaPlayer)
	{

	}

	@Override
	public void onAdExitFullScreenClick(TVK_IMediaPlayer tvk_iMediaPlayer)
	{

	}

	@Override
	public void onAdDetailClick(TVK_IMediaPlayer tvk_iMediaPlayer, TVK_NetVideoInfo.ADPageInfo adPageInfo)
	{
		if (adPageInfo != null)
		{
			String mLoadUrl = adPageInfo.getmLoadUrl();
			Bundle data = new Bundle();
			data.putString("advUrl", mLoadUrl);
			// Delivered synchronously on the caller's thread, unlike the pre-ad events; the ad
			// duration and other page data are not forwarded.
			mTvkAdvListener.onTvkAdvEvent(1, data);
		}
	}

	@Override
	public void onAdWarnerTipClick(TVK_IMediaPlayer tvk_iMediaPlayer)
	{

	}

	@Override
	public void onLandingViewClosed(TVK_IMediaPlayer tvk_iMediaPlayer)
	{

	}

	@Override
	public void onPreAdPreparing(TVK_IMediaPlayer tvk_iMediaPlayer)
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// mTvkAdvListener is read when the Runnable runs, not when it is posted, so a
				// listener replaced in between receives the event.
				mTvkAdvListener.onTvkAdvEvent(2, null);
			}
		});

	}

	@Override
	public void onPreAdPrepared(TVK_IMediaPlayer tvk_iMediaPlayer, long adDuration)
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				mTvkAdvListener.onTvkAdvEvent(3, null);
			}
		});

	}
}
