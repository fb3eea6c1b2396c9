/*
 * Drives the ticket flow under Robolectric against the local backend server. An event's details
 * screen opens the choose screen, where amounts, remaining counts, totals and the pay action are
 * checked. The pay screen posts the order and shows the billing page in a WebView, and the test
 * plays the page's reply back through the HTMLOUT bridge. Orders are made through the real pay
 * screen and then marked paid on the server by buyPaid, so the my-tickets list and the ticket
 * details have rows to show. The helpers assert as they look things up, so a missing row or an
 * ambiguous label fails at the helper.
 */
package sa.zalravex.inroster;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sa.zalravex.inroster.model.Account;
import sa.zalravex.inroster.model.ChooseTicket;
import sa.zalravex.inroster.model.Ticket;
import sa.zalravex.inroster.ui.choosetickets.ChooseTicketsActivity;
import sa.zalravex.inroster.ui.eventdetails.EventDetailsActivity;
import sa.zalravex.inroster.ui.myticketdetails.MyTicketDetailsActivity;
import sa.zalravex.inroster.ui.mytickets.MyTicketsActivity;
import sa.zalravex.inroster.ui.paytickets.PayTicketsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choose tickets, pay (billing stand-in, never paid), my tickets and ticket details. */
public class TicketsTest extends AppTest {

    @Test
    public void chooseTicketsFromAnInternalEventOpensThePayScreen() {
        signIn();
        ChooseTicketsActivity choose = chooseScreen("1");
        assertEquals("Jazz Night at Hamra", text(choose.findViewById(R.id.choosetickets_eventtitle)));
        RecyclerView list = choose.findViewById(R.id.choosetickets_tickets);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Regular", text(list, 0, R.id.item_choosetickets_name));
        assertEquals("$25", text(list, 0, R.id.item_choosetickets_price));
        assertEquals("VIP", text(list, 1, R.id.item_choosetickets_name));
        int regularLeft = left(list, 0);
        int vipLeft = left(list, 1);
        // The pay action stays hidden while every row's amount is zero.
        assertFalse(choose.findViewById(R.id.choosetickets_create).isShown());

        // Three plus clicks and one minus leave Regular at 2, and one plus sets VIP to 1. Each
        // step moves one ticket between the amount and the row's tickets-left count. The total is
        // then 2 × 25 + 1 × VIP = 110, which makes VIP 60.
        click(list, 0, R.id.item_choosetickets_plus, 3);
        click(list, 0, R.id.item_choosetickets_minus, 1);
        click(list, 1, R.id.item_choosetickets_plus, 1);
        assertEquals("2", text(list, 0, R.id.item_choosetickets_ticketamount));
        assertEquals(regularLeft - 2, left(list, 0));
        assertEquals(vipLeft - 1, left(list, 1));
        assertEquals("$110", text(choose.findViewById(R.id.choosetickets_totalprice)));
        assertTrue(choose.findViewById(R.id.choosetickets_create).isShown());

        // Share starts a chooser, so the send intent is read from its EXTRA_INTENT; its text
        // carries the event title in quotes.
        byText(choose, "Share").performClick();
        Intent share = shadowOf(choose).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("\"Jazz Night at Hamra\""));

        // The pay action passes the event id and the chosen rows as a JSON list of ChooseTicket,
        // in list order and with their amounts.
        choose.findViewById(R.id.choosetickets_create).performClick();
        Intent pay = shadowOf(choose).getNextStartedActivity();
        assertEquals(PayTicketsActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("1", pay.getStringExtra("extra_event_id"));
        List<ChooseTicket> chosen = new Gson().fromJson(pay.getStringExtra("extra_tickets"), new TypeToken<List<ChooseTicket>>(){}.getType());
        assertEquals(2, chosen.size());
        assertEquals("Regular", chosen.get(0).getName());
        assertEquals(2, chosen.get(0).getAmount());
        assertEquals("VIP", chosen.get(1).getName());
        assertEquals(1, chosen.get(1).getAmount());
    }

    @Test
    public void amountsStayWithinTheTicketsLeftAndTheTotalAddsDecimalPricesExactly() {
        signIn();
        // Event 9's first ticket costs 30.10, so three of them must read exactly $90.30 with two
        // decimals.
        ChooseTicketsActivity choose = chooseScreen("9");
        RecyclerView list = choose.findViewById(R.id.choosetickets_tickets);
        int left = left(list, 0);
        View pay = choose.findViewById(R.id.choosetickets_create);

        // Minus at zero does nothing: the amount stays 0 and the tickets-left count is unchanged.
        click(list, 0, R.id.item_choosetickets_minus, 1);
        assertEquals("0", text(list, 0, R.id.item_choosetickets_ticketamount));
        assertEquals(left, left(list, 0));
        click(list, 0, R.id.item_choosetickets_plus, 3);
        assertEquals("$90.30", text(choose.findViewById(R.id.choosetickets_totalprice)));
        // Bringing every row back to zero hides the pay action again.
        click(list, 0, R.id.item_choosetickets_minus, 3);
        assertFalse(pay.isShown());

        // One click more than the tickets left stops at the limit. The amount equals the former
        // count, and the row shows 0 left.
        click(list, 0, R.id.item_choosetickets_plus, left + 1);
        assertEquals(String.valueOf(left), text(list, 0, R.id.item_choosetickets_ticketamount));
        assertEquals(0, left(list, 0));
    }

