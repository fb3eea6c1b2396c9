/*
 * Shows an email-and-password login form, checks it on the device, and posts it with Volley to a
 * login endpoint. onCreate creates the request queue and then calls initUI, setUpFonts and
 * setUpClick in that order, because the last two use the view fields that initUI assigns. A login
 * click that passes validation and finds a network calls loadRequest's counterpart loginRequest.
 * On success it stores the returned Account through AccountDao, enqueues a one-time WorkManager
 * job carrying the account token and the Firebase instance token, and opens EventsActivity as the
 * root of a new task.
 */
package sa.zalravex.inroster.ui.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.util.Pair;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sa.zalravex.inroster.R;
import sa.zalravex.inroster.activity.ForgetPassword;
import sa.zalravex.inroster.dao.AccountDao;
import sa.zalravex.inroster.model.Account;
import sa.zalravex.inroster.ui.events.EventsActivity;
import sa.zalravex.inroster.ui.registration.RegistrationActivity;
import sa.zalravex.inroster.util.Fonts;
import sa.zalravex.inroster.util.LogUtils;
import sa.zalravex.inroster.util.Utils;
import sa.zalravex.inroster.work.RegisterTokenWorker;

public class LoginActivity extends AppCompatActivity {

    private static final String TAG = "LoginActivity";
    /**
     * Created in onCreate and stopped in onDestroy; every login POST is added to it.
     */
    private RequestQueue requestQueue;

