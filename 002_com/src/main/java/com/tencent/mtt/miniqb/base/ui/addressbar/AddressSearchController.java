/*
 * Process-wide controller for the address search panel. It keeps at most one AddressSearchView
 * attached to the root view from BaseUiManager and forwards data updates to it while it is
 * showing. showPanel creates and attaches the view, the update and insert methods refresh it, and
 * dismiss detaches it and disconnects the SmartBoxManager. releaseMemory drops both the manager
 * and the singleton, so the next getInstance call builds a new controller.
 */
package com.tencent.mtt.miniqb.base.ui.addressbar;

import android.content.Context;
import android.view.MotionEvent;

import com.tencent.mtt.miniqb.base.ui.BaseUiManager;
import com.tencent.mtt.miniqb.basemodule.MTT.AssociationalWordInfo;

import java.util.ArrayList;

public class AddressSearchController
{ 
	/**
	 * volatile makes the double-checked lock in getInstance publish a fully built controller to
	 * other threads.
	 */
	private static volatile AddressSearchController  mInstance = null;
	
	private boolean mIsShowing = false;
	private AddressSearchView mAdressSearchWindowView ;
    /**
     * Static, so it is shared no matter which instance set it; only releaseMemory clears it.
     */
    private static SmartBoxManager mSmartBoxManager = null;
    
	private AddressSearchController(){
		
	}
	
	public static AddressSearchController getInstance() {
	    if(mInstance == null){
	        synchronized (AddressSearchController.class) {
	            if(mInstance == null){
	                mInstance = new AddressSearchController();
	            }
	        }
	    }
	    return mInstance;
	}
	
    public void setSmartBoxManagerHandle( SmartBoxManager sbm ){
        mSmartBoxManager = sbm;
    }
    
	public  boolean isShowing() {
		return  mIsShowing;
	}
	
	/**
	 * Does nothing while a panel is already showing, so repeated calls never attach a second view.
	 * When isNeedLoadDefaultItem is set, the new view is filled once with a null item list before
	 * it is attached.
	 */
	public  void showPanel(Context context,MidPageAddressBar.UrlViewStatus curUrlViewStatus,boolean isNeedLoadDefaultItem, String editingUrl) {

        if (!isShowing())
        {
            mIsShowing = true;
            mAdressSearchWindowView = new AddressSearchView(context)
            {
                public boolean dispatchTouchEvent(MotionEvent ev)
                {
                    return super.dispatchTouchEvent(ev);
                }
                public boolean onTouchEvent(MotionEvent event)
                {
                    return super.onTouchEvent(event);
                }
            };
            if (isNeedLoadDefaultItem)
            {
                mAdressSearchWindowView.updateItemData(curUrlViewStatus,editingUrl, null);
            }
            BaseUiManager.getInstance().getRootView().addView(mAdressSearchWindowView);
        }
	}
	
	public void updateSearchItemData(Context context , String editingUrl , final MidPageAddressBar.UrlViewStatus curUrlViewStatus ,ArrayList<SearchDataItem> defaultOrHistoryItem )
	{
		// Updates that arrive while the panel is hidden are dropped, not queued.
		if (isShowing())
		{
			mAdressSearchWindowView.updateItemData(curUrlViewStatus,editingUrl, defaultOrHistoryItem);
		}
	}
	
	/*
	 * boxItemList:传进来的数据
	 */
	public void insertDirectorySearchItem(Context context , String inputUrl ,ArrayList<AssociationalWordInfo> boxItemList, 
			ArrayList<AssociationalWordInfo> addWordItemList, int count){
		if (isShowing()) {
			mAdressSearchWindowView.insertItemData(inputUrl,boxItemList,addWordItemList,count);
		}
	}
	
	public void  removeAllSearchItem() {
		// These check the view for null instead of the flag; dismiss clears both together, so the
		// two tests agree.
		if (mAdressSearchWindowView!=null){
			mAdressSearchWindowView.removeAllSearchView();
		}
	}

	public void removeDirectSearchItem() {
		if (mAdressSearchWindowView!=null){
			mAdressSearchWindowView.removeDirectSearchView();
		}
	}
	
	/**
	 * Lets the view finish its own teardown before removing it from the root view, then resets
	 * state so showPanel can build a fresh one.
	 */
	public void dismiss() {
	    if (isShowing())
	    {
	        mAdressSearchWindowView.dismiss();
	        BaseUiManager.getInstance().getRootView().removeView(mAdressSearchWindowView);
	        mAdressSearchWindowView = null;
	        mIsShowing = false;
	        if(mSmartBoxManager != null)
	        {
	        	mSmartBoxManager.disConnect();
	        }	       
	    }
     }
	
    public static void releaseMemory()
    {
        if( mSmartBoxManager != null)
        {
        	mSmartBoxManager.recyle();
        	mSmartBoxManager.releaseMemory();
        }

        mSmartBoxManager = null;
        mInstance = null;
    }
}
