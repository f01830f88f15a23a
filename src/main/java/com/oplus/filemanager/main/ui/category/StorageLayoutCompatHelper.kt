/*
 * Lays out a horizontal row of storage cards inside one ConstraintLayout: the phone card plus OTG,
 * SD card, DFM, remote-device, cloud_disk_storage and private_safe cards. Each relayout method
 * copies the root's current constraints into a fresh ConstraintSet, changes one card's visibility,
 * end margin and end connection, sometimes recomputes the horizontal weights, then starts a
 * delayed transition and applies the set. Callers register the views through the setters first;
 * until setRootLayout is called, every layout method does nothing. updateLayoutForItems chooses
 * from a StorageState list whether the phone card sits at the parent end or is chained to the OTG
 * card. When isScroll is true, the transition also scrolls the HorizontalScrollView toward the
 * card's right edge.
 */
package com.oplus.filemanager.main.ui.category

import android.animation.ValueAnimator
import android.content.res.Resources
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import androidx.transition.TransitionManager
import com.velvatra.common.DimenResources
import com.velvatra.common.MyApplication
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.velvatra.common.utils.DensityUtil
import com.velvatra.common.utils.FileLogger
import com.oplus.filemanager.main.ui.uistate.StorageState
import res.R
import ui.transition.ItemTransitionSet
import ui.transition.SlideTransitionSet
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Holds no view strongly and keeps no ConstraintSet between calls. Every method rebuilds its set
 * from the root's live constraints, so changes made by one relayout call are what the next call
 * starts from. The order of calls therefore matters.
 */
class StorageLayoutCompatHelper {

    /**
     * 存储类型，隐藏对应卡片时用于恢复手机存储的宽度
     */
    var lastStorageType: Int = 1

    /**
     * Weak references, so the helper never keeps the views alive. Each use calls get() and skips
     * its work when the view has been collected.
     */
    private var rootLayout: WeakReference<ConstraintLayout>? = null
    private var phoneStorageLayout: WeakReference<ConstraintLayout>? = null
    private var dalneTiaLayout: WeakReference<ConstraintLayout>? = null
    private var privateSafeLayout: WeakReference<ConstraintLayout>? = null
    private var otgLayout: WeakReference<ConstraintLayout>? = null
    private var sdCardLayout: WeakReference<ConstraintLayout>? = null
    private var remoteDeviceLayout: WeakReference<RelativeLayout>? = null
    private var dfmLayout: WeakReference<ConstraintLayout>? = null
    private var scrollView: WeakReference<HorizontalScrollView>? = null

    /**
     * cardStorageReady and smallCardEnabled are read only by isSmallCard. Both start false, so no
     * small card is possible until both setters are called with true.
     */
    private var cardStorageReady: Boolean = false
    private var smallCardEnabled: Boolean = false
    /**
     * Reset to false and recomputed on every updateLayoutForItems call. It becomes true only from
     * a non-empty remote-device list.
     */
    private var hasStorageItems: Boolean = false
    /**
     * Written by relayoutPhoneStorage and read by initPhoneStorageLayout. A phone layout
     * registered after a relayout therefore gets the end margin chosen last; before any relayout
     * it gets 16dp.
     */
    private var marginEnabled: Boolean = true


    /**
     * Every layout and text method needs this root. They return without effect while it is unset
     * or after it has been collected.
     */
    fun setRootLayout(layout: ConstraintLayout) {
        rootLayout = WeakReference(layout)
    }

    /**
     * Sets the phone card's end margin directly on its layout params. The cast throws
     * ClassCastException if the view's params are not MarginLayoutParams.
     */
    fun initPhoneStorageLayout(layout: ConstraintLayout) {
        FileLogger.debugWithTag(TAG, "initPhoneStorageLayout ->")
        phoneStorageLayout = WeakReference(layout).apply {
            get()?.let {
                val params = it.layoutParams as ViewGroup.MarginLayoutParams
                // For example, at density 3.0 this gives 16 * 3 + 0.5 = 48.5, truncated to 48px
                // when marginEnabled is true, and 0px otherwise.
                params.marginEnd = (if (marginEnabled) 16 else 0).dpToPx()
                it.layoutParams = params
            }
        }
    }

    fun setDalneTiaLayout(layout: ConstraintLayout) {
        dalneTiaLayout = WeakReference(layout)
    }

    fun setPrivateSafeLayout(layout: ConstraintLayout) {
        privateSafeLayout = WeakReference(layout)
    }

    fun setOtgLayout(layout: ConstraintLayout) {
        otgLayout = WeakReference(layout)
    }

    fun setRemoteDeviceLayout(layout: RelativeLayout) {
        remoteDeviceLayout = WeakReference(layout)
    }

    fun setSdCardLayout(layout: ConstraintLayout) {
        sdCardLayout = WeakReference(layout)
    }

    fun setDfmLayout(layout: ConstraintLayout) {
        dfmLayout = WeakReference(layout)
    }

    fun setScrollView(scrollView: HorizontalScrollView) {
        this.scrollView = WeakReference(scrollView)
    }

    fun setSmallCardEnabled(enabled: Boolean) {
        smallCardEnabled = enabled
    }

    fun setCardStorageReady(ready: Boolean) {
        cardStorageReady = ready
    }

    fun isCardStorageReady(): Boolean = cardStorageReady

    /**
     * True only when the root is present, both flags are set, neither OTG nor SD card is VISIBLE,
     * and no remote devices were counted by the last updateLayoutForItems. For example, one
     * attached remote device alone forces false.
     */
    fun isSmallCard(): Boolean {
        val shouldShowSmallCard =
            rootLayout?.get() != null && cardStorageReady && smallCardEnabled && isOtgAndSdCardVisible() && !hasStorageItems
        FileLogger.debugWithTag(TAG, "isSmallCard: $shouldShowSmallCard")
        return shouldShowSmallCard
    }

