/*
 * Builds a settings screen where the user picks which app opens a file type, chosen by the integer
 * openType read from the fragment arguments. Types 1 and 2 show a single checked row, while
 * AUTOCAD (3) and XMIND (4) build a list from AppInfoManager: installed apps become selectable
 * mark rows and missing ones become install-button rows. The choice is saved in the
 * "recommend_save" preference store under a key for each type, and selectKey holds the same value
 * in memory. A package broadcast receiver rebuilds the list when apps are installed or removed.
 * onDestroy unregisters it and fires a change event if the selection differs from the snapshot
 * taken after the first build.
 */
package com.oplus.openanyfile.fileopen.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.velvatra.common.utils.FileLogger as AppLogger
import com.velvatra.common.utils.PackageUtils
import com.velvatra.common.utils.PreferenceUtils as PrefsUtils

import com.garberex.appcompat.preference.COUIMarkPreference
import com.garberex.appcompat.preference.COUIPreferenceCategory
import com.oplus.openanyfile.bean.AppInfo
import com.oplus.openanyfile.fileopen.preference.ButtonPreference

import manager.AppInfoManager
import openmode.FileTypeApps
import openmode.OpenModeEvents

import com.garberex.appcompat.preference.k_2 as BasePreferenceFragment

import res.R

import com.velvatra.common.MyApplication

/**
 * 文件打开方式详情 Fragment
 */
class FileOpenModeDetailFragment : BasePreferenceFragment() {

    /**
     * Set once in onAttach from KEY_OPEN_TYPE; stays 0 when there are no arguments, and 0 matches
     * no branch in initData, so the list stays empty.
     */
    var openType: Int = 0
        private set
    /**
     * The row currently shown as checked; createMarkPreference sets it while building and
     * selectPreference swaps it, so only one row stays checked.
     */
    private var selectedPreference: COUIMarkPreference? = null
    private var prefCategory: COUIPreferenceCategory? = null
    private val appInfoManager = AppInfoManager()
    /**
     * In-memory copy of the stored package for the current type; "none" means nothing is stored
     * yet and "ask" is a sentinel compared against pkgName like a real package.
     */
    var selectKey: String = PACKAGE_NAME_NONE
    /**
     * Snapshot of selectKey after the first build, compared in onDestroy to decide whether to fire
     * a change event.
     */
    private var initialSelectKey = PACKAGE_NAME_NONE

