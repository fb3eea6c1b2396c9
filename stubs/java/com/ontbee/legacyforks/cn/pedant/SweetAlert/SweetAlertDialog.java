// Stand-in for the com.ontbee.legacyforks fork of pedant's SweetAlertDialog: a Dialog showing the
// alert type's mark, a title, a text and a confirm button, built in code. Confirm calls the confirm
// listener when one is set and dismisses the dialog otherwise, as the library does.
package com.ontbee.legacyforks.cn.pedant.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SweetAlertDialog extends Dialog {

    /**
     * Only these two types exist here, while the library also defines normal, warning,
     * custom-image and progress types.
     */
    public static final int ERROR_TYPE = 1;
    public static final int SUCCESS_TYPE = 2;

    private final TextView titleTextView;
    private final TextView contentTextView;
    private final Button confirmButton;
    private OnSweetClickListener confirmClickListener;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = dp(24);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(Color.WHITE);

        TextView markTextView = new TextView(context);
        // Any type but SUCCESS_TYPE gets the error cross, drawn as a text glyph, where the library
        // shows animated marks from its own layout.
        markTextView.setText(alertType == SUCCESS_TYPE ? "\u2714" : "\u2716");
        markTextView.setTextColor(alertType == SUCCESS_TYPE ? Color.parseColor("#A5DC86") : Color.parseColor("#F27474"));
        markTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 48);
        layout.addView(markTextView);

        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.parseColor("#575757"));
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        titleTextView.setGravity(Gravity.CENTER);
        layout.addView(titleTextView);

        contentTextView = new TextView(context);
        contentTextView.setTextColor(Color.parseColor("#797979"));
        contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        contentTextView.setGravity(Gravity.CENTER);
        contentTextView.setPadding(0, dp(8), 0, dp(16));
        contentTextView.setVisibility(View.GONE);
        layout.addView(contentTextView);

        confirmButton = new Button(context);
        confirmButton.setText("OK");
        confirmButton.setTextColor(Color.WHITE);
        confirmButton.setBackgroundColor(Color.parseColor("#8CD4F5"));
        confirmButton.setOnClickListener(v -> {
            if (confirmClickListener != null) {
                confirmClickListener.onClick(this);
            } else {
                // Closes at once, while the library plays its exit animation before dismissing.
                dismiss();
            }
        });
        layout.addView(confirmButton);

        setContentView(layout);
    }

    public SweetAlertDialog setTitleText(String text) {
        titleTextView.setText(text);
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        contentTextView.setText(text);
        contentTextView.setVisibility(text == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        confirmButton.setText(text);
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmClickListener = listener;
        return this;
    }

    private int dp(int value) {
        return Math.round(value * getContext().getResources().getDisplayMetrics().density);
    }
}
