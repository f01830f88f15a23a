/*
 * Declares the navigation contract of a category module. It restates the FragmentNavigator methods
 * and adds category-specific ones. Almost every method receives the Fragment or Activity it should
 * act on, so an implementation is handed its target on each call.
 */
package com.oplus.filemanager.interfaze.category;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;

import com.garberex.appcompat.toolbar.COUIToolbar;

import app.lifecycle.FragmentNavigator;

import java.util.List;

import app.loader.ScanModeSwitch;

/**
 * Tells shrinking tools to keep this interface and its members under their current names.
 */
@Keep
public interface ICategoryApi extends FragmentNavigator {
    /**
     * Opens the category for the given component string as a fragment, while startCategoryActivity
     * opens it as a separate activity.
     */
    void startCategoryFragment(Activity activity, String component);

    void startCategoryActivity(Activity activity, String component);

    @Override
    void backToTop(Fragment fragment);

    @Override
    void exitSelectionMode(Fragment fragment);

    @Override
    void fromSelectPathResult(Fragment fragment, int requestCode, List paths);

    @Override
    Fragment getFragment(Activity activity);

    @Override
    Fragment getPickerFragment(Activity activity);

    @Override
    String getCurrentPath(Fragment fragment);

    @Override
    boolean isParentChildActivity(Activity activity);

    @Override
    boolean isRecentFragment(Activity activity);

    @Override
    boolean isStorageFragment(Activity activity);

    @Override
    void onCreateOptionsMenu(Fragment fragment, Menu menu, MenuInflater menuInflater);

    @Override
    boolean onNavigationItemSelected(Fragment fragment, MenuItem menuItem);

    @Override
    void onResumeLoadData(Fragment fragment);

    @Override
    boolean onSideNavigationClicked(Fragment fragment, boolean isOpen);

    @Override
    void permissionSuccess(Fragment fragment);

    @Override
    boolean pressBack(Fragment fragment);

    @Override
    void setCurrentFilePath(Fragment fragment, String path);

    @Override
    void setIsHalfScreen(Fragment fragment, int type, boolean isHalfScreen);

    void updateLabels(Fragment fragment);

    @Override
    boolean onMenuItemSelected(Fragment fragment, MenuItem menuItem);

    /**
     * Wires the given toolbar, title text and scan-mode switch to the fragment in a single call.
     */
    void setToolbarAndTabListener(Fragment fragment, COUIToolbar toolbar, String title, ScanModeSwitch scanModeSwitch);

    /**
     * Takes a string argument and a Bundle and answers with a Bundle.
     */
    Bundle getUnInstallApkCount(String arg, Bundle bundle);
}