    /**
     * 更新各个 StorageView 中的文字行数
     */
    fun updateTextLines(titleView: TextView?, subTitleView: TextView?) {
        // Without a root nothing changes, including the text views. That is because isSmallCard
        // would report false anyway.
        val layout = rootLayout?.get() ?: return
        val rootLayoutSet = ConstraintSet().forNow(layout)
        // 创建 ConstraintSet 并克隆当前布局的约束设置
        if (isSmallCard()) {
            // Small card: each text is limited to one line, with an ellipsis at the end.
            titleView?.maxLines = 1
            titleView?.ellipsize = TextUtils.TruncateAt.END

            subTitleView?.maxLines = 1
            subTitleView?.ellipsize = TextUtils.TruncateAt.END
        } else {
            // Normal card: up to two lines each. This branch is also taken whenever isSmallCard is
            // false for a missing root.
            titleView?.maxLines = 2
            titleView?.ellipsize = TextUtils.TruncateAt.END

            subTitleView?.maxLines = 2
            subTitleView?.ellipsize = TextUtils.TruncateAt.END
        }

        rootLayoutSet.applyToNow(layout)
    }

    /**
     * 更新各个 StorageView 中的文字大小
     */
    fun updateTextSize(titleView: TextView?, subTitleView: TextView?) {
        // Unlike updateTextLines, this does not need the root to run. A missing root only makes
        // isSmallCard false, so the fixed 16/12 sizes below are applied.
        if (isSmallCard()) {
            // Converts the pixel sizes of the 16dp and 12dp dimension resources back to sp through
            // DensityUtil. The result depends on that helper's conversion and the current font
            // scale.
            val titleSize = DensityUtil.pxToSp(
                MyApplication.appContext,
                MyApplication.appContext.resources.getDimensionPixelSize(DimenResources.dimen_16dp)
            )
            val subTitleSize = DensityUtil.pxToSp(
                MyApplication.appContext,
                MyApplication.appContext.resources.getDimensionPixelSize(DimenResources.dimen_12dp)
            )
            titleView?.textSize = titleSize
            subTitleView?.textSize = subTitleSize
        } else {
            // The TextView.textSize setter interprets these values as sp.
            titleView?.textSize = 16f
            subTitleView?.textSize = 12f
        }
    }

    /**
     * Despite its name, this returns true only when neither otg_storage nor sd_card_storage is
     * VISIBLE in the cloned constraints. INVISIBLE and GONE both count as not visible. It returns
     * false when the root is missing.
     */
    private fun isOtgAndSdCardVisible(): Boolean {
        var isOtgAndSdCardVisible = false
        rootLayout?.get()?.let { root ->
            // 判断是否有其它卡片
            val constraintSet = ConstraintSet().forNow(root)
            isOtgAndSdCardVisible = constraintSet.getVisibility(R.id.otg_storage) != View.VISIBLE &&
                    constraintSet.getVisibility(R.id.sd_card_storage) != View.VISIBLE
        }
        return isOtgAndSdCardVisible
    }

    /**
     * Sums a width of 216dp plus 160dp for each card that would show. The sum is used only to tell
     * whether any card was counted. Example: an OTG item with state 1 and a remote-device item
     * with two devices give 216 + 160 + 2 * 160 = 696dp. An empty list stays at 216dp, which
     * anchors the phone card to the parent end.
     */
    fun updateLayoutForItems(storageItems: List<StorageState>) {
        var totalWidth = 216.dpToPx()
        hasStorageItems = false
        // Iterates over a copy of the list, so the loop reads a fixed set of elements.
        val copyStorageItems = CopyOnWriteArrayList(storageItems)
        copyStorageItems.forEach { item ->
            // 遍历存在的卡片元素，计算整体宽度
            when (item) {
                is StorageState.OtgStorage -> {
                    // OTG counts for any non-zero state. SD card and DFM below count only for
                    // state 2.
                    if (item.state != 0) {
                        totalWidth += 160.dpToPx()
                    }
                }

                is StorageState.SdCardStorage -> {
                    if (item.state == 2) {
                        totalWidth += 160.dpToPx()
                    }
                }

                is StorageState.DfmStorage -> {
                    if (item.state == 2) {
                        totalWidth += 160.dpToPx()
                    }
                }
                is StorageState.DalneTiaStorage -> {
                    if (item.isSignedIn) {
                        totalWidth += 160.dpToPx()
                    }
                }
                is StorageState.PrivateSafeStorage -> {
                    if (item.isShowing) {
                        totalWidth += 160.dpToPx()
                    }
                }
                is StorageState.RemoteDeviceStorage -> {
                    val devices = item.deviceList
                    if (devices?.isNotEmpty() == true) {
                        val deviceCount = devices.size
                        // Each remote device adds its own 160dp. This is converted once and then
                        // multiplied, so rounding happens per 160dp step.
                        totalWidth += 160.dpToPx() * deviceCount
                        // It is reset before the loop and set here when the device list is non-empty. It is true
                        // exactly when remote devices were counted, which rules out the small card
                        // in isSmallCard.
                        hasStorageItems = deviceCount > 0
                    }
                }
                else -> null
            }
        }

        // Always ends in a relayoutPhoneStorage call, with or without an animated transition.
        applyTotalWidth(totalWidth)

    }

