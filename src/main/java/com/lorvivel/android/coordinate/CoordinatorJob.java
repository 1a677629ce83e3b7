package com.lorvivel.android.coordinate;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.lorvivel.internal.BackgroundExecutor;
import com.lorvivel.internal.DataCollectionUtils;

@RequiresApi(api = Build.VERSION_CODES.O)
public class CoordinatorJob extends JobService {

    public static void coordinate(CoordinatorJob job, JobParameters params) {
        job.runCoordination(params);
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        // Coordination runs off the main thread. Returning true keeps the job alive until
        // runCoordination calls jobFinished.
        BackgroundExecutor.getInstance().execute(getApplicationContext(), "CoordinatorJobServiceThread", new Runnable() {
            @Override
            public void run() {
                CoordinatorJob.coordinate(CoordinatorJob.this, params);
            }
        }) ;
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // A stopped coordination job is not rescheduled.
        return false;
    }

    public final void runCoordination(JobParameters params) {
        // If the extra is missing, the coordinator is started. The action is a stop only when the
        // extra is false.
        boolean coordinate = params.getExtras().getBoolean("com.lorvivel.COORDINATION_ACTION", true);
        DataCollectionUtils.startOrStopCoordinator(getApplicationContext(), coordinate);
        // The job finishes without reschedule once the start or stop call returns.
        jobFinished(params, false);
    }
}
