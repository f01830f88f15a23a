/*
 * Draws a pill-shaped background in color, with a corner radius of half the height, and then draws
 * overlayRect in a color interpolated from 0 towards endColor by progress. updatePath must be
 * called with the bounds before draw; until then, clipPath is empty and the background fill shows
 * nothing. When DeviceTypeHelper reports support type 1, the shape is built with OplusPathAdapter
 * and filled by clipping the canvas. Otherwise RoundRectHelper builds the path, and drawPath fills
 * it. Every setter requests a redraw.
 */
package ui.shape;

import android.animation.ArgbEvaluator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.oplus.graphics.OplusPathAdapter;

import geometry.RoundRectHelper;
import platform.DeviceTypeHelper;

/**
 * <p> 功能描述：绘制圆角背景，并在其上绘制一个按进度渐变颜色的矩形。</p>
 */

public class RoundRectDrawable extends Drawable {
    /**
     * Drawn after the clip is restored, so the overlay is not clipped to the rounded shape.
     */
    public final Rect overlayRect = new Rect();

    public int color;
    public final Path clipPath = new Path();
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Static, so one evaluator is shared by all instances.
     */
    public static final ArgbEvaluator evaluator = new ArgbEvaluator();
    /**
     * Interpolation fraction for the overlay colour: 0 gives colour 0, which is fully transparent,
     * and 1 gives endColor.
     */
    public float progress = 0f;
    public int endColor;
    /**
     * This and rectF are created only on support type 1, the only branch that uses them.
     */
    public OplusPathAdapter pathAdapter;
    public RectF rectF;

    public RoundRectDrawable() {
        if (isSupportedPlatform()) {
            pathAdapter = new OplusPathAdapter(clipPath, 1);
            rectF = new RectF();
        }
    }

    public int getColor() {
        return color;
    }

    public Path getClipPath() {
        return clipPath;
    }

    public final boolean isSupportedPlatform() {
        return DeviceTypeHelper.getSupportType() == 1;
    }

    public void updatePath(Rect bounds) {
        if (isSupportedPlatform()) {
            rectF.set(bounds);
            clipPath.reset();
            // The radius is half the height. For example, bounds of 200 by 60 give a radius of 30,
            // so both ends become semicircles.
            pathAdapter.addSmoothRoundRect(rectF, rectF.height() / 2, rectF.height() / 2,
                Path.Direction.CCW);
        } else {
            // Uses the same half-height radius on this branch, so both branches produce the same
            // pill proportions.
            final float radius = (bounds.bottom - bounds.top) / 2f;
            RoundRectHelper.buildRoundRectPath(clipPath, new RectF(bounds), radius,
                true, true, true, true);
        }
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (isSupportedPlatform()) {
            // save and restore limit the clip to the background fill, so it does not carry over to
            // the overlay or to later drawing on the canvas.
            canvas.save();
            canvas.clipPath(clipPath);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(color);
            canvas.drawColor(fillPaint.getColor());
            canvas.restore();
        } else {
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(color);
            canvas.drawPath(clipPath, fillPaint);
        }
        // The overlay colour is recomputed on every draw from the current progress and endColor.
        overlayPaint.setColor((int) evaluator.evaluate(progress, 0, endColor));
        canvas.drawRect(overlayRect, overlayPaint);
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
        invalidateSelf();
    }

    public void setColor(int color) {
        this.color = color;
        invalidateSelf();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Always reports translucent, whatever colours are set.
        return PixelFormat.TRANSLUCENT;
    }

    public void setOverlayRect(Rect bounds) {
        // The values are copied into this drawable's own Rect, so later changes to the argument
        // have no effect.
        this.overlayRect.set(bounds);
        invalidateSelf();
    }
}
