/*
 * Builds and runs cloud-configuration controllers, keeping one live controller per instance key in
 * a shared map of weak references so that repeated builds with the same key return the existing
 * object. Builder checks the product id, creates the logger, chooses the default initializer,
 * statistic, retry and network services, constructs the controller, registers those services, and
 * only then starts loading. Loading runs the registered initializer, the exception tracker and the
 * retry policy, checks local configs through DataSourceManager, then tries a network update and
 * sets the initialized flag. Proxies built by ProxyManager pick call adapters and converters by
 * scanning ordered factory lists, and each module's snapshot cache is created once, kept by module
 * id, and told when its trace becomes loaded or updated.
 */
package com.oplus.nearx.cloudconfig

import android.content.Context

import com.oplus.common.LogLevel
import com.oplus.nearx.cloudconfig.api.AreaCode
import com.oplus.nearx.cloudconfig.api.ConfigHost
import com.oplus.nearx.cloudconfig.api.ConfigInitializer
import com.oplus.nearx.cloudconfig.api.ConfigSource
import com.oplus.nearx.cloudconfig.api.EmptyStatisticHandler
import com.oplus.nearx.cloudconfig.api.ExceptionHandler
import com.oplus.nearx.cloudconfig.api.LogUtil
import com.oplus.nearx.cloudconfig.api.Logger
import com.oplus.nearx.cloudconfig.api.OPlusStatisticHandler
import com.oplus.nearx.cloudconfig.api.ServiceFilter
import com.oplus.nearx.cloudconfig.api.SnapshotCache
import com.oplus.nearx.cloudconfig.api.StatisticHandler
import com.oplus.nearx.cloudconfig.bean.ConfigStates
import com.oplus.nearx.cloudconfig.bean.ConfigTrace
import com.oplus.nearx.cloudconfig.datasource.DataSourceManager
import com.oplus.nearx.cloudconfig.datasource.DirConfig
import com.oplus.nearx.cloudconfig.device.DeviceInfo
import com.oplus.nearx.cloudconfig.device.DeviceParams
import com.oplus.nearx.cloudconfig.device.InstanceKey
import com.oplus.nearx.cloudconfig.device.createDeviceInfo
import com.oplus.nearx.cloudconfig.impl.AdapterDefaults
import com.oplus.nearx.cloudconfig.impl.ConverterDefaults
import com.oplus.nearx.cloudconfig.impl.DebugConfigInitializer
import com.oplus.nearx.cloudconfig.observable.Scheduler
import com.oplus.nearx.cloudconfig.proxy.ParameterHandler
import com.oplus.nearx.cloudconfig.proxy.ProxyManager
import com.oplus.nearx.cloudconfig.receiver.NetStateReceiver
import com.oplus.nearx.cloudconfig.stat.StatContext
import com.oplus.nearx.net.DefaultHttpClient
import com.oplus.nearx.net.IHttpClient
import com.oplus.nearx.net.INetworkCallback

import host.DefaultConfigInitializer
import logging.SdkLogger
import retry.DefaultRetryPolicy
import retry.IRetryPolicy
import tracker.ExceptionTracker
import tracker.FallbackExceptionTracker
import util.AppUtil
import util.GlobalLog

import java.io.IOException
import java.lang.annotation.Annotation
import java.lang.ref.WeakReference
import java.lang.reflect.Method
import java.lang.reflect.Type
import java.util.ArrayList
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * @Description 控制功能的类
 */
