/*
 * Sends a user token and a push-messaging token to a registration endpoint as a background job.
 * buildData packs both tokens under the keys that doWork later reads back. doWork posts them
 * through a fresh Volley queue and blocks until the reply arrives. It then maps the outcome to a
 * WorkManager result: network errors retry, unreadable replies fail and anything else succeeds.
 */
package sa.zalravex.inroster.work;

import android.support.annotation.NonNull;

import androidx.work.Data;
import androidx.work.Worker;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

import sa.zalravex.inroster.util.LogUtils;

public class RegisterTokenWorker extends Worker {
    public static final String TAG = "RegisterTokenWorker";
    /**
     * These keys tie buildData to doWork; if either side changes a key, doWork reads null for that
     * token.
     */
    private static final String USER_TOKEN = "user_token";
    private static final String FCM_TOKEN = "fcm_token";

    @NonNull
    @Override
    public Worker.WorkerResult doWork() {
        // A missing key yields null, which goes into the request parameters unchanged.
        final String userToken = getInputData().getString(USER_TOKEN, null);
        final String fcmToken = getInputData().getString(FCM_TOKEN, null);

        // Only the keys are logged; the values are tokens
        LogUtils.LOGD(TAG, "Input data: " + getInputData().getKeyValueMap().keySet().toString());

        // The future acts as both success and error listener, so future.get() below blocks this
        // worker thread until Volley delivers a body or an error.
        RequestFuture<String> future = RequestFuture.newFuture();
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.sample-host.example/public/api/notifications/register-token", future, future) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", userToken);
                params.put("fcm_token", fcmToken);
                return params;
            }
        };
        // A new queue is made for each run and stopped in the finally block, so its threads do not
        // outlive the job.
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(request);


        try {
            JSONObject response = new JSONObject(future.get());
            LogUtils.LOGD(TAG, "response: " + response.toString());
            // A reply without "status" throws JSONException and ends in FAILURE, while any status
            // other than "1" is only logged and still returns SUCCESS.
            if (response.getString("status").equals("1")) {
                LogUtils.LOGD(TAG, "Send refreshedToken to server: SUCCESS");
            } else {
                LogUtils.LOGD(TAG, "Send refreshedToken to server FAILED: " + response.toString());
            }
        } catch (InterruptedException | ExecutionException e) {
            // Network errors and interrupts are treated as transient, so the job is rescheduled.
            LogUtils.LOGD(TAG, "Send refreshedToken to server FAILED: " + e.toString());
            return Worker.WorkerResult.RETRY;
        } catch (JSONException e) {
            // A body that is not valid JSON fails permanently with no retry.
            LogUtils.LOGD(TAG, "Send refreshedToken to server FAILED: " + e.toString());
            return Worker.WorkerResult.FAILURE;
        } finally {
            requestQueue.stop();
        }

        // Indicate whether the task finished successfully with the Worker.WorkerResult
        return Worker.WorkerResult.SUCCESS;
    }

    public static Data buildData(String userToken, String fcmToken) {
        return new Data.Builder()
            .putString(USER_TOKEN, userToken)
            .putString(FCM_TOKEN, fcmToken)
            .build();
    }
}
