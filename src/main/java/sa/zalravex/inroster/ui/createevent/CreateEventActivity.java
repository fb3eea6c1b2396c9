/*
 * Collects the fields of a new event on one screen and posts them to a remote API, then moves to
 * the events list on success. On creation the activity fires two requests that fill the category
 * and governorate spinners. Pickers for photo, place, dates and tickets write into the shared
 * NewEvent as they finish; plain text fields are copied into it only when the create button is
 * pressed. prepareEvent must run before isValidEvent, which reads NewEvent, and createEvent sends
 * only after validation passes. Photo and place pickers run through the generated permissions
 * dispatcher, and their results come back via onActivityResult.
 */
package sa.zalravex.inroster.ui.createevent;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.gun0912.tedpicker.Config;
import com.gun0912.tedpicker.ImagePickerActivity;
import com.kosalgeek.android.photoutil.PhotoLoader;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import okio.ByteString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.RuntimePermissions;

import sa.zalravex.inroster.R;
import sa.zalravex.inroster.adapter.MySpinnerAdapter;
import sa.zalravex.inroster.dao.AccountDao;
import sa.zalravex.inroster.model.Interest;
import sa.zalravex.inroster.model.Location;
import sa.zalravex.inroster.model.NewEvent;
import sa.zalravex.inroster.model.Status;
import sa.zalravex.inroster.model.Ticket;
import sa.zalravex.inroster.ui.events.EventsActivity;
import sa.zalravex.inroster.util.TimeUtils;
import sa.zalravex.inroster.util.UiUtils;
import sa.zalravex.inroster.util.Utils;

import static sa.zalravex.inroster.util.LogUtils.LOGD;

