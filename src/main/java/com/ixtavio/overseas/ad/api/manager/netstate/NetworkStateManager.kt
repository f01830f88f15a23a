/*
 * Tracks whether the device has a usable network and labels it two ways, as a coarse class (2G to
 * 5G, WIFI, NO_NET and so on) and a detailed name, keeping all three values in volatile fields of
 * one process-wide singleton. init does its work on an IO coroutine. On API 24 and up it reads the
 * active network once and then follows the default network through a callback; below 24 it reads
 * state through NetworkUtils and listens for CONNECTIVITY_ACTION broadcasts. Each path that calls
 * onNetChange first writes the fields, and onNetChange then notifies listeners after a 500 ms
 * debounce with whatever values are current by then.
 */
package com.ixtavio.overseas.ad.api.manager.netstate

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.TelephonyManager
import android.telephony.TelephonyManager.NETWORK_TYPE_1xRTT
import android.telephony.TelephonyManager.NETWORK_TYPE_CDMA
import android.telephony.TelephonyManager.NETWORK_TYPE_EDGE
import android.telephony.TelephonyManager.NETWORK_TYPE_EHRPD
import android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_0
import android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_A
import android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_B
import android.telephony.TelephonyManager.NETWORK_TYPE_GPRS
import android.telephony.TelephonyManager.NETWORK_TYPE_GSM
import android.telephony.TelephonyManager.NETWORK_TYPE_HSDPA
import android.telephony.TelephonyManager.NETWORK_TYPE_HSPA
import android.telephony.TelephonyManager.NETWORK_TYPE_HSPAP
import android.telephony.TelephonyManager.NETWORK_TYPE_HSUPA
import android.telephony.TelephonyManager.NETWORK_TYPE_IDEN
import android.telephony.TelephonyManager.NETWORK_TYPE_IWLAN
import android.telephony.TelephonyManager.NETWORK_TYPE_LTE
import android.telephony.TelephonyManager.NETWORK_TYPE_NR
import android.telephony.TelephonyManager.NETWORK_TYPE_TD_SCDMA
import android.telephony.TelephonyManager.NETWORK_TYPE_UMTS

import androidx.annotation.RequiresApi
import androidx.core.content.getSystemService

import com.ixtavio.overseas.ad.api.utils.AdLogUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import java.util.concurrent.CopyOnWriteArrayList

import network.NetworkUtils
import permission.PermissionUtils

/**
 * Being an object, its fields, callback and listener list are shared by every caller in the
 * process.
 */
object NetworkStateManager {
    /**
     * 网络类型:WIFI
     */
    const val NET_TYPE_WIFI = "WIFI"

    /**
     * 网络类型:WIFI 不可用
     */
    const val NET_TYPE_WIFI_NOT_VALID = "WIFI_NOT_VALID"

    /**
     * 无网
     */
    const val NET_TYPE_NO_NET = "NO_NET"

    /**
     * 未知
     */
    const val NET_TYPE_UNKNOW = "UNKNOWN"


    /**
     * Holds the pending delayed dispatch. onNetChange replaces it on every call, so only the
     * latest change survives the 500 ms wait.
     */
    var job: Job? = null

    /**
     * 注册监听器集合
     */
    private val listeners = CopyOnWriteArrayList<NetChangeListener>()

    /**
     * 是否有网
     */
    @Volatile
    private var connected = true

    /**
     * 当前的网络类型(常用类型 2G,3G,4G,5G,WIFI,NO_NET,..., 需要 Manifest.permission.READ_PHONE_STATE 权限)
     */
    @JvmStatic
    @Volatile
    var currentNetTypeSimple: String = NET_TYPE_UNKNOW

    /**
     * 当前的网络类型(详细类型,EDGE,..., 需要 Manifest.permission.READ_PHONE_STATE 权限)
     */
    @JvmStatic
    @Volatile
    var currentNetTypeDetail: String = NET_TYPE_UNKNOW

