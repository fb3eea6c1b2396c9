/*
 * Shows items as tappable chips and keeps the selection itself, in selectedItems. A tap flips the
 * item in or out of the selection, records which way in the static num, redraws that one chip and
 * then calls the listener. That order means a listener may read num and the new state. Subclasses
 * only supply each chip's label.
 */
package sa.zalravex.inroster.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sa.zalravex.inroster.R;

/**
 * Chips that toggle on tap (the filter's interests and governorates). Before the callback runs,
 * {@link #num} tells whether the tapped chip was just added (1) or removed (2).
 */
public abstract class ChipsAdapter<T> extends RecyclerView.Adapter<ChipsAdapter<T>.ViewHolder> {

    /**
     * Static, so it is shared by every chips adapter in the process and holds only the last tap on
     * any of them.
     */
    public static int num;

    private final Context context;
    private final List<T> items;
    /**
     * Membership uses equals. Interest and Location do not override it, so a chip matches by
     * object identity, not by id.
     */
    private final List<T> selectedItems = new ArrayList<>();
    private Callbacks<T> callbacks;

    ChipsAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    public void setCallbacks(Callbacks<T> callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the view itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_chip, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    protected abstract String getName(T item);

    public interface Callbacks<T> {
        void onChipClick(T item);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView nameTextView;

        ViewHolder(View itemView) {
            super(itemView);
            nameTextView = itemView.findViewById(R.id.item_chip_name);
        }

        void bind(T item) {
            nameTextView.setText(getName(item));
            // A selected chip gets the gradient background; any other chip gets plain grey.
            boolean selected = selectedItems.contains(item);
            if (selected) {
                itemView.setBackgroundResource(R.drawable.all_background_gradient);
            } else {
                itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.grey));
            }

            itemView.setOnClickListener(view -> {
                // remove returns true only if the item was selected, so a single call both tests
                // and unselects it.
                if (selectedItems.remove(item)) {
                    num = 2;
                } else {
                    selectedItems.add(item);
                    num = 1;
                }
                // Rebinds just this row, so its background reflects the new selection.
                notifyItemChanged(getAdapterPosition());
                if (callbacks != null) {
                    // The listener is optional; without one, taps still toggle the selection.
                    callbacks.onChipClick(item);
                }
            });
        }
    }
}
