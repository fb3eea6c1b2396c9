/*
 * Specialises the chip list for Interest items, labelling each chip with the interest's name while
 * ChipsAdapter handles selection.
 */
package sa.zalravex.inroster.adapter;

import android.content.Context;

import java.util.List;

import sa.zalravex.inroster.model.Interest;

/** The filter's interest chips. */
public class SkillsRecyclerAdapter extends ChipsAdapter<Interest> {

    public SkillsRecyclerAdapter(Context context, List<Interest> interests) {
        super(context, interests);
    }

    @Override
    protected String getName(Interest interest) {
        return interest.getName();
    }
}
