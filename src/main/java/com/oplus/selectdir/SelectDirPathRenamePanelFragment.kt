/*
 * Provides a bottom-sheet panel for choosing a target folder and a file name with extension before
 * saving, built on SelectDirPathPanelFragment. onAttach reads the base name, extension list,
 * selected extension position and a fill-name map from the arguments, and initContentView then
 * wires the path bar, toolbar, extension popup, name field and confirm button from that state.
 * Typed text passes an input filter that rejects illegal characters and emoji, then a watcher that
 * trims text past the length limits. Picking another extension can swap a suffix into the name.
 * Confirming either reports the full path through onFilesRename or, when that file exists, shows
 * an inline error or an overwrite dialog.
 */
package com.oplus.selectdir

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.AbsListView
import android.widget.EditText
import android.widget.ListPopupWindow
import android.widget.TextView
import com.oplus.filemanager.R.attr as ColorRes
import buttonwrap.VerticalButtonWrap
import com.garberex.appcompat.contextutil.COUIContextUtil as ColorUtils
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.edittext.COUIEditText
import com.garberex.appcompat.panel.COUIBottomSheetDialog
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment
import com.garberex.appcompat.rotateview.COUIRotateView
import com.garberex.appcompat.toolbar.COUIToolbar
import com.garberex.responsiveui.config.UIConfig
import com.velvatra.common.DimenResources
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.InputErrorUtils
import com.velvatra.common.utils.TextPatterns
import com.velvatra.common.utils.WindowUtils
import com.velvatra.common.view.BrowserPathBar
import com.oplus.selectdir.view.COUICardSingleInputSaveView
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder as AlertDialogBuilder
import host.DimBehindHost
import app.res.ViewIds as PanelViewIds
import popup.ListItem
import popup.ListPopup
import java.io.File
import java.nio.charset.StandardCharsets

class SelectDirPathRenamePanelFragment : SelectDirPathPanelFragment() {

    /**
     * Base name from the "file_name" argument; every name this panel writes into the edit field
     * starts from it.
     */
    private var fileName: String? = null

    /**
     * Extension position last handled by changeFileNameIfNeed; it starts equal to selectPosition,
     * so nothing is swapped until the user picks a different extension.
     */
    private var oldSelectPosition = 0

    // 当前选择的后缀位置
    private var selectPosition: Int = 0

    // 当前使用的填充名，初始为null
    private var oldFillName: String? = null

    /**
     * Extensions offered to the user, in popup order; selectPosition indexes into this list.
     */
    private var fileExts: java.util.ArrayList<String>? = null

    private var nameEdit: COUIEditText? = null

    private var nameExt: TextView? = null

    private var nameFrame: View? = null

    private var imgExt: COUIRotateView? = null

    private var bottomArea: View? = null
    /**
     * Only read in onDestroyView, where it is removed from the view tree if set.
     */
    private var onGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    private var couiCardInputView: COUICardSingleInputSaveView? = null

    private var inputErrorView: View? = null
    private var toolbar: COUIToolbar? = null
    /**
     * Maps an extension title to the suffix that is appended to the base name when that extension
     * is chosen; stays null when the arguments give no usable entries.
     */
    private var fileNameFillMap: HashMap<String, String>? = null

    /**
     * Length of the starting name, which decides whether handleInputLimit checks the character
     * count, the byte count, or both.
     */
    private var initFileNameLen = 0

    private var waringFileExistsDialog: Dialog? = null
    private var verticalButtonWrap: VerticalButtonWrap? = null

    override fun getRecyclerViewBottomPadding(): Int {
        val resources = MyApplication.getContext().resources
        var bottomPadding = resources.getDimensionPixelOffset(
            DimenResources.select_path_recycler_view_margin_bottom
        )
        // The extra bottom space is added only when there is no view model or the path is not the
        // same as before.
        val model = mViewModel
        if (model == null || !model.isSamePath()) {
            // Before the first layout pass measuredHeight is 0, so the fixed rename button height
            // is used instead.
            bottomPadding += bottomArea?.measuredHeight?.takeIf { it > 0 }
                ?: resources.getDimensionPixelOffset(
                    DimenResources.operation_btn_background_height_rename
                )
        }
        return bottomPadding
    }