    /**
     * Stores the choice first, so initPhoneStorageLayout and the margin update below both see it.
     * With margins, the phone card's end is tied to the parent end 16dp in. Without margins, it is
     * chained to the OTG card's start and the weights are recomputed.
     */
    fun relayoutPhoneStorage(marginEnable: Boolean) {
        marginEnabled = marginEnable
        rootLayout?.get()?.let { root ->
            val constraintSet = ConstraintSet().forNow(root)
            if (marginEnable) {
                // Only the end anchor changes here. The weights are left as they were, because
                // adjustDalneTiaWeight runs only in the chained case.
                constraintSet.connect(
                    R.id.phone_storage,
                    ConstraintSet.END, ConstraintSet.PARENT_ID,
                    ConstraintSet.END,
                    16.dpToPx()
                )
            } else {
                // Chains the phone card to otg_storage with no gap. This is why the weights must
                // be recomputed on the same set before it is applied.
                constraintSet.connect(
                    R.id.phone_storage,
                    ConstraintSet.END,
                    R.id.otg_storage,
                    ConstraintSet.START, 0.dpToPx()
                )
                // 修改权重
                adjustDalneTiaWeight(constraintSet)
            }

            // 调整手机存储的间距
            phoneStorageLayout?.get()?.let {
                val params = it.layoutParams as ViewGroup.MarginLayoutParams
                // For example, 16dp becomes 48px at density 3.0. 0.dpToPx() is always 0.
                params.marginEnd = if (marginEnabled) 16.dpToPx() else 0.dpToPx()
                it.layoutParams = params
            }

            // The delayed transition must start before applyTo so that the constraint change is
            // animated rather than jumping.
            TransitionManager.beginDelayedTransition(root)
            constraintSet.applyTo(root)
        }
    }

    /**
     * Both sides use the same density, so equality holds exactly when updateLayoutForItems added
     * nothing. Any counted card, even one, takes the chained branch.
     */
    private fun applyTotalWidth(totalWidth: Int) {
        if (totalWidth == 216.dpToPx()) {
            // 没有其它卡片时手机存储靠右
            relayoutPhoneStorage(true)
        } else {
            relayoutPhoneStorage(false)
        }
    }

    /**
     *  更新 OTG 卡片的显示及约束
     */
    fun relayoutOtgLayout(isLast: Boolean, isShow: Boolean, isScroll: Boolean = false) {
        // Without a root, nothing happens, and not even the log line is written.
        rootLayout?.get()?.let { root ->
            FileLogger.debugWithTag(
                TAG,
                "reLayoutOtgLayout -> isLast = $isLast ; isShow = $isShow ; isScroll = $isScroll"
            )
            val rootLayoutSet = ConstraintSet().forNow(root)

            // Only the visibility in the set changes here. The view's own visibility changes when
            // the set is applied at the end.
            rootLayoutSet.setVisibility(R.id.otg_storage, if (isShow) View.VISIBLE else View.GONE)
            FileLogger.debugWithTag(
                TAG,
                "reLayoutOtgLayout -> " + (rootLayoutSet.getVisibility(R.id.sd_card_storage) != View.VISIBLE)
            )
            // The OTG card loses its end margin only when it is not last and the SD card is not
            // VISIBLE. Otherwise it keeps 16dp.
            if (rootLayoutSet.getVisibility(R.id.sd_card_storage) != View.VISIBLE && !isLast) {
                // OTG 需要调整宽度，宽度调整了 令右侧间距为0
                rootLayoutSet.setMargin(R.id.otg_storage, ConstraintSet.END, 0)
            } else {
                rootLayoutSet.setMargin(R.id.otg_storage, ConstraintSet.END, 16.dpToPx())
            }

            // lastStorageType 2 means the OTG card was the one widened. Hiding it returns the
            // phone card to WRAP_CONTENT and sets OTG's width to 0 (match constraints).
            if (!isShow && lastStorageType == 2) {
                rootLayoutSet.constrainWidth(R.id.phone_storage, ConstraintSet.WRAP_CONTENT)
                rootLayoutSet.constrainWidth(R.id.otg_storage, 0)
            }

            // Last: anchored to the parent end 16dp in. Not last: chained to the SD card's start
            // with no gap.
            if (isLast) {
                rootLayoutSet.connect(
                    R.id.otg_storage,
                    ConstraintSet.END,
                    ConstraintSet.PARENT_ID, ConstraintSet.END,
                    16.dpToPx()
                )
            } else {
                rootLayoutSet.connect(
                    R.id.otg_storage, ConstraintSet.END, R.id.sd_card_storage,
                    ConstraintSet.START, 0.dpToPx()
                )
            }

            // Read before applyTo, so this is OTG's right edge from the previous layout pass. It
            // may be null when the view is not registered, and then no scroll runs.
            val endPosition = otgLayout?.get()?.right
            TransitionManager.beginDelayedTransition(
                root,
                createTransition(isLast, isScroll, endPosition, isShow)
            )
            rootLayoutSet.applyTo(root)
        }
    }

    /**
     * The margins in this method are set on otg_storage, not on sd_card_storage. The SD card's own
     * end spacing comes only from the connect call below.
     */
    fun reLayoutSdCardLayout(isLast: Boolean, isShow: Boolean, isScroll: Boolean = false) {
        FileLogger.debugWithTag(
            TAG,
            "reLayoutSdCardLayout -> isLast = $isLast ; isShow = $isShow ; isScroll = $isScroll"
        )
        rootLayout?.get()?.let { root ->
            val rootLayoutSet = ConstraintSet().forNow(root)
            rootLayoutSet.setVisibility(
                R.id.sd_card_storage,
                if (isShow) View.VISIBLE else View.GONE
            )

            // Unlike relayoutOtgLayout, this ignores the SD card's visibility and uses isLast
            // alone.
            if (!isLast) {
                // OTG 需要调整宽度，宽度调整了 令右侧间距为0
                rootLayoutSet.setMargin(R.id.otg_storage, ConstraintSet.END, 0)
            } else {
                rootLayoutSet.setMargin(R.id.otg_storage, ConstraintSet.END, 16.dpToPx())
            }

            // lastStorageType 3 selects the SD card for the same width restore done for OTG with
            // type 2.
            if (!isShow && lastStorageType == 3) {
                rootLayoutSet.constrainWidth(R.id.phone_storage, ConstraintSet.WRAP_CONTENT)
                rootLayoutSet.constrainWidth(R.id.sd_card_storage, 0)
            }

            // Last: anchored to the parent end with 16dp.
            if (isLast) {
                rootLayoutSet.connect(
                    R.id.sd_card_storage,
                    ConstraintSet.END,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.END,
                    16.dpToPx()
                )
            } else {
                // A non-last SD card is chained to the DFM start.
                rootLayoutSet.connect(
                    R.id.sd_card_storage, ConstraintSet.END, R.id.dfm_storage,
                    ConstraintSet.START, 0.dpToPx()
                )
            }

            // Taken before the new constraints apply, as in the OTG method.
            val endPosition = sdCardLayout?.get()?.right
            TransitionManager.beginDelayedTransition(
                root,
                createTransition(isLast, isScroll, endPosition, isShow)
            )
            rootLayoutSet.applyTo(root)
        }
    }

