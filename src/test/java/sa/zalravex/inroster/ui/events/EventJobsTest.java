/*
 * Exercises the event screens: the paged events list and its side drawer, search, filter, event
 * details with likes, attendance and each admission status, the account's favourite, attended and
 * created lists, and the create-event form. Screens are built with Robolectric and driven by
 * clicks. The helpers at the end wait for the first page of ten, scroll until a list stops
 * growing, click views by their text, answer the date and time pickers, and post forms straight to
 * the API to seed or read an account's data. Many checks rely on the backend's events being found
 * by title or id.
 */
package sa.zalravex.inroster.ui.events;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.CalendarContract;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.gun0912.tedpicker.ImagePickerActivity;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import sa.zalravex.inroster.AppTest;
import sa.zalravex.inroster.R;
import sa.zalravex.inroster.activity.BoardActivity;
import sa.zalravex.inroster.adapter.EventsAdapter;
import sa.zalravex.inroster.dao.AccountDao;
import sa.zalravex.inroster.dao.AttendDao;
import sa.zalravex.inroster.dao.LikeDao;
import sa.zalravex.inroster.model.Account;
import sa.zalravex.inroster.model.Filter;
import sa.zalravex.inroster.model.Interest;
import sa.zalravex.inroster.model.Location;
import sa.zalravex.inroster.model.Roster;
import sa.zalravex.inroster.model.Status;
import sa.zalravex.inroster.ui.about.AboutActivity;
import sa.zalravex.inroster.ui.choosetickets.ChooseTicketsActivity;
import sa.zalravex.inroster.ui.createevent.CreateEventActivity;
import sa.zalravex.inroster.ui.eventdetails.EventDetailsActivity;
import sa.zalravex.inroster.ui.favorites.FavoritesActivity;
import sa.zalravex.inroster.ui.feedback.FeedbackActivity;
import sa.zalravex.inroster.ui.filter.FilterActivity;
import sa.zalravex.inroster.ui.interests.InterestsActivity;
import sa.zalravex.inroster.ui.myevents.MyEventsActivity;
import sa.zalravex.inroster.ui.mytickets.MyTicketsActivity;
import sa.zalravex.inroster.ui.pickedevents.PickedEventsActivity;
import sa.zalravex.inroster.ui.profile.ProfileActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The event jobs: events list, drawer, search, filter, event details, the account's lists and create event. */
public class EventJobsTest extends AppTest {

    // ---- events list, drawer, search, filter ----

    @Test
    public void eventsListPagesToTheEndAndMarksTheAccountsLikedAndAttendedEvents() throws Exception {
        // A guest first: with nobody signed in, the marathon row shows no like mark.
        EventsActivity guest = start(EventsActivity.class);
        RecyclerView list = loaded(guest, R.id.recycleView);
        // row binds a fresh holder through the adapter, so any event's row can be checked without
        // scrolling; the data index is shifted past the header.
        assertEquals(data(list).get(0).getTitle(), ((TextView) row(list, 0).findViewById(R.id.item_event_title)).getText().toString());
        assertEquals(View.GONE, row(list, indexOf(list, "City Marathon")).findViewById(R.id.item_event_like).getVisibility());
        // Paging stops when a scroll brings no more items.
        scrollToLastPage(list);
        // The list must outgrow the first page of ten and reach an event that is further down.
        assertTrue(data(list).size() > 10 && new Gson().toJson(data(list)).contains("Mountain Bike Tour"));
        // Equal sizes mean no event id repeats, which would show a page was loaded twice.
        assertEquals(data(list).size(), distinct(list));

        // The account likes event 2 and attends event 5 on the server, so a list started
        // afterwards must show both marks.
        Account account = signIn();
        post("user-favorite", "token", account.getToken(), "action", "add", "type", "Favorite", "event_id", "2");
        post("user-favorite", "token", account.getToken(), "action", "add", "type", "Attend", "event_id", "5");
        // A fresh screen is started so its first load happens after the server holds the like and
        // the attendance.
        RecyclerView own = loaded(start(EventsActivity.class), R.id.recycleView);
        View marathon = row(own, indexOf(own, "City Marathon"));
        View meetup = row(own, indexOf(own, "Tech Meetup"));
        assertEquals(View.VISIBLE, marathon.findViewById(R.id.item_event_like).getVisibility());
        assertEquals(View.VISIBLE, meetup.findViewById(R.id.item_event_attend).getVisibility());
    }

    @Test
    public void drawerOpensEachScreenAndSendsGuestsToTheBoard() {
        // Parallel arrays: the i-th drawer entry must open the i-th screen once signed in.
        int[] entries = {R.id.myProfileLin, R.id.createEventLin, R.id.myEventLin, R.id.myTicketLin, R.id.interestLin,
                R.id.pickedEventLin, R.id.favouritEventLin, R.id.feedbackLin};
        Class<?>[] screens = {ProfileActivity.class, CreateEventActivity.class, MyEventsActivity.class, MyTicketsActivity.class,
                InterestsActivity.class, PickedEventsActivity.class, FavoritesActivity.class, FeedbackActivity.class};
        EventsActivity events = start(EventsActivity.class);
        // The menu button opens the drawer.
        events.findViewById(R.id.menu).performClick();
        // settleDrawer advances the drawer's slide.
        settleDrawer();
        // drawer is a static field of EventsActivity, read here straight from the class.
        assertTrue(EventsActivity.drawer.isDrawerOpen(GravityCompat.START));
        // For a guest, every entry leads to the board screen with its bottom-drawer flag set
        // instead of its own screen.
        for (int entry : entries) {
            events.findViewById(entry).performClick();
            Intent next = shadowOf(events).getNextStartedActivity();
            assertEquals(BoardActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(next.getBooleanExtra("extra_show_bottom_drawer", false));
        }
        // About is open to guests and goes straight to its screen.
        events.findViewById(R.id.aboutLin).performClick();
        assertEquals(AboutActivity.class.getName(), next(events));
        // The same, already open screen is reused; after sign-in each entry opens its own screen.
        signIn();
        for (int i = 0; i < entries.length; i++) {
            events.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), next(events));
        }
        // The roster entry closes the drawer instead of starting a screen.
        events.findViewById(R.id.rosterLin).performClick();
        settleDrawer();
        assertFalse(EventsActivity.drawer.isDrawerOpen(GravityCompat.START));

