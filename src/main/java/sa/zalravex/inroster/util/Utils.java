package sa.zalravex.inroster.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import sa.zalravex.inroster.R;
import sa.zalravex.inroster.activity.BoardActivity;
import sa.zalravex.inroster.model.MyNotification;
import sa.zalravex.inroster.model.Roster;
import sa.zalravex.inroster.ui.eventdetails.EventDetailsActivity;

/**
 * Collection of utility methods
 */
public class Utils {
    private static final String TAG = "Utils";

    /**
     * Convert a dps value to pixels
     *
     * @param context
     * @param dps     value in dps to be converted
     * @return
     */
    public static float dpToPixel(Context context, float dps) {
        // The scale is densityDpi divided by 160; on a 480 dpi screen 10 dp becomes 30 px.
        return dps * (context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Convert a pixels value to dps
     *
     * @param context
     * @param px      value in pixels to be converted
     * @return
     */
    public static float pixelsToDp(Context context, float px) {
        return px / (context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Get start index inclusive and end index exclusive of the given word found in the given mainString
     *
     * @param mainString main string that holds given word
     * @param word       word to search for inside given mainString
     * @return Starting index inclusive and end index exclusive of the given word found in the given mainString
     */
    public static Pair<Integer, Integer> getWordPosition(String mainString, String word) {
        int startIndex = mainString.indexOf(word);
        // When the word is missing, startIndex is -1 and the returned pair is (-1, word.length() -
        // 1).
        int endIndex = startIndex + word.length();
        return Pair.create(startIndex, endIndex);
    }

    /**
     * Resize the given bitmap to the wanted size while keeping the aspect ratio
     *
     * @param bitmap
     * @param resizeValue
     * @return
     */
    public static Bitmap getResizedBitmap(Bitmap bitmap, int resizeValue) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float bitmapRatio = (float) width / (float) height;
        // The longer side is set to resizeValue; a 2000x1000 image with a value of 500 becomes
        // 500x250. Square images take the else branch.
        if (bitmapRatio > 1) {
            width = resizeValue;
            height = (int) (width / bitmapRatio);
        } else {
            height = resizeValue;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network that is only connecting also counts as online.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Save the drawing of the given view as a JPEG image in the public pictures directory
     *
     * @param context
     * @param view
     * @return path of the saved image, or null if it could not be saved
     */
    public static String saveViewAsImage(Context context, View view) {
        String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        // The drawing cache stays enabled after this call, and getDrawingCache returns null if the
        // view has not been laid out or is too large for it; then nothing is saved.
        view.setDrawingCacheEnabled(true);
        Bitmap bitmapView = view.getDrawingCache();
        if (bitmapView == null) {
            Toast.makeText(context, R.string.all_somethingwentwrong, Toast.LENGTH_SHORT).show();
            return null;
        }

        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");

        String fileName = String.format("IMG_%s.jpg", formatter.format(new Date()));
        File cacheDir = new File(root);

        // mkdirs is tried only when the directory is missing; if creation fails, null is returned.
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            LogUtils.LOGD(TAG, "Unable to post external cache directory");
            return null;
        }

        String savedImageFilePath = cacheDir + File.separator + fileName;

        try {
            FileOutputStream outstr = new FileOutputStream(savedImageFilePath);
            // JPEG quality is 95 out of 100.
            bitmapView.compress(Bitmap.CompressFormat.JPEG, 95, outstr);
            outstr.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            Toast.makeText(context, R.string.all_somethingwentwrong, Toast.LENGTH_SHORT).show();
            return null;
        }

        return savedImageFilePath;
    }

    public static Intent getRelatedIntent(Context context, Bundle bundle) {
        return getRelatedIntent(context, bundleToMap(bundle));
    }

    public static Intent getRelatedIntent(Context context, Map<String, String> data) {
        // Notification linking to open specific URL, so open it in web browser
        if (data.containsKey("link")) {
            LogUtils.LOGD(TAG, "Notification to open URL");
            String urlString = normalizeUrl(data.get("link"));
            if (URLUtil.isValidUrl(urlString)) {
                return new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
            }
        }
        // Notification linking to open event details screen, open it natively inside app
        if (data.containsKey("event_id")) {
            LogUtils.LOGD(TAG, "Notification to open event details screen");
            Intent intent = new Intent(context, EventDetailsActivity.class);
            intent.putExtra("extra_event_id", data.get("event_id"));
            return intent;
        }
        return null;
    }

    public static Intent getRelatedIntent(Context context, MyNotification notification) {
        // Notification linking to open specific URL, so open it in web browser
        if (!TextUtils.isEmpty(notification.getLink())) {
            LogUtils.LOGD(TAG, "Notification to open URL");
            String urlString = normalizeUrl(notification.getLink());
            if (URLUtil.isValidUrl(urlString)) {
                return new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
            }
        }
        // Notification linking to open event details screen, open it natively inside app
        if (!TextUtils.isEmpty(notification.getEventId())) {
            LogUtils.LOGD(TAG, "Notification to open event details screen");
            Intent intent = new Intent(context, EventDetailsActivity.class);
            intent.putExtra("extra_event_id", notification.getEventId());
            return intent;
        }
        return null;
    }

    public static String normalizeUrl(String url) {
        // A null or empty input is returned as it is.
        if (TextUtils.isEmpty(url)) return url;
        for (String schemes : new String[]{"http://", "https://"}) {
            if (url.startsWith(schemes)) return url;
        }
        return String.format("http://%s", url);
    }

    /**
     * Open board screen with the bottom drawer shown, for users who are not registered
     */
    public static void startActivityForNonRegisteredUsers(Context context) {
        Intent intent = new Intent(context, BoardActivity.class);
        intent.putExtra("extra_show_bottom_drawer", true);
        context.startActivity(intent);
    }

    /**
     * Share the event as text, through the chooser
     */
    public static void shareEvent(Context context, Roster event) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, event.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, String.format("Don’t miss \"%s\" Event from InRoster Application. For further details, download the Application through: www.eventportal.example/download & get connected with the latest events happening in Town", event.getTitle()));
        context.startActivity(Intent.createChooser(intent, "Share"));
    }

    /**
     * A method to natively access the settings of the Application
     *
     * @param context
     */
    public static void goToSettings(Context context) {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(i);
    }

    /**
     * Convert {@link Bundle} to {@link Map}
     *
     * @param bundle to be converted
     * @return
     */
    public static Map<String, String> bundleToMap(Bundle bundle) {
        Map<String, String> m = new HashMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                // getString returns null for values that are not strings, so those keys map to
                // null.
                m.put(key, bundle.getString(key));
            }
        }
        return m;
    }
}
