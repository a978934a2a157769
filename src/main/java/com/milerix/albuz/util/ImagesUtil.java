/*
 * Loads images by base name from the assets "images" folder and wraps them as drawables. It tries
 * ".jpg" first and falls back to ".png". Every bitmap loaded this way is also saved as a PNG under
 * its bare name in the app cache directory. readFromCache decodes such cached copies without
 * touching the assets.
 */
package com.milerix.albuz.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImagesUtil {

    /**
     * Returns null when the ".png" fallback cannot be opened. A missing ".jpg" or one that does
     * not decode both lead to the same fallback path.
     */
    private static Drawable loadFromAsset(Context ctx, String filename, BitmapFactory.Options option) {
        Drawable result = null;
        AssetManager am = ctx.getAssets();
        InputStream ims;
        Bitmap bitmap = null;

        try {
            try {
                ims = am.open("images/" + filename + ".jpg");

                bitmap = BitmapFactory.decodeStream(ims, null, option);
                ims.close();
                // decodeStream returns null rather than throwing on bad data, so this throw sends
                // an undecodable ".jpg" to the ".png" attempt.
                if (bitmap == null) {
                    throw new Exception();
                }
            } catch (Exception e) {
                ims = am.open("images/" + filename + ".png");
                bitmap = BitmapFactory.decodeStream(ims, null, option);
                ims.close();
            }

        } catch (IOException ex) {
            return null;
        }

        if (bitmap != null) {
            // The bitmap is written to the cache before being wrapped, so later reads can skip the
            // assets.
            writeInCache(ctx, filename, bitmap);
            result = new BitmapDrawable(ctx.getResources(), bitmap);
        }

        return result;
    }

    /**
     * Tries the bare cache name first, which is what writeInCache writes, then the same name with
     * ".png" and ".jpg". Exceptions are swallowed, so the result is null when no file decodes.
     */
    private static Drawable readFromCache(Context ctx, String filename, BitmapFactory.Options option) {
        Drawable result = null;
        String path = ctx.getCacheDir() + "/" + filename;
        Bitmap bitmap = null;

        try {
            bitmap = BitmapFactory.decodeFile(path, option);
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeFile(path + ".png", option);
            }
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeFile(path + ".jpg", option);
            }
        } catch (Exception e) {
        }

        if (bitmap != null) {
            result = new BitmapDrawable(ctx.getResources(), bitmap);
        }

        return result;
    }

    /**
     * Saves the bitmap as PNG under the bare name, replacing any earlier file. The quality value
     * 100 has no effect on lossless PNG. The stream is closed in finally even when the file cannot
     * be opened.
     */
    private static void writeInCache(Context ctx, String filename, Bitmap bitmap) {
        FileOutputStream out = null;

        try {
            out = new FileOutputStream(new File(ctx.getCacheDir(), filename));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
