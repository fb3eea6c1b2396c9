/*
 * Edits the signed-in user's profile. The screen is first filled from the locally stored Account
 * and then refreshed from the server. A picked photo is turned into a base64 JPEG and sent
 * together with the form fields in a POST. If the server answers with status 1, the returned
 * Account replaces the local one and the screen closes. The fields account, birthday,
 * photoPreviewBase64 and currentlyChecked are shared between the UI callbacks and the request
 * parameter builder. Photo picking goes through the permission dispatcher, which calls back into
 * pickPhotoPreview or showNeverAskForCamera.
 */
package sa.zalravex.inroster.ui.editprofile;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.gun0912.tedpicker.Config;
import com.gun0912.tedpicker.ImagePickerActivity;
import com.kosalgeek.android.photoutil.PhotoLoader;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.RuntimePermissions;

import sa.zalravex.inroster.R;
import sa.zalravex.inroster.dao.AccountDao;
import sa.zalravex.inroster.model.Account;
import sa.zalravex.inroster.util.LogUtils;
import sa.zalravex.inroster.util.TimeUtils;
import sa.zalravex.inroster.util.UiUtils;
import sa.zalravex.inroster.util.Utils;

/**
 * The annotated methods pickPhotoPreview and showNeverAskForCamera are reached through
 * EditProfileActivityPermissionsDispatcher, which is why they are not private.
 */
@RuntimePermissions
public class EditProfileActivity extends AppCompatActivity {

    private static final String TAG = "EditProfileActivity";
    private RequestQueue requestQueue;
    private final static int INTENT_REQUEST_GET_IMAGES = 100;

    private ProgressBar progressBar;

    private EditText usernameEditText;
    private EditText emailEditText;
    private TextView birthdayTextView;
    private EditText phoneEditText;
    private RadioGroup genderRadioGroup;
    private ImageView photoPreviewImageView;
    /**
     * Stays null until an image is picked. checkParams then sends it as an empty "file" value.
     */
    private String photoPreviewBase64;

    private Account account;
    /**
     * Held as yyyy-MM-dd and sent as date_of_birth. It can be null or empty when the account has
     * none.
     */
    private String birthday;


    /**
     * Holds the id of the checked gender button, or -1 after it is cleared. It stays 0 when the
     * account has no gender.
     */
    private int currentlyChecked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestQueue = Volley.newRequestQueue(this);
        setContentView(R.layout.activity_edit_profile);
        // The stored account gives the token for both requests, so it must be loaded before
        // loadUserProfile runs.
        account = AccountDao.getAccount(this);
        birthday = account.getDateOfBirth();

