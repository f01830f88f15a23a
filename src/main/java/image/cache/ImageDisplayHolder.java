package image.cache;

import app.thumbnail3.GlideThumbnailLoader;

// Provides the ImageDisplayer implementation used for image loading
//
// Recursive Calls: None
public final class ImageDisplayHolder {

    public static final ImageDisplayHolder INSTANCE = new ImageDisplayHolder();

    /**
     * Every call returns the same GlideThumbnailLoader instance; this is the only place that picks
     * the implementation.
     */
    public static ImageDisplayer getDisplayer() {
        return GlideThumbnailLoader.INSTANCE;
    }
}
