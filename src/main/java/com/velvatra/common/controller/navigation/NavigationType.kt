/*
 * Pairs each constant with a bottom bar menu resource and with the rules that enable that menu's
 * items. A caller first calls buildMenu on a constant with the bar view. That inflates the
 * constant's menu and returns a map from item id to MenuItem, or null. The caller then passes this
 * map back to setNavigateItemAble whenever selection or file state changes, so enabled flags (and,
 * for labels, the pin title and icon) follow the current state. The second setNavigateItemAble
 * overload hands each decision to a NavigationGate instead of the boolean flags.
 */
package com.velvatra.common.controller.navigation

import android.view.MenuItem
import com.velvatra.common.DrawableResources
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.IdResources
import com.velvatra.common.MenuResources
import com.velvatra.common.MyApplication
import com.velvatra.common.controller.navigation.NavigationController.Companion.setItemEnabled
import com.velvatra.common.utils.AndroidDataHelper
import com.velvatra.common.utils.FileLogger
import app.navigation.NavigationGate
import com.garberex.appcompat.bottomnavigation.COUINavigationView as BottomMenuView

/**
 * Log tag for the buildMenu variants that record calculateMaxCount for the bar's current width.
 */
private const val TAG = "NavigationType"

/**
 * Each constant overrides both abstract members with its own body, so a new constant needs its own
 * menu resource, its own set of mapped ids and its own enabling rules.
 */
enum class NavigationType {

