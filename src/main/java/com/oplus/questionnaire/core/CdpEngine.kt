/*
 * Loads a cached space entry, builds a card or banner view for it, and routes the user's clicks to
 * link handling, exposure counting and statistics. loadCachedSpace collects SpaceCache's flow
 * through SpaceDataCollector, which stores the entity and its converted ContentInfo on the engine.
 * It then either reports that no space exists or calls initSpaceView. Click handlers record the
 * operation on the IO dispatcher, then switch to Main for listener callbacks and link dispatch,
 * which read the shared contentInfo field. The observer registered in init is undone by
 * unregisterUpdateObserver, and clearCallback stops calls made through the engine's callback
 * field.
 */
package com.oplus.questionnaire.core

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import feedback.card.BannerView
import feedback.card.CardCallback
import feedback.card.CardView2
import com.customer.feedback.sdk.R
import com.oplus.questionnaire.CdpH5Activity
import com.oplus.questionnaire.QuestionnaireMarker
import com.oplus.questionnaire.data.AppDatabase
import com.oplus.questionnaire.data.SpaceDataEntityWrapper
import com.oplus.questionnaire.data.bean.ContentInfo
import com.oplus.questionnaire.data.constant.DataSource
import com.oplus.questionnaire.data.entity.IgnoredRecord
import com.oplus.questionnaire.data.entity.SpaceDataEntity
import com.oplus.questionnaire.data.update.UpdateModel
import com.oplus.questionnaire.utils.AntiFatigueUtils
import com.oplus.questionnaire.utils.StatisticsUtils
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.DarkModeUtils
import com.velvatra.common.utils.Logger2
import questionnaire.ui.QuestionnaireView

