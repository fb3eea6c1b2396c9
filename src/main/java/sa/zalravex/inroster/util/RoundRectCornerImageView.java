package sa.zalravex.inroster.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Transformation;

/**
 * Round rectangle version of {@link android.widget.ImageView}, this is used to make round corners
 * all images inside the app.
 * Don't use this {@link ImageView} to load images that is not yet loaded inside app
 */
public class RoundRectCornerImageView extends ImageView implements Transformation {
    public RoundRectCornerImageView(Context context) {
        super(context);
    }

    public RoundRectCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundRectCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RoundRectCornerImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Only a BitmapDrawable is rounded; null and any other drawable are shown as they are.
        if (!(drawable instanceof BitmapDrawable)) {
            super.setImageDrawable(drawable);
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        RoundedBitmapDrawable bitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(),
                bitmap);
        // The corner radius is 1% of the bitmap width; for a 400 px wide image that is 4 px.
        bitmapDrawable.setCornerRadius(bitmap.getWidth() * 0.01f);
        super.setImageDrawable(bitmapDrawable);
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // Used as a Picasso Transformation on its worker thread: the rounded drawable is drawn into
        // a new bitmap, which is returned; the source is recycled, as Picasso asks.
        RoundedBitmapDrawable bitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(),
                source);
        bitmapDrawable.setCornerRadius(source.getWidth() * 0.01f);
        Bitmap rounded = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        bitmapDrawable.setBounds(0, 0, source.getWidth(), source.getHeight());
        bitmapDrawable.draw(new Canvas(rounded));
        source.recycle();
        return rounded;
    }

    @Override
    public String key() {
        // Picasso uses this key for caching, so changing the rounding needs a new key.
        return "rounded_corners";
    }
}
