/*
 * Binds a list of interests to a RecyclerView and keeps a separate selection list that is matched
 * by interest id. Tapping a row or its checkbox toggles that interest in the selection and reports
 * the change through Callbacks. The row is then redrawn with the active or plain image and the
 * matching check state. The owner replaces the catalogue with setData and the selection with
 * setSelectedItems, and each call refreshes the whole list.
 */
package sa.zalravex.inroster.ui.interests;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import sa.zalravex.inroster.R;
import sa.zalravex.inroster.model.Interest;

public class InterestsAdapter extends RecyclerView.Adapter<InterestsAdapter.ViewHolder> {
    private static final String TAG = "InterestsAdapter";

    /**
     * The catalogue shown as rows. getItemCount and positions refer to this list only.
     */
    private List<Interest> interests = new ArrayList<>();
    /**
     * The selected subset. It can hold interests that are not in the catalogue, because membership
     * is checked by id only.
     */
    private List<Interest> selectedInterests = new ArrayList<>();

    private Callbacks callbacks;

    /**
     * Returns the live list, not a copy. onCheckAll passes it to setSelectedItems, which copies
     * its elements into the selection.
     */
    public List<Interest> getData() {
        return interests;
    }

    public void setData(List<Interest> interests) {
        this.interests.clear();
        this.interests.addAll(interests);
        notifyDataSetChanged();
    }

    public List<Interest> getSelectedItems() {
        return selectedInterests;
    }

    /**
     * Ids are turned into strings in selection order. For example, ids 3 and 7 give "3" and "7".
     */
    public List<String> getSelectedItemsIds() {
        List<String> ids = new ArrayList<>();

        for (Interest interest : selectedInterests)
            ids.add(String.valueOf(interest.getId()));

        return ids;
    }

    public void setSelectedItems(List<Interest> interests) {
        this.selectedInterests.clear();
        this.selectedInterests.addAll(interests);
        notifyDataSetChanged();
    }

    @Override
    public InterestsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.intest_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Interest interest = interests.get(position);

        holder.name.setText(interest.getName());

        String image = interest.getImage();
        String activeImage = interest.getImageActive();
        // Selected rows show the active image and other rows show the plain one, so this choice is
        // redone on every bind.
        String finalImage = isSelected(interest) ? activeImage : image;
        Picasso.with(holder.imageView.getContext()).load(finalImage).into(holder.imageView);

        holder.check_box.setChecked(isSelected(interest));

        // setCallbacks must be called before a row can be tapped, because this handler calls
        // callbacks without a null check.
        holder.itemView.setOnClickListener(v -> {

            if (isSelected(interest)) {
                removeFromSelectedList(interest);
                callbacks.onItemRemoved(interest);
            } else {
                addToSelectedList(interest);
                callbacks.onItemAdded(interest);
            }

            // Rebinding just this row swaps its image and checkbox state to match the new
            // selection.
            notifyItemChanged(holder.getAdapterPosition());
        });

        holder.check_box.setOnClickListener(v -> {
            // The checkbox tap is forwarded to the row, so it goes through the same toggle path
            // and the selection, callbacks and redraw stay in step.
            holder.itemView.performClick();
        });
    }

    private void addToSelectedList(Interest interest) {
        // An interest whose id is already selected is ignored, so taps never add a duplicate id.
        for (Interest selectedInterest : selectedInterests)
            if (interest.getId() == selectedInterest.getId())
                return;

        selectedInterests.add(interest);
    }

    private void removeFromSelectedList(Interest interest) {
        // Removes the last entry with a matching id. Nothing changes when no entry matches.
        Interest temp = null;
        for (Interest selectedInterest : selectedInterests)
            if (interest.getId() == selectedInterest.getId())
                temp = selectedInterest;

        if (temp != null)
            selectedInterests.remove(temp);
    }

    /**
     * Matches by id rather than by object, because selections restored from storage are different
     * objects from the downloaded ones.
     */
    private boolean isSelected(Interest interest) {
        for (Interest selectedInterest : selectedInterests)
            if (selectedInterest.getId() == interest.getId())
                return true;

        return false;
    }

    @Override
    public int getItemCount() {
        return interests.size();
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    public interface Callbacks {
        void onItemRemoved(Interest interest);

        void onItemAdded(Interest interest);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView name;
        private final CheckBox check_box;
        ImageView imageView;

        public ViewHolder(View view) {
            super(view);

            name = (TextView) view.findViewById(R.id.txtName);
            imageView = view.findViewById(R.id.image);
            check_box = view.findViewById(R.id.check_box);
        }
    }
}
