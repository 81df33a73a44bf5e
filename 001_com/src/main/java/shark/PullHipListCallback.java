/*
 * When the work it was handed to finishes, logs the Integer error code in userData and, whatever
 * that code is, asks the TcpNetworkManager to post message 2 again, tagging the reason with
 * "pull_HIPList:" and passing the retry count on unchanged.
 */
package shark;

final class PullHipListCallback implements FinishCallback
{
	final TcpNetworkManager manager;
	final String reason;
	final int retryTimes;

	PullHipListCallback(TcpNetworkManager manager, String reason, int retryTimes)
	{
		super();
		this.manager = manager;
		this.reason = reason;
		this.retryTimes = retryTimes;
	}

	@Override
	public final void onFinish(Object userData) {
		Integer errCode = (Integer) userData;
		SharkLog.i("TcpNetworkManager",
				"[shark_tcp][shark_fp][ip_list_vpn]"
						+ "doSendTcpFirstPkgIfNeed-pullHIPListByHttp, onCallback errCode: " + errCode
						+ ", goon send msg MSG_DELAY_SEND_FP, reason: " + reason + ", retryTimes: "
						+ retryTimes);
		// 继续发送第一包
		manager.sendMessageDelayed(2, "pull_HIPList:" + reason, retryTimes,
				1, 0L, true);
	}
}
