/*
 * Guides the user to open a storage volume's root in a system documents UI package; the view's
 * texts and button depend on an accessible flag. updateViews picks the texts and click handlers,
 * setVisibilityAndMargin shows or hides the view and swaps the icon animation, and onMeasure lets
 * the icon's visibility depend on whether the content fits. openAndroidDataDocuments needs
 * setCurrentPath to have been called first. It resolves the path's storage volume off the main
 * thread, builds a roots URI and starts an ACTION_VIEW intent, falling back to the other documents
 * package when the first is missing.
 */
package app.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.storage.StorageManager
import android.provider.DocumentsContract
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.velvatra.common.DimenResources
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.IdResources
import com.velvatra.common.LayoutResources
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.utils.ActivityUtils
import com.velvatra.common.utils.AndroidDataHelper
import com.velvatra.common.utils.AndroidVersionChecks
import com.velvatra.common.utils.EmptyContentLayoutUtils
import com.velvatra.common.utils.FeatureUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.PackageUtils
import com.oplus.anim.EffectiveAnimationView
import com.oplus.filemanager.interfaze.privacy.CollectPrivacyUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import t5.b_2
import java.io.File

class GuideDocumentsUiView(context: Context) : ConstraintLayout(context) {

    private var rootView: View? = null
    private var iconView: EffectiveAnimationView? = null
    private var titleView: TextView? = null
    private var descView: TextView? = null
    private var buttonView: TextView? = null
    private var tipsView: TextView? = null

    /**
     * Null until setCurrentPath runs; openAndroidDataDocuments does nothing while it is null.
     */
    private var currentPath: String? = null
    /**
     * Called by the button only in the accessible state of updateViews; while it is null that
     * button does nothing.
     */
    var openAndroidDataViewListener: OnClickListener? = null
    /**
     * Last value passed to setVisibilityAndMargin, returned by getGuideDocumentsUIVisibility; it
     * starts as GONE.
     */
    private var visibility = GONE

    init {
        initViews(context)
    }

    fun setCurrentPath(currentPath: String) {
        FileLogger.debugWithTag(TAG, "setCurrentPath = $currentPath")
        this.currentPath = currentPath
    }

    fun measuredHeightOf(view: View?): Int = view?.measuredHeight ?: 0

    fun initViews(context: Context) {
        val inflater = LayoutInflater.from(context)
        // Inflating with this view as root attaches the layout and returns this view, so rootView
        // is the view itself and its layoutParams are the ones its parent assigned.
        rootView = inflater.inflate(LayoutResources.guide_document_ui_layout, this)
        rootView?.apply {
            iconView = findViewById(IdResources.guide_icon)
            titleView = findViewById(IdResources.guide_title)
            descView = findViewById(IdResources.guide_des)
            buttonView = findViewById(IdResources.guide_btn)
            tipsView = findViewById(IdResources.go_documents_ui_tips_tv)
            b_2.b(buttonView)
        }
    }

    /**
     * True when isAtLeastApi33Sdk is false or when the FLAVOR_region config is not domestic; only
     * a domestic build at that level or higher targets DOCUMENTS_UI_PACKAGE_NAME.
     */
    fun shouldUseGoogleDocs(): Boolean {
        return !AndroidVersionChecks.isAtLeastApi33Sdk() || FLAVOR_DOMESTIC != PackageUtils.getConfigValue("FLAVOR_region")
    }

    fun openAndroidDataDocuments() {
        // Returns without action when the view's context is not a BaseVMActivity.
        val application = context as? BaseVMActivity ?: return
        application.launch(Dispatchers.Main) {
            // Copied into a local so the null check still holds across the suspending withContext
            // call.
            val currentPath = currentPath
            if (currentPath != null) {
                val sm = MyApplication.context.getSystemService(Context.STORAGE_SERVICE) as? StorageManager
                // Volume lookup runs off the main thread; the intent is started back on main
                val storageVolume = withContext(Dispatchers.IO) {
                    sm?.getStorageVolume(File(currentPath))
                }
                if (storageVolume != null) {
                    // Emulated storage is addressed by the root id primary and other volumes by
                    // their uuid; buildRootUri then makes the root URI of the external storage
                    // documents provider for that id.
                    val storageId = if (storageVolume.isEmulated) PRIMARY_EXTERNAL_STORAGE else storageVolume.uuid
                    val authority = "com.android.externalstorage.documents"
                    val rootsUri: Uri = DocumentsContract.buildRootUri(authority, storageId)
                    val intent = Intent(Intent.ACTION_VIEW)
                    // Computed once so the fallback below can try whichever package was not tried
                    // first.
                    val useGoogle = shouldUseGoogleDocs()
                    if (useGoogle) {
                        intent.setPackage(GOOGLE_DOCUMENTS_UI_PACKAGE_NAME)
                        // Only the first chosen package is reported to CollectPrivacyUtils; the
                        // fallback package is not reported.
                        CollectPrivacyUtils.collectInstalledAppList(GOOGLE_DOCUMENTS_UI_PACKAGE_NAME)
                    } else {
                        intent.setPackage(DOCUMENTS_UI_PACKAGE_NAME)
                        CollectPrivacyUtils.collectInstalledAppList(DOCUMENTS_UI_PACKAGE_NAME)
                    }
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    intent.setDataAndType(rootsUri, "vnd.android.document/root")
                    intent.putExtra(EXTRA_SHOW_ADVANCED, true)
                    try {
                        context.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        FileLogger.errorWithTag(TAG, e.message)
                        // Retry with the other documents UI package
                        if (!useGoogle) {
                            intent.setPackage(GOOGLE_DOCUMENTS_UI_PACKAGE_NAME)
                        } else {
                            intent.setPackage(DOCUMENTS_UI_PACKAGE_NAME)
                        }
                        // A second ActivityNotFoundException is only logged, so when neither
                        // package can be started the tap has no visible effect.
                        try {
                            context.startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            FileLogger.errorWithTag(TAG, e.message)
                        }
                    }
                }
            }

        }

    }

