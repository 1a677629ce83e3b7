package com.lorvivel.internal;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import com.lorvivel.android.utils.Logger;

import java.util.HashMap;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobServiceManager {

    /** Job services by job id. */
    public HashMap<Integer, JobService> services = new HashMap<>();

    /**
     * This method Signifies Job completion to the JobScheduler Framework.
     *
     * @param jobParameters The parameters that are passed to the job.
     * @param needsReschedule Whether the job needs to be rescheduled as failed.
     * @return Whether a registered service was found and its job finished.
     */
    public boolean finishJob (JobParameters jobParameters, boolean needsReschedule) {
        // JobService needs Lollipop. Older platforms always report no job finished.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        if (jobParameters == null) {
            return  false;
        }
        int jobID = jobParameters.getJobId();
        JobService service = services.get(jobID);
        if (service == null) {
            return false;
        }
        // The entry is removed after finishing, so a second call for the same job id returns
        // false.
        service.jobFinished(jobParameters, needsReschedule);
        services.remove(jobID);

        String msg = String.format("Job: %s JobId: %d", service.getClass().getSimpleName(), jobID);
        Logger.log(service, Logger.Level.DEBUG, Logger.Category.JOB_SERVICE, Logger.Type.DEFAULT, "JobServiceManager", "finishJob()", msg);
        return true;
    }
}
