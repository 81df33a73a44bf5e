package shark;

import android.os.Environment;
import android.os.StatFs;

/**
 * State of the external storage for a download that still needs some bytes: 0 fine, 1 not
 * mounted, 2 not enough free space.
 */
public final class StorageChecker {
    public static int getSdcardStatus(long neededBytes) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 1;
        }
        try {
            StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return fs.getAvailableBytes() < neededBytes ? 2 : 0;
        } catch (Exception e) {
            return 1;
        }
    }
}
