/*
 * A fragment with no state or logic of its own; it only supplies the fragment_result_search_filter
 * layout as its view.
 */
package sa.zalravex.inroster.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import sa.zalravex.inroster.R;

public class ResultSearchFilter extends Fragment {


    public ResultSearchFilter() {
        // Required empty public constructor
    }

    /**
     * Passing false leaves attaching to the fragment manager, with the container used only for
     * layout parameters.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_result_search_filter, container, false);
    }


}