        initUI();
        bindData();
        loadUserProfile();
    }

    public void initUI() {
        // Focus goes to the header, so no input field takes it when the screen opens.
        findViewById(R.id.editprofile_header).requestFocus();
        progressBar = (ProgressBar)findViewById(R.id.editprofile_progressbar);

        photoPreviewImageView = (ImageView) findViewById(R.id.editprofile_photopreview);
        photoPreviewImageView.setOnClickListener(view -> EditProfileActivityPermissionsDispatcher.pickPhotoPreviewWithPermissionCheck(this));
        ((ImageView) findViewById(R.id.editprofile_photopreview_picker)).setOnClickListener(view -> EditProfileActivityPermissionsDispatcher.pickPhotoPreviewWithPermissionCheck(this));
        usernameEditText = (EditText) findViewById(R.id.editprofile_username);
        emailEditText = (EditText) findViewById(R.id.editprofile_email);
        phoneEditText = (EditText) findViewById(R.id.editprofile_phone);
        birthdayTextView = (TextView) findViewById(R.id.editprofile_birthday);
        genderRadioGroup = (RadioGroup) findViewById(R.id.editprofile_gender);

        // Only RadioButton children get the toggle listener. Any other child views in the group
        // are skipped.
        for (int i = 0; i < genderRadioGroup.getChildCount(); i++) {
            View v = genderRadioGroup.getChildAt(i);
            if (v instanceof RadioButton) {
                v.setOnClickListener(onGenderClickListener);
            }
        }
    }

    private void bindData() {
        String image;

        // The uploaded image takes priority, and the social image is used only when the uploaded
        // one is empty.
        if (!TextUtils.isEmpty(account.getImage())) {
            image = account.getImage();
        } else {
            image = account.getSocialImage();
        }

        // An empty URL becomes null, which makes Picasso show the placeholder instead of trying to
        // load nothing.
        Picasso.with(this)
                .load(TextUtils.isEmpty(image) ? null : image)
                .placeholder(R.drawable.avatar_user)
                .into(photoPreviewImageView);

        usernameEditText.setText(account.getName());
        emailEditText.setText(account.getEmail());
        phoneEditText.setText(account.getPhone());
        // With no birthday the label shows the prompt text. Otherwise "1990-03-15" is shown as "15
        // March 1990".
        birthdayTextView.setText(!TextUtils.isEmpty(birthday) ? TimeUtils.format(birthday, "yyyy-MM-dd", "dd MMMM yyyy", TimeUtils.DEFAULT_TIME_ZONE) : getResources().getString(R.string.editprofile_dateofbirth));
        if(!TextUtils.isEmpty(account.getGender())) {
            // Any gender value other than "Male" checks the female button.
            int gender = account.getGender().equals("Male") ? R.id.editprofile_gender_male : R.id.editprofile_gender_female;
            genderRadioGroup.check(gender);
            currentlyChecked = gender;
        }
    }

    /**
     * Only one error is shown at a time: the username is checked before the email. Phone, birthday
     * and gender are optional.
     */
    private boolean validation() {
        boolean result = false;

        if (usernameEditText.getText().toString().equals("")) {
            usernameEditText.setError(getResources().getString(R.string.required));
        } else if (emailEditText.getText().toString().equals("")) {
            emailEditText.setError(getResources().getString(R.string.required));
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Scales the longer side to maxSize and keeps the aspect ratio. For 400x200 with maxSize 100,
     * the ratio is 2, which gives 100x50. For 200x400 the ratio is 0.5, which gives 50x100. A
     * square image goes through the else branch.
     */
    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float)width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }

        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case INTENT_REQUEST_GET_IMAGES:
                if (resultCode == Activity.RESULT_OK) {
                    // The picker allows exactly one image, so this loop normally runs once. If
                    // several came back, the last one would win.
                    ArrayList<Uri> image_uris = intent.getParcelableArrayListExtra("image_uris");
                    for (int i = 0; i < image_uris.size(); i++) {
                        Uri uri = Uri.fromFile(new File(image_uris.get(i).getPath()));

                        // The preview shows the full file, while the upload uses a smaller decoded
                        // copy requested at 200x200.
                        Picasso.with(this)
                                .load(uri)
                                .into(photoPreviewImageView);

                        try {
                            String imagePath = uri.getPath();
                            PhotoLoader photo = PhotoLoader.init().from(imagePath);
                            Bitmap bitmap = photo.requestSize(200, 200).getBitmap();

                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);

                            // The JPEG is compressed at quality 90 and base64-encoded. On any
                            // failure the error is only logged and the earlier value is kept.
                            photoPreviewBase64 = ByteString.of(stream.toByteArray()).base64();
                        } catch (Exception e) {
                            LogUtils.LOGD(TAG, e.toString());
                        }
                    }
                }
                break;
        }
    }

    /**
     * The progress bar is hidden on every path. Only status "1" saves the account and closes the
     * screen, and any other status without an exception leaves the form open.
     */
    private void updateUserProfile() {
        progressBar.setVisibility(View.VISIBLE);

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.eventhub.example/public/api/edit-user-profile",
                response -> {
                    progressBar.setVisibility(View.GONE);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");

                        if (status.equals("1")) {
                            String json = jsonObject.getJSONObject("data").toString();
                            account = new Gson().fromJson(json, Account.class);
                            AccountDao.setAccount(this, account);

                            Toast.makeText(this, "Data updated successfully", Toast.LENGTH_SHORT).show();
                            finish();
                        }

                        if (status.equals("0")) {
                            LogUtils.LOGD(TAG, jsonObject.getString("message"));
                            Toast.makeText(this, R.string.all_somethingwentwrong, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        LogUtils.LOGD(TAG, e.toString());
                        Toast.makeText(this, R.string.all_somethingwentwrong, Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    progressBar.setVisibility(View.GONE);
                    LogUtils.LOGD(TAG, error.toString());
                    Toast.makeText(this, R.string.all_somethingwentwrong, Toast.LENGTH_SHORT).show();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", account.getToken());
                params.put("name", usernameEditText.getText().toString());
                params.put("email", emailEditText.getText().toString());
                params.put("phone", phoneEditText.getText().toString());
                params.put("date_of_birth", birthday);
                params.put("file", photoPreviewBase64);
                int radioButtonID = genderRadioGroup.getCheckedRadioButtonId();
                String gender = "";

                if(radioButtonID > -1) {
                    gender = radioButtonID == R.id.editprofile_gender_male ? "Male" : "Female";
                    params.put("gender", gender);
                }

                return checkParams(params);
            }

            // replaces null values with empty strings
            private Map<String, String> checkParams(Map<String, String> map){
                // put on a key that already exists is not a structural change to a HashMap, so it
                // is allowed while iterating.
                Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();

                while(it.hasNext()){
                    Map.Entry<String, String> pair = it.next();

                    if(pair.getValue()==null){
                        map.put(pair.getKey(), "");
                    }
                }

                return map;
            }
        };

        requestQueue.add(postRequest);
    }

    /**
     * Refreshes the screen from the server with only the token. Network errors and malformed JSON
     * are silently ignored, so the stored values simply stay on screen.
     */
    private void loadUserProfile() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.eventhub.example/public/api/get-profile",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");

                            if (status.equals("1")) {
                                String json = jsonObject.getJSONObject("data").toString();
                                account = new Gson().fromJson(json, Account.class);
                                AccountDao.setAccount(EditProfileActivity.this, account);
                                // birthday has to be reset here too, because bindData and the
                                // update request read the field, not the account.
                                birthday = account.getDateOfBirth();

                                bindData();
                            }

                            if (status.equals("0")) {
                                Toast.makeText(EditProfileActivity.this, "The email has already been taken.", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {}
                    }
                }, error -> {}) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", account.getToken());
                return params;
            }
        };

        requestQueue.add(postRequest);
    }

    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    void pickPhotoPreview() {
        Config config = new Config();
        config.setSelectionMin(1);
        config.setSelectionLimit(1);

        ImagePickerActivity.setConfig(config);
        Intent intent = new Intent(this, ImagePickerActivity.class);
        startActivityForResult(intent, INTENT_REQUEST_GET_IMAGES);
    }

    @OnNeverAskAgain({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    void showNeverAskForCamera() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.dialog_ask_permissions_message)
                .setPositiveButton(R.string.all_settings, (dialog, which) -> Utils.goToSettings(this))
                .show();
    }

    // clicking the already checked gender unchecks it
    private View.OnClickListener onGenderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == currentlyChecked) {
                genderRadioGroup.clearCheck();
                currentlyChecked = -1;
            } else  {
                currentlyChecked = v.getId();
            }
        }
    };

    @Override
    public void onBackPressed() {}

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The super call comes first, then the dispatcher decides between running the picker and
        // showing the settings dialog.
        EditProfileActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    public void onBirthday(View view) {
        // The date picker opens on today's date.
        UiUtils.selectDate(this, Calendar.getInstance(), null, calendar -> {
            // Stored as yyyy-MM-dd for the request; the label shows it as dd MMMM yyyy. The picked
            // day is a day of the device's zone, and a date-only value is shown in the zone it is read in.
            birthday = TimeUtils.format(calendar, "yyyy-MM-dd", TimeZone.getDefault());
            birthdayTextView.setText(TimeUtils.format(birthday, "yyyy-MM-dd", "dd MMMM yyyy", TimeUtils.DEFAULT_TIME_ZONE));
        });
    }

    public void onBack(View view) {
        finish();
    }

    /**
     * Nothing is sent while the username or email is empty or the device reports being offline.
     */
    public void onSave(View view) {
        if(validation()) {
            if (validation()) {
                if (Utils.isOnline(this)) {
                    updateUserProfile();
                } else {
                    Toast.makeText(this, "Are You Offline?", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers, so no further queued requests are processed after the
        // activity is destroyed.
        requestQueue.stop();
    }
}
