/*
 * Re-arms the data upload from WorkManager. doWork reads an interval in seconds from its input
 * data. A positive value asks TransDriver to start the upload worker with 1 and that interval, and
 * a negative value asks with 0 and 0. Zero or a missing key does nothing, and the job always
 * reports success.
 */
package com.renvedor.hailo.driver.services;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.renvedor.hailo.driver.common.TransDriver;

public class WorkerDataUploadRepeater extends Worker {
    private static final String LOGTAG = "WorkerDataUploadReptr";
    private Context context;
    private Handler handler;

    public WorkerDataUploadRepeater(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
        handler = new Handler(Looper.getMainLooper());

    }
    @NonNull
    @Override
    public Result doWork() {
        // The default of 0 means a missing key falls into neither branch below, so no upload is
        // started.
        int ss = getInputData().getInt("repeatEverySecs",0);
        if( ss > 0)
            TransDriver.getInstance().startUploadWorker(1,ss);
        else if ( ss < 0)
            TransDriver.getInstance().startUploadWorker(0,0);

        return Result.success();
    }
    private void showToast(final String mesg,final boolean longDelay){
        handler.post(new Runnable(){
            public void run(){
                Toast toast = Toast.makeText(getApplicationContext(), mesg, longDelay ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }


}
