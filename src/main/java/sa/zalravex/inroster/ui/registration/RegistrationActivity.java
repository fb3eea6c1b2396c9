/*
 * Lets a new user create an account. The form is checked locally, the agreement box must be ticked
 * and the device must report a network before a single POST is sent. onCreate builds the Volley
 * queue, reads the device ID and opens the "pref" editor. It then calls setUpVar, setUpFonts and
 * setUpClick in that order, because the later two use the views the first one binds. On a status
 * of "1" the reply's data is stored through AccountDao and also as userId and userToken in the
 * preferences, and the events screen replaces the whole task.
 */
package sa.zalravex.inroster.ui.registration;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.Pair;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sa.zalravex.inroster.R;
import sa.zalravex.inroster.dao.AccountDao;
import sa.zalravex.inroster.model.Account;
import sa.zalravex.inroster.ui.events.EventsActivity;
import sa.zalravex.inroster.ui.login.LoginActivity;
import sa.zalravex.inroster.ui.privacy.PrivacyActivity;
import sa.zalravex.inroster.ui.terms.TermsActivity;
import sa.zalravex.inroster.util.Fonts;
import sa.zalravex.inroster.util.Utils;

public class RegistrationActivity extends AppCompatActivity {
    private static final String TAG = "RegistrationActivity";
    /**
     * Created in onCreate, used by registerRequest and stopped in onDestroy.
     */
    private RequestQueue requestQueue;
    TextView registerTxt, registerTxtDetails, info, loginTxt;
    EditText nameEdit, emailEdit, passEdit;
    Button createBtn;
    ProgressBar progress;
    /**
     * Device ID read from Settings.Secure in onCreate and posted as the device_id form field.
     */
    private String android_id;
    /**
     * Editor on the private "pref" preferences; registerRequest writes userId and userToken
     * through it after a successful sign-up.
     */
    private SharedPreferences.Editor editid;
    private CompoundButton igreeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestQueue = Volley.newRequestQueue(this);
        setContentView(R.layout.activity_registration);

        // Keeps the keyboard hidden when the screen opens, even if a field takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        editid = getSharedPreferences("pref", MODE_PRIVATE).edit();

        android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String devicename = Build.DEVICE;
        Log.v("myDeviceModel", devicename);

