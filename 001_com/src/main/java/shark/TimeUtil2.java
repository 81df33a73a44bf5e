/*
 * Tells whether the gap between two millisecond times exceeds given minutes.
 */
package shark;

public final class TimeUtil2 {

	/**
	 * 判断某个事件是否过期
	 */
	public static boolean isExpired(long newTime, long pastTime, int expiredTime) {
		return (newTime - pastTime) > (expiredTime * 1L * 60 * 1000);
	}
}