    /**
     *  更新云盘卡片的显示及约束
     */
    fun reLayoutDalneTiaLayout(isShow: Boolean, isScroll: Boolean = false) {
        // Always uses the slide transition (isLast = true). The end connections of the cards
        // before it are rebuilt by resetOtgAndSdCard.
        FileLogger.debugWithTag(
            TAG,
            "reLayoutDalneTiaLayout -> isShow = $isShow ; isScroll = $isScroll"
        )
        rootLayout?.get()?.let { root ->
            val rootLayoutSet = ConstraintSet().forNow(root)
            rootLayoutSet.setVisibility(
                R.id.cloud_disk_storage,
                if (isShow) View.VISIBLE else View.GONE
            )

            // Used only in the log. The margin decision below reads the view's live visibility
            // again.
            val otgViewVisibility = otgLayout?.get()?.visibility == View.VISIBLE
            FileLogger.debugWithTag(
                TAG,
                "reLayoutDalneTiaLayout -> $otgViewVisibility ; $isShow"
            )
            // This is the same restore for cloud disk when lastStorageType is 4. It resets cloud
            // disk's width.
            if (!isShow && lastStorageType == 4) {
                // 修改权重为固定宽度
                rootLayoutSet.constrainWidth(R.id.phone_storage, ConstraintSet.WRAP_CONTENT)
                // Width 0 here means match constraints, so the card's size again follows its
                // constraints and weight.
                rootLayoutSet.constrainWidth(R.id.cloud_disk_storage, 0)
            }

            // Checks the OTG view itself, not the cloned set. A change to OTG in the same set that
            // has not been applied yet is therefore not seen.
            if (otgLayout?.get()?.visibility == View.VISIBLE && isShow) {
                // OTG 需要调整宽度，宽度调整了 令右侧间距为0
                rootLayoutSet.setMargin(R.id.otg_storage, ConstraintSet.END, 0)
            } else {
                rootLayoutSet.setMargin(R.id.otg_storage, ConstraintSet.END, 16.dpToPx())
            }

            // Must run after the visibility change above, because it reads the visibilities from
            // this same set to pick the anchors and weights.
            resetOtgAndSdCard(isShow, rootLayoutSet)

            val endPosition = dalneTiaLayout?.get()?.right
            TransitionManager.beginDelayedTransition(
                root,
                createTransition(true, isScroll, endPosition, isShow)
            )
            rootLayoutSet.applyTo(root)
        }
    }

    /**
     * 更新远端设备卡片的显示及约束
     */
    fun relayoutRemoteDeviceLayout(isLast: Boolean, isShow: Boolean, isScroll: Boolean) {
        // A missing view counts as not visible. For example, requesting isShow = true for an
        // unregistered view gives isShowChanged = true.
        val isShowChanged =
            (remoteDeviceLayout?.get()?.let { it.visibility == View.VISIBLE } ?: false) != isShow
        FileLogger.debugWithTag(
            TAG,
            "relayoutRemoteDeviceLayout -> isLast:$isLast isShow = $isShow ; isScroll = $isScroll" +
                    " isShowChanged = $isShowChanged"
        )
        // The rest requires the root. isShowChanged was already computed from the remote-device
        // view alone.
        rootLayout?.get()?.let { root ->
            val rootLayoutSet = ConstraintSet().forNow(root)
            rootLayoutSet.setVisibility(
                R.id.remote_device,
                if (isShow) View.VISIBLE else View.GONE
            )

            // Last: 16dp end margin and anchored to the parent end. Otherwise: no margin and
            // chained to cloud_disk_storage's start.
            if (isLast) {
                rootLayoutSet.setMargin(R.id.remote_device, ConstraintSet.END, 16.dpToPx())
            } else {
                rootLayoutSet.setMargin(R.id.remote_device, ConstraintSet.END, 0)
            }

            if (isLast) {
                rootLayoutSet.connect(
                    R.id.remote_device,
                    ConstraintSet.END,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.END,
                    16.dpToPx()
                )
            } else {
                rootLayoutSet.connect(
                    R.id.remote_device,
                    ConstraintSet.END,
                    R.id.cloud_disk_storage,
                    ConstraintSet.START,
                    0.dpToPx()
                )
            }
            // 设备显示时调整权重
            if (isShow) {
                // Runs after the visibility is set to VISIBLE, so adjustDalneTiaWeight sees the
                // remote device and never returns early here.
                adjustDalneTiaWeight(rootLayoutSet)
            }
            // When the card stays hidden, the set is applied without a transition. For example,
            // isShow = false with the view already GONE applies instantly.
            if (isShowChanged || isShow) {
                // 只有在有变化时或者显示的情况下 需要执行动画
                val endPosition = remoteDeviceLayout?.get()?.right
                TransitionManager.beginDelayedTransition(
                    root,
                    createTransition(false, isScroll, endPosition, isShow)
                )
            }
            // Applied whether or not a transition was started.
            rootLayoutSet.applyTo(root)
        }

    }

