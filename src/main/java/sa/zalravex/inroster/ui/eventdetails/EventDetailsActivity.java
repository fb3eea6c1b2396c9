/*
 * Shows one event's details screen, filled from a serialized event passed in the launching intent
 * or, failing that, fetched from the server by id. Every view is populated by bindData from the
 * shared `event` field, so that field must be set before the click handlers that read it can run.
 * Like and attend actions post to one favorites endpoint through the shared request queue, record
 * success locally through LikeDao or AttendDao, and redraw their buttons from both the local
 * record and the server's flags. A successful attend leads through the permissions dispatcher to a
 * calendar insert, and returns from the calendar count toward a review prompt. A completed ticket
 * purchase returns an event id that triggers a fresh load.
 */
package sa.zalravex.inroster.ui.eventdetails;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.RuntimePermissions;

import sa.zalravex.inroster.R;
import sa.zalravex.inroster.ui.mytickets.MyTicketsActivity;
import sa.zalravex.inroster.dao.AccountDao;
import sa.zalravex.inroster.dao.AttendDao;
import sa.zalravex.inroster.dao.LikeDao;
import sa.zalravex.inroster.model.Roster;
import sa.zalravex.inroster.model.Status;
import sa.zalravex.inroster.ui.choosetickets.ChooseTicketsActivity;
import sa.zalravex.inroster.util.LogUtils;
import sa.zalravex.inroster.util.TimeUtils;
import sa.zalravex.inroster.util.UiUtils;
import sa.zalravex.inroster.util.Utils;

/**
 * The permissions library pairs this class with EventDetailsActivityPermissionsDispatcher, which
 * wraps pushEventToCalendar with a runtime check and routes the permission results back here.
 */
@RuntimePermissions
public class EventDetailsActivity extends AppCompatActivity {

    private static final String TAG = "EventDetailsActivity";
    /**
     * Created in onCreate before loadEvent can run, shared by the GET load and the three POST
     * actions, and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    /**
     * Description lines shown while collapsed; also the threshold for hiding "read more" and the
     * test onReadMore uses to tell collapsed from expanded.
     */
    private static final int COLLAPSED_MAX_LINES = 3;
    /**
     * Number of returns from the calendar before the review prompt appears; on the tenth return
     * the counter reaches 10, passes the >= test and is reset to start over.
     */
    private static final int ATTENDS_COUNT_FOR_REVIEW = 10;
    /**
     * The two request codes let onActivityResult tell a calendar return from a ticket purchase
     * return.
     */
    private static final int REQUEST_CODE_CALENDAR = 100;
    private static final int REQUEST_CODE_PAYTICKETS = 200;

    /**
     * Null until the intent JSON is parsed or loadEvent succeeds; replaced wholesale by each
     * successful load.
     */
    private Roster event;

    private ProgressBar progressBar;
    private NestedScrollView nestedscrollview;

    ImageView photoPreviewImageView;
    private ImageView likeImageView;
    TextView titleTextView;
    TextView eventTitleTextView;
    TextView categoryTextView;
    TextView addressTextView;
    private TextView timeTextView;
    private TextView dateTextView;
    private TextView reservationActionTextView;
    TextView eventDescriptionTextView;
    private View attendView;
    private TextView attendTextView;

    private ImageView socialsCallImageView;
    private ImageView socialsWebImageView;
    private ImageView socialsFbImageView;
    private ImageView  socialsInstagramImageView;
    private ImageView socialsTwitterImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestQueue = Volley.newRequestQueue(this);
        setContentView(R.layout.activity_eventdetails);

        // Both extras are read, but a non-empty JSON extra takes precedence and the id is then
        // ignored.
        String eventJson = getIntent().getStringExtra("extra_event");
        String eventId = getIntent().getStringExtra("extra_event_id");

        // init ui elements
        initUI();