    TextView loginTxt, loginTxtDetails, forgetPass, info, registerTxt;
    EditText emailEdit, passEdit;
    Button loginBtn;
    ProgressBar progress;
    private Button remembermeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestQueue = Volley.newRequestQueue(this);
        setContentView(R.layout.activity_login);
        // Keeps the soft keyboard closed when the screen first appears, even though the form has
        // edit fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // initUI must run first; setUpFonts and setUpClick dereference the fields it assigns and
        // would throw NullPointerException otherwise.
        initUI();
        setUpFonts();
        setUpClick();
    }

    // Init View & Binds
    public void initUI() {
        // Back Button
        findViewById(R.id.layout_toolbar).setBackground(null);
        ((TextView) findViewById(R.id.layout_toolbar_title)).setText("");
        ((ImageView) findViewById(R.id.layout_toolbar_back)).setColorFilter(Color.WHITE);

        loginTxt = (TextView) findViewById(R.id.loginTxt);
        loginTxtDetails = (TextView) findViewById(R.id.loginTxtDetails);
        String premessage = getResources().getString(R.string.login_forgotpassword);
        // The whole message is passed as both text and word, and the returned pair is used as the
        // start and end of the underline span.
        Pair<Integer, Integer> wordPositions = Utils.getWordPosition(premessage, premessage);

        SpannableStringBuilder ssBuilder = new SpannableStringBuilder(premessage);
        // INCLUSIVE_INCLUSIVE would also underline text inserted at either edge; the builder is
        // not edited again here.
        ssBuilder.setSpan(new UnderlineSpan(), wordPositions.first, wordPositions.second, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        forgetPass = (TextView) findViewById(R.id.forgetPass);
        forgetPass.setText(ssBuilder, TextView.BufferType.SPANNABLE);

        info = (TextView) findViewById(R.id.info);
        registerTxt = (TextView) findViewById(R.id.registerTxt);
        emailEdit = (EditText) findViewById(R.id.emailEditt);
        passEdit = (EditText) findViewById(R.id.passEdit);
        loginBtn = (Button) findViewById(R.id.loginBtn);
        progress = (ProgressBar) findViewById(R.id.progress);
        remembermeButton = (Button)  findViewById(R.id.login_rememberme);
    }

    // Set up Font
    public void setUpFonts() {
        Fonts.set(new TextView[]{loginTxt, loginTxtDetails, forgetPass, info, registerTxt}, this, 2);
        Fonts.set(new EditText[]{emailEdit, passEdit}, this, 2);
        Fonts.set(new Button[]{loginBtn, remembermeButton}, this, 2);
    }

    // Validation
    private boolean validation() {
        // The checks run in order and stop at the first failure, so only one field is flagged at a
        // time. For example, with both fields empty only the email gets the required error. The
        // email pattern is checked only after both fields are non-empty, and a spaces-only email
        // is not equal to "" so it reaches the pattern check.
        boolean    validation = false;
        if(emailEdit.getText().toString().equals("") ){
            emailEdit.setError(getResources().getString(R.string.required));
        } else if(passEdit.getText().toString().equals("") ){
            passEdit.setError(getResources().getString(R.string.required));
        } else if(!Patterns.EMAIL_ADDRESS.matcher(emailEdit.getText().toString()).matches()){
            emailEdit.setError("Invalid email");
        } else {
           validation = true;
        }
        return validation;
    }

    // Request Login
    private void loginRequest(){
        // Both the success and the error listener hide the spinner again.
        progress.setVisibility(View.VISIBLE);

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.eventhub.example/public/api/login",
                response -> {
                    progress.setVisibility(View.GONE);
                    // The body carries the account token, so only its arrival is logged
                    LogUtils.LOGD(TAG, "response received");
                    try{
                        JSONObject jObject = new JSONObject(response);
                        // A missing status key throws JSONException, which shows the
                        // wrong-credentials toast. A status other than "1" or "0" ends with no
                        // message.
                        String status = jObject.getString("status");
                        if(status.equals("1")){
                            JSONObject results = jObject.getJSONObject("data");
                            // The "data" object is mapped by Gson field names onto Account; its
                            // token also feeds the worker below.
                            Account account = new Gson().fromJson(results.toString(), Account.class);
                            AccountDao.setAccount(this, account);

                            // Register the token
                            OneTimeWorkRequest registerRequest = new OneTimeWorkRequest.Builder(RegisterTokenWorker.class)
                                                                                        .setInputData(RegisterTokenWorker.buildData(account.getToken() , FirebaseInstanceId.getInstance().getToken()))
                                                                                        .build();
                            // The job belongs to WorkManager, not to this activity, so registering
                            // the token is not tied to this screen, which is cleared from the task
                            // right after.
                            WorkManager.getInstance().enqueue(registerRequest);

                            // Navigate to home
                            Intent intent = new Intent(this, EventsActivity.class);
                            // NEW_TASK with CLEAR_TASK removes this screen and anything beneath
                            // it, so Back from EventsActivity does not return to the login form.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                        }
                        if(status.equals("0")){
                            Toast.makeText(this, "Wrong User or Password", Toast.LENGTH_SHORT).show();
                        }
                    }catch (JSONException e){
                        // A body that is not JSON shows the same message as rejected credentials.
                        Toast.makeText(this, "Wrong User or Password", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    progress.setVisibility(View.GONE);
                    // Network and HTTP failures also show the credentials message.
                    Toast.makeText(this, "Wrong User or Password", Toast.LENGTH_SHORT).show();

                }) {
            @Override
            protected Map<String, String> getParams() {
                // The fields are read when Volley builds the body, so they hold whatever is typed
                // at send time. They are sent form-encoded.
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", emailEdit.getText().toString());
                params.put("password", passEdit.getText().toString());
                return params;
            }
        };
        requestQueue.add(postRequest);
    }

    // Set up Click
    public void setUpClick() {

        // Login
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(validation()){
                    // The request only goes out when the form is valid and a network is active;
                    // with no network the user is told so.
                    if(validation() && isOnline()){
                        loginRequest();
                    } else {
                        // Reached only when validation passes again but isOnline reports no
                        // network.
                        Toast.makeText(LoginActivity.this, "Are You Offline?", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        // Sign up
        registerTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegistrationActivity.class);
                // Registration opens above this screen, so Back from it returns to the login form.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        });

        // Forget Pass
        forgetPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ForgetPassword.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        });
    }

    //  On Back
    public void onBack(View view) {
        // Closes the login screen and returns to whatever lies below it in the task.
        finish();
    }

    // Connectivity
    public boolean isOnline() {

        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no active network. A network that is still
        // connecting counts as online.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers so no queued login is sent after the activity is gone.
        requestQueue.stop();
    }
}
