/*
 * Loads a picture from a content URI as a Bitmap, scaled down by a power of two and turned upright
 * according to its EXIF orientation. The stream is opened three times: to read only the
 * dimensions, to decode at the chosen sample size and to read EXIF. Each opening is closed in a
 * finally block. A missing stream or undecodable data surfaces as IOException.
 */
package com.evlevan.dot.services;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class UserPicture {
    private static final int MAX_SIZE = 1024;

    private final Uri uri;
    private final ContentResolver resolver;

    public UserPicture(Uri uri, ContentResolver resolver) {
        this.uri = uri;
        this.resolver = resolver;
    }

    public Bitmap getBitmap() throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating pixels.
        bounds.inJustDecodeBounds = true;
        InputStream in = open();
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }
        int sampleSize = 1;
        // The sample size doubles while halving once more would still leave a side of at least
        // 1024. For 4000x3000: 4000/2=2000 gives 2; then 4000/4=1000 and 3000/4=750 both fall
        // below 1024, so the image decodes at 2000x1500.
        while (bounds.outWidth / (sampleSize * 2) >= MAX_SIZE
                || bounds.outHeight / (sampleSize * 2) >= MAX_SIZE) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap;
        in = open();
        try {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        // decodeStream returns null for data it cannot decode, and that case is reported as
        // IOException.
        if (bitmap == null) {
            throw new IOException("Cannot decode image " + uri);
        }
        int rotation = getRotation();
        if (rotation == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        // Creates a new rotated bitmap; true filters it so the turned pixels are smoothed.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private InputStream open() throws IOException {
        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException(String.valueOf(uri));
        }
        return in;
    }

    private int getRotation() throws IOException {
        InputStream in = open();
        try {
            int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    // Normal, undefined and mirrored orientations are all returned without
                    // rotation.
                    return 0;
            }
        } finally {
            in.close();
        }
    }
}
