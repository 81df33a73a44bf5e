/*
 * Shows a live video module, loaded as the "ilive" plugin, inside a full-screen transparent dialog
 * whose content is a root FrameLayout. initUI checks the frame type, builds that root view and
 * starts the plugin load; onLoadSuccess stores the module and either only reports a preload or
 * initialises the module with this object as its container and shows the dialog, while
 * onLoadFailed reports -5 and closes. The callback receives -4 for a bad frame type, -5 for a
 * failed load and 0 for success. The mInDismiss flag is shared by the dialog's dismiss and doClose
 * so the close path reaches MidPageController once.
 */
package com.tencent.mtt.miniqb.base.ui.Framework;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;

public class MiniqbFramework implements IContainInterface, SearchManager.OnDismissListener {
	
	private static final String TAG = "MiniqbFramework";
	
	private static final int FRAME_TYPE_NONE 	  	= 0;
	private static final int FRAME_TYPE_LIVE_VIDEO 	= 0x1;
	private static final int FRAME_TYPE_MAX 		= 0x2;
	
	private Context mContext;
	private Dialog mDialog;
	private FrameLayout mRootView;
	private IThirdModuleInterface mLiveVideo;
	private boolean mInDismiss = false;
	
	public MiniqbFramework(Context context) {
		mContext = context;
	} 
	
	public int initUI(int frameType, Bundle bundle, ValueCallback<Integer> callback) {
		int initRet = -1;
		
		// Both bounds are exclusive, so only FRAME_TYPE_LIVE_VIDEO (1) gets past this check; 0 or
		// 2 gets -4 through the callback and a return of -1, and no root view is built.
		if(FRAME_TYPE_NONE >= frameType || FRAME_TYPE_MAX <= frameType) {
			if(callback != null){
				callback.onReceiveValue(-4); 
			}
			
			return initRet;
		}
		
		Log.d(TAG, "initUI");
		
		FrameLayout.LayoutParams rootLp=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);   
		mRootView = new FrameLayout(mContext);    
		mRootView.setLayoutParams(rootLp);	
		
		Log.d(TAG, "initUI 1");
		
		switch (frameType) { 
		case FRAME_TYPE_LIVE_VIDEO:
			Log.d(TAG, "initUI 2");
			loadLiveVideo(bundle, callback); 
			Log.d(TAG, "initUI 3");
			break;

		default:
			break;
		}
		
		// This only tells whether onLoadSuccess had already run when Load returned: 0 if it had, 1
		// if not. The callback carries the real outcome.
		initRet = (mLiveVideo != null) ? 0 : 1; 
		
		return initRet;
	}
	
	private void loadLiveVideo(final Bundle bundle, final ValueCallback<Integer> callback) {
		// getDir with mode 0 (MODE_PRIVATE) gives an app-private "tbs" directory, which PluginLoad
		// is given as its local path.
		String localpath = mContext.getDir("tbs",0).getAbsolutePath();
		PluginLoad.getInstance().init(mContext, localpath);
		
		PluginLoad.getInstance().Load("ilive", new PluginLoad.PluginLoadCallback() {

			@Override
			public void onLoadSuccess(IThirdModuleInterface arPlugin) {
				mLiveVideo = arPlugin;	
				LoadSuccess(bundle, callback); 
			}

			@Override
			public void onLoadFailed(int errorno) {
				if(callback != null) {
					callback.onReceiveValue(-5);
				}
				LoadFailed(errorno);
			}

			@Override
			public void onDownloadStart(int contentlen) {
				
			}

			@Override
			public void onDownloadProgress(int progress) {
				
			}

			@Override
			public void onInstallStart() {
				
			}
		});
	}
	
	@SuppressLint("InlinedApi")
	private void LoadSuccess(Bundle bundle, ValueCallback<Integer> callback) {
		// getBoolean returns false when the key is absent, so a bundle without "preload" shows the
		// module. A preload reports 0 without initialising the module or creating a dialog.
		boolean preload = bundle.getBoolean("preload");
		if(preload) {
			if(callback != null) { 
				callback.onReceiveValue(0);
			}
		} else {
			Log.d(TAG, "initUI 4");
			
			// The module is initialised before the dialog exists and receives this object as its
			// container, through which it can reach getContain, getDrawable and doClose.
			mLiveVideo.init(mContext, this, bundle);
			
			mDialog = new MiniQBDialog(mContext, 0);
			
			Log.d(TAG, "initContainerLayoutAndDialog 3");
			
			// Android requires window features to be requested before content is set, so this call
			// must stay ahead of setContentView.
			mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			if(DeviceUtils.getSdkVersion() >= 10) {
		    	mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		    }
		    
		    mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
		    mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);	
		    mDialog.getWindow().setContentView(mRootView);
		    mDialog.show();	
		     
		    // Size and dim are applied after show, filling the screen with a light 0.1 dim behind
		    // the transparent background.
		    WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes(); 
			lp.dimAmount = 0.1f;
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT; 
			mDialog.getWindow().setAttributes(lp);
		    
			if(callback != null) { 
				callback.onReceiveValue(0);
			}
		}
	}
	
	/**
	 * The module reference is cleared before doClose, and doClose clears it again on its own path.
	 */
	private void LoadFailed(int errorno) {
		mLiveVideo = null;
		 
		doClose();
	}
	
	/**
	 * Being an inner class gives the dialog direct access to the outer mLiveVideo and mInDismiss.
	 */
	public class MiniQBDialog extends Dialog {
		
			Context mContext = null;
			boolean mAttached = false;

			public MiniQBDialog(Context context) {
				super(context);

				mContext = context;
			}

			public MiniQBDialog(Context context, int theme) {
				super(context, theme);

				mContext = context;
			}

			@Override
			public void onAttachedToWindow() {
				super.onAttachedToWindow();

				mAttached = true;
			}

			@Override
			public void onDetachedFromWindow() {
				super.onDetachedFromWindow();

				mAttached = false;
			}

			public boolean isAttached() {
				return mAttached;
			}

			/**
			 * The first back press closes the module and drops it, leaving the dialog up; only a
			 * back press with no module dismisses the dialog.
			 */
			public void onBackPressed() {
				Log.d(TAG, "onBackPressed");
				
				if(mLiveVideo != null) {
					mLiveVideo.close();
					mLiveVideo = null;
				} else {
					dismiss();
				}
			}

			public void dismiss() {
				Log.d(TAG, "dismiss");
				
				// The flag is set before MidPageController is told, so any doClose reached during
				// or after this dismissal returns at once.
				mInDismiss = true;
				MidPageController.getInstance().closeMiniqbFramework(false, "miniqb", false);
				super.dismiss();
			}
	}


	@Override
	public void onDismiss() {
		
	}

	@Override
	public void doClose() { 
		// Once a dismissal has started, later close requests do nothing.
		if(mInDismiss) {
			return;
		}
		
		mLiveVideo = null;

		// With a dialog, dismissing it also notifies MidPageController. Without one, as after a
		// preload or a failed load, the controller is notified here directly.
		if (mDialog != null) {
			mDialog.dismiss();
		} else {		
			mInDismiss = true;
			MidPageController.getInstance().closeMiniqbFramework(false, "miniqb", false);
 		}
	}

	@Override
	public ViewGroup getContain() {
		return mRootView;
	}

	@Override
	public int getAPIVersion() {
		return 1; 
	}

	@Override
	public Drawable getDrawable(String src) { 
		return TESResources.getDrawable(src);
	} 
}
