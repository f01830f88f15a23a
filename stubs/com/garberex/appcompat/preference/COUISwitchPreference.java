// Stand-in for the widget library's switch preference: androidx SwitchPreferenceCompat, with the
// short member names the code calls for the androidx ones.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import androidx.core.content.res.TypedArrayUtils;
import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreferenceCompat;

public class COUISwitchPreference extends SwitchPreferenceCompat {
    public COUISwitchPreference(Context context) {
        this(context, null);
    }

    public COUISwitchPreference(Context context, AttributeSet attrs) {
        this(context, attrs, TypedArrayUtils.getAttr(context, androidx.preference.R.attr.switchPreferenceCompatStyle,
                androidx.preference.R.attr.switchPreferenceCompatStyle));
    }

    public COUISwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public COUISwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private int barCheckedColor;

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View switchView = holder.findViewById(androidx.preference.R.id.switchWidget);
        if (barCheckedColor != 0 && switchView instanceof SwitchCompat) {
            ((SwitchCompat) switchView).setTrackTintList(new ColorStateList(
                    new int[][] {{android.R.attr.state_checked}, {}},
                    new int[] {barCheckedColor, Color.LTGRAY}));
        }
    }

    /** The colour of the switch's track when it is on. */
    public void d1(int color) {
        barCheckedColor = color;
        notifyChanged();
    }

    @Override
    public void onDetached() {
        a0();
        super.onDetached();
    }

    /** Called when the preference leaves its screen. */
    public void a0() {
    }

    /** isChecked. */
    public boolean O0() {
        return isChecked();
    }

    /** setChecked. */
    public void P0(boolean checked) {
        setChecked(checked);
    }

    /** isEnabled. */
    public boolean Q() {
        return isEnabled();
    }

    /** setOnPreferenceClickListener. */
    public void B0(OnPreferenceClickListener listener) {
        setOnPreferenceClickListener(listener);
    }

    /** setEnabled. */
    public void t0(boolean enabled) {
        setEnabled(enabled);
    }

    /** setLayoutResource. */
    public void y0(int layoutResId) {
        setLayoutResource(layoutResId);
    }

    /** setIconSpaceReserved. */
    public void I0(boolean reserved) {
        setIconSpaceReserved(reserved);
    }
}