    /**
     * INTERNET only says the network claims internet access. Whether it was actually verified is
     * the separate VALIDATED capability read below, and refreshNetInfo uses that for connected.
     */
    private val NetworkCapabilities.isNetConnected get() = hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    private val NetworkCapabilities.isMobileConnected get() = hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
    private val NetworkCapabilities.isWifiConnected get() = hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
    private val NetworkCapabilities.isConnectedValidated get() = hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)

    /**
     * Set true only at the end of initNetState. isNetAvailable reads it to decide whether it must
     * first do a one-time synchronous read.
     */
    @Volatile
    private var initialized = false

    /**
     * Coarse labels stored in currentNetTypeSimple next to the top-level WIFI, NO_NET and UNKNOWN
     * constants.
     */
    object SimpleNetType {
        /**
         * 简单 - 2G 网络
         */
        const val NET_TYPE_2G = "2G"

        /**
         * 简单 - 3G 网络
         */
        const val NET_TYPE_3G = "3G"

        /**
         * 简单 - 4G 网络
         */
        const val NET_TYPE_4G = "4G"

        /**
         * 简单 - 5G 网络
         */
        const val NET_TYPE_5G = "5G"

        /**
         * 简单 - 没有读 phone state 权限
         */
        const val NET_TYPE_NO_PERMISSION = "NO_PERMISSION(READ_PHONE_STATE)"
    }


    /**
     * Detail label used when the transport is cellular but READ_PHONE_STATE is not granted, so the
     * radio generation cannot be read.
     */
    object DetailNetType {
        /**
         * mobile 网络,具体是几G,需要读 phone state 权限获取运营商网络类型
         */
        const val NET_TYPE_MOBILE = "mobile"
    }

    /**
     * Returns -1 when the receiver is null or no TelephonyManager is available. The
     * missing-permission lint is suppressed because refreshNetInfo checks hasPhoneStatePermission
     * before calling this.
     */
    @SuppressLint("MissingPermission")
    fun Context?.getDataNetworkType(): Int = this?.getSystemService<TelephonyManager>()?.dataNetworkType ?: -1

    /**
     * 获取网络类型(Detail -> 详细,EDGE,HDPA...)
     */
    private fun getNetworkTypeNameDetail(type: Int): String {
        // Maps a TelephonyManager data network constant to a readable name. Values not matched
        // keep their number, e.g. 99 becomes "UNKNOWN(99)".
        return when (type) {
            // The explicit unknown constant yields plain "UNKNOWN" with no number, unlike the else
            // branch.
            TelephonyManager.NETWORK_TYPE_UNKNOWN -> {
                "UNKNOWN"
            }

            TelephonyManager.NETWORK_TYPE_GPRS -> {
                "GPRS"
            }

            TelephonyManager.NETWORK_TYPE_EDGE -> {
                "EDGE"
            }

            NETWORK_TYPE_UMTS -> {
                "UMTS"
            }

            NETWORK_TYPE_CDMA -> {
                "CDMA"
            }

            NETWORK_TYPE_EVDO_0 -> {
                "CDMA - EvDo rev. 0"
            }

            NETWORK_TYPE_EVDO_A -> {
                "CDMA - EvDo rev. A"
            }

            NETWORK_TYPE_1xRTT -> {
                "CDMA - 1xRTT"
            }

            NETWORK_TYPE_HSDPA -> {
                "HSDPA"
            }

            NETWORK_TYPE_HSUPA -> {
                "HSUPA"
            }

            NETWORK_TYPE_HSPA -> {
                "HSPA"
            }

            NETWORK_TYPE_IDEN -> {
                "iDEN"
            }

            NETWORK_TYPE_EVDO_B -> {
                "CDMA - EvDo rev. B"
            }

            NETWORK_TYPE_LTE -> {
                "LTE"
            }

            NETWORK_TYPE_EHRPD -> {
                "CDMA - eHRPD"
            }

            NETWORK_TYPE_HSPAP -> {
                "HSPA+"
            }

            NETWORK_TYPE_GSM -> {
                "GSM"
            }

            NETWORK_TYPE_TD_SCDMA -> {
                "TD_SCDMA"
            }

            NETWORK_TYPE_IWLAN -> {
                "IWLAN"
            }

            // LTE_CA
            19 -> {
                "LTE_CA"
            }

            NETWORK_TYPE_NR -> {
                "NR"
            }

            else -> "UNKNOWN($type)"
        }

    }


    /**
     * 简单的将网络类型分类为 2G/3G/4G/5G 等(其它情况则为 UNKNOWN)
     */
    private fun getNetworkTypeNameSimple(type: Int): String {
        // Buckets the same constants into generations. Anything unmatched, including
        // NETWORK_TYPE_UNKNOWN and IWLAN, becomes plain "UNKNOWN".
        return when (type) {

            NETWORK_TYPE_NR -> SimpleNetType.NET_TYPE_5G

            // Literal 19 is grouped with LTE, matching the LTE_CA label in the detail mapping. The
            // -1 and -2 below are not TelephonyManager constants: -1 maps to WIFI and -2 to the
            // no-permission label.
            NETWORK_TYPE_LTE, 19 -> SimpleNetType.NET_TYPE_4G

            -1 -> NET_TYPE_WIFI
            -2 -> SimpleNetType.NET_TYPE_NO_PERMISSION

            // The 2G group.
            NETWORK_TYPE_GPRS,
            NETWORK_TYPE_EDGE,
            NETWORK_TYPE_CDMA,
            NETWORK_TYPE_1xRTT,
            NETWORK_TYPE_IDEN,
            NETWORK_TYPE_GSM -> SimpleNetType.NET_TYPE_2G



            // The 3G group, which includes TD_SCDMA and the HSPA and EvDo families.
            NETWORK_TYPE_UMTS,
            NETWORK_TYPE_EVDO_0,
            NETWORK_TYPE_EVDO_A,
            NETWORK_TYPE_HSDPA,
            NETWORK_TYPE_HSUPA,
            NETWORK_TYPE_HSPA,
            NETWORK_TYPE_EVDO_B,
            NETWORK_TYPE_EHRPD,
            NETWORK_TYPE_HSPAP,
            NETWORK_TYPE_TD_SCDMA -> SimpleNetType.NET_TYPE_3G

            else -> "UNKNOWN"
        }

    }


    /**
     * Gates the TelephonyManager lookup in refreshNetInfo.
     */
    private fun Context.hasPhoneStatePermission() = PermissionUtils.hasPermission(this, Manifest.permission.READ_PHONE_STATE)

    /**
     * Returns at once and does the work on an IO coroutine. A null context fails at the !! inside
     * the coroutine and is only logged, so init(null) changes no state.
     */
    @JvmStatic
    fun init(context: Context?) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                initInternal(context!!)
            } catch (e: Exception) {
                AdLogUtils.e("NetworkStateManager", "initInternal error:!!!", e)
            }
        }
    }

    /**
     * Returns silently when the context has no application context. The application context is
     * what gets passed on and stored by the callback and receiver.
     */
    private fun initInternal(context: Context) {
        val appContext = context.applicationContext
        AdLogUtils.d("NetworkStateManager", "initInternal ====> context:$context")
        appContext ?: return
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // registerDefaultNetworkCallback needs API 24. The initial read runs before registration
        // so the fields already hold a value before the first callback arrives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            initNetState(connectivityManager, appContext)
            initNetStateCallback(appContext, connectivityManager)
        } else {
            // Pre-24 path: a snapshot through NetworkUtils, then a broadcast receiver that repeats
            // that snapshot on each change.
            refreshNetInfoPre24(appContext)
            initNetStateCallbackPre24(appContext)
        }
    }

    /**
     * 初始化是否有网
     */
    @Synchronized
    private fun initNetState(connectivityManager: ConnectivityManager, appContext: Context) {
        // Synchronized on the object, as onNetChange is, so a concurrent isNetAvailable and the IO
        // init cannot interleave their reads. The nested onNetChange call re-enters the same lock.
        AdLogUtils.d("NetworkStateManager", "initNetState ====>")
        val start = System.currentTimeMillis()
        val activeNetwork: Network? = connectivityManager.activeNetwork
        val networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
        // With no active network the fields are set to NO_NET here. Listeners are notified only if
        // capabilities are non-null and refreshNetInfo runs.
        if (activeNetwork == null) {
            connected = false
            currentNetTypeSimple = NET_TYPE_NO_NET
            currentNetTypeDetail = NET_TYPE_NO_NET
        }
        // Non-null capabilities overwrite the values set above and schedule a listener dispatch.
        if (networkCapabilities != null) {
            refreshNetInfo(true, appContext, activeNetwork, networkCapabilities)
        }
        AdLogUtils.d("NetworkStateManager", "initNetState ====>  " +
                "isConnected:$connected " +
                "\ncurrentNetTypeSimple:$currentNetTypeSimple " +
                "\ncurrentNetTypeDetail:$currentNetTypeDetail" +
                " \nactiveNetwork:$activeNetwork" +
                " \nnetworkCapabilities is null?:${networkCapabilities == null}" +
                "\ncost time:${System.currentTimeMillis() - start}")
        // Set even when there was no active network, so isNetAvailable will not read again.
        initialized = true
    }


    /**
     * The callback follows whichever network the system treats as default and is registered on the
     * application context's ConnectivityManager.
     */
    @RequiresApi(Build.VERSION_CODES.N)
    private fun initNetStateCallback(appContext: Context, connectivityManager: ConnectivityManager) {
        AdLogUtils.d("NetworkStateManager", "initNetStateCallback ====>")
        connectivityManager.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                AdLogUtils.d("NetworkStateManager", "onAvailable  ====> The default network is now: $network")
                // The type is not known yet, so it is reset to UNKNOWN and connected is set to
                // true before notifying. If onCapabilitiesChanged follows within 500 ms, it
                // reschedules the dispatch and listeners see the refined state instead.
                currentNetTypeSimple = "UNKNOWN"
                currentNetTypeDetail = "UNKNOWN"
                connected = true
                onNetChange(network)
            }

            override fun onCapabilitiesChanged(
                network: Network,
                networkCapabilities: NetworkCapabilities,
            ) {
                // Keeps an exception from the capability or telephony lookup inside this callback;
                // it is only logged.
                try {
                    AdLogUtils.d("NetworkStateManager", "onCapabilitiesChanged ====> network:$network")
                    refreshNetInfo(false, appContext, network, networkCapabilities)
                } catch (e: Exception) {
                    AdLogUtils.e("NetworkStateManager", "onCapabilitiesChanged err!!", e)
                }
            }

            // Only logs; link changes do not alter any field or notify listeners.
            override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {
                AdLogUtils.d("NetworkStateManager",
                    "onLinkPropertiesChanged  ====> TThe default network changed link properties:\nNetwork:$network\nLinkProperties:$linkProperties")
            }

            override fun onLost(network: Network) {
                AdLogUtils.e("NetworkStateManager",
                    "onLost  ====> The application no longer has a default network. The last default network was\nNetwork:$network")
                // Marks no network and notifies. A later onAvailable for a new default network
                // restores connected.
                currentNetTypeSimple = NET_TYPE_NO_NET
                currentNetTypeDetail = NET_TYPE_NO_NET
                connected = false
                onNetChange(network)
            }
        })
    }


    /**
     * Registered on the application context, so the receiver's life follows the process rather
     * than any component.
     */
    @Suppress("DEPRECATION")
    private fun initNetStateCallbackPre24(appContext: Context) {
        AdLogUtils.d("NetworkStateManager", "initNetStateCallbackPre24 ====>")
        var filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        appContext.registerReceiver(NetChangeReceiver(appContext), filter)
    }

    /**
     * 监听系统网络变化(SDK < 24 用)
     */
    @Suppress("DEPRECATION")
    private class NetChangeReceiver @Suppress("DEPRECATION") constructor(private val appContext: Context) : BroadcastReceiver() {
        /**
         * Each matching broadcast launches a fresh IO coroutine to re-read state, so onReceive
         * itself returns quickly.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            if (ConnectivityManager.CONNECTIVITY_ACTION == intent?.action) {
                CoroutineScope(Dispatchers.IO).launch {
                    try {
                        refreshNetInfoPre24(appContext)
                    } catch (e: Exception) {
                        AdLogUtils.e("NetworkStateManager", "initNetStateCallbackPre24 ===> onReceive err!!", e)
                    }
                }
            }
        }
    }

    /**
     * connected follows VALIDATED, not INTERNET, so a network that claims internet but failed
     * validation counts as not connected. The label is decided in order: no INTERNET gives NO_NET;
     * Wi-Fi gives WIFI or WIFI_NOT_VALID; otherwise the telephony type if permitted, the
     * mobile/no-permission pair if cellular, else UNKNOWN. firstInit is only logged.
     */
    @RequiresApi(Build.VERSION_CODES.N)
    private fun refreshNetInfo(firstInit: Boolean, appContext: Context, network: Network?, networkCapabilities: NetworkCapabilities) {
        val isNetConnected = networkCapabilities.isNetConnected
        val isMobileConnected = networkCapabilities.isMobileConnected
        val isWifiConnected = networkCapabilities.isWifiConnected

        val isConnectedValid = networkCapabilities.isConnectedValidated
        connected = isConnectedValid


        if (!isNetConnected) {
            currentNetTypeSimple = NET_TYPE_NO_NET
            currentNetTypeDetail = NET_TYPE_NO_NET
        } else if (isWifiConnected) { // WIFI
            if (isConnectedValid) {
                currentNetTypeSimple = NET_TYPE_WIFI
                currentNetTypeDetail = NET_TYPE_WIFI
            } else {
                currentNetTypeSimple = NET_TYPE_WIFI_NOT_VALID
                currentNetTypeDetail = NET_TYPE_WIFI_NOT_VALID
            }
        } else {
            // This branch runs for any non-Wi-Fi transport with INTERNET, not just cellular.
            // Example: cellular LTE with permission gives dataNetworkType NETWORK_TYPE_LTE, so
            // detail is "LTE" and simple is "4G".
            if (appContext.hasPhoneStatePermission()) {
                val netTypeInt = appContext.getDataNetworkType()
                currentNetTypeDetail = getNetworkTypeNameDetail(netTypeInt)
                currentNetTypeSimple = getNetworkTypeNameSimple(netTypeInt)
            } else if (isMobileConnected) {
                currentNetTypeDetail = DetailNetType.NET_TYPE_MOBILE
                currentNetTypeSimple = SimpleNetType.NET_TYPE_NO_PERMISSION
            } else {
                currentNetTypeDetail = NET_TYPE_UNKNOW
                currentNetTypeSimple = NET_TYPE_UNKNOW
            }
        }

        // Notifies even if nothing changed; the debounce in onNetChange merges repeated capability
        // events.
        onNetChange(network)

        AdLogUtils.d("NetworkStateManager", "refreshNetInfo  ====> " +
                "The default network changed capabilities: " +
                "\nfirstInit:$firstInit" +
                "\nNetwork:$network" +
                "\nNetworkCapabilities:$networkCapabilities" +
                "\nisNetConnected:${isNetConnected}" +
                "\nwifiConnected:${isWifiConnected}" +
                "\nmobileConnected:${isMobileConnected}" +
                "\nconnectedValid:${isConnectedValid}" +
                "\nisConnected:$connected" +
                "\ncurrentNetTypeSimple:$currentNetTypeSimple" +
                "\ncurrentNetTypeDetail:$currentNetTypeDetail")
    }

    /**
     * The simple label still goes through getNetworkTypeNameSimple, so NetworkUtils values of -1
     * and -2 map to WIFI and NO_PERMISSION. The detail label is taken from NetworkUtils as it is.
     */
    @Suppress("DEPRECATION")
    private fun refreshNetInfoPre24(appContext: Context) {
        AdLogUtils.d("NetworkStateManager", "refreshNetInfoPre24 ====>")
        connected = NetworkUtils.isNetworkConnected(appContext)

        val netTypeInt = NetworkUtils.getNetworkType(appContext)
        currentNetTypeSimple = getNetworkTypeNameSimple(netTypeInt)

        currentNetTypeDetail = NetworkUtils.getNetTypeName(appContext)

        // No Network object exists on this path, so null is passed and appears only in the log.
        onNetChange(null)
        AdLogUtils.d("NetworkStateManager", "refreshNetInfoPre24  ===> isConnected:$connected currentNetTypeSimple:$currentNetTypeSimple currentNetTypeDetail:$currentNetTypeDetail")
    }

    /**
     * 分发通知给各个注册的 listener
     */
    @Synchronized
    private fun onNetChange(network: Network?) {
        AdLogUtils.d("NetworkStateManager", "onNetChange  ====>   network:$network isConnected:$connected netType:$currentNetTypeSimple")
        // Cancelling the pending job makes this a debounce. Example: onAvailable at 0 ms and
        // onCapabilitiesChanged at 100 ms cancel the first job during its delay, so listeners get
        // one call at about 600 ms.
        job?.cancel()
        job = CoroutineScope(Dispatchers.Default).launch {
            delay(500)
            // The fields are read after the delay, so listeners receive the state at delivery
            // time, not at the time of the triggering call.
            AdLogUtils.d("NetworkStateManager", "onNetChange  ====> isConnected:$connected netType:$currentNetTypeSimple listener  ${listeners.toString()} ")
            // Iterates a snapshot of the copy-on-write list, so registering or unregistering
            // during dispatch does not disturb it. A listener removed mid-dispatch may still get
            // that one call. Calls run on Dispatchers.Default, not the main thread.
            listeners.forEach {
                try {
                    // One listener's exception is logged and does not stop delivery to the rest.
                    it.onNetChange(connected, currentNetTypeSimple)
                } catch (e: Exception) {
                    AdLogUtils.e("NetworkStateManager", "onNetChange err!!! ,listener:$it", e)
                }
            }
        }
        job?.start()
    }


    /**
     * 当前网络是否有网
     */
    fun isNetAvailable(context: Context?): Boolean {
        // Before initialization this does a synchronous read on the caller's thread without
        // registering any callback. Since connected starts as true, a null context or a failed
        // read returns true.
        if (!initialized) {
            //不注册监听
            try {
                val appContext = context?.applicationContext
                if (appContext != null) {
                    // context is non-null here because appContext was derived from it.
                    val connectivityManager = context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    initNetState(connectivityManager, appContext)
                }
            } catch (e: Exception) {
                AdLogUtils.e("NetworkStateManager", e)
            }
        }
        return connected
    }

    /**
     * 注册网络变化监听
     */
    fun registerNetChangeListener(listener: NetChangeListener?) {
        AdLogUtils.d("NetworkStateManager", "registerNetChangeListener ====> $listener")
        // A null listener is ignored. addIfAbsent keeps duplicates out, so registering twice still
        // yields one call per dispatch.
        listener ?: return
        listeners.addIfAbsent(listener)
    }

    /**
     * 反注册网络变化监听
     */
    fun unRegisterNetChangeListener(listener: NetChangeListener?) {
        AdLogUtils.d("NetworkStateManager", "unRegisterNetChangeListener ====> $listener")
        listener ?: return
        // Removal matches by equals; a listener that was never registered is a no-op.
        listeners.remove(listener)
    }

}
