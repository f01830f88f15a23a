/*
 * Shows the about screen of the settings. initView sets up the toolbar and the app bar, then posts
 * onToolbarPosted to the toolbar. Once the toolbar has been laid out, that callback pads the
 * fragment container and calls showFragment, which places a SettingAboutFragment under the tag
 * "SettingAboutActivity". Companion.start opens the screen from another activity. The home item
 * closes it, and the listener registered in initView is unregistered in onDestroy.
 */
package com.oplus.openanyfile.about;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.velvatra.common.MyApplication;

import com.garberex.appcompat.toolbar.COUIToolbar;
import com.velvatra.common.base.BaseVMActivity;
import com.google.android.material.appbar.COUIDividerAppBarLayout;

import java.util.LinkedHashMap;

import res.R;

import settings.SettingAboutFragment;

import com.velvatra.common.utils.FileLogger;
import com.velvatra.common.utils.StatusBarUtils;

public final class SettingAboutActivity extends BaseVMActivity {
    /**
     * This is the single Companion instance, so callers write
     * SettingAboutActivity.Companion.start(activity).
     */
    public static final Companion Companion = new Companion();

    public SettingAboutActivity() {
        // Allocates a view cache that is never used.
        new LinkedHashMap<>();
    }

    @Override
    public void initData() {
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_setting;
    }

    /**
     * The sum is the status bar height plus the toolbar height plus sort_list_padding_top. For
     * example, 80 + 150 + 24 gives 254 px. toolbar.getHeight() is 0 before layout, which is why
     * this runs only from the posted callback. getDimensionPixelSize rounds the value and keeps a
     * non-zero size at 1 px or more.
     */
    public static final int getContainerTopPadding(COUIToolbar toolbar) {
        return StatusBarUtils.INSTANCE.getStatusBarHeight() + toolbar.getHeight()
                + MyApplication.INSTANCE.getAppContext().getResources().getDimensionPixelSize(R.dimen.sort_list_padding_top);
    }

    /**
     * The left and right padding are kept, the top is replaced and the bottom is forced to 0. The
     * fragment is shown only after the padding is set.
     */
    public static final void onToolbarPosted(View containerView, SettingAboutActivity activity, COUIToolbar toolbar) {
        containerView.setPadding(containerView.getPaddingLeft(), getContainerTopPadding(toolbar), containerView.getPaddingRight(), 0);
        activity.showFragment();
    }

    @Override
    public void initView() {
        // This registration is paired with unregisterChangeListener() in onDestroy.
        registerChangeListener(null);
        View appBarView = findViewById(R.id.appbar);
        COUIDividerAppBarLayout appBarLayout = (COUIDividerAppBarLayout) appBarView;
        View toolbarView = findViewById(R.id.toolbar);
        COUIToolbar toolbar = (COUIToolbar) toolbarView;
        toolbar.setTitle(getResources().getString(R.string.setting_about));
        toolbar.setIsTitleCenterStyle(false);
        setSupportActionBar(toolbar);
        g.a_2 actionBar = getSupportActionBar();
        // getSupportActionBar() can return null, so the call is guarded.
        if (actionBar != null) {
            actionBar.s(true);
        }
        View containerView = findViewById(R.id.fragment_container);
        // The top padding is the status bar height plus tab_searchview_margin_top. It does not
        // depend on the toolbar height, so it can be set before layout.
        appBarLayout.setPadding(0, StatusBarUtils.INSTANCE.getStatusBarHeight() + MyApplication.INSTANCE.getAppContext().getResources().getDimensionPixelOffset(R.dimen.tab_searchview_margin_top), 0, 0);
        // The container padding depends on the toolbar height, which is known only after layout.
        toolbar.post(() -> onToolbarPosted(containerView, this, toolbar));
    }

    @Override
    public void refreshData(String action, String data) {
    }

    @Override
    public void observeData() {
    }

    /**
     * A fragment found under the tag is reused only if it is a SettingAboutFragment. Otherwise a
     * new one is created.
     */
    public final void showFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("SettingAboutActivity");
        if (fragment == null || !(fragment instanceof SettingAboutFragment)) {
            fragment = new SettingAboutFragment();
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The tag passed here is the same string that the lookup above searches for, so a later
        // call finds this fragment.
        transaction.r(R.id.fragment_container, fragment, "SettingAboutActivity");
        transaction.w(fragment);
        transaction.i();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the home (up) item is handled here. Every other item goes to the superclass.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        finish();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterChangeListener();
    }

    public static final class Companion {
        public Companion() {
        }

        /**
         * A null activity does nothing. ActivityNotFoundException is logged through FileLogger and
         * swallowed, while any other exception still propagates.
         */
        public final void start(Activity activity) {
            if (activity != null) {
                try {
                    activity.startActivity(new Intent(activity, SettingAboutActivity.class));
                } catch (ActivityNotFoundException e) {
                    FileLogger.error("SettingAboutActivity", "start: " + e.getMessage());
                }
            }
        }
    }
}
