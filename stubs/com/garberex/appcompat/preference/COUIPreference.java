// Stand-in for the widget library's preference: an androidx Preference, with the short member names
// the code calls for the androidx ones.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.res.TypedArrayUtils;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

public class COUIPreference extends Preference {
    public COUIPreference(Context context) {
        this(context, null);
    }

    public COUIPreference(Context context, AttributeSet attrs) {
        this(context, attrs, TypedArrayUtils.getAttr(context, androidx.preference.R.attr.preferenceStyle,
                android.R.attr.preferenceStyle));
    }

    public COUIPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public COUIPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        R(holder);
    }

    /** Binds the row's views; subclasses extend it. */
    public void R(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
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

    /** setSummary. */
    public void D0(CharSequence summary) {
        setSummary(summary);
    }

    /** setSummary, for the longer texts. */
    public void E0(CharSequence summary) {
        setSummary(summary);
    }
}
