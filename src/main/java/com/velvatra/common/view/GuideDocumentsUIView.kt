/*
 * Shows an animated empty-state guide with a button that opens the system documents UI at the
 * storage root holding a chosen path. Host code stores the path with setCurrentPath and sets
 * visibility and top margin through updateLayout, which also reloads the day or night animation
 * and starts or stops it. The click handler runs as a coroutine on the hosting BaseVMActivity,
 * looks up the storage volume off the main thread, then sends a VIEW intent.
 */
package com.velvatra.common.view

import android.content.Context
import android.content.Intent
import android.os.storage.StorageManager
import android.provider.DocumentsContract
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.garberex.appcompat.textviewcompatutil.COUITextViewCompatUtil
import com.velvatra.common.AppContext
import com.oplus.filemanager.R.dimen as Dimen
import com.oplus.filemanager.R.id as Id
import com.oplus.filemanager.R.layout as Layout
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.utils.AnimationUtils
import com.velvatra.common.utils.ConfigUtils
import com.velvatra.common.utils.DeviceUtils
import com.velvatra.common.utils.FileSizeUtils
import com.velvatra.common.utils.Logger
import com.velvatra.common.utils.ViewUtils
import com.oplus.anim.EffectiveAnimationView
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GuideDocumentsUIView(context: Context) : ConstraintLayout(context) {
    private var rootView: View? = null
    private var animationView: EffectiveAnimationView? = null
    private var titleView: TextView? = null
    private var descView: TextView? = null
    private var buttonView: TextView? = null
    /**
     * Last value passed to updateLayout, starting as GONE; getGuideDocumentsUIVisibility reads
     * this field rather than the view's own state.
     */
    private var visibility: Int = View.GONE

    companion object {
        private const val TAG = "GuideDocumentsUIView"

        /**
         * Does nothing unless the context is a BaseVMActivity, whose coroutine scope runs the
         * lookup.
         */
        private fun onButtonClick(context: Context, target: GuideDocumentsUIView, v: View) {
            val baseVMActivity = context as? BaseVMActivity
            baseVMActivity?.run {
                launch(Dispatchers.Main) {
                    // The path is read at click time, so the latest setCurrentPath value is used;
                    // with none set the click is ignored.
                    val path = target.currentPath ?: return@launch

                    val storageManager =
                        AppContext.getContext()
                            .getSystemService(Context.STORAGE_SERVICE) as? StorageManager
                    // The volume lookup runs on IO; a path on no known volume yields null, and
                    // then no intent is sent.
                    val volume = withContext(Dispatchers.IO) {
                        storageManager?.getStorageVolume(File(path))
                    }
                    if (volume != null) {
                        // Emulated storage is exposed under the "primary" root id
                        val uuid = if (volume.isEmulated) "primary" else volume.uuid
                        val uri = DocumentsContract.buildRootUri(
                            "com.android.externalstorage.documents",
                            uuid
                        )
                        val intent = Intent("android.intent.action.VIEW")
                        // Picks which documents UI package handles the root, based on device and
                        // region.
                        if (target.useGoogleDocumentsUi()) {
                            intent.setPackage("com.google.android.documentsui")
                        } else {
                            intent.setPackage("com.android.documentsui")
                        }
                        intent.addCategory("android.intent.category.DEFAULT")
                        intent.setDataAndType(uri, "vnd.android.document/root")
                        intent.putExtra("android.provider.extra.SHOW_ADVANCED", true)
                        // A failed launch, such as no matching activity, is only logged.
                        try {
                            context.startActivity(intent)
                        } catch (e: Exception) {
                            Logger.error(TAG, e.message)
                        }
                    }
                }
            }
        }
    }

    private var currentPath: String? = null

    init {
        initView(context)
    }

    fun initView(context: Context) {
        // Inflating into this view with a non-null root attaches the layout and returns the root,
        // so rootView is this view itself.
        rootView =
            LayoutInflater.from(context)
                .inflate(Layout.guide_document_ui_layout, this)
        rootView?.let {
            animationView = it.findViewById(Id.guide_icon)
            titleView = it.findViewById(Id.guide_title)
            descView = it.findViewById(Id.guide_des)
            buttonView = it.findViewById(Id.guide_btn)
            COUITextViewCompatUtil.setPressRippleDrawable(buttonView)
            // set on click
            buttonView?.setOnClickListener { v ->
                onButtonClick(context, this, v)
            }
        }
    }

    fun useGoogleDocumentsUi(): Boolean {
        // False only on an Oplus device whose region flavor is "domestic"; every other case uses
        // the Google package.
        return !(DeviceUtils.isOplus() && "domestic" == ConfigUtils.get("FLAVOR_region"))
    }

    fun updateLayout(currentVisibility: Int, topMargin: Int = -1) {
        visibility = currentVisibility
        rootView?.visibility = visibility
        // -1 means keep the current margin; the margin is set only for CoordinatorLayout or
        // RelativeLayout params, and other parent types are left unchanged.
        if (topMargin != -1) {
            rootView?.let {
                when (val layoutParams = it.layoutParams) {
                    is CoordinatorLayout.LayoutParams -> {
                        layoutParams.topMargin = topMargin
                    }

                    is RelativeLayout.LayoutParams -> {
                        layoutParams.topMargin = topMargin
                    }

                    else -> {
                        //no op
                    }
                }
            }
        }
        // The animation file is reloaded on each call, so a theme change takes effect on the next
        // update.
        if (FileSizeUtils.isNightMode(context)) {
            animationView?.setAnimation("empty_file_night.json")
        } else {
            animationView?.setAnimation("empty_file.json")
        }
        animationView?.let {
            // Playback runs only while the view is VISIBLE.
            if (visibility == View.VISIBLE) {
                it.playAnimation()
            } else {
                if (it.isAnimating) {
                    it.cancelAnimation()
                }
                it.resumeAnimation()
            }
        }
    }

    override fun onDetachedFromWindow() {
        animationView?.let {
            // Releases animation resources before the view leaves the window.
            AnimationUtils.release(it)
        }
        super.onDetachedFromWindow()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Children are measured first, so the measuredHeight values summed below are current.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // Stacked content height, e.g. 40 + 48 + 200 + 30 plus 8dp in pixels, compared with the
        // available height to decide whether the animation is shown.
        val measureHeight: Int = (getViewHeight(descView) + getViewHeight(buttonView) +
                getViewHeight(animationView) + getViewHeight(titleView) +
                resources.getDimension(Dimen.dimen_8dp).toInt())
        animationView?.visibility = ViewUtils.getVisibility(context, height, measureHeight)
        ViewUtils.setLayoutSize(animationView, width, height)
    }

    fun setCurrentPath(currentPath: String) {
        Logger.debug(TAG, "setCurrentPath = $currentPath")
        this.currentPath = currentPath
    }

    /**
     * A null view counts as 0 in the height sum.
     */
    fun getViewHeight(v: View?) = v?.measuredHeight ?: 0

    fun getGuideDocumentsUIVisibility() = visibility
}
