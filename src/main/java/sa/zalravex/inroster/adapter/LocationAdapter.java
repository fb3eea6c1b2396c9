/*
 * Specialises the chip list for Location items, labelling each chip with the location's name while
 * ChipsAdapter handles selection.
 */
package sa.zalravex.inroster.adapter;

import android.content.Context;

import java.util.List;

import sa.zalravex.inroster.model.Location;

/** The filter's governorate chips. */
public class LocationAdapter extends ChipsAdapter<Location> {

    public LocationAdapter(Context context, List<Location> locations) {
        super(context, locations);
    }

    @Override
    protected String getName(Location location) {
        return location.getName();
    }
}
