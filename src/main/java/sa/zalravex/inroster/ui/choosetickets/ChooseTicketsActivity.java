/*
 * Lets the user pick ticket counts for one event and hands the choice on to payment. The event
 * arrives as JSON in the extra_event extra, and initUI fills the header from it and gives its
 * tickets to ChooseTicketsAdapter. The adapter's callback recomputes the total and shows the price
 * footer and create button once any ticket has a count above zero. onPay passes the event id and
 * the chosen tickets to PayTicketsActivity, and a RESULT_OK from there is passed back to this
 * screen's caller before it closes.
 */
package sa.zalravex.inroster.ui.choosetickets;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.List;

import sa.zalravex.inroster.R;
import sa.zalravex.inroster.model.ChooseTicket;
import sa.zalravex.inroster.model.Roster;
import sa.zalravex.inroster.ui.paytickets.PayTicketsActivity;
import sa.zalravex.inroster.util.TimeUtils;
import sa.zalravex.inroster.util.Utils;

public class ChooseTicketsActivity extends AppCompatActivity {

    private static final String TAG = "ChooseTicketsActivity";
    private static final int REQUEST_CODE_PAYTICKETS = 100;
    private Roster event;
    private ChooseTicketsAdapter chooseTicketsAdapter;
    private TextView totalPriceTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choosetickets);
        // Get event
        String eventStr = getIntent().getStringExtra("extra_event");
        // Parsed once here; every other method reads this event, so the extra must hold a Roster
        // in JSON form.
        event = new Gson().fromJson(eventStr, Roster.class);
        // Initialize views
        initUI();
    }

    private void initUI() {
        // Set toolbar title
        TextView toolbarTitleView = (TextView) findViewById(R.id.layout_toolbar_title);
        toolbarTitleView.setText(R.string.choosetickets_choosetickets);
        // Set event image
        ImageView photoImageView = (ImageView) findViewById(R.id.choosetickets_photopreview);
        Picasso.with(this).load(event.getImage()).into(photoImageView);
        // Set title
        TextView titleTextView = (TextView) findViewById(R.id.choosetickets_eventtitle);
        titleTextView.setText(event.getTitle());
        // Set category
        TextView categoryTextView = (TextView) findViewById(R.id.choosetickets_category);
        categoryTextView.setText(event.getInterest().getName());
        // Set date
        String startDate = TimeUtils.format(event.getStartDate(), "yyyy-MM-dd HH:mm:ss", "dd MMMM");
        String endDate = TimeUtils.format(event.getEndDate(), "yyyy-MM-dd HH:mm:ss", "dd MMMM");
        String displayDate = (!startDate.equals(endDate)) ? String.format("%s - %s", startDate, endDate) : startDate;
        TextView dateTextView = (TextView) findViewById(R.id.choosetickets_date);
        dateTextView.setText(displayDate);
        // Set total price
        totalPriceTextView = (TextView) findViewById(R.id.choosetickets_totalprice);
        // Set adapter
        chooseTicketsAdapter = new ChooseTicketsAdapter();
        // Runs after each plus or minus click with the whole ticket list, not only the chosen
        // ones. It has to be set before any ticket can be clicked, since the adapter calls it
        // without a null check.
        chooseTicketsAdapter.setCallbacks(chosenTickets -> {
            // Update total price
            totalPriceTextView.setText(String.format("$%s", calculateTotalPrice(chosenTickets)));
            // The footer and the create button share one visibility, so both show only while at
            // least one ticket is chosen.
            int visibility = showFooter(chosenTickets) ? View.VISIBLE : View.GONE;
            findViewById(R.id.choosetickets_price_container).setVisibility(visibility);
            findViewById(R.id.choosetickets_create).setVisibility(visibility);
        });
        chooseTicketsAdapter.setData(ChooseTicketsAdapter.convert(event.getTickets()));
        // Set up tickets list
        RecyclerView ticketsRecyclerView = (RecyclerView) findViewById(R.id.choosetickets_tickets);
        // Disabling nested scrolling lets the list scroll with its parent instead of on its own.
        ticketsRecyclerView.setNestedScrollingEnabled(false);
        ticketsRecyclerView.setAdapter(chooseTicketsAdapter);
        // Set toolbar focus
        findViewById(R.id.layout_toolbar).requestFocus();
    }

    /**
     * Returns true as soon as one ticket has a count above zero; an empty list gives false.
     */
    private boolean showFooter(List<ChooseTicket> tickets) {
        for (ChooseTicket ticket : tickets) {
            if (ticket.getAmount() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sums cost times count across the list, and unchosen tickets add zero. Example: a ticket
     * costing 12.50 chosen 2 times and one costing 5 chosen 0 times give 25.00, shown as $25.00.
     */
    private BigDecimal calculateTotalPrice(List<ChooseTicket> tickets) {
        BigDecimal total = BigDecimal.ZERO;
        for (ChooseTicket ticket : tickets) {
            total = total.add(new BigDecimal(ticket.getCost()).multiply(BigDecimal.valueOf(ticket.getAmount())));
        }
        return total;
    }

    public void onBack(View view) {
        finish();
    }

    public void onPay(View view) {
        Intent intent = new Intent(this, PayTicketsActivity.class);
        intent.putExtra("extra_event_id", event.getId());
        // Only tickets with a count above zero are sent, serialized to JSON.
        intent.putExtra("extra_tickets", new Gson().toJson(chooseTicketsAdapter.getChosenTickets()));
        startActivityForResult(intent, REQUEST_CODE_PAYTICKETS);
    }

    public void onShare(View view) {
        Utils.shareEvent(this, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful payment result closes this screen, and the returned data is forwarded
        // unchanged. Any other result keeps the current selection on screen.
        switch (requestCode) {
            case REQUEST_CODE_PAYTICKETS:
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
                break;
        }
    }

}
