/*
 * Callbacks for a readiness check, back presses, a chosen path, and showing a fragment by tag.
 */
package com.oplus.selectdir;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

public interface SelectDirListener {
   boolean isReady();

   void onBackPressed();

   void onPathSelected(String path);

   void showFragment(FragmentManager fragmentManager, String tag, String path, Bundle bundle, boolean flag);
}
