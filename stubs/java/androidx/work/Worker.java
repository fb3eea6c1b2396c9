// Stand-in for androidx.work.Worker of early WorkManager (android.arch.work 1.0.0-alpha01/02):
// a unit of work with a no-arg constructor, run by the WorkManager stand-in.
package androidx.work;

import android.content.Context;

public abstract class Worker {

    public enum WorkerResult {
        SUCCESS,
        FAILURE,
        RETRY
    }

    private Context applicationContext;
    private Data inputData;

    public Worker() {
    }

    public abstract WorkerResult doWork();

    public final Context getApplicationContext() {
        return applicationContext;
    }

    public final Data getInputData() {
        return inputData;
    }

    void setUp(Context applicationContext, Data inputData) {
        this.applicationContext = applicationContext;
        this.inputData = inputData;
    }
}
