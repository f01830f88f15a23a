/*
 * Holds a Bitmap in a public field and returns it through the IBitmap Binder stub.
 */
package com.oplus.aiunit.core.base;

import android.graphics.Bitmap;

import com.oplus.aiunit.core.data.IBitmap;

public class BitmapBinder extends IBitmap.Stub {
    public Bitmap bitmap;

    @Override // com.oplus.aiunit.core.data.IBitmap
    public Bitmap getBitmap() {
        return this.bitmap;
    }
}
