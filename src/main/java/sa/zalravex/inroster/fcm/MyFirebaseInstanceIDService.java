/*
 * Reacts to each new Firebase registration token by queueing a one-time WorkManager job,
 * RegisterTokenWorker, that receives the stored account's token and the new registration token as
 * input.
 */
package sa.zalravex.inroster.fcm;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import sa.zalravex.inroster.dao.AccountDao;
import sa.zalravex.inroster.model.Account;
import sa.zalravex.inroster.util.LogUtils;
import sa.zalravex.inroster.work.RegisterTokenWorker;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "MyFirebaseInstanceIDService";

    @Override
    public void onTokenRefresh() {
        //Getting registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        LogUtils.LOGD(TAG, "Refreshed token received");

        sendRegistrationToServer(refreshedToken);
    }

    /**
     * With no stored account nothing is queued, so a token refreshed before sign-in is not sent by
     * this service.
     */
    private void sendRegistrationToServer(String registrationToken) {
        Account account = AccountDao.getAccount(getApplication());
        if (account != null) {
            OneTimeWorkRequest registerRequest = new OneTimeWorkRequest
                    .Builder(RegisterTokenWorker.class)
                    .setInputData(RegisterTokenWorker.buildData(account.getToken(), registrationToken))
                    .build();
            // The request is handed to WorkManager, which runs it in the background outside this
            // callback.
            WorkManager.getInstance().enqueue(registerRequest);
        }
    }
}
