/*
 * Collects a feedback title and description, checks that both are filled and that a network is
 * present, then posts them with the account token. On success it thanks the user, opens the events
 * screen and closes itself. The token is read once in onCreate and reused by every request.
 * setUpRefrences must run before setUpFonts and setUpClick, because both use the view fields it
 * assigns.
 */
package sa.zalravex.inroster.ui.feedback;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sa.zalravex.inroster.R;
import sa.zalravex.inroster.dao.AccountDao;
import sa.zalravex.inroster.ui.events.EventsActivity;
import sa.zalravex.inroster.util.Fonts;

public class FeedbackActivity extends AppCompatActivity {
    private RequestQueue requestQueue;
    TextView textInfo,feedTxt, desTxt;
    EditText feedbackTitleEdit, feedbacDesEdit;
    private Button feedBtn;
    private SharedPreferences preferencesId;
    /**
     * Captured once at creation, so a token change while this screen is open is not picked up.
     */
    private String userToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestQueue = Volley.newRequestQueue(this);
        setContentView(R.layout.activity_feedback);
        preferencesId = getSharedPreferences("pref", MODE_PRIVATE);
        userToken = AccountDao.getAccountToken(this);

        setUpRefrences();
        setUpFonts();

        setUpClick();
    }

    public void setUpRefrences() {
        findViewById(R.id.layout_toolbar).setBackground(null);
        ((TextView) findViewById(R.id.layout_toolbar_title)).setText(R.string.feedback);
        ((TextView) findViewById(R.id.layout_toolbar_title)).setTextColor(getResources().getColor(R.color.white));
        ((ImageView) findViewById(R.id.layout_toolbar_back)).setColorFilter(Color.WHITE);
        textInfo = (TextView) findViewById(R.id.textInfo);
        feedTxt = (TextView) findViewById(R.id.feedTxt);
        desTxt = (TextView) findViewById(R.id.desTxt);
        feedbackTitleEdit = (EditText) findViewById(R.id.feedbackTitleEdit);
        feedbacDesEdit = (EditText) findViewById(R.id.feedbacDesEdit);
        // setRawInputType changes only what the keyboard is told, not the view's own layout
        // settings, so the keyboard offers the Done action set here instead of a newline key.
        feedbacDesEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        feedbacDesEdit.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        feedBtn = (Button) findViewById(R.id.feedBtn);
    }

    public void setUpFonts() {
        Fonts.set(new TextView[]{textInfo, feedTxt, desTxt}, this, 2);
        Fonts.set(new EditText[]{feedbackTitleEdit, feedbacDesEdit}, this, 2);
        Fonts.set(new Button[]{feedBtn}, this, 2);
    }

    /**
     * Checks the title first, so with both fields empty only the title shows an error and the
     * method returns false. Spaces alone count as filled, because only an exact empty string
     * fails.
     */
    private boolean validation() {
        boolean check = false;
        if (feedbackTitleEdit.getText().toString().equals("")) {
            feedbackTitleEdit.setError(getResources().getString(R.string.required));

        } else if (feedbacDesEdit.getText().toString().equals("")) {
            feedbacDesEdit.setError(getResources().getString(R.string.required));

        } else {
            check = true;
        }
        return check;
    }

    /**
     * Status "1" leads to the events screen and "0" shows an error toast; any other status value
     * does nothing visible.
     */
    private void feedBack() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.eventboard.example/public/api/add-feedback", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    if (status.equals("1")) {
                        Toast.makeText(FeedbackActivity.this, R.string.feedback_thanksforfeedback, Toast.LENGTH_SHORT).show();
                        // Finishing after starting the events screen keeps the back button from
                        // returning to the submitted form.
                        startActivity(new Intent(FeedbackActivity.this, EventsActivity.class));
                        finish();
                    }
                    if (status.equals("0")) {
                        Toast.makeText(FeedbackActivity.this, R.string.all_somethingwentwrong, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(FeedbackActivity.this, R.string.all_somethingwentwrong, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(FeedbackActivity.this, R.string.all_somethingwentwrong, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("token", userToken);
                map.put("title", feedbackTitleEdit.getText().toString());
                map.put("description", feedbacDesEdit.getText().toString());
                return map;
            }
        };
        requestQueue.add(request);
    }

    public void setUpClick() {
        feedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check runs only after both fields pass; a failed check leaves the
                // field errors as the only feedback.
                if (validation()) {
                    if (validation() && isOnline()) {
                        feedBack();
                    } else {
                        Toast.makeText(FeedbackActivity.this, "Are You Offline?", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    public void onBack(View view) {
        finish();
    }

    /**
     * Returns false when there is no active network, since getActiveNetworkInfo then yields null.
     * A network that is still connecting counts as online, so the request may still end in the
     * error toast.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers so a pending feedback post is not sent after the screen
        // closes.
        requestQueue.stop();
    }
}
