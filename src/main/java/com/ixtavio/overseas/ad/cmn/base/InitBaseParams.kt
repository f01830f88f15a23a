/*
 * Collects SDK start-up settings through a chained builder and keeps them in an
 * immutable-plus-mutable holder. A concrete subclass of BaseBuilder is filled by setter calls,
 * then handed to a concrete subclass of InitBaseParams. That constructor reads every builder
 * getter once. Identity values such as system id, channel, app id, brand, region and active time
 * stay fixed after that. Logos, tracing, delegates, the WebView optimize type and the skip list
 * can still be replaced through the holder's own setters.
 */
package com.ixtavio.overseas.ad.cmn.base

import android.content.Context
import com.ixtavio.ad.overseas.base.delegate.LogDelegate
import com.ixtavio.overseas.ad.api.delegate.IActionDelegate
import com.ixtavio.overseas.ad.api.delegate.IImageDelegate

/**
 * Property initializers run in declaration order inside this constructor, each reading the builder
 * once, so the builder must be fully configured before a subclass constructor calls this one.
 */
abstract class InitBaseParams(builder: BaseBuilder) {

    private val context = builder.getContext()

    /**
     * systemId, channel, appId, brand, region and activeTime are val with no setter here, so they
     * are fixed at construction; the var fields below can be replaced later.
     */
    private val systemId = builder.getSystemId()

    private val channel = builder.getChannel()

    private val appId = builder.getAppId()

    private var roundLogo = builder.getRoundLogo()

    private var topLogo = builder.getTopLogo()

    private var bottomLogo = builder.getBottomLogo()

    private val brand = builder.getBrand()

    private val region = builder.getRegion()

    private val activeTime = builder.getActiveTime()

    private var enableTrace = builder.getEnableTrace()

    private var actionDelegate = builder.getActionDelegate()

    private var logDelegate = builder.getLogDelegate()

    private var imageDelegate = builder.getImageDelegate()

    private var webViewOptimizeType = builder.getWebViewOptimizeType()

    /**
     * This is the same ArrayList instance the builder held, so edits made to that list after
     * construction show up here too.
     */
    private var skipInitChannelList = builder.getSkipInitChannelList()

    abstract class BaseBuilder(context: Context) {

        private var context: Context = context

        // String fields start as null, but their setters turn null into an empty string, so a
        // getter returns null only when its setter was never called.
        private var systemId: String? = null

        private var channel: String? = null

        private var appId: String? = null

        // Logos start at 0 and their setters turn null back into 0, so a builder logo getter never
        // returns null.
        private var roundLogo: Int? = 0

        private var topLogo: Int? = 0

        private var bottomLogo: Int? = 0

        private var brand: String? = null

        private var region: String? = null

        private var activeTime: Long = 0

        private var enableTrace: Boolean = false

        private var actionDelegate: IActionDelegate? = null

        private var logDelegate: LogDelegate? = null

        private var imageDelegate: IImageDelegate? = null

        private var webViewOptimizeType = WebViewOptimizeType.OPTIMIZE_TYPE_NONE

        private var skipInitChannelList: ArrayList<Int>? = null


        // Returns Unit rather than the builder, so unlike the other setters it cannot be chained.
        fun setContext(context: Context) {
            this.context = context
        }

        // Example: setSystemId(null) makes getSystemId() return an empty string, while never
        // calling it leaves getSystemId() returning null.
        fun setSystemId(systemId: String?): BaseBuilder {
            this.systemId = systemId ?: ""
            return this
        }

        fun setChannel(channel: String?): BaseBuilder {
            this.channel = channel ?: ""
            return this
        }


        fun setAppId(appId: String?): BaseBuilder {
            this.appId = appId ?: ""
            return this
        }


        fun setOpenScreenRoundLogo(roundLogo: Int?): BaseBuilder {
            this.roundLogo = roundLogo ?: 0
            return this
        }

        fun setOpenScreenBottomLogo(bottomLogo: Int?): BaseBuilder {
            this.bottomLogo = bottomLogo ?: 0
            return this
        }


        fun setOpenScreenTopLogo(topLogo: Int?): BaseBuilder {
            this.topLogo = topLogo ?: 0
            return this
        }


        fun setBrand(brand: String?): BaseBuilder {
            this.brand = brand ?: ""
            return this
        }

        fun setRegion(region: String?): BaseBuilder {
            this.region = region ?: ""
            return this
        }

        // A null time is stored as 0, which is also the default when this is never called.
        fun setActiveTime(activeTime: Long?): BaseBuilder {
            this.activeTime = activeTime ?: 0
            return this
        }

        fun enableTrace(enableTrace: Boolean?): BaseBuilder {
            this.enableTrace = enableTrace ?: false
            return this
        }

