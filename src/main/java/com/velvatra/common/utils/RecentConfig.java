/*
 * Decodes an image file into a mutable Bitmap. It creates default options when none are given and
 * returns null when decoding throws.
 */
package com.velvatra.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public abstract class RecentConfig {
    public static Bitmap decodeFileMutable(String str, BitmapFactory.Options options) {
        if (options == null) {
            options = new BitmapFactory.Options();
        }
        try {
            // Sets inMutable on the options object that was passed in, so the caller's options
            // stay mutable after return.
            setMutable(options);
            return BitmapFactory.decodeFile(str, options);
        } catch (Exception e) {
            return null;
        }
    }

    public static void setMutable(BitmapFactory.Options options) {
        options.inMutable = true;
    }
}
