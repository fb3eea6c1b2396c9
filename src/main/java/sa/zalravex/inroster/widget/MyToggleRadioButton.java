/*
 * A button drawn with the radio button style whose checked state flips on every toggle, so a
 * second tap unchecks it. It extends CompoundButton instead of RadioButton, whose toggle only ever
 * checks.
 */
package sa.zalravex.inroster.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

// RadioButton that is toggleable.

public class MyToggleRadioButton extends CompoundButton {

    public MyToggleRadioButton(Context context) {
        this(context, null);
    }

    public MyToggleRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.radioButtonStyle);
    }

    public MyToggleRadioButton(Context aContext, AttributeSet aAttributes, int aDefaultStyle) {
        super(aContext, aAttributes, aDefaultStyle);
    }


    @Override
    public void toggle() {
        super.toggle();        
    }
}