    override fun initContentView(view: View) {
        super.initContentView(view)
        couiCardInputView =
            view.findViewById(ViewIds.coui_card_input_view)

        inputErrorView = couiCardInputView?.findViewById(ViewIds.text_input_error)
        nameEdit = couiCardInputView?.editText
        nameExt = view.findViewById(ViewIds.name_ext)
        nameFrame = view.findViewById(ViewIds.name_ext_frame)
        imgExt = view.findViewById(ViewIds.ext_image)
        mPathBar?.setGradientColor(
            ColorUtils.getColor(
                context,
                ColorRes.couiColorBackgroundElevated
            )
        )
        // Runs before the name field is set up so that nameExt already shows the chosen extension
        // when its fill name is looked up below.
        initFileExts()
        nameEdit?.let {
            // The filter and the watcher are attached before the first setText, so the starting
            // name goes through the same checks as typed text.
            addInputFilter(it, illegalFilter)
            if (initFileNameLen == 0)
                // Only set while still 0, so a value of 50 stored after a long paste is kept if
                // the view is rebuilt.
                initFileNameLen = fileName?.length ?: 0
            it.addTextChangedListener(nameTextChangeWatcher)
            // Fills the field with the base name plus the suffix mapped to the shown extension, or
            // with the bare base name when no suffix is mapped.
            setFileNameToNameEdit(fileNameFillMap?.get(nameExt?.text))

            // 显示快速删除按钮
            it.setFastDeletable(true)
        }
        initSelectButton(view)
        bottomArea = view.findViewById(ViewIds.bottom_area)
        // setOnClickListener makes the view clickable even with a null listener, so taps on the
        // bottom area are consumed there and do not reach views behind it.
        bottomArea?.setOnClickListener(null)

        initToolBar(view)
    }

    @SuppressLint("VisibleForTests")
    override fun initPathBar(path: String?) {
        val pathBar = mPathBar
        if (pathBar != null && !TextUtils.isEmpty(path)) {
            // An empty or null path skips all setup, so the bar stays as it was.
            mViewModel?.initPath(path!!)
            pathBar.setPathHelper(mViewModel?.pathStack)
            // Tapping a segment of the bar navigates the view model to that level; show() is
            // called on the bar that setPathChangeListener returns.
            pathBar.setPathChangeListener(object : BrowserPathBar.PathChangeListener {
                override fun onPathChanged(index: Int, clickedPath: String?) {
                    mViewModel?.clickPathBar(index)
                }
            }).show()
            pathBar.setCurrentPath(path!!)
        }
    }

    private fun initToolBar(view: View) {
        val arg = arguments
        val title = arg?.getString(PARAMETER_PANEL_TITLE)

        toolbar = view.findViewById<COUIToolbar>(ViewIds.rename_fragment_toolbar)
        toolbar?.apply {
            // A title passed in the arguments takes priority over the default save-as text.
            setTitle(title ?: getString(FileManagerStringIds.save_as))
            setIsTitleCenterStyle(true)
            inflateMenu(MenuIds.selectdir_close_option)
            if (!hasStoragePermission) { // 无存储权限时禁用新建文件夹
                menu.findItem(ViewIds.action_new_folder).setEnabled(false)
            }
            setOnMenuItemClickListener(this@SelectDirPathRenamePanelFragment)
            // The new-folder item is kept in the menu but its icon is removed.
            menu.findItem(ViewIds.action_new_folder).icon = null
        }
    }

