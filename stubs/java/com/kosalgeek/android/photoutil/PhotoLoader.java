// Stand-in for kosalgeek's PhotoUtil PhotoLoader: decodes an image file at the requested size, that
// is subsampled by the largest power of two that keeps it at least that wide and high.
package com.kosalgeek.android.photoutil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;

public class PhotoLoader {

    private String path;
    private int width;
    private int height;

    private PhotoLoader() {
    }

    public static PhotoLoader init() {
        return new PhotoLoader();
    }

    public PhotoLoader from(String path) {
        this.path = path;
        return this;
    }

    public PhotoLoader requestSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /** The decoded image, or null when the file is not an image. */
    public Bitmap getBitmap() throws FileNotFoundException {
        if (path == null || !new File(path).isFile()) {
            throw new FileNotFoundException(path);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (width > 0 && height > 0
                && options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
