/*
 * Keeps decoded bitmaps in memory under string keys, within a byte budget. The LinkedHashMap is
 * built in access order, so each get moves an entry to the end and trimToSize evicts from the
 * front, least recently used first. put keeps currentSize equal to the summed size of the stored
 * bitmaps and trims after every insert. clear resets the total to zero.
 */
package app.snapshot;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class BitmapMemoryCache {
    public Map cache = Collections.synchronizedMap(new LinkedHashMap(10, 1.5F, true));
    public long currentSize = 0L;
    /**
     * The constructor replaces this with a quarter of the JVM heap limit.
     */
    public long maxSize = 4L * 250000L; // 缓存的最大总大小

    public BitmapMemoryCache() {
        this.setMaxSize(Runtime.getRuntime().maxMemory() / 4L);
    }

    public long sizeOf(Bitmap value) {
        if (value == null) {
            return 0L;
        }
        // Bytes per row times rows; for example, a 100x100 ARGB_8888 bitmap gives 400 * 100 =
        // 40000.
        return (long) (value.getRowBytes() * value.getHeight());
    }

    public Bitmap get(String key) {
        try {
            if (!this.cache.containsKey(key)) {
                return null;
            }
            return (Bitmap) this.cache.get(key);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public void clear() {
        try {
            this.cache.clear();
            this.currentSize = 0L;
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    public void setMaxSize(long maxSize) {
        this.maxSize = maxSize;
    }

    public void put(String key, Bitmap value) {
        try {
            if (this.cache.containsKey(key)) {
                // Subtract the size of the bitmap being replaced first, so each key is counted
                // only once in the total.
                this.currentSize -= this.sizeOf((Bitmap) this.cache.get(key));
            }

            this.cache.put(key, value);
            this.currentSize += this.sizeOf(value);
            this.trimToSize();
        } catch (Throwable th) {
            th.printStackTrace();
        }

    }

    public final void trimToSize() {
        if (this.currentSize > this.maxSize) {
            // Iterating the entry set of a synchronizedMap requires holding the map's own lock.
            synchronized (this.cache) {
            Iterator iterator = this.cache.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                this.currentSize -= this.sizeOf((Bitmap) entry.getValue());
                iterator.remove();
                // Stop as soon as the total fits. With max 1000, a total of 1300 and an oldest
                // entry of 400, one removal leaves 900.
                if (this.currentSize <= this.maxSize) {
                    break;
                }
            }
            }
        }

    }
}
