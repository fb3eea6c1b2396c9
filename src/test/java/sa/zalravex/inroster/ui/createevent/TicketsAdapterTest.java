/*
 * Checks that tickets given to the adapter through setData, before any ticket row is added, are
 * bound to rows: the first row's name field shows the ticket's name.
 */
package sa.zalravex.inroster.ui.createevent;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.junit.Test;

import java.util.Collections;

import sa.zalravex.inroster.AppTest;
import sa.zalravex.inroster.R;
import sa.zalravex.inroster.model.Ticket;

import static org.junit.Assert.assertEquals;

public class TicketsAdapterTest extends AppTest {

    @Test
    public void ticketsSetBeforeAnyIsAddedAreShown() {
        Ticket ticket = new Ticket();
        ticket.setId(200);
        ticket.setName("Standard");
        TicketsAdapter adapter = new TicketsAdapter();
        adapter.setData(Collections.singletonList(ticket));
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        // The holder is created and bound by hand against a RecyclerView with a layout manager, so
        // no layout pass is needed to read the row.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(list, adapter.getItemViewType(0));
        adapter.onBindViewHolder(row, 0);
        assertEquals("Standard", ((EditText) row.itemView.findViewById(R.id.item_createevent_ticket_name)).getText().toString());
    }
}
