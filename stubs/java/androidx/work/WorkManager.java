// Stand-in for androidx.work.WorkManager of early WorkManager (getInstance() without a Context).
// It takes the application Context from the running app, runs each enqueued Worker on its own
// background thread and runs it again after a short delay, a bounded number of times, while it
// answers RETRY.
package androidx.work;

import android.content.Context;
import android.util.Log;

public final class WorkManager {

    private static final String TAG = "WorkManager";
    /**
     * WorkManager retries RETRY work without a limit; this stub stops after three runs.
     */
    private static final int MAX_RUNS = 3;
    private static final long RETRY_DELAY_MS = 1000;
    private static final WorkManager INSTANCE = new WorkManager();

    private WorkManager() {
    }

    public static WorkManager getInstance() {
        return INSTANCE;
    }

    /**
     * Work lives only in this process; WorkManager stores it and runs it after a restart.
     */
    public final void enqueue(WorkRequest... requests) {
        Context context = currentApplication();
        for (WorkRequest request : requests) {
            Thread thread = new Thread(() -> run(context, request), "WorkManager-" + request.getWorkerClass().getSimpleName());
            thread.setDaemon(true);
            thread.start();
        }
    }

    private static void run(Context context, WorkRequest request) {
        for (int run = 1; run <= MAX_RUNS; run++) {
            Worker.WorkerResult result;
            try {
                Worker worker = request.getWorkerClass().getDeclaredConstructor().newInstance();
                worker.setUp(context, request.getInputData());
                result = worker.doWork();
            } catch (Exception e) {
                Log.w(TAG, request.getWorkerClass().getName() + " failed", e);
                result = Worker.WorkerResult.FAILURE;
            }
            if (result != Worker.WorkerResult.RETRY) {
                return;
            }
            try {
                Thread.sleep(RETRY_DELAY_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    // The real library gets the Context from a ContentProvider merged into the manifest.
    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No running application", e);
        }
    }
}