@RuntimePermissions
public class CreateEventActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "CreateEventNewActivity";
    /**
     * Created in onCreate and stopped in onDestroy; the interests, locations and create requests
     * all go through this one queue.
     */
    private RequestQueue requestQueue;

    private GoogleApiClient googleApiClient;
    /**
     * Holds the event being built; pickers, spinners and prepareEvent all write into this one
     * instance, and createEvent sends its map.
     */
    private NewEvent newEvent;

    /**
     * These codes tell onActivityResult which picker returned, so the image and place results take
     * separate branches.
     */
    private static final int REQUEST_CODE_IMAGE = 100;
    private static final int REQUEST_CODE_LOCATION = 101;

    private ProgressBar progressBar;
    private NestedScrollView nestedScrollView;
    private ImageView photoPreviewImageView;
    private TextView photoPickerTextView;
    private EditText eventTitleEditText;
    private Spinner categorySpinner;
    private TextView categoryErrorTextView;
    private Spinner governorateSpinner;
    private TextView governorateErrorTextView;
    private EditText addressEditText;
    private EditText descriptionEditText;
    private TextView startdatetimeTextView;
    private TextView enddatetimeTextView;
    private TextView locationTextView;
    private static final int REQUEST_CODE_ADDRESS = 102;

    private RadioGroup admissionRadioGroup;
    private TextView admissionTypeTextView;
    private View reservationphoneContainer;
    private EditText reservationphonEditText;
    private View ticketsContainer;
    private View addticketView;
    private TicketsAdapter ticketsAdapter;
    private RecyclerView ticketsRecyclerView;
    private View externalwebsiteContainer;
    private EditText externalwebsiteEditText;

    private EditText connectingPhoneEditText;
    private EditText connectingWebEditText;

    private EditText connectingFacebookEditText;
    private EditText connectingInstagramEditText;
    private EditText connectingTwitterEditText;

    /**
     * Both lists are cleared and refilled from the server replies, with a hint entry added at the
     * end. The spinner adapters are built on these same list objects.
     */
    private List<Interest> interestsList = new ArrayList<>();
    private List<Location> locationList = new ArrayList<>();

    /**
     * True means the next drop-down row built should also schedule a scroll to the top. Each flag
     * turns false after one scroll and is reset when the drop-down list leaves the window.
     */
    private boolean interestsDropDownFirstShow = true;
    private boolean locationsDropDownFirstShow = true;

    /**
     * Starts at zero, so the first ticket added through onAddTicket gets id 1, the next 2, and so
     * on.
     */
    private AtomicInteger ticketsIncrement = new AtomicInteger();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before getInterests and getLocations below, which add their requests to it.
        requestQueue = Volley.newRequestQueue(this);
        setContentView(R.layout.activity_createevent);

        newEvent = new NewEvent();
        // The account token is set once here; prepareEvent never touches it, so every later submit
        // carries the same token.
        newEvent.setToken(AccountDao.getAccountToken(this));

        googleApiClient = new GoogleApiClient
                .Builder(this)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .enableAutoManage(this, this)
                .build();

        initUI();
        getInterests();
        getLocations();
    }

    @SuppressWarnings("Convert2MethodRef")
    private void initUI() {

        ((TextView)findViewById(R.id.layout_toolbar_title)).setText(R.string.createevent_createyourevent);
        // Giving the toolbar focus keeps the title field from taking focus and opening the
        // keyboard as the screen opens.
        findViewById(R.id.layout_toolbar).requestFocus();

        progressBar = (ProgressBar) findViewById(R.id.createevent_progressbar);

        photoPickerTextView = (TextView) findViewById(R.id.createevent_picker);
        // The text link and the preview container both lead to the same permission-checked picker,
        // so tapping either one opens the photo chooser.
        photoPickerTextView.setOnClickListener(v -> CreateEventActivityPermissionsDispatcher.pickPhotoPreviewWithPermissionCheck(this));
        findViewById(R.id.createevent_photopreview_container).setOnClickListener(v -> CreateEventActivityPermissionsDispatcher.pickPhotoPreviewWithPermissionCheck(this));
        nestedScrollView = (NestedScrollView) findViewById(R.id.createevent_nestedscrollview);
        photoPreviewImageView = (ImageView) findViewById(R.id.createevent_photopreview);
        eventTitleEditText = (EditText) findViewById(R.id.createevent_event_title);
        categorySpinner = (Spinner) findViewById(R.id.createevent_event_category);
        categoryErrorTextView = (TextView) findViewById(R.id.createevent_event_category_error);

        startdatetimeTextView = (TextView) findViewById(R.id.createevent_event_startdatetime);
        enddatetimeTextView = (TextView) findViewById(R.id.createevent_event_enddatetime);

        governorateSpinner = (Spinner) findViewById(R.id.createevent_event_governorate);
        governorateErrorTextView = (TextView) findViewById(R.id.createevent_event_governorate_error);

        addressEditText = (EditText) findViewById(R.id.createevent_event_address);
        descriptionEditText = (EditText) findViewById(R.id.createevent_event_description);
        descriptionEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // A raw single-line text class together with IME_ACTION_DONE makes the keyboard show a
        // Done key instead of a newline key.
        descriptionEditText.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        locationTextView = (TextView) findViewById(R.id.createevent_event_location);

        admissionTypeTextView = (TextView) findViewById(R.id.createevent_admission_type);
        ticketsContainer = findViewById(R.id.createevent_admission_tickets_container);
        addticketView = findViewById(R.id.createevent_admission_addticket);
        reservationphoneContainer = findViewById(R.id.createevent_admission_reservationphone_container);
        reservationphonEditText = (EditText) findViewById(R.id.createevent_admission_reservationphone);
        externalwebsiteContainer = findViewById(R.id.createevent_admission_externalwebsite_container);
        externalwebsiteEditText = (EditText) findViewById(R.id.createevent_admission_externalwebsite);
        admissionRadioGroup = (RadioGroup) findViewById(R.id.createevent_admission_group);
        admissionRadioGroup.setOnCheckedChangeListener(this::handleAdmissionSwitcher);

        ticketsAdapter = new TicketsAdapter();
        ticketsRecyclerView = (RecyclerView) findViewById(R.id.createevent_admission_ticketslist);
        // The list sits inside the NestedScrollView, so turning off its own nested scrolling lets
        // the outer view do all scrolling. A null animator means added tickets appear without
        // animation.
        ticketsRecyclerView.setNestedScrollingEnabled(false);
        ticketsRecyclerView.setItemAnimator(null);
        ticketsRecyclerView.setAdapter(ticketsAdapter);
        // Posted so the first, empty ticket row is added after layout. This ticket is never given
        // an id from ticketsIncrement.
        addticketView.post(() -> ticketsAdapter.addItem(new Ticket()));

        connectingPhoneEditText = (EditText) findViewById(R.id.createevent_connecting_phone);
        connectingWebEditText = (EditText) findViewById(R.id.createevent_connecting_web);
        connectingFacebookEditText = (EditText) findViewById(R.id.createevent_connecting_facebook);
        connectingInstagramEditText = (EditText) findViewById(R.id.createevent_connecting_instagram);
        connectingTwitterEditText = (EditText) findViewById(R.id.createevent_connecting_twitter);
    }

    /**
     * Shows only the input for the chosen admission type. Free has no case, so choosing it leaves
     * all three containers hidden.
     */
    private void handleAdmissionSwitcher(RadioGroup radioGroup, int checkedId) {

        // Focus is requested on the checked button in a posted step, so it runs after the
        // visibility changes below have been applied.
        findViewById(checkedId).post(() -> findViewById(checkedId).requestFocus());

        reservationphoneContainer.setVisibility(View.GONE);
        ticketsContainer.setVisibility(View.GONE);
        externalwebsiteContainer.setVisibility(View.GONE);

        // Clears the marker isValidEvent sets when no admission type was chosen, because a choice
        // now exists.
        admissionTypeTextView.setError(null);

        switch (checkedId) {
            case R.id.createevent_admission_reservation:
                reservationphoneContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.createevent_admission_tickets:
                ticketsContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.createevent_admission_website:
                externalwebsiteContainer.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        googleApiClient.connect();
    }

    @Override
    public void onStop() {
        googleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed picks are ignored, so the location and photo keep whatever was
        // chosen before.
        if ((resultCode == RESULT_OK)) {

            switch (requestCode) {

                case REQUEST_CODE_LOCATION:
                    Toast.makeText(this, "Location selected successfully", Toast.LENGTH_SHORT).show();
                    // The coordinates are stored as strings; isValidEvent only checks that both
                    // strings are non-empty.
                    Place place = PlacePicker.getPlace(data, this);
                    newEvent.setLatitude(String.valueOf(place.getLatLng().latitude));
                    newEvent.setLongitude(String.valueOf(place.getLatLng().longitude));

                    locationTextView.setError(null);

                    Geocoder geocoder = new Geocoder(this, Locale.getDefault());
                    List<Address> addresses = null;
                    try {

                        // Only one address is requested, and its first line becomes the label.
                        // With no result or an IOException, the coordinates stay set but the label
                        // keeps its previous text.
                        addresses = geocoder.getFromLocation(Double.valueOf(newEvent.getLatitude()), Double.valueOf(newEvent.getLongitude()), 1);

                        if (addresses != null && !addresses.isEmpty()) {
                            locationTextView.setText(addresses.get(0).getAddressLine(0));
                        }
                    } catch (IOException e) {
                        LOGD(TAG, e.getMessage());
                    }
                    break;

                case REQUEST_CODE_IMAGE:
                    photoPickerTextView.setError(null);
                    // The image picker returns its choices under "image_uris"; the picker is set
                    // to exactly one selection in pickPhotoPreview.
                    ArrayList<Uri> toBeCompressed = data.getParcelableArrayListExtra("image_uris");
                    Uri imageUri;
                    // Each pass overwrites both the preview and newEvent's file, so with several
                    // URIs the last one would win.
                    for (int i = 0; i < toBeCompressed.size(); i++) {
                        imageUri = Uri.fromFile(new File(toBeCompressed.get(i).getPath()));
                        Picasso.with(this)
                                .load(imageUri)
                                .into(photoPreviewImageView);

                        try {
                            // The image is decoded at a requested 200×200 size and re-encoded as
                            // JPEG at quality 90, and the base64 text of those bytes is what gets
                            // sent. If any step throws, the preview still shows the image, but the
                            // file stays unset and validation flags the photo.
                            Bitmap bitmap = PhotoLoader
                                    .init()
                                    .from(imageUri.getPath())
                                    .requestSize(200, 200)
                                    .getBitmap();

                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                            String base64 = ByteString.of(stream.toByteArray()).base64();
                            newEvent.setFile(base64);
                        } catch (Exception e) {
                            LOGD(TAG, e.toString());
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // The Places client reports connection failures here; the user sees only the toast, and
        // nothing else on the screen changes.
        Toast.makeText(this, connectionResult.getErrorMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Called only from the interests reply after interestsList is refilled. The adapter wraps that
     * list, and the listener writes the chosen interest into newEvent.
     */
    public void initInterestsSpinner() {

        MySpinnerAdapter<Interest> interestsAdapter = new MySpinnerAdapter<Interest>(this, R.layout.spinner_item_header, interestsList) {

            @Override
            public @NonNull View getView(int position, View convertView, @NonNull ViewGroup parent) {
                final TextView label = (TextView) super.getView(position, convertView, parent);
                label.setText(getItem(position).getName());
                return label;
            }

            @Override
            public View getDropDownView(int position, View convertView,
                                        @NonNull ViewGroup parent) {

                // Drop-down rows are built inside a ListView. The first row built for each showing
                // schedules one smooth scroll to position 0, so the list opens at the top and not
                // at the hint entry, which sits last.
                if (parent instanceof ListView) {
                    if (interestsDropDownFirstShow) {
                        parent.post(() -> ((ListView)parent).smoothScrollToPosition(0));
                        interestsDropDownFirstShow = false;
                        // The detach listener resets the flag when the drop-down closes, so the
                        // next opening scrolls to the top again; it removes itself so listeners
                        // don't pile up.
                        parent.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                            @Override
                            public void onViewAttachedToWindow(View v) {
                            }

                            @Override
                            public void onViewDetachedFromWindow(View v) {
                                interestsDropDownFirstShow = true;
                                parent.removeOnAttachStateChangeListener(this);
                            }
                        });
                    }
                }

                TextView textView = (TextView) super.getDropDownView(position, convertView, parent);

                textView.setText(getItem(position).getName());
                textView.setTextColor(Color.GRAY);
                textView.setTextSize(15);

                return textView;
            }

        };
        interestsAdapter.setDropDownViewResource(R.layout.spinner_item);
        categorySpinner.setAdapter(interestsAdapter);
        // The hint entry, with id Integer.MIN_VALUE, is the last item in interestsList; this
        // selection is meant to show it as the spinner's starting label.
        categorySpinner.setSelection(interestsAdapter.getCount()); //display hint
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                categoryErrorTextView.setError(null);
                Interest interest = interestsAdapter.getItem(position);
                // Picking the hint, or an item with no entry, leaves the interest as it was, which
                // at first is null, so isValidEvent still marks the category as required.
                if (interest != null && interest.getId() != Integer.MIN_VALUE) {
                    newEvent.setInterest(interestsAdapter.getItem(position));
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });
    }

    @SuppressWarnings("Convert2MethodRef")
    public void initLocationsSpinner() {

        // Mirrors the interests adapter: the governorate spinner is built on locationList, and its
        // own first-show flag drives the scroll to the top.
        MySpinnerAdapter<Location> locationsAdapter = new MySpinnerAdapter<Location>(this, R.layout.spinner_item_header, locationList) {

            @Override
            public @NonNull View getView(int position, View convertView, @NonNull ViewGroup parent) {
                final TextView label = (TextView) super.getView(position, convertView, parent);
                label.setText(getItem(position).getName());
                return label;
            }

            @Override
            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                if (parent instanceof ListView) {
                    if (locationsDropDownFirstShow) {
                        parent.post(() -> ((ListView)parent).smoothScrollToPosition(0));
                        locationsDropDownFirstShow = false;
                        parent.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                            @Override
                            public void onViewAttachedToWindow(View v) {
                            }

                            @Override
                            public void onViewDetachedFromWindow(View v) {
                                locationsDropDownFirstShow = true;
                                parent.removeOnAttachStateChangeListener(this);
                            }
                        });
                    }
                }

                TextView textView = (TextView) super.getDropDownView(position, convertView, parent);

                textView.setText(getItem(position).getName());
                textView.setTextColor(Color.GRAY);
                textView.setTextSize(15);

                return textView;
            }

        };
        locationsAdapter.setDropDownViewResource(R.layout.spinner_item);
        governorateSpinner.setAdapter(locationsAdapter);
        // The governorate hint, with id Integer.MIN_VALUE, was appended last by getLocations and
        // gives the starting label.
        governorateSpinner.setSelection(locationsAdapter.getCount()); //display hint
        governorateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                governorateErrorTextView.setError(null);
                Location location = locationsAdapter.getItem(position);
                // The hint id is filtered out, so the governorate stays null until a real location
                // is picked.
                if (location != null && location.getId() != Integer.MIN_VALUE) {
                    newEvent.setGovernorate(locationsAdapter.getItem(position));
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });
    }

    private void getInterests() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.eventhub.example/public/api/get-interests", response -> {

            try {

                JSONObject responseObject = new JSONObject(response);
                // Only a status of "1" rebuilds the list and the spinner. Any other status, or a
                // network error, leaves the category spinner without an adapter, and the category
                // stays unset; an error or a malformed reply is shown as a toast.
                if (responseObject.getString("status").equals("1")) {
                    interestsList.clear();
                    JSONArray interestsArray = responseObject.getJSONArray("data");
                    for (int i = 0; i < interestsArray.length(); i++) {
                        String interestString = interestsArray.getJSONObject(i).toString();
                        LOGD(TAG, "interest: " + interestString); //debug log + display in logcat
                        Gson gson = new Gson();
                        Interest interest = gson.fromJson(interestString, Interest.class); //parsing json string to interest object
                        interestsList.add(interest);
                    }

                    //for default spinner item
                    Interest hintInterest = new Interest();
                    hintInterest.setId(Integer.MIN_VALUE);
                    hintInterest.setName(getResources().getString(R.string.createevent_choosecategory));
                    interestsList.add(hintInterest);

                    initInterestsSpinner();
                }
            } catch (JSONException e) {
                LOGD(TAG, e.toString());
                Toast.makeText(this, R.string.all_somethingwentwrong, Toast.LENGTH_SHORT).show();
            }

        }, error -> {
            Toast.makeText(this, R.string.all_somethingwentwrong, Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The POST carries no form fields; the endpoint is called with an empty body map.
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };

        requestQueue.add(stringRequest);
    }

    private void getLocations() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.eventhub.example/public/api/get-locations", response -> {

            try {

                JSONObject responseObject = new JSONObject(response);

                if (responseObject.getString("status").equals("1")) {

                    // Clearing first means a second reply replaces the list and does not append to
                    // it.
                    locationList.clear();
                    JSONArray locationsArray = responseObject.getJSONArray("data");
                    for (int i = 0; i < locationsArray.length(); i++) {
                        String locationString = locationsArray.getJSONObject(i).toString();
                        LOGD(TAG, "location: " + locationString); //debug log + display in logcat

                        Gson gson = new Gson();
                        Location location = gson.fromJson(locationString, Location.class);
                        locationList.add(location);
                    }

                    // The hint is added after the server entries, so it is always the last item,
                    // and its sentinel id keeps it out of newEvent.
                    Location hintLocation = new Location();
                    hintLocation.setId(Integer.MIN_VALUE);
                    hintLocation.setName(getResources().getString(R.string.createevent_choosegovernorate));
                    locationList.add(hintLocation);

                    initLocationsSpinner();
                }
            } catch (JSONException e) {
                LOGD(TAG, e.toString());
                Toast.makeText(this, R.string.all_somethingwentwrong, Toast.LENGTH_SHORT).show();
            }

        }, error -> {
            Toast.makeText(this, R.string.all_somethingwentwrong, Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                // As with interests, the location request sends an empty parameter map.
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };

        requestQueue.add(stringRequest);

    }

    /**
     * Handler for the create button. An offline device returns before any field is read, so no
     * error markers appear.
     */
    public void onCreateEvent(View view) {

        if(!Utils.isOnline(this)) {
            Toast.makeText(this, "Are You Offline?", Toast.LENGTH_SHORT).show();
            return;
        }

        // Must come before isValidEvent, which checks newEvent, not the views, for most fields.
        prepareEvent();

        if (isValidEvent()) {
            LOGD(TAG, "Create event: " + newEvent.toMap().toString());
            createEvent();
        } else {
            Toast.makeText(this, R.string.required, Toast.LENGTH_SHORT).show();
        }
    }

    private void prepareEvent() {
        newEvent.setTitle(eventTitleEditText.getText().toString());
        newEvent.setAddress(addressEditText.getText().toString());
        newEvent.setDescription(descriptionEditText.getText().toString());
        newEvent.setConnectingPhone(connectingPhoneEditText.getText().toString());
        newEvent.setWebsite(connectingWebEditText.getText().toString());
        newEvent.setFacebook(connectingFacebookEditText.getText().toString());
        newEvent.setInstagram(connectingInstagramEditText.getText().toString());
        newEvent.setTwitter(connectingTwitterEditText.getText().toString());

        // With no radio button checked the switch matches nothing, so the status stays null and
        // validation marks the admission type. Values set for an earlier choice, such as tickets
        // or phone, are not cleared here.
        switch (admissionRadioGroup.getCheckedRadioButtonId()) {
            case R.id.createevent_admission_tickets:
                newEvent.setStatus(Status.Internal);
                newEvent.setTickets(ticketsAdapter.getData());
                break;

            case R.id.createevent_admission_reservation:
                newEvent.setStatus(Status.Reserved);
                newEvent.setPhone(reservationphonEditText.getText().toString());
                break;

            case R.id.createevent_admission_website:
                newEvent.setStatus(Status.External);
                newEvent.setPaymentLink(externalwebsiteEditText.getText().toString());
                break;

            // Free sets only the status; no phone, link or tickets are added for it.
            case R.id.createevent_admission_free:
                newEvent.setStatus(Status.Free);
                break;
        }
    }

    private void createEvent() {

        // The progress bar is hidden again in both the response and the error callbacks.
        progressBar.setVisibility(View.VISIBLE);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.eventhub.example/public/api/user-create-event", response -> {
            progressBar.setVisibility(View.GONE);

            LOGD(TAG, "response: "+response);

            try {
                JSONObject responseObject = new JSONObject(response);
                // Only status "1" shows the success dialog. Any other status hides the spinner and
                // leaves the form as it is, with no message.
                if(responseObject.getString("status").equals("1")) {
                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText("Create Event")
                            .setContentText("Thanks for using InRoster. Your event will be reviewed and published shortly")
                            .setConfirmText("OK")
                            .setConfirmClickListener(dialog -> {
                                startEventsActivity();
                            });
                    // The confirm button and dismissal both lead to startEventsActivity, so
                    // closing the dialog in either way leaves this screen.
                    sweetAlertDialog.setOnDismissListener(dialog -> {
                        startEventsActivity();
                    });
                    sweetAlertDialog.show();
                }
            } catch (JSONException e) {
                Toast.makeText(this, R.string.all_somethingwentwrong, Toast.LENGTH_SHORT).show();
                LOGD(TAG, e.toString());
            }

        }, error -> {
            // Timeouts and HTTP failures land here; the form stays filled so the user can press
            // create again.
            progressBar.setVisibility(View.GONE);
            LOGD(TAG, error.toString());
            Toast.makeText(this, R.string.all_somethingwentwrong, Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                // getParams runs when Volley builds the body, so it sends newEvent's state at that
                // moment.
                Map<String, String> params = newEvent.toMap();
                LOGD(TAG, "params: " + params);
                return params;
            }
        };

        // A 10000 ms timeout with 0 retries means the create POST is sent once and not resent when
        // it times out.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    private void startEventsActivity() {
        Intent intent = new Intent(this, EventsActivity.class);
        // NEW_TASK with CLEAR_TASK removes the current task's activities, so the events screen
        // becomes the root and Back can't return to this form.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
        // Zero for both animations turns off the transition for the finish.
        overridePendingTransition(0, 0);
    }

    /**
     * Every failing field gets its own error marker in one pass instead of stopping at the first.
     * The admission-specific checks return their own result directly: a missing reservation phone
     * or website returns false, and for tickets ticketsAdapter.isValid() must hold as well.
     */
    private boolean isValidEvent() {

        boolean success = true;
        String requiredError = getResources().getString(R.string.required);

        // Checks newEvent, not the preview, so an image that showed but failed to encode still
        // counts as missing.
        if (TextUtils.isEmpty(newEvent.getFile())) {
            photoPickerTextView.setError(requiredError);
            success = false;
        }

        if (TextUtils.isEmpty(newEvent.getTitle())) {
            eventTitleEditText.setError(requiredError);
            success = false;
        }

        if (newEvent.getInterest() == null) {
            categoryErrorTextView.setError(requiredError);
            success = false;
        }

        if (newEvent.getStartDate() == null) {
            startdatetimeTextView.setError(requiredError);
            success = false;
        }

        if (newEvent.getEndDate() == null) {
            enddatetimeTextView.setError(requiredError);
            success = false;
        }

        if (newEvent.getGovernorate() == null) {
            governorateErrorTextView.setError(requiredError);
            success = false;
        }

        if (TextUtils.isEmpty(newEvent.getAddress())) {
            addressEditText.setError(requiredError);
            success = false;
        }

        if (TextUtils.isEmpty(newEvent.getDescription())) {
            descriptionEditText.setError(requiredError);
            success = false;
        }

        // Either coordinate missing marks the location label; both are set together only by a
        // successful place pick.
        if (TextUtils.isEmpty(newEvent.getLatitude()) || TextUtils.isEmpty(newEvent.getLongitude())) {
            locationTextView.setError(requiredError);
            success = false;
        }

        if (newEvent.getStatus() == null) {
            admissionTypeTextView.setError(requiredError);
            success = false;
        }
        else {
            switch (newEvent.getStatus()) {

                case Reserved:
                    // Checks the phone field's text directly, not newEvent, so the same rule holds
                    // even though prepareEvent copied it.
                    if (TextUtils.isEmpty(reservationphonEditText.getText())) {
                        reservationphonEditText.setError(requiredError);
                        return false;
                    }
                    break;

                case External:
                    if (TextUtils.isEmpty(externalwebsiteEditText.getText())) {
                        externalwebsiteEditText.setError(requiredError);
                        return false;
                    }
                    break;

                case Internal:
                    // ticketsAdapter.isValid() is evaluated before success, so it runs even when
                    // earlier fields already failed.
                    return ticketsAdapter.isValid() && success;
            }
        }

        return success;
    }

    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    public void pickPhotoPreview() {
        // The picker reads its settings from a static Config, so it must be set before the intent
        // starts; min and limit 1 allow exactly one image.
        Config config = new Config();
        config.setSelectionMin(1);
        config.setSelectionLimit(1);
        ImagePickerActivity.setConfig(config);

        Intent intent = new Intent(this, ImagePickerActivity.class);
        startActivityForResult(intent, REQUEST_CODE_IMAGE);
    }

    @OnNeverAskAgain({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    void showNeverAskForStorage() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.dialog_ask_permissions_message)
                .setPositiveButton(R.string.all_settings, (dialog, which) -> Utils.goToSettings(CreateEventActivity.this))
                .show();
    }

    public void onAddLocation(View view) {
        // Reached from the layout's location control; the dispatcher asks for fine location first
        // and then calls pickLocation.
        CreateEventActivityPermissionsDispatcher.pickLocationWithPermissionCheck(this);
    }

    @NeedsPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
    public void pickLocation() {

        // Called only by the dispatcher once location permission is granted; the bounds passed to
        // the builder set the area the place picker opens on.
        PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();

        // Beirut Bound
        LatLng ne = new LatLng(33.88863, 35.49548);
        LatLng sw = new LatLng(33.88863, 35.49548);

        LatLngBounds bounds = new LatLngBounds(ne, sw);
        builder.setLatLngBounds(bounds);

        try {
            startActivityForResult(builder.build(this), REQUEST_CODE_LOCATION);
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
            LOGD(TAG, e.getMessage());
        }
    }

    @OnNeverAskAgain(android.Manifest.permission.ACCESS_FINE_LOCATION)
    void showNeverAskForLocation() {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(R.string.dialog_ask_permissions_message)
                .setPositiveButton(R.string.all_settings, (dialog, which) -> Utils.goToSettings(CreateEventActivity.this))
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the grant results lets the generated dispatcher call the guarded method or
        // the never-ask handler.
        CreateEventActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    public void onStartDate(View view) {

        // Reopens at the chosen start, or at the current moment in UTC when none is set yet.
        Calendar dateDefault = newEvent.getStartDate();
        if (dateDefault == null) {
            dateDefault = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        }

        UiUtils.selectDate(this, dateDefault, date -> {

            startdatetimeTextView.setError(null);
            newEvent.setStartDate(date);

            startdatetimeTextView.setText(TimeUtils.format(date, "dd-MM-yyyy h:mm a", TimeZone.getDefault()));

            // Only a later start date pushes the end. For example, an end at 10-05 18:00 and a new
            // start date on 12-05 set the end to that same start. This check runs before the time
            // step, so a time chosen next is not compared with the end.
            if (newEvent.getEndDate() != null) {
                if (date.getTimeInMillis() > newEvent.getEndDate().getTimeInMillis()) {
                    newEvent.setEndDate(date);

                    enddatetimeTextView.setError(null);
                    enddatetimeTextView.setText(TimeUtils.format(date, "dd-MM-yyyy h:mm a", TimeZone.getDefault()));
                }
            }

            // The time picker opens after the date, seeded with the chosen date; its result
            // replaces the start and the label. Leaving it unchosen keeps the date-only value.
            UiUtils.selectTime(this, date, 15, time -> {
                startdatetimeTextView.setError(null);
                newEvent.setStartDate(time);
                startdatetimeTextView.setText(TimeUtils.format(time, "dd-MM-yyyy h:mm a", TimeZone.getDefault()));
            });
        });
    }

    public void onEndDate(View view) {

        // Falls back to now in UTC only to seed the picker; this local value is not written to
        // newEvent.
        Calendar startDate = newEvent.getStartDate();

        if (startDate == null) {
            startDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        }

        // Seed order for the end picker: the stored end, else the stored start, else now in UTC.
        // An end earlier than the start is raised to the start.
        Calendar endDate = newEvent.getEndDate();
        if (endDate == null) {
            endDate = newEvent.getStartDate();
        }
        if (endDate == null) {
            endDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        }

        if (endDate.getTimeInMillis() < startDate.getTimeInMillis()) {
            endDate = startDate;
        }

        // Unlike onStartDate, the start calendar is also passed to the date picker. The end then
        // follows the same date-then-time flow.
        UiUtils.selectDate(this, endDate, startDate, date -> {

            enddatetimeTextView.setError(null);
            newEvent.setEndDate(date);

            enddatetimeTextView.setText(TimeUtils.format(date, "dd-MM-yyyy h:mm a", TimeZone.getDefault()));

            UiUtils.selectTime(this, date, 15, time -> {
                enddatetimeTextView.setError(null);
                newEvent.setEndDate(time);
                enddatetimeTextView.setText(TimeUtils.format(time, "dd-MM-yyyy h:mm a", TimeZone.getDefault()));
            });
        });
    }

    public void onBack(View view) {
        finish();
    }

    public void onAddTicket(View view) {
        Ticket ticket = new Ticket();
        // Each added ticket gets the next counter value before the adapter receives it.
        ticket.setId(ticketsIncrement.incrementAndGet());
        ticketsAdapter.addItem(ticket);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue created in onCreate when the activity is destroyed.
        requestQueue.stop();
    }
}