        fun setActionDelegate(actionDelegate: IActionDelegate?): BaseBuilder {
            this.actionDelegate = actionDelegate
            return this
        }

        fun setLogDelegate(logDelegate: LogDelegate?): BaseBuilder {
            this.logDelegate = logDelegate
            return this
        }

        fun setImageDelegate(imageDelegate: IImageDelegate?): BaseBuilder {
            this.imageDelegate = imageDelegate
            return this
        }

        // Stores whichever type is passed; OPTIMIZE_TYPE_NONE stays in effect if this is never
        // called.
        fun openWebViewOptimize(openWebViewOptimize: WebViewOptimizeType): BaseBuilder {
            this.webViewOptimizeType = openWebViewOptimize
            return this
        }

        // Takes a non-null list and keeps a reference to it, so the list can only be cleared to
        // null through the holder's setSkipInitChannelList.
        fun setSkipInitChannel(skipInitChannelList: ArrayList<Int>): BaseBuilder {
            this.skipInitChannelList = skipInitChannelList
            return this
        }

        fun getContext() = context

        fun getSystemId() = systemId

        fun getChannel() = channel

        fun getAppId() = appId

        fun getRoundLogo() = roundLogo

        fun getTopLogo() = topLogo

        fun getBottomLogo() = bottomLogo

        fun getBrand() = brand

        fun getRegion() = region

        fun getActiveTime() = activeTime

        fun getEnableTrace() = enableTrace

        fun getActionDelegate() = actionDelegate

        fun getLogDelegate() = logDelegate

        fun getImageDelegate() = imageDelegate

        fun getWebViewOptimizeType() = webViewOptimizeType

        fun getSkipInitChannelList() = skipInitChannelList

    }

    fun getContext() = context

    fun getSystemId() = systemId

    fun getChannel() = channel

    fun getAppId() = appId

    fun getRoundLogo() = roundLogo

    fun getTopLogo() = topLogo

    fun getBottomLogo() = bottomLogo

    fun getBrand() = brand

    fun getRegion() = region

    fun getActiveTime() = activeTime

    fun getActionDelegate() = actionDelegate

    fun getLogDelegate() = logDelegate

    fun getImageDelegate() = imageDelegate

    fun getEnableTrace() = enableTrace

    fun getWebViewOptimizeType() = webViewOptimizeType

    fun getSkipInitChannelList() = skipInitChannelList

    /**
     * Unlike the builder's logo setters, this stores null as is, so getTopLogo() can return null
     * after this call; the bottom and round logo setters behave the same way.
     */
    fun setTopLogo(topLogo: Int?) {
        this.topLogo = topLogo
    }

    fun setBottomLogo(bottomLogo: Int?) {
        this.bottomLogo = bottomLogo
    }

    fun setRoundLogo(roundLogo: Int?) {
        this.roundLogo = roundLogo
    }

    fun setEnableTrace(enableTrace: Boolean) {
        this.enableTrace = enableTrace
    }

    fun setActionDelegate(actionDelegate: IActionDelegate?) {
        this.actionDelegate = actionDelegate
    }

    fun setLogDelegate(logDelegate: LogDelegate?) {
        this.logDelegate = logDelegate
    }

    fun setImageDelegate(imageDelegate: IImageDelegate?) {
        this.imageDelegate = imageDelegate
    }

    fun setWebViewOptimizeType(webViewOptimizeType: WebViewOptimizeType) {
        this.webViewOptimizeType = webViewOptimizeType
    }

    /**
     * Accepts null, which clears a list that was set through the builder.
     */
    fun setSkipInitChannelList(skipInitChannelList: ArrayList<Int>?) {
        this.skipInitChannelList = skipInitChannelList
    }

    /**
     * Includes every field, among them the context and each delegate through their own toString,
     * so the output is only as readable as those objects make it.
     */
    override fun toString(): String {
        return "InitBaseParams(context=$context, systemId=$systemId, channel=$channel, appId=$appId, roundLogo=$roundLogo" +
                ",topLogo=$topLogo,bottomLogo=$bottomLogo,brand=$brand, region=$region, activeTime=$activeTime, enableTrace=$enableTrace, actionDelegate=$actionDelegate, " +
                "logDelegate=$logDelegate, imageDelegate=$imageDelegate, webViewOptimizeType=$webViewOptimizeType, skipInitChannelList=$skipInitChannelList)"
    }


    /**
     * The builder starts with OPTIMIZE_TYPE_NONE; this holder only stores the chosen constant.
     */
    enum class WebViewOptimizeType {
        OPTIMIZE_TYPE_NONE,

        OPTIMIZE_TYPE_ONLY_PROVIDER,

        OPTIMIZE_TYPE_NORMAL,

        OPTIMIZE_TYPE_REFLECT
    }

}
