// Stand-in for the widget library's switch preference: androidx SwitchPreferenceCompat, with the
// short member names the code calls for the androidx ones.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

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

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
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
