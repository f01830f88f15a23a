/*
 * Turns a preference click into a call to the static SettingPrivacyFragment.onAdSwitchClick,
 * passing the stored switch preference, the EnabledChangeListener and the clicked preference. That
 * method's boolean becomes the click result, which tells the preference framework whether the
 * click was handled.
 */
package com.velvatra.setting.ui.privacy;

import androidx.preference.Preference;

import com.garberex.appcompat.preference.COUISwitchPreference;

import app.callbacks.EnabledChangeListener;

public final class PrivacySwitchListener implements Preference.OnPreferenceClickListener {
    public final COUISwitchPreference switchPreference;
    private final EnabledChangeListener listener;

    public PrivacySwitchListener(COUISwitchPreference switchPreference, EnabledChangeListener listener) {
        this.switchPreference = switchPreference;
        this.listener = listener;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        return SettingPrivacyFragment.onAdSwitchClick(this.switchPreference, this.listener, preference);
    }
}