        // an account with empty picture addresses shows the placeholder
        AccountDao.setAccount(app, new Gson().fromJson(backend.signUp("No Picture", newEmail(), "secret12")
                .replace("\"image\":null", "\"image\":\"\"").replace("\"socialImage\":null", "\"socialImage\":\"\""), Account.class));
        // An account whose image and social image are empty strings rather than null still gets a
        // drawable in the round profile view.
        assertNotNull(((ImageView) start(EventsActivity.class).findViewById(R.id.imageView_round_profile)).getDrawable());
    }

    @Test
    public void searchFindsEventsByTitleShowsNoResultsOtherwiseAndClearShowsAll() {
        EventsActivity events = start(EventsActivity.class);
        RecyclerView list = loaded(events, R.id.recycleView);
        // search opens the field, types and presses Done; a lowercase query finding the one title
        // shows that matching ignores case.
        search(events, "jazz");
        waitFor(() -> data(list).size() == 1 && data(list).get(0).getTitle().equals("Jazz Night at Hamra"));
        // A query with no match empties the list and shows the no-results view.
        search(events, "no such event");
        waitFor(() -> data(list).isEmpty());
        assertTrue(events.findViewById(R.id.rosters_noresults).isShown());
        // The search button is pressed again before clear, and the clear control brings back the
        // first page of ten.
        events.findViewById(R.id.searchBtn).performClick();
        events.findViewById(R.id.search_clear).performClick();
        waitFor(() -> data(list).size() == 10);
        // a keyboard action other than Done comes without a key event
        ((EditText) events.findViewById(R.id.edietSearch)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
    }

    @Test
    public void filterKeepsOnlyMatchingEventsResetShowsAllAndNoMatchShowsTheErrorDialog() {
        EventsActivity events = start(EventsActivity.class);
        RecyclerView list = loaded(events, R.id.recycleView);
        FilterActivity filter = openFilter(events);
        // Arts is clicked twice, so a second click on an option already chosen is exercised.
        for (String chip : new String[]{"Music", "Sports", "Arts", "Arts", "Mount Lebanon", "North"}) {
            click(filter, chip);
        }
        // Each date field opens a picker, answered with 8 and 13 days from today.
        filter.findViewById(R.id.startDate).performClick();
        pickDate(filter, 8);
        filter.findViewById(R.id.endDate).performClick();
        pickDate(filter, 13);
        // Free is also clicked twice before External and Internal; the expected two events depend
        // on the final selection.
        for (int status : new int[]{R.id.rdFree, R.id.rdFree, R.id.rdExternal, R.id.rdInternal}) {
            filter.findViewById(status).performClick();
        }
        // Apply finishes the filter screen with a result.
        click(filter, "Apply");
        // filterResult hands that result to the events screen as onActivityResult would.
        filterResult(events, filter);
        // The filtered list is polled until it holds two events, which come back in this order.
        waitFor(() -> data(list).size() == 2);
        assertEquals("Basketball Finals", data(list).get(0).getTitle());
        assertEquals("Rock the Cedars", data(list).get(1).getTitle());

        // Reset followed by the same handing back restores the first page of ten.
        FilterActivity reset = openFilter(events);
        click(reset, "Reset");
        filterResult(events, reset);
        waitFor(() -> data(list).size() == 10);

        // no match: the error dialog, whose button shows all events again
        FilterActivity none = openFilter(events);
        // Arts with Internal matches no event.
        click(none, "Arts");
        none.findViewById(R.id.rdInternal).performClick();
        click(none, "Apply");
        filterResult(events, none);
        // The error dialog is polled for, and the list is empty behind it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(data(list).isEmpty());
        // The dialog's own window is searched, since it is not part of the activity's views.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        view(dialog, "No Event!");
        // The dialog's button clears the filter and reloads the first page.
        click(dialog, "Show All Events");
        waitFor(() -> data(list).size() == 10);
    }

    @Test
    public void filterToMapSendsIdsDayDatesAndIndexedStatusesAndNothingWhenEmpty() {
        Filter filter = new Filter();
        // An empty filter adds no keys at all, so nothing is sent.
        assertTrue(filter.toMap().isEmpty());
        Gson gson = new Gson();
        // Only the id fields are set in these JSON models, which is all toMap uses for them.
        filter.addInterest(gson.fromJson("{\"id\":3}", Interest.class));
        filter.addInterest(gson.fromJson("{\"id\":7}", Interest.class));
        filter.addLocation(gson.fromJson("{\"id\":1}", Location.class));
        // 22:30 UTC on 31 January comes out as 2030-02-01, so the date is written in a zone where
        // that moment already falls on the next day.
        Calendar start = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        start.set(2030, Calendar.JANUARY, 31, 22, 30);
        filter.setStartDate(start);
        filter.addStatus(Status.Free);
        filter.addStatus(Status.Internal);
        Map<String, String> map = filter.toMap();
        // Ids go as bracketed lists, e.g. [3,7], and statuses as indexed keys status[0] and
        // status[1].
        assertEquals("[3,7]", map.get("interest_ids"));
        assertEquals("[1]", map.get("governorate_ids"));
        assertEquals("2030-02-01", map.get("start_date"));
        assertEquals("Free", map.get("status[0]"));
        assertEquals("Internal", map.get("status[1]"));
        // Five keys in all, so an unset end date adds nothing.
        assertEquals(5, map.size());
    }

    // ---- event details ----

    @Test
    public void eventOpenedFromTheListShowsItsDetailsMapAndSocialsAndIsShared() {
        EventsActivity events = start(EventsActivity.class);
        RecyclerView list = loaded(events, R.id.recycleView);
        // The data index plus one gives the adapter position, which skips the header.
        int position = indexOf(list, "Jazz Night at Hamra") + 1;
        // The row is scrolled into view and laid out before its holder can be found and clicked.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent intent = shadowOf(events).getNextStartedActivity();
        // The list passes the whole event as JSON under extra_event; here the event's id is 1.
        assertEquals("1", new Gson().fromJson(intent.getStringExtra("extra_event"), Roster.class).getId());

        // Built from that intent, so details come from the passed event.
        EventDetailsActivity details = Robolectric.buildActivity(EventDetailsActivity.class, intent).setup().get();
        assertEquals("Jazz Night at Hamra", text(details, R.id.eventdetails_eventtitle));
        assertEquals("Music", text(details, R.id.eventdetails_category));
        // The address joins the governorate with the street and city.
        assertEquals("Beirut, Hamra Street, Beirut", text(details, R.id.eventdetails_address));
        // Times are shown as start and end on a 12-hour clock, e.g. 8:00PM - 11:00PM.
        assertEquals("8:00PM - 11:00PM", text(details, R.id.eventdetails_time));
        // One social button is disabled for this event, while the web button opens the event's
        // page.
        assertFalse(details.findViewById(R.id.eventdetails_socials_twitter).isEnabled());
        details.findViewById(R.id.eventdetails_socials_web).performClick();
        assertEquals("https://www.eventhub.example/jazz-night", opened(details));
        // Share wraps an ACTION_SEND intent in a chooser, and the text quotes the title.
        click(details, "Share");
        Intent share = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("\"Jazz Night at Hamra\""));
    }

    @Test
    public void eventOpenedByIdShowsItsTextsCallAndReadMore() {
        // details opens by id alone, so the screen must fetch the event; the helper waits until
        // the content shows.
        EventDetailsActivity details = details("5");
        assertEquals("Tech Meetup", text(details, R.id.eventdetails_title));
        assertEquals("6:30PM - 8:30PM", text(details, R.id.eventdetails_time));
        // The call button dials the event's phone number.
        details.findViewById(R.id.eventdetails_socials_call).performClick();
        assertEquals("tel:+9611000002", opened(details));

        TextView description = details.findViewById(R.id.eventdetails_description);
        TextView readMore = details.findViewById(R.id.eventdetails_readmore);
        // The description is long enough to show Read more.
        assertTrue(readMore.isShown());
        // After each tap a second of looper time is idled so that any delayed change has run.
        readMore.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Expanded, the maximum line count equals the text's line count, so no line is cut off.
        assertEquals(description.getLineCount(), description.getMaxLines());
        assertEquals("Read less", readMore.getText().toString());
        readMore.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Collapsed, the description returns to three lines.
        assertEquals(3, description.getMaxLines());
        assertEquals("Read more", readMore.getText().toString());
    }

    @Test
    public void likeAndUnlikeAreSentKeptLocallyAndShownOnTheHeart() throws Exception {
        Account account = signIn();
        Roster marathon = event("2");
        EventDetailsActivity details = details("2");
        ImageView like = details.findViewById(R.id.eventdetails_like);
        // getCreatedFromResId tells which drawable the heart shows: the outline when not liked,
        // the filled heart when liked.
        assertEquals(R.drawable.ic_heart_outline_24dp, shadowOf(like.getDrawable()).getCreatedFromResId());
        // A like saves the event in LikeDao under the account id, shows a dialog and adds the
        // event to the server's favourites.
        like.performClick();
        waitFor(() -> LikeDao.isExists(app, marathon, account.getId()));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(post("user-favorite", "token", account.getToken(), "action", "get", "type", "Favorite").contains("\"City Marathon\""));
        assertEquals(R.drawable.ic_heart_24dp, shadowOf(like.getDrawable()).getCreatedFromResId());

        // An unlike first asks through a dialog, and okLin confirms it.
        like.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okLin).performClick();
        // The local record, the server entry and the filled heart all go, and a toast tells the
        // user.
        waitFor(() -> !LikeDao.isExists(app, marathon, account.getId()));
        assertEquals("Event removed from your favorites", ShadowToast.getTextOfLatestToast());
        assertFalse(post("user-favorite", "token", account.getToken(), "action", "get", "type", "Favorite").contains("\"City Marathon\""));
        assertEquals(R.drawable.ic_heart_outline_24dp, shadowOf(like.getDrawable()).getCreatedFromResId());

        // liked on the server only (another install), opened from the list: the red heart's tap offers removal
        post("user-favorite", "token", account.getToken(), "action", "add", "type", "Favorite", "event_id", "2");
        RecyclerView list = loaded(start(EventsActivity.class), R.id.recycleView);
        // The intent is built by hand from the list's copy of the event, as a tap on the row would
        // send it.
        Intent fromList = new Intent(app, EventDetailsActivity.class).putExtra("extra_event", new Gson().toJson(data(list).get(indexOf(list, "City Marathon"))));
        ImageView serverLike = Robolectric.buildActivity(EventDetailsActivity.class, fromList).setup().get().findViewById(R.id.eventdetails_like);
        // The filled heart comes from the list's copy of the event, since the device has no like
        // saved.
        assertEquals(R.drawable.ic_heart_24dp, shadowOf(serverLike.getDrawable()).getCreatedFromResId());
        // The toast record is cleared so the wait below can't pass on the earlier removal's toast.
        ShadowToast.reset();
        serverLike.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okLin).performClick();
        waitFor(() -> "Event removed from your favorites".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(post("user-favorite", "token", account.getToken(), "action", "get", "type", "Favorite").contains("\"City Marathon\""));
    }

    @Test
    public void freeEventIsAttendedThenPutInTheCalendarWithItsRealTimesAfterThePermission() throws Exception {
        Account account = signIn();
        Roster marathon = event("2");
        EventDetailsActivity details = details("2");
        // A free event shows the free label and hides the reservation action.
        assertTrue(details.findViewById(R.id.eventdetails_reservation_free).isShown());
        assertFalse(details.findViewById(R.id.eventdetails_reservation_action).isShown());
        // Attending saves locally, disables the button and adds the event to the server's Attend
        // list.
        details.findViewById(R.id.eventdetails_attend).performClick();
        waitFor(() -> AttendDao.isExists(app, marathon, account.getId()));
        assertFalse(details.findViewById(R.id.eventdetails_attend).isEnabled());
        assertTrue(post("user-favorite", "token", account.getToken(), "action", "get", "type", "Attend").contains("\"City Marathon\""));

        // Accepting the dialog asks for permissions, and the second one asked for is
        // WRITE_CALENDAR.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        ShadowActivity.PermissionsRequest request = shadowOf(details).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_CALENDAR, request.requestedPermissions[1]);
        // The grant is made on the shadow, then delivered with two results of 0, the value of
        // PERMISSION_GRANTED.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        details.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        // The calendar insert intent is started for a result once both permissions are granted.
        Intent insert = shadowOf(details).getNextStartedActivityForResult().intent;
        // The event's dates are read as Asia/Beirut wall time, so begin and end must match those
        // instants whatever the device zone.
        SimpleDateFormat beirut = beirut("yyyy-MM-dd HH:mm:ss");
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(beirut.parse(marathon.getStartDate()).getTime(), insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(beirut.parse(marathon.getEndDate()).getTime(), insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
    }

    @Test
    public void eachStatusHasItsActionAndGuestsAreSentToTheBoard() {
        // Pairs of event id and the address its reservation button opens: a phone number, a secure
        // site and a plain one.
        String[][] links = {{"5", "tel:+9611000001"}, {"3", "https://www.eventhub.example/modern-art-tickets"},
                {"7", "http://www.eventhub.example/basketball-finals"}};
        for (String[] link : links) {
            EventDetailsActivity details = details(link[0]);
            details.findViewById(R.id.eventdetails_reservation_action).performClick();
            assertEquals(link[1], opened(details));
        }
        // Internal event 1 opens the ticket chooser for a result and passes the event with its two
        // tickets.
        EventDetailsActivity internal = details("1");
        internal.findViewById(R.id.eventdetails_reservation_action).performClick();
        Intent choose = shadowOf(internal).getNextStartedActivityForResult().intent;
        assertEquals(ChooseTicketsActivity.class.getName(), choose.getComponent().getClassName());
        assertEquals(2, new Gson().fromJson(choose.getStringExtra("extra_event"), Roster.class).getTickets().size());
        // As a guest, like and attend each send the user to the board screen.
        for (int button : new int[]{R.id.eventdetails_like, R.id.eventdetails_attend}) {
            internal.findViewById(button).performClick();
            assertEquals(BoardActivity.class.getName(), next(internal));
        }
    }

    // ---- favourites, attended events, my created events ----

    @Test
    public void favoritesListTheLikedEventsPageByPageAndLinkToTheEventsWhenEmpty() throws Exception {
        Account account = signIn();
        // Eleven favourites make a full page of ten and a second page of one.
        for (int id = 1; id <= 11; id++) {
            post("user-favorite", "token", account.getToken(), "action", "add", "type", "Favorite", "event_id", String.valueOf(id));
        }
        // pageThroughAndOpen scrolls to the end, checks the count and that no id repeats, then
        // opens the first row.
        pageThroughAndOpen(start(FavoritesActivity.class), R.id.favorites_items, 11);
        // After this signIn the list is expected to be empty, so the here link in the empty text
        // must lead to the events screen.
        signIn();
        followEmptyLink(start(FavoritesActivity.class), R.id.favorites_noresult, EventsActivity.class);
        // Two dropped calls on user-favorite make the load fail: the general error toast shows and
        // the progress bar is hidden.
        backend.dropNext("user-favorite", 2);
        FavoritesActivity failed = start(FavoritesActivity.class);
        waitFor(() -> failed.getString(R.string.all_somethingwentwrong).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, failed.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void attendedEventsListAsStubsPageByPageAndLinkToTheEventsWhenEmpty() throws Exception {
        Account account = signIn();
        for (int id = 1; id <= 11; id++) {
            post("user-favorite", "token", account.getToken(), "action", "add", "type", "Attend", "event_id", String.valueOf(id));
        }
        RecyclerView list = pageThroughAndOpen(start(PickedEventsActivity.class), R.id.attends_items, 11);
        // Attended rows come as stubs with no image view at all, but they show the attend mark.
        assertNull(list.getChildAt(0).findViewById(R.id.item_event_image));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.item_event_attend).getVisibility());
        signIn();
        followEmptyLink(start(PickedEventsActivity.class), R.id.attends_noresult, EventsActivity.class);
    }

    @Test
    public void myEventsListTheCreatedEventsToTheLastPageAndLinkToCreateWhenEmpty() throws Exception {
        Account account = signIn();
        // Twenty-one events, one per January day in 2099, make three pages: ten, ten and one.
        for (int i = 1; i <= 21; i++) {
            // %02d pads the day, e.g. 2099-01-07 for i = 7.
            String day = String.format("2099-01-%02d ", i);
            post("user-create-event", "token", account.getToken(), "title", "Run " + i, "interest_id", "2", "governorate_id", "1",
                    "start_date", day + "08:00:00", "end_date", day + "10:00:00", "status", "Free");
        }
        // The thread count is taken before the screen opens, so the wait after destroy can show
        // its threads are gone.
        long threads = volleyThreads();
        ActivityController<MyEventsActivity> mine = Robolectric.buildActivity(MyEventsActivity.class).setup();
        pageThroughAndOpen(mine.get(), R.id.createdevents_items, 21);
        // the pages share the screen's one request queue, which stops with the screen
        mine.pause().stop().destroy();
        // Waits until the count is back to at most the starting value.
        waitFor(() -> volleyThreads() <= threads);
        signIn();
        // With no created events, the here link leads to the create screen.
        followEmptyLink(start(MyEventsActivity.class), R.id.createdevents_noresult, CreateEventActivity.class);
    }

    // ---- create event ----

    @Test
    public void completeFormIsSentAndTheEventThenShowsInMyEventsAndTheEventsList() throws Exception {
        Account account = signIn();
        // The poster file gives the image picker a picture to list.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "poster.png"))) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Fine location is granted as well, for the place picker.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        // openCreate waits until both spinners have adapters.
        CreateEventActivity create = openCreate();
        // nanoTime makes the title unique, so the checks below match only this run's event.
        String title = "Harvest Supper " + System.nanoTime();

        // The image is picked as on the edit-profile screen: item 0, then the confirming control,
        // then the result is fed back.
        create.findViewById(R.id.createevent_picker).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(create).getNextStartedActivityForResult();
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, pick.intent).setup().get();
        ViewGroup pickerLayout = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf((ListView) pickerLayout.getChildAt(1)).performItemClick(0);
        pickerLayout.getChildAt(2).performClick();
        shadowOf(create).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        ((EditText) create.findViewById(R.id.createevent_event_title)).setText(title);
        ((Spinner) create.findViewById(R.id.createevent_event_category)).setSelection(3);
        ((Spinner) create.findViewById(R.id.createevent_event_governorate)).setSelection(4);
        ((EditText) create.findViewById(R.id.createevent_event_address)).setText("Vineyard Road, Zahle");
        ((EditText) create.findViewById(R.id.createevent_event_description)).setText("A long table under the vines.");
        // The place picker is whichever activity resolves the started intent; it is built by that
        // class name.
        create.findViewById(R.id.createevent_event_location).performClick();
        ShadowActivity.IntentForResult place = shadowOf(create).getNextStartedActivityForResult();
        String placeScreen = app.getPackageManager().resolveActivity(place.intent, 0).activityInfo.name;
        Activity placePicker = Robolectric.buildActivity(Class.forName(placeScreen).asSubclass(Activity.class), new Intent(place.intent)).setup().get();
        ViewGroup placeLayout = (ViewGroup) ((ViewGroup) placePicker.findViewById(android.R.id.content)).getChildAt(0);
        // Its first field starts with a preset latitude, which is overwritten before Select.
        assertEquals("33.88863", ((EditText) placeLayout.getChildAt(0)).getText().toString());
        ((EditText) placeLayout.getChildAt(0)).setText("33.8463");
        ((EditText) placeLayout.getChildAt(1)).setText("35.902");
        click(placePicker, "Select");
        // The place result is fed back, carrying the latitude typed above.
        shadowOf(create).receiveResult(place.intent, shadowOf(placePicker).getResultCode(), shadowOf(placePicker).getResultIntent());

        // Each date-time field takes a date and then a time: start 10 days ahead at 18:30, end the
        // same day at 22:00.
        create.findViewById(R.id.createevent_event_startdatetime).performClick();
        pickDate(create, 10);
        pickTime(create, 18, 30);
        create.findViewById(R.id.createevent_event_enddatetime).performClick();
        pickDate(create, 10);
        pickTime(create, 22, 0);
        // The expected text repeats the pick on a device-zone calendar, formatted as dd-MM-yyyy
        // h:mm a.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 10);
        start.set(Calendar.HOUR_OF_DAY, 18);
        start.set(Calendar.MINUTE, 30);
        assertEquals(new SimpleDateFormat("dd-MM-yyyy h:mm a").format(start.getTime()), text(create, R.id.createevent_event_startdatetime));

        // Choosing tickets shows one ticket row, and addticket adds a second.
        create.findViewById(R.id.createevent_admission_tickets).performClick();
        create.findViewById(R.id.createevent_admission_addticket).performClick();
        // Idling lays out the new row so getChildAt can reach both rows.
        ShadowLooper.idleMainLooper();
        fillTicket(create, 0, "Standard", "50", "15");
        fillTicket(create, 1, "Family", "10", "40.5");
        // Create event sends the form, and a dialog shows once the send is done.
        click(create, "Create event");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        // The server's created-events list is read back through post, and element 0 is taken as
        // the event just sent, since this account has created no other.
        Roster sent = new Gson().fromJson(new JsonParser().parse(post("user-created-events", "token", account.getToken()))
                .getAsJsonObject().getAsJsonObject("data").getAsJsonArray("events").get(0), Roster.class);
        assertEquals(title, sent.getTitle());
        // Spinner positions 3 and 4 came out as Food and Bekaa.
        assertEquals("Food", sent.getInterest().getName());
        assertEquals("Bekaa", sent.getGovernorate().getName());
        // Start and end are compared to the minute as Beirut wall time, so the device-zone picks
        // must have been converted before sending.
        assertTrue(sent.getStartDate().startsWith(beirut("yyyy-MM-dd HH:mm").format(start.getTime())));
        start.set(Calendar.HOUR_OF_DAY, 22);
        start.set(Calendar.MINUTE, 0);
        assertTrue(sent.getEndDate().startsWith(beirut("yyyy-MM-dd HH:mm").format(start.getTime())));
        assertEquals("33.8463", sent.getLatitude());
        // Ticketed admission is sent as the Internal status, and each ticket keeps its name and a
        // decimal price such as 40.5.
        assertEquals("Internal", sent.getStatus());
        assertEquals("Family", sent.getTickets().get(1).getName());
        assertEquals("40.5", sent.getTickets().get(1).getPrice());
        assertNotNull(sent.getImage());

        // OK in the dialog finishes the form and opens the events screen.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        assertTrue(create.isFinishing());
        assertEquals(EventsActivity.class.getName(), next(create));
        RecyclerView mine = start(MyEventsActivity.class).findViewById(R.id.createdevents_items);
        // A newly started list of my events shows exactly this event.
        waitFor(() -> data(mine).size() == 1 && data(mine).get(0).getTitle().equals(title));
        RecyclerView list = loaded(start(EventsActivity.class), R.id.recycleView);
        // The new event shows only once every page of the events list is loaded.
        scrollToLastPage(list);
        assertTrue(new Gson().toJson(data(list)).contains(title));
    }

    @Test
    public void missingFieldsShowTheirErrorsAndEachStatusAsksForItsOwnField() throws Exception {
        Account account = signIn();
        CreateEventActivity create = openCreate();
        // An empty form shows a Required toast and a Required error on every field.
        click(create, "Create event");
        assertEquals("Required", ShadowToast.getTextOfLatestToast());
        for (int id : new int[]{R.id.createevent_picker, R.id.createevent_event_title, R.id.createevent_event_category_error,
                R.id.createevent_event_startdatetime, R.id.createevent_event_enddatetime, R.id.createevent_event_governorate_error,
                R.id.createevent_event_address, R.id.createevent_event_description, R.id.createevent_event_location,
                R.id.createevent_admission_type}) {
            assertEquals("Required", error(create, id));
        }
        // Pairs of a status control and the field only that status needs.
        int[][] statusFields = {{R.id.createevent_admission_reservation, R.id.createevent_admission_reservationphone},
                {R.id.createevent_admission_website, R.id.createevent_admission_externalwebsite}};
        for (int[] statusField : statusFields) {
            // Picking a status clears the admission type error, and the next send flags that
            // status's own field.
            create.findViewById(statusField[0]).performClick();
            assertNull(((TextView) create.findViewById(R.id.createevent_admission_type)).getError());
            click(create, "Create event");
            assertEquals("Required", error(create, statusField[1]));
        }
        // Choosing tickets gives one row, filled here with an empty quantity.
        create.findViewById(R.id.createevent_admission_tickets).performClick();
        ShadowLooper.idleMainLooper();
        fillTicket(create, 0, "Standard", "", "15");
        click(create, "Create event");
        // Only the quantity is flagged, because the name and price were given.
        View ticket = ((RecyclerView) create.findViewById(R.id.createevent_admission_ticketslist)).getChildAt(0);
        assertEquals("Required", String.valueOf(((TextView) ticket.findViewById(R.id.item_orderproduct_quantity)).getError()));
        assertNull(((TextView) ticket.findViewById(R.id.item_createevent_ticket_name)).getError());

        // complete tickets do not let the form go while other fields are missing
        fillTicket(create, 0, "Standard", "20", "15");
        // The toast record is cleared so the check reads the toast from this click only.
        ShadowToast.reset();
        click(create, "Create event");
        assertEquals("Required", ShadowToast.getTextOfLatestToast());
        // The progress bar stays hidden, and the server lists zero pages, so nothing was sent.
        assertEquals(View.GONE, create.findViewById(R.id.createevent_progressbar).getVisibility());
        assertTrue(post("user-created-events", "token", account.getToken()).contains("\"totalPages\":0"));
    }

    @Test
    public void spinnersShowTheirHintWhichIsNeitherListedNorTakenAsAChoice() {
        signIn();
        CreateEventActivity create = openCreate();
        Spinner category = create.findViewById(R.id.createevent_event_category);
        Spinner governorate = create.findViewById(R.id.createevent_event_governorate);
        // The hint shows as the selected view, but the adapter counts only the five real choices.
        assertEquals("Choose category", ((TextView) category.getSelectedView()).getText().toString());
        assertEquals("Choose governorate", ((TextView) governorate.getSelectedView()).getText().toString());
        assertEquals(5, category.getAdapter().getCount());
        assertEquals(5, governorate.getAdapter().getCount());
        // Nothing chosen keeps the category error.
        click(create, "Create event");
        assertEquals("Required", error(create, R.id.createevent_event_category_error));
        // Position 0 is the first real choice, Music, not the hint.
        category.setSelection(0);
        ShadowLooper.idleMainLooper();
        assertEquals("Music", ((TextView) category.getSelectedView()).getText().toString());
        click(create, "Create event");
        // Once a category is chosen its error clears, and the governorate is flagged next.
        assertNull(((TextView) create.findViewById(R.id.createevent_event_category_error)).getError());
        assertEquals("Required", error(create, R.id.createevent_event_governorate_error));

        // when neither list can be had, the user is told so, once for each
        backend.dropNext("get-interests", 2);
        backend.dropNext("get-locations", 2);
        int toasts = ShadowToast.shownToastCount();
        start(CreateEventActivity.class);
        waitFor(() -> ShadowToast.shownToastCount() == toasts + 2);
    }

    // ---- helpers ----

    private static String opened(Activity activity) {
        // The data of the next started intent, i.e. the address or number it opens.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    /**
     * Class name of the next started screen; this also takes that intent off the shadow's queue.
     */
    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Runs the full create, start and resume cycle and returns the activity.
     */
    private static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /**
     * Opens details by id only, and waits until the scroll view shows, i.e. the fetched event is
     * in place.
     */
    private EventDetailsActivity details(String id) {
        EventDetailsActivity details = Robolectric.buildActivity(EventDetailsActivity.class,
                new Intent(app, EventDetailsActivity.class).putExtra("extra_event_id", id)).setup().get();
        waitFor(() -> details.findViewById(R.id.eventdetails_nestedscrollview).isShown());
        return details;
    }

    /**
     * Spinner adapters are set only once the category and governorate lists arrive, so their
     * presence means the form is ready.
     */
    private static CreateEventActivity openCreate() {
        CreateEventActivity create = start(CreateEventActivity.class);
        waitFor(() -> ((Spinner) create.findViewById(R.id.createevent_event_category)).getAdapter() != null
                && ((Spinner) create.findViewById(R.id.createevent_event_governorate)).getAdapter() != null);
        return create;
    }

    /**
     * The Filter control starts the filter screen for a result, which is built from that intent.
     */
    private static FilterActivity openFilter(EventsActivity events) {
        click(events, "Filter");
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, shadowOf(events).getNextStartedActivityForResult().intent).setup().get();
        // Waits until five interest chips and five location chips are laid out, so click can find
        // them by text.
        waitFor(() -> ((RecyclerView) filter.findViewById(R.id.skills_recyclerView)).getChildCount() == 5
                && ((RecyclerView) filter.findViewById(R.id.loationRecycle)).getChildCount() == 5);
        return filter;
    }

    /**
     * The filter must have finished before its result code and intent are handed to the events
     * screen.
     */
    private static void filterResult(EventsActivity events, FilterActivity filter) {
        assertTrue(filter.isFinishing());
        shadowOf(events).receiveResult(new Intent(events, FilterActivity.class), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
    }

    private static void search(EventsActivity events, String query) {
        // The search button shows the field before the text is typed.
        events.findViewById(R.id.searchBtn).performClick();
        EditText search = events.findViewById(R.id.edietSearch);
        search.setText(query);
        // Pressing Done on the field runs the search.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /**
     * 50 steps of 20 ms give about a second of looper time, with computeScroll after each step to
     * move the drawer's scroller on.
     */
    private static void settleDrawer() {
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            EventsActivity.drawer.computeScroll();
        }
    }

    /**
     * The list must reach exactly count items with no repeated id; the first row is then tapped,
     * and its event must be passed on under extra_event.
     */
    private static RecyclerView pageThroughAndOpen(Activity activity, int listId, int count) {
        RecyclerView list = loaded(activity, listId);
        scrollToLastPage(list);
        assertEquals(count, data(list).size());
        assertEquals(count, distinct(list));
        // Scrolling to the top and idling lay out row 0, so its holder can be found.
        list.scrollToPosition(0);
        ShadowLooper.idleMainLooper();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(data(list).get(0).getId(), new Gson().fromJson(intent.getStringExtra("extra_event"), Roster.class).getId());
        return list;
    }

    /**
     * The empty text is a Spanned whose first ClickableSpan must cover the word here.
     */
    private static void followEmptyLink(Activity activity, int textId, Class<?> target) {
        TextView empty = activity.findViewById(textId);
        waitFor(empty::isShown);
        Spanned text = (Spanned) empty.getText();
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals("here", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
        // Calling onClick on the span acts as a tap on that word.
        link.onClick(empty);
        assertEquals(target.getName(), next(activity));
    }

    /**
     * Repeats until a round adds nothing: each round scrolls to the last item to trigger the next
     * page, then idles in 20 ms steps for up to 1.5 s of wall time. E.g. with 11 items, a round
     * goes from 10 to 11, and the next round waits out its 1.5 s at 11 before the loop ends.
     */
    private static void scrollToLastPage(RecyclerView list) {
        for (int before = -1; before != data(list).size(); ) {
            before = data(list).size();
            // Targets the adapter's last position, which counts the header, so the end of the list
            // is reached.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            for (long end = System.currentTimeMillis() + 1500; data(list).size() == before && System.currentTimeMillis() < end; ) {
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * Ten is the size of the first page, so this waits for the first load.
     */
    private static RecyclerView loaded(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        waitFor(() -> data(list).size() == 10);
        return list;
    }

    /**
     * Works only for lists whose adapter is an EventsAdapter.
     */
    private static List<Roster> data(RecyclerView list) {
        return ((EventsAdapter) list.getAdapter()).getData();
    }

    /**
     * Fails with the missing title as the message.
     */
    private static int indexOf(RecyclerView list, String title) {
        for (int i = 0; i < data(list).size(); i++) {
            if (data(list).get(i).getTitle().equals(title)) {
                return i;
            }
        }
        throw new AssertionError(title);
    }

    /**
     * Equal to the size when no event id repeats.
     */
    private static long distinct(RecyclerView list) {
        return data(list).stream().map(Roster::getId).distinct().count();
    }

    /** The events list's row of this event, bound by the list's adapter (position 0 is the header). */
    private static View row(RecyclerView list, int index) {
        // The holder is made off-screen rather than taken from the list, so rows that are not laid
        // out can still be checked.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(index + 1));
        list.getAdapter().bindViewHolder(holder, index + 1);
        return holder.itemView;
    }

    private static void fillTicket(CreateEventActivity create, int row, String name, String quantity, String price) {
        // getChildAt counts laid-out children, so the row must already be on screen.
        View item = ((RecyclerView) create.findViewById(R.id.createevent_admission_ticketslist)).getChildAt(row);
        ((EditText) item.findViewById(R.id.item_createevent_ticket_name)).setText(name);
        ((EditText) item.findViewById(R.id.item_orderproduct_quantity)).setText(quantity);
        ((EditText) item.findViewById(R.id.item_orderproduct_price)).setText(price);
    }

    /**
     * Idles first so that the picker fragment shown by the previous click is committed.
     */
    private static void pickDate(Activity activity, int days) {
        ShadowLooper.idleMainLooper();
        DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("DatePickerDialog");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        // Picks today plus the given days, e.g. 10 days ahead, and OK hands the date to the
        // screen.
        picker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        // Idles so the screen handles the date; on the create screen the time picker then shows,
        // which pickTime expects.
        ShadowLooper.idleMainLooper();
    }

    private static void pickTime(Activity activity, int hour, int minute) {
        // The time picker is found by its fragment tag.
        Dialog dialog = ((TimePickerDialog) activity.getFragmentManager().findFragmentByTag("TimePickerDialog")).getDialog();
        ((RadialPickerLayout) dialog.findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_time_picker)).setTime(new Timepoint(hour, minute));
        // The time is set on the radial layout, and OK hands it to the screen.
        dialog.findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Formats and parses in Asia/Beirut whatever the device zone.
     */
    private static SimpleDateFormat beirut(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Beirut"));
        return format;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * String.valueOf turns a null error into the text null, so it can be compared without a null
     * check.
     */
    private static String error(Activity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getError());
    }

    private static View view(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches case-insensitively and by containment, so the loop keeps only
        // an exact match.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            // Casts each view found to TextView.
            if (((TextView) view).getText().toString().equals(text)) {
                return view;
            }
        }
        throw new AssertionError("no view shows " + text);
    }

    /** Clicks the view showing this text, or the nearest parent that takes the click. */
    private static void click(View root, String text) {
        // Climbs parents, e.g. from a label to the layout that holds its listener.
        View view = view(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Idles so that work started by the click has run before the next step.
        ShadowLooper.idleMainLooper();
    }

    private static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    private static Roster event(String id) throws Exception {
        // Fetches one event from the API and reads it from the answer's data object.
        return new Gson().fromJson(new JsonParser().parse(post("events/" + id)).getAsJsonObject().get("data"), Roster.class);
    }

    /** Posts a form to the backend stand-in's API as the app does, to set up or read what an account holds. */
    private static String post(String endpoint, String... keysAndValues) throws Exception {
        // Builds a url-encoded form from alternating keys and values, e.g. ("a", "1", "b", "c d")
        // gives a=1&b=c+d; only the values are encoded.
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL("https://api.eventhub.example/public/api/" + endpoint).openConnection();
        // Setting doOutput makes the request a POST, even when the form is empty.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The \A delimiter makes the whole body one token.
            String answer = scanner.useDelimiter("\\A").next();
            // An answer without a status of 1 fails the test, with the answer as the message.
            assertTrue(answer, answer.contains("\"status\":1"));
            return answer;
        }
    }
}
