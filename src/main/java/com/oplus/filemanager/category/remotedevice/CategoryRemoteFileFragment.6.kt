package com.oplus.filemanager.category.remotedevice

import android.content.Context
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.edittext.COUICardSingleInputView
import com.garberex.appcompat.input.COUIInputListSelectedItemLayout
import com.garberex.appcompat.material.navigation.NavigationBarView
import com.garberex.appcompat.toolbar.COUIToolbar
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.IdResources
import com.velvatra.common.MyApplication
import com.velvatra.common.dragselection.DragUtils
import com.velvatra.common.filepreview.FilePreviewMenuListener
import com.velvatra.common.filepreview.FilePreviewView
import com.velvatra.common.sort.SortEntryView
import com.velvatra.common.utils.DragScrollHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.view.BrowserPathBar
import com.velvatra.fileoperate.NormalFileOperateController
import com.oplus.filemanager.category.remotedevice.adapter.RemoteFileAdapter
import com.oplus.filemanager.category.remotedevice.download.RemoteDownloadManager
import app.base.BaseFileBean
import app.base.ToolbarSelectionFragment
import app.animation.DialogAnimationUtils
import app.loader.BackPressHandler
import app.loader.FileOperateListener
import app.loader.LifecycleListener
import app.res.snackbar.SnackBarDrawables
import attr.ColorRes
import color.ColorUtils
import device.RemoteDeviceHelper
import ids.InputViewIds
import style.ThemeRes
import dialog.AlertDialogBuilder

