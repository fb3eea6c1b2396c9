/*
 * Shows the signed-in user's profile: avatar, name, four counters and contact fields. They are
 * bound first from the locally stored account, then again after a server refresh. Each onResume
 * reloads the account from AccountDao, binds it, and posts its token to fetch the current profile,
 * which replaces both the field and the stored copy. Other handlers open related screens, or log
 * out by removing the stored account and starting BoardActivity in a fresh task. A dialog's two
 * values are posted to change the password. The account field feeds both binding and request
 * parameters, so it must be non-null before any request is built.
 */
package sa.zalravex.inroster.ui.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sa.zalravex.inroster.R;
import sa.zalravex.inroster.activity.BoardActivity;
import sa.zalravex.inroster.dao.AccountDao;
import sa.zalravex.inroster.model.Account;
import sa.zalravex.inroster.ui.editprofile.EditProfileActivity;
import sa.zalravex.inroster.ui.interests.InterestsActivity;
import sa.zalravex.inroster.ui.myevents.MyEventsActivity;
import sa.zalravex.inroster.ui.mytickets.MyTicketsActivity;
import sa.zalravex.inroster.ui.pickedevents.PickedEventsActivity;
import sa.zalravex.inroster.util.LogUtils;
import sa.zalravex.inroster.util.TimeUtils;
import sa.zalravex.inroster.widget.UpdatePasswordDialog;

public class ProfileActivity extends AppCompatActivity {

    private static final String TAG = "MyProfileActivity";
    private RequestQueue requestQueue;

    /**
     * Null until onResume, then replaced by each successful server response. The request bodies
     * read its token when Volley builds them, so they use whatever value is held at that moment.
     */
    private Account account;
    private ProgressBar progressBar;

    private View headerView;
    ImageView logoImageView;
    TextView usernameTextView;
    TextView interestsTextView;
    TextView ticketsTextView;
    TextView pickedeventsTextView;
    TextView createdeventsTextView;
    EditText usernameEditText;
    EditText emailEditText;
    EditText phoneEditText;
    EditText datebirthEditText;
    EditText genderEditText;
    TextView editTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestQueue = Volley.newRequestQueue(this);