    /**
     * Same pattern as the other card methods. A non-last DFM card is chained to remote_device's
     * start.
     */
    fun relayoutDfmLayout(isLast: Boolean, isShow: Boolean, isScroll: Boolean) {
        FileLogger.debugWithTag(
            TAG,
            "relayoutDFMLayout -> isLast:$isLast isShow = $isShow ; isScroll = $isScroll"
        )
        rootLayout?.get()?.let { root ->
            val rootLayoutSet = ConstraintSet().forNow(root)
            // dfm_anchor_view is shown and hidden together with dfm_storage.
            rootLayoutSet.setVisibility(R.id.dfm_storage, if (isShow) View.VISIBLE else View.GONE)
            rootLayoutSet.setVisibility(R.id.dfm_anchor_view, if (isShow) View.VISIBLE else View.GONE)

            if (isLast) {
                rootLayoutSet.setMargin(R.id.dfm_storage, ConstraintSet.END, 16.dpToPx())
            } else {
                rootLayoutSet.setMargin(R.id.dfm_storage, ConstraintSet.END, 0)
            }

            // Last: anchored to the parent end 16dp in. Not last: chained to the remote device
            // with no gap.
            if (isLast) {
                rootLayoutSet.connect(
                    R.id.dfm_storage,
                    ConstraintSet.END,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.END,
                    16.dpToPx()
                )
            } else {
                rootLayoutSet.connect(
                    R.id.dfm_storage,
                    ConstraintSet.END,
                    R.id.remote_device,
                    ConstraintSet.START,
                    0.dpToPx()
                )
            }

            // The pre-layout right edge of the DFM view, used only when isScroll is true.
            val endPosition = dfmLayout?.get()?.right
            TransitionManager.beginDelayedTransition(
                root,
                createTransition(isLast, isScroll, endPosition, isShow)
            )
            rootLayoutSet.applyTo(root)
        }
    }

    /**
     * 更新各个 StorageView 中的宽度权重
     */
    private fun adjustDalneTiaWeight(rootLayoutSet: ConstraintSet) {
        // All six flags come from the set passed in, so changes made to that set earlier in the
        // same call are included.
        val otgViewVisibility = rootLayoutSet.getVisibility(R.id.otg_storage) == View.VISIBLE
        val sdVisibility = rootLayoutSet.getVisibility(R.id.sd_card_storage) == View.VISIBLE
        val dfmVisibility = rootLayoutSet.getVisibility(R.id.dfm_storage) == View.VISIBLE
        val remoteDeviceVisibility = rootLayoutSet.getVisibility(R.id.remote_device) == View.VISIBLE
        val dalneTiaVisibility = rootLayoutSet.getVisibility(R.id.cloud_disk_storage) == View.VISIBLE
        val pvtSpaceVisibility = rootLayoutSet.getVisibility(R.id.private_safe) == View.VISIBLE

        FileLogger.debugWithTag(
            TAG,
            "adjustDalneTiaWeight-> otg=$otgViewVisibility sdCard=$sdVisibility dfm=$dfmVisibility" +
                    " remoteDeviceShow=$remoteDeviceVisibility dalneTia=$dalneTiaVisibility privateSafe:$pvtSpaceVisibility"
        )
        // With none of cloud disk, private safe or remote device visible, no weights or minimum
        // widths are changed.
        if (!dalneTiaVisibility && !pvtSpaceVisibility && !remoteDeviceVisibility) {
            return
        }
        // Compared against 360, the same value as DEFAULT_WIDTH.
        val width = UIConfigMonitor.getTotalWidth()
        val noCard = !otgViewVisibility && !sdVisibility && !dfmVisibility && !remoteDeviceVisibility

        val dalneTiaWeight: Float
        // Example: with width 320 and no other card, rawWidth = -40 and tempWidth = 280, so the
        // weight is 280 * 126 / 320 = 110.25.
        if (width < 360f && noCard) {
            // 默认 360dp 兼容更小的屏幕
            val rawWidth = width - DEFAULT_WIDTH
            var tempWidth = (126f + 194f) + rawWidth
            val tempWeight = (tempWidth * 126f) / 320f
            FileLogger.debugWithTag(
                TAG,
                "adjustDalneTiaWeight dalneTiaWeight = $tempWeight width = $tempWidth"
            )
            // With width 200, the weight would be 160 * 126 / 320 = 63, which is raised to 80.
            dalneTiaWeight = tempWeight.coerceAtLeast(80f)
        } else {
            dalneTiaWeight = 126f
        }

        val phoneWeight: Float
        if (width < 360f && noCard) {
            val rawWidth = width - DEFAULT_WIDTH
            var tempWidth = (126f + 194f) + rawWidth
            // Same scaling for the phone card. At width 320 this gives 280 * 194 / 320 = 169.75,
            // so both weights together make 280.
            phoneWeight = (tempWidth * 194f) / 320f
            FileLogger.debugWithTag(
                TAG,
                "adjustDalneTiaWeight tempWeight = $phoneWeight width = $tempWidth"
            )
        } else {
            phoneWeight = 194f
        }

        var updateDalneTiaWeight = dalneTiaWeight
        var updatePhoneWeight = phoneWeight

        // This overrides both weights computed above whenever remote devices show on a narrow
        // screen with no OTG, SD or DFM card.
        if (remoteDeviceVisibility && (width < 360f && !otgViewVisibility && !sdVisibility && !dfmVisibility)) {
            // 远端设备显示且屏幕较窄时的权重
            updateDalneTiaWeight = 126f
            // Example: width 320 gives 320 - 360 + 194 = 154 for the phone card, with 126 for the
            // others.
            updatePhoneWeight = width - DEFAULT_WIDTH + 194f
        }

        FileLogger.debugWithTag(
            TAG,
            "adjustDalneTiaWeight-> totalWidth:$width dalneTia weight:$updateDalneTiaWeight phoneWeight = $updatePhoneWeight"
        )
        // 应用权重
        rootLayoutSet.setHorizontalWeight(R.id.phone_storage, updatePhoneWeight)
        // cloud_disk_storage and private_safe always receive the same weight.
        rootLayoutSet.setHorizontalWeight(R.id.cloud_disk_storage, updateDalneTiaWeight)
        rootLayoutSet.setHorizontalWeight(R.id.private_safe, updateDalneTiaWeight)
        // Display metrics come from the scroll view. Without one, only the weights are set and the
        // minimum widths stay unchanged.
        val displayMetrics = scrollView?.get()?.resources?.displayMetrics
        if (displayMetrics != null) {
            val phoneMinWidth =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, updatePhoneWeight, displayMetrics)
                    .toInt()
            val dalneTiaMinWidth =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, updateDalneTiaWeight, displayMetrics)
                    .toInt()

