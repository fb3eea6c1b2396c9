/*
 * Feeds a RecyclerView from the adapter's own list of MyNotification, which setData replaces
 * wholesale before redrawing every row. Each row shows a title and body. A click hands the item at
 * the row's current position to the Callbacks given through setCallbacks.
 */
package sa.zalravex.inroster.ui.notifications;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sa.zalravex.inroster.R;
import sa.zalravex.inroster.model.MyNotification;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.ViewHolder> {

    private List<MyNotification> notifications = new ArrayList<>();
    private Callbacks callbacks;

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        // attachToRoot is false because RecyclerView adds the row itself. Passing parent still
        // lets the row's root layout params take effect.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notifcation, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        viewHolder.bind(notifications.get(i));
    }

    public void setData(List<MyNotification> data) {
        // The items are copied into the adapter's own list, so later changes to the caller's list
        // are not shown until setData runs again.
        notifications.clear();
        notifications.addAll(data);
        // Redraws every row, since no finer-grained change is tracked.
        notifyDataSetChanged();
    }

    public void setData(Map<String, MyNotification> data) {
        // Row order follows the order in which the map's values() iterates.
        setData(new ArrayList<>(data.values()));
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    public interface Callbacks {
        void onItemClick(MyNotification notification);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView description;
        TextView fullDescription;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.item_notifcation_title);
            description = itemView.findViewById(R.id.item_notifcation_description);
            fullDescription = itemView.findViewById(R.id.item_notifcation_fulldescription);
        }

        void bind(MyNotification notification) {
            name.setText(notification.getTitle());
            description.setText(notification.getBody());

            // The position is read at click time, not bind time, so a reused holder reports the
            // item it shows now.
            itemView.setOnClickListener(view -> callbacks.onItemClick(notifications.get(getAdapterPosition())));
        }
    }
}
