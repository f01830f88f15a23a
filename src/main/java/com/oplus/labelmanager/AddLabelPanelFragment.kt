/*
 * Runs a panel where the user attaches labels to the files in mFileList. The user picks them by
 * typing comma-separated chips in a ChipEditText or by checking chips in a recommended group and
 * an "other" group. initContentView wires the views, toolbar, outside-touch and back-key handling.
 * initData hands the files to AddLabelViewModel, and startObserve rebuilds the input chips, both
 * chip groups and the loading state from each LabelState the ViewModel emits. Checking or
 * unchecking a group chip edits the input text, and deleting a chip from the text unchecks the
 * matching group chip. Save results arrive as integer codes on loadState, which drive a delayed
 * saving dialog through DialogHandler, a toast, or closing the panel.
 */
package com.oplus.labelmanager

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog as c_2
import androidx.lifecycle.ViewModelProvider
import app.activity.ActivityCallbacks
import app.base.BaseFileBean
import dialogs.ProgressDialogBuilder
import app.loader.ActivityResultHandler
import textstyle.TextViewStyleHelper
import com.garberex.appcompat.chip.COUIChip
import com.garberex.appcompat.panel.f_2
import com.garberex.appcompat.progressbar.COUICompProgressIndicator
import com.velvatra.common.MyApplication
import com.velvatra.common.back.PredictiveBackUtils
import com.velvatra.common.base.BaseVMPanelFragment
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.ToastUtils
import com.velvatra.common.utils.WeakReferenceHandler
import com.google.android.material.chip.ChipGroup
import com.oplus.labelmanager.AddLabelViewModel.LabelState
import com.oplus.labelmanager.chip.ChipEditText
import org.koin.core.component.inject

class AddLabelPanelFragment : BaseVMPanelFragment<AddLabelViewModel>() {
    private var mRootView: ViewGroup? = null
    private var mRecommendLabelsChipsGroup: ChipGroup? = null
    private var mOtherLabelsChipsGroup: ChipGroup? = null
    private var mRotatingAlertDialog: c_2? = null
    /**
     * Time of the last "input not empty" warning from an outside tap or the back key; a second
     * attempt within DOUBLE_ACTION_INTERVAL closes the panel instead.
     */
    private var mLastClickTime: Long = 0
    /**
     * True only when onViewCreated finds HAS_RESTORED in the saved state; onResume acts on it once
     * and resets it.
     */
    private var mHasRestored: Boolean = false
    private var mShowLabelsLayout: LinearLayout? = null
    private var mLoadingLayout: RelativeLayout? = null
    /**
     * Callers assign this before initData runs. After re-creation it is back to an empty list, so
     * onResume refills it from the ViewModel's fileItems.
     */
    var mFileList: List<BaseFileBean> = mutableListOf()
    private var mAddLabelViewModel: AddLabelViewModel? = null

    private var mChipEditText: ChipEditText? = null
    /**
     * Hidden field used only for measuring: onResume commits a one-letter chip into it and copies
     * its measured height as the main field's minimum height.
     */
    private var mChipEditTextMinHeight: ChipEditText? = null
    /**
     * Set while showInputLabelsUi writes chips into the text, so the TextWatcher does not treat
     * those programmatic edits as user typing and reload label states.
     */
    private var mIgnoreInputChange = false
    private var mLoadingView: COUICompProgressIndicator? = null

    private lateinit var mRecommendLabels: TextView
    private lateinit var mOtherLabels: TextView

    /**
     * Kept in the same order as the children of the recommended chip group, so a name's index here
     * is its chip's index in the group.
     */
    private var mRecommendLabelsDisplayNames = mutableListOf<String>()
    /**
     * Holds every other label, including ones that are also recommended; the other chip group only
     * holds the non-recommended ones, which is why lookups filter this list first.
     */
    private var mOtherLabelsDisplayNames = mutableListOf<String>()
    /**
     * Names shown as input chips; it decides each group chip's initial checked state and is saved
     * across re-creation.
     */
    private var mInputLabelsDisplayNames = mutableListOf<String>()