    /**
     * A topMargin of -1, the default, leaves the margin unchanged; any other value is applied only
     * to CoordinatorLayout or RelativeLayout params and is ignored for any other kind.
     */
    fun setVisibilityAndMargin(visibility: Int, topMargin: Int = -1) {
        this.visibility = visibility
        // rootView is this view, so this sets the view's own visibility.
        rootView?.setVisibility(visibility)
        if (topMargin != -1) {
            val layoutParams = rootView?.layoutParams
            if (layoutParams is CoordinatorLayout.LayoutParams) {
                layoutParams.topMargin = topMargin
            } else if (layoutParams is RelativeLayout.LayoutParams) {
                layoutParams.topMargin = topMargin
            }
        }

        // The animation asset is chosen again on every call, so a change of dark mode takes effect
        // at the next visibility update.
        if (FeatureUtils.isDarkMode(context)) {
            iconView?.setAnimation("empty_file_night.json")
        } else {
            iconView?.setAnimation("empty_file.json")
        }

        iconView?.let {
            // Only VISIBLE takes the first branch; GONE and INVISIBLE both take the second.
            if (visibility == VISIBLE) {
                it.y()
            } else {
                if (it.s()) {
                    it.l()
                }
                it.A()
            }
        }
    }

    fun updateViews(accessible: Boolean) {
        // When accessible, the tips line carries a link that opens the documents UI and the button
        // defers to openAndroidDataViewListener; otherwise the tips are hidden and the button
        // opens the documents UI itself.
        if (accessible) {
            tipsView?.setText(
                AndroidDataHelper.buildClickableMessage(
                    context,
                    FileManagerStringIds.open_android_data_documents_tips_1,
                    FileManagerStringIds.go_now
                ) { openAndroidDataDocuments() }
            )
            // LinkMovementMethod makes the clickable span in the tips text respond to taps.
            tipsView?.movementMethod = LinkMovementMethod.getInstance()
            tipsView?.visibility = VISIBLE
            descView?.text =
                MyApplication.context.resources.getString(FileManagerStringIds.open_android_data_des)
            buttonView?.text =
                MyApplication.context.resources.getString(FileManagerStringIds.open_android_data)
            buttonView?.setOnClickListener { openAndroidDataViewListener?.onClick(it) }
        } else {
            tipsView?.visibility = GONE
            descView?.text =
                MyApplication.context.resources.getString(FileManagerStringIds.not_accessible_info)
            buttonView?.text =
                MyApplication.context.resources.getString(FileManagerStringIds.btn_view)
            buttonView?.setOnClickListener { openAndroidDataDocuments() }
        }
    }

    fun getGuideDocumentsUIVisibility(): Int {
        return visibility
    }

    override fun onDetachedFromWindow() {
        // The icon animation is released before the view finishes detaching from the window.
        iconView?.let {
            ActivityUtils.releaseAnimationView(it)
        }
        super.onDetachedFromWindow()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val viewHeight = MeasureSpec.getSize(heightMeasureSpec)
        val viewWidth = MeasureSpec.getSize(widthMeasureSpec)
        // Example: description 60 px, button 40 px, icon 200 px, title 30 px and 8dp at density 3
        // (24 px) give 354 px; a missing child counts as 0. This total and the height from
        // heightMeasureSpec go to EmptyContentLayoutUtils, whose result sets the icon's
        // visibility.
        val contentViewHeight =
            measuredHeightOf(descView) +
                    measuredHeightOf(buttonView) +
                    measuredHeightOf(iconView) +
                    measuredHeightOf(titleView) +
                    resources.getDimension(DimenResources.dimen_8dp).toInt()
        iconView?.visibility =
            EmptyContentLayoutUtils.visibilityForWidth(context, viewHeight, contentViewHeight)
        // The icon is scaled to the width and height the parent offered, after super.onMeasure has
        // measured the children.
        EmptyContentLayoutUtils.scaleEmptyImageByScreen(iconView, viewWidth, viewHeight)
    }

    companion object {
        private const val TAG = "GuideDocumentsUIView"
        private const val FLAVOR_DOMESTIC = "domestic"
        private const val PRIMARY_EXTERNAL_STORAGE = "primary"
        private const val GOOGLE_DOCUMENTS_UI_PACKAGE_NAME = "com.google.android.documentsui"
        private const val DOCUMENTS_UI_PACKAGE_NAME = "com.android.documentsui"
        private const val EXTRA_SHOW_ADVANCED = "android.provider.extra.SHOW_ADVANCED"
    }
}
