/*
 * Shows an editable row for each ticket and writes each keystroke straight back into the matching
 * Ticket in the adapter's own list. getData returns that live list, so the caller reads the
 * current edits without a separate save step. isValid switches on error markers that stay on for
 * later binds. Removing a row calls back through Callbacks after the row has left the list.
 */
package sa.zalravex.inroster.ui.createevent;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import sa.zalravex.inroster.R;
import sa.zalravex.inroster.model.Ticket;

class TicketsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  static final String TAG = "TicketsAdapter";

  private static final int TYPE_ITEM = R.layout.item_createevent_ticket;

  private List<Ticket> tickets = new ArrayList<>();

  /**
   * Holds the id of the ticket passed to addItem, so bind can move focus to that row's name field
   * when the row is drawn.
   */
  private Integer lastAddedTicketId;

  /**
   * Starts false and is set only by isValid, never reset, so empty fields keep showing a required
   * error on every later bind.
   */
  private boolean showErrors = false;

  private Callbacks mCallbacks;

  interface Callbacks {
    void onTicketRemove(Ticket ticket);
  }

  void setOnCallbackListener(Callbacks listener) {
    mCallbacks = listener;
  }

  void setData(List<Ticket> data) {
    tickets.clear();
    tickets.addAll(data);
    notifyDataSetChanged();
  }

  List<Ticket> getData() {
    return tickets;
  }

  /**
   * Row 0 is redrawn as well, because its remove icon depends on the item count. For example,
   * going from one ticket to two makes row 0's icon visible.
   */
  void addItem(Ticket item) {
    lastAddedTicketId = item.getId();
    tickets.add(item);
    notifyItemInserted(tickets.indexOf(item));
    notifyItemChanged(0);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // getItemViewType returns the layout resource id, so viewType can be inflated directly.
    View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    Ticket item = tickets.get(position);

    ViewHolder viewHolder = (ViewHolder) holder;
    viewHolder.bind(item);
  }

  @Override
  public int getItemCount() {
    return tickets.size();
  }

  private class ViewHolder extends RecyclerView.ViewHolder {
    EditText nameTextView;
    EditText quantityTextView;
    EditText priceTextView;
    ImageView removeImageView;

    ViewHolder(View view) {
      super(view);

      removeImageView = (ImageView) view.findViewById(R.id.item_createevent_ticket_remove);
      nameTextView = (EditText) view.findViewById(R.id.item_createevent_ticket_name);
      quantityTextView = (EditText) view.findViewById(R.id.item_orderproduct_quantity);
      priceTextView = (EditText) view.findViewById(R.id.item_orderproduct_price);
    }

    private void bind(Ticket item) {
      // focus the name field of the newly added ticket
      if(Integer.valueOf(item.getId()).equals(lastAddedTicketId)) nameTextView.requestFocus();

      nameTextView.setText(item.getName());
      if(showErrors && TextUtils.isEmpty(item.getName()))
        nameTextView.setError(itemView.getContext().getResources().getText(R.string.required));

      quantityTextView.setText(item.getQuantity());
      if(showErrors && TextUtils.isEmpty(item.getQuantity()))
        quantityTextView.setError(itemView.getContext().getResources().getText(R.string.required));

      priceTextView.setText(item.getCost());
      if(showErrors && TextUtils.isEmpty(item.getCost()))
        priceTextView.setError(itemView.getContext().getResources().getText(R.string.required));

      nameTextView.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
          // The row's current adapter position selects which Ticket receives the text, so the list
          // always holds what is on screen.
          tickets.get(getAdapterPosition()).setName(nameTextView.getText().toString());
        }
        @Override
        public void afterTextChanged(Editable editable) {}
      });

      quantityTextView.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
          tickets.get(getAdapterPosition()).setQuantity(quantityTextView.getText().toString());
        }
        @Override
        public void afterTextChanged(Editable editable) {}
      });

      priceTextView.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
          tickets.get(getAdapterPosition()).setCost(priceTextView.getText().toString());
        }
        @Override
        public void afterTextChanged(Editable editable) {}
      });

      // With a single ticket the icon is made invisible, so the list can't be emptied from the UI.
      removeImageView.setVisibility(getItemCount() > 1 ? View.VISIBLE : View.INVISIBLE);
      removeImageView.setOnClickListener(view -> {
        // The position is read at click time rather than captured at bind, so it matches the row's
        // place after earlier inserts or removals.
        int position = getAdapterPosition();

        notifyItemRemoved(position);
        // Row 0 is refreshed so its remove icon hides when only one ticket is left.
        notifyItemChanged(0);

        tickets.remove(position);

        if(mCallbacks != null) mCallbacks.onTicketRemove(item);
      });
    }
  }

  @Override
  public int getItemViewType(int position) {
    return TYPE_ITEM;
  }

  /**
   * An empty list counts as valid. The first ticket with an empty name, quantity or cost turns
   * errors on, redraws every row and returns false.
   */
  public boolean isValid() {
    for(Ticket ticket : tickets) {
      if(TextUtils.isEmpty(ticket.getName()) || TextUtils.isEmpty(ticket.getQuantity()) || TextUtils.isEmpty(ticket.getCost())) {
        showErrors = true;
        notifyDataSetChanged();

        return false;
      }
    }

    return true;
  }
}
