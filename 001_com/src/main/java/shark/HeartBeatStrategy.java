/*
 * Drives a repeating heartbeat. An alarm broadcasts a per-instance action, and
 * HeartBeatPlotReceiver turns a matching same-package broadcast into message 1, delayed by 3
 * seconds. The Handler on the Shark looper then notifies the listener and re-arms the alarm with
 * the configured interval. StartHeartBeatTask and ResetHeartBeatTask use the package-private
 * fields to register the receiver and to arm or re-arm the alarm. stop2 undoes this on the same
 * looper.
 */
package shark;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.tencent.tmf.shark.api.Shark;

import shark.monitor.SafeReceiver;

/**
 * 按配置的间隔通过闹钟调度心跳，并通知监听者。
 */
public final class HeartBeatStrategy {
	
	/**
	 * Copied from the builder; in the shown code only stop2 reads it, and returns early when it is
	 * false.
	 */
	boolean heartBeatEnable = true;
	
	Context mContext = null;

	boolean receiverRegistered = false;

	HeartBeatPlotReceiver receiver = null;

	/**
	 * Wall-clock time of the last delivered heartbeat; it starts at 0, so the first message always
	 * passes the 30-second gap check.
	 */
	long lastHeartBeatTime = 0;

	HeartBeatListener listener = null;
	
	HeartBeatConfig config = null;
	
	String heartBeatAction = null;
	
	AlarmScheduler alarm = null;
	
	Handler handler = null;

	public HeartBeatStrategy(Context context, HeartBeatListener listener, HeartBeatConfig config) {
		mContext = context;
		this.listener = listener;
		this.config = config;
		SharkImpl sharkConfig = config.getSharkConfig();
		this.heartBeatEnable = sharkConfig.builder.heartBeatEnable;
		receiver = new HeartBeatPlotReceiver();
		// Prefixing the instance id keeps each instance's alarm and receiver filter distinct.
		heartBeatAction = sharkConfig.getInstanceId() + "_action.hb.a.c";
		alarm = new AlarmScheduler(sharkConfig.builder.alarmType);
		handler = new Handler(sharkConfig.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					Logger3.info("HeartBeatStrategy", "[shark_hb]handleMessage(), nodifyOnHeartBeat()");
					if (HeartBeatStrategy.this.listener != null) {
						long now = System.currentTimeMillis();
						long interval = now - lastHeartBeatTime;
						// Notifications closer than 30 s apart are dropped: last at 100000 ms and
						// now at 120000 ms gives 20000, so only a warning is logged. The alarm is
						// still re-armed below.
						if (interval >= 30 * 1000) {
							HeartBeatStrategy.this.listener.onHeartBeat2();
							lastHeartBeatTime = now;
						} else {
							Logger3.warn("HeartBeatStrategy", "[shark_w][shark_hb]heartbeat frequency is too dense! lastHeartBeatTime: "
									+ lastHeartBeatTime);
						}
					}
					alarm.setAlarm(mContext, heartBeatAction, HeartBeatStrategy.this.config.getIntervalSeconds() * 1000L);
				}
			}
		};
		
	}

	public void stop2(final String reason) {
		if (heartBeatEnable == false) {
			Logger3.warn("HeartBeatStrategy", "[shark_w][shark_hb_limit]stop(), heart beat is not enable!");
			return;
		}
		// Posting to the handler orders teardown with handleMessage, so removing message 1 here
		// discards a heartbeat the receiver already queued.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Logger3.info("HeartBeatStrategy", "[shark_hb]stop(), " + reason);
				handler.removeMessages(1);
				alarm.cancelAlarm(mContext, heartBeatAction);
				if (receiverRegistered) {
					try {
						mContext.unregisterReceiver(receiver);
						receiverRegistered = false;
					} catch (Throwable t) {
						Logger3.error("HeartBeatStrategy", "[shark_w][shark_hb]stop(), " + t, t);
					}
				}
			}
		});
	}

	public interface HeartBeatListener {
		public void onHeartBeat2();
	}
	
	public interface HeartBeatConfig {
		public int getIntervalSeconds();
		public SharkImpl getSharkConfig();
	}
	
	final class HeartBeatPlotReceiver extends SafeReceiver {

		private HeartBeatPlotReceiver() {}

		@Override
		public void handleReceive(Context context, Intent intent) {
			Logger3.info("HeartBeatStrategy", "[shark_hb]HeartBeatPlotReceiver.onReceive()");
			String action = intent.getAction();
			String pkg = intent.getPackage();
			// Broadcasts with no action, or not addressed to this app's package, are ignored.
			if (action == null || pkg == null || pkg.equals(Shark.getAppContext().getPackageName()) != true) {
				Logger3.info("HeartBeatStrategy", "HeartBeatPlotReceiver.onReceive(), null action or from other pkg, ignore");
				return;
			}
			// 开始一次轮询...
			if (action.equals(heartBeatAction)) {
				handler.sendEmptyMessageDelayed(1, 3 * 1000);
			}
		}
	}
}
