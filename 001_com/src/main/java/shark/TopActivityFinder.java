package shark;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * The task on top of the screen (its top activity tells whether this app is in front).
 */
public final class TopActivityFinder {
    @SuppressWarnings("deprecation")
    public static ActivityManager.RunningTaskInfo getTopActivity(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am == null ? null : am.getRunningTasks(1);
        return tasks == null || tasks.isEmpty() ? null : tasks.get(0);
    }
}