    /**
     * Maps only the delete-all item, which takes memuEnable as its enabled value.
     */
    RECYCLE_NORMAL {
        // Returns null when bottomMenuView is null or the inflated menu is empty; otherwise
        // returns a map keyed by item id. setNavigateItemAble only touches ids put into this map,
        // so an item present in the resource but not listed here keeps its inflated state.
        override fun buildMenu(bottomMenuView: BottomMenuView?): HashMap<Int, MenuItem>? {
            bottomMenuView?.run {
                inflateMenu(MenuResources.navigation_tool_recycle_bin_normal)
                // With an empty menu resource nothing is mapped, and the caller gets null rather
                // than an empty map.
                if (this.menu.size() > 0) {
                    // Capacity is the menu's item count, even though only some of those items may
                    // be mapped.
                    val tempMap = HashMap<Int, MenuItem>(this.menu.size())
                    this.menu.apply {
                        tempMap[IdResources.recycle_bin_navigation_delete_all] =
                            findItem(IdResources.recycle_bin_navigation_delete_all)
                    }
                    return tempMap
                }
            }
            // Reached when bottomMenuView is null or the inflated menu has no items.
            return null
        }

        // Ignores every flag except memuEnable: each mapped item gets memuEnable as its enabled
        // value.
        override fun setNavigateItemAble(
            menuItems: HashMap<Int, MenuItem>,
            memuEnable: Boolean,
            shareEnable: Boolean,
            isRenameRestricted: Boolean,
            isPined: Boolean,
            isOEMFileSource: Boolean,
            isReadOnly: Boolean
        ) {
            // menuItems[it] is a nullable map lookup, so setItemEnabled is an extension that
            // accepts a nullable receiver.
            menuItems.keys.forEach {
                menuItems[it].setItemEnabled(memuEnable)
            }
        }
    },
    /**
     * Maps three items (details, delete forever and restore), all of which follow memuEnable
     * alone.
     */
    RECYCLE_EDIT {
        override fun buildMenu(bottomMenuView: BottomMenuView?): HashMap<Int, MenuItem>? {
            bottomMenuView?.run {
                inflateMenu(MenuResources.navigation_tool_recycle_bin)
                if (this.menu.size() > 0) {
                    val tempMap = HashMap<Int, MenuItem>(this.menu.size())
                    this.menu.apply {
                        tempMap[IdResources.recycle_bin_navigation_details] =
                            findItem(IdResources.recycle_bin_navigation_details)
                        tempMap[IdResources.recycle_bin_navigation_delete_forever] =
                            findItem(IdResources.recycle_bin_navigation_delete_forever)
                        tempMap[IdResources.recycle_bin_navigation_restore] =
                            findItem(IdResources.recycle_bin_navigation_restore)
                    }
                    return tempMap
                }
            }
            return null
        }

        override fun setNavigateItemAble(
            menuItems: HashMap<Int, MenuItem>,
            memuEnable: Boolean,
            shareEnable: Boolean,
            isRenameRestricted: Boolean,
            isPined: Boolean,
            isOEMFileSource: Boolean,
            isReadOnly: Boolean
        ) {
            menuItems.keys.forEach {
                menuItems[it].setItemEnabled(memuEnable)
            }
        }
    },
    /**
     * Maps a single encryption item that is switched off as soon as it is built.
     */
    FILE_PICK {
        override fun buildMenu(bottomMenuView: BottomMenuView?): HashMap<Int, MenuItem>? {
            bottomMenuView?.run {
                inflateMenu(MenuResources.navigation_safe_file_picker)
                if (this.menu.size() > 0) {
                    val tempMap = HashMap<Int, MenuItem>(this.menu.size())
                    this.menu.apply {
                        tempMap[IdResources.action_encryption] =
                            findItem(IdResources.action_encryption).also { it.setItemEnabled(false) }
                    }
                    return tempMap
                }
            }
            return null
        }

        override fun setNavigateItemAble(
            menuItems: HashMap<Int, MenuItem>,
            memuEnable: Boolean,
            shareEnable: Boolean,
            isRenameRestricted: Boolean,
            isPined: Boolean,
            isOEMFileSource: Boolean,
            isReadOnly: Boolean
        ) {
            menuItems.keys.forEach {
                menuItems[it].setItemEnabled(memuEnable)
            }
        }
    },
    /**
     * Maps a single decompress item that follows memuEnable alone.
     */
    DECOMPRESS_PREVIEW {
        override fun buildMenu(bottomMenuView: BottomMenuView?): HashMap<Int, MenuItem>? {
            bottomMenuView?.run {
                inflateMenu(MenuResources.navigation_tool_decompress)
                if (this.menu.size() > 0) {
                    val tempMap = HashMap<Int, MenuItem>(this.menu.size())
                    this.menu.apply {
                        tempMap[IdResources.navigation_decompress] = findItem(IdResources.navigation_decompress)
                    }
                    return tempMap
                }
            }
            return null
        }

        override fun setNavigateItemAble(
            menuItems: HashMap<Int, MenuItem>,
            memuEnable: Boolean,
            shareEnable: Boolean,
            isRenameRestricted: Boolean,
            isPined: Boolean,
            isOEMFileSource: Boolean,
            isReadOnly: Boolean
        ) {
            menuItems.keys.forEach {
                menuItems[it].setItemEnabled(memuEnable)
            }
        }

    },
    /**
     * Maps send, pin, rename, delete-label, upload-cloud and more. Several of these depend on
     * extra flags.
     */
    FILE_LABEL {
        override fun buildMenu(bottomMenuView: BottomMenuView?): HashMap<Int, MenuItem>? {
            bottomMenuView?.run {
                // calculateMaxCount is only logged here. It does not limit which items are
                // inflated or mapped.
                FileLogger.debugWithTag(TAG, "FILE_LABEL maxCount: ${calculateMaxCount(this.width)}")
                inflateMenu(MenuResources.navigation_tool_file_label_list)
                if (this.menu.size() > 0) {
                    val tempMap = HashMap<Int, MenuItem>(this.menu.size())
                    this.menu.apply {
                        tempMap[IdResources.navigation_send] = findItem(IdResources.navigation_send)
                        tempMap[IdResources.navigation_pin] = findItem(IdResources.navigation_pin)
                        tempMap[IdResources.navigation_rename] = findItem(IdResources.navigation_rename)
                        tempMap[IdResources.navigation_delete_label] = findItem(IdResources.navigation_delete_label)
                        tempMap[IdResources.navigation_upload_cloud] = findItem(IdResources.navigation_upload_cloud)
                        tempMap[IdResources.navigation_label_more] = findItem(IdResources.navigation_label_more)
                    }
                    return tempMap
                }
            }
            return null
        }

        // Example: with memuEnable true, isOEMFileSource true and isRenameRestricted false, send
        // and upload are disabled, while pin, rename, delete-label and more are enabled. With
        // memuEnable false, every mapped item is disabled whatever the other flags are.
        override fun setNavigateItemAble(
            menuItems: HashMap<Int, MenuItem>,
            memuEnable: Boolean,
            shareEnable: Boolean,
            isRenameRestricted: Boolean,
            isPined: Boolean,
            isOEMFileSource: Boolean,
            isReadOnly: Boolean
        ) {
            menuItems.keys.forEach {
                when (it) {
                    // Besides its enabled flag, the pin item's title and icon are rewritten on
                    // every call from isPined. A pin change therefore only shows after this method
                    // runs again.
                    IdResources.navigation_pin -> {
                        menuItems[it]?.apply {
                            title =
                                if (isPined) {
                                    // The string and drawable are loaded through the application
                                    // context on each call rather than cached.
                                    MyApplication.getContext().getString(FileManagerStringIds.label_unpin)
                                } else {
                                    MyApplication.getContext().getString(FileManagerStringIds.label_pin)
                                }
                        }
                        menuItems[it]?.apply {
                            icon =
                                if (isPined) {
                                    MyApplication.getContext().getDrawable(DrawableResources.ic_menu_label_unpin)
                                } else {
                                    MyApplication.getContext().getDrawable(DrawableResources.ic_menu_label_pin)
                                }
                        }
                        menuItems[it].setItemEnabled(memuEnable)
                    }
                    IdResources.navigation_rename -> {
                        // isRenameRestricted true disables rename even when memuEnable is true.
                        menuItems[it].setItemEnabled(!isRenameRestricted && memuEnable)
                    }
                    IdResources.navigation_send -> {
                        // Send and upload share one rule: they are disabled for an OEM file source
                        // regardless of memuEnable.
                        menuItems[it].setItemEnabled(!isOEMFileSource && memuEnable)
                    }
                    IdResources.navigation_upload_cloud -> {
                        menuItems[it].setItemEnabled(!isOEMFileSource && memuEnable)
                    }
                    else -> menuItems[it].setItemEnabled(memuEnable)
                }
            }
        }
    },
    /**
     * Maps download, rename and delete. Download and rename depend on the rename restriction.
     */
    FILE_DRIVE {
        override fun buildMenu(bottomMenuView: BottomMenuView?): HashMap<Int, MenuItem>? {
            bottomMenuView?.run {
                FileLogger.debugWithTag(TAG, "FILE_DRIVE maxCount: ${calculateMaxCount(this.width)}")
                inflateMenu(MenuResources.navigation_tool_file_drive)
                if (this.menu.size() > 0) {
                    val tempMap = HashMap<Int, MenuItem>(this.menu.size())
                    this.menu.apply {
                        tempMap[IdResources.navigation_download] = findItem(IdResources.navigation_download)
                        tempMap[IdResources.navigation_rename] = findItem(IdResources.navigation_rename)
                        tempMap[IdResources.navigation_delete] = findItem(IdResources.navigation_delete)
                    }

                    return tempMap
                }
            }
            return null
        }

        override fun setNavigateItemAble(
            menuItems: HashMap<Int, MenuItem>,
            memuEnable: Boolean,
            shareEnable: Boolean,
            isRenameRestricted: Boolean,
            isPined: Boolean,
            isOEMFileSource: Boolean,
            isReadOnly: Boolean
        ) {
            // The when has no else branch, so any key other than these three would keep its
            // previous state.
            menuItems.keys.forEach {
                when (it) {
                    IdResources.navigation_rename -> menuItems[it].setItemEnabled(!isRenameRestricted && memuEnable)
                    // Download needs all three conditions: memuEnable true, isRenameRestricted
                    // false and isOEMFileSource false. Example: memuEnable true with
                    // isRenameRestricted true leaves both rename and download disabled but delete
                    // enabled.
                    IdResources.navigation_download -> menuItems[it].setItemEnabled(
                        !isRenameRestricted && memuEnable && !isOEMFileSource
                    )
                    IdResources.navigation_delete -> menuItems[it].setItemEnabled(memuEnable)
                }
            }
        }

    },
    /**
     * Maps send, cut, copy, delete, detail and more. Only send has a rule beyond memuEnable.
     */
    DFM {
        override fun buildMenu(bottomMenuView: BottomMenuView?): HashMap<Int, MenuItem>? {
            bottomMenuView?.run {
                FileLogger.debugWithTag(TAG, "DFM maxCount: ${calculateMaxCount(this.width)}")
                inflateMenu(MenuResources.navigation_tool_dfm)
                if (this.menu.size() > 0) {
                    val tempMap = HashMap<Int, MenuItem>(this.menu.size())
                    this.menu.apply {
                        tempMap[IdResources.navigation_send] = findItem(IdResources.navigation_send)
                        tempMap[IdResources.navigation_cut] = findItem(IdResources.navigation_cut)
                        tempMap[IdResources.navigation_copy] = findItem(IdResources.navigation_copy)
                        tempMap[IdResources.navigation_delete] = findItem(IdResources.navigation_delete)
                        tempMap[IdResources.navigation_detail] = findItem(IdResources.navigation_detail)
                        tempMap[IdResources.navigation_more] = findItem(IdResources.navigation_more)
                    }
                    return tempMap
                }
            }
            return null
        }

        override fun setNavigateItemAble(
            menuItems: HashMap<Int, MenuItem>,
            memuEnable: Boolean,
            shareEnable: Boolean,
            isRenameRestricted: Boolean,
            isPined: Boolean,
            isOEMFileSource: Boolean,
            isReadOnly: Boolean
        ) {
            menuItems.keys.forEach {
                when (it) {
                    // Send is enabled only when shareEnable is false and memuEnable is true. With
                    // shareEnable true it stays disabled whatever memuEnable is.
                    IdResources.navigation_send ->
                        menuItems[it].setItemEnabled(!shareEnable && memuEnable)
                    else -> menuItems[it].setItemEnabled(memuEnable)
                }
            }
        }
    },
    /**
     * Maps a single download item. Unlike FILE_DRIVE, it follows memuEnable alone and ignores the
     * rename and OEM flags.
     */
    REMOTE_MAC {
        override fun buildMenu(bottomMenuView: BottomMenuView?): HashMap<Int, MenuItem>? {
            bottomMenuView?.run {
                inflateMenu(MenuResources.navigation_tool_remote_mac)
                if (this.menu.size() > 0) {
                    val tempMap = HashMap<Int, MenuItem>(this.menu.size())
                    this.menu.apply {
                        tempMap[IdResources.navigation_download] = findItem(IdResources.navigation_download)
                    }
                    return tempMap
                }
            }
            return null
        }

        override fun setNavigateItemAble(
            menuItems: HashMap<Int, MenuItem>,
            memuEnable: Boolean,
            shareEnable: Boolean,
            isRenameRestricted: Boolean,
            isPined: Boolean,
            isOEMFileSource: Boolean,
            isReadOnly: Boolean
        ) {
            menuItems.keys.forEach {
                menuItems[it].setItemEnabled(memuEnable)
            }
        }
    },
    /**
     * Maps a single save item that follows memuEnable alone.
     */
    OPENANYFILE_SAVE {
        override fun buildMenu(bottomMenuView: BottomMenuView?): HashMap<Int, MenuItem>? {
            bottomMenuView?.run {
                inflateMenu(MenuResources.navigation_openanyfile_save)
                if (this.menu.size() > 0) {
                    val tempMap = HashMap<Int, MenuItem>(this.menu.size())
                    this.menu.apply {
                        tempMap[IdResources.navigation_openanyfile_save] = findItem(IdResources.navigation_openanyfile_save)
                    }
                    return tempMap
                }
            }
            return null
        }

        override fun setNavigateItemAble(
            menuItems: HashMap<Int, MenuItem>,
            memuEnable: Boolean,
            shareEnable: Boolean,
            isRenameRestricted: Boolean,
            isPined: Boolean,
            isOEMFileSource: Boolean,
            isReadOnly: Boolean
        ) {
            menuItems.keys.forEach {
                menuItems[it].setItemEnabled(memuEnable)
            }
        }
    },
    /**
     * Maps a single edit item that follows memuEnable alone.
     */
    OPENANYFILE_EDIT {
        override fun buildMenu(bottomMenuView: BottomMenuView?): HashMap<Int, MenuItem>? {
            bottomMenuView?.run {
                inflateMenu(MenuResources.navigation_openanyfile_edit)
                if (this.menu.size() > 0) {
                    val tempMap = HashMap<Int, MenuItem>(this.menu.size())
                    this.menu.apply {
                        tempMap[IdResources.navigation_openanyfile_edit] = findItem(IdResources.navigation_openanyfile_edit)
                    }
                    return tempMap
                }
            }
            return null
        }

        override fun setNavigateItemAble(
            menuItems: HashMap<Int, MenuItem>,
            memuEnable: Boolean,
            shareEnable: Boolean,
            isRenameRestricted: Boolean,
            isPined: Boolean,
            isOEMFileSource: Boolean,
            isReadOnly: Boolean
        ) {
            menuItems.keys.forEach {
                menuItems[it].setItemEnabled(memuEnable)
            }
        }
    },
    /**
     * Maps seven items: send, cut, label, delete, copy, detail and more. Send, delete and cut have
     * extra rules.
     */
    DEFAULT {
        override fun buildMenu(bottomMenuView: BottomMenuView?): HashMap<Int, MenuItem>? {
            bottomMenuView?.run {
                // The logged maxCount has no effect on which items are mapped.
                FileLogger.debugWithTag(TAG, "maxCount: ${calculateMaxCount(this.width)}")
                inflateMenu(MenuResources.navigation_tool_replace)
                if (this.menu.size() > 0) {
                    val tempMap = HashMap<Int, MenuItem>(this.menu.size())
                    this.menu.apply {
                        tempMap[IdResources.navigation_send] = findItem(IdResources.navigation_send)
                        tempMap[IdResources.navigation_cut] = findItem(IdResources.navigation_cut)
                        tempMap[IdResources.navigation_label] = findItem(IdResources.navigation_label)
                        tempMap[IdResources.navigation_delete] = findItem(IdResources.navigation_delete)
                        tempMap[IdResources.navigation_copy] = findItem(IdResources.navigation_copy)
                        tempMap[IdResources.navigation_detail] = findItem(IdResources.navigation_detail)
                        tempMap[IdResources.navigation_more] = findItem(IdResources.navigation_more)
                    }
                    return tempMap
                }
            }
            return null
        }

        // Label, copy, detail and more fall to the else branch and take memuEnable directly.
        override fun setNavigateItemAble(
            menuItems: HashMap<Int, MenuItem>,
            memuEnable: Boolean,
            shareEnable: Boolean,
            isRenameRestricted: Boolean,
            isPined: Boolean,
            isOEMFileSource: Boolean,
            isReadOnly: Boolean
        ) {
            menuItems.keys.forEach {
                when (it) {
                    // Same rule as in DFM: send is enabled only when shareEnable is false and
                    // memuEnable is true.
                    IdResources.navigation_send -> {
                        menuItems[it].setItemEnabled(!shareEnable && memuEnable)
                    }
                    // Delete is enabled when memuEnable is true and either isReadOnly is false or
                    // the AndroidDataHelper check returns exactly true. Example: with isReadOnly
                    // true and memuEnable true, delete is enabled only if the helper returns true.
                    // The helper sits on the left of the ||, so it is called for this key on every
                    // pass, even when isReadOnly is false.
                    IdResources.navigation_delete,
                    ->
                        menuItems[it].setItemEnabled(
                            ((AndroidDataHelper.isAndroidDataAccessAllowed() == true) || !isReadOnly) && memuEnable
                        )
                    // Cut repeats delete's rule, so a change to one of these two rules has to be
                    // made to the other as well to keep them in step.
                    IdResources.navigation_cut -> {
                        menuItems[it].setItemEnabled(
                            ((AndroidDataHelper.isAndroidDataAccessAllowed() == true) || !isReadOnly) && memuEnable
                        )
                    }
                    else -> menuItems[it].setItemEnabled(memuEnable)
                }
            }
        }
    };

    /**
     * Inflates the constant's menu into bottomMenuView and returns the items the constant manages,
     * keyed by id. Null means there is nothing for setNavigateItemAble to update.
     */
    abstract fun buildMenu(bottomMenuView: BottomMenuView?): HashMap<Int, MenuItem>?

    abstract fun setNavigateItemAble(
        menuItems: HashMap<Int, MenuItem>,
        memuEnable: Boolean,
        shareEnable: Boolean,
        isRenameRestricted: Boolean = false,
        isPined: Boolean = false,
        isOEMFileSource: Boolean = false,
        isReadOnly: Boolean = false
    )

    /**
     * Alternative to the flag-based overload above, whose last four flags default to false. Here
     * every mapped item instead gets the gate's canNavigate answer for this constant and that id,
     * bypassing each constant's own rules. Because it is not open, this overload is shared
     * unchanged by all constants.
     */
    fun setNavigateItemAble(
        menuItems: HashMap<Int, MenuItem>,
        memuEnable: NavigationGate
    ) {
        menuItems.keys.forEach {
            // The constant itself is passed as the first argument, so a single gate can answer
            // differently for each NavigationType and each item id.
            menuItems[it].setItemEnabled(memuEnable.canNavigate(this, it))
        }
    }
}
