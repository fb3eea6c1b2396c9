package sa.zalravex.inroster.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * A simple utility to set preferred fonts per each widget (TextView, EditText or Button).
 * Font family: 0 = median, 1 = light, 2 = open english.
 */
public class Fonts {

    /**
     * Set {@link Typeface} for the given {@link TextView}
     *
     * @param textViews {@link TextView} on which font is applied
     * @param context Context
     * @param font Font family
     */
    public static void set(TextView[] textViews, Context context, int font) {
        // Each call reads the font file from assets again for every view in the array.
        for (TextView textView : textViews) {
            // Any font value other than 0, 1 or 2 leaves this null, which resets the view to the
            // default typeface.
            Typeface typeface = null;
            switch (font) {
                case 0:
                    // The asset file names must match files in the app's assets folder, or
                    // typeface creation fails.
                    typeface = Typeface.createFromAsset(context.getResources().getAssets(),
                            "median.otf");
                    break;
                case 1:
                    typeface = Typeface.createFromAsset(context.getResources().getAssets(),
                            "light.otf");
                    break;
                case 2:
                    typeface = Typeface.createFromAsset(context.getResources().getAssets(),
                            "openenglish.ttf");
                    break;
            }
            textView.setTypeface(typeface);
        }
    }

    /**
     * Set {@link Typeface} for the given {@link EditText}
     *
     * @param editTexts {@link EditText} on which font is applied
     * @param context Context
     * @param font Font family
     */
    public static void set(EditText[] editTexts, Context context, int font) {
        // Only fonts 0 and 1 are handled for EditText; font 2 sets a null typeface here.
        for (EditText editText : editTexts) {
            Typeface typeface = null;
            switch (font) {
                case 0:
                    typeface = Typeface.createFromAsset(context.getResources().getAssets(),
                            "median.otf");
                    break;
                case 1:
                    typeface = Typeface.createFromAsset(context.getResources().getAssets(),
                            "light.otf");
                    break;
            }
            editText.setTypeface(typeface);
        }
    }

    /**
     * Set {@link Typeface} for the given {@link Button}
     *
     * @param buttons {@link Button} on which font is applied
     * @param context Context
     * @param font Font family
     */
    public static void set(Button[] buttons, Context context, int font) {
        for (Button button : buttons) {
            Typeface typeface = null;
            switch (font) {
                case 0:
                    typeface = Typeface.createFromAsset(context.getResources().getAssets(),
                            "median.otf");
                    break;
                case 1:
                    typeface = Typeface.createFromAsset(context.getResources().getAssets(),
                            "light.otf");
                    break;
                case 2:
                    typeface = Typeface.createFromAsset(context.getResources().getAssets(),
                            "openenglish.ttf");
                    break;
            }
            button.setTypeface(typeface);
        }
    }
}