    private fun initFillNameMap(args: Bundle) {
        // Each entry has the form "extension:suffix"; for example "pdf:scan" maps pdf to scan.
        // Entries without a colon or with an empty side are skipped, and for "a:b:c" only a and b
        // are used.
        val nameList = args.getStringArrayList("fileTypeFillNameList")
        FileLogger.debugWithTag(TAG, "initFillNameMap:${nameList?.size}")
        nameList?.forEach {
            FileLogger.debugWithTag(TAG, "initFillNameMap forEach:${it}")
            // The map is created lazily, so it stays null when the list is missing or empty.
            if (fileNameFillMap == null) {
                fileNameFillMap = HashMap()
            }
            val names = it.split(SPLIT_CHAR)
            if (names.size > 1) {
                val key = names[0]
                val value = names[1]
                if (key.isNotEmpty() && value.isNotEmpty()) {
                    fileNameFillMap?.put(key, value)
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // All arguments are read only when an activity is present, and before the view is created,
        // so initContentView can rely on them.
        activity?.let {
            mActivity = it as? BaseVMActivity
            val args = arguments ?: return
            fileName = args.getString("file_name")
            fileExts = args.getStringArrayList("file_ext")
            initFillNameMap(args)
            // A position saved into the arguments by the extension popup is read back here when
            // the fragment is attached again.
            selectPosition = args.getInt(SELECT_POSITION, 0)
            oldSelectPosition = selectPosition
        }
    }

    private fun changeFileNameIfNeed(fillName: String) {
        // Returns early without a fill map, when the extension did not change, or when the new
        // extension maps to the same suffix as before.
        if (fileNameFillMap == null)
            return
        if (selectPosition == oldSelectPosition) {
            return
        }
        val fill: String? = fileNameFillMap?.get(fillName)
        if (oldFillName == fill) {
            return
        }
        val curName = nameEdit?.text?.toString()

        // The name is replaced only if the user has not edited it, meaning it still equals the
        // bare base name or the base name with the previous suffix. Example: base "scan", field
        // "scan", new suffix "doc" gives "scan_doc".
        if (curName == fileName || curName == getNewName(oldFillName)) {
            setFileNameToNameEdit(fill)
        }

        // The position and suffix are recorded even when an edited name is left alone.
        oldSelectPosition = selectPosition
        oldFillName = fill
    }

    private fun getNewName(fileNameFill: String?): String {
        // Joins base name and suffix with an underscore, for example "report" and "copy" give
        // "report_copy".
        return fileName + FILE_NAME_CONNECTOR + fileNameFill
    }

    private fun setFileNameToNameEdit(oldFillName: String?) {
        FileLogger.debugWithTag(
            TAG,
            "setFileNameToNameEdit fill:$oldFillName  old:${this.oldFillName}"
        )
        // The parameter shadows the field of the same name; a null or empty suffix gives the bare
        // base name, and the suffix used is stored afterwards.
        if (!oldFillName.isNullOrEmpty()) {
            nameEdit?.setText(getNewName(oldFillName))
        } else {
            nameEdit?.setText(fileName)
        }
        this.oldFillName = oldFillName
    }

    private val nameTextChangeWatcher = object : TextWatcher {
        override fun beforeTextChanged(
            s: CharSequence,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // A positive count means characters were inserted; pure deletions go to the blank
            // check instead.
            if (count > 0) {
                val charLen: Int = s.toString().length
                // 字节长度
                val byteLen: Int = s.toString().toByteArray(StandardCharsets.UTF_8).size
                FileLogger.debugWithTag(
                    TAG,
                    "onTextChanged charLen = ${charLen}, bytesLen = ${byteLen} initFileNameLen $initFileNameLen"
                )
                // The callback passed here only runs when a limit is exceeded, and it removes the
                // inserted excess.
                handleInputLimit(charLen, byteLen, initFileNameLen) {
                    // Skips trimming when the inserted range no longer fits in the current text.
                    if ((nameEdit?.text?.length ?: 0) < start + count) return@handleInputLimit
                    if (count < before) return@handleInputLimit
                    FileLogger.debugWithTag(
                        TAG, "onTextChanged start = $start, before = $before, count = $count"
                    )
                    // A paste of more than 50 characters into an empty field keeps its first 50
                    // characters; setting initFileNameLen to 50 then turns on both the character
                    // and the byte check.
                    if (start == 0 && before == 0 && count > 50) {
                        // 当用户一次性粘贴的时候
                        nameEdit?.text?.delete(50, count)
                        initFileNameLen = 50
                    } else {
                        // Otherwise only the characters added beyond what they replaced are
                        // removed; for example typing one character at position 50 with before 0
                        // and count 1 deletes range 50 to 51.
                        nameEdit?.text?.delete(start + before, start + count)
                    }
                }
                // Any insertion enables the confirm button, and a field left blank by a deletion
                // disables it.
                mSelectButton?.isEnabled = true
            } else if (s.isBlank()) {
                mSelectButton?.isEnabled = false
            }
        }

        override fun afterTextChanged(s: Editable?) {
        }
    }

    private fun initSelectButton(view: View) {

        val button = view.findViewById<COUIButton>(ViewIds.select_button)
        if (button != null) {
            verticalButtonWrap = VerticalButtonWrap(button, 0)
            // The button label comes from the arguments if given, else from the default save-file
            // text.
            val name = arguments?.getString(PARAMETER_BTN_CONFIRM)
                ?: button.context?.getString(FileManagerStringIds.save_file)
            button.text = name
            button.setOnClickListener {
                val oldDir = mViewModel?.pathLiveData?.value?.currentPath

                // The extension text is appended as shown, so the target is the current folder, a
                // separator, the typed name and the extension.
                val newName = (nameEdit?.text?.toString() + nameExt?.text)

                val newFile = File(oldDir + File.separator + newName)

                // The existence check goes through JavaFileHelper.runSafely with false as its
                // second argument.
                if (JavaFileHelper.runSafely({
                        checkNewFileExists(newFile)
                    }, false)) {
                    warningFileExits(oldDir, newName)
                } else {
                    // A single full path is reported to the listener, and the panel is then closed
                    // through onBackPressed.
                    mSelectPathDialogListener?.onFilesRename(mActionCode, listOf(oldDir + File.separator + newName))
                    mSelectPathDialogInterface?.onBackPressed()
                }
            }
        }

        // Assigned even when no button was found, so mSelectButton may be null.
        mSelectButton = button
    }

    fun checkNewFileExists(targetNewFile: File): Boolean {
        return targetNewFile.exists()
    }

    private fun showInputError(error: String) {
        // Posting defers the message until the current filter or watcher callback has returned.
        couiCardInputView?.post {
            couiCardInputView?.J(error)
        }
    }

    private fun addInputFilter(text: EditText, filter: InputFilter) {
        val filters = text.filters
        // Copies the existing filters and appends the new one last, so filters already set on the
        // field keep working and run first.
        val newFilters = arrayOfNulls<InputFilter>(filters.size + 1)

        System.arraycopy(filters, 0, newFilters, 0, filters.size)
        newFilters[filters.size] = filter
        text.filters = newFilters
    }

    private fun initFileExts() {
        // Shows the extension at selectPosition, or the first one when the position is out of
        // range; for example with two extensions and position 5, the first is shown.
        fileExts?.let { exts ->
            if (exts.size > selectPosition) {
                nameExt?.text = exts[selectPosition]
            } else {
                if (exts.size > 0)
                    nameExt?.text = exts[0]
            }
            // With one or no extensions the arrow is hidden and no popup is attached.
            if (exts.size <= 1) {
                imgExt?.visibility = View.GONE
                return
            }
            imgExt?.visibility = View.VISIBLE
            nameFrame?.setOnClickListener { v: View? ->
                val itemList = java.util.ArrayList<ListItem>()
                // One builder is reused for all items and reset before each build.
                val listItemBuilder: ListItem.Builder = ListItem.Builder()
                for (i in exts.indices) {
                    itemList.add(
                        listItemBuilder.reset()
                            .setTitle(exts[i])
                            .setIsEnable(true)
                            .setIsChecked(selectPosition == i).build()
                    )
                }
                val listPopup = ListPopup(activity)
                imgExt?.g()
                listPopup.setItemList(itemList)
                listPopup.getListView().choiceMode = AbsListView.CHOICE_MODE_SINGLE
                listPopup.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NOT_NEEDED)
                listPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED)
                listPopup.setDismissTouchOutside(true)
                listPopup.setOnDismissListener { imgExt?.f() }
                listPopup.setOnItemClickListener { _, _, position, _ ->
                    if (itemList[position].isEnable()) {
                        // Shows the chosen extension, stores its position, may swap the fill
                        // suffix, and saves the position into the arguments so onAttach restores
                        // it.
                        nameExt?.text = itemList[position].getTitle()
                        selectPosition = position
                        changeFileNameIfNeed(itemList[position].getTitle())
                        arguments?.putInt(SELECT_POSITION, selectPosition)
                        listPopup.dismiss()
                    }
                }
                listPopup.show(v, true)
            }
        }
    }

    private val illegalFilter = InputFilter { source, start, end, dest, dstart, dend ->
        if (TextPatterns.containsIllegalFileNameChars(source)) {
            val msg: String = InputErrorUtils.getErrorMessage(
                1,
                resources
            )
            showInputError(msg)
            dest?.let { return@InputFilter it.subSequence(dstart, dend) }
        } else if (TextPatterns.containsEmoji(source)) {
            val msg: String = InputErrorUtils.getErrorMessage(
                2,
                resources
            )
            showInputError(msg)
            dest?.let { return@InputFilter it.subSequence(dstart, dend) }
        }

        // Returning the source unchanged accepts the input as typed.
        source
    }

    private fun handleInputLimit(
        charCount: Int,
        bytesLength: Int,
        initFileNameLen: Int,
        func: () -> Unit
    ) {
        // When the starting name is at most 50 characters the limit is 50 characters; when it is
        // at least 50 the limit is 255 UTF-8 bytes, and exactly 50 applies both. Example: start
        // 10, text 51 characters, so trimming runs.
        val initCharLenNotExceedLimit = initFileNameLen <= 50
        val initCharLenReachLimit = initFileNameLen >= 50
        val charLenExceedLimit = initCharLenNotExceedLimit && charCount > 50
        val charByteLenExceedLimit = initCharLenReachLimit && bytesLength > 255
        FileLogger.debugWithTag(
            TAG,
            "charLenExceedLimit=$charLenExceedLimit  charByteLenExceedLimit=$charByteLenExceedLimit"
        )
        if (charLenExceedLimit || charByteLenExceedLimit) {
            func()
            // The error is shown after trimming, and only when a limit was crossed.
            showInputError(InputErrorUtils.getErrorMessage(8, resources))
        }
    }

    override fun onUIConfigChanged(dialog: COUIBottomSheetDialog?) {
        // Returns early when the fragment is not attached, because the layout steps below need its
        // resources.
        if (!isAdded) return
        updateSmallLandLayout(dialog)

        if (UIConfigMonitor.getWindowType() == UIConfig.WindowType.MEDIUM) {
            // In a medium window the button margin from updateSmallLandLayout is replaced with the
            // non-landscape value.
            setButtonMarin(false)
        }
    }

    /**
     * 小屏横屏时适配重命名面板
     */
    private fun updateSmallLandLayout(dialog: COUIBottomSheetDialog?) {
        FileLogger.debugWithTag(TAG, "onUIConfigChanged changeUI")
        // The compact layout applies only to a landscape phone, meaning a landscape window that is
        // not a tablet layout.
        val changeUI =
            WindowUtils.isLandscape(context) and
                !WindowUtils.isTabletLayout(context) // 横屏手机

        hideDialogTop(dialog, changeUI)
        setButtonMarin(changeUI)

        setIntPutViewMargin(changeUI)

        // The root view is forced to fill its parent in both directions.
        rootView?.apply {
            (layoutParams as ViewGroup.MarginLayoutParams).also {
                it.height = ViewGroup.MarginLayoutParams.MATCH_PARENT
                it.width = ViewGroup.MarginLayoutParams.MATCH_PARENT
                layoutParams = it
            }
        }

        dialog?.let {
            // 面板背景色与底部区域保持一致
            it.findViewById<View>(PanelViewIds.coui_panel_content_layout)?.background =
                bottomArea?.background
        }
    }

    /**
     * Returns the card view, or null when there is none; the card's context must be an Activity
     * for the multi-window check to cast.
     */
    private fun setIntPutViewMargin(changeUI: Boolean) = couiCardInputView?.also { tmp ->
        (tmp.layoutParams as ViewGroup.MarginLayoutParams).also {
            it.topMargin =
                tmp.resources.getDimensionPixelSize(
                    if (changeUI) DimenResources.dimen_8dp else DimenResources.dimen_16dp
                )
            // Bottom margin is 16dp in the compact layout or in multi-window mode, otherwise 38dp.
            val bottomMargin =
                if (changeUI) DimenResources.dimen_16dp
                else
                    if ((tmp.context as Activity).isInMultiWindowMode)
                        DimenResources.dimen_16dp else DimenResources.dimen_38dp
            it.bottomMargin = tmp.resources.getDimensionPixelSize(bottomMargin)
            tmp.layoutParams = it
        }
        tmp.editText?.let {
            val layoutParams =
                it.layoutParams as ViewGroup.MarginLayoutParams
            // In the compact layout the edit text gets a fixed 36dp height instead of wrapping its
            // content.
            layoutParams.height = if (changeUI)
                tmp.resources.getDimensionPixelSize(DimenResources.dimen_36dp)
            else ViewGroup.LayoutParams.WRAP_CONTENT
            it.layoutParams = layoutParams
        }
        tmp.setEditVerticalPadding(!changeUI)

        // The input connection is restarted only when the compact layout is applied.
        if (changeUI) {
            tmp.editText?.let {
                (activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                    ?.restartInput(it)
            }
        }
    }

    private fun hideDialogTop(dialog: COUIBottomSheetDialog?, changeUI: Boolean) {
        dialog?.apply {
            // The drag handle is hidden in the compact layout and shown otherwise.
            this.findViewById<View>(PanelViewIds.drag_img)?.visibility =
                if (changeUI) View.GONE
                else View.VISIBLE
        }
        dialog?.apply {
            findViewById<View>(PanelViewIds.coui_panel_content_layout)?.run {
                this.background = bottomArea?.background
            }
        }
    }

    private fun setButtonMarin(land: Boolean) {
        mSelectButton?.apply {
            (layoutParams as ViewGroup.MarginLayoutParams).also {
                // 16dp in landscape; otherwise 48dp for a medium window or the standard operation
                // button margin.
                it.bottomMargin = if (land) this@SelectDirPathRenamePanelFragment.resources.getDimensionPixelSize(DimenResources.dimen_16dp)
                else {
                    if (UIConfigMonitor.getWindowType() == UIConfig.WindowType.MEDIUM)
                        this@SelectDirPathRenamePanelFragment.resources.getDimensionPixelSize(DimenResources.dimen_48dp)
                    else
                        this@SelectDirPathRenamePanelFragment.resources.getDimensionPixelSize(DimenResources.operation_btn_margin_bottom)
                }

                layoutParams = it
            }
        }
    }

    private fun warningFileExits(
        targetParentPath: String?,
        newPathName: String
    ) {
        val arguments = arguments
        // Overwriting is offered only when the arguments enable it; otherwise the exists message
        // is shown inline under the field.
        if (arguments != null && arguments.getBoolean(PARAMETER_IS_OVERRIDE, false)) {
            showWarningDialog(targetParentPath, newPathName)
        } else {
            val errorMsg = getString(FileManagerStringIds.toast_file_exist)
            showInputError(errorMsg)
        }
    }

    override fun onMenuItemClick(item: MenuItem?): Boolean {
        // Null items and clicks that come too fast return false without running any action.
        if (item == null || FileManagerUtils.isClickTooFastAt(101)) {
            return false
        }
        when (item.itemId) {
            ViewIds.action_new_folder -> {
                createFolder()
            }

            ViewIds.action_close -> {
                // Closes the panel by passing this tag string to onPathSelected.
                mSelectPathDialogInterface?.onPathSelected("SELECT_DIALOG_FRAGMENT_TAG")
            }

            else -> {
                FileLogger.debugWithTag(TAG, "call onMenuItemSelected with unknown item")
            }
        }
        // Every handled item, including unknown ones, reports the click as consumed.
        return true
    }

    override fun getLayoutResId(): Int {
        return LayoutIds.selectdir_path_rename_fragment
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Forwards the change so the button wrapper can adapt to the new configuration.
        verticalButtonWrap?.onConfigurationChanged(newConfig)
    }

    override fun onShow(isShow: Boolean?) {
        super.onShow(isShow)
        val panelDialog = (parentFragment as? COUIBottomSheetDialogFragment)?.dialog
        (panelDialog as? COUIBottomSheetDialog)?.P2(
            ColorUtils.getColor(
                context,
                ColorRes.couiColorBackgroundElevated
            )
        )

        (parentFragment as? COUIBottomSheetDialogFragment)?.dialog?.let {
            it as? COUIBottomSheetDialog
        }?.run {
            // 面板背景色与底部区域保持一致
            this.findViewById<View>(PanelViewIds.coui_panel_content_layout)?.run {
                // Matches the panel content background to the bottom area.
                this.background = bottomArea?.background
            }
        }
    }

    override fun onDestroyView() {
        // The listener is removed from the root of the view hierarchy, and only when one was set.
        onGlobalLayoutListener?.let {
            rootView?.let { rootView ->
                rootView.rootView?.apply {
                    val viewTreeObserver = viewTreeObserver
                    viewTreeObserver?.removeOnGlobalLayoutListener(onGlobalLayoutListener)
                }
            }
        }
        // The button wrapper is released before the base view is torn down, and the path bar
        // listener is cleared afterwards.
        verticalButtonWrap?.release()
        super.onDestroyView()
        mPathBar?.setPathChangeListener(null)
    }

    private fun showWarningDialog(targetParentPath: String?, newPathName: String) {
        // The neutral button confirms replacement and reports the same path as a normal save; any
        // other button only cancels the dialog.
        val onClickListener =
            DialogInterface.OnClickListener { dialog, whichButton ->
                if (whichButton == DialogInterface.BUTTON_NEUTRAL) {
                    mSelectPathDialogListener?.onFilesRename(
                        mActionCode,
                        listOf(targetParentPath + File.separator + newPathName)
                    )
                    mSelectPathDialogInterface?.onBackPressed()
                } else {
                    dialog.cancel()
                }
            }
        // The dialog is not cancelable, so it closes only through its buttons; without a context
        // no dialog is created and the dim step has nothing to act on.
        waringFileExistsDialog = context?.let {
            AlertDialogBuilder(it)
                .setCancelable(false)
                .setTitle(FileManagerStringIds.save_file_warning_exists_dialog_title)
                .setNeutralButton(FileManagerStringIds.replace_yes, onClickListener)
                .setNegativeButton(
                    FileManagerStringIds.alert_dialog_cancel,
                    onClickListener
                )
                .show()
        }

        // The 0.3 dim is added only when the hosting context is a DimBehindHost.
        if (this.context is DimBehindHost) {
            waringFileExistsDialog?.window?.apply {
                addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                this.setDimAmount(DIM_AMOUNT_VALUE)
            }
        }
    }

    companion object {
        private const val TAG = "SelectDirPathRenamePanelFragment"
        const val PARAMETER_PANEL_TITLE = "title"
        const val PARAMETER_IS_OVERRIDE = "is_override"
        const val PARAMETER_BTN_CONFIRM = "btn_confirm"
        private const val SELECT_POSITION = "select_position"
        /**
         * Placed between the base name and the fill suffix by getNewName.
         */
        private const val FILE_NAME_CONNECTOR = "_"
        /**
         * Separates the extension from the suffix in each fill-name list entry.
         */
        private const val SPLIT_CHAR = ":"

        private const val DIM_AMOUNT_VALUE = 0.3F
    }
}