class CloudConfigCtrl private constructor(
    val context: Context,
    private val apiEnv: Env,
    val mLogger: SdkLogger,
    updateInterval: Int,
    private val dataProviderFactory: SnapshotCache.Factory<*>,
    private val entityConverterFactory: Logger.Builder,
    private val entityAdaptFactories: CopyOnWriteArrayList<LogUtil.Adapter>,
    private val localConfigs: MutableList<ConfigSource>,
    private val classes: List<Class<*>>,
    private val productId: String,
    versionName: String,
    private val mDeviceSource: DeviceInfo,
    private val fireUntilFetched: Boolean,
    private val netStateEnabled: Boolean,
    dirConfigPath: String
) : ExceptionHandler, ConfigHost {

  /**
   * Values are weak references, so a controller the app no longer holds can be collected; build
   * checks both the map entry and its referent before reusing one.
   */
  companion object {
    val ccMap: ConcurrentHashMap<InstanceKey, WeakReference<CloudConfigCtrl>> by lazy { ConcurrentHashMap<InstanceKey, WeakReference<CloudConfigCtrl>>() }
    val initFlag = AtomicBoolean(false)
  }

  /**
   * Starts with a single default factory; findConverter scans this list in order, so the first
   * factory that returns a non-null result wins.
   */
  private val entityConverterFactories: MutableList<Logger.Factory> =
      mutableListOf(ConverterDefaults.defaultFactory())
  private val proxyManager: ProxyManager = ProxyManager(this)
  private val mServiceRegistry: ServiceRegistry = ServiceRegistry()
  /**
   * Keyed by module id; newEntityProvider returns the stored provider unless forceNew is set, in
   * which case a new provider replaces the entry.
   */
  private val dataProviderCache = ConcurrentHashMap<String, SnapshotCache<*>>()
  /**
   * Receives the device info as its toString() text, together with the environment, product id,
   * version and directory path.
   */
  private val dirConfig = DirConfig(
      context, apiEnv, productId, versionName, mDeviceSource.toString(),
      mLogger, netStateEnabled, dirConfigPath
  )
  private val dataSourceManager = DataSourceManager.create(
      this,
      productId,
      updateInterval,
      dirConfig,
      mDeviceSource
  )

  /**
   * Set in init's local-config callback, either before onFinished when fireUntilFetched is false
   * or after the first network attempt; until then checkUpdateFor does nothing and
   * newEntityProvider skips its update request.
   */
  private val initialized = AtomicBoolean(false)


  /**
   * Epoch milliseconds of the last successful update; 0 means none yet, so the first cooldown
   * check passes, and failed updates leave it unchanged so they don't start the cooldown.
   */
  private var lastUpdateTime: Long = 0


  override fun checkUpdate(): Boolean {
    return checkUpdate(false)
  }


  /**
   * Network availability is checked first; force only bypasses the 120-second cooldown in
   * shouldCheckUpdate, never the network check.
   */
  fun checkUpdate(force: Boolean): Boolean {
    return if (networkAvailable() && shouldCheckUpdate(force)) {
      updateConfigs()
    } else {
      false
    }
  }

  /**
   * Calling this directly skips both the network check and the cooldown; the timestamp moves only
   * when checkConfigsUpdate reports true.
   */
  fun updateConfigs(configs: List<String> = CopyOnWriteArrayList()): Boolean {
    return dataSourceManager.checkConfigsUpdate(context, configs)
        .also {
          if (it) {
            lastUpdateTime = System.currentTimeMillis()
          }
        }
  }


  /**
   * Example: lastUpdateTime 1,000,000 and now 1,100,000 gives 100,000 ≤ 120,000, so a non-forced
   * call logs a warning and returns false; at 1,120,001 the gap is 120,001 and the check passes.
   * The boundary is inclusive.
   */
  fun shouldCheckUpdate(force: Boolean): Boolean {
    if (System.currentTimeMillis() - lastUpdateTime <= 120 * 1000 && !force) {
      logWarning(
          "you has already requested in last 120 seconds" +
              " [Gateway version checker] from CheckUpdate", "Update($productId)")
      return false
    }
    return true
  }

  fun newEntityProvider(
      moduleId: String,
      type: Int,
      forceNew: Boolean = false
  ): SnapshotCache<*>? {

    // A cache hit returns the earlier provider and makes no update request and no new observer.
    if (!forceNew && dataProviderCache.containsKey(moduleId)) {
      return dataProviderCache[moduleId]
    }

    return getConfigTrace(moduleId).let { trace ->
      if (trace.configType == 0) {
        trace.configType = type
      }

      // Before initialization the startup path in init runs the update itself, so only later
      // callers ask for a per-config check here.
      if (initialized.get() && trace.needCheckUpdate()) {
        checkUpdateFor(moduleId)
      }

      dataProviderFactory.create(context, trace)
          .also { provider ->

            trace.setStateObserver {
              // The observer forwards id, version and path to the provider only for loaded or
              // updated states; every other state change is ignored.
              if (ConfigStates.isLoaded(trace.state) || ConfigStates.isUpdated(trace.state)) {
                provider.onConfigChanged(
                    trace.configId,
                    trace.configVersion,
                    trace.configPath
                )
              }
            }
            // The provider is registered with the proxy manager and then stored, so a cached
            // provider has always been registered.
            proxyManager.entityProviders().register(provider)
            dataProviderCache[moduleId] = provider
          }
    }
  }

  fun findCallAdapter(
      skipPast: LogUtil.Adapter?,
      returnType: Type?,
      annotations: Array<Annotation>?
  ): LogUtil<*, *> {
    require(returnType != null) { "returnType == null" }
    require(annotations != null) { "annotations == null" }

    // When skipPast is null or not in the list, indexOf gives -1 and the scan starts at 0.
    // Example: factories [A, B, C] with skipPast B gives start 2, so only C is tried, and the
    // error lists A and B as skipped and C as tried.
    var start: Int = entityAdaptFactories.indexOf(skipPast) + 1
    val size = entityAdaptFactories.size
    for (i in start until size) {
      // The first factory that returns non-null ends the search; a factory returns null to decline
      // this return type.
      entityAdaptFactories[i].create(
          returnType,
          annotations,
          this
      )?.also {
        return it
      }
    }
    // Reached only when every remaining factory declined; the message names each skipped and tried
    // factory class, and the method throws instead of returning null.
    val builder = StringBuilder("Could not locate call adapter for ")
        .append(returnType)
        .append(".\n")
    if (skipPast != null) {
      builder.append("  Skipped:")
      for (i in 0 until start) {
        builder.append("\n   * ").append(entityAdaptFactories[i].javaClass.name)
      }
      builder.append('\n')
    }
    builder.append("  Tried:")
    while (start < entityAdaptFactories.size) {
      builder.append("\n   * ").append(entityAdaptFactories[start].javaClass.name)
      ++start
    }
    throw IllegalArgumentException(builder.toString())
  }

  @Suppress("UNCHECKED_CAST")
  fun <In, Out> findConverter(
      skipPast: Logger.Factory?,
      type: Type,
      targetType: Type
  ): Logger<In, Out> {

    // Same skip-and-scan rule as findCallAdapter, applied to the converter list.
    var start: Int = entityConverterFactories.indexOf(skipPast) + 1
    val size = entityConverterFactories.size
    for (i in start until size) {
      entityConverterFactories[i].create(
          this,
          type, targetType
      )
          ?.also {
            // An unchecked cast: a mismatch between the requested In/Out types and the converter
            // fails later, when the converter is used, as a ClassCastException.
            return it as Logger<In, Out>
          }
    }
    val builder = StringBuilder("Could not locate converter from ")
        .append(type)
        .append(" to ")
        .append(targetType)
        .append(".\n")
    if (skipPast != null) {
      builder.append("  Skipped:")
      for (i in 0 until start) {
        builder.append("\n   * ").append(entityConverterFactories[i].javaClass.name)
      }
      builder.append('\n')
    }
    builder.append("  Tried:")
    while (start < entityConverterFactories.size) {
      builder.append("\n   * ").append(entityConverterFactories[start].javaClass.name)
      ++start
    }
    throw IllegalArgumentException(builder.toString())
  }


  fun isInitialized(): Boolean {
    return initialized.get()
  }

  fun checkUpdateFor(configId: String) {
    // Silently does nothing before initialization; afterwards it passes the current network state
    // to the data source manager instead of returning early when offline.
    if (!initialized.get())
      return

    dataSourceManager.checkConfigUpdate(context, configId, networkAvailable())
  }


  fun registerFilter(filter: ServiceFilter?, vararg clazz: Class<*>) {
    // A null filter or the default filter is ignored, so only a custom filter reaches the proxy
    // manager.
    if (filter != null && filter != ServiceFilter.default()) {
      proxyManager.registerFilter(
          filter,
          apiEnv, mLogger, *clazz
      )
    }
  }

  /**
   * Used for a cached instance: it collects the config id (the first value of each service entry),
   * prepares those configs, then calls checkUpdate, which is still subject to the network check
   * and the cooldown.
   */
  private fun registerClasses(clazz: Array<out Class<*>>?) {
    if (clazz.isNullOrEmpty()) {
      return
    }

    val loadCfgList = ArrayList<String>(clazz.size)
    clazz.forEach { loadCfgList.add(getServiceEntry(it).first) }

    dataSourceManager.prepareConfigs(loadCfgList)
    checkUpdate()
  }

  fun getConfigTrace(configId: String): ConfigTrace {
    return dataSourceManager.stateListener.trace(configId)
  }

  fun fireUntilFetched() = fireUntilFetched

  fun networkAvailable(): Boolean {
    val netRequest = getService(INetworkCallback::class.java)
    // With no INetworkCallback registered the safe call yields null, and null == true is false, so
    // the answer is "unavailable".
    return netRequest?.isNetworkAvailable() == true
  }

  @Suppress("UNCHECKED_CAST")
  override fun <T> createProxy(service: Class<T>): T {
    return proxyManager.newProxy(service) as T
  }

  internal fun <H> createServiceProxy(
      method: Method, javaType: Int,
      type: Type,
      annotations: Array<Annotation>,
      annotation: Annotation
  ): ParameterHandler<H> {

    return proxyManager.newParameterHandler(method, javaType, type, annotations, annotation)
  }

  override fun isDebug() = apiEnv.isDebug()

  /**
   * Starts a full scan by passing null as skipPast, so every adapter factory is tried from index
   * 0.
   */
  internal fun createCallAdapter(
      returnType: Type,
      annotations: Array<Annotation>
  ): LogUtil<*, *> {
    return findCallAdapter(
        null, returnType,
        annotations
    )
  }

  internal fun <In, Out> createConverter(
      inType: Type,
      outType: Type
  ): Logger<In, Out> {

    // Full converter scan from index 0, using the same null-skipPast rule.
    return findConverter(
        null, inType, outType
    )
  }

  /*********************************  inner call logic  ******************************************/

  fun logInfo(msg: Any?, tag: String? = "CloudConfig") = mLogger.info("$tag", "$msg")

  fun logWarning(msg: Any?, tag: String?) = mLogger.warn("$tag", "$msg")

  private fun logCloud(msg: String) = mLogger.warn("CloudConfig", msg)

  fun getServiceEntry(service: Class<*>) = proxyManager.resolveConfig(service)

  private fun startLoading() {

    // On the main thread, init is handed to Scheduler.execute; on any other thread it runs inline,
    // so build blocks its caller until init returns.
    if (AppUtil.isMainThread()) {
      Scheduler.execute(Callable {
        GlobalLog.log("CloudConfigCtrl", " running Main Thread")
        init()
      })
    } else {
      GlobalLog.log("CloudConfigCtrl", "running IO Thread")
      init()
    }

  }

  private fun init() {

    // The order matters: the initializer runs first, then the receiver, the tracker and the retry
    // policy, so that everything is set up before the local configs are checked.
    getService(ConfigInitializer::class.java)?.init(this)

    // The receiver is registered only when netStateEnabled was set on the builder.
    if (netStateEnabled) {
      NetStateReceiver.register(context, this, dirConfig)
    }

    // Picks the tracker by whether the named class exists at runtime, so the app works with or
    // without that dependency.
    if (AppUtil.classExists("com.oplus.nearx.cloudconfig.statistics.TrackExceptionState")) {
      ExceptionTracker.init(context, "3.4.8")
    } else {
      FallbackExceptionTracker.init(context, "3.4.8")
    }

    // The retry policy is always registered by build, either the user's or DefaultRetryPolicy, and
    // is given the device parameters here.
    getService(IRetryPolicy::class.java)?.init(
        this,
        context, mDeviceSource.params()
    )

    // Config ids come from each declared service class; the callback receives an ignored first
    // value and the onFinished continuation.
    dataSourceManager.validateLocalConfigs(
        localConfigs,
        classes.map { getServiceEntry(it).first }
    ) { _, onFinished ->

      if (!fireUntilFetched()) {
        initialized.set(true)
      }

      onFinished()

      if (networkAvailable()) {
        val updated = updateConfigs()
        // compareAndSet sets the flag whatever the update result and does nothing if it was
        // already set, so with fireUntilFetched the flag becomes true only after the network
        // attempt.
        initialized.compareAndSet(false, true)
        logInfo(
            "on ConfigInstance initialized , net checkUpdating ${if (updated) "success" else "failed"}, and fireUntilFetched[${fireUntilFetched()}]\n"
        )
        if (!updated) {
          // Both the failed-update branch and the offline branch report failure to the data source
          // manager.
          dataSourceManager.onCheckUpdateFailed()
        }
      } else {
        initialized.compareAndSet(false, true)
        dataSourceManager.onCheckUpdateFailed()
      }
    }
  }

  /**
   * Returns null when no instance is registered for the class, so callers here use safe calls and
   * quietly skip missing services.
   */
  @Suppress("UNCHECKED_CAST")
  override fun <T> getService(clazz: Class<T>): T? {
    return mServiceRegistry.find(clazz)
  }

  override fun <T> registerService(clazz: Class<T>, inst: T) {
    mServiceRegistry.register(clazz, inst)
  }

  /**
   * Does nothing if no StatisticHandler is registered, but build always registers either the
   * user's handler or a default one.
   */
  override fun recordCustomEvent(context: Context, categoryId: String, eventId: String, map: Map<String, String>) {
    getService(StatisticHandler::class.java)?.recordCustomEvent(context, 20246, categoryId, eventId, map)
  }

  override fun handleException(msg: String, throwable: Throwable) {
    // Build registers an ExceptionHandler only when the builder supplied one; without it,
    // exceptions passed here are dropped.
    getService(ExceptionHandler::class.java)?.handleException(msg, throwable)
  }

  override fun defaultName(): Pair<String, Int> {
    return productId to dirConfig.productVersion()
  }

  fun deviceId() = mDeviceSource.deviceId()

  /**
   * Appends to the list that init hands to validateLocalConfigs and returns this for chaining.
   */
  fun addSource(iSource: ConfigSource): CloudConfigCtrl {
    localConfigs.add(iSource)
    return this
  }


  class Builder {

    /**
     * Setting a debug apiEnv raises this to verbose, so whichever of apiEnv and logLevel is set
     * last decides the level.
     */
    var logLevel = LogLevel.LEVEL_ERROR
    /**
     * 设置id,
     */
    var productId: String = ""

    var loggerConfig: SdkLogger.LogHook? = null

    var statistic: ConfigInitializer? = null
    /**
     * 设置versionName
     */
    var versionName: String = ""
    /**
     * 设置环境,[Env]
     */
    var apiEnv = Env.RELEASE
      set(value) {
        field = value
        if (value.isDebug()) {
          logLevel = LogLevel.LEVEL_VERBOSE
        }
      }

    /**
     * 设置节点区域,[AreaCode]
     */
    var areaCode: AreaCode? = null
    /**
     * assets中的本地配置文件名
     */
    private var localConfigs: Array<out String>? = null

    /**
     * 设置ConfigSource,本地可替换的数据源
     */
    private var sourceList: MutableList<ConfigSource> = CopyOnWriteArrayList()
    /**
     * 设置service
     */
    private var classes: Array<out Class<*>>? = null
    /**
     * 设置HTTPClient
     */
    var httpClient: IHttpClient = DefaultHttpClient
    /**
     * 设置ExceptionHandler，用于捕获SDK异常
     */
    var exceptionHandler: ExceptionHandler? = null
    /**
     * 设置StatisticHandler
     */
    var statisticHandler: StatisticHandler? = null
    /**
     * 设置更新周期,默认100
     */
    var updateInterval: Int = 100
    /**
     * 设置拉包的重试策略
     */
    var retryPolicy: IRetryPolicy? = null

    /**
     * When true, the controller stays uninitialized until the first network update attempt has
     * finished or has been skipped because the network is down.
     */
    var fireUntilFetched: Boolean = false

    var netStateEnabled: Boolean = false

    var networkCallback: INetworkCallback = INetworkCallback.default()

    var serviceFilter: ServiceFilter = ServiceFilter.default()

    var dirConfigPath: String = ""


    /**
     * The factories set on this builder are compared by equality in validateCached; a different
     * value is only logged, not applied.
     */
    var cacheFactory: SnapshotCache.Factory<*> = SnapshotCache.defaultFactory()

    var converterBuilder: Logger.Builder = ConverterDefaults.defaultBuilder()

    var adapters: CopyOnWriteArrayList<LogUtil.Adapter> =
        CopyOnWriteArrayList<LogUtil.Adapter>().apply {
          add(AdapterDefaults.defaultFactory())
        }


    /**
     * 设备参数
     */
    var deviceParams: DeviceParams = DeviceParams()

    /**
     * environment for CloudConfig
     */
    fun env(env: Env): Builder {
      apiEnv = env
      return this
    }


    fun build(context: Context): CloudConfigCtrl {

      // A blank id, including one made only of spaces, is rejected before any logger or instance
      // is created.
      if (productId.isBlank()) {
        throw java.lang.IllegalArgumentException(
            "ensure you have set correct product id before use configs!"
        )
      }

      // The logger tag ends in "D" for a debug environment and "R" otherwise.
      val logger = SdkLogger(
          logLevel, "NearX.CloudConfig($productId)."
              + if (apiEnv.isDebug())
            "D"
          else
            "R"
      ).apply { loggerConfig?.also { setLogHook(it) } }

      GlobalLog.setLogger(logger)

      // Fallback order for the initializer: a debug environment gets DebugConfigInitializer with
      // the test URL, otherwise the area code's host, otherwise DefaultConfigInitializer.
      if (statistic == null) {
        statistic = if (apiEnv.isDebug()) {
          DebugConfigInitializer(apiEnv.testUpdateUrl())
        } else {
          areaCode?.areaHost() ?: DefaultConfigInitializer()
        }
      }

      // Each asset name becomes an AssetConfigSource added to sourceList; this runs before the
      // cache lookup, so it also happens when a cached instance is returned.
      localConfigs?.also {
        sourceList.addAll(it.map {
          AssetConfigSource(it, context)
        })
      }

      val instanceName = deviceParams.instanceKey(productId)

      // A key that is present but whose referent has been collected falls through to building a
      // new controller, which overwrites the entry.
      val instance = ccMap[instanceName]?.get()

      // On a cache hit, none of this builder's services are registered; validateCached only logs
      // the differences and applies the log hook, the filter and the classes.
      if (ccMap[instanceName] != null && instance != null) {
        validateCached(instance)
        return instance
      }

      return CloudConfigCtrl(
          AppUtil.getApplication(context)
              ?: context, apiEnv,
          logger, updateInterval,
          cacheFactory, converterBuilder,
          adapters, sourceList,
          classes?.toList() ?: CopyOnWriteArrayList(), productId, versionName,
          createDeviceInfo(
              deviceParams, context, dirConfigPath
          ),
          fireUntilFetched, netStateEnabled, dirConfigPath
      ).also { cloudInstance ->

        ccMap[instanceName] = WeakReference(cloudInstance)

        /**
         * 判断是否引入了统计埋点相关api
         */
        val defaultStatisticHandler: StatisticHandler =
            if (AppUtil.classExists("com.oplus.nearx.cloudconfig.statistics.StatisticHandler")) {
              // use OPlusStatisticHandler
              OPlusStatisticHandler(context.applicationContext, logger)
            } else {
              // use EmptyStatisticHandler
              EmptyStatisticHandler(context.applicationContext, logger)
            }
        // A user-supplied statistic handler takes priority over the class-presence-based default.
        cloudInstance.registerService(
            StatisticHandler::class.java,
            statisticHandler ?: defaultStatisticHandler
        )

        exceptionHandler?.also {
          cloudInstance.registerService(ExceptionHandler::class.java, it)
        }

        cloudInstance.registerService(
            IHttpClient::class.java,
            httpClient
        )

        statistic?.also {
          cloudInstance.registerService(ConfigInitializer::class.java, it)
        }

        cloudInstance.registerService(
            IRetryPolicy::class.java,
            retryPolicy ?: DefaultRetryPolicy()
        )

        cloudInstance.registerService(INetworkCallback::class.java, networkCallback)

        // The filter is registered before startLoading, so proxies created during init already see
        // it.
        if (!classes.isNullOrEmpty()) {
          @Suppress("UNCHECKED_CAST")
          cloudInstance.registerFilter(serviceFilter, *(classes as Array<Class<*>>))
        }

        // Called last, so every service above is in the registry when init and its callbacks look
        // them up.
        cloudInstance.startLoading()
      }
    }

    fun validateCached(instance: CloudConfigCtrl) {

      // Environments are compared by ordinal; a mismatch is only logged, and the cached instance
      // keeps its own environment.
      if (apiEnv.ordinal != instance.apiEnv.ordinal) {
        instance.logCloud("you have set different apiEnv with same cloudInstance[$productId], current env is ${instance.apiEnv}")
      }

      // Handlers and clients are compared by equality with the registered ones; differences are
      // logged, never re-registered.
      if (httpClient != instance.getService(IHttpClient::class.java)) {
        instance.logCloud("you have reset httpClient with cloudInstance[$productId]")
      }

      exceptionHandler?.also {
        if (it != instance.getService(ExceptionHandler::class.java)) {
          instance.logCloud("you have reset ExceptionHandler with cloudInstance[$productId]")
        }
      }

      statisticHandler?.also {
        if (it != instance.getService(StatisticHandler::class.java)) {
          instance.logCloud("you have reset StatisticHandler with cloudInstance[$productId]")
        }
      }

      retryPolicy?.also {
        if (it != instance.getService(IRetryPolicy::class.java)) {
          instance.logCloud("you have reset IRetryPolicy with cloudInstance[$productId]")
        }
      }

      if (networkCallback != instance.getService(INetworkCallback::class.java)) {
        instance.logCloud(
            "you have reset INetworkCallback with cloudInstance[$productId]"
        )
      }

      if (cacheFactory != instance.dataProviderFactory) {
        instance.logCloud(
            "you have set different dataProviderFactory with same cloudInstance[$productId].."
        )
      }

      if (converterBuilder != instance.entityConverterFactory) {
        instance.logCloud(
            "you have set different entityConverterFactory with same cloudInstance[$productId].."
        )
      }

      if (adapters != instance.entityAdaptFactories) {
        instance.logCloud(
            "you have set different entityAdaptFactories with same cloudInstance[$productId].."
        )
      }

      // The log hook is the one setting that is applied directly to the cached instance's logger.
      loggerConfig?.also(instance.mLogger::setLogHook)

      if (serviceFilter != ServiceFilter.default() && !classes.isNullOrEmpty()) {
        @Suppress("UNCHECKED_CAST")
        instance.registerFilter(serviceFilter, *(classes as Array<Class<*>>))
      }

      // Declared classes still get their configs prepared and an update check on the cached
      // instance.
      instance.registerClasses(classes)

      instance.mLogger.debug(
          "CloudConfig", "use cached cloudConfig Instance..."
      )
    }

    /**
     *  设置id,
     */
    fun productId(productId: String): Builder {
      this.productId = productId
      // The id is also pushed to StatContext right away, before build is called.
      StatContext.setProductId(productId)
      return this
    }

    fun areaCode(areaCode: AreaCode) = apply { this.areaCode = areaCode }
    /**
     * 设置service
     */
    fun classes(vararg clazz: Class<*>) = apply { this.classes = clazz }

    fun localConfigs(vararg localConfigs: String) = apply { this.localConfigs = localConfigs }

    fun logLevel(logLevel: LogLevel) = apply { this.logLevel = logLevel }
    /**
     * 设置设备参数
     */
    fun deviceParams(params: DeviceParams) = apply { this.deviceParams = params }

    fun retryPolicy(mIRetryPolicy: IRetryPolicy) = apply { this.retryPolicy = mIRetryPolicy }

    class AssetConfigSource(
        private val assetName: String,
        private val context: Context
    ) : com.oplus.nearx.cloudconfig.api.ConfigSource {

      @Throws(IOException::class)
      override fun sourceBytes(): ByteArray {
        val applicationContext = context.applicationContext
        val open = applicationContext.assets.open(assetName)
        val readBytes = open.use { it.readBytes() }
        return readBytes
      }
    }

  }

}
