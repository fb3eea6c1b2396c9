/*
 * Backs a RecyclerView of events whose positions depend on two things. The header flag and a
 * non-empty list decide whether position 0 is a header, and toDataPosition shifts every other
 * position back by one. The view type doubles as the layout resource id, so onCreateViewHolder
 * inflates it directly. Header rows get an empty holder, while both event layouts share
 * EventViewHolder, whose image and like views may be absent. The flag setters and the list setters
 * redraw everything, while setLikes and setAttends only swap the maps.
 */
package sa.zalravex.inroster.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sa.zalravex.inroster.R;
import sa.zalravex.inroster.model.Roster;
import sa.zalravex.inroster.util.TimeUtils;

/**
 * Rows of events. With isShowHeader(true) a header row comes first (only while there are events);
 * with toStump(true) the events are shown as ticket stubs. A row is marked liked or attended when
 * the event is in the maps given to setLikes/setAttends or when the event's own flag says so.
 */
public class EventsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Layout ids serve as view types, so no table is needed to map a type to a layout.
     */
    private static final int TYPE_HEADER = R.layout.item_event_header;
    private static final int TYPE_EVENT = R.layout.item_event;
    private static final int TYPE_STUB = R.layout.item_event_stub;

    /**
     * Adapter-owned list; getData hands out this same list, not a copy.
     */
    private List<Roster> rosters = new ArrayList<>();
    /**
     * Keyed by event id. setLikes and setAttends replace the reference rather than copying.
     */
    private Map<String, Roster> likes = new HashMap<>();
    private Map<String, Roster> attends = new HashMap<>();
    private boolean showHeader = false;
    private boolean stump = false;
    private OnItemListener onItemListener;

    public void isShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
        notifyDataSetChanged();
    }

    public void toStump(boolean stump) {
        this.stump = stump;
        notifyDataSetChanged();
    }

    public void setOnItemListener(OnItemListener onItemListener) {
        this.onItemListener = onItemListener;
    }

    /**
     * Clears first and then copies, so the argument must not be the list returned by getData,
     * which would end up empty.
     */
    public void setData(List<Roster> rosters) {
        this.rosters.clear();
        this.rosters.addAll(rosters);
        notifyDataSetChanged();
    }

    public void addData(List<Roster> rosters) {
        // Appends after the existing rows and redraws the whole list.
        this.rosters.addAll(rosters);
        notifyDataSetChanged();
    }

    public List<Roster> getData() {
        return rosters;
    }

    /**
     * No redraw here: rows already on screen keep their marks until they are bound again.
     */
    public void setLikes(Map<String, Roster> likes) {
        this.likes = likes;
    }

    public void setAttends(Map<String, Roster> attends) {
        this.attends = attends;
    }

    private boolean hasHeader() {
        // The header appears only with at least one event, so an empty list gives zero rows rather
        // than a lone header.
        return showHeader && rosters.size() > 0;
    }

    private int toDataPosition(int position) {
        // With a header, adapter position 3 is rosters index 2; without one, positions and indexes
        // are equal.
        return hasHeader() ? position - 1 : position;
    }

    @Override
    public int getItemViewType(int position) {
        if (hasHeader() && position == 0) {
            return TYPE_HEADER;
        }
        // Every non-header row uses the same layout, either stub or full, chosen by toStump.
        return stump ? TYPE_STUB : TYPE_EVENT;
    }

    @Override
    public int getItemCount() {
        // Four events with the header on give five rows.
        return hasHeader() ? rosters.size() + 1 : rosters.size();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is a layout resource id, as returned by getItemViewType.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder(view);
        }
        return new EventViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Header rows have nothing to bind.
        if (holder instanceof EventViewHolder) {
            ((EventViewHolder) holder).bind(rosters.get(toDataPosition(position)));
        }
    }

    public interface OnItemListener {
        void onRoster(Roster roster);
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    class EventViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView titleTextView;
        TextView dateTextView;
        TextView categoryTextView;
        TextView addressTextView;
        ImageView likeImageView;
        ImageView attendImageView;

        EventViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.item_event_image);
            titleTextView = itemView.findViewById(R.id.item_event_title);
            dateTextView = itemView.findViewById(R.id.item_event_date);
            categoryTextView = itemView.findViewById(R.id.item_event_category);
            addressTextView = itemView.findViewById(R.id.item_event_address);
            likeImageView = itemView.findViewById(R.id.item_event_like);
            attendImageView = itemView.findViewById(R.id.item_event_attend);
        }

        void bind(Roster roster) {
            titleTextView.setText(roster.getTitle());
            dateTextView.setText(formatDates(roster));
            categoryTextView.setText(roster.getInterest().getName());

            String addressStr = roster.getAddress();
            // A governorate named "North" with address "Main St" gives "North, Main St"; with no
            // governorate, the address is shown alone.
            if (roster.getGovernorate() != null) {
                addressStr = String.format("%s, %s", roster.getGovernorate().getName(), roster.getAddress());
            }
            addressTextView.setText(addressStr);

            // the stub row has no image
            if (imageView != null) {
                // The gradient shows until Picasso has loaded the image into the view.
                Picasso.with(itemView.getContext())
                        .load(roster.getImage())
                        .placeholder(R.drawable.all_background_gradient)
                        .into(imageView);
            }

            // Either source marks the row: the event's id in the map, or the server flag equal to
            // 1. Any other flag value counts as not set.
            boolean liked = likes.containsKey(roster.getId()) || roster.getFavorite() == 1;
            boolean attended = attends.containsKey(roster.getId()) || roster.getAttend() == 1;
            if (likeImageView != null) {
                likeImageView.setVisibility(liked ? View.VISIBLE : View.GONE);
            }
            // Unlike the like icon, this view is not null-checked, so every event layout must
            // contain item_event_attend.
            attendImageView.setVisibility(attended ? View.VISIBLE : View.GONE);

            // The position is read at tap time, so the row maps to the event it shows now even
            // after items have shifted.
            itemView.setOnClickListener(view -> {
                if (onItemListener != null) {
                    onItemListener.onRoster(rosters.get(toDataPosition(getAdapterPosition())));
                }
            });
        }

        /**
         * "05 Mar" for a one-day event, "05 Mar - 07 Mar" otherwise, in Beirut time.
         */
        private String formatDates(Roster roster) {
            // Both ends are cut to day and month, so an event starting and ending on the same day
            // at different hours gets a single date.
            String startDate = TimeUtils.format(roster.getStartDate(), "yyyy-MM-dd HH:mm:ss", "dd MMM", TimeUtils.DEFAULT_TIME_ZONE);
            String endDate = TimeUtils.format(roster.getEndDate(), "yyyy-MM-dd HH:mm:ss", "dd MMM", TimeUtils.DEFAULT_TIME_ZONE);
            if (startDate.equals(endDate)) {
                return startDate;
            }
            return String.format("%s - %s", startDate, endDate);
        }
    }
}
