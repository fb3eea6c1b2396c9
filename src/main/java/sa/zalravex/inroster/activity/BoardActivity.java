/*
 * Decides where each launch of the app goes and, if it stays on this screen, hosts the onboarding
 * pager and the sign-in choices. onCreate checks the notification extras first, then the stored
 * account, and only then inflates the layout, so the views and the pager exist only on the path
 * that shows them. Sign-in and sign-up are handed to other screens. The Instagram route comes back
 * here through onActivityResult, asks for an e-mail, and posts it with the Instagram profile
 * through this activity's own Volley queue. Guest browsing and a successful Instagram sign-in both
 * open the events list in a fresh task.
 */
package sa.zalravex.inroster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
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
import sa.zalravex.inroster.dao.AccountDao;
import sa.zalravex.inroster.fragment.F1;
import sa.zalravex.inroster.fragment.F2;
import sa.zalravex.inroster.fragment.F3;
import sa.zalravex.inroster.fragment.F4;
import sa.zalravex.inroster.fragment.F5;
import sa.zalravex.inroster.model.Account;
import sa.zalravex.inroster.ui.events.EventsActivity;
import sa.zalravex.inroster.ui.instagram.InstagramLoginActivity;
import sa.zalravex.inroster.ui.login.LoginActivity;
import sa.zalravex.inroster.ui.registration.RegistrationActivity;
import sa.zalravex.inroster.util.Utils;
import sa.zalravex.inroster.widget.EmailDialog;
import sa.zalravex.inroster.work.RegisterTokenWorker;

import static sa.zalravex.inroster.util.LogUtils.LOGD;

/**
 * The launcher. A launch carrying notification data opens what the notification names; a signed-in
 * account goes straight to the events list. Everyone else sees the onboarding pages and a bottom
 * drawer to sign in, sign up, sign in with Instagram or browse as a guest. "extra_show_bottom_drawer"
 * opens the drawer at once, even for a signed-in account.
 */
public class BoardActivity extends AppCompatActivity {

    private static final String TAG = "BoardActivity";
    private RequestQueue requestQueue;
    /**
     * Lets onActivityResult pick out the answer of InstagramLoginActivity; any other request code
     * is ignored there.
     */
    private static final int REQUEST_CODE_INSTAGRAM = 100;

    /**
     * The drawer and the Get started button are never visible together; showDrawer keeps them
     * opposite.
     */
    private View drawer;
    private View getStartedButton;
    /**
     * Visible only while the social-login request is in flight; both Volley callbacks hide it
     * again.
     */
    private ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made before either early return because onDestroy stops the queue on every path,
        // including launches that finish at once.
        requestQueue = Volley.newRequestQueue(this);

        // Opened from a notification: go to its link or event
        Bundle extras = getIntent().getExtras();
        // If getRelatedIntent gives null for these extras, the launch carries on as an ordinary
        // one below.
        if (extras != null) {
            Intent relatedIntent = Utils.getRelatedIntent(this, extras);
            if (relatedIntent != null) {
                startActivity(relatedIntent);
                // Finishing and returning here means no layout is inflated for a screen that is
                // already leaving.
                finish();
                return;
            }
        }

        boolean showBottomDrawer = getIntent().getBooleanExtra("extra_show_bottom_drawer", false);
        if (AccountDao.isExists(this) && !showBottomDrawer) {
            Intent intent = new Intent(this, EventsActivity.class);
            // Unlike startEventsActivity, this keeps the current task and only skips the
            // transition animation.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
            return;
        }

        // drawer, getStartedButton and progress are looked up only after this, and the
        // early-return paths above never touch them.
        setContentView(R.layout.activity_board);

        ViewPager pager = (ViewPager) findViewById(R.id.board_pager);
        pager.setAdapter(new PagesAdapter(getSupportFragmentManager()));

        drawer = findViewById(R.id.board_drawer);
        getStartedButton = findViewById(R.id.board_getstarted);
        progress = (ProgressBar) findViewById(R.id.board_progress);

