// Stand-in for androidx.work.OneTimeWorkRequest of early WorkManager: a request to run a Worker once.
package androidx.work;

public final class OneTimeWorkRequest extends WorkRequest {

    private OneTimeWorkRequest(Class<? extends Worker> workerClass, Data inputData) {
        super(workerClass, inputData);
    }

    public static final class Builder {
        private final Class<? extends Worker> workerClass;
        private Data inputData = new Data.Builder().build();

        public Builder(Class<? extends Worker> workerClass) {
            this.workerClass = workerClass;
        }

        public Builder setInputData(Data inputData) {
            this.inputData = inputData;
            return this;
        }

        /**
         * Unlike WorkManager, which gives each built request a unique id, this request has none.
         */
        public OneTimeWorkRequest build() {
            return new OneTimeWorkRequest(workerClass, inputData);
        }
    }
}
