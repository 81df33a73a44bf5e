/*
 * A skinnable on/off toggle made of a frame layout with two children: a full-size foreground image
 * whose alpha shows the on state, and a square knob moved by translationX between 0 and track
 * width minus knob width. A DOWN inside an enlarged hit area enters click mode, and MOVE deltas
 * beyond a slop turn it into a drag that moves the knob and fades the foreground. UP either snaps
 * the knob to the nearer end with an animation or, for a click, toggles through startSwitch. When
 * the knob animation ends, the on state is re-read from the knob position, and the listener is
 * told only if one was set and the state actually changed.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.tencent.mtt.miniqb.uifw2.base.resource.UIResourceDimen;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.QBAnimator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.QBObjectAnimator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.view.ViewCompat;

public class QBSwitch extends QBFrameLayout {
	private static int TOUCH_NULL = -1;
	private static int TOUCH_DRAG = 0;
	private static int TOUCH_CLICK = 1;
	/**
	 * Static, so each new instance overwrites it for all switches.
	 */
	public static int mTouchSlop = 0;
	/**
	 * TOUCH_NULL between gestures, TOUCH_CLICK after a DOWN in the hit area, TOUCH_DRAG once a
	 * MOVE delta passes the slop.
	 */
	private int mTouchMode = TOUCH_NULL;
	/**
	 * The previous and current x give the per-event delta used to move the knob.
	 */
	private float mPreviousX;
	private float mCurrentX;
	
	
	QBImageView mButtonfg;
	QBImageView mButton;

	public interface OnSwitchListener {
        void onSwitched(View switchbutton, boolean isSwitchedOn);
	}
	
	OnSwitchListener mOnSwitchListener;

	boolean mIsSwitchOn = false;
	/**
	 * Blocks startSwitch while a knob animation runs; only onAnimationEnd clears it.
	 */
	boolean mIsInAnimation = false;
	private int ANIMATION_DURTION = 150;
	private int mSwitchItemHeight = UIResourceDimen.dimen.uifw_control_switch_btn_height;
	private int mSwitchItemWidth = UIResourceDimen.dimen.uifw_control_switch_btn_width;
	private int mButtonWidth = UIResourceDimen.dimen.uifw_control_switch_btn_button_width;
	

	/**
	 * Set only by setOnSwitchListener; without it, animations move the knob but never update
	 * mIsSwitchOn.
	 */
	boolean mIsSwitchListenerOn = false;

	public QBSwitch(Context context) {
		this(context, true);
	}
	
	public QBSwitch(Context context, boolean supportSkin) {
		super(context, supportSkin);
		// A fifth of the system slop, truncated, e.g. a scaled slop of 24 gives 4 pixels.
		mTouchSlop = (int) (0.2 * ViewConfiguration.get(context).getScaledTouchSlop());
		init(context);
		setFocusable(false);
	}

	@Override
	public void switchSkin() {
		super.switchSkin();
	}

	private void init(Context context) {		

		setBackgroundNormalIds("uifw_theme_setting_switch_bkg_normal",
						QBViewResourceManager.UNDEFINED);
		mButtonfg = new QBImageView(context,mQBViewResourceManager.mSupportSkin);		
		mButtonfg.setBackgroundNormalPressDisableIds("uifw_theme_setting_switch_front_normal",
						QBViewResourceManager.UNDEFINED, "uifw_theme_setting_switch_front_normal", QBViewResourceManager.UNDEFINED, QBViewResourceManager.UNDEFINED, 127);
		// The foreground covers the whole track, so fading its alpha shows or hides the on look.
		mButtonfg
				.setLayoutParams(new ViewGroup.LayoutParams(
						mSwitchItemWidth,
									mSwitchItemHeight));
		this.addView(mButtonfg);

		mButton = new QBImageView(context);

		mButton.setLayoutParams(new ViewGroup.LayoutParams(
										mButtonWidth,
										mButtonWidth));

		mButton
				.setBackgroundNormalIds(
                    		"uifw_theme_setting_switch_btn_normal",
						QBViewResourceManager.UNDEFINED);
		this.addView(mButton);
	}

	/**
	 * Places the knob and alpha for a state without animation, e.g. track 100 and knob 50 puts the
	 * knob at 50 when on and 0 when off.
	 */
	public void initButton(boolean isSwitchOn) {
		setSwitchState(isSwitchOn);
		if (getSwitchState()) { 
			ViewCompat.setAlpha(mButtonfg, 1);
			ViewCompat.setTranslationX(mButton, (mSwitchItemWidth - mButtonWidth));
		} else {
			ViewCompat.setAlpha(mButtonfg, 0);			
			ViewCompat.setTranslationX(mButton, 0);					
		}		
	}
	
	
	public void setSwitchState(boolean isSwitchOn){
		this.mIsSwitchOn = isSwitchOn;
	}
	
	public boolean getSwitchState(){
		return this.mIsSwitchOn;
	}
	
	
	
	/**
	 * Changes the flag and redraws only; the knob position and alpha are left as they are.
	 */
	protected void updateSwitchState(boolean newswitchstate) {
		this.mIsSwitchOn = newswitchstate;			
		this.invalidate();
	}

	public void startSwitch() {
		
		if (mIsInAnimation)
			return;
		
		if (getSwitchState()) {
			// The state is not changed here; the end-of-animation listener derives it from where
			// the knob stopped.
			startAnimation((mSwitchItemWidth - mButtonWidth),0);
			startFadeOutAlpaAnimation(1.0f);			
		} else {
			startAnimation(0,(mSwitchItemWidth - mButtonWidth));
			startFadeInAlpaAnimation(0.0f);
		}
	}
    private void startFadeOutAlpaAnimation(float val) {
		QBAnimator mfadeout =  QBObjectAnimator.ofFloat(mButtonfg, "alpha", new float[] { val, 0});
		mfadeout.setDuration(ANIMATION_DURTION);
		mfadeout.start();
	}
    
    private void startFadeInAlpaAnimation(float val) {    	
		QBAnimator mfadein =  QBObjectAnimator.ofFloat(mButtonfg, "alpha", new float[] { val, 1});
		mfadein.setDuration(ANIMATION_DURTION);
		mfadein.start();
    }
    
    /**
     * Starts from the current alpha so that a drag-set value animates on smoothly instead of
     * jumping.
     */
    private void startAlpaAnimation(boolean fadein) {    	
    	if(fadein)
    		startFadeInAlpaAnimation(ViewCompat.getAlpha(mButtonfg));
    	else
    		startFadeOutAlpaAnimation(ViewCompat.getAlpha(mButtonfg));
    }
    
	 public void startAnimation(final float from, final float to) {
			mIsInAnimation = true;
			QBAnimator translateAnimator = QBObjectAnimator.ofFloat(this.mButton, "translationX", new float[] { from, to}); 
			translateAnimator.setDuration(ANIMATION_DURTION);

			translateAnimator.addListener(new QBAnimator.QBAnimatorListener() {
				@Override
				public void onAnimationCancel(QBAnimator animation) {
					
				}
				
				@Override
				public void onAnimationEnd(QBAnimator animation) {
					mIsInAnimation = false;
							
					if(mIsSwitchListenerOn){	
						boolean currentstate = getSwitchState();                        
                        // Any nonzero knob translation counts as on.
                        initButton((ViewCompat.getTranslationX(mButton)!=0));
						if(currentstate != getSwitchState()){
                            if(mOnSwitchListener != null)
    							mOnSwitchListener.onSwitched(QBSwitch.this, mIsSwitchOn);
						}
					}
				}
				
				@Override
				public void onAnimationRepeat(QBAnimator animation) {
					
				}

				@Override
				public void onAnimationStart(QBAnimator animation) {

				}
			});

			translateAnimator.start();
		}

	 @Override
	 public void setEnabled(boolean enabled) {
		 super.setEnabled(enabled);

		 if (mButtonfg != null) {
			 mButtonfg.setEnabled((enabled));
		 }
		 
	 }
	 @Override
	 public boolean onTouchEvent(MotionEvent event)
	 {
		 // Disabled switches consume every event so they do not reach the parent.
		 if(!isEnabled())
			 return true;
		 
	     // mX and mY are zero, so x and y are the raw view-local coordinates.
	     float mX = 0;
	     float mY = 0;
	     boolean isHandler = false;
	     float x = event.getX() - mX;
	     float y = event.getY() - mY;
	     
	     switch(event.getAction())
	     {
	         case MotionEvent.ACTION_UP:
	            // Applies the final movement delivered with the UP before deciding which end to
	            // snap to.
	            if(mTouchMode == TOUCH_DRAG){
	            	 mPreviousX = mCurrentX;
				     mCurrentX = x;
				     
				     float dis = mCurrentX - mPreviousX;
				     float transX = ViewCompat.getTranslationX(mButton) + dis;
				     
				     if(transX < 0)
				    	 transX = 0;
				     else if(transX > getWidth() - mButton.getWidth())
				    	 transX = getWidth() - mButton.getWidth();
				     	
				     ViewCompat.setTranslationX(mButton, transX);	
				     
	            }
	            
	            if(mTouchMode == TOUCH_DRAG){
	            	// Halfway point of the knob's travel, e.g. track 100 and knob 50 gives 25; a
	            	// knob past 25 snaps on.
	            	final int threshold = (mSwitchItemWidth - mButtonWidth)/2;
	            	
	            	if(ViewCompat.getTranslationX(mButton) > threshold){
	            		startAnimation(ViewCompat.getTranslationX(mButton),(mSwitchItemWidth - mButtonWidth)); 
	            		// The fade only runs if the foreground is not already at its target alpha.
	            		if(ViewCompat.getAlpha(mButtonfg) != 1.0f){
                            startAlpaAnimation(true);
	            		}               
	            	}
	            	else{
	            		startAnimation(ViewCompat.getTranslationX(mButton),0);
	            		if(ViewCompat.getAlpha(mButtonfg) != 0){
                            startAlpaAnimation(false);
	            		}
	            	}
	            	mTouchMode = TOUCH_NULL;
	            	isHandler = true;
	            }
	            else if(mTouchMode == TOUCH_CLICK){
	            	startSwitch();
	            	mTouchMode = TOUCH_NULL;
	            	isHandler = true;
	            }
	            
	            break;
	         case MotionEvent.ACTION_CANCEL:
	             if(mTouchMode == TOUCH_DRAG){
	            	 // A drag cut short by the parent puts the knob and alpha back to the stored
	            	 // state.
	            	 initButton(getSwitchState());
	             }
	             mTouchMode = TOUCH_NULL;
                 
	             break;
	        
	         case MotionEvent.ACTION_DOWN:
	        	{
	        		// Hit box runs from x = -40 to width + 40 and from y = -20 to height + 10,
	        		// exclusive at the edges, so touches just outside the view still count.
	        		if (isInArea(x, y,-40,-20, getWidth()+80, getHeight()+30))	{
	        			mTouchMode = TOUCH_CLICK;
	        			mPreviousX  = x;
	    				mCurrentX = mPreviousX;
	        			
	        			isHandler = true;	
	        		}
	        		else{
	        			isHandler = false;
	        		}
	        	}
	            break;
	         case MotionEvent.ACTION_MOVE:	 
	        	{        				 
	        		if( (mTouchMode == TOUCH_CLICK) || (mTouchMode == TOUCH_DRAG)){
	        			
	        			mPreviousX = mCurrentX;
	        			mCurrentX = x;
					     
					    float dis = mCurrentX - mPreviousX;
					    // Compared per event, not cumulatively, so several slow moves each under
					    // the slop never start a drag.
					    if (dis > mTouchSlop || dis < -mTouchSlop) {
	        				mTouchMode = TOUCH_DRAG;
	        				// Keeps the parent, e.g. a scrolling list, from taking over the
	        				// gesture once a drag starts.
	        				this.getParent().requestDisallowInterceptTouchEvent(true);
	        			}
        				
        				if(mTouchMode == TOUCH_DRAG){
        					float transX = ViewCompat.getTranslationX(mButton) + dis;
        					
        					if(transX < 0)
        				    	 transX = 0;
        				     else if(transX > getWidth() - mButton.getWidth())
        				    	 transX = getWidth() - mButton.getWidth();
        				     	
        				     ViewCompat.setTranslationX(mButton, transX);        			
        					
        					// Alpha follows knob travel, e.g. translation 25 of a 50-pixel travel
        					// gives 0.5.
        					float tranM = transX/((mSwitchItemWidth - mButtonWidth));      
        					ViewCompat.setAlpha(mButtonfg, tranM);
        				}
        				
	    				isHandler = true;	
	        		}
	        		else{
	        			isHandler = false;
	        		}
	        		break;
	        	}
	         default:
	        	 isHandler = false;
	        	 break;
	     }
	     
	     return isHandler;

	 }
	
	 /**
	  * The bounds are strict, so points exactly on an edge are outside.
	  */
	 public boolean isInArea (float x, float y, float left, float top, int boxWidth, int boxHeight)
	 {
		 if (x > left && x < (left + boxWidth))
		 {
			 if (y > top && y < (top + boxHeight))
				 return true;
			 else
				 return false;
		 }
		 else
			 return false;	
	 }
	 
	 		 

	public void setOnSwitchListener(OnSwitchListener onSwitcherListener) {
		mOnSwitchListener = onSwitcherListener;
        // From now on, animation ends update mIsSwitchOn and may fire the callback.
        mIsSwitchListenerOn = true;
	}


	@Override
	public void setId(int id) {
		super.setId(id);
	}

}
