// Stand-in for the Adobe Creative SDK image editor (not served here): decodes an image (a file path
// without scheme, or a file/content Uri) scaled down to fit within the asked size.
package com.adobe.creativesdk.aviary.internal.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.InputStream;

public class DecodeUtils {

    public static Bitmap decode(Context context, Uri uri, int maxW, int maxH, ImageInfo info) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            decodeStream(context, uri, opts);
            if (opts.outWidth <= 0 || opts.outHeight <= 0) {
                return null;
            }
            int w = opts.outWidth, h = opts.outHeight;
            if (info != null) {
                info.originalSize = new int[]{w, h};
            }
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = 1;
            while (w / (opts.inSampleSize * 2) >= maxW && h / (opts.inSampleSize * 2) >= maxH) {
                opts.inSampleSize *= 2;
            }
            Bitmap bitmap = decodeStream(context, uri, opts);
            if (bitmap == null) {
                return null;
            }
            float scale = Math.min((float) maxW / bitmap.getWidth(), (float) maxH / bitmap.getHeight());
            if (scale >= 1) {
                return bitmap;
            }
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            return scaled;
        } catch (Exception e) {
            return null;
        }
    }

    private static Bitmap decodeStream(Context context, Uri uri, BitmapFactory.Options opts) throws Exception {
        InputStream in = uri.getScheme() == null
                ? new FileInputStream(uri.getPath())
                : context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, opts);
        } finally {
            in.close();
        }
    }
}
