/*
 * Starts the heartbeat. It registers the strategy's receiver for its action at most once, guarded
 * by the Shark permission string, then arms the alarm at the configured interval.
 */
package shark;

import android.content.IntentFilter;

import com.tencent.tmf.shark.api.Shark;

final class StartHeartBeatTask implements Runnable {
	final HeartBeatStrategy strategy;
	StartHeartBeatTask(HeartBeatStrategy theStrategy) {
		this.strategy = theStrategy;
	}
	@Override
	public void run() {
		int heartBeatIntervalInSeconds = strategy.config.getIntervalSeconds();
		Logger3.info("HeartBeatStrategy", "[shark_hb]start(), heartBeatIntervalInSeconds: " + heartBeatIntervalInSeconds);
		// The flag stays false if registration throws, so a later run retries it; the alarm is set
		// either way.
		if (strategy.receiverRegistered == false) {
			try {
				strategy.mContext.registerReceiver(strategy.receiver, new IntentFilter(strategy.heartBeatAction), Shark.getPermissionString(), null);
				strategy.receiverRegistered = true;
			} catch (Throwable e) {
				Logger3.debug("HeartBeatStrategy", "start", e);
			}
		}
		strategy.alarm.setAlarm(strategy.mContext, strategy.heartBeatAction, heartBeatIntervalInSeconds * 1000L);
	}
}
