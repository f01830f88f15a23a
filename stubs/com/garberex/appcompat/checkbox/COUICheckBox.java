// Stand-in for the widget library's check box: an AppCompat CheckBox with three states
// (0 unchecked, 1 partly checked, 2 checked); the partly checked state shows checked and dimmed.
package com.garberex.appcompat.checkbox;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

public class COUICheckBox extends AppCompatCheckBox {
    public static final int SELECT_NONE = 0;
    public static final int SELECT_PART = 1;
    public static final int SELECT_ALL = 2;

    private boolean partial;

    public COUICheckBox(Context context) {
        this(context, null);
    }

    public COUICheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.checkboxStyle);
    }

    public COUICheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getState() {
        if (!isChecked()) {
            return SELECT_NONE;
        }
        return partial ? SELECT_PART : SELECT_ALL;
    }

    public void setState(int state) {
        super.setChecked(state != SELECT_NONE);
        setPartial(state == SELECT_PART);
    }

    @Override
    public void setChecked(boolean checked) {
        setPartial(false);
        super.setChecked(checked);
    }

    @Override
    public void toggle() {
        setState(getState() == SELECT_ALL ? SELECT_NONE : SELECT_ALL);
    }

    private void setPartial(boolean value) {
        partial = value;
        Drawable button = getButtonDrawable();
        if (button != null) {
            button.setAlpha(value ? 128 : 255);
        }
    }
}
