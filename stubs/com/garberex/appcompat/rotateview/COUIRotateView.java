// Stand-in for the widget library's expand arrow: an image view showing a solid triangle that points
// down when expanded and sideways when collapsed, turning between the two.
package com.garberex.appcompat.rotateview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class COUIRotateView extends AppCompatImageView {
    private static final long DURATION = 200L;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean expanded;

    public COUIRotateView(Context context) {
        this(context, null);
    }

    public COUIRotateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUIRotateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.GRAY);
        setRotation(-90f);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        e(expanded, false);
    }

    /** Sets the state, turning the arrow when [animate]. */
    public void e(boolean expanded, boolean animate) {
        this.expanded = expanded;
        float target = expanded ? 0f : -90f;
        animate().cancel();
        if (animate) {
            animate().rotation(target).setDuration(DURATION).start();
        } else {
            setRotation(target);
        }
    }

    /** Turns to the other state. */
    public void startRotateAnimation() {
        e(!expanded, true);
    }

    /** Turns to the other state. */
    public void h() {
        startRotateAnimation();
    }

    /** Turns to collapsed. */
    public void f() {
        e(false, true);
    }

    /** Turns to expanded. */
    public void g() {
        e(true, true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() != null) {
            super.onDraw(canvas);
            return;
        }
        float w = getWidth();
        float h = getHeight();
        path.reset();
        path.moveTo(w * 0.25f, h * 0.4f);
        path.lineTo(w * 0.75f, h * 0.4f);
        path.lineTo(w * 0.5f, h * 0.65f);
        path.close();
        canvas.drawPath(path, paint);
    }
}
