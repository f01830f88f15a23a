/*
 * Shows one file, named by the file_path intent extra, inside a shared fragment container. On the
 * first data load it decides between PreviewFragment, reached through the storage-permission
 * check, and FileSureFragment, which shows a support code. When the privacy policy is not yet
 * agreed, that choice goes through AutoSwitchCallback. When flag H is enabled or the system check
 * fails, loading is left to BaseVMActivity. The two fragments replace each other in the container,
 * fold-configuration changes are forwarded to whichever one is added, and a new intent refreshes
 * and reloads an existing preview fragment.
 */
package com.oplus.openanyfile.preview.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import app.compat2.FeatureCompat;
import app.fold.FoldConfig;

import com.velvatra.common.MyApplication;
import com.velvatra.common.controller.PrivacyPolicyController;

import com.garberex.appcompat.toolbar.COUIToolbar;
import com.velvatra.common.base.BaseVMActivity;
import com.google.android.material.appbar.COUIDividerAppBarLayout;
import com.velvatra.setting.ui.about.SettingAboutActivity;

import helper.PermissionHelper;

import java.util.Collection;

import org.apache.commons.io.FilenameUtils;

import previewui.FileSureFragment;
import previewui.PreviewFragment;
import previewui.PreviewViewModel;

import res.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

import com.velvatra.common.utils.IntentUtils;
import com.velvatra.common.utils.PreferenceUtils;
import com.velvatra.common.utils.StatusBarUtils;
import util.SystemUtils;

public final class FilePreviewActivity extends BaseVMActivity {
    /**
     * These hold the fragment last shown or found by tag and stay null until it is shown.
     */
    public FileSureFragment fileSureFragment;
    public PreviewFragment previewFragment;
    public PreviewViewModel viewModel;

    private static final String FRAGMENT_TAG_SURE = "file_sure_fragment";

    /**
     * The preview fragment's tag; both showPreviewFragment and onNewIntent look it up with this
     * tag.
     */
    private static final String FRAGMENT_TAG = "FilePreviewActivity";

    /**
     * Read from the intent in initViews and used for the toolbar title and the view-model support
     * checks.
     */
    public String filePath;

    // Preview data is only loaded once
    public boolean pending = true;

    static {
        new ActivityCompanion(null);
    }

    public static final class ActivityCompanion {
        public ActivityCompanion() {
        }

        public ActivityCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Sets the container's top padding to the toolbar offset so its content starts below the
     * status bar and toolbar. Left and right padding are kept and the bottom padding is set to 0.
     */
    public static final void applyToolbarPadding(View containerView, COUIToolbar toolbar) {
        containerView.setPadding(containerView.getPaddingLeft(), getToolbarOffset(toolbar), containerView.getPaddingRight(), 0);
    }

    public final void checkStoragePermission() {
        if (PermissionHelper.hasReadPermission() || PermissionHelper.hasAllFilesAccess()) {
            showPreviewFragment();
        } else {
            PermissionHelper.requestPermission(this);
        }
    }

    /**
     * Adds the status bar height, the toolbar height and the sort_list_padding_top dimension, for
     * example 80 + 150 + 20 = 250 px. The toolbar height is only correct once the toolbar has been
     * laid out.
     */
    public static final int getToolbarOffset(COUIToolbar toolbar) {
        return StatusBarUtils.INSTANCE.getStatusBarHeight() + toolbar.getHeight() + MyApplication.INSTANCE.getAppContext().getResources().getDimensionPixelSize(R.dimen.sort_list_padding_top);
    }

    /**
     * A static entry point that AutoSwitchCallback uses to show the confirmation fragment.
     */
    public static final void openSureFragment(FilePreviewActivity activity, int code) {
        activity.showSureFragment(code);
    }