class CategoryRemoteFileFragment : ToolbarSelectionFragment<CategoryRemoteFileViewModel>(), BackPressHandler,
    NavigationBarView.c_2, FilePreviewView, LifecycleListener, FileOperateListener {
    private var toolbar16: COUIToolbar? = null
    private var adapter: RemoteFileAdapter? = null
    private var filePreviewController: FilePreviewMenuListener? = null
    private var pathBar: BrowserPathBar? = null
    private var sortEntryView: SortEntryView? = null
    private var deviceConnectGuideStub: ViewStub? = null
    private var guideLayout: View? = null
    private var emptyImage: ImageView? = null
    private var emptyTitleView: TextView? = null
    private var emptySummaryView: TextView? = null
    private var emptyHintView: TextView? = null
    private var buttonPrimary: COUIButton? = null
    private var contentLayout: ConstraintLayout? = null
    private var deviceName: String? = null
    private var deviceStatus: Int = 0
    private var usernameInputView: COUICardSingleInputView? = null
    private var passwordInputView: COUICardSingleInputView? = null
    private var contentView: View? = null
    private var emptyPasswordPassed = false
    private var dialogContentView: View? = null
    private var connectButton: COUIButton? = null
    private var guideMode: Int = 0
    private var fileOperateController: NormalFileOperateController? = null
    private var isInitialLoad: Boolean = false
    private var isEditMode: Boolean = false
    private var insetsListener: View.OnApplyWindowInsetsListener? = null
    private var hasShowEmpty: Boolean = false
    private var dragHelper: DragScrollHelper? = null
    private var remoteDeviceHelper: RemoteDeviceHelper? = null
    /**
     * Created on first use and bound to this fragment.
     */
    private val fileEmptyController by lazy { FileEmptyController(this) }
    private var toolbarTitle: String? = null
    
    companion object {
        private const val TAG = "CategoryRemoteFileFragment"
    }

    /**
     * One listener serves the guide; only a click on the connect button starts a connection.
     */
    private val connectClickListener = View.OnClickListener {
        if (it?.id == R.id.connect_button) {
            connectDevice()
        }
    }

    fun installInsetsListener() {
        // The listener is created once and reused on later calls. If rootView is still null,
        // nothing is installed until this is called again.
        if (insetsListener == null) {
            insetsListener = View.OnApplyWindowInsetsListener { v, windowInsets ->
                onWindowInsetsChanged(v, windowInsets)
            }
        }
        rootView?.setOnApplyWindowInsetsListener(insetsListener)
    }

    override fun asFragment(): Fragment {
        return this
    }

    override fun isDataLoaded(): Boolean {
        return getFragmentViewModel()?.isSelectMode() ?: false
    }

    fun hideDeviceConnectGuideLayout() {
        FileLogger.d(TAG, "hideDeviceConnectGuideLayout")
        guideLayout?.visibility = View.GONE
        toolbar16?.title = toolbarTitle
        sortEntryView?.visibility = View.VISIBLE
        pathBar?.visibility = View.VISIBLE
    }

    override fun getLayoutResId(): Int {
        return R.layout.remote_file_list_fragment
    }

    override fun getPermissionEmptyViewStubId(): Int {
        return R.id.common_permission_empty
    }

    /**
     * Only files that are both being dragged and in the current selection list produce a view.
     * Rows without a bound view holder, such as those scrolled off screen, are skipped. Returns
     * null when there is no selection data, and an empty list when nothing is dragged.
     */
    override fun getFileList(): ArrayList<View>? {
        val fileList = DragUtils.dragFileList
        val dragViews = ArrayList<View>()
        val dataList = getFragmentViewModel()?.getSelectionLiveData()?.value?.getFileList() ?: return null
        val dataSize = dataList.size
        fileList?.forEach { fileBean ->
            val position = dataList.indexOf(fileBean)
            // indexOf gives -1 for a dragged file that is not in the list.
            if (position >= 0 && position < dataSize) {
                val viewHolder = recyclerView?.findViewHolderForAdapterPosition(position)
                viewHolder?.itemView?.let {
                    dragViews.add(it)
                }
            }
        }
        return dragViews
    }

    override fun onFileRenamed(newName: String, to: Long) {
    }

    fun hideRemoteEdit() {
        dialogContentView?.setVisibility(View.INVISIBLE)
    }

    override fun getRenamedFileName(newName: String, file: BaseFileBean): String {
        return ""
    }

    /**
     * 展示连接新设备的dialog
     */
    fun showConnectNewDeviceDialog(context: Context, deviceCodeName: String) {
        val title = MyApplication.getContext().resources.getString(FileManagerStringIds.connect_new_device_title, deviceName)
        val message = MyApplication.getContext().resources.getString(FileManagerStringIds.connect_new_device_msg, deviceCodeName)
        AlertDialogBuilder(context, ThemeRes.COUIAlertDialog_Bottom)
            .setWindowGravity(Gravity.BOTTOM)
            .setWindowAnimStyle(DialogAnimationUtils.getDialogAnimStyle(context))
            .setTitle(title)
            .setMessage(message)
            .setOnCancelListener { dialog -> dialog.dismiss() }
            .setPositiveButton(FileManagerStringIds.connect) { _, _ -> connectDevice() }
            .setNegativeButton(FileManagerStringIds.alert_dialog_no) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    override fun createPermissionEmptyView(group: ViewGroup?) {
        super.createPermissionEmptyView(group)
        super.updatePermissionEmptyMarginTop()
    }

    /**
     * Refreshes only the rows of dragged files found in the current list. It returns early if the
     * drag list or the selection data is missing.
     */
    override fun showLoading() {
        val fileList = DragUtils.dragFileList
        val dataSize = getFragmentViewModel()?.getSelectionLiveData()?.value?.getFileList()?.size ?: return
        val dataList = getFragmentViewModel()?.getSelectionLiveData()?.value?.getFileList() ?: return
        for (fileBean in fileList ?: return) {
            val position = dataList.indexOf(fileBean)
            if (position in 0 until dataSize) {
                adapter?.notifyItemChanged(position)
            }
        }
    }

    override fun setEditable(editable: Boolean) {
        isEditMode = editable
        // The flag is also kept in the arguments bundle under "childdisplay". This does nothing
        // when the fragment has no arguments.
        arguments?.putBoolean("childdisplay", this.isEditMode)
        toolbar16?.let {
            // The setting and edit menu items are always given opposite visibility.
            updateSettingMenuItem(it, !isEditMode)
            updateEditMenuItem(it, isEditMode)
        }
        getBaseActivity()?.supportActionBar?.let { actionBar ->
            if (getFragmentViewModel()?.isSelectMode() == true) {
                actionBar.setDisplayHomeAsUpEnabled(true)
                actionBar.setHomeAsUpIndicator(SnackBarDrawables.coui_menu_ic_cancel)
            } else {
                setNormalHomeDisplay(getFragmentViewModel()?.getCurrentPathLiveData()?.value?.getCurrentPath())
            }
        }
    }

    override fun refreshToolbar() {
        dragHelper?.resetDragY()
    }

    fun hideAccountInputBox() {
        contentLayout?.visibility = View.GONE
        hideRemoteEdit()
        connectButton?.isEnabled = true
    }

    fun hideFilePreview() {
        filePreviewController?.let { controller ->
            if (controller.isPreviewOpen()) {
                controller.closePreview()
            }
            getToolbar()?.menu?.findItem(IdResources.actionbar_preview)?.isVisible = false
        }
    }

    fun initAccountInputViews() {
        usernameInputView?.let { inputView ->
            val card = inputView.findViewById<View>(InputViewIds.single_card)
            if (card is COUIInputListSelectedItemLayout) {
                card.setPositionInGroup(1)
                card.setBackgroundColor(ColorUtils.getAttrColor(MyApplication.getContext(), ColorRes.couiColorContainer4))
            }
            // The username field is display-only: it never takes focus and shows no cursor.
            inputView.editText?.let { editText ->
                editText.isFocusable = false
                editText.isFocusableInTouchMode = false
                editText.isCursorVisible = false
                editText.setTextColor(getDeviceCodeColor())
                editText.setHintTextColor(getInputHintColor())
            }
        }
        passwordInputView?.let { inputView ->
            val card = inputView.findViewById<View>(InputViewIds.single_card)
            if (card is COUIInputListSelectedItemLayout) {
                // contentView is set only when the password card has the expected layout type.
                contentView = card
                card.setPositionInGroup(3)
                card.setBackgroundColor(ColorUtils.getAttrColor(MyApplication.getContext(), ColorRes.couiColorContainer4))
                // Taps go to the card, because the password field inside it is disabled and not
                // clickable.
                card.setOnClickListener { showEditPasswordDialog() }
            }
            inputView.editText?.let { editText ->
                // 密码以掩码形式显示，且输入框本身不可编辑
                editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                editText.isFocusable = false
                editText.isFocusableInTouchMode = false
                editText.isClickable = false
                editText.isLongClickable = false
                editText.isCursorVisible = false
                editText.isEnabled = false
                editText.setTextColor(getPasswordColor())
                editText.setHintTextColor(getInputHintColor())
            }
        }
        val deviceCode = getDeviceCodeText()
        usernameInputView?.editText?.setText(deviceCode)
        // The field shows a fixed eight-character placeholder, or stays empty when
        // emptyPasswordPassed is set.
        if (!emptyPasswordPassed) {
            passwordInputView?.editText?.setText("********")
        } else {
            passwordInputView?.editText?.setText("")
        }
        // Re-applied after the field texts are reset, so a deviceStatus of 3 keeps the connecting
        // UI.
        if (deviceStatus == 3) {
            setConnectingUi()
        }
    }

    fun showDeviceConnectable() {
        FileLogger.d(TAG, "showDeviceConnectable")
        // Download state is reset every time the connectable screen is shown.
        RemoteDownloadManager.reset()
        updateDeviceConnectGuide(needConnect = true)
        toolbar16?.title = deviceName

        val summary = MyApplication.getContext().resources.getString(FileManagerStringIds.device_connected_tips, deviceName)

        emptyImage?.setImageResource(Drawables.ic_remote_device_connectable)
        emptyTitleView?.setText(FileManagerStringIds.device_can_be_connected)
        emptySummaryView?.text = summary

        // When connectable, the hint is hidden. Otherwise it offers a connect dialog.
        if (isDeviceConnectable()) {
            emptyHintView?.visibility = View.GONE
        } else {
            emptyHintView?.setText(FileManagerStringIds.connect_now)
            emptyHintView?.setOnClickListener { showConnectDialog() }
        }

        sortEntryView?.visibility = View.GONE
        pathBar?.visibility = View.GONE
        // INVISIBLE keeps the list's layout space, unlike the GONE used for the sort entry and
        // path bar.
        getFragmentRecyclerView()?.visibility = View.INVISIBLE
    }

    fun showDeviceOffline() {
        FileLogger.d(TAG, "showDeviceOffline")
        updateDeviceConnectGuide(false)
        toolbar16?.title = deviceName
        val summary = MyApplication.getContext().resources.getString(
            FileManagerStringIds.device_offline_help_tips,
            MyApplication.getContext().resources.getString(FileManagerStringIds.oplus_interconnect)
        )

        emptyImage?.setImageResource(Drawables.ic_remote_device_offline)
        emptyTitleView?.setText(FileManagerStringIds.device_offline)
        emptySummaryView?.text = summary
        emptyHintView?.visibility = View.VISIBLE
        emptyHintView?.setText(FileManagerStringIds.use_instruction)
        emptyHintView?.setOnClickListener { showUseInstruction() }
        // The offline screen never shows the account box or the connect button.
        hideAccountInputBox()
        connectButton?.visibility = View.INVISIBLE

        sortEntryView?.visibility = View.GONE
        pathBar?.visibility = View.GONE
        getFragmentRecyclerView()?.visibility = View.INVISIBLE
    }

    /**
     * The guide stub is inflated only on the first call, since a ViewStub can be inflated just
     * once. Later calls only make the layout visible again and re-apply the button state for the
     * current deviceStatus.
     */
    fun updateDeviceConnectGuide(needConnect: Boolean) {
        if (guideLayout != null) {
            FileLogger.d(TAG, "initDeviceConnectGuideLayout had initialized deviceStatus=$deviceStatus")
            guideLayout?.setVisibility(View.VISIBLE)
            if (deviceStatus == 3) {
                setConnectingUi()
            } else {
                restoreConnectButtonStatus()
            }
        } else {
            val rootView = deviceConnectGuideStub?.inflate()
            guideLayout = rootView?.findViewById(R.id.remote_device_connect_guide_layout)
            emptyImage = guideLayout?.findViewById(R.id.device_icon)
            emptyTitleView = guideLayout?.findViewById(R.id.connect_status)
            emptySummaryView = guideLayout?.findViewById(R.id.status_des)
            emptyHintView = guideLayout?.findViewById(R.id.guide_tv)
            buttonPrimary = guideLayout?.findViewById(R.id.refresh_button)
            // The connect button and credential views are looked up only if the device is
            // connectable at first inflation. They are not looked up later, so otherwise they stay
            // null and every later use of them does nothing.
            if (isDeviceConnectable()) {
                connectButton = guideLayout?.findViewById(R.id.connect_button)
                usernameInputView = guideLayout?.findViewById(R.id.device_code)
                passwordInputView = guideLayout?.findViewById(R.id.device_passwd)
                dialogContentView = guideLayout?.findViewById(R.id.remote_edit)
                contentLayout = guideLayout?.findViewById(R.id.account_input_box_container)
                // Posted so it runs after layout, when the decor view's window insets are
                // available. The keyboard stays shown only if it was already showing and the
                // password field has focus.
                rootView?.post(fun() {
                    val decorView = activity?.window?.decorView ?: return
                    val isShow = isSoftKeyBoardShow(decorView.rootWindowInsets)
                    val contentEdit = passwordInputView?.editText
                    showSoftKeyBoard(isShow && contentEdit?.isFocused == true)
                })
            }
            buttonPrimary?.setOnClickListener { retry() }
            connectButton?.setOnClickListener(connectClickListener)
            adjustButtonWidth(buttonPrimary)
            setButtonBottomMargin(buttonPrimary)
            adjustButtonWidth(connectButton)
            setButtonBottomMargin(connectButton)
        }
        // With needConnect, the refresh button is hidden and the connect button shown. guideMode 1
        // hides the account box, and any other mode shows the connecting state. Without
        // needConnect it is the reverse, and the account box is always hidden.
        if (needConnect) {
            buttonPrimary?.visibility = View.INVISIBLE
            connectButton?.setVisibility(View.VISIBLE)
            if (guideMode == 1) {
                hideAccountInputBox()
            } else {
                showConnectingState()
            }
        } else {
            buttonPrimary?.visibility = View.VISIBLE
            connectButton?.setVisibility(View.INVISIBLE)
            hideAccountInputBox()
        }
    }

    override fun updateItems(operateType: Int, fileList: MutableList<BaseFileBean>?) {
        activity?.let {
            fileOperateController?.onItemsUpdated(it, operateType, fileList)
        }
        // Operate types 5 and 10 skip the reload entirely. Type 12 from the default caller reloads
        // but leaves the selection mode as it is.
        if (operateType != 5 && operateType != 10) {
            if (!isDefaultCaller() || operateType != 12) {
                getFragmentViewModel()?.setSelectionMode(1)
            }
            getFragmentViewModel()?.reloadData()
        }
    }

    override fun getDeviceStatus(): Int {
        return deviceStatus
    }
}
