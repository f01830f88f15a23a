package image.cache;

import android.content.Context;
import android.widget.ImageView;

import app.base.BaseFileBean;

// Interface for displaying images in ImageViews
//
// Recursive Calls: None
public interface ImageDisplayer {

    public void display(Context context, BaseFileBean fileBean, int pos, int width, ImageView mImageView, boolean flag, int placeholder, int error);

    public void displayResource(Context context, Integer resourceId, int position, ImageView imageView);

    /**
     * Fills in defaults for display when a caller passes a mask instead of every argument.
     */
    public abstract class DisplayDefaults {
        // Bits 0x20, 0x40 and 0x80 of the mask select the default value for flag, placeholder and error
        public static void displayDefault(ImageDisplayer imageDisplayer, Context context, BaseFileBean fileBean, int pos, int width, ImageView imageView, boolean flag, int placeholder, int error, int mask, Object marker) {
            // A non-null marker is always rejected.
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: display");
            }
            // Example: mask 0x60 forces flag false and placeholder 0, while error is passed
            // through unchanged.
            imageDisplayer.display(context, fileBean, pos, width, imageView, (mask & 32) != 0 ? false : flag, (mask & 64) != 0 ? 0 : placeholder, (mask & 128) != 0 ? 0 : error);
        }
    }
}