class CdpEngine(
    context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private var callback: SpaceUpdateListener?,
    private val coroutineScope: CoroutineScope
) {

    private val appContext = context
    /**
     * spaceData and contentInfo are always written together by SpaceDataCollector; the link
     * helpers read contentInfo from here, not from the data argument they receive.
     */
    private var spaceData: SpaceDataEntity? = null
    private var contentInfo: ContentInfo? = null
    private var spaceView: QuestionnaireView? = null
    private var updateObserver: UpdateObserver? = null

    init {
        // An observer exists only when a callback was given at construction, and it keeps that
        // listener even after clearCallback.
        updateObserver = callback?.let { UpdateObserver(it) }
        // Tied to lifecycleOwner, so LiveData drops the observer once the owner is destroyed.
        updateObserver?.let { SpaceCache.updateLiveData.observe(lifecycleOwner, it) }
    }

    interface SpaceUpdateListener {
        fun onUpdate(model: UpdateModel?)
        fun onSpaceReady(
            spaceView: QuestionnaireView?,
            dataSource: DataSource?,
            data: SpaceDataEntity?
        )
    }

    class UpdateObserver(private val callback: SpaceUpdateListener?) :
        Observer<UpdateModel?> {
        /**
         * Null models are dropped; only non-null ones reach the listener.
         */
        override fun onChanged(t: UpdateModel?) {
            Logger2.d(TAG, "收到view更新回调：$t")
            t?.let { callback?.onUpdate(it) }
        }
    }

    /**
     * Holds the listener passed to initSpaceView rather than reading engine.callback, so
     * clearCallback does not silence it; spaceView and spaceData are read at call time. On cancel
     * the view is reported as null but the data is still sent.
     */
    private class SpaceActionListener(
        private val listener: SpaceUpdateListener?,
        private val engine: CdpEngine,
        private val source: DataSource?
    ) : CardCallback {
        override fun onSuccess() {
            listener?.onSpaceReady(engine.spaceView, source, engine.spaceData)
        }

        override fun onCancel() {
            listener?.onSpaceReady(null, source, engine.spaceData)
        }
    }

    private class SpaceDataCollector(
        private val engine: CdpEngine,
        private val listener: QuestionnaireMarker?
    ) : FlowCollector<SpaceDataEntityWrapper?> {
        /**
         * Each emission overwrites the engine's state. A null wrapper, or an entity whose
         * convertContent returns null, leads to onSpaceReady(null, source, null) and no view is
         * built.
         */
        override suspend fun emit(it: SpaceDataEntityWrapper?) {
            engine.spaceData = it?.spaceDataEntity
            engine.contentInfo = engine.spaceData?.convertContent()
            if (engine.spaceData == null || engine.contentInfo == null)
                engine.callback?.onSpaceReady(null, it?.dataSource, null)
            else
                engine.initSpaceView(engine.callback, it?.dataSource)
        }
    }

    // Falls back to the zh-CN text when the current locale has none.
    fun TextView?.setLocalizedText(map: Map<String, String>?) {
        if (this == null) return

        // The key has the form language-country, such as "en-US"; a locale without a country
        // yields "en-", which only matches a key written that way.
        val currentLang = Locale.getDefault()?.let { "${it.language}-${it.country}" } ?: ""

        // An empty entry for the current locale also falls back to zh-CN; if that key is missing
        // too, the text is set to null.
        val text = map?.get(currentLang)?.takeIf { it.isNotEmpty() }
            ?: map?.get("zh-CN")

        setText(text)
    }

    /**
     * toString on a nullable value gives the string "null" for type and materialType when data is
     * null, while serviceId stays a real null.
     */
    private fun buildExposureParams(data: SpaceDataEntity?) = mapOf(
        "type" to data?.contentTypeId.toString(),
        "serviceId" to data?.serviceId?.toString(),
        "materialType" to data?.spaceType.toString()
    )

    /**
     * Over the limit only when strictly greater: with a maximum of 3, a count of 3 passes and 4 is
     * over.
     */
    private fun isOverExposureLimit(data: SpaceDataEntity?): Boolean {
        if (data == null) return false
        AntiFatigueUtils.getExposureSumTime(appContext, data.serviceId).let {
            if (it > data.antifatigueExposureMax) {
                Logger2.d(
                    TAG,
                    "超过曝光限制，当前已经曝光次数" +
                            "$it,最大可曝光次数${data.antifatigueExposureMax}"
                )
                return true
            }
        }
        return false
    }

    private fun getLinkTitleText(contentInfo: ContentInfo?): String {
        return contentInfo?.linkTitle?.get("text") ?: ""
    }

    /**
     * Any exception from parsing the URL or starting the activity, for example when no app handles
     * the intent, falls back to opening bakLinkUrl in the H5 page.
     */
    private fun jumpToDeepLink(context: Context, data: SpaceDataEntity?) {
        try {
            Logger2.d(TAG, "jumpToDP url -> ${contentInfo?.linkUrl}")
            val uri = Uri.parse(contentInfo?.linkUrl)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // NEW_TASK is required when starting an activity from a non-Activity context such as
            // the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            Logger2.w(TAG, "jump to dp failed: + ${e.message},jump to backup url -> ${contentInfo?.bakLinkUrl}")
            openH5Page(context, data, contentInfo?.bakLinkUrl)
        }
    }

    private fun jumpToLinkUrl(context: Context, data: SpaceDataEntity?) {
        openH5Page(context, data, contentInfo?.linkUrl)
    }

    /**
     * Nothing is started without a network connection; a short toast is shown instead.
     */
    private fun openH5Page(
        context: Context,
        data: SpaceDataEntity?,
        url: String?
    ) {
        if (DarkModeUtils.isNetworkConnected(context)) {
            val intent = Intent(context, CdpH5Activity::class.java).apply {
                putExtra(
                    "url",
                    url
                )
                putExtra("id", data?.serviceId)
                putExtra("content_type", data?.contentTypeId)
                // The title is the linkTitle entry under "text", or empty when it is absent.
                putExtra("title", getLinkTitleText(contentInfo))
                putExtra("is_has_title_bar", contentInfo?.isContainTitle)
            }
            context.startActivity(intent)
        } else {
            Toast.makeText(
                context,
                context.resources.getText(R.string.no_internet_connection),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Type 1 opens linkUrl in the H5 activity, types 2 and 3 both try the deep link with the
     * backup URL, and any other value, including null, is only logged.
     */
    private fun dispatchLinkType(context: Context, data: SpaceDataEntity?) {
        val linkType = contentInfo?.linkType

        when (linkType) {
            LINK_TYPE_H5 -> jumpToLinkUrl(context, data)
            LINK_TYPE_DP -> jumpToDeepLink(context, data)
            LINK_TYPE_NORMAL -> {
                Logger2.i(TAG, "jump instant -> $linkType")
                jumpToDeepLink(context, data)
            }

            else -> Logger2.w(TAG, "unsupported link type -> $linkType")
        }
    }

    /**
     * The exposure is counted even when over the limit; only the statistics event is suppressed.
     */
    fun reportExposure() {
        AntiFatigueUtils.incrementExposureSumTime(appContext, spaceData?.serviceId)
        if (isOverExposureLimit(spaceData).not()) {
            StatisticsUtils.logEvent(appContext, "operation_card_exposure", buildExposureParams(spaceData))
        }
    }

    /**
     * Goes through the current callback field, so nothing is delivered after clearCallback.
     */
    private fun notifyUpdate(msg: String) {
        callback?.onUpdate(UpdateModel(null, msg, 2))
    }

    fun performIgnoreClick(context: Context, data: SpaceDataEntity?) {
        Logger2.i(TAG, "updateCardLayoutByUiData -> click ignore")
        // Database and preference writes run off the main thread; the listener is notified back on
        // Main.
        coroutineScope.launch(Dispatchers.IO) {
            val currentTime = System.currentTimeMillis()
            var serviceId = data?.serviceId
            // The ignored record is only written when a serviceId exists; the user operation is
            // still recorded, with -1 as the id.
            if (serviceId != null) {
                AppDatabase.db.ignoredServiceDao().insertIgnoredService(
                    IgnoredRecord(
                        serviceId = serviceId, timestamp = System.currentTimeMillis()
                    )
                )
            }
            Logger2.d(TAG, "delete ~~~~~~~~~~~~~~~~~~~~~~ 3")
            // The fourth argument is 0 here and 1 in performJumpClick, which is how the two clicks
            // differ in the recorded operation.
            AntiFatigueUtils.insertUerOperation(
                context,
                data?.serviceId ?: -1,
                data?.contentTypeId ?: 0,
                0,
                AntiFatigueUtils.getLastUserOperation(context),
                AntiFatigueUtils.getLastContentTypeId(context),
                currentTime
            )
            StatisticsUtils.logEvent(context, "operation_card_click_close", buildExposureParams(data))
            withContext(Dispatchers.Main) {
                notifyUpdate(msg = "点击忽略按钮")
            }
        }
    }

    fun performJumpClick(context: Context, data: SpaceDataEntity?) {
        Logger2.i(TAG, "updateCardLayoutByUiData -> click DoAction")
        coroutineScope.launch(Dispatchers.IO) {
            AntiFatigueUtils.insertUerOperation(
                context,
                data?.serviceId ?: -1,
                data?.contentTypeId ?: 0,
                1,
                AntiFatigueUtils.getLastUserOperation(context),
                AntiFatigueUtils.getLastContentTypeId(context),
                System.currentTimeMillis()
            )
            StatisticsUtils.logEvent(
                context,
                "operation_card_click_participate",
                buildExposureParams(data)
            )
            // Link dispatch starts activities or shows a toast, so it runs on Main after the
            // bookkeeping.
            withContext(Dispatchers.Main) {
                dispatchLinkType(context, data)
            }
        }
    }

    fun releaseSpaceView() {
        // Only dismisses the view; the reference and data stay, so show can be reached again only
        // through initSpaceView.
        spaceView?.dismiss()
    }

    fun clearCallback() {
        callback = null
    }

    fun unregisterUpdateObserver() {
        updateObserver?.let { SpaceCache.updateLiveData.removeObserver(it) }
        // Clearing the field makes a second call a no-op.
        updateObserver = null
    }

    private fun initSpaceView(callback: SpaceUpdateListener?, source: DataSource?) {
        // A null spaceType becomes "" and, like any other unknown type, creates no new view.
        when (spaceData?.spaceType ?: "") {
            "card" -> {
                Logger2.d(TAG, "init card")
                spaceView = CardView2(appContext, this)
            }
            "banner" -> {
                Logger2.d(TAG, "init banner")
                spaceView = BannerView(appContext, this)
            }
            else -> Logger2.i(TAG, "init nothing")
        }

        // Binding comes before show, so the listener is attached before the view receives its
        // data.
        spaceView?.bind(SpaceActionListener(callback, this,source))
        spaceView?.show(spaceData)
    }

    fun loadCachedSpace(listener: QuestionnaireMarker?) {
        // Runs in the supplied scope until the flow completes or the scope is cancelled; each
        // emitted value rebuilds the engine's state.
        coroutineScope.launch {
            SpaceCache.cachedSpaceFlow()
                .collect(SpaceDataCollector(this@CdpEngine, listener))
        }
    }

    companion object {
        private const val TAG = "CdpSpaceService"
        private const val LINK_TYPE_H5 = 1
        private const val LINK_TYPE_DP = 2
        private const val LINK_TYPE_NORMAL = 3
    }
}
