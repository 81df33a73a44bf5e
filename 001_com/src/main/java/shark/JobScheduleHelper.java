/*
 * Schedules one job, id 1, with the platform JobScheduler to run XMJobService. A forced schedule
 * cancels the pending job and waits until the next interval boundary on the elapsed-realtime
 * clock. An unforced schedule only re-arms an active schedule a full interval ahead.
 */
package shark;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import com.xiaomi.push.service.XMJobService;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public final class JobScheduleHelper implements ScheduleManager.Scheduler {

    JobScheduler jobScheduler;

    Context context;

    @Override
    public final void cancel() {
        this.scheduled = false;
        // Id 1 matches the job built in schedule, so this removes that pending job.
        jobScheduler.cancel(1);
    }

    private boolean scheduled;

    @Override
    public final void schedule(boolean force) {
        if (!force && !scheduled) {
            // not scheduled, ignore it
            return;
        }

        long interval = IntervalConfig.getInterval();

        if (force) {
            cancel();
            long now = SystemClock.elapsedRealtime();
            // Aligns to the next boundary: with interval 300000 and now 1000000, 1000000 % 300000
            // is 100000, so the delay becomes 200000.
            interval = interval - now % interval;
        }

        scheduled = true;

        JobInfo.Builder builder = new JobInfo.Builder(1, new ComponentName(context.getPackageName(),
                XMJobService.class.getName()));

        builder.setMinimumLatency(interval);
        // Equal minimum latency and deadline make the job due at exactly that delay.
        builder.setOverrideDeadline(interval);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        // Not persisted, so the job is dropped on reboot.
        builder.setPersisted(false);

        JobInfo mJobInfo = builder.build();
        ExceptionLogger.log("schedule Job = " + mJobInfo.getId() + " in " + interval);
        jobScheduler.schedule(mJobInfo);
    }

    @Override
    public final boolean isScheduled() {
        return scheduled;
    }

    JobScheduleHelper(Context context) {
        this.context = context;
        jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }
}
