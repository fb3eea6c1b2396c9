/*
 * A fragment with no state that only inflates fragment_f3 as its view; passing false leaves
 * attaching to the fragment manager, and the container supplies only layout parameters.
 */
package sa.zalravex.inroster.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import sa.zalravex.inroster.R;

public class F3 extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.fragment_f3, container, false);
    }
}
