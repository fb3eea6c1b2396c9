/*
 * Shows a configurable alert built from an inflated layout: a title, an optional message, an
 * optional single-choice list and up to three buttons. The nested Builder turns string resource
 * ids into text as each setter is called. create copies every collected value onto a new
 * fragment's fields. onCreateDialog then passes the inflated view to initUI, which reveals and
 * fills only the parts whose values were set, and onStart clears the window background. Button
 * taps run the matching listener and then dismiss, while list taps run the list listener and leave
 * the dialog open.
 */
package sa.zalravex.inroster.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import sa.zalravex.inroster.R;

public class MyAlertDialog extends DialogFragment {

    /**
     * Used by Builder.show as the fragment tag in the FragmentManager.
     */
    private static final String TAG = "MyAlertDialog";

    // Data
    private CharSequence title;
    /**
     * Null means no message, and the message view is then left as the layout declares it.
     */
    private CharSequence message;
    /**
     * Entries for the single-choice list. Null leaves the list out.
     */
    private String[] list;
    /**
     * Index into list of the row that starts checked. It is 0 unless setList gives another value.
     */
    private int listCurrentItem;
    private AdapterView.OnItemClickListener listListener;
    private CharSequence positiveButtonText;
    /**
     * A button is shown only when its text is non-null, and its listener is read only when that
     * button is tapped.
     */
    private View.OnClickListener positiveButtonListener;
    private CharSequence negativeButtonText;
    private View.OnClickListener negativeButtonListener;
    private CharSequence neutralButtonText;
    private View.OnClickListener neutralButtonListener;

    // Components
    private TextView titleTextView;
    private TextView messageTextView;
    private ListView listListView;
    private Button positiveButton;
    private Button negativeButton;
    private Button neutralButton;

    /**
     * The listeners set through Builder are not saved with the fragment, so a dialog that the
     * system rebuilds after a configuration change or a restart is closed instead of shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears the default dialog background so that only the inflated layout draws.
        Window window = getDialog().getWindow();
        if(window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getActivity must be attached here. The view is inflated without a parent because setView
        // attaches it.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_myalertdialog, null);
        initUI(view);
        
        return new AlertDialog.Builder(getContext())
                .setView(view)
                .create();
    }
    
    //--------------------------------------------------------------------------------------------------
    // Init
    //--------------------------------------------------------------------------------------------------
    
    private void initUI(View view) {
        titleTextView = (TextView) view.findViewById(R.id.myalertdialog_title);
        messageTextView = (TextView) view.findViewById(R.id.myalertdialog_message);
        listListView = (ListView) view.findViewById(R.id.myalertdialog_list);
        positiveButton = (Button) view.findViewById(R.id.myalertdialog_positivebutton);
        negativeButton = (Button) view.findViewById(R.id.myalertdialog_negativebutton);
        neutralButton = (Button) view.findViewById(R.id.myalertdialog_neutralbutton);
        
        // Set even when no title was given, in which case TextView shows null text as empty.
        titleTextView.setText(this.title);
        
        // Views are only ever made visible here, never hidden, so an unset part keeps whatever
        // visibility the layout gives it.
        if(this.message != null) {
            messageTextView.setVisibility(View.VISIBLE);
            messageTextView.setText(this.message);
        }
        
        if(this.list != null) {
            // Each entry is drawn with the single-choice row layout, using the array exactly as
            // the Builder received it.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.select_dialog_singlechoice, this.list);
            listListView.setVisibility(View.VISIBLE);
            // Tapping a row calls the list listener but does not dismiss, so closing is left to
            // the buttons or the listener.
            listListView.setOnItemClickListener(this.listListener);
            listListView.setAdapter(adapter);
            // This marks a row only if the ListView has a choice mode, and none is set in this
            // method. Example: setList({"A","B","C"}, 1, l) checks "B", while index 0 checks the
            // first row.
            listListView.setItemChecked(this.listCurrentItem, true);
        }
        
        if(this.positiveButtonText != null) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(this.positiveButtonText);
            // The listener runs before dismiss, and it must be non-null whenever text was set for
            // this button.
            positiveButton.setOnClickListener(v -> {
                this.positiveButtonListener.onClick(v);
                dismiss();
            });
        }
        
        if(this.negativeButtonText != null) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(this.negativeButtonText);
            // Same order as the positive button: the listener runs first, then dismiss.
            negativeButton.setOnClickListener(v -> {
                this.negativeButtonListener.onClick(v);
                dismiss();
            });
        }
        
        if(this.neutralButtonText != null) {
            neutralButton.setVisibility(View.VISIBLE);
            neutralButton.setText(this.neutralButtonText);
            // Same order as the other buttons: the listener runs first, then dismiss.
            neutralButton.setOnClickListener(v -> {
                this.neutralButtonListener.onClick(v);
                dismiss();
            });
        }
    }

    //--------------------------------------------------------------------------------------------------
    // Builder
    //--------------------------------------------------------------------------------------------------
    
    static public class Builder {
        private final Context context;
        private final FragmentManager fragmentManager;
        
        private CharSequence title;
        private CharSequence message;
        private String[] list;
        private int listCurrentItem;
        private AdapterView.OnItemClickListener listListener;
        private CharSequence positiveButtonText;
        private View.OnClickListener positiveButtonListener;
        private CharSequence negativeButtonText;
        private View.OnClickListener negativeButtonListener;
        private CharSequence neutralButtonText;
        private View.OnClickListener neutralButtonListener;

        public Builder(Context context, FragmentManager fragmentManager) {
            this.context = context;
            this.fragmentManager = fragmentManager;
        }
        
        public Context getContext() {
            return context;
        }

        public Builder setTitle(@StringRes int title) {
            // getText keeps any styling in the string resource. An id that does not exist throws
            // Resources.NotFoundException here, not when the dialog is shown.
            this.title = this.context.getText(title);
            return this;
        }

        public Builder setMessage(@StringRes int message) {
            this.message = this.context.getText(message);
            return this;
        }

        /**
         * Text and listener are set together, and a second call replaces both.
         */
        public Builder setPositiveButton(@StringRes int text, View.OnClickListener positiveButtonListener) {
            this.positiveButtonText = this.context.getText(text);
            this.positiveButtonListener = positiveButtonListener;
            return this;
        }

