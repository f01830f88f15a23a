/*
 * Shows a guide screen that needs an external OTG/SD path that exists and is mounted; without one,
 * initView closes the host activity instead. initView picks a guide image by device form, sets up
 * the toolbar and wires the start button to the host's choice screen. The image is positioned
 * after layout by a one-shot global-layout listener that puts it 30% of the way down the free
 * space of its centre container. The same adjustment runs again on each UI configuration change.
 * mActivity keeps a value only when the host is AKeyToMoveActivity.
 */
package app.keymove.guide

import app.fold.FoldConfig
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.animation.DisplayUtils
import app.animation.VolumeEnvironment
import app.base.BaseVMFragment
import app.base.BaseViewModel
import app.move.ids.MoveAnimIds
import app.move.ids.MoveLayoutIds
import app.move.ids.MoveViewIds
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.panel.m_2
import com.garberex.appcompat.toolbar.COUIToolbar
import com.velvatra.common.IdResources
import com.velvatra.common.MyApplication
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.KtAppUtils
import com.velvatra.common.utils.ModelUtils
import com.oplus.filemanager.keymove.ui.AKeyToMoveActivity
import app.ui.resources.DrawableIds as IconIds

class KeyMoveGuideFragment : BaseVMFragment<BaseViewModel>() {
    companion object {
        private const val TAG = "KeyMoveGuideFragment"
    }

    /**
     * guideImage and guideCenterLayout stay null on devices with a landing screen, so
     * adjustGuideImagePosition then registers nothing.
     */
    private var guideImage: ImageView? = null
    private var guideCenterLayout: RelativeLayout? = null
    private var toolbarContainer: ViewGroup? = null

    private fun initToolBar(view: View) {
        // Keeps the container's left, right and bottom padding and replaces only the top with the
        // value m_2.l returns for the current activity.
        toolbarContainer = view.findViewById<ViewGroup>(MoveViewIds.relative_layout)?.apply {
            setPadding(
                paddingLeft,
                m_2.l(mActivity),
                paddingRight,
                paddingBottom
            )
        }
        (view.findViewById<View>(IdResources.toolbar) as COUIToolbar).also { toolbar ->
            (mActivity as? AppCompatActivity)?.let { activity ->
                activity.setSupportActionBar(toolbar)
                // Only an AppCompatActivity host gets the toolbar as its action bar with an up
                // arrow; any other host leaves the toolbar unattached.
                activity.supportActionBar?.apply {
                    setDisplayHomeAsUpEnabled(true)
                    setHomeAsUpIndicator(IconIds.coui_back_arrow)
                }
            }
        }
    }

    override fun getLayoutResId(): Int = MoveLayoutIds.key_move_guide

    override fun initData(bundle: Bundle?) {}

    override fun onResumeLoadData() {}

    override fun startObserve() {}

    override fun initView(view: View) {
        // Without usable external storage the guide is never built and the host activity is
        // finished.
        if (isExternalStorageAvailable()) {
            DisplayUtils.setLargeTextSize(MyApplication.getAppContext(), view.findViewById<View>(MoveViewIds.move_title_tv) as? TextView)
            DisplayUtils.setLargeTextSize(MyApplication.getAppContext(), view.findViewById<View>(MoveViewIds.move_tip_tv) as? TextView)
            val isHaveLandingScreen = KtAppUtils.hasLandingScreen()
            // On devices with a landing screen the guide image is never looked up or positioned.
            if (!isHaveLandingScreen) {
                guideImage = view.findViewById<View>(MoveViewIds.move_guide_img) as? ImageView
                guideCenterLayout = view.findViewById<View>(MoveViewIds.guide_center_rl) as? RelativeLayout
                guideImage?.apply {
                    // The first matching branch wins: a tablet gets the tablet image even on a
                    // standard screen, and a non-tablet with a non-standard screen gets the fold
                    // image.
                    when {
                        ModelUtils.isTablet() ->
                            setImageResource(MoveAnimIds.akey_move_tablet_guide)
                        UIConfigMonitor.getInstance().isStandardScreen() ->
                            setImageResource(MoveAnimIds.akey_move_guide)
                        else ->
                            setImageResource(MoveAnimIds.akey_move_screenfold_guide)
                    }
                    // Positioning waits for a layout pass because it needs the container's
                    // measured height.
                    adjustGuideImagePosition()
                }
            }
            initToolBar(view)
            view.findViewById<COUIButton>(MoveViewIds.start_btn)?.setOnClickListener {
                // The button does nothing unless the host is AKeyToMoveActivity; true is passed
                // through to showChoiceFragment.
                if (mActivity is AKeyToMoveActivity) {
                    (mActivity as AKeyToMoveActivity).showChoiceFragment(true)
                }
            }
        } else {
            mActivity?.finish()
        }
    }

    // True when an external storage path exists and is reported usable.
    fun isExternalStorageAvailable(): Boolean {
        val path = VolumeEnvironment.getOtgSdPath(MyApplication.getAppContext())
        FileLogger.debugWithTag(
            TAG,
            "sdcardExist,  mExternalPath = $path"
        )
        // A null or empty path fails first, so isOtgMounted is only asked when a path exists.
        return !TextUtils.isEmpty(path) && VolumeEnvironment.isOtgMounted(MyApplication.getAppContext())
    }

    fun adjustGuideImagePosition() {
        guideCenterLayout?.viewTreeObserver?.apply {
            addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Removing itself on the first call makes the listener one-shot; each call of
                    // adjustGuideImagePosition registers a fresh one.
                    guideCenterLayout?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    guideImage?.apply {
                        measure(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        FileLogger.debugWithTag(
                            TAG,
                            "measuredHeight,  mGuideCenterRl = ${guideCenterLayout!!.measuredHeight} ,mGuideImageView = ${measuredHeight}"
                        )
                        // Example: a container 1000 px tall and an image 400 px tall give 0.3 ×
                        // 600 = 180 px. An image taller than the container would give a negative
                        // margin, which is clamped to 0.
                        var topMargin = (0.3F * (guideCenterLayout!!.measuredHeight - measuredHeight))
                        topMargin = if (topMargin < 0) {
                            0F
                        } else {
                            topMargin
                        }
                        // Precondition: the image's parent is a RelativeLayout, so its params cast
                        // to RelativeLayout.LayoutParams.
                        val rlLayoutParams = layoutParams as RelativeLayout.LayoutParams
                        rlLayoutParams.topMargin = topMargin.toInt()
                        layoutParams = rlLayoutParams
                        // An image hidden with GONE is revealed only after it has been positioned.
                        if (visibility == View.GONE) {
                            visibility = View.VISIBLE
                        }
                    }
                }
            })
        }
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that is not AKeyToMoveActivity sets mActivity to null, which turns off toolbar
        // setup and the start button; with no activity, the previous value stays.
        if (activity != null) {
            mActivity = if (activity is AKeyToMoveActivity) {
                activity as AKeyToMoveActivity
            } else {
                null
            }
        }
    }

    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        // Registers a new one-shot listener and forces a layout so that it fires with the new
        // sizes.
        adjustGuideImagePosition()
        guideCenterLayout?.apply {
            this.requestLayout()
        }
    }


}
