/*
 * Shows the detail page for one file-open type. Companion.start sends a title and an int open type
 * as intent extras. initView reads those extras first, then registers the receiver and builds the
 * toolbar. The toolbar's posted callback pads the container and shows FileOpenModeDetailFragment,
 * passing openType in its arguments Bundle.
 */
package com.oplus.openanyfile.fileopen.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;

import com.velvatra.common.MyApplication;

import com.garberex.appcompat.toolbar.COUIToolbar;
import com.velvatra.common.base.BaseVMActivity;
import com.google.android.material.appbar.COUIDividerAppBarLayout;

import java.util.LinkedHashMap;

import res.R;

import com.velvatra.common.utils.FileLogger;
import com.velvatra.common.utils.IntentUtils;
import com.velvatra.common.utils.StatusBarUtils;

public final class FileOpenModeDetailActivity extends BaseVMActivity {
    /**
     * KEY_OPEN_TYPE names both the intent extra and the fragment argument.
     */
    private static final String KEY_OPEN_TYPE = "key_open_type";
    /**
     * Companion.start writes this key as the literal "key_title", so the two must change together.
     */
    private static final String KEY_TITLE = "key_title";
    private static final String TAG = "FileOpenModeDetailActivity";
    public static final Companion Companion = new Companion();
    /**
     * openType is 0 when the extra is missing. It is set in readIntentExtras and read later in
     * showFragment.
     */
    public int openType;

    public FileOpenModeDetailActivity() {
        // Allocates a view cache that is never used.
        new LinkedHashMap<>();
    }

    @Override
    public void initData() {
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_file_open_mode_detail;
    }

    /**
     * The sum is the status bar height plus the toolbar height plus the truncated
     * tab_searchview_margin_top offset. It is valid only after the toolbar has been laid out.
     */
    public static final int getContainerTopPadding(COUIToolbar toolbar) {
        return StatusBarUtils.INSTANCE.getStatusBarHeight() + toolbar.getHeight()
                + MyApplication.INSTANCE.getAppContext().getResources().getDimensionPixelOffset(R.dimen.tab_searchview_margin_top);
    }

    /**
     * The container padding is fixed before the fragment is placed, and the bottom padding is
     * forced to 0.
     */
    public static final void onToolbarPosted(FragmentContainerView containerView, FileOpenModeDetailActivity activity, COUIToolbar toolbar) {
        containerView.setPadding(containerView.getPaddingLeft(), getContainerTopPadding(toolbar), containerView.getPaddingRight(), 0);
        activity.showFragment();
    }

    @Override
    public void initView() {
        // The extras must be read first. setupToolbar reads the title back through getTitle(), and
        // the posted showFragment needs openType.
        readIntentExtras();
        registerVmChangedReceiver(null);
        setupToolbar();
    }

    @Override
    public void refreshCurrentPage(String action, String data) {
    }

    @Override
    public void initObservers() {
    }

    public final void readIntentExtras() {
        // The title extra becomes the activity title, which the toolbar later copies.
        setTitle(IntentUtils.getStringExtra(getIntent(), KEY_TITLE));
        // If the extra is absent, openType falls back to 0.
        this.openType = IntentUtils.getIntExtra(getIntent(), KEY_OPEN_TYPE, 0);
    }

    public final void setupToolbar() {
        View appBarView = findViewById(R.id.appbar);
        COUIDividerAppBarLayout appBarLayout = (COUIDividerAppBarLayout) appBarView;
        View toolbarView = findViewById(R.id.toolbar);
        COUIToolbar toolbar = (COUIToolbar) toolbarView;
        // This is the title set from the intent in readIntentExtras.
        toolbar.setTitle(getTitle());
        toolbar.setIsTitleCenterStyle(false);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        View containerView = findViewById(R.id.fragment_container_view);
        FragmentContainerView fragmentContainerView = (FragmentContainerView) containerView;
        // The app bar sits below the status bar plus the margin, independent of the toolbar
        // height.
        appBarLayout.setPadding(0, StatusBarUtils.INSTANCE.getStatusBarHeight() + MyApplication.INSTANCE.getAppContext().getResources().getDimensionPixelOffset(R.dimen.tab_searchview_margin_top), 0, 0);
        // The container padding depends on the toolbar height, which is known only after layout.
        toolbar.post(() -> onToolbarPosted(fragmentContainerView, this, toolbar));
    }

    /**
     * A fragment found by TAG is reused only if it is a FileOpenModeDetailFragment. Otherwise a
     * new one is made.
     */
    public final void showFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG);
        if (fragment == null || !(fragment instanceof FileOpenModeDetailFragment)) {
            fragment = new FileOpenModeDetailFragment();
        }
        // A fresh Bundle holding only openType replaces the fragment's arguments on each call.
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_OPEN_TYPE, this.openType);
        ((FileOpenModeDetailFragment) fragment).setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_view, fragment, TAG).commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterVmChangedReceiver();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        finish();
        return true;
    }

    public static final class Companion {
        public Companion() {
        }

        /**
         * For example, start(activity, "Images", 2) sets key_title="Images" and key_open_type=2.
         * The screen then reads openType 2 and passes 2 to the fragment. A null activity does
         * nothing, and any Exception raised while starting is logged and swallowed.
         */
        public final void start(Activity activity, String title, int openType) {
            if (activity != null) {
                try {
                    Intent intent = new Intent(activity, FileOpenModeDetailActivity.class);
                    intent.putExtra("key_title", title);
                    intent.putExtra(FileOpenModeDetailActivity.KEY_OPEN_TYPE, openType);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    FileLogger.error(FileOpenModeDetailActivity.TAG, "start: " + e.getMessage());
                }
            }
        }
    }
}
