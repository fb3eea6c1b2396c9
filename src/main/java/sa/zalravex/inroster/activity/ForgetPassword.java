/*
 * Lets a user ask for a password reset by e-mail. onSend runs the local e-mail check and then the
 * connectivity check, and only then posts the typed address with Volley. The spinner covers the
 * request, and whatever the server or the network answers ends as a toast. The queue lives as long
 * as the activity and is stopped in onDestroy.
 */
package sa.zalravex.inroster.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sa.zalravex.inroster.R;
import sa.zalravex.inroster.util.Utils;

/**
 * Asks the server to reset the password of the account with the typed e-mail and shows its answer.
 */
public class ForgetPassword extends AppCompatActivity {
    private RequestQueue requestQueue;

    private EditText emailEdit;
    private ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestQueue = Volley.newRequestQueue(this);
        setContentView(R.layout.activity_forget_password);
        emailEdit = (EditText) findViewById(R.id.forgetpassword_email);
        progress = (ProgressBar) findViewById(R.id.forgetpassword_progress);
    }

    // Same checks as the e-mail of the sign-in screen
    private boolean validation() {
        boolean validation = false;
        if (emailEdit.getText().toString().equals("")) {
            emailEdit.setError(getResources().getString(R.string.required));
        } else if (!emailEdit.getText().toString().matches("[a-zA-Z0-9._-]+@[a-z]+.com+")) {
            emailEdit.setError("Invalid email");
        } else {
            validation = true;
        }
        return validation;
    }

    public void onSend(View view) {
        // The && short-circuits, so isOnline is consulted only after validation passes; when
        // either check fails nothing is sent.
        if (validation() && Utils.isOnline(this)) {
            forgetPasswordRequest();
        }
    }

    private void forgetPasswordRequest() {
        // Both callbacks below hide it, whether the request succeeds or fails.
        progress.setVisibility(View.VISIBLE);

        StringRequest request = new StringRequest(Request.Method.POST, "https://www.eventhub.example/public/api/forget-password",
                response -> {
                    progress.setVisibility(View.GONE);
                    try {
                        // The message tells both a sent reset and an unknown e-mail
                        Toast.makeText(this, new JSONObject(response).getString("message"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        // A body that is not JSON, or has no message, falls back to the generic
                        // text.
                        Toast.makeText(this, R.string.all_somethingwentwrong, Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    progress.setVisibility(View.GONE);
                    // Network and HTTP errors give only the generic message.
                    Toast.makeText(this, R.string.all_somethingwentwrong, Toast.LENGTH_SHORT).show();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The field is read when Volley builds the body, not at the moment onSend ran.
                params.put("email", emailEdit.getText().toString());
                return params;
            }
        };
        requestQueue.add(request);
    }

    public void onBack(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue this activity owns.
        requestQueue.stop();
    }
}
