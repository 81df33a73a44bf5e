package com.xiaomi.push.service;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * Stand-in for a phone vendor's push SDK (Xiaomi): the job its scheduler wakes. That vendor's
 * push service is not on this device, so a woken job has nothing to do and finishes at once.
 */
public class XMJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
