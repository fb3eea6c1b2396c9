/*
 * Backs the ticket picker list. Each row shows a ticket's name, price, remaining count and chosen
 * count, with minus and plus buttons that move one ticket at a time between remaining and chosen.
 * Click handlers change the ChooseTicket objects in place, redraw the row and report the whole
 * list through Callbacks. getChosenTickets later filters those same objects by chosen count.
 */
package sa.zalravex.inroster.ui.choosetickets;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sa.zalravex.inroster.R;
import sa.zalravex.inroster.model.ChooseTicket;
import sa.zalravex.inroster.model.Roster;

public class ChooseTicketsAdapter extends RecyclerView.Adapter<ChooseTicketsAdapter.ViewHolder> {

    private static final String TAG = "ChooseTicketsAdapter";
    /**
     * Owned by the adapter: setData copies entries into it and getData returns it directly, so
     * changes made through getData show in the list.
     */
    private List<ChooseTicket> tickets;
    private Callbacks callbacks;

    public ChooseTicketsAdapter() {
        tickets = new ArrayList<>();
    }

    public List<ChooseTicket> getData() {
        return tickets;
    }

    public List<ChooseTicket> getChosenTickets() {
        List<ChooseTicket> chosenTickets = new ArrayList<>();
        for (ChooseTicket ticket : tickets) {
            if (ticket.getAmount() > 0) {
                chosenTickets.add(ticket);
            }
        }
        return chosenTickets;
    }

    public void setData(List<ChooseTicket> tickets) {
        this.tickets.clear();
        this.tickets.addAll(tickets);
        notifyDataSetChanged();
    }

    /**
     * Copies id, name, price and remaining quantity from each event ticket. The chosen count is
     * left at whatever a new ChooseTicket holds.
     */
    public static List<ChooseTicket> convert(List<Roster.RosterTicket> rosterTickets) {
        List<ChooseTicket> convertedTickets = new ArrayList<>();
        for (Roster.RosterTicket rosterTicket : rosterTickets) {
            ChooseTicket chooseTicket = new ChooseTicket();
            chooseTicket.setId(rosterTicket.getId());
            chooseTicket.setName(rosterTicket.getName());
            chooseTicket.setCost(rosterTicket.getPrice());
            chooseTicket.setQuantity(rosterTicket.getQuantity());
            convertedTickets.add(chooseTicket);
        }
        return convertedTickets;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_choosetickets, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ChooseTicket ticket = tickets.get(position);
        holder.nameTextView.setText(ticket.getName());
        holder.priceTextView.setText(String.format("$%s", ticket.getCost()));
        holder.quantityTextView.setText(String.format("%s ticket(s) left", ticket.getQuantity()));
        holder.amountTextView.setText(String.valueOf(ticket.getAmount()));
        // Each bind captures this row's ticket, so the listener set on a recycled holder replaces
        // the earlier one and acts on the ticket now shown.
        holder.minusTextView.setOnClickListener(view -> {
            // Example: chosen 2 and remaining "3" become chosen 1 and remaining "4". At chosen 0
            // the click does nothing, so the count never goes negative.
            if (ticket.getAmount() > 0) {
                ticket.setAmount(ticket.getAmount() - 1);
                ticket.setQuantity(String.valueOf(Integer.parseInt(ticket.getQuantity()) + 1));
                // getAdapterPosition gives the row's current position rather than the one passed
                // to this bind.
                notifyItemChanged(holder.getAdapterPosition());
                callbacks.onDataChanged(tickets);
            }
        });
        holder.plusTextView.setOnClickListener(view -> {
            // Remaining is stored as text and parsed on each click. At "0" plus does nothing, so
            // the chosen count never exceeds what was left when the list was built.
            if (Integer.valueOf(ticket.getQuantity()) > 0) {
                ticket.setAmount(ticket.getAmount() + 1);
                ticket.setQuantity(String.valueOf(Integer.parseInt(ticket.getQuantity()) - 1));
                notifyItemChanged(holder.getAdapterPosition());
                callbacks.onDataChanged(tickets);
            }
        });
    }

    @Override
    public int getItemCount() {
        return tickets.size();
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Implemented by the hosting screen to react after any change in a ticket's count.
     */
    public interface Callbacks {

        void onDataChanged(List<ChooseTicket> tickets);

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameTextView;
        private final TextView priceTextView;
        private final TextView quantityTextView;
        private final TextView minusTextView;
        private final TextView plusTextView;
        private final TextView amountTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            nameTextView = (TextView) itemView.findViewById(R.id.item_choosetickets_name);
            priceTextView = (TextView) itemView.findViewById(R.id.item_choosetickets_price);
            quantityTextView = (TextView) itemView.findViewById(R.id.item_choosetickets_quantity);
            minusTextView = (TextView) itemView.findViewById(R.id.item_choosetickets_minus);
            plusTextView = (TextView) itemView.findViewById(R.id.item_choosetickets_plus);
            amountTextView = (TextView) itemView.findViewById(R.id.item_choosetickets_ticketamount);
        }
    }
}
