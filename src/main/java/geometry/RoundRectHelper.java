package geometry;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * Rounded-rectangle outlines where each corner is rounded or square on its own.
 */
public final class RoundRectHelper {

    private RoundRectHelper() {
    }

    /**
     * Replaces the path's contours with the rectangle, rounding with the given radius only the
     * corners whose flag is set.
     */
    public static Path buildRoundRectPath(Path path, RectF rect, float radius,
            boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
        path.reset();
        float tl = topLeft ? radius : 0f;
        float tr = topRight ? radius : 0f;
        float br = bottomRight ? radius : 0f;
        float bl = bottomLeft ? radius : 0f;
        path.addRoundRect(rect, new float[]{tl, tl, tr, tr, br, br, bl, bl}, Path.Direction.CW);
        return path;
    }
}
