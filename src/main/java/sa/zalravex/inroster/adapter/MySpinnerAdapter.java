package sa.zalravex.inroster.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Spinner adapter whose last item is a hint: the count leaves it out, so the dropdown does not
 * list it while selecting position getCount() shows it in the closed spinner.
 */
public class MySpinnerAdapter<T> extends ArrayAdapter<T> {

    public MySpinnerAdapter(@NonNull Context context, int resource, @NonNull List<T> objects) {
        super(context, resource, objects);
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        // With items A, B, C and hint H the count is 3. An empty list stays at 0 instead of -1.
        return count > 0 ? count - 1 : count;
    }
}
