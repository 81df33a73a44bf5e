/*
 * Waits on a download tracked by QBDownloadButtonManager and opens the app with the constructor's
 * bundle once it is installed. The constructor registers with the manager. The install and failure
 * callbacks post messages to a main-looper handler. On install the handler opens the app and then
 * unregisters. A download failure or delayed failure only unregisters. The other callbacks do
 * nothing.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.mtt.video.internal.player.download.IDownloadView;
import com.tencent.mtt.video.internal.player.download.QBDownloadButtonManager;

public class VideoMediaPauseRecommendDownloadController implements IDownloadView
{
    private static final int MSG_OPEN_APP = 1;
    private static final int MSG_OPEN_FAILED = 2;
	protected H5VideoMediaController mMediaControllerInstance = null;
	private Bundle mData;
	private Handler mMainHandler;

	public VideoMediaPauseRecommendDownloadController(H5VideoMediaController mediaControllerInstance,Bundle data) {
		mData = data;
		mMediaControllerInstance = mediaControllerInstance;
		// Bound to the main looper so openAPP and unregister run on the UI thread, whatever thread
		// the callback came from.
		mMainHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
				if (msg.what == MSG_OPEN_APP)
				{    				
					mMediaControllerInstance.openAPP(mData,false);
					// Unregisters only after openAPP has run; registerDownload is needed to be
					// told of later events.
					QBDownloadButtonManager.getInstance().unRegister(VideoMediaPauseRecommendDownloadController.this);  
				}
				else if (msg.what == MSG_OPEN_FAILED)
				{
					QBDownloadButtonManager.getInstance().unRegister(VideoMediaPauseRecommendDownloadController.this);  
				}
            }

        };
        // Creating the object is enough to start receiving callbacks; calling registerDownload
        // afterwards calls register a second time.
        QBDownloadButtonManager.getInstance().register(this);        		
	}
		
	public void registerDownload() {
		QBDownloadButtonManager.getInstance().register(this);        		
	}
		
	@Override
	public void onDownloading(int progress)
	{
		
	}

	@Override
	public void onDownloadPause(int progress)
	{
		
	}

	@Override
	public void onToDownload()
	{
		
	}

	@Override
	public void onInstalled()
	{        
	    mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_OPEN_APP));   
	}

	@Override
	public void onDownloadFailed()
	{
	    mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_OPEN_FAILED));	
	}

	@Override
	public void onToInstall()
	{
		
	}

	@Override
	public void onDelayFailed()
	{
	    // Handled like onDownloadFailed: unregister without opening the app.
	    mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_OPEN_FAILED));
	}

	@Override
	public void onDelayToInstall()
	{
		
	}
}
