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
import sa.zalravex.inroster.model.Location;

/**
 * Governorate chips that toggle on tap. Before the callback runs, {@link #num} tells whether the
 * tapped chip was just added (1) or removed (2).
 */
public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.ViewHolder> {

    public static int num;

    private final Context context;
    private final List<Location> locations;
    private final List<Location> selectedLocations = new ArrayList<>();
    private Callbacks callbacks;

    public LocationAdapter(Context context, List<Location> locations) {
        this.context = context;
        this.locations = locations;
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_chip, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(locations.get(position));
    }

    @Override
    public int getItemCount() {
        return locations.size();
    }

    public interface Callbacks {
        void onChipClick(Location location);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView nameTextView;

        ViewHolder(View itemView) {
            super(itemView);
            nameTextView = itemView.findViewById(R.id.item_chip_name);
        }

        void bind(Location location) {
            nameTextView.setText(location.getName());
            boolean selected = selectedLocations.contains(location);
            if (selected) {
                itemView.setBackgroundResource(R.drawable.all_background_gradient);
            } else {
                itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.grey));
            }

            itemView.setOnClickListener(view -> {
                if (selectedLocations.remove(location)) {
                    num = 2;
                } else {
                    selectedLocations.add(location);
                    num = 1;
                }
                notifyItemChanged(getAdapterPosition());
                if (callbacks != null) {
                    callbacks.onChipClick(location);
                }
            });
        }
    }
}