    @Test
    public void payPostsTheOrderToTheBillingPageWhichAnswersNotPaid() throws Exception {
        Account account = signIn();
        // Two Regular at 25 and one VIP at 60 make an order of 2 × 25 + 1 × 60 = 110 USD.
        PayTicketsActivity pay = payScreen("1", ticket("1", "Regular", "25", 2), ticket("2", "VIP", "60", 1));
        WebView web = pay.findViewById(R.id.paytickets_webview);
        ShadowWebView.LoadDataWithBaseURL page = billingPage(web);
        // Opening the pay screen creates exactly one order on the server for this account.
        List<String> orders = backend.orderIds(account.getEmail());
        assertEquals(1, orders.size());
        // The billing HTML is loaded as data rather than by URL, with the payment page's address
        // as its base.
        assertEquals("https://api.example/public/api/payment-page", page.baseUrl);
        // event_id, token and tickets[i][id]/[quantity] reached payment-gateway: the order is 2 x 25 + 1 x 60
        String message = "Not paid: order " + orders.get(0) + " of 110 USD was not paid";
        assertTrue(page.data, page.data.contains(message));

        // The page has loaded: the screen's client asks the page for its HTML through HTMLOUT.
        shadowOf(web).getWebViewClient().onPageFinished(web, page.baseUrl);
        String script = shadowOf(web).getLastLoadedUrl();
        assertEquals("javascript:window.HTMLOUT.processHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');", script);
        // ShadowWebView does not run the javascript: URL, so runPageScript does its work with the
        // same page data.
        runPageScript(web, page.data);

        // The screen answers the returned HTML by toasting the page's not-paid message and
        // finishing.
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
        // The billing stand-in took no payment: the account has no tickets.
        MyTicketsActivity mine = Robolectric.buildActivity(MyTicketsActivity.class).setup().get();
        // The empty state shows once the server answers with no tickets for the account.
        waitFor(() -> mine.findViewById(R.id.textNotFound).isShown());
        assertEquals(0, ((RecyclerView) mine.findViewById(R.id.mytickets_tickets)).getAdapter().getItemCount());
    }

