/*
 * Base activity that, on API 35 and above, draws content behind the system bars and passes bottom
 * inset padding on to subclasses. It also swaps in zoom-window transitions when it opens or
 * finishes screens. In onCreate it enables edge-to-edge through WindowEdgeHelper and registers
 * itself as the PaddingListener on the content view. The helper then calls onPaddingBottomUpdate,
 * which stores both values and runs the onPaddingUpdated hook. onDestroy detaches that listener
 * again, and subclasses opt out of the inset handling by overriding shouldSkipEdgeToEdge.
 */
package com.velvatra.common.base.edge

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.velvatra.common.AnimResourceIds
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.velvatra.common.utils.Logger2
import ui.edge.PaddingListener
import ui.edge.WindowEdgeHelper

/**
 * @Desc 可以适配全面屏的Activity
 */
open class EdgeToEdgeActivity : AppCompatActivity(), PaddingListener {

    private var paddingBottom = 0
    /**
     * The JvmName renames keep the generated property accessors from clashing on the JVM with the
     * explicit getNavPaddingBottom function below.
     */
    @get:JvmName("navPaddingBottomOf")
    @set:JvmName("navPaddingBottomTo")
    var navPaddingBottom = 0

    override fun startActivity(intent: Intent) {
        super.startActivity(intent)
        if (UIConfigMonitor.isZoomWindowShowing()) {
            // This runs after super.startActivity so the zoom animations replace the transition
            // just queued; without a zoom window the default transition stays.
            overridePendingTransition(
                AnimResourceIds.coui_open_slide_enter_zoom,
                AnimResourceIds.coui_open_slide_exit_zoom
            )
        }
    }

    override fun startActivity(intent: Intent, options: Bundle?) {
        super.startActivity(intent, options)
        if (UIConfigMonitor.isZoomWindowShowing()) {
            overridePendingTransition(
                AnimResourceIds.coui_open_slide_enter_zoom,
                AnimResourceIds.coui_open_slide_exit_zoom
            )
        }
    }

    /**
     * 是否跳过PaddingListener相关，实现沉浸式
     * @return true or false
     */
    open fun shouldSkipEdgeToEdge(): Boolean {
        return false
    }

    /**
     * Both values are stored before onPaddingUpdated runs, so an override already reads the new
     * navPaddingBottom.
     */
    override fun onPaddingBottomUpdate(paddingBottom: Int, navPaddingBottom: Int) {
        Logger2.d(TAG, "update padding paddingBottom = $paddingBottom, navPaddingBottom = $navPaddingBottom")
        this.paddingBottom = paddingBottom
        this.navPaddingBottom = navPaddingBottom
        onPaddingUpdated()
    }

    fun getNavPaddingBottom(): Int {
        return navPaddingBottom
    }

    fun setPaddingBottom(paddingBottom: Int) {
        this.paddingBottom = paddingBottom
    }

    open fun onPaddingUpdated() {}

    override fun finish() {
        super.finish()
        if (UIConfigMonitor.isZoomWindowShowing()) {
            overridePendingTransition(
                AnimResourceIds.coui_close_slide_enter_zoom,
                AnimResourceIds.coui_close_slide_exit_zoom
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 仅在API 35及以上处理全面屏适配
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return
        }

        if (!shouldSkipEdgeToEdge()) {
            WindowEdgeHelper.applyEdgeToEdge(window)
            WindowEdgeHelper.setAppearanceLightBars(window, !WindowEdgeHelper.isNightMode(this))

            val contentView = findViewById<View>(android.R.id.content)
            contentView?.let {
                WindowEdgeHelper.setBottomPaddingListener(it, this)
            }
        }
        // On API 35 and above, cutout mode is enabled even when shouldSkipEdgeToEdge returns true.
        WindowEdgeHelper.enableCutoutMode(window)
    }

    override fun onDestroy() {
        super.onDestroy()
        val contentView = findViewById<View>(android.R.id.content)
        contentView?.let {
            WindowEdgeHelper.clearInsetsListener(it)
        }
    }

    companion object {
        private const val TAG = "EdgeToEdgeActivity"
    }
}