    private val installReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (Intent.ACTION_PACKAGE_ADDED == intent?.action) {
                val packageName = intent?.data?.schemeSpecificPart
                AppLogger.d(TAG, "安装 packageName:$packageName selectKey:$selectKey")
                // Any install rebuilds the AUTOCAD or XMIND list, because a new app can turn an
                // install-button row into a selectable row.
                if (openType == OPEN_TYPE_AUTOCAD || openType == OPEN_TYPE_XMIND) {
                    prefCategory?.removeAll()
                    updateItems()
                }
            } else if (Intent.ACTION_PACKAGE_REMOVED == intent?.action) {
                val packageName = intent?.data?.schemeSpecificPart
                AppLogger.d(TAG, "卸载 packageName:$packageName selectKey:$selectKey")
                if (packageName.isNullOrEmpty()) {
                    return
                }
                // Removals rebuild only when the removed package is in this type's app list. If it
                // was the selected one, its stored key is deleted first, so updateItems reads
                // "none" and picks a new default: "ask" for AUTOCAD, initSelectKey for XMIND.
                when (openType) {
                    OPEN_TYPE_AUTOCAD -> {
                        if (containsPackage(appInfoManager.getAutocadApps(), packageName)) {
                            if (selectKey == packageName) {
                                selectKey = PACKAGE_NAME_NONE
                                PrefsUtils.remove(
                                    PREF_RECOMMEND_SAVE,
                                    OPEN_AUTOCAD_NAME
                                )
                            }
                            prefCategory?.removeAll()
                            updateItems()
                        }
                    }

                    OPEN_TYPE_XMIND -> {
                        if (containsPackage(appInfoManager.getXmindApps(), packageName)) {
                            if (selectKey == packageName) {
                                selectKey = PACKAGE_NAME_NONE
                                PrefsUtils.remove(
                                    PREF_RECOMMEND_SAVE,
                                    OPEN_XMIND_NAME
                                )
                            }
                            prefCategory?.removeAll()
                            updateItems()
                        }
                    }
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Must run before onCreateView, because initData switches on openType.
        readArguments()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so rebuilds can happen while the screen
        // is open.
        registerInstallReceiver()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        val viewGroup = view as ViewGroup
        val layout = viewGroup.findViewById<View>(R.id.appbar_layout)
        // The appbar_layout view from the base layout is taken out of this screen.
        viewGroup.removeView(layout)
        addPreferencesFromResource(R.xml.setting_file_open_mode_detail)
        // Every row is added to this category, so it must be looked up before initData; if it is
        // missing, each addPreference call is skipped by the safe call.
        prefCategory = findPreference<COUIPreferenceCategory>("pref_category")

        initData()
        // Taken after initData because updateItems may write a default into selectKey; a default
        // picked on opening then doesn't count as a user change.
        initialSelectKey = selectKey
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        context?.let {
            it.unregisterReceiver(installReceiver)
        }

        // Runs after unregistering, so no rebuild can change selectKey during the comparison.
        clearCache()
    }


    private fun readArguments() {
        arguments?.let {
            openType = it.getInt(KEY_OPEN_TYPE)
        } ?: return
    }

    /**
     * Fires the event only for AUTOCAD or XMIND, and only if the final key differs from the
     * snapshot. For example, opening with "ask" and tapping another package fires it, but
     * switching away and back to "ask" does not.
     */
    private fun clearCache() {
        if (initialSelectKey != selectKey) {
            when (openType) {
                OPEN_TYPE_AUTOCAD -> {
                    OpenModeEvents.onAutocadModeChanged()
                }

                OPEN_TYPE_XMIND -> {
                    OpenModeEvents.onXmindModeChanged()
                }
            }
        }
    }

    private fun initData() {
        AppLogger.d(TAG, "initData type = $openType")
        when (openType) {
            // Types 1 and 2 show one always-checked row; saveSelectPackage stores nothing for
            // them.
            1 -> {
                val appInfo = appInfoManager.getOpenTypeOneApp()
                prefCategory?.addPreference(createMarkPreference(appInfo, true))
            }

            2 -> {
                val appInfo = appInfoManager.getOpenTypeTwoApp()
                prefCategory?.addPreference(createMarkPreference(appInfo, true))
            }

            OPEN_TYPE_AUTOCAD,
            OPEN_TYPE_XMIND -> {
                updateItems()
            }
        }
    }

    /**
     * Only appends rows, so a caller that rebuilds must call removeAll first, as the receiver
     * does. Any type other than XMIND takes the AUTOCAD branch.
     */
    private fun updateItems() {
        val items: List<AppInfo>
        if (openType == OPEN_TYPE_XMIND) {
            items = appInfoManager.getXmindOpenList()
            selectKey = PrefsUtils.getString(
                PREF_RECOMMEND_SAVE,
                OPEN_XMIND_NAME,
                PACKAGE_NAME_NONE
            ) ?: PACKAGE_NAME_NONE
            // For XMIND a default is chosen only when nothing is stored; a stored package that is
            // no longer installed is kept.
            if (selectKey == PACKAGE_NAME_NONE) {
                initSelectKey(items = items, ".xmind")
            }
        } else {
            items = appInfoManager.getAutocadOpenList()
            selectKey = PrefsUtils.getString(
                PREF_RECOMMEND_SAVE,
                OPEN_AUTOCAD_NAME,
                PACKAGE_NAME_NONE
            ) ?: PACKAGE_NAME_NONE
            // For AUTOCAD the stored value is replaced by "ask" and saved when it is missing, or
            // when it names a package that isn't installed; "ask" itself is kept.
            if (selectKey == PACKAGE_NAME_NONE
                || (selectKey != PACKAGE_NAME_ASK
                        && !PackageUtils.isAppInstalled(
                    MyApplication.appContext,
                    selectKey
                ))
            ) {
                selectKey = PACKAGE_NAME_ASK
                PrefsUtils.putString(
                    PREF_RECOMMEND_SAVE,
                    OPEN_AUTOCAD_NAME,
                    selectKey
                )
            }
        }
        // Package to mark as checked. If it is "ask" but no item has pkgName "ask", the host app's
        // own package is checked instead.
        var checkePkg = selectKey
        if (checkePkg == PACKAGE_NAME_ASK) {
            var isContainsAskApp = false
            for (item in items) {
                if (PACKAGE_NAME_ASK == item.pkgName) {
                    isContainsAskApp = true
                    break
                }
            }
            if (!isContainsAskApp) {
                checkePkg = MyApplication.appContext.packageName
            }
        }

        // Stops at the "ask" item after adding it, so items after it in the list are never shown.
        for (item in items) {
            if (PACKAGE_NAME_ASK == item.pkgName) {
                val isCheck = checkePkg == item.pkgName
                prefCategory?.addPreference(createMarkPreference(item, isCheck))
                break
            }
            if (item.hasInstalled()) {
                val isCheck = checkePkg == item.pkgName
                AppLogger.d(
                    TAG,
                    "updateItem checked:" + isCheck + " checkePkg:" + checkePkg + " pkgName:" + item.pkgName
                )
                prefCategory?.addPreference(createMarkPreference(item, isCheck))
            } else {
                // Uninstalled apps get a button row instead of a selectable one, so they cannot be
                // chosen.
                val buttonPreference = createButtonPreference(item)
                prefCategory?.addPreference(buttonPreference)
            }
        }
    }

    /**
     * The manager's default is kept only if it is installed and either the list has exactly one
     * item or the default is among FileTypeApps for the extension; otherwise "ask" is used. For
     * example, two items with the default installed but not in FileTypeApps gives "ask", while one
     * installed item is kept. The result is saved, which also sets selectKey.
     */
    private fun initSelectKey(items: List<AppInfo>, extension: String) {
        var appPackage = appInfoManager.getDefaultPackageName(items)
        var fileTypeApps = FileTypeApps.getApps(extension)
        val isInstall = PackageUtils.isAppInstalled(MyApplication.appContext, appPackage)
        if (items.size != 1 || !isInstall) {
            val fileTypePackageIds = fileTypeApps.map { it.pkgName }
            if (!fileTypePackageIds.contains(appPackage) || !isInstall) {
                appPackage = PACKAGE_NAME_ASK
            }
        }

        AppLogger.d(TAG, "initSelectKey selectKey:$appPackage isInstall:$isInstall")
        saveSelectPackage(appPackage, openType)
    }

    private fun createButtonPreference(appInfo: AppInfo): ButtonPreference {
        val buttonPreference = ButtonPreference(requireContext())
        // The package name is passed as filePath, and buttonState is fixed at 2.
        buttonPreference.bind(
            title = appInfo.appName, icon = appInfo.appIcon,
            filePath = appInfo.pkgName, buttonState = 2
        )
        return buttonPreference
    }

    private fun createMarkPreference(appInfo: AppInfo, isChecked: Boolean): COUIMarkPreference {
        val record = COUIMarkPreference(context)
        record.setLayoutResource(R.layout.coui_preference_mark_divider_overlay)
        record.setTitle(appInfo.appName)
        record.setIcon(appInfo.appIcon)
        record.setChecked(isChecked)
        record.z0(false)
        // Keyed by package name so that selectPreference can save preference.key directly.
        record.setKey(appInfo.pkgName)
        if (isChecked) {
            selectedPreference = record
        }
        if (appInfo.isShowRecommend) {
            record.setSummary(getString(R.string.recommend_string))
        }
        record.V0(0)

        record.setOnPreferenceClickListener {
            selectPreference(record)
        }
        return record
    }

    /**
     * Checks the tapped row, unchecks the previous one and saves the key; returning true marks the
     * click as handled.
     */
    private fun selectPreference(preference: COUIMarkPreference): Boolean {
        preference.setChecked(true)
        if (selectedPreference != preference) {
            selectedPreference?.setChecked(false)
            selectedPreference = preference
        }

        saveSelectPackage(preference.key, openType)
        return true
    }

    /**
     * True when any item has the exact package name.
     */
    private fun containsPackage(items: List<AppInfo>, packageName: String): Boolean {
        val filteredItems = mutableListOf<AppInfo>()
        for (item in items) {
            if (item.pkgName == packageName) {
                filteredItems.add(item)
            }
        }
        return filteredItems.isNotEmpty()
    }

    private fun registerInstallReceiver() {
        val filter = IntentFilter()
        // Package broadcasts carry a "package:" data URI, so the filter needs this scheme to match
        // them at all.
        filter.addDataScheme("package")
        filter.addAction(Intent.ACTION_PACKAGE_ADDED)
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED)
        context?.registerReceiver(installReceiver, filter)
    }