        // When neither extra is non-empty, no data is bound and `event` stays null.
        if (!TextUtils.isEmpty(eventJson)) {
            LogUtils.LOGD(TAG, "Local event: " + eventJson);
            event = new Gson().fromJson(eventJson, Roster.class);
            bindData();
        } else if (!TextUtils.isEmpty(eventId)) {
            LogUtils.LOGD(TAG, "Load event by id: " + eventId);
            loadEvent(eventId);
        }
    }

    /**
     * Must run before bindData or loadEvent, since both use the view fields assigned here.
     */
    public void initUI() {
        progressBar = findViewById(R.id.eventdetails_progressbar);
        nestedscrollview = findViewById(R.id.eventdetails_nestedscrollview);

        titleTextView = findViewById(R.id.eventdetails_title);
        photoPreviewImageView = findViewById(R.id.eventdetails_photopreview);
        likeImageView = findViewById(R.id.eventdetails_like);
        eventTitleTextView = findViewById(R.id.eventdetails_eventtitle);
        categoryTextView = findViewById(R.id.eventdetails_category);
        addressTextView = findViewById(R.id.eventdetails_address);
        timeTextView = findViewById(R.id.eventdetails_time);
        dateTextView = findViewById(R.id.eventdetails_date);
        reservationActionTextView = findViewById(R.id.eventdetails_reservation_action);

        eventDescriptionTextView = findViewById(R.id.eventdetails_description);
        // Starting at the collapsed limit puts the description in its collapsed state before any
        // text is set.
        eventDescriptionTextView.setMaxLines(COLLAPSED_MAX_LINES);
        attendView = findViewById(R.id.eventdetails_attend);
        attendTextView = findViewById(R.id.eventdetails_attendtextview);

        socialsCallImageView = findViewById(R.id.eventdetails_socials_call);
        socialsWebImageView = findViewById(R.id.eventdetails_socials_web);
        socialsFbImageView = findViewById(R.id.eventdetails_socials_fb);
        socialsInstagramImageView = findViewById(R.id.eventdetails_socials_instagram);
        socialsTwitterImageView = findViewById(R.id.eventdetails_socials_twitter);
    }

    /**
     * Requires a non-null `event`; called from onCreate and from each successful load, so it can
     * run again after a ticket purchase and overwrites every view each time.
     */
    private void bindData() {
        titleTextView.setText(event.getTitle());
        Picasso.with(this).load(event.getImage()).into(photoPreviewImageView);
        toggleAttendButton();
        toggleLikeButton();
        setupReservationAction();

        // normalize time
        String startTime = TimeUtils.format(event.getStartDate(), "yyyy-MM-dd HH:mm:ss", "h:mm a", TimeUtils.DEFAULT_TIME_ZONE).replaceAll("\\s+", "");
        String  endTime = TimeUtils.format(event.getEndDate(), "yyyy-MM-dd HH:mm:ss", "h:mm a", TimeUtils.DEFAULT_TIME_ZONE).replaceAll("\\s+", "");
        String timeStr = startTime;
        if (!startTime.equals(endTime)) {
            timeStr = String.format("%s - %s", startTime, endTime);
        }
        timeTextView.setText(timeStr);

        // Dates are compared as "dd MMM" text only, so "05 Mar" and "07 Mar" give "05 Mar - 07
        // Mar", while equal texts show a single date.
        String startDate = TimeUtils.format(event.getStartDate(), "yyyy-MM-dd HH:mm:ss", "dd MMM", TimeUtils.DEFAULT_TIME_ZONE);
        String endDate = TimeUtils.format(event.getEndDate(), "yyyy-MM-dd HH:mm:ss", "dd MMM", TimeUtils.DEFAULT_TIME_ZONE);
        String dateStr = startDate;
        if (!startDate.equals(endDate)) {
            dateStr = String.format("%s - %s", startDate, endDate);
        }
        dateTextView.setText(dateStr);

        eventTitleTextView.setText(event.getTitle());
        categoryTextView.setText(event.getInterest().getName());

        String addressStr = event.getAddress();
        // When a governorate is present it prefixes the street address as "Name, address";
        // otherwise the bare address is shown.
        if (event.getGovernorate() != null) {
            addressStr = String.format("%s, %s", event.getGovernorate().getName(), event.getAddress());
        }
        addressTextView.setText(addressStr);
        // The description is HTML, so it is rendered through Html.fromHtml instead of shown as raw
        // markup.
        eventDescriptionTextView.setText(Html.fromHtml(event.getDescription()));

        // hide "read more" if the description fits in the collapsed lines
        eventDescriptionTextView.post(() -> {
            int lineCount = eventDescriptionTextView.getLineCount();
            if (lineCount <= COLLAPSED_MAX_LINES) {
                findViewById(R.id.eventdetails_readmore).setVisibility(View.GONE);
            }
        });

        // load map if coordinates exist
        if (!TextUtils.isEmpty(event.getLatitude()) && !TextUtils.isEmpty(event.getLongitude())) {
            findViewById(R.id.eventdetails_map_container).setVisibility(View.VISIBLE);

            SupportMapFragment mapFragment = SupportMapFragment.newInstance();
            // replace swaps out any map fragment from an earlier bind, and commitAllowingStateLoss
            // lets the commit go through even when this runs from a network callback after state
            // was saved.
            getSupportFragmentManager().beginTransaction().replace(R.id.eventdetails_map_container, mapFragment).commitAllowingStateLoss();

            mapFragment.getMapAsync(map -> {
                LatLng loc = new LatLng(Double.parseDouble(event.getLatitude()), Double.parseDouble(event.getLongitude()));
                map.addMarker(new MarkerOptions().position(loc));
                // Zoom level 12 centres the camera on the single marker.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(loc, 12));
            });
        }

        // enable/disable socials buttons
        socialsCallImageView.setEnabled(!TextUtils.isEmpty(event.getConnectingPhone()));
        socialsWebImageView.setEnabled(!TextUtils.isEmpty(event.getWebsite()));
        socialsFbImageView.setEnabled(!TextUtils.isEmpty(event.getFacebook()));
        socialsInstagramImageView.setEnabled(!TextUtils.isEmpty(event.getInstagram()));
        socialsTwitterImageView.setEnabled(!TextUtils.isEmpty(event.getTwitter()));
    }

    /**
     * Hides the content and shows the spinner while the request is in flight. The id is
     * URL-encoded into the path. Volley delivers both callbacks on the main thread, so they can
     * touch views directly.
     */
    private void loadEvent(String eventId) {
        nestedscrollview.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        StringRequest postRequest = new StringRequest(Request.Method.GET, String.format("https://www.eventportal.example/public/api/events/%s", Uri.encode(eventId)),
                response -> {
                    nestedscrollview.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);

                    LogUtils.LOGD(TAG, "response: " + response);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        final String status = jsonObject.getString("status");

                        // A status of "1" replaces `event` with the parsed "data" object and
                        // rebinds. A status of "0" shows an error toast. Any other value only
                        // reveals the content.
                        if(status.equals("1")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            event = new Gson().fromJson(data.toString(), Roster.class);
                            bindData();
                        }

                        if(status.equals("0")) {
                            Toast.makeText(EventDetailsActivity.this, R.string.all_somethingwentwrong, Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException ex) {
                        LogUtils.LOGD(TAG, ex.toString());
                        Toast.makeText(EventDetailsActivity.this, R.string.all_somethingwentwrong, Toast.LENGTH_SHORT).show();
                    }

                }, error -> {
                    progressBar.setVisibility(View.GONE);

                    // error
                    LogUtils.LOGD(TAG, error.toString());
                    Toast.makeText(EventDetailsActivity.this, R.string.all_somethingwentwrong, Toast.LENGTH_SHORT).show();
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }

        };

        requestQueue.add(postRequest);
    }

    /**
     * Picks label, icon and click action by comparing the event's status string with Status
     * constant names. External opens the payment link, Internal opens ticket selection for a
     * result, and Reserved dials the event phone. Any other status keeps the empty title, the free
     * icon and the "Free" toast.
     */
    private void setupReservationAction() {
        int titleResId = R.string.all_empty;
        int iconResId = R.drawable.ic_free_24dp;
        View.OnClickListener listener = v -> Toast.makeText(EventDetailsActivity.this, "Free", Toast.LENGTH_SHORT).show();

        if (Status.External.name().equals(event.getStatus())) {
            titleResId = R.string.eventdetails_visitwebsite;
            iconResId = R.drawable.ic_web2_24dp;
            listener = v -> {

                String url = Utils.normalizeUrl(event.getPaymentLink());

                // A link that fails URLUtil validation is reported and no view intent is sent.
                if (!URLUtil.isValidUrl(url)) {
                    Toast.makeText(EventDetailsActivity.this, "Invalid URL: " + url, Toast.LENGTH_LONG).show();
                    return;
                }

                startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));
            };
        } else
            if (Status.Internal.name().equals(event.getStatus())) {
            titleResId = R.string.eventdetails_buytickets;
            iconResId = R.drawable.ic_tickets_24dp;
            listener = v -> {
                Intent intent = new Intent(EventDetailsActivity.this, ChooseTicketsActivity.class);
                // The event travels as JSON, the same form onCreate accepts.
                intent.putExtra("extra_event", new Gson().toJson(event));
                startActivityForResult(intent, REQUEST_CODE_PAYTICKETS);
            };
        } else
            if (Status.Reserved.name().equals(event.getStatus())) {
            titleResId = R.string.eventdetails_calltoreserve;
            iconResId = R.drawable.ic_phone2_24dp;
            // ACTION_VIEW on a tel: URI opens the dialer prefilled, so no call permission is
            // needed.
            listener = v -> startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("tel:" + event.getPhone())));
        }

        reservationActionTextView.setText(titleResId);
        Drawable icon = ContextCompat.getDrawable(this, iconResId);
        reservationActionTextView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);

        // For Free the action is made INVISIBLE, so it keeps its space while the free label is
        // shown in its place.
        if (Status.Free.name().equals(event.getStatus())) {
            reservationActionTextView.setVisibility(View.INVISIBLE);
            findViewById(R.id.eventdetails_reservation_free).setVisibility(View.VISIBLE);
        }

        reservationActionTextView.setOnClickListener(listener);
    }

    /**
     * The heart is filled when either a local like exists for the current account or the server
     * marked the event favorite (favorite == 1); otherwise the outline icon is tinted gray.
     */
    private void toggleLikeButton() {
        boolean isExist = LikeDao.isExists(EventDetailsActivity.this, event, AccountDao.getAccountId(EventDetailsActivity.this));
        boolean isFav = isExist || event.getFavorite() == 1;
        Drawable icon = ContextCompat.getDrawable(EventDetailsActivity.this, isFav ? R.drawable.ic_heart_24dp : R.drawable.ic_heart_outline_24dp);
        if(!isFav) {
            DrawableCompat.setTint(DrawableCompat.wrap(icon), Color.GRAY);
        }
        likeImageView.setImageDrawable(icon);
    }

    /**
     * The event counts as picked when a local attend record exists for the account or the server
     * sent attend == 1.
     */
    private void toggleAttendButton() {
        // disable attend button if the event is picked
        boolean isPicked = AttendDao.isExists(this, event, AccountDao.getAccountId(this)) || event.getAttend() == 1;
        // A picked event gets a grey background, no text, a done icon and a disabled button. An
        // unpicked one gets the gradient, the attend label and no icon.
        if (isPicked) {
            attendView.setBackgroundColor(getResources().getColor(R.color.grey));
            attendTextView.setText("");
            attendTextView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.ic_done_24dp), null, null, null);
            attendView.setEnabled(false);
        } else {
            attendView.setBackground(ContextCompat.getDrawable(this, R.drawable.all_background_gradient));
            attendTextView.setText(R.string.eventdetails_attend);
            attendTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * Sends an "add" action of type "Favorite" as form fields. Only a status of "1" shows the
     * success dialog, stores the like locally and redraws the heart; any other status, bad JSON or
     * a network error shows a toast.
     */
    private void addToFavourite() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.eventportal.example/public/api/user-favorite",
                response -> {
                    // response
                    LogUtils.LOGD(TAG, "response: " + response);

                    try {
                        JSONObject ob = new JSONObject(response);
                        final String status = ob.getString("status");

                        if (status.equals("1")) { // successfully add
                            new SweetAlertDialog(EventDetailsActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                    .setTitleText(getResources().getString(R.string.all_success))
                                    .setContentText(getResources().getString(R.string.eventdetails_eventaddedtofavorite))
                                    .show();

                            // store the like locally
                            LikeDao.addLike(EventDetailsActivity.this, event, AccountDao.getAccountId(EventDetailsActivity.this));
                            toggleLikeButton();
                        } else {
                            Toast.makeText(EventDetailsActivity.this, R.string.all_somethingwentwrong, Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException ex) {
                        LogUtils.LOGD(TAG, ex.toString());
                        Toast.makeText(EventDetailsActivity.this, R.string.all_somethingwentwrong, Toast.LENGTH_SHORT).show();
                    }
                }, error -> {
                    // error
                    LogUtils.LOGD(TAG, error.toString());
                    Toast.makeText(EventDetailsActivity.this, R.string.all_somethingwentwrong, Toast.LENGTH_SHORT).show();
        }) {

            // Volley calls getParams when it builds the request body, so the token and event id
            // are read at send time, not when the request object is created.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", AccountDao.getAccountToken(EventDetailsActivity.this));
                params.put("action", "add");
                params.put("type", "Favorite");
                params.put("event_id", event.getId());
                return params;
            }

        };

        requestQueue.add(postRequest);
    }

    /**
     * On a status of "1" both the local like record and the event's favorite flag are cleared.
     * toggleLikeButton ORs the two, so clearing just one would leave the heart filled.
     */
    private void removeFromFavourite(){
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.eventportal.example/public/api/user-favorite",
                response -> {
                    // response
                    LogUtils.LOGD(TAG, "response: " + response);
                    try {
                        JSONObject ob = new JSONObject(response);
                        final String status = ob.getString("status");

                        if (status.equals("1")) { // successfully removed
                            Toast.makeText(EventDetailsActivity.this, R.string.eventdetails_eventremovedfromfavorite, Toast.LENGTH_SHORT).show();
                            LikeDao.removeLike(EventDetailsActivity.this, event, AccountDao.getAccountId(EventDetailsActivity.this));
                            event.setFavorite(0);
                            toggleLikeButton();
                        } else {
                            Toast.makeText(EventDetailsActivity.this, R.string.all_somethingwentwrong, Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException ex) {
                        LogUtils.LOGD(TAG, ex.getMessage());
                        Toast.makeText(EventDetailsActivity.this, R.string.all_somethingwentwrong, Toast.LENGTH_SHORT).show();
                    }
                }, error -> {
                    // error
                    LogUtils.LOGD(TAG, error.getMessage());
                    Toast.makeText(EventDetailsActivity.this, R.string.all_somethingwentwrong, Toast.LENGTH_SHORT).show();
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", AccountDao.getAccountToken(EventDetailsActivity.this));
                params.put("action", "remove");
                params.put("type", "Favorite");
                params.put("event_id", event.getId());
                return params;
            }

        };

        requestQueue.add(postRequest);
    }

    /**
     * Shows a dialog that back and outside taps cannot close, so its cancel button is the way out.
     * Confirming opens MyTicketsActivity with this event's id under the "eventIdd" extra.
     */
    public void toGetTickets(final Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.ticket_pup);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final TextView filePathTxt = (TextView) dialog.findViewById(R.id.txt_file_path);
        final TextView des = (TextView) dialog.findViewById(R.id.des);

        final LinearLayout ok = (LinearLayout) dialog.findViewById(R.id.okLin);
        // if confirm button is clicked, open the tickets screen
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EventDetailsActivity.this, MyTicketsActivity.class);
                intent.putExtra("eventIdd", event.getId());
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        });

        final LinearLayout cancel = (LinearLayout) dialog.findViewById(R.id.canelLin);
        // if decline button is clicked, close the custom dialog
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close dialog
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Confirmation step before removal. Confirming sends the removal request and dismisses the
     * dialog at once, without waiting for the server's reply.
     */
    public void removeFavourites(final Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.remove_from_fav);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final TextView filePathTxt = (TextView) dialog.findViewById(R.id.txt_file_path);
        final TextView des = (TextView) dialog.findViewById(R.id.des);

        final LinearLayout ok = (LinearLayout) dialog.findViewById(R.id.okLin);
        // if confirm button is clicked, remove from favourites and close the dialog
        ok.setOnClickListener(v -> {
            removeFromFavourite();
            dialog.dismiss();
        });

        final LinearLayout cancel = (LinearLayout) dialog.findViewById(R.id.canelLin);
        // if decline button is clicked, close the custom dialog
        cancel.setOnClickListener(v -> {
            // Close dialog
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Callers go through the dispatcher's pushEventToCalendarWithPermissionCheck so both calendar
     * permissions are granted first. The description is converted from HTML to plain text. The
     * daily RRULE with UNTIL set to the end date's yyyyMMdd day repeats the entry each day up to
     * that day.
     */
    @NeedsPermission({ Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR })
    public void pushEventToCalendar() {
        long startMillis = TimeUtils.toCalendar(event.getStartDate(), "yyyy-MM-dd HH:mm:ss").getTimeInMillis();
        long endMillis = TimeUtils.toCalendar(event.getEndDate(), "yyyy-MM-dd HH:mm:ss").getTimeInMillis();
        String until = TimeUtils.format(event.getEndDate(), "yyyy-MM-dd HH:mm:ss", "yyyyMMdd");

        Intent calendarIntent = new Intent(Intent.ACTION_INSERT);
        calendarIntent.setType("vnd.android.cursor.item/event");
        calendarIntent.putExtra(CalendarContract.Events.TITLE, event.getTitle());
        calendarIntent.putExtra(CalendarContract.Events.DESCRIPTION, Html.fromHtml(event.getDescription()).toString());
        calendarIntent.putExtra(CalendarContract.Events.RRULE, "FREQ=DAILY;UNTIL=" + until);
        calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startMillis);
        calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endMillis);
        calendarIntent.putExtra(CalendarContract.Events.ALL_DAY, false);
        calendarIntent.putExtra(CalendarContract.Events.EVENT_LOCATION, event.getAddress());
        // Started for a result so the return can drive the attend counter in onActivityResult.
        startActivityForResult(calendarIntent, REQUEST_CODE_CALENDAR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // returned from the calendar
        if (REQUEST_CODE_CALENDAR == requestCode) {
            AttendDao.increaseAttendCounter(this);

            // ask user to review the app
            if (AttendDao.getAttendCounter(this) >= ATTENDS_COUNT_FOR_REVIEW) {
                // Resetting before showing the prompt means it appears again only after another
                // ten returns.
                AttendDao.resetAttendCounter(this);

                new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText(getResources().getString(R.string.eventdetails_appreview))
                        .setContentText("If you are enjoying InRoster App; give us the rate we deserve")
                        .setConfirmText("REVIEW")
                        .setConfirmClickListener(sweetAlertDialog -> {

                            sweetAlertDialog.dismiss();

                            String appPackageName = getPackageName();

                            try {
                                // The market: scheme opens a store app. If none can handle it,
                                // ActivityNotFoundException is caught and the store's web page
                                // opens instead.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (android.content.ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }

                        }).show();
            }

        }

        // Only a RESULT_OK ticket purchase acts here. The view scrolls back to the top, then the
        // event is reloaded when an id is returned so the screen reflects the purchase.
        if (requestCode == REQUEST_CODE_PAYTICKETS && resultCode == RESULT_OK) {
            nestedscrollview.scrollTo(0, 0);

            if (!TextUtils.isEmpty(data.getStringExtra("extra_event_id"))) {
                loadEvent(data.getStringExtra("extra_event_id"));
            }
        }
    }

    /**
     * This handler and the other public (View) methods below have the signature an android:onClick
     * layout attribute calls.
     */
    public void onBack(View view) {
        finish();
    }

    public void onShare(View view) {
        // Shares the current `event` through Utils.
        Utils.shareEvent(this, event);
    }

    /**
     * The label is chosen before toggling. While the max lines equal the collapsed limit the text
     * is about to expand, so the label becomes "less"; otherwise it becomes "read more". UiUtils
     * then flips the expansion.
     */
    public void onReadMore(View view) {
        int titleResId = eventDescriptionTextView.getMaxLines() == COLLAPSED_MAX_LINES ? R.string.eventdetails_less : R.string.eventdetails_readmore;
        ((TextView)findViewById(R.id.eventdetails_readmore)).setText(titleResId);
        UiUtils.textViewExpansion(eventDescriptionTextView, COLLAPSED_MAX_LINES);
    }

    /**
     * Users without a stored account are sent to the non-registered flow and no request is made.
     * Otherwise an "add" action of type "Attend" is posted.
     */
    public void onAttend(View view) {

        // check if user is not registered then open login activity
        if (!AccountDao.isExists(this)) {
            Utils.startActivityForNonRegisteredUsers(this);
            return;
        }

        // Request a string response from the provided URL.
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.eventportal.example/public/api/user-favorite",
                response -> {
                    // response
                    LogUtils.LOGD(TAG, "response: " + response);

                    try {
                        JSONObject ob = new JSONObject(response);
                        final String status = ob.getString("status");

                        if (status.equals("1")) {
                            // The dialog, the local attend record and the button redraw all sit
                            // behind this check, so a reply arriving while the activity is
                            // finishing records nothing locally.
                            if (!isFinishing()) {
                                new SweetAlertDialog(EventDetailsActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                        .setTitleText(getResources().getString(R.string.all_success))
                                        .setContentText(getResources().getString(R.string.eventdetails_eventtopickedvents))
                                        .setConfirmClickListener(sweetAlertDialog -> {
                                            sweetAlertDialog.dismiss();
                                            // Confirming the success dialog is the path into the
                                            // calendar insert, through the permission check.
                                            EventDetailsActivityPermissionsDispatcher.pushEventToCalendarWithPermissionCheck(EventDetailsActivity.this);
                                        })
                                        .show();

                                // store the attendance locally
                                AttendDao.addAttend(EventDetailsActivity.this, event, AccountDao.getAccountId(EventDetailsActivity.this));
                                toggleAttendButton();
                            }
                        } else {
                            Toast.makeText(EventDetailsActivity.this, R.string.all_somethingwentwrong, Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException ex) {
                        LogUtils.LOGD(TAG, ex.getMessage());
                        Toast.makeText(EventDetailsActivity.this, R.string.all_somethingwentwrong, Toast.LENGTH_SHORT).show();
                    }
                }, error -> {
                    // error
                    error.printStackTrace();
                    Toast.makeText(EventDetailsActivity.this, R.string.all_somethingwentwrong, Toast.LENGTH_SHORT).show();
            }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<String, String>();
                params.put("token", AccountDao.getAccountToken(EventDetailsActivity.this));
                params.put("action", "add");
                params.put("type", "Attend");
                params.put("event_id", event.getId());
                return params;
            }

        };

        requestQueue.add(postRequest);
    }

    /**
     * Invoked by the dispatcher when a calendar permission was denied with "never ask again"; the
     * dialog's one button opens the app settings.
     */
    @OnNeverAskAgain({ Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR})
    void showNeverAskForCalendar() {
        new AlertDialog.Builder(this).setMessage(R.string.dialog_ask_permissions_message).setPositiveButton(R.string.all_settings,
                (dialog, which) -> Utils.goToSettings(EventDetailsActivity.this)).show();
    }

    /**
     * Forwarding lets the dispatcher run pushEventToCalendar once granted or the never-ask handler
     * once refused.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to generated function
        EventDetailsActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Users without a stored account are sent to the non-registered flow, like onAttend.
     */
    public void onLike(View view) {

        // check if user is not registered then open login activity
        if (!AccountDao.isExists(this)) {
            Utils.startActivityForNonRegisteredUsers(this);
            return;
        }

        // Add or remove is decided as toggleLikeButton draws the heart: the local like record or the server favorite flag.
        boolean isExist = LikeDao.isExists(EventDetailsActivity.this, event, AccountDao.getAccountId(EventDetailsActivity.this)) || event.getFavorite() == 1;

        // Removal goes through a confirmation dialog first, while adding posts straight away.
        if (isExist) {
            removeFavourites(EventDetailsActivity.this);
        } else {
            addToFavourite();
        }
    }

    /**
     * Maps the tapped button's id to the matching contact field. An id outside these five cases
     * leaves url null and nothing is started.
     */
    public void onSocial(View view) {
        String url = null;

        switch (view.getId()) {
            case R.id.eventdetails_socials_call:
                url = event.getConnectingPhone();
                break;
            case R.id.eventdetails_socials_web:
                url = event.getWebsite();
                break;
            case R.id.eventdetails_socials_fb:
                url = event.getFacebook();
                break;
            case R.id.eventdetails_socials_instagram:
                url = event.getInstagram();
                break;
            case R.id.eventdetails_socials_twitter:
                url = event.getTwitter();
                break;
        }

        if (url != null) {
            // Web links go through Utils.normalizeUrl, but the call button then replaces that URI
            // with tel: plus the raw phone value.
            Uri uri = Uri.parse(Utils.normalizeUrl(url));

            if (view.getId() == R.id.eventdetails_socials_call) {
                uri = Uri.parse("tel:" + url);
            }

            startActivity(new Intent(Intent.ACTION_VIEW).setData(uri));
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatchers so queued requests are not sent for a screen
        // that no longer exists.
        requestQueue.stop();
    }
}
