// Stand-in for the widget library's preference fragment under the name the code calls: an androidx
// PreferenceFragmentCompat with the short member names the code calls.
package com.garberex.appcompat.preference;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

public class k_2 extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /** The page title; subclasses give theirs. */
    public String getTitle() {
        return "";
    }

    /** findPreference. */
    public <T extends Preference> T n0(CharSequence key) {
        return findPreference(key);
    }

    /** addPreferencesFromResource. */
    public void n1(int preferencesResId) {
        addPreferencesFromResource(preferencesResId);
    }

    /** getPreferenceScreen. */
    public PreferenceScreen r1() {
        return getPreferenceScreen();
    }
}