        setContentView(R.layout.activity_profile);
        initUI();
    }

    public void initUI() {
        progressBar = (ProgressBar) findViewById(R.id.profile_progressbar);

        headerView = findViewById(R.id.myprofile_header);
        headerView.requestFocus();

        logoImageView = (ImageView) findViewById(R.id.layout_myprofile_panel_logo);
        usernameTextView = (TextView) findViewById(R.id.layout_myprofile_panel_username);

        interestsTextView = (TextView) findViewById(R.id.myprofile_panel_counter_interests_value);
        ticketsTextView = (TextView) findViewById(R.id.myprofile_panel_counter_tickets_value);
        pickedeventsTextView = (TextView) findViewById(R.id.myprofile_panel_counter_pickedevents_value);
        createdeventsTextView = (TextView) findViewById(R.id.myprofile_panel_counter_createdevents_value);

        usernameEditText = (EditText) findViewById(R.id.myprofile_username_value);
        emailEditText = (EditText) findViewById(R.id.myprofile_email_value);
        phoneEditText = (EditText) findViewById(R.id.myprofile_phone_value);
        datebirthEditText = (EditText) findViewById(R.id.myprofile_birthday_value);
        genderEditText = (EditText) findViewById(R.id.myprofile_gender_value);

        editTextView = (TextView) findViewById(R.id.myprofile_edit);
    }

    private void bindData() {
        // The uploaded image wins, with the social image as fallback. When both are empty, null is
        // loaded, so Picasso shows only the avatar placeholder.
        String logo = !TextUtils.isEmpty(account.getImage()) ? account.getImage() : account.getSocialImage();
        Picasso.with(this).load(TextUtils.isEmpty(logo) ? null : logo).placeholder(R.drawable.avatar_user).into(logoImageView);
        usernameTextView.setText(account.getName());

        // String.valueOf keeps a numeric count from going to setText(int), which would treat it as
        // a string resource id.
        interestsTextView.setText(String.valueOf(account.getInterests()));
        ticketsTextView.setText(String.valueOf(account.getTickets()));
        pickedeventsTextView.setText(String.valueOf(account.getAttends()));
        createdeventsTextView.setText(String.valueOf(account.getEvents()));

        usernameEditText.setText(account.getName());
        emailEditText.setText(account.getEmail());
        phoneEditText.setText(account.getPhone());
        // Formatted only when present. A stored "1990-03-07" in yyyy-MM-dd shows as "07 March
        // 1990" in an English locale. When empty, the field keeps whatever text it already had.
        if (!TextUtils.isEmpty(account.getDateOfBirth())) {
            datebirthEditText.setText(TimeUtils.format(account.getDateOfBirth(), "yyyy-MM-dd", "dd MMMM yyyy", TimeUtils.DEFAULT_TIME_ZONE));
        }
        genderEditText.setText(account.getGender());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloaded on every resume, so whatever AccountDao holds at that moment is shown.
        account = AccountDao.getAccount(this);
        // Without a stored account there is no token for the request, so the screen closes before
        // any binding or network call.
        if (account == null) {
            Toast.makeText(this, "Account does not exist!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        bindData();
        // Runs after bindData, so stored values appear at once and are overwritten when the fresh
        // profile arrives. No progress bar is shown, and failures are only logged.
        getUserProfile();
    }

    private void getUserProfile() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.eventhub.example/public/api/get-profile", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        String user = jsonObject.getJSONObject("data").toString();
                        // the user payload carries the session token, so it is not logged
                        LogUtils.LOGD(TAG, "user profile received");
                        // The parsed profile replaces both the field and the stored copy before
                        // rebinding, so the next resume starts from it.
                        ProfileActivity.this.account = new Gson().fromJson(user, Account.class);
                        AccountDao.setAccount(ProfileActivity.this, account);
                        bindData();
                    }

                    if (status.equals("0")) {
                        Toast.makeText(ProfileActivity.this, "The email has already been taken.", Toast.LENGTH_SHORT).show();
                        LogUtils.LOGD(TAG, ".equals(0): " + jsonObject.toString());
                    }
                } catch (JSONException e) {
                    LogUtils.LOGD(TAG, "JSONException: " + e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.LOGD(TAG, "VolleyError: " + error.toString());
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Taken from the account at the moment Volley builds the body.
                params.put("token", account.getToken());
                return params;
            }
        };
        requestQueue.add(postRequest);
    }

    public void onEdit(View view) {
        Intent intent = new Intent(this, EditProfileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    public void onBack(View view) {
        finish();
    }

    /**
     * The stored account is removed first. NEW_TASK with CLEAR_TASK then discards every activity
     * in the task, this one included, so Back cannot return to the profile. The intent also
     * carries "extra_show_bottom_drawer" set to true.
     */
    public void onLogout(View view) {
        AccountDao.removeAccount(this);

        Intent intent = new Intent(this, BoardActivity.class);
        intent.putExtra("extra_show_bottom_drawer", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    public void onInterests(View view) {
        startActivity(new Intent(this, InterestsActivity.class));
    }

    public void onTickets(View view) {
        startActivity(new Intent(this, MyTicketsActivity.class));
    }

    public void onPickedEvents(View view) {
        startActivity(new Intent(this, PickedEventsActivity.class));
    }

    public void onCreatedEvents(View view) {
        startActivity(new Intent(this, MyEventsActivity.class));
    }

    public void onUpdatePassword(View view) {
        // The dialog's positive button hands its two entered strings straight to updatePassword.
        new UpdatePasswordDialog
                .Builder(this, getSupportFragmentManager())
                .setPositiveButton((oldPassword, password) -> updatePassword(oldPassword, password))
                .show();
    }

    /**
     * Posts the current account's token, name and email with the dialog's first value as
     * "password" and its second as "c_password". On success the returned account is stored but not
     * rebound. On status "0" the server's message is logged and a generic toast is shown.
     */
    private void updatePassword(String oldPassword, String password) {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest postRequest = new StringRequest(Request.Method.POST,
                "https://www.eventhub.example/public/api/edit-user-profile",
                response -> {
                    progressBar.setVisibility(View.GONE);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        if (status.equals("1")) {
                            String user = jsonObject.getJSONObject("data").toString();
                            account = new Gson().fromJson(user, Account.class);
                            AccountDao.setAccount(this, account);
                            Toast.makeText(ProfileActivity.this, "Password updated successfully", Toast.LENGTH_SHORT).show();
                        }

                        if (status.equals("0")) {
                            String message = jsonObject.getString("message");
                            LogUtils.LOGD(TAG, message);
                            Toast.makeText(ProfileActivity.this, R.string.all_somethingwentwrong, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        LogUtils.LOGD(TAG, e.toString());
                        Toast.makeText(ProfileActivity.this, R.string.all_somethingwentwrong, Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    progressBar.setVisibility(View.GONE);
                    LogUtils.LOGD(TAG, error.toString());
                    Toast.makeText(ProfileActivity.this, R.string.all_somethingwentwrong, Toast.LENGTH_SHORT).show();
                })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", account.getToken());
                params.put("name", account.getName());
                params.put("email", account.getEmail());
                params.put("password", oldPassword);
                params.put("c_password", password);
                return checkParams(params);
            }

            // replaces null values with empty strings so the request body can be encoded
            private Map<String, String> checkParams(Map<String, String> map) {
                // Putting a new value under an existing key is not a structural change, so the
                // HashMap iterator does not throw during this loop. For example, a null email is
                // sent as "email" with an empty value.
                Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> pairs = it.next();
                    if (pairs.getValue() == null) {
                        map.put(pairs.getKey(), "");
                    }
                }
                return map;
            }
        };
        // A 10-second timeout with 0 retries means Volley never resends the password change after
        // a timeout.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers so no queued profile or password request is sent after the
        // screen is destroyed.
        requestQueue.stop();
    }
}