        // Without the flag the pager shows with the Get started button; onGetStarted later swaps
        // it for the drawer.
        showDrawer(showBottomDrawer);
    }

    /**
     * true shows the drawer and hides the button, false does the reverse.
     */
    private void showDrawer(boolean show) {
        drawer.setVisibility(show ? View.VISIBLE : View.GONE);
        getStartedButton.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    public void onGetStarted(View view) {
        showDrawer(true);
    }

    /**
     * Sign-in and sign-up open on top of this screen, which stays in the back stack beneath them.
     */
    public void onSignIn(View view) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    public void onSignUp(View view) {
        Intent intent = new Intent(this, RegistrationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    public void onInstagram(View view) {
        // Started for a result so that the Instagram profile comes back to onActivityResult with
        // REQUEST_CODE_INSTAGRAM.
        startActivityForResult(new Intent(this, InstagramLoginActivity.class), REQUEST_CODE_INSTAGRAM);
    }

    public void onGuest(View view) {
        startEventsActivity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed Instagram sign-in (a result other than OK) does nothing here.
        if (requestCode == REQUEST_CODE_INSTAGRAM && resultCode == RESULT_OK) {
            try {
                // Instagram's users/self answer: {"data": {"id", "username", "full_name", "profile_picture"}}
                JSONObject user = new JSONObject(data.getStringExtra("extra_instagram_user_info")).getJSONObject("data");
                // id is required: getString throws when it is missing, which ends in the toast
                // below. The name and picture use optString, which gives an empty string instead.
                String socialId = user.getString("id");
                String name = user.optString("full_name");
                // If full_name is empty and username is "traveler42", name becomes "traveler42";
                // if both are missing, an empty name is still sent.
                if (name.isEmpty()) {
                    name = user.optString("username");
                }
                String socialImage = user.optString("profile_picture");
                // This is an effectively final copy the lambda can capture, because name itself is
                // reassigned above.
                final String userName = name;

                // Instagram gives no e-mail, so the user types it
                new EmailDialog.Builder(this, getSupportFragmentManager())
                        .setPositiveButton(email -> socialLoginRequest(userName, email, socialId, socialImage))
                        .show();
            } catch (JSONException e) {
                // Unreadable Instagram data is only logged and toasted; the drawer stays open so
                // the user can try again.
                LOGD(TAG, e.toString());
                Toast.makeText(this, R.string.all_somethingwentwrong, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Signs in with the Instagram account and then goes on as LoginActivity does after signing in.
     */
    private void socialLoginRequest(String name, String email, String socialId, String socialImage) {
        progress.setVisibility(View.VISIBLE);

        StringRequest request = new StringRequest(Request.Method.POST, "https://www.eventhub.example/public/api/social-login",
                response -> {
                    progress.setVisibility(View.GONE);
                    try {
                        JSONObject jObject = new JSONObject(response);
                        String status = jObject.getString("status");
                        // Status "1" stores the account, queues the token upload and moves to the
                        // events list. "0" shows the server's own message. Any other status only
                        // hides the spinner.
                        if (status.equals("1")) {
                            Account account = new Gson().fromJson(jObject.getJSONObject("data").toString(), Account.class);
                            // Saved through AccountDao, the same store onCreate checks with
                            // isExists on launch.
                            AccountDao.setAccount(this, account);

                            // Register the token
                            OneTimeWorkRequest registerTokenWork = new OneTimeWorkRequest.Builder(RegisterTokenWorker.class)
                                    .setInputData(RegisterTokenWorker.buildData(account.getToken(), FirebaseInstanceId.getInstance().getToken()))
                                    .build();
                            // Handed to WorkManager so that the upload runs in the background,
                            // apart from this activity's lifetime.
                            WorkManager.getInstance().enqueue(registerTokenWork);

                            startEventsActivity();
                        }
                        if (status.equals("0")) {
                            Toast.makeText(this, jObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A body that is not JSON, or lacks status, data or message, ends here.
                        Toast.makeText(this, R.string.all_somethingwentwrong, Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    // Network and HTTP errors carry no server message, so a generic toast is
                    // shown.
                    progress.setVisibility(View.GONE);
                    Toast.makeText(this, R.string.all_somethingwentwrong, Toast.LENGTH_SHORT).show();
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these as the form body of the POST; social_image can be an empty
                // string when Instagram gave no picture.
                Map<String, String> params = new HashMap<>();
                params.put("name", name);
                params.put("email", email);
                params.put("social_id", socialId);
                params.put("social_image", socialImage);
                return params;
            }
        };
        requestQueue.add(request);
    }

    private void startEventsActivity() {
        Intent intent = new Intent(this, EventsActivity.class);
        // NEW_TASK together with CLEAR_TASK drops this activity and everything under it, so Back
        // from the events list does not return to onboarding.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    /**
     * The onboarding pages F1 to F5.
     */
    private static class PagesAdapter extends FragmentPagerAdapter {

        PagesAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 to 3 map to F1 to F4. Every other position, which with getCount at 5 can
            // only be 4, gives F5.
            switch (position) {
                case 0:
                    return new F1();
                case 1:
                    return new F2();
                case 2:
                    return new F3();
                case 3:
                    return new F4();
                default:
                    return new F5();
            }
        }

        @Override
        public int getCount() {
            // Must match the cases in getItem; a larger count would repeat F5 on the extra pages.
            return 5;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops this activity's queue, including on the launches that finished early in onCreate.
        requestQueue.stop();
    }
}