    /**
     * Updates selectKey for every type, but writes to storage only for AUTOCAD and XMIND.
     */
    private fun saveSelectPackage(selectPkgName: String, openType: Int) {
        selectKey = selectPkgName
        AppLogger.d(TAG, "saveSelectPackage selectKey:$selectKey type:$openType")
        when (openType) {
            OPEN_TYPE_AUTOCAD -> {
                PrefsUtils.putString(
                    PREF_RECOMMEND_SAVE,
                    OPEN_AUTOCAD_NAME, selectPkgName
                )
            }

            OPEN_TYPE_XMIND -> {
                PrefsUtils.putString(
                    PREF_RECOMMEND_SAVE,
                    OPEN_XMIND_NAME, selectPkgName
                )
            }
        }
    }

    override fun getTitle(): String {
        // Uses the host activity's title.
        return activity?.title.toString()
    }

    companion object {
        /**
         * "none" and "ask" are stored in the same preference values as real package names, and the
         * code tells them apart by exact string match.
         */
        private const val PACKAGE_NAME_NONE = "none"
        private const val PACKAGE_NAME_ASK = "ask"
        private const val PREF_RECOMMEND_SAVE = "recommend_save"
        private const val OPEN_AUTOCAD_NAME = "autocad_name"
        private const val OPEN_XMIND_NAME = "xmind_name"
        private const val KEY_OPEN_TYPE = "key_open_type"
        private const val OPEN_TYPE_AUTOCAD = 3
        private const val OPEN_TYPE_XMIND = 4
        private const val TAG = "FileOpenModeDetailFragment"
    }

}
