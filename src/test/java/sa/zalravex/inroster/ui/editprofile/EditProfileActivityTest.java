/*
 * Checks the edit-profile screen from both ends. open stores an out-of-date local copy of a new
 * account and waits until the screen shows the server's version instead. The first test then fills
 * the form, answers the date picker and the image picker, saves, and reads the result back from
 * the profile screen and from the picture the server serves. The second test covers the Required
 * errors for name and e-mail, and the server refusing an e-mail that another account already uses.
 */
package sa.zalravex.inroster.ui.editprofile;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gun0912.tedpicker.ImagePickerActivity;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import sa.zalravex.inroster.AppTest;
import sa.zalravex.inroster.R;
import sa.zalravex.inroster.dao.AccountDao;
import sa.zalravex.inroster.model.Account;
import sa.zalravex.inroster.ui.profile.ProfileActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EditProfileActivityTest extends AppTest {

    /**
     * Assumes the view is a TextView; other views fail with a ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * findViewsWithText matches text case-insensitively and by containment, so the first view
     * whose text contains Save is the one clicked.
     */
    private static void save(Activity activity) {
        ArrayList<View> save = new ArrayList<>();
        // Searching from the decor view also finds a Save item outside the content layout.
        activity.getWindow().getDecorView().findViewsWithText(save, "Save", View.FIND_VIEWS_WITH_TEXT);
        save.get(0).performClick();
    }

    /** The device holds an older copy of the account; the screen shows it refreshed from get-profile. */
    private EditProfileActivity open() {
        // A fresh e-mail each time keeps the sign-up from clashing with accounts that earlier
        // tests made.
        String json = backend.signUp("Server Name", newEmail(), "secret12");
        // The server's JSON is edited before it is stored: the name is changed and a birth date is
        // set where the server has null. A screen that showed the local copy would therefore
        // differ in both fields.
        AccountDao.setAccount(app, new Gson().fromJson(json.replace("Server Name", "Stale Name")
                .replace("\"dateOfBirth\":null", "\"dateOfBirth\":\"1980-01-01\""), Account.class));
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        // The server name appearing shows the screen replaced the stale copy with the fetched one.
        waitFor(() -> text(edit, R.id.editprofile_username).equals("Server Name"));
        return edit;
    }

    /**
     * Native graphics mode makes the PNG below a real encoding, so the served picture can be
     * decoded and its colour checked at the end.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editedProfileWithBirthdayAndPhotoIsSavedAndShownByTheProfile() throws Exception {
        // The picture file goes to the public pictures folder for the image picker to list; mkdirs
        // covers a folder that does not exist yet.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // A plain red 800 by 600 picture, so any pixel near the middle of the served copy should
        // be red.
        Bitmap picture = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "me.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Storage and camera permissions are granted before the screen opens, so the picker starts
        // without asking.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

        // The new e-mail is made after open, so it differs from the one the account signed up
        // with.
        EditProfileActivity edit = open();
        String email = newEmail();
        ((EditText) edit.findViewById(R.id.editprofile_username)).setText("Edited Name");
        ((EditText) edit.findViewById(R.id.editprofile_email)).setText(email);
        ((EditText) edit.findViewById(R.id.editprofile_phone)).setText("+96170123456");
        // Selects the male gender, which the profile screen must show as Male.
        edit.findViewById(R.id.editprofile_gender_male).performClick();

        // The click shows the date picker as a dialog fragment.
        edit.findViewById(R.id.editprofile_birthday).performClick();
        // Idling commits the fragment transaction, without which findFragmentByTag returns null.
        ShadowLooper.idleMainLooper();
        DatePickerDialog datePicker = (DatePickerDialog) edit.getFragmentManager().findFragmentByTag("DatePickerDialog");
        // Selecting a day only marks it inside the picker; the OK button hands it to the screen.
        datePicker.onDayOfMonthSelected(1990, Calendar.MAY, 17);
        datePicker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        // The screen writes the chosen date as day, month name and year.
        assertEquals("17 May 1990", text(edit, R.id.editprofile_birthday));

        // The photo control starts the picker activity for a result, which the shadow records.
        edit.findViewById(R.id.editprofile_photopreview_picker).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        // The picker is built from the same intent, so it opens as the app asked.
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, pick.intent).setup().get();
        // The picker's layout is reached by child position: index 1 is the picture list and index
        // 2 the control that confirms the choice.
        ViewGroup pickerLayout = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView pictureList = (ListView) pickerLayout.getChildAt(1);
        // Item 0 is checked, and the only picture the test writes is the one saved above.
        shadowOf(pictureList).performItemClick(0);
        pickerLayout.getChildAt(2).performClick();
        // The picker's result is fed back to the edit screen as onActivityResult would deliver it.
        shadowOf(edit).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // The save button sends the form; the wait ends once the screen is finishing, which
        // happens after a save that the server accepts.
        save(edit);
        waitFor(edit::isFinishing);

        // A new profile screen shows the account after the save.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The e-mail is polled, because the profile fills in after the account is fetched.
        waitFor(() -> text(profile, R.id.myprofile_email_value).equals(email));
        assertEquals("Edited Name", text(profile, R.id.myprofile_username_value));
        assertEquals("+96170123456", text(profile, R.id.myprofile_phone_value));
        assertEquals("17 May 1990", text(profile, R.id.myprofile_birthday_value));
        assertEquals("Male", text(profile, R.id.myprofile_gender_value));
        // the picked picture is what the server serves as the profile's picture
        try (InputStream in = new URL(AccountDao.getAccount(app).getImage()).openStream()) {
            // The image address stored on the account is opened and decoded, so the check is on
            // the bytes the server holds.
            Bitmap served = BitmapFactory.decodeStream(in);
            // The middle pixel only needs to be strongly red, with red above 200 and green and
            // blue below 60, so small colour shifts still pass.
            int pixel = served.getPixel(served.getWidth() / 2, served.getHeight() / 2);
            assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60);
        }
    }

    /**
     * Covers Required errors for blank name and blank e-mail, then a server refusal, and checks
     * that a refused save keeps the screen open and the stored e-mail unchanged.
     */
    @Test
    public void editProfileRequiresNameAndEmailAndShowsTheServersRefusalOfATakenEmail() {
        // Another account takes this e-mail first, so the server refuses it later.
        String taken = newEmail();
        backend.signUp("Other", taken, "secret12");
        EditProfileActivity edit = open();
        // the server's account has no birthday: the stale one is neither shown nor sent back
        assertEquals("Date of birth", text(edit, R.id.editprofile_birthday));
        // The stored e-mail is kept so the check at the end can show it survived the refused save.
        String own = AccountDao.getAccount(app).getEmail();
        EditText name = edit.findViewById(R.id.editprofile_username);
        EditText email = edit.findViewById(R.id.editprofile_email);
        // A blank name gives a Required error on the name field.
        name.setText("");
        save(edit);
        assertEquals("Required", name.getError().toString());
        // The name is refilled so that the next save gets past the name check to the e-mail check.
        name.setText("Name");
        email.setText("");
        save(edit);
        assertEquals("Required", email.getError().toString());

        // With both fields filled, the e-mail already in use goes to the server.
        email.setText(taken);
        save(edit);
        // The refusal shows the app's general error toast, which is polled for.
        waitFor(() -> edit.getString(R.string.all_somethingwentwrong).equals(ShadowToast.getTextOfLatestToast()));
        // A refused save leaves the screen open and keeps the device's stored e-mail as it was.
        assertFalse(edit.isFinishing());
        assertEquals(own, AccountDao.getAccount(app).getEmail());
    }
}