        // Views must be bound before setUpFonts and setUpClick use them, so this order matters.
        setUpVar();
        setUpFonts();
        setUpClick();

    }

    public void setUpVar() {
        // Clears the toolbar's background and title and tints its back icon white for this screen.
        findViewById(R.id.layout_toolbar).setBackground(null);
        ((TextView) findViewById(R.id.layout_toolbar_title)).setText("");
        ((ImageView) findViewById(R.id.layout_toolbar_back)).setColorFilter(Color.WHITE);

        registerTxt = (TextView) findViewById(R.id.registerTxt);
        registerTxtDetails = (TextView) findViewById(R.id.registerTxtDetails);
        info = (TextView) findViewById(R.id.info);
        loginTxt = (TextView) findViewById(R.id.loginTxt);

        nameEdit = (EditText) findViewById(R.id.nameEdit);
        emailEdit = (EditText) findViewById(R.id.emailEdit);
        passEdit = (EditText) findViewById(R.id.passEdit);
        createBtn = (Button) findViewById(R.id.createBtn);
        progress = (ProgressBar) findViewById(R.id.progress);


        // The agreement sentence comes from resources, and the two phrases are located inside it
        // so only they become links; each pair's first and second values serve as span start and
        // end.
        String registrationIagreePrivacy = getResources().getString(R.string.registration_iagreeprivacy);
        Pair<Integer, Integer> privacyPolicyPosition = Utils.getWordPosition(registrationIagreePrivacy, "Privacy Policy");
        Pair<Integer, Integer> termsOfUsePosition = Utils.getWordPosition(registrationIagreePrivacy, "Terms of Use");

        // Tapping "Privacy Policy" or "Terms of Use" opens that page over this screen.
        ClickableSpan privacyPolicy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(RegistrationActivity.this, PrivacyActivity.class));
            }
        };
        ClickableSpan termsOfUse = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(RegistrationActivity.this, TermsActivity.class));
            }
        };

        SpannableStringBuilder spanTxt = new SpannableStringBuilder(registrationIagreePrivacy);
        // Each phrase gets an underline and a click span over the same range, so the link looks
        // and acts as one unit.
        spanTxt.setSpan(new UnderlineSpan(), privacyPolicyPosition.first, privacyPolicyPosition.second, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spanTxt.setSpan(new UnderlineSpan(), termsOfUsePosition.first, termsOfUsePosition.second, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        spanTxt.setSpan(privacyPolicy, privacyPolicyPosition.first, privacyPolicyPosition.second, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spanTxt.setSpan(termsOfUse, termsOfUsePosition.first, termsOfUsePosition.second, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        igreeButton = (CompoundButton) findViewById(R.id.registration_igree);
        igreeButton.setText(spanTxt, TextView.BufferType.SPANNABLE);
        // Without LinkMovementMethod the ClickableSpans would not receive taps on the checkbox
        // text.
        igreeButton.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Checks name, password, empty email and email format in that order and stops at the first
     * failure, so only one field shows an error at a time; with an empty name and a malformed
     * email, only the name is flagged. Returns true when all four checks pass.
     */
    private boolean validation() {
        boolean valid = true;
        if (nameEdit.getText().toString().equals("")) {
            nameEdit.setError(getResources().getString(R.string.required));
            valid = false;
        } else if (passEdit.getText().toString().equals("")) {
            passEdit.setError(getResources().getString(R.string.required));
            valid = false;
        } else if (emailEdit.getText().toString().equals("")) {
            emailEdit.setError(getResources().getString(R.string.required));
            valid = false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(emailEdit.getText().toString()).matches()) {
            emailEdit.setError("Invalid email");
            valid = false;
        }

        return valid;
    }

    /**
     * Shows the spinner and sends one form POST, with the create button off until the answer or
     * the error arrives.
     */
    private void registerRequest() {
        progress.setVisibility(View.VISIBLE);
        createBtn.setEnabled(false);
        // Volley delivers both listeners on the main thread, so they can update views directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://www.events-host.example/public/api/registration",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Spinner and button are reset before parsing, so the form is usable
                            // again whatever status comes back.
                            progress.setVisibility(View.GONE);
                            createBtn.setEnabled(true);
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            // Status "1" means the account was made: the data object is mapped to
                            // Account by Gson and saved, and its id and token are also kept in the
                            // preferences.
                            if (status.equals("1")) {
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                String userJson = dataObject.toString();
                                Account account = new Gson().fromJson(userJson, Account.class);
                                AccountDao.setAccount(RegistrationActivity.this, account);
                                // getString throws JSONException if id or token is absent, which
                                // lands in the catch below after AccountDao has already stored the
                                // account.
                                String userId = dataObject.getString("id");
                                String userToken = dataObject.getString("token");
                                editid.putString("userId", userId);
                                editid.putString("userToken", userToken);
                                editid.apply();
                                Toast.makeText(RegistrationActivity.this, "User created successfully", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(RegistrationActivity.this, EventsActivity.class);
                                // NEW_TASK with CLEAR_TASK removes this screen and everything
                                // beneath it, so Back from the events screen does not return here.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                        Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(intent);
                            }
                            // Status "0" is shown as the email being taken; any other status only
                            // leaves the form reset.
                            if (status.equals("0")) {
                                Toast.makeText(RegistrationActivity.this, "The email has already been taken.", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // On malformed JSON the spinner is hidden; the button was already
                            // re-enabled above.
                            progress.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and the timeout land here and restore the form.
                progress.setVisibility(View.GONE);
                createBtn.setEnabled(true);
                Toast.makeText(RegistrationActivity.this, R.string.all_somethingwentwrong, Toast.LENGTH_SHORT).show();
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("name", nameEdit.getText().toString());
                params.put("email", emailEdit.getText().toString());
                params.put("password", passEdit.getText().toString());
                params.put("device_id", android_id);
                params.put("device_type", "android");
                return params;
            }
        };
        // 5000 ms timeout and zero retries: one attempt, then the error listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    public void setUpFonts() {
        // The same font code is passed for every group of views.
        int font = 2;
        Fonts.set(new TextView[]
                {
                        registerTxt,
                        registerTxtDetails,
                        info,
                        loginTxt
                }, this, font);
        Fonts.set(new EditText[]
                {
                        nameEdit,
                        emailEdit,
                        passEdit
                }, this, font);
        // igreeButton is styled here too, which is why setUpVar must run first to bind it.
        Fonts.set(new Button[]
                {
                        createBtn,
                        igreeButton
                }, this, font);
    }

    public void setUpClick() {
        createBtn.setOnClickListener((view) ->
        {
            // Sends only when the form is valid, the device reports a network and the agreement
            // box is ticked; each failed gate shows its own message, with validation putting its
            // errors on the fields.
            if (validation()) {
                if (validation() && isOnline()) {
                    if (igreeButton.isChecked()) {
                        registerRequest();
                    } else {
                        Toast.makeText(this, R.string.reqistartion_checkprivacyismust, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Reached when isOnline returns false.
                    Toast.makeText(this, "Are You Offline?", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Opens the login screen with no transition; this activity stays on the stack beneath it.
        loginTxt.setOnClickListener(v -> {
            Intent intent = new Intent(RegistrationActivity.this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        });
    }

    /**
     * Takes a View so it can serve as a click handler; it closes this screen.
     */
    public void onBack(View view) {
        finish();
    }

    /**
     * True only when there is an active network that is connected or connecting; with no active
     * network the info is null and the result false.
     */
    public boolean isOnline() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue made in onCreate so its dispatchers do not outlive the activity.
        requestQueue.stop();
    }
}
