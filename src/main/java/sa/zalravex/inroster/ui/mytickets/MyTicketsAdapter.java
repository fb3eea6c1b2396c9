/*
 * Binds a list of Ticket objects to item_ticket rows, each showing event title, category, booking
 * id, dates, quantity and cost twice, in a header and a body section. The adapter owns its own
 * list, which setData replaces and addData extends; MyTicketsActivity uses addData for each loaded
 * page. Row clicks go to the single Callbacks instance set through setCallbacks. A done marker
 * appears when the event's end time is already past.
 */
package sa.zalravex.inroster.ui.mytickets;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import sa.zalravex.inroster.R;
import sa.zalravex.inroster.model.Ticket;
import sa.zalravex.inroster.util.TimeUtils;

public class MyTicketsAdapter extends RecyclerView.Adapter<MyTicketsAdapter.ViewHolder> {

    /**
     * The list is copied into from callers, never swapped out, so later changes to a caller's list
     * do not reach the adapter.
     */
    private List<Ticket> tickets = new ArrayList<>();
    private Callbacks callbacks;

    /**
     * Replaces all rows, for example on a fresh load, whereas addData keeps existing rows for
     * paging.
     */
    public void setData(List<Ticket> tickets) {
        this.tickets.clear();
        this.tickets.addAll(tickets);
        notifyDataSetChanged();
    }

    /**
     * Appending redraws the whole list through notifyDataSetChanged rather than a ranged insert
     * notification.
     */
    public void addData(List<Ticket> tickets) {
        this.tickets.addAll(tickets);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself, and the parent is
        // passed only so layout params resolve.
        return new ViewHolder(inflater.inflate(R.layout.item_ticket, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(tickets.get(position));
    }

    @Override
    public int getItemCount() {
        return tickets.size();
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * It has a single method, so a lambda can be passed, as MyTicketsActivity does.
     */
    public interface Callbacks {


        void onItemClick(Ticket ticket);
    }

    /**
     * An inner class rather than a static one, so bind can reach the adapter's callbacks field.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView headerTitleTextView;
        TextView headerCategoryTextView;
        TextView headerBookingIdTextView;
        TextView headerDateTextView;
        TextView headerQuantityTextView;
        TextView headerPriceTextView;
        ImageView ticketDoneImageView;

        TextView bodyTitleTextView;
        TextView bodyCategoryTextView;
        TextView bodyBookingIdTextView;
        TextView bodyDateTextView;
        TextView bodyQuantityTextView;
        TextView bodyPriceTextView;
        
        /**
         * Each header view has a matching body view, and bind fills both with the same values.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            headerTitleTextView = itemView.findViewById(R.id.item_ticket_header_title);
            headerCategoryTextView = itemView.findViewById(R.id.item_ticket_header_category);
            headerBookingIdTextView = itemView.findViewById(R.id.item_ticket_header_bookingid);
            headerDateTextView = itemView.findViewById(R.id.item_ticket_header_date);
            headerQuantityTextView = itemView.findViewById(R.id.item_ticket_header_quantity);
            headerPriceTextView = itemView.findViewById(R.id.item_ticket_header_price);

            bodyTitleTextView = itemView.findViewById(R.id.item_ticket_body_title);
            bodyCategoryTextView = itemView.findViewById(R.id.item_ticket_body_category);
            bodyBookingIdTextView = itemView.findViewById(R.id.item_ticket_body_bookingid);
            bodyDateTextView = itemView.findViewById(R.id.item_ticket_body_date);
            bodyQuantityTextView = itemView.findViewById(R.id.item_ticket_body_quantity);
            bodyPriceTextView = itemView.findViewById(R.id.item_ticket_body_price);

            ticketDoneImageView = itemView.findViewById(R.id.item_ticket_done);
        }

        void bind(Ticket ticket) {
            String startDateString = TimeUtils.format(ticket.getEvent().getStartDate(),
                    "yyyy-MM-dd HH:mm:ss", "dd MMMM", TimeUtils.DEFAULT_TIME_ZONE);
            String endDateString = TimeUtils.format(ticket.getEvent().getEndDate(),
                    "yyyy-MM-dd HH:mm:ss", "dd MMMM", TimeUtils.DEFAULT_TIME_ZONE);

            String dateString;
            // Start and end are compared after reducing them to day and month, so a one-day event
            // shows one date, and otherwise the row shows "start - end".
            if (startDateString.equals(endDateString)) {
                dateString = startDateString;
            } else {
                dateString = String.format("%s - %s", startDateString, endDateString);
            }

            headerTitleTextView.setText(ticket.getEvent().getTitle());
            headerCategoryTextView.setText(ticket.getEvent().getInterest().getName());
            headerBookingIdTextView.setText(ticket.getEventApplyId());
            headerDateTextView.setText(dateString);
            headerQuantityTextView.setText(ticket.getQuantity());
            headerPriceTextView.setText(ticket.getCost());

            bodyTitleTextView.setText(ticket.getEvent().getTitle());
            bodyCategoryTextView.setText(ticket.getEvent().getInterest().getName());
            bodyBookingIdTextView.setText(ticket.getEventApplyId());
            bodyDateTextView.setText(dateString);
            bodyQuantityTextView.setText(ticket.getQuantity());
            bodyPriceTextView.setText(ticket.getCost());

            Calendar eventEndDate = TimeUtils.toCalendar(ticket.getEvent().getEndDate(), "yyyy-MM-dd HH:mm:ss");
            // Comparing millisecond values compares absolute instants, so the time zone given here
            // does not change the result. The result depends on how toCalendar parses the end
            // timestamp.
            Calendar currentDate = Calendar.getInstance(TimeUtils.DEFAULT_TIME_ZONE);
            // The ticket is marked done once the event has ended
            boolean done = eventEndDate.getTimeInMillis() < currentDate.getTimeInMillis();
            ticketDoneImageView.setVisibility(done ? View.VISIBLE : View.GONE);

            // The listener is set again on every bind, so a recycled row reports its current
            // ticket. setCallbacks must have been called before any row is clicked.
            itemView.setOnClickListener(view -> {
                callbacks.onItemClick(ticket);
            });
        }
    }
}
