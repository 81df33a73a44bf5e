/*
 * Re-arms the heartbeat from now. It cancels the strategy's pending alarm for its action, then
 * sets a new one at the configured interval converted to milliseconds.
 */
package shark;

final class ResetHeartBeatTask implements Runnable {
	final HeartBeatStrategy strategy;
	ResetHeartBeatTask(HeartBeatStrategy theStrategy) {
		this.strategy = theStrategy;
	}
	@Override
	public void run() {
		Logger3.info("HeartBeatStrategy", "[shark_hb]reset()");
		strategy.alarm.cancelAlarm(strategy.mContext, strategy.heartBeatAction);
		strategy.alarm.setAlarm(strategy.mContext, strategy.heartBeatAction, strategy.config.getIntervalSeconds() * 1000L);
	}
}
