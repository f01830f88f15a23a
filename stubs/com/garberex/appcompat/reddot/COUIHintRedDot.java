// Stand-in for the widget library's red dot: a small text view on a red oval that shows nothing, a
// plain dot or a number, by its point mode.
package com.garberex.appcompat.reddot;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

public class COUIHintRedDot extends AppCompatTextView {
    public static final int MODE_NONE = 0;
    public static final int MODE_DOT = 1;
    private static final int MAX_NUMBER = 99;

    private int pointMode = MODE_NONE;
    private int pointNumber;

    public COUIHintRedDot(Context context) {
        this(context, null);
    }

    public COUIHintRedDot(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUIHintRedDot(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(10f);
        GradientDrawable oval = new GradientDrawable();
        oval.setShape(GradientDrawable.OVAL);
        oval.setColor(Color.RED);
        setBackground(oval);
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        setMinWidth(size);
        setMinHeight(size);
    }

    public int getPointMode() {
        return pointMode;
    }

    /** 0 hides the dot, 1 shows a plain dot, any other mode shows the number. */
    public void setPointMode(int mode) {
        pointMode = mode;
        update();
    }

    public int getPointNumber() {
        return pointNumber;
    }

    public void setPointNumber(int number) {
        pointNumber = number;
        update();
    }

    private void update() {
        if (pointMode == MODE_NONE || pointMode == MODE_DOT) {
            setText("");
        } else {
            setText(pointNumber > MAX_NUMBER ? MAX_NUMBER + "+" : String.valueOf(pointNumber));
        }
        setAlpha(pointMode == MODE_NONE ? 0f : 1f);
    }
}
