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
import sa.zalravex.inroster.model.Interest;

/**
 * Interest chips that toggle on tap. Before the callback runs, {@link #num} tells whether the
 * tapped chip was just added (1) or removed (2).
 */
public class SkillsRecyclerAdapter extends RecyclerView.Adapter<SkillsRecyclerAdapter.ViewHolder> {

    public static int num;

    private final Context context;
    private final List<Interest> interests;
    private final List<Interest> selectedInterests = new ArrayList<>();
    private Callbacks callbacks;

    public SkillsRecyclerAdapter(Context context, List<Interest> interests) {
        this.context = context;
        this.interests = interests;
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
        holder.bind(interests.get(position));
    }

    @Override
    public int getItemCount() {
        return interests.size();
    }

    public interface Callbacks {
        void onChipClick(Interest interest);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView nameTextView;

        ViewHolder(View itemView) {
            super(itemView);
            nameTextView = itemView.findViewById(R.id.item_chip_name);
        }

        void bind(Interest interest) {
            nameTextView.setText(interest.getName());
            boolean selected = selectedInterests.contains(interest);
            if (selected) {
                itemView.setBackgroundResource(R.drawable.all_background_gradient);
            } else {
                itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.grey));
            }

            itemView.setOnClickListener(view -> {
                if (selectedInterests.remove(interest)) {
                    num = 2;
                } else {
                    selectedInterests.add(interest);
                    num = 1;
                }
                notifyItemChanged(getAdapterPosition());
                if (callbacks != null) {
                    callbacks.onChipClick(interest);
                }
            });
        }
    }
}