        public Builder setNegativeButton(@StringRes int text, View.OnClickListener negativeButtonListener) {
            this.negativeButtonText = this.context.getText(text);
            this.negativeButtonListener = negativeButtonListener;
            return this;
        }

        public Builder setNeutralButton(@StringRes int text, View.OnClickListener neutralButtonListener) {
            this.neutralButtonText = this.context.getText(text);
            this.neutralButtonListener = neutralButtonListener;
            return this;
        }

        /**
         * The array is stored as passed, and listCurrentItem is not checked against its length.
         */
        public Builder setList(String[] list, int listCurrentItem, AdapterView.OnItemClickListener listListener) {
            this.list = list;
            this.listCurrentItem = listCurrentItem;
            this.listListener = listListener;
            return this;
        }

        /**
         * The Builder can be reused: each call yields a separate dialog that shares the same list
         * array and listener objects.
         */
        public MyAlertDialog create() {
            MyAlertDialog dialog = new MyAlertDialog();
            dialog.title = this.title;
            dialog.message = this.message;
            dialog.list = this.list;
            dialog.listCurrentItem = this.listCurrentItem;
            dialog.listListener = this.listListener;
            dialog.positiveButtonText = this.positiveButtonText;
            dialog.positiveButtonListener = this.positiveButtonListener;
            dialog.negativeButtonText = this.negativeButtonText;
            dialog.negativeButtonListener = this.negativeButtonListener;
            dialog.neutralButtonText = this.neutralButtonText;
            dialog.neutralButtonListener = this.neutralButtonListener;
            return dialog;
        }

        public MyAlertDialog show() {
            MyAlertDialog dialog = create();
            // Adds the dialog through the FragmentManager given to the constructor.
            dialog.show(fragmentManager, TAG);
            return dialog;
        }
    }
}
