/*
 * Reports changes in the screen's display rotation to a single listener. Orientation sensor events
 * are used only as a trigger: on each event it re-reads the rotation from the Activity's default
 * display. start() registers for sensor events and stop() unregisters; destroy() also drops the
 * sensor objects and resets the remembered rotation. Once destroy() has run, start() does nothing.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.evlabex.tencent.common.utils.LogUtils;

public class RotationDetector implements SensorEventListener {
	public final static String TAG = "RotationDetector";
	
	Context mContext;
	private SensorManager mSensorManager = null;
	private Sensor mRotationSensor = null;
	/**
	 * -1 means no rotation recorded yet. Display rotations are 0 to 3, so the first event after
	 * construction or destroy() always differs and reports (-1, current).
	 */
	private int mRotation = -1;
	
	public RotationDetector(Context context) {
		this.mContext = context;
		mSensorManager = (SensorManager)mContext.getSystemService(Activity.SENSOR_SERVICE);
		mRotationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
	}
	
	public void start() {
		if (mSensorManager != null) {
			// The event's sensor values are never read, so this rate only decides how often the
			// rotation is polled.
			mSensorManager.registerListener(this, mRotationSensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}
	
	public void stop() {
	    if(mSensorManager != null)
	        mSensorManager.unregisterListener(this);
	}
	
	public void destroy() {
		LogUtils.d(TAG, "destroy");
		stop();
		// With the manager null, a later start() or stop() is a no-op, so the detector cannot be
		// restarted.
		mSensorManager = null;
		mRotationSensor = null;
		mRotation = -1;
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	@Override
	public void onSensorChanged(SensorEvent event) {
		LogUtils.d(TAG, "onSensorChanged");
		// A non-Activity context has no window to query, so every event is ignored.
		if (mContext instanceof Activity) {
			int rotation = ((Activity)mContext).getWindowManager().getDefaultDisplay().getRotation();
			if (mRotation != rotation) {
				if (mListener != null) {
					// The listener is called before mRotation is updated, so it receives the
					// previous value as oldRotation.
					mListener.onRotationChanged(mRotation, rotation);
				}
				mRotation = rotation;
			}
		} 
	}
	
	interface IOnRotationChangeListener {
		void onRotationChanged(int oldRotation, int newRotation);
	}
	
	private IOnRotationChangeListener mListener;
	public void setOnRotationChangeListener(IOnRotationChangeListener l) {
		mListener = l;
	}
}
