// Stand-in for androidx.work.WorkRequest of early WorkManager: which Worker to run and its input.
package androidx.work;

public abstract class WorkRequest {

    private final Class<? extends Worker> workerClass;
    private final Data inputData;

    WorkRequest(Class<? extends Worker> workerClass, Data inputData) {
        this.workerClass = workerClass;
        this.inputData = inputData;
    }

    Class<? extends Worker> getWorkerClass() {
        return workerClass;
    }

    Data getInputData() {
        return inputData;
    }
}
