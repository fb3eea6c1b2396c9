/*
 * Shows a dialog with old-password and new-password fields and save and close views, built through
 * the nested Builder, which copies its listeners onto a new fragment. onCreateDialog inflates the
 * layout and wires the views in initUI before the AlertDialog is returned, and onStart then clears
 * the window background. Save passes both typed strings to the PositiveButtonOnClickListener and
 * closes. Close calls the optional negative listener and closes. The listeners are held only in
 * fields.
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

public class UpdatePasswordDialog extends DialogFragment {

    /**
     * Tag under which Builder.show adds the fragment to the FragmentManager.
     */
    private static final String TAG = "MyAlertDialog";
    
    // Data
    private PositiveButtonOnClickListener positiveButtonListener;
    /**
     * Optional, because the close handler checks for null before calling it.
     */
    private View.OnClickListener negativeButtonListener;

    // Components
    private EditText oldPasswordEditText;
    private EditText newPasswordEditText;
    
    @Override
    public void onStart() {
        super.onStart();
        // A transparent window background lets only the inflated layout draw, not the default
        // dialog frame.
        Window window = getDialog().getWindow();
        if(window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent because setView attaches it. getActivity must be non-null, which
        // holds while the fragment is attached.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_updatepassword, null);
        initUI(view);
        
        return new AlertDialog.Builder(getContext())
                .setView(view)
                .create();
    }

    //--------------------------------------------------------------------------------------------------
    // Init
    //--------------------------------------------------------------------------------------------------
    
    private void initUI(View view) {
        oldPasswordEditText = (EditText) view.findViewById(R.id.dialog_updatepassword_oldpassword);
        newPasswordEditText = (EditText) view.findViewById(R.id.dialog_updatepassword_newpassword);
        TextView saveTextView = (TextView) view.findViewById(R.id.dialog_updatepassword_save);
        TextView closeTextView = (TextView) view.findViewById(R.id.dialog_updatepassword_close);
        
        saveTextView.setOnClickListener(v -> {
            // Both strings are passed as typed, old first and new second, and either may be empty.
            // A positive listener must have been set before save is tapped, and dismiss runs only
            // after it returns.
            positiveButtonListener.onPositiveButton(
                    oldPasswordEditText.getText().toString(),
                    newPasswordEditText.getText().toString());
            dismiss();
        });
        closeTextView.setOnClickListener(v -> {
            // Close still works with no negative listener set: it just dismisses.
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
        /**
         * Receives the raw text of both fields, the old password first and the new one second.
         */
        void onPositiveButton(String oldPassword, String newPassword);
    }

    /**
     * Collects the listeners and hands them to a fresh UpdatePasswordDialog. The context is kept
     * only to be returned by getContext.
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
        public UpdatePasswordDialog create() {
            UpdatePasswordDialog dialog = new UpdatePasswordDialog();
            dialog.positiveButtonListener = positiveButtonListener;
            dialog.negativeButtonListener = negativeButtonListener;
            return dialog;
        }

        public UpdatePasswordDialog show() {
            UpdatePasswordDialog dialog = create();
            // Adds the dialog through the FragmentManager given to the constructor.
            dialog.show(fragmentManager, TAG);
            return dialog;
        }
    }
}
