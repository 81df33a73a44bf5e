/*
 * Keeps an optional listener and routes each message type to its finish or progress callback;
 * other types and a missing listener are ignored.
 */
package shark;

import android.os.Bundle;

public class DownloadNotifier {
	
	public static interface DownloadListener2 {
		void onProgress(Bundle data);
		void onFinish(Bundle data);
	}
	
	protected DownloadListener2 listener = null;
	
	// msgType 1: download finished, 2: progress update
	protected final void notifyListener(int msgType, Bundle data) {
		if (listener == null) {
			return;
		}
		
		if (msgType == 1) {
		    listener.onFinish(data);
		} else if (msgType == 2) {
		    listener.onProgress(data);
		}
	}
}