    private val mHandler: DialogHandler by lazy { DialogHandler(this) }
    /**
     * Moment the saving dialog appeared, or 0 while no dialog has been shown or after it is
     * dismissed.
     */
    private var mDisplayDialogTime: Long = 0
    /**
     * False only right after a restore, so the first showInputLabelsUi keeps the restored names
     * instead of clearing them.
     */
    private var isNeedClearInput: Boolean = true


    /**
     * Runs the delayed show and dismiss of the saving dialog; the fragment reference is weak, so
     * onMessage can receive null and each call is null-safe.
     */
    class DialogHandler(fragment: AddLabelPanelFragment) : WeakReferenceHandler<AddLabelPanelFragment>(fragment) {
        override fun onMessage(msg: Message?, fragment: AddLabelPanelFragment?) {
            super.onMessage(msg, fragment)
            if (msg == null) return
            when (msg.what) {
                MSG_DIALOG_SHOW -> {
                    fragment?.createLoadingDialog()
                }

                MSG_DIALOG_DISMISS -> {
                    fragment?.dismissSavingDialog()
                    fragment?.dismissPanel()
                }
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_add_label_panel
    }

    override fun initContentView(view: View) {
        findViews(view)
        dragView.visibility = View.INVISIBLE
        initOutSideViewClickListener()
        initOnBackKeyListener()
        initToolbar()
        initChips()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        savedInstanceState?.getStringArrayList(KEY_INPUT_LABELS_NAMES)?.let { keyList ->
            mInputLabelsDisplayNames.addAll(keyList.toList())
            isNeedClearInput = savedInstanceState.getBoolean(KEY_IS_NEED_CLEAR_INPUT)
        }
        mHasRestored =  savedInstanceState?.getBoolean(HAS_RESTORED) ?: false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending show and dismiss messages so none runs against a destroyed fragment.
        mHandler.removeCallbacksAndMessages(null)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val inputLabelStrings = ArrayList<String>()
        inputLabelStrings.addAll(mInputLabelsDisplayNames)
        outState.putStringArrayList(KEY_INPUT_LABELS_NAMES, inputLabelStrings)
        // Stored as false so that, after re-creation, the first state update appends to the
        // restored names rather than clearing them.
        outState.putBoolean(KEY_IS_NEED_CLEAR_INPUT,false)
        outState.putBoolean(HAS_RESTORED,true)
    }

    override fun onResume() {
        super.onResume()
        if (mHasRestored) {
            // Posted so the cursor is moved to the end after the restored text has been laid out.
            mChipEditText?.post {
                mChipEditText?.setCursorVisibleAndLast()
            }
            if (mFileList.isEmpty()) {
                mAddLabelViewModel?.fileItems?.let { fileItems ->
                    if (fileItems.isNotEmpty()) {
                        FileLogger.i(TAG, "mFileList is null and resetdata")
                        mFileList = fileItems
                    }
                }
            }
            mHasRestored = false
        }
        // A one-character chip sets the main field's minimum height, so an empty input keeps the
        // height of a line holding one chip.
        mChipEditTextMinHeight?.let { editTextCount ->
            editTextCount.setText("a")
            editTextCount.commitCurrentToken(editTextCount.text)
            val minHeight = editTextCount.measuredHeight
            mChipEditText?.setMinHeight(minHeight)
        }
    }

    override fun startObserve() {
        // Observation is deferred to a post on the root view, and skipped if the fragment was
        // detached before the post ran.
        mRootView?.post {
            if (!isAdded){
                return@post
            }
            // Input chips are rebuilt first, then recommended, then others; showOthersLabelsUi
            // depends on the recommended names already being refreshed.
            mAddLabelViewModel?.selectionLiveData?.observe(this) {
                it as LabelState
                showInputLabelsUi(it)
                showRecommendLabelsUi(it)
                showOthersLabelsUi(it)
                hideLoadingView()
            }
            mAddLabelViewModel?.loadState?.observe(this) {
                showSavingDialog(it)
            }
        }
    }

    /**
     * The ViewModel is scoped to this fragment and survives re-creation, which is what lets
     * onResume recover mFileList from it.
     */
    override fun initData() {
        if (mAddLabelViewModel == null) {
            mAddLabelViewModel = ViewModelProvider(this)[AddLabelViewModel::class.java]
        }
        mAddLabelViewModel?.initFileLabels(mFileList)
    }

    override fun onResumeLoadData() {
    }

    private fun initToolbar() {
        val toolbar = toolbar
        toolbar.visibility = View.VISIBLE
        toolbar.title = toolbar.context.getString(com.velvatra.common.R.string.string_add_label)
        toolbar.setIsTitleCenterStyle(true)
        toolbar.inflateMenu(R.menu.menu_panel_edit)
        toolbar.menu.findItem(R.id.cancel).setOnMenuItemClickListener {
            dismissPanel()
            true
        }
        toolbar.menu.findItem(R.id.save).setOnMenuItemClickListener {
            onSaveClick()
            true
        }
        setToolbar(toolbar)
    }

    private fun onSaveClick() {
        // Commits any typed but uncommitted text as a chip, so it is included in what gets saved.
        mChipEditText?.let { chipEditText ->
            chipEditText.commitCurrentToken(chipEditText.text)
        }
        val inputContent = mChipEditText?.text.toString().trim()
        // Empty input means no labels are wanted: prepareFileLabels is called with a flag taken
        // from the injected ActivityCallbacks.isEnabled. The flag is false when injection throws
        // (the error is logged) or when no value results.
        if (inputContent.isEmpty()) {
            FileLogger.v(TAG, "inputContent is empty, do unmapping")
            val isLabelMapEnable = run {
                val enable: Boolean? = runCatching {
                    Injector.inject<ActivityCallbacks>().value
                }.onFailure { throwable ->
                    FileLogger.e("Injector", "inject has error:${throwable.message}")
                }.getOrNull()?.isEnabled(mActivity)
                enable
            } ?: false
            mAddLabelViewModel?.prepareFileLabels(mFileList, isLabelMapEnable)

        } else {
            // Example: text "work,home,,work" gives ["work","home","work"] once empty parts are
            // dropped. Each part passes through trimChipText, and null results are skipped.
            // Deduplication then leaves ["work","home"], keeping first-seen order.
            val createOnes = ArrayList<String>()
            inputContent.split(',').filter {
                it != ""
            }.forEach {
                mChipEditText?.trimChipText(it)?.let { it1 -> createOnes.add(it1) }
            }
            removeDuplicateLabelName(createOnes)
            mAddLabelViewModel?.attachLabelsToFiles(createOnes, mFileList)
        }
    }

    private fun hideInputKeyBoard() {
        mChipEditText?.let {
            KeyboardUtils.hideSoftInput(it)
        }
    }

    private fun initChips() {
        mChipEditText?.let { chipEditText ->
            chipEditText.hint =
                chipEditText.resources.getString(com.velvatra.common.R.string.label_choice_add_label)
            chipEditText.setTokenizer(ChipEditText.ChipTokenizer())
            chipEditText.setChipDeleteListener(object : ChipEditText.OnChipDeleteListener {
                override fun onChipDeleted(originText: CharSequence?) {
                    // Maps the deleted text chip to its group chip by index. For others, the
                    // filtered list mirrors the group's contents. Example: others [A,B,C] and
                    // recommended [B]: the group holds A,C, so deleting C resolves to index 1.
                    val view: View? = if (mRecommendLabelsDisplayNames.contains(originText)) {
                        val index = mRecommendLabelsDisplayNames.toList().indexOf(originText)
                        mRecommendLabelsChipsGroup?.getChildAt(index)
                    } else {
                        val index = mOtherLabelsDisplayNames.filter { !mRecommendLabelsDisplayNames.contains(it) }.indexOf(originText)
                        mOtherLabelsChipsGroup?.getChildAt(index)
                    }

                    if (view is COUIChip) {
                        val chip = view
                        // The listener is detached while unchecking so the unchecked branch of
                        // getChipListener does not try to delete text that is already gone, then
                        // reattached.
                        chip.setOnCheckedChangeListener(null)
                        chip.isChecked = false
                        chip.setOnCheckedChangeListener(getChipListener(originText.toString()))
                    }
                }
            })

            chipEditText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    if (mIgnoreInputChange) {
                        return
                    }
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (mIgnoreInputChange) {
                        return
                    }

                    // Empty or blank input resets the chip groups to the full label state.
                    if (s.isNullOrEmpty() || s.isBlank()) {
                        mAddLabelViewModel?.loadAllLabelsState()
                        return
                    }

                    // removeChipMarkup leaves only the text not yet turned into chips; if only
                    // chips remain, the full state is loaded instead of filtering.
                    val originText = chipEditText.removeChipMarkup(s.toString())
                    if (originText.isBlank()) {
                        mAddLabelViewModel?.loadAllLabelsState()
                        return
                    }
                    // Filtering by the typed text is skipped while the edit text's
                    // mNeedSetCusorVisibleAndLast flag is true.
                    if (mChipEditText?.mNeedSetCusorVisibleAndLast != true) {
                        mAddLabelViewModel?.loadLabelsForPath(originText)

                    }
                }

                override fun afterTextChanged(s: Editable?) {
                    if (mIgnoreInputChange) {
                        return
                    }
                }
            })
        }
        // The measuring field needs the same tokenizer so its "a" becomes a chip of real chip
        // height.
        mChipEditTextMinHeight?.let { editTextCount ->
            editTextCount.setTokenizer(ChipEditText.ChipTokenizer())
        }
    }

    private fun findViews(root: View) {
        mRootView = root.findViewById(R.id.root_view)
        mRecommendLabelsChipsGroup = mBaseRootView?.findViewById(R.id.recommend_label_group)
        mOtherLabelsChipsGroup = mBaseRootView?.findViewById(R.id.other_label_group)
        mChipEditText = root.findViewById(R.id.editTextEditLabel)
        mChipEditTextMinHeight = root.findViewById(R.id.editTextEditLabelMinHeight)
        mRecommendLabels = root.findViewById(R.id.recommend_label_tv)
        mOtherLabels = root.findViewById(R.id.other_label_tv)
        mLoadingView = root.findViewById(R.id.loadingView_eav)
        mShowLabelsLayout = root.findViewById(R.id.show_labels_ll)
        mLoadingLayout = root.findViewById(R.id.loading_layout_ll)
        // The loading indicator is visible from view lookup until hideLoadingView runs after the
        // first state arrives.
        startLoadingViewAnim()
    }

    private fun startLoadingViewAnim() {
        if (mLoadingView != null) {
            mLoadingView!!.visibility = View.VISIBLE
        }
    }

    /**
     * Only a parent of type f_2 is dismissed; the keyboard is hidden in every case.
     */
    private fun dismissPanel() {
        (parentFragment as? f_2)?.run {
            dismiss()
        }
        hideInputKeyBoard()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initOutSideViewClickListener() {
        //点击浮层外
        setOutSideViewOnTouchListener(View.OnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_UP) {
                // Example: with text present, a tap at t=0 warns and records the time. A tap at
                // t=1500 ms closes the panel and drops the input, and a tap at t=2500 ms warns
                // again. Empty input always closes at once.
                if (!isInputContentEmpty() && System.currentTimeMillis() - mLastClickTime > DOUBLE_ACTION_INTERVAL) {
                    Toast.makeText(context, getString(com.velvatra.common.R.string.panel_click_outside_view_toast), Toast.LENGTH_SHORT).show()
                    (parentFragment as? f_2)?.run {
                        D1()
                    }
                    mLastClickTime = System.currentTimeMillis()
                } else {
                    dismissPanel()
                }
            }
            // Every outside touch is consumed, whatever its action.
            true
        })
    }

    private fun initOnBackKeyListener() {
        //物理返回键
        setDialogOnKeyListener(DialogInterface.OnKeyListener { _, keyCode, event ->
            FileLogger.d(TAG, "onKey keyCode:$keyCode event:$event")
            //keyCode是返回键，并且event是抬起动作
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                // Same two-step rule as the outside tap. Only the back key's ACTION_UP is consumed
                // (returns true), and every other key event returns false so it is handled
                // elsewhere.
                if (!isInputContentEmpty() && System.currentTimeMillis() - mLastClickTime > DOUBLE_ACTION_INTERVAL) {
                    Toast.makeText(context, getString(com.velvatra.common.R.string.panel_back_toast), Toast.LENGTH_SHORT).show()
                    (parentFragment as? f_2)?.run {
                        D1()
                    }
                    mLastClickTime = System.currentTimeMillis()
                } else {
                    //输入为空或短时间内再次返回, 直接关掉
                    dismissPanel()
                }
                return@OnKeyListener true
            }
            return@OnKeyListener false
        })

        // Also registers the fragment for predictive back handling.
        PredictiveBackUtils.registerFragmentBackCallback(this)
    }

    private fun isInputContentEmpty() = mChipEditText?.text.toString().trim().isEmpty()


    private fun addChipToChipGroup(item: String, chipGroup: ChipGroup?) {
        // Inflated without attaching, then added manually to the group.
        val chip: COUIChip = LayoutInflater.from(mActivity).inflate(R.layout.item_label_edit, chipGroup, false) as COUIChip
        TextViewStyleHelper.applyTextStyle(chip, 4)
        chip.text = item
        chipGroup?.addView(chip)

        // The checked state is set before handleChipOnClick attaches the listener, so this initial
        // check does not edit the input text.
        chip.isChecked = mInputLabelsDisplayNames.contains(item)

        handleChipOnClick(chip, item)
    }

    /**
     * Checked: the first occurrence of the uncommitted typed text is removed, then the chip name
     * is appended and committed. Example: with chip A plus typed "wo", checking "work" leaves
     * chips A and work. Unchecked: it deletes the first match of normalizeAddress(chipName),
     * falling back to "chipName ", and clears mSelectedChip if it was this chip; with no match the
     * text is left unchanged.
     */
    private fun getChipListener(chipName: String): CompoundButton.OnCheckedChangeListener {
        return CompoundButton.OnCheckedChangeListener { _, checked ->
            if (checked) {
                mChipEditText?.let {
                    val originText = it.removeChipMarkup(it.text.toString())
                    val originTextIndex = it.text.toString().indexOf(originText)
                    it.text?.delete(originTextIndex, originTextIndex + originText.length)
                    it.commitCurrentToken(it.text?.append(chipName))
                }
            } else {
                mChipEditText?.let {
                    val editableText = it.text
                    var strTmp = it.normalizeAddress(chipName)
                    var startIndex = editableText.toString().indexOf(strTmp)
                    if (startIndex == -1) {
                        //如果没找到，就把chipname变成chipname + ' ' 兜底处理
                        strTmp = "$chipName "
                        startIndex = editableText.toString().indexOf(strTmp)
                    }

                    if (startIndex != -1) {
                        editableText?.delete(startIndex, startIndex + strTmp.length)
                        val selectedChip = (it.mSelectedChip)
                        if(selectedChip?.text == chipName){
                            it.mSelectedChip = null
                        }
                    }
                }
            }
        }
    }

    /**
     * handle user click chip
     */
    private fun handleChipOnClick(chip: COUIChip, chipItem: String) {
        chip.setOnCheckedChangeListener(getChipListener(chipItem))
    }

    internal fun showRecommendLabelsUi(state: LabelState) {
        // Rebuilt from scratch on every state; names and chips are added in the same order,
        // keeping index lookups in onChipDeleted valid.
        mRecommendLabelsDisplayNames.clear()
        // With no recommendations, the header is hidden and existing chips in the group are
        // removed.
        if (state.recommendedLabels.isEmpty()) {
            mRecommendLabels.visibility = View.GONE
            mRecommendLabelsChipsGroup?.removeAllViews()
        } else {
            mRecommendLabels.visibility = View.VISIBLE
            state.recommendedLabels.forEach {
                mRecommendLabelsDisplayNames.add(it.label2.labelName)
            }
            FileLogger.w(TAG, "showRecommendLabelsUi mRecommendLabelsDisplayNames : $mRecommendLabelsDisplayNames")
            mRecommendLabelsChipsGroup?.removeAllViews()
            mRecommendLabelsDisplayNames.forEach {
                addChipToChipGroup(it, mRecommendLabelsChipsGroup)
            }
        }
    }

    internal fun showOthersLabelsUi(state: LabelState) {
        // The header stays hidden unless at least one other label is not already recommended.
        // Example: others [A,B] with recommended [A,B] leaves the header GONE and the group empty.
        mOtherLabelsChipsGroup?.removeAllViews()
        mOtherLabelsDisplayNames.clear()
        if (state.otherLabels.isEmpty()) {
            mOtherLabels.visibility = View.GONE
        } else {
            mOtherLabels.visibility = View.GONE
            state.otherLabels.forEach {
                mOtherLabelsDisplayNames.add(it.label2.labelName)
            }
            mOtherLabelsDisplayNames.forEach { labelName ->
                if (!mRecommendLabelsDisplayNames.contains(labelName)) {
                    mOtherLabels.visibility = View.VISIBLE
                    addChipToChipGroup(labelName, mOtherLabelsChipsGroup)
                }
            }
        }
    }

    private fun createLoadingDialog() {
        // No dialog without an activity; the dialog cannot be cancelled by the user, and its
        // display time is recorded for the minimum-visible rule.
        val activity = mActivity ?: return
        mRotatingAlertDialog =
            ProgressDialogBuilder(activity, activity.getString(com.velvatra.common.R.string.label_tip_saving)).show()?.apply {
                setCancelable(false)
                mDisplayDialogTime = System.currentTimeMillis()
            }
    }

    private fun removeDuplicateLabelName(labels: ArrayList<String>) {
        // Works in place; toSet keeps insertion order, so the first occurrence of each name is
        // kept.
        val distinctList = labels.toSet().toList()
        labels.clear()
        labels.addAll(distinctList)
    }

    internal fun showInputLabelsUi(state: LabelState) {
        // When state.loaded is true, the state's input labels are appended to the name list and
        // every name in it is committed as a chip. Otherwise the list gathers the chips already in
        // the text. The ignore flag brackets all of this.
        mIgnoreInputChange = true
        if(isNeedClearInput) mInputLabelsDisplayNames.clear()
        // Reset so that only the first call after a restore keeps the restored names.
        isNeedClearInput = true
        if (state.loaded) {
            state.inputLabels.forEach {
                mInputLabelsDisplayNames.add(it.label2.labelName)
            }
            mInputLabelsDisplayNames.forEach { displayName ->
                mChipEditText?.let { chip ->
                    chip.commitCurrentToken(chip.editableText?.append(displayName))
                }
            }
        }else{
            val selectLabelsInText: ArrayList<String> = mChipEditText?.getChipCharList() ?: arrayListOf()
            mInputLabelsDisplayNames.addAll(selectLabelsInText)
        }
        mIgnoreInputChange = false
    }

    internal fun showSavingDialog(integer: Int?) {
        when (integer) {
            MSG_DIALOG_SHOW -> {
                // The dialog appears only after MSG_DIALOG_DELAY, so a save that finishes sooner
                // never shows it.
                mHandler.sendEmptyMessageDelayed(MSG_DIALOG_SHOW, MSG_DIALOG_DELAY)
            }

            MSG_DIALOG_DISMISS -> {
                (mActivity as? ActivityResultHandler)?.onLabelsSaved()
                mHandler.removeMessages(MSG_DIALOG_SHOW)
                if (mDisplayDialogTime != 0L) {
                    // A dialog shown for over 500 ms closes now; otherwise the dismiss message is
                    // retried after 500 ms. Example: shown at t=0, result at t=200 closes it at
                    // t=700.
                    if ((System.currentTimeMillis() - mDisplayDialogTime) > MSG_DIALOG_DELAY) {
                        dismissSavingDialog()
                        dismissPanel()
                    } else {
                        mHandler.sendEmptyMessageDelayed(MSG_DIALOG_DISMISS, MSG_DIALOG_DELAY)
                    }
                } else {
                    dismissSavingDialog()
                    dismissPanel()
                }
            }

            // Codes 3 to 6 close the dialog and show a toast but leave the panel open, so the user
            // can change the input.
            3 -> {
                dismissSavingDialog()
                ToastUtils.showShortToast(com.velvatra.common.R.string.exceed_label_counts)
            }

            4 -> {
                dismissSavingDialog()
                ToastUtils.showShortToast(com.velvatra.common.R.string.label_input_over_upper_limit)
            }

            5 -> {
                dismissSavingDialog()
                // The message is filled in with the characters it lists.
                val msg = MyApplication.context.getString(com.velvatra.common.R.string.error_symbol_in_input_text, " \\ / : * ? \" < > |")
                ToastUtils.showShortToastText(msg)
            }

            6 -> {
                dismissSavingDialog()
                ToastUtils.showShortToast(com.velvatra.common.R.string.phone_storage_can_not_save)
            }
        }
    }

    private fun dismissSavingDialog() {
        // Cancels a pending show even when no dialog exists yet; the display time is reset only if
        // a dialog object exists.
        mHandler.removeMessages(MSG_DIALOG_SHOW)
        mRotatingAlertDialog?.apply {
            mDisplayDialogTime = 0L
            if (isShowing) {
                dismiss()
            }
        }
    }

    /**
     * 隐藏入场动画，显示已存标签动画
     */
    internal fun hideLoadingView() {
        // Posted to the indicator: enables the input, hides the indicator and reveals the labels
        // layout.
        mLoadingView?.apply {
            post {
                mChipEditText?.isEnabled = true
                //入场的加载动画
                visibility = View.GONE
                mShowLabelsLayout?.visibility = View.VISIBLE

            }
        }
    }

    companion object {

        private const val TAG = "AddLabelPanelFragment"
        /**
         * Used both as the delay before showing the saving dialog and as its minimum visible time,
         * in milliseconds.
         */
        private const val MSG_DIALOG_DELAY: Long = 500
        /**
         * Also the loadState values that showSavingDialog matches.
         */
        private const val MSG_DIALOG_SHOW = 1
        private const val MSG_DIALOG_DISMISS = 2
        /**
         * Two seconds, the window in which a second close attempt overrides the non-empty-input
         * warning.
         */
        private const val DOUBLE_ACTION_INTERVAL: Long = 1000 * 2
        private const val KEY_INPUT_LABELS_NAMES = "InputLabelsDisplayNames"
        private const val HAS_RESTORED = "HAS_RESTORED"
        private const val KEY_IS_NEED_CLEAR_INPUT = "isNeedClearInput"
    }
}