    @Test
    public void myTicketsListPaidTicketsPageByPageAndOpenOne() {
        Account account = signIn();
        // Each of the five event 1 orders has one Regular and one VIP row, giving ten rows. The
        // event 13 order of two Class tickets at 20 gives the eleventh.
        for (int i = 0; i < 5; i++) {
            buyPaid(account, "1", ticket("1", "Regular", "25", 1), ticket("2", "VIP", "60", 1));
        }
        String pastOrder = buyPaid(account, "13", ticket("5", "Class", "20", 2));

        MyTicketsActivity mine = Robolectric.buildActivity(MyTicketsActivity.class).setup().get();
        RecyclerView list = mine.findViewById(R.id.mytickets_tickets);
        // The first load brings ten rows; the eleventh comes only after scrolling.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertEquals("Jazz Night at Hamra", text(list, 0, R.id.item_ticket_header_title));
        assertEquals("Music", text(list, 0, R.id.item_ticket_body_category));
        // Row 0 is the first order's Regular ticket. Its booking id is the account's first order
        // id, and its price is that single ticket's 25.
        assertEquals(backend.orderIds(account.getEmail()).get(0), text(list, 0, R.id.item_ticket_header_bookingid));
        assertEquals("25", text(list, 0, R.id.item_ticket_body_price));
        // Row 0 hides its done mark, while row 10 shows it.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.item_ticket_done).getVisibility());

        // Scrolling far past the end makes the list fetch its next page.
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        // Only laid-out rows have view holders, so row 10 is brought on screen before it is read.
        list.scrollToPosition(10);
        ShadowLooper.idleMainLooper();
        assertEquals("Winter Cooking Class", text(list, 10, R.id.item_ticket_header_title));
        assertEquals(pastOrder, text(list, 10, R.id.item_ticket_body_bookingid));
        assertEquals("2", text(list, 10, R.id.item_ticket_body_quantity));
        // The price shown is quantity times cost: 2 × 20 = 40.
        assertEquals("40", text(list, 10, R.id.item_ticket_body_price));
        assertEquals(View.VISIBLE, row(list, 10).findViewById(R.id.item_ticket_done).getVisibility());
        // a lost connection is reported and the spinner goes
        backend.dropNext("user-tickets-events", 2);
        MyTicketsActivity failed = Robolectric.buildActivity(MyTicketsActivity.class).setup().get();
        waitFor(() -> app.getString(R.string.all_somethingwentwrong).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, failed.findViewById(R.id.progress).getVisibility());

        // The first screen is still usable. Opening row 10 passes the ticket as JSON under
        // extra_ticket, with the order id as its event apply id and the ticket name as its type.
        row(list, 10).performClick();
        Intent open = shadowOf(mine).getNextStartedActivity();
        assertEquals(MyTicketDetailsActivity.class.getName(), open.getComponent().getClassName());
        Ticket ticket = new Gson().fromJson(open.getStringExtra("extra_ticket"), Ticket.class);
        assertEquals(pastOrder, ticket.getEventApplyId());
        assertEquals("Class", ticket.getType());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ticketDetailsShowTheTicketAndSaveAndShareItAsAnImage() throws Exception {
        Account account = signIn();
        // Three Tasting tickets at 30.10 on event 9, which the details screen must total as 90.30.
        buyPaid(account, "9", ticket("4", "Tasting", "30.10", 3));
        MyTicketsActivity mine = Robolectric.buildActivity(MyTicketsActivity.class).setup().get();
        RecyclerView list = mine.findViewById(R.id.mytickets_tickets);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        row(list, 0).performClick();
        Intent open = shadowOf(mine).getNextStartedActivity();
        // The details screen is built from the exact intent the list started, so it gets the
        // ticket JSON the list put there.
        MyTicketDetailsActivity details = Robolectric.buildActivity(MyTicketDetailsActivity.class, open).setup().get();

        assertEquals("Wine Tasting", text(details.findViewById(R.id.myticketdetails_header_title)));
        assertEquals("Food", text(details.findViewById(R.id.myticketdetails_body_event_category)));
        assertEquals("Bekaa", text(details.findViewById(R.id.myticketdetails_body_event_governorate)));
        assertEquals("Tasting", text(details.findViewById(R.id.myticketdetails_body_ticket_type)));
        assertEquals("90.30", text(details.findViewById(R.id.myticketdetails_body_ticket_totalprice)));
        assertEquals("Test User", text(details.findViewById(R.id.myticketdetails_body_username)));
        assertEquals(account.getEmail(), text(details.findViewById(R.id.myticketdetails_body_useremail)));

        View card = details.findViewById(R.id.myticketdetails_ticketcardview);
        // Save reports success with a Saved toast.
        byText(details, "Save").performClick();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // Share sends a JPEG file URI through a chooser. Decoding that file must give an image
        // with the laid-out card's width and height.
        byText(details, "Share").performClick();
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("file", stream.getScheme());
        byte[] jpeg = Files.readAllBytes(new File(stream.getPath()).toPath());
        Bitmap image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertNotNull(image);
        assertEquals(card.getWidth(), image.getWidth());
        assertEquals(card.getHeight(), image.getHeight());

        // a card not laid out yet has no drawing: nothing is saved, so nothing is shared
        MyTicketDetailsActivity unshown = Robolectric.buildActivity(MyTicketDetailsActivity.class, open).create().get();
        byText(unshown, "Share").performClick();
        assertEquals(app.getString(R.string.all_somethingwentwrong), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(unshown).getNextStartedActivity());
    }

    /** The event's details screen, loaded by id, and the choose screen its buy action opens. */
    private ChooseTicketsActivity chooseScreen(String eventId) {
        // Waiting for the action to read Buy Tickets waits for the event to load from the server;
        // only then is it clicked.
        Intent intent = new Intent(app, EventDetailsActivity.class).putExtra("extra_event_id", eventId);
        EventDetailsActivity details = Robolectric.buildActivity(EventDetailsActivity.class, intent).setup().get();
        TextView action = details.findViewById(R.id.eventdetails_reservation_action);
        waitFor(() -> "Buy Tickets".equals(text(action)));
        action.performClick();
        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals(ChooseTicketsActivity.class.getName(), next.getComponent().getClassName());
        // The choose screen is built from the intent the details screen started, and the looper is
        // idled so its list gets bound.
        ChooseTicketsActivity choose = Robolectric.buildActivity(ChooseTicketsActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        return choose;
    }

    /** The pay screen started with the extras the choose screen gives it. */
    private PayTicketsActivity payScreen(String eventId, ChooseTicket... tickets) {
        // The tickets go in as a JSON ChooseTicket list, the shape the choose screen sends under
        // extra_tickets.
        Intent intent = new Intent(app, PayTicketsActivity.class)
                .putExtra("extra_event_id", eventId)
                .putExtra("extra_tickets", new Gson().toJson(Arrays.asList(tickets)));
        return Robolectric.buildActivity(PayTicketsActivity.class, intent).setup().get();
    }

    /** Orders through the pay screen, then marks the order paid on the server as only a test may; returns its id. */
    private String buyPaid(Account account, String eventId, ChooseTicket... tickets) {
        // Counting orders first lets the new order be found by index: there must be one more than
        // before, found at position before.
        int before = backend.orderIds(account.getEmail()).size();
        // Waiting for the billing page also waits for the pay screen's order request to be
        // answered.
        billingPage(payScreen(eventId, tickets).findViewById(R.id.paytickets_webview));
        List<String> orders = backend.orderIds(account.getEmail());
        assertEquals(before + 1, orders.size());
        String order = orders.get(before);
        // markOrderPaid must succeed; an unpaid order leaves the account with no tickets to list.
        assertTrue(backend.markOrderPaid(order));
        return order;
    }

    /**
     * Blocks until the WebView has been given HTML through loadDataWithBaseURL, then returns that
     * call's data and base URL.
     */
    private static ShadowWebView.LoadDataWithBaseURL billingPage(WebView web) {
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL();
    }

    /**
     * What the screen's javascript: URL does in a browser, which ShadowWebView cannot run: the html element's
     * innerHTML (jsoup's DOM of the loaded page) wrapped in html tags, handed to the HTMLOUT interface on the
     * WebView's own JavaScript thread.
     */
    private static void runPageScript(WebView web, String loadedPage) throws Exception {
        // jsoup parses the loaded data into a DOM so that the html element's inner HTML can be
        // taken, as the script takes it in a browser.
        String html = "<html>" + Jsoup.parse(loadedPage).getElementsByTag("html").get(0).html() + "</html>";
        Object htmlout = shadowOf(web).getJavascriptInterface("HTMLOUT");
        // The method is found by reflection, since only the registered object is at hand. It must
        // carry @JavascriptInterface, without which a WebView keeps it from page scripts.
        Method processHtml = htmlout.getClass().getMethod("processHTML", String.class);
        assertTrue(processHtml.isAnnotationPresent(JavascriptInterface.class));
        // setAccessible lets invoke reach the method even when the object's class is not public.
        processHtml.setAccessible(true);
        // A one-slot array carries any failure out of the lambda, which cannot assign a local
        // variable.
        Throwable[] thrown = new Throwable[1];
        // A WebView calls interface methods on a background thread, not the main one, so the call
        // runs on its own thread. join waits for it before the failure slot is checked.
        Thread bridge = new Thread(() -> {
            try {
                processHtml.invoke(htmlout, html);
            } catch (Throwable e) {
                thrown[0] = e;
            }
        }, "JavaBridge");
        bridge.start();
        bridge.join();
        if (thrown[0] != null) {
            throw new AssertionError(thrown[0]);
        }
        // Work the method posted to the main looper runs here, before the caller asserts on it.
        ShadowLooper.idleMainLooper();
    }

    private static ChooseTicket ticket(String id, String name, String cost, int amount) {
        ChooseTicket ticket = new ChooseTicket();
        ticket.setId(id);
        ticket.setName(name);
        ticket.setCost(cost);
        ticket.setAmount(amount);
        return ticket;
    }

    /**
     * Fails with the position in its message when no holder is bound there, as happens for rows
     * not laid out.
     */
    private static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    private static String text(RecyclerView list, int position, int id) {
        return text(row(list, position).findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Tickets left of a choose-tickets row, from its "N ticket(s) left" text. */
    private static int left(RecyclerView list, int position) {
        // For example, "12 ticket(s) left" gives 12; any other text fails, with that text as the
        // message.
        String text = text(list, position, R.id.item_choosetickets_quantity);
        assertTrue(text, text.matches("\\d+ ticket\\(s\\) left"));
        return Integer.parseInt(text.split(" ")[0]);
    }

    /**
     * The looper is idled after each click so the row's update is bound before the next click
     * looks up its view again.
     */
    private static void click(RecyclerView list, int position, int id, int times) {
        for (int i = 0; i < times; i++) {
            row(list, position).findViewById(id).performClick();
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * findViewsWithText matches by case-insensitive containment, so exactly one view in the window
     * may match. A label found on two views fails instead of clicking the wrong one.
     */
    private static View byText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(text, 1, found.size());
        return found.get(0);
    }
}
