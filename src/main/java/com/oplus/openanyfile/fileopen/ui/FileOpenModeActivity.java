/*
 * Shows the screen for choosing how files are opened, following the same layout pattern as the
 * about screen. initView sets up the toolbar, up navigation and app bar padding. It then posts a
 * callback that pads the FragmentContainerView once the toolbar height is known and calls
 * showFragment to place a FileOpenModeFragment there. The receiver registered in initView is
 * unregistered in onDestroy.
 */
package com.oplus.openanyfile.fileopen.ui;

import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;

import com.velvatra.common.MyApplication;

import com.garberex.appcompat.toolbar.COUIToolbar;
import com.velvatra.common.base.BaseVMActivity;
import com.google.android.material.appbar.COUIDividerAppBarLayout;

import common.PageTypeProvider;

import java.util.LinkedHashMap;

import openmode.FileOpenModeFragment;

import res.R;

import com.velvatra.common.utils.StatusBarUtils;

public final class FileOpenModeActivity extends BaseVMActivity implements PageTypeProvider {
    /**
     * TAG is used both to look up the fragment and to tag it when it is replaced.
     */
    private static final String TAG = "FileOpenModeActivity";

    static {
        new Companion();
    }

    public FileOpenModeActivity() {
        // Allocates a view cache that is never used.
        new LinkedHashMap<>();
    }

    @Override
    public void initData() {
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_file_open_mode;
    }

    @Override
    public int getPageType() {
        // This is a fixed value reported to PageTypeProvider callers.
        return 3;
    }

    /**
     * The sum uses the same tab_searchview_margin_top offset as the app bar, so the container top
     * equals the app bar top padding plus the toolbar height. For example, 80 + 150 + 30 gives 260
     * px. getDimensionPixelOffset truncates the dimension rather than rounding it.
     */
    public static final int getContainerTopPadding(COUIToolbar toolbar) {
        return StatusBarUtils.INSTANCE.getStatusBarHeight() + toolbar.getHeight()
                + MyApplication.INSTANCE.getAppContext().getResources().getDimensionPixelOffset(R.dimen.tab_searchview_margin_top);
    }

    /**
     * The top padding is replaced and the bottom is forced to 0 before the fragment is shown.
     */
    public static final void onToolbarPosted(FragmentContainerView containerView, FileOpenModeActivity activity, COUIToolbar toolbar) {
        containerView.setPadding(containerView.getPaddingLeft(), getContainerTopPadding(toolbar), containerView.getPaddingRight(), 0);
        activity.showFragment();
    }

    @Override
    public void initView() {
        // This registration is paired with unregisterVmChangedReceiver() in onDestroy.
        registerVmChangedReceiver(null);
        View appBarView = findViewById(R.id.appbar);
        COUIDividerAppBarLayout appBarLayout = (COUIDividerAppBarLayout) appBarView;
        View toolbarView = findViewById(R.id.toolbar);
        COUIToolbar toolbar = (COUIToolbar) toolbarView;
        toolbar.setTitle(getResources().getString(R.string.file_open_mode));
        toolbar.setIsTitleCenterStyle(false);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Enabling home-as-up makes the toolbar's up arrow arrive in onOptionsItemSelected as
            // android.R.id.home.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        View containerView = findViewById(R.id.fragment_container_view);
        FragmentContainerView fragmentContainerView = (FragmentContainerView) containerView;
        appBarLayout.setPadding(0, StatusBarUtils.INSTANCE.getStatusBarHeight() + MyApplication.INSTANCE.getAppContext().getResources().getDimensionPixelOffset(R.dimen.tab_searchview_margin_top), 0, 0);
        // The container padding depends on the toolbar height, which is known only after layout.
        toolbar.post(() -> onToolbarPosted(fragmentContainerView, this, toolbar));
    }

    @Override
    public void refreshCurrentPage(String action, String data) {
    }

    @Override
    public void initObservers() {
    }

    /**
     * A FileOpenModeFragment found by TAG is reused, otherwise a new one is created. commit()
     * schedules the replacement rather than running it immediately.
     */
    public final void showFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG);
        if (fragment == null || !(fragment instanceof FileOpenModeFragment)) {
            fragment = new FileOpenModeFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_view, fragment, TAG).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the up item finishes the activity. All other items are delegated to the superclass.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        finish();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterVmChangedReceiver();
    }

    public static final class Companion {
        public Companion() {
        }
    }
}
