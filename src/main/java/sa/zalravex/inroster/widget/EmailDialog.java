/*
 * Shows a dialog with one email field and save and close views, built through the nested Builder,
 * which copies its listeners onto a new fragment. onCreateDialog inflates the layout and wires the
 * views in initUI before the AlertDialog is returned, and onStart then clears the window
 * background. Save hands the typed text to the PositiveButtonOnClickListener and closes. Close
 * calls the optional negative listener and closes.
 */
package sa.zalravex.inroster.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import sa.zalravex.inroster.R;

public class EmailDialog extends DialogFragment {

    /**
     * Used by Builder.show as the fragment tag, so the shown dialog can be looked up in the
     * FragmentManager under this name.
     */
    private static final String TAG = "EmailDialog";
    
    // Data
    private PositiveButtonOnClickListener positiveButtonListener;
    /**
     * May stay null, because the close handler checks for null before calling it.
     */
    private View.OnClickListener negativeButtonListener;

    // Components
    private EditText emailEditText;
    
    /**
     * The listeners set through Builder are not saved with the fragment, so a dialog that the
     * system rebuilds after a configuration change or a restart is closed instead of shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // With the dialog turned off, the restored fragment does not build a window whose
            // listeners would be null. dismissAllowingStateLoss removes it without failing if the
            // activity's state has already been saved.
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog returns the AlertDialog built in onCreateDialog. A transparent window
        // background lets only the inflated layout draw, not the default dialog frame.
        Window window = getDialog().getWindow();
        if(window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent because AlertDialog.setView attaches it. getActivity must be
        // non-null, which holds while the fragment is attached.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_email, null);
        initUI(view);
        
        return new AlertDialog.Builder(getContext())
                .setView(view)
                .create();
    }

    //--------------------------------------------------------------------------------------------------
    // Init
    //--------------------------------------------------------------------------------------------------
    
    private void initUI(View view) {
        emailEditText = (EditText) view.findViewById(R.id.dialog_email_email);
        TextView saveTextView = (TextView) view.findViewById(R.id.dialog_email_save);
        TextView closeTextView = (TextView) view.findViewById(R.id.dialog_email_close);
        
        // The text is passed as typed, possibly empty. A positive listener must have been set
        // through Builder before save is tapped, and dismiss runs only after the listener returns.
        saveTextView.setOnClickListener(v -> {
            positiveButtonListener.onPositiveButton(emailEditText.getText().toString());
            dismiss();
        });
        // Close still works with no negative listener set: it just dismisses.
        closeTextView.setOnClickListener(v -> {
            if(negativeButtonListener != null) {
                negativeButtonListener.onClick(v);
            }
            dismiss();
        });
    }
    
    //--------------------------------------------------------------------------------------------------
    // Builder
    //--------------------------------------------------------------------------------------------------
    
    public interface PositiveButtonOnClickListener {
        void onPositiveButton(String email);
    }

    /**
     * Collects the listeners and hands them to a fresh EmailDialog. The context is kept only to be
     * returned by getContext.
     */
    static public class Builder {
        private final Context context;
        private final FragmentManager fragmentManager;
        
        private PositiveButtonOnClickListener positiveButtonListener;
        
        private View.OnClickListener negativeButtonListener;

        public Builder(Context context, FragmentManager fragmentManager) {
            this.context = context;
            this.fragmentManager = fragmentManager;
        }

        public Context getContext() {
            return context;
        }

        public Builder setPositiveButton(PositiveButtonOnClickListener positiveButtonListener) {
            this.positiveButtonListener = positiveButtonListener;
            return this;
        }

        public Builder setNegativeButton(View.OnClickListener negativeButtonListener) {
            this.negativeButtonListener = negativeButtonListener;
            return this;
        }

        /**
         * Each call makes a new, unshown fragment that carries whichever listeners are set at that
         * moment.
         */
        public EmailDialog create() {
            EmailDialog dialog = new EmailDialog();
            dialog.positiveButtonListener = positiveButtonListener;
            dialog.negativeButtonListener = negativeButtonListener;
            return dialog;
        }
        
        public EmailDialog show() {
            EmailDialog dialog = create();
            // Adds the dialog through the FragmentManager given to the constructor.
            dialog.show(fragmentManager, TAG);
            return dialog;
        }
    }
}
