/*
 * Shows one ticket the user owns, rebuilt from the JSON string that the tickets list puts in the
 * "extra_ticket" intent extra, together with the signed-in account's name and email. onCreate
 * parses the extra into the ticket field and then fills every view from it. That means the ticket
 * must be set before initUI runs. onSave and onShare both render the ticket card view to an image
 * through Utils.saveViewAsImage, and an empty returned path counts as failure.
 */
package sa.zalravex.inroster.ui.myticketdetails;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;

import sa.zalravex.inroster.R;
import sa.zalravex.inroster.dao.AccountDao;
import sa.zalravex.inroster.model.Ticket;
import sa.zalravex.inroster.util.TimeUtils;
import sa.zalravex.inroster.util.Utils;

public class MyTicketDetailsActivity extends AppCompatActivity {

    private static final String TAG = "MyTicketDetailsActivity";

    private Ticket ticket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myticketdetails);

        String ticketJson = getIntent().getStringExtra("extra_ticket");
        // The key and format must match what MyTicketsActivity writes: the Gson JSON of a Ticket
        // under "extra_ticket".
        ticket = new Gson().fromJson(ticketJson, Ticket.class);

        initUI();
    }

    private void initUI() {
        ImageView ticketLogoImageView = findViewById(R.id.ticket_logo);
        Picasso.with(this).load(ticket.getImage()).into(ticketLogoImageView);

        TextView headerTitleTextView = findViewById(R.id.myticketdetails_header_title);
        headerTitleTextView.setText(ticket.getEvent().getTitle());

        TextView headerCategoryTextView = findViewById(R.id.myticketdetails_header_category);
        headerCategoryTextView.setText(ticket.getEvent().getInterest().getName());

        TextView bodyUsernameTextView = findViewById(R.id.myticketdetails_body_username);
        // The account is read fresh from AccountDao for each field, so the name and email reflect
        // whatever account is stored now, not data carried in the ticket.
        bodyUsernameTextView.setText(AccountDao.getAccount(this).getName());

        TextView bodyUserEmailTextView = findViewById(R.id.myticketdetails_body_useremail);
        bodyUserEmailTextView.setText(AccountDao.getAccount(this).getEmail());

        TextView bodyEventTitleTextView = findViewById(R.id.myticketdetails_body_event_title);
        bodyEventTitleTextView.setText(ticket.getEvent().getTitle());

        TextView bodyEventCategoryTextView = findViewById(R.id.myticketdetails_body_event_category);
        bodyEventCategoryTextView.setText(ticket.getEvent().getInterest().getName());

        // TimeUtils.format is given the server timestamp pattern and a day-plus-month-name output
        // pattern, so only day and month are shown and the year and time are dropped.
        String startDate = TimeUtils.format(ticket.getEvent().getStartDate(), "yyyy-MM-dd HH:mm:ss", "dd MMMM");
        TextView bodyEventStartDateTextView = findViewById(R.id.myticketdetails_body_event_startdate);
        bodyEventStartDateTextView.setText(startDate);

        String endDate = TimeUtils.format(ticket.getEvent().getEndDate(), "yyyy-MM-dd HH:mm:ss", "dd MMMM");
        TextView bodyEventEndDateTextView = findViewById(R.id.myticketdetails_body_event_enddate);
        bodyEventEndDateTextView.setText(endDate);

        TextView bodyEventGovernorateTextView = findViewById(R.id.myticketdetails_body_event_governorate);
        bodyEventGovernorateTextView.setText(ticket.getEvent().getGovernorate().getName());

        TextView bodyEventAddressTextView = findViewById(R.id.myticketdetails_body_event_address);
        bodyEventAddressTextView.setText(ticket.getEvent().getAddress());

        TextView bodyEventTicketTypeTextView = findViewById(R.id.myticketdetails_body_ticket_type);
        bodyEventTicketTypeTextView.setText(ticket.getType());

        TextView bodyEventTicketPriceTextView = findViewById(R.id.myticketdetails_body_ticket_totalprice);
        // The total is quantity times unit price in BigDecimal, so for example a quantity of 2 at
        // a price of 15 shows 30, and toPlainString keeps the text out of scientific notation.
        BigDecimal totalPrice = new BigDecimal(ticket.getQuantity()).multiply(new BigDecimal(ticket.getPrice()));
        bodyEventTicketPriceTextView.setText(totalPrice.toPlainString());
    }

    /**
     * Public with a single View parameter, the signature a layout onClick attribute can call.
     */
    public void onBack(View view) {
        finish();
    }

    public void onSave(View view) {
        View ticketCardView = findViewById(R.id.myticketdetails_ticketcardview);
        // The saved file path is the only success signal: with an empty path no toast appears and
        // the user gets no feedback.
        String savedImagePath = Utils.saveViewAsImage(this, ticketCardView);
        if (!TextUtils.isEmpty(savedImagePath)) {
            Toast.makeText(this, "Saved", Toast.LENGTH_SHORT).show();
        }
    }

    public void onShare(View view) {
        View ticketCardView = findViewById(R.id.myticketdetails_ticketcardview);
        // The card is written to a new image on each share, even if it was saved before.
        String savedImagePath = Utils.saveViewAsImage(this, ticketCardView);
        if (TextUtils.isEmpty(savedImagePath)) {
            return;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        // The image goes out as a file-scheme URI built from the saved path, typed as JPEG, and
        // the chooser lets the user pick the receiving app.
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + savedImagePath));
        startActivity(Intent.createChooser(shareIntent, "Share"));
    }
}