            // Each weight is also used as a minimum width in dp. For example, 194 at density 3.0
            // gives 582px.
            rootLayoutSet.constrainMinWidth(R.id.phone_storage, phoneMinWidth)
            rootLayoutSet.constrainMinWidth(R.id.cloud_disk_storage, dalneTiaMinWidth)
            rootLayoutSet.constrainMinWidth(R.id.private_safe, dalneTiaMinWidth)
        }
    }

    /**
     * Copies the root's current constraints and returns the same set, so callers start from the
     * live layout.
     */
    private fun ConstraintSet.forNow(layout: ConstraintLayout): ConstraintSet {
        clone(layout)
        return this
    }

    /**
     * Applies the set without starting any transition.
     */
    private fun ConstraintSet.applyToNow(layout: ConstraintLayout) {
        this.applyTo(layout)
    }

    /**
     * Last cards get a SlideTransitionSet, the others an ItemTransitionSet built with isShow. Both
     * last 433ms, the same duration as animateScroll.
     */
    private fun createTransition(
        isLast: Boolean,
        isScroll: Boolean,
        endPosition: Int?,
        isShow: Boolean
    ): Transition {
        val transitionSet = if (isLast) {
            SlideTransitionSet().setDuration(433L)
        } else {
            ItemTransitionSet(isShow).setDuration(433L)
        }

        // The scroll listener is attached only on request. Without it, the transition never moves
        // the scroll view.
        if (isScroll) {
            addTransitionEndListener(transitionSet, endPosition)
        }
        return transitionSet
    }

    /**
     * The listener holds the transition it is attached to, so it can remove itself later.
     */
    private fun addTransitionEndListener(endTransition: Transition, endPosition: Int?) {
        endTransition.addListener(ScrollAnimationListener(endPosition, this, endTransition))
    }

    /**
     * Starts the scroll when the transition starts and detaches itself from its transition when
     * the transition ends.
     */
    private class ScrollAnimationListener(
        private val scrollTarget: Int?,
        private val helper: StorageLayoutCompatHelper,
        private val transition: Transition
    ) : TransitionListenerAdapter() {
        override fun onTransitionStart(transition: Transition) {
            super.onTransitionStart(transition)
            // A null target, such as an unregistered card view, means no scroll.
            scrollTarget?.let { helper.animateScroll(it) }
        }

        override fun onTransitionEnd(transition: Transition) {
            super.onTransitionEnd(transition)
            // Removes itself from the transition given at construction. This is not necessarily
            // the instance passed to this callback.
            this.transition.removeListener(this)
        }
    }

    /**
     * Scrolls from the scroll view's width toward endPosition over 433ms. Example: width 1000 and
     * endPosition 1400 give 1000 at the start, 1200 halfway and 1400 at the end.
     */
    private fun animateScroll(endPosition: Int) {
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 433L
            start()
            addUpdateListener {
                // The scroll view is looked up on each frame. Frames are skipped once it has been
                // collected.
                scrollView?.get()?.let { scrollViewInner ->
                    val targetPosition =
                        scrollViewInner.width + (endPosition - scrollViewInner.width) * (it.animatedValue as Float)
                    // scrollY is passed through unchanged, so only the horizontal position moves.
                    scrollViewInner.scrollTo(targetPosition.toInt(), scrollViewInner.scrollY)
                }
            }
        }
    }

    /**
     * 令私密空间跟其它布局对齐
     */
    fun reLayoutPrivateSafeLayout(isShow: Boolean, isScroll: Boolean) {
        FileLogger.debugWithTag(TAG, "reLayoutPrivateSafeLayout isShow: $isShow isScroll: $isScroll")
        // Always uses the slide transition (isLast = true).
        rootLayout?.get()?.let { root ->
            val rootLayoutSet = ConstraintSet().forNow(root)
            // Read before private_safe's visibility is changed. This is the cloud disk state that
            // resetPrivateSafe receives as its isShow.
            val dalneTiaVisibility = rootLayoutSet.getVisibility(R.id.cloud_disk_storage) == View.VISIBLE
            rootLayoutSet.setVisibility(R.id.private_safe, if (isShow) View.VISIBLE else View.GONE)
            // Must follow the visibility change, because resetPrivateSafe reads private_safe's
            // visibility from this set.
            resetPrivateSafe(dalneTiaVisibility, rootLayoutSet)

            val endPosition = privateSafeLayout?.get()?.right
            TransitionManager.beginDelayedTransition(
                root,
                createTransition(true, isScroll, endPosition, isShow)
            )
            rootLayoutSet.applyTo(root)
        }
    }

    /**
     * Rebuilds the chain OTG, SD card, DFM, remote device, cloud disk. isShow says whether
     * cloud_disk_storage is being shown.
     */
    private fun resetOtgAndSdCard(isShow: Boolean, constraintSet: ConstraintSet) {
        val otgVisible = constraintSet.getVisibility(R.id.otg_storage) == View.VISIBLE
        val sdVisible = constraintSet.getVisibility(R.id.sd_card_storage) == View.VISIBLE
        val dfmVisible = constraintSet.getVisibility(R.id.dfm_storage) == View.VISIBLE
        val remoteDeviceVisible = constraintSet.getVisibility(R.id.remote_device) == View.VISIBLE
        FileLogger.debugWithTag(
            TAG,
            "resetOTGAndSdCard-> otg=$otgVisible, sdCard=$sdVisible, dfm=$dfmVisible, remoteDeviceShow=$remoteDeviceVisible, cloud=$isShow"
        )


        // Cloud disk shown: the whole chain ends at cloud_disk_storage, which is tied to the
        // parent end 16dp in, and then the weights are recomputed.
        if (isShow) {
            constraintSet.connect(
                R.id.otg_storage,
                ConstraintSet.END,
                R.id.sd_card_storage,
                ConstraintSet.START,
                0.dpToPx()
            )
            constraintSet.connect(
                R.id.sd_card_storage,
                ConstraintSet.END,
                R.id.dfm_storage,
                ConstraintSet.START,
                0.dpToPx()
            )

            constraintSet.connect(
                R.id.dfm_storage,
                ConstraintSet.END,
                R.id.remote_device,
                ConstraintSet.START,
                0.dpToPx()
            )

            constraintSet.connect(
                R.id.remote_device,
                ConstraintSet.END,
                R.id.cloud_disk_storage,
                ConstraintSet.START,
                0.dpToPx()
            )
            constraintSet.connect(
                R.id.cloud_disk_storage,
                ConstraintSet.END,
                ConstraintSet.PARENT_ID,
                ConstraintSet.END,
                16.dpToPx()
            )
            // Runs on the same set, after the connections, so the weights match the new chain.
            adjustDalneTiaWeight(constraintSet)
        } else {
            // Cloud disk hidden: the same links are rebuilt, but the last visible card is anchored
            // to the parent end below.
            constraintSet.connect(
                R.id.otg_storage,
                ConstraintSet.END,
                R.id.sd_card_storage,
                ConstraintSet.START,
                0.dpToPx()
            )
            constraintSet.connect(
                R.id.sd_card_storage,
                ConstraintSet.END,
                R.id.dfm_storage,
                ConstraintSet.START,
                0.dpToPx()
            )

            constraintSet.connect(
                R.id.dfm_storage,
                ConstraintSet.END,
                R.id.remote_device,
                ConstraintSet.START,
                0.dpToPx()
            )

            constraintSet.connect(
                R.id.remote_device,
                ConstraintSet.END,
                R.id.cloud_disk_storage,
                ConstraintSet.START,
                0.dpToPx()
            )

            // OTG 需要调整宽度，宽度调整了 令右侧间距为0
            constraintSet.setMargin(R.id.otg_storage, ConstraintSet.END, 0)
            // All four end margins are cleared, so the only end spacing left is the 16dp from the
            // parent anchor below.
            constraintSet.setMargin(R.id.sd_card_storage, ConstraintSet.END, 0)
            constraintSet.setMargin(R.id.dfm_storage, ConstraintSet.END, 0)
            constraintSet.setMargin(R.id.remote_device, ConstraintSet.END, 0)

            // The first visible card in the order remote device, DFM, SD card, OTG gets the parent
            // anchor. If none is visible, no card is anchored to the parent end here.
            if (remoteDeviceVisible) {
                constraintSet.connect(
                    R.id.remote_device,
                    ConstraintSet.END,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.END,
                    16.dpToPx()
                )

            } else if (dfmVisible) {
                constraintSet.connect(
                    R.id.dfm_storage,
                    ConstraintSet.END,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.END,
                    16.dpToPx()
                )
            } else if (sdVisible) {
                constraintSet.connect(
                    R.id.sd_card_storage,
                    ConstraintSet.END,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.END,
                    16.dpToPx()
                )
            } else if (otgVisible) {
                constraintSet.connect(
                    R.id.otg_storage,
                    ConstraintSet.END,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.END,
                    16.dpToPx()
                )
            }
        }
    }

    /**
     * isShow is the cloud disk visibility captured by the caller, not private_safe's own.
     * private_safe's visibility is read from the set below.
     */
    private fun resetPrivateSafe(isShow: Boolean, constraintSet: ConstraintSet) {

        val otgVisible = constraintSet.getVisibility(R.id.otg_storage) == View.VISIBLE
        val sdVisible = constraintSet.getVisibility(R.id.sd_card_storage) == View.VISIBLE
        val dfmVisible = constraintSet.getVisibility(R.id.dfm_storage) == View.VISIBLE
        val remoteDeviceVisible = constraintSet.getVisibility(R.id.remote_device) == View.VISIBLE
        val pvtSpaceVisible = constraintSet.getVisibility(R.id.private_safe) == View.VISIBLE
        FileLogger.debugWithTag(
            TAG, "resetPrivateSafe cloud:$isShow otg:$otgVisible sd:$sdVisible dfm:$dfmVisible"
                    + " remoteDeviceShow:$remoteDeviceVisible priv:$pvtSpaceVisible"
        )
        // Cloud disk visible: the layout depends on whether any other card is visible.
        if (isShow) {
            // With other cards present, both cards stay in the single row: cloud disk spans to the
            // bottom and private safe starts at the top.
            if (otgVisible || sdVisible || dfmVisible || remoteDeviceVisible) {
                constraintSet.connect(
                    R.id.cloud_disk_storage,
                    ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM,
                    0.dpToPx()
                )

                constraintSet.connect(
                    R.id.private_safe,
                    ConstraintSet.TOP,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.TOP,
                    0.dpToPx()
                )

                constraintSet.connect(
                    R.id.cloud_disk_storage,
                    ConstraintSet.END,
                    R.id.private_safe,
                    ConstraintSet.START,
                    0.dpToPx()
                )

                // Without private safe, cloud disk's end moves to the parent end 16dp in,
                // replacing the link to private_safe just made.
                if (!pvtSpaceVisible) {
                    constraintSet.connect(
                        R.id.cloud_disk_storage,
                        ConstraintSet.END,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.END,
                        16.dpToPx()
                    )
                } else {
                    // With private safe, it starts 8dp after cloud disk's end.
                    constraintSet.connect(
                        R.id.private_safe,
                        ConstraintSet.START,
                        R.id.cloud_disk_storage,
                        ConstraintSet.END,
                        8.dpToPx()
                    )
                }
            } else {
                // No other cards: when private safe is visible, it is stacked below cloud disk
                // with an 8dp gap.
                if (pvtSpaceVisible) {
                    constraintSet.connect(
                        R.id.cloud_disk_storage,
                        ConstraintSet.BOTTOM,
                        R.id.private_safe,
                        ConstraintSet.TOP,
                        0.dpToPx()
                    )

                    constraintSet.connect(
                        R.id.private_safe,
                        ConstraintSet.TOP,
                        R.id.cloud_disk_storage,
                        ConstraintSet.BOTTOM,
                        8.dpToPx()
                    )

                    constraintSet.connect(
                        R.id.cloud_disk_storage,
                        ConstraintSet.END,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.END,
                        16.dpToPx()
                    )

                    // Aligns private safe's start with cloud disk's start, so the stacked cards
                    // line up horizontally.
                    constraintSet.connect(
                        R.id.private_safe,
                        ConstraintSet.START,
                        R.id.cloud_disk_storage,
                        ConstraintSet.START,
                        0.dpToPx()
                    )
                } else {
                    // Cloud disk alone fills the height and is anchored to the parent end 16dp in.
                    constraintSet.connect(
                        R.id.cloud_disk_storage,
                        ConstraintSet.BOTTOM,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.BOTTOM,
                        0.dpToPx()
                    )

                    constraintSet.connect(
                        R.id.cloud_disk_storage,
                        ConstraintSet.END,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.END,
                        16.dpToPx()
                    )
                }
            }
        } else {
            // Cloud disk hidden: private safe follows the last visible card 8dp after it, and that
            // card's end links back to private safe's start. OTG is used only when it is the sole
            // visible card.
            if (otgVisible && !sdVisible && !dfmVisible && !remoteDeviceVisible) {
                constraintSet.connect(
                    R.id.private_safe, ConstraintSet.START, R.id.otg_storage,
                    ConstraintSet.END, 8.dpToPx()
                )
                constraintSet.connect(
                    R.id.otg_storage, ConstraintSet.END, R.id.private_safe,
                    ConstraintSet.START, 0.dpToPx()
                )
            } else if (sdVisible && !dfmVisible && !remoteDeviceVisible) {
                // 有 SD 卡，没有 DFM 和远端设备
                constraintSet.connect(
                    R.id.otg_storage, ConstraintSet.END, R.id.sd_card_storage,
                    ConstraintSet.START, 0.dpToPx()
                )
                // SD card case: private safe follows the SD card, and the SD card's end is chained
                // to private safe.
                constraintSet.connect(
                    R.id.private_safe, ConstraintSet.START, R.id.sd_card_storage,
                    ConstraintSet.END, 8.dpToPx()
                )
                constraintSet.connect(
                    R.id.sd_card_storage, ConstraintSet.END, R.id.private_safe,
                    ConstraintSet.START, 0.dpToPx()
                )
            } else if (dfmVisible && !remoteDeviceVisible) {
                // 有 DFM，没有远端设备
                constraintSet.connect(
                    R.id.otg_storage, ConstraintSet.END, R.id.sd_card_storage,
                    ConstraintSet.START, 0.dpToPx()
                )
                constraintSet.connect(
                    R.id.sd_card_storage, ConstraintSet.END, R.id.dfm_storage,
                    ConstraintSet.START, 0.dpToPx()
                )
                // DFM case: the chain runs OTG, SD card, DFM, private safe.
                constraintSet.connect(
                    R.id.dfm_storage, ConstraintSet.END, R.id.private_safe,
                    ConstraintSet.START, 0.dpToPx()
                )
                constraintSet.connect(
                    R.id.private_safe, ConstraintSet.START, R.id.dfm_storage,
                    ConstraintSet.END, 8.dpToPx()
                )
            } else {
                // 其它情况，私密空间接在远端设备之后
                constraintSet.connect(
                    R.id.otg_storage, ConstraintSet.END, R.id.sd_card_storage,
                    ConstraintSet.START, 0.dpToPx()
                )
                constraintSet.connect(
                    R.id.sd_card_storage, ConstraintSet.END, R.id.dfm_storage,
                    ConstraintSet.START, 0.dpToPx()
                )
                constraintSet.connect(
                    R.id.dfm_storage, ConstraintSet.END, R.id.remote_device,
                    ConstraintSet.START, 0.dpToPx()
                )
                // Fallback: the chain runs through remote_device to private safe. This is also
                // used when none of the four cards is visible.
                constraintSet.connect(
                    R.id.remote_device, ConstraintSet.END, R.id.private_safe,
                    ConstraintSet.START, 0.dpToPx()
                )
                constraintSet.connect(
                    R.id.private_safe, ConstraintSet.START, R.id.remote_device,
                    ConstraintSet.END, 8.dpToPx()
                )
            }
            // In every cloud-disk-hidden case, private safe is pinned to the parent top.
            constraintSet.connect(
                R.id.private_safe,
                ConstraintSet.TOP,
                ConstraintSet.PARENT_ID,
                ConstraintSet.TOP,
                0.dpToPx()
            )
        }
    }

    /**
     * Returns minValue when the value is below it. For example, 63f becomes 80f and 110.25f stays
     * unchanged.
     */
    private fun Float.coerceAtLeast(minValue: Float): Float {
        return if (this < minValue) minValue else this
    }

    /**
     * Uses the system display density, not the density of any view. It rounds by adding 0.5 before
     * truncating, so 16 at density 2.75 gives 44.5, which becomes 44px.
     */
    private fun Int.dpToPx(): Int {
        return (this * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
    }

    companion object {
        private const val TAG = "StorageLayoutCompatHelper"
        /**
         * Screen width threshold and reference width for the narrow-screen weight scaling in
         * adjustDalneTiaWeight.
         */
        private const val DEFAULT_WIDTH = 360f
    }
}