    /**
     * Copies five extras into the fragment arguments. A missing file size is stored as 0.
     */
    public final void putArgsFromIntent(Bundle bundle, Intent intent) {
        bundle.putString("file_path", IntentUtils.getStringExtra(intent, "file_path"));
        bundle.putBoolean("from_third_app", IntentUtils.getBooleanExtra(intent, "from_third_app", false));
        bundle.putString("extra_state", IntentUtils.getStringExtra(intent, "extra_state"));
        bundle.putString("file_name_key", IntentUtils.getStringExtra(intent, "file_name_key"));
        bundle.putLong("file_size_key", IntentUtils.getLongExtra(intent, "file_size_key", 0L));
    }

    /**
     * Reuses the preview fragment found by tag, or creates a new one, and swaps it into the
     * container in place of any sure fragment.
     */
    public final void showPreviewFragment() {
        PreviewFragment existing;
        Fragment found = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (found instanceof PreviewFragment) {
            existing = (PreviewFragment) found;
        } else {
            existing = null;
        }
        this.previewFragment = existing;
        if (existing == null) {
            this.previewFragment = new PreviewFragment();
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        PreviewFragment replaceTarget = this.previewFragment;
        transaction.replace(R.id.fragment_container, replaceTarget, FRAGMENT_TAG);
        PreviewFragment showTarget = this.previewFragment;
        transaction.show(showTarget);
        transaction.commit();
        Fragment fragment = this.previewFragment;
        // An existing arguments bundle is updated rather than replaced, so keys that
        // putArgsFromIntent does not write are kept.
        Bundle arguments = fragment != null ? fragment.getArguments() : null;
        if (arguments == null) {
            arguments = new Bundle();
        }
        putArgsFromIntent(arguments, getIntent());
        Fragment fragment2 = this.previewFragment;
        if (fragment2 != null) {
            fragment2.setArguments(arguments);
        }
    }

    /**
     * Each call sets a fresh bundle that holds only support_preview_code, so earlier arguments of
     * a reused fragment are dropped.
     */
    public final void showSureFragment(int code) {
        FileSureFragment existing;
        Fragment found = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_SURE);
        if (found instanceof FileSureFragment) {
            existing = (FileSureFragment) found;
        } else {
            existing = null;
        }
        this.fileSureFragment = existing;
        if (existing == null) {
            this.fileSureFragment = new FileSureFragment();
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        int containerId = R.id.fragment_container;
        FileSureFragment replaceTarget = this.fileSureFragment;
        transaction.replace(containerId, replaceTarget, FRAGMENT_TAG_SURE);
        FileSureFragment showTarget = this.fileSureFragment;
        transaction.show(showTarget).commit();
        Bundle bundle = new Bundle();
        bundle.putInt("support_preview_code", code);
        Fragment fragment = this.fileSureFragment;
        if (fragment != null) {
            fragment.setArguments(bundle);
        }
    }

    @Override
    public void initViewModel() {
        this.viewModel = new ViewModelProvider(this).get(PreviewViewModel.class);
    }

    @Override
    public void initViews() {
        this.filePath = IntentUtils.getStringExtra(getIntent(), "file_path");
        // Paired with unregisterVmChangedReceiver in onDestroy.
        registerVmChangedReceiver(null);
        View appBarView = findViewById(R.id.appbar);
        COUIDividerAppBarLayout appBarLayout = (COUIDividerAppBarLayout) appBarView;
        View toolbarView = findViewById(R.id.toolbar);
        COUIToolbar toolbar = (COUIToolbar) toolbarView;
        String name = FilenameUtils.getName(this.filePath);
        // getName returns null for a null path, so the title falls back to an empty string.
        if (name == null) {
            name = "";
        }
        toolbar.setTitle(name);
        toolbar.setIsTitleCenterStyle(false);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        View containerView = findViewById(R.id.fragment_container);
        // The app bar's top padding is the status bar height plus tab_searchview_margin_top.
        appBarLayout.setPadding(0, StatusBarUtils.INSTANCE.getStatusBarHeight() + MyApplication.INSTANCE.getAppContext().getResources().getDimensionPixelOffset(R.dimen.tab_searchview_margin_top), 0, 0);
        // The toolbar height is only known after layout
        toolbar.post(() -> applyToolbarPadding(containerView, toolbar));
    }

    @Override
    public void loadPreviewData() {
        int supportCode;
        // Cleared before any branch runs, so repeated calls do nothing even when the permission or
        // sure flow has not finished.
        if (this.pending) {
            this.pending = false;
            if (!FeatureCompat.isFlagHEnabled() && SystemUtils.INSTANCE.isSupported()) {
                boolean autoSwitch = PreferenceUtils.getBoolean("filemanager_preferences", "sp_name_auto_switch", false);
                PreviewViewModel codeViewModel = this.viewModel;
                if (codeViewModel == null) {
                    // Without a view model the code is -1, which counts as unsupported, and direct
                    // preview is false.
                    supportCode = -1;
                } else {
                    supportCode = codeViewModel.getSupportCode(this.filePath);
                }
                PreviewViewModel checkViewModel = this.viewModel;
                boolean canPreview = checkViewModel == null ? false : checkViewModel.canPreviewDirectly(this.filePath);
                boolean supported = supportCode == 0;
                // Because && binds before ||, the permission path is taken when the auto-switch
                // preference is on and the code is 0, or when direct preview is allowed. For
                // example, preference off, code 2 and no direct preview lead to
                // showSureFragment(2).
                if (!PrivacyPolicyController.Companion.isAgreed()) {
                    PrivacyPolicyController.Companion.createController().checkAgreed(this, new AutoSwitchCallback(supported, canPreview, this, supportCode));
                } else if (autoSwitch && supported || canPreview) {
                    checkStoragePermission();
                } else {
                    showSureFragment(supportCode);
                }
            } else {
                super.loadPreviewData();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.file_open_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        unregisterVmChangedReceiver();
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        PreviewFragment existing;
        Fragment found = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (found instanceof PreviewFragment) {
            existing = (PreviewFragment) found;
        } else {
            existing = null;
        }
        this.previewFragment = existing;
        // Only an existing preview fragment is refreshed. A sure fragment, or the absence of any
        // fragment, leaves the new intent's extras unapplied here.
        if (existing != null) {
            Bundle arguments = existing.getArguments();
            Bundle bundle = arguments == null ? new Bundle() : arguments;
            putArgsFromIntent(bundle, intent);
            Fragment fragment = this.previewFragment;
            if (fragment != null) {
                fragment.setArguments(bundle);
            }
            PreviewFragment current = this.previewFragment;
            if (current != null) {
                current.reload();
            }
        }
        super.onNewIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // Home finishes the activity and about_setting opens the about screen. Either way, the
        // return value comes from the superclass.
        if (itemId != android.R.id.home) {
            if (itemId == R.id.about_setting) {
                SettingAboutActivity.Companion.start(this);
            }
        } else {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1001) {
            // An empty results array skips the denial report. For request 1001 the preview
            // fragment is shown whether or not the permission was granted.
            if ((!(grantResults.length == 0)) && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                PermissionHelper.onPermissionDenied();
            }
            showPreviewFragment();
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onUIConfigChanged(Collection<? extends FoldConfig> configList) {
        super.onUIConfigChanged(configList);
        FileSureFragment sureFragment = this.fileSureFragment;
        // Forwarding only to fragments that are attached avoids updating a fragment that has been
        // replaced or not yet added.
        if (sureFragment != null && sureFragment.isAdded()) {
            sureFragment.onConfigListChanged(configList);
        }
        PreviewFragment preview = this.previewFragment;
        if (preview != null && preview.isAdded()) {
            preview.onConfigListChanged(configList);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_file_preview;
    }

    public void onDataReady() {
    }

    public void onStatusChanged(String str, String str2) {
    }
}
