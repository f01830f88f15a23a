/*
 * Processes GSLB command headers returned with responses, and reports the stored command versions
 * back in request headers. buildHeaders reads the per-host version, the global version and the
 * per-host force-local-DNS flag from SharedPreferences. handleGslbHeader takes the host from the
 * URL and, unless runningHosts already holds that host, runs applyCommands on the executor.
 * applyCommands parses the ';'-separated entries, sorts them by version, filters them through a
 * CommandState seeded with the stored versions, then executes global commands before host
 * commands. A stored version advances only when its command is executed, and for some commands
 * only when the refresh call returns true; until then the old version is still sent and the
 * command still passes the filter.
 */
package gslb

import android.content.SharedPreferences
import com.heytap.common.bean.DnsType
import app.support.NullSafe
import app.support.TimeUtils
import httpdns.HttpDnsCore
import java.net.URL
import java.util.concurrent.ConcurrentHashMap

// 获取 GSLB 命令下发版本控制与处理

class GslbCommandHandler(
    private val httpDnsCore: HttpDnsCore
) {
    companion object {
        private const val TAG = "Glsb Command Handler"

        val hostVersionKeyPrefix = "gslb_cmd_ver_host_"

        val globalVersionKey = "gslb_cmd_ver_global"


        private const val globalExecTimeKey = "gslb_cmd_ver_global_exec_time"

        private fun commandName(cmd: Int): String {
            return when (cmd) {
                GlobalGslbData.CMD_FORCE_LOCAL_DNS_2 -> "CMD_FORCE_LOCAL_DNS_2"
                GlobalGslbData.CMD_RESET_DN_UNIT_SET_1 -> "CMD_RESET_DN_UNIT_SET_1"
                GlobalGslbData.CMD_RESET_IP_LIST_3 -> "CMD_RESET_IP_LIST_3"
                GlobalGslbData.CMD_DIRECT_DN_UNIT_SET_4 -> "CMD_DIRECT_DN_UNIT_SET_4"
                GlobalGslbData.CMD_RESUME_HTTP_DNS_6 -> "CMD_RESUME_HTTP_DNS_6"
                GlobalGslbData.CMD_RESET_DN_LIST_5 -> "CMD_RESET_DN_LIST_5"
                else -> cmd.toString()
            }
        }
    }

    private val dependencies = httpDnsCore.configManager
    private val logger = dependencies.logger
    private val executor = dependencies.executor
    /**
     * Maps a host to the header value of the task running that host's commands; the entry is
     * removed when the task ends.
     */
    private val runningHosts = ConcurrentHashMap<String, String>()
    private val preferences: SharedPreferences = dependencies.preferences

    // 构造 TAP-GSLB Header，值为该 Host 与 Global 的命令版本
    fun buildHeaders(host: String): Map<String, String> {
        val headers = mutableMapOf<String, String>()
        headers["TAP-GSLB"] = ""
        // Value is "hostVersion,globalVersion"; with nothing stored, both default to 0, giving
        // "0,0".
        headers["TAP-GSLB"] = "${this.getHostVersion(host)},${getGlobalVersion()}"
        // This flag is set by CMD_FORCE_LOCAL_DNS_2 and cleared by CMD_RESUME_HTTP_DNS_6 in
        // executeHostCommand.
        if (preferences.getBoolean("gslb_force_local_dns_$host", false)) {
            headers["LOCAL-DNS"] = "1"
        }
        return headers
    }

    private fun getGlobalVersion(): Long {
        return preferences.getLong(globalVersionKey, 0)
    }

    /**
     * Declared as a member extension, so it can only be called inside this class; apply() updates
     * memory at once and writes to disk asynchronously.
     */
    fun SharedPreferences.saveGlobalVersion(version: Long) {
        this.edit().putLong(globalVersionKey, version).apply()
    }

    /**
     * 客户端完成请求后处理回显命令：从 URL 中获取 Host，然后在线程池中执行命令
     */
    fun handleGslbHeader(url: String?, headerValue: String) {
        if (url.isNullOrEmpty()) return
        // url 可能没有 https 前缀，根据前缀补齐
        val httpUrl = when {
            url.startsWith("https://") || url.startsWith("http://") -> {
                URL(url)
            }

            else -> {
                URL("https://$url")
            }
        }
        val host = httpUrl.host ?: ""
        val runner = headerValue.split(";")
        if (runner.isEmpty() || host.isEmpty()) {
            logger.log(TAG, "gslb headerValue or host is null or empty ")
            return
        }
        // 同一 Host 的命令正在执行时跳过
        if (this.runningHosts.containsKey(host)) {
            val cmd = this.runningHosts.get(host)
            logger.log(TAG, "$host gslb cmd:$cmd is running")
            return
        }

        // The containsKey check and this putIfAbsent are separate steps, so putIfAbsent makes the
        // final decision. A task that finds another non-empty header value already stored does
        // nothing, and its commands are dropped, not queued.
        executor.execute {
            this.runningHosts.putIfAbsent(host, headerValue).let {
                // The host entry is removed however applyCommands ends, so a bad command does not
                // block the host's later commands.
                if (it == null || it.isEmpty()) {
                    try {
                        applyCommands(httpUrl, runner)
                    } finally {
                        this.runningHosts.remove(host)
                    }
                }
            }
        }
    }

    private fun applyCommands(url: URL?, runner: List<String>) {
        val host = url?.host ?: ""
        // A stored force-local flag starts the state with HTTP DNS disabled. Host commands other
        // than CMD_FORCE_LOCAL_DNS_2 and CMD_RESUME_HTTP_DNS_6 are then filtered out until a
        // resume arrives.
        val forceLocalDns = preferences.getBoolean("gslb_force_local_dns_$host", false)
        logger.log(TAG, "origin commands is ${runner}")
        logger.log(
            TAG,
            "forceLocalDns status: $forceLocalDns, hostVersion:${this.getHostVersion(host)}, global version:${
                getGlobalVersion()
            }"
        )
        // 根据版本号确认哪一些命令需要被执行
        val state = CommandState(
            getHostVersion(host), getGlobalVersion(), host, httpDnsEnabled = !forceLocalDns
        )
        val commands = mutableListOf<CommandInfo>()
        // Each ';' entry is "cmd,version[,args]". For example, "3,17,a" gives cmd 3, version 17
        // and args [a]. Trailing empty fields are dropped, so "1,5,," gives no args. An entry with a
        // non-numeric cmd or version is skipped.
        runner.forEach { command ->
            // 用逗号分隔命令参数
            val packageInfo = command.split(",").dropLastWhile { it.isEmpty() }
            // Entries with fewer than two fields, such as "3", produce no command.
            val cmd = if (packageInfo.size >= 2) {
                val cmd = packageInfo[0].toIntOrNull() ?: return@forEach
                val version = packageInfo[1].toLongOrNull() ?: return@forEach
                // Removing index 0 twice leaves only the arguments; for example, "4,20,u,a,b"
                // gives [u, a, b].
                val args = packageInfo.toMutableList()
                args.removeAt(0)
                args.removeAt(0)
                CommandInfo(cmd, version, args)
            } else {
                null
            }
            if (cmd != null) {
                commands.add(cmd)
            }
        }
        // sortedWith is stable, so entries with equal versions keep header order. CommandState
        // then applies only the first of them within the host or global group.
        val sortedCommands = commands.sortedWith(CommandVersionComparator())
        sortedCommands.forEach { state.applyCommand(it) }
        // Global commands are executed before host commands, all on this executor thread.
        val globalCommands = state.getGlobalCommands()
        logger.log(TAG, "available global commands is ${globalCommands}")
        globalCommands.forEach {
            this.executeGlobalCommand(host, it)
        }
        val hostCommands = state.getHostCommands()
        logger.log(TAG, "available host commands is ${hostCommands}")
        hostCommands.forEach { this.executeHostCommand(host, it) }
    }

    /**
     * Defaults to 0 for a host never saved, so any command version above 0 passes the filter.
     */
    fun getHostVersion(host: String): Long {
        return preferences.getLong(hostVersionKeyPrefix + host, 0)
    }

    fun SharedPreferences.saveHostVersion(host: String, version: Long) {
        this.edit().putLong(hostVersionKeyPrefix + host, version).apply()
    }

    /**
     * Serializes global command execution across tasks for different hosts, which the executor may
     * run concurrently.
     */
    private val lock = Object()
    private fun executeGlobalCommand(host: String, cmd: CommandInfo) {
        logger.log(
            TAG, "execute Global Command:${commandName(cmd.cmd)} info:$cmd"
        )
        synchronized(lock) {
            when (cmd.cmd) {
                GlobalGslbData.CMD_RESET_DN_LIST_5 -> {
                    // The global version is saved only when checkAndRun returns true. After a
                    // false result the old version stays in the header, and the command passes the
                    // filter again.
                    if (httpDnsCore.checkAndRun(
                            forcedLoad = true, sync = true
                        )
                    ) {
                        preferences.saveGlobalVersion(cmd.version)
                    }
                }
            }
        }
    }

    private fun executeHostCommand(host: String, cmd: CommandInfo) {
        // For a host failing this check, no host command runs, including the force and resume
        // commands, and its stored version is left unchanged.
        if (!httpDnsCore.isHttpDnsHost(host)) {
            logger.log(TAG, "ignore host cmd by not in the white list")
            return
        }
        logger.log(
            TAG, "will execute host cmd:${commandName(cmd.cmd)} info:$cmd"
        )
        when (cmd.cmd) {
            GlobalGslbData.CMD_RESET_DN_UNIT_SET_1 -> {
                // For this command, CMD_RESET_IP_LIST_3 and CMD_DIRECT_DN_UNIT_SET_4, the host
                // version is saved only when the refresh call returns true.
                if (httpDnsCore.refreshHost(host, fromServer = true)) {
                    preferences.saveHostVersion(host, cmd.version)
                }
            }

            // Force and resume save their version unconditionally after writing the flag that
            // buildHeaders and the next applyCommands read.
            GlobalGslbData.CMD_FORCE_LOCAL_DNS_2 -> {
                preferences.edit().putBoolean("gslb_force_local_dns_$host", true).apply()
                preferences.saveHostVersion(host, cmd.version)
            }

            GlobalGslbData.CMD_RESET_IP_LIST_3 -> {
                if (httpDnsCore.refreshDns(host, fromServer = true)) {
                    preferences.saveHostVersion(host, cmd.version)
                }
            }

            GlobalGslbData.CMD_DIRECT_DN_UNIT_SET_4 -> {
                // Needs at least three arguments but passes only the first, as the unit, with an
                // expiry 3,600,000 ms past TimeUtils.elapsedMillis(). With fewer arguments the
                // command is skipped and its version is not saved.
                if (NullSafe.intOrZero(cmd.args?.size) >= 3) {
                    val version = cmd.args!![0]
                    if (httpDnsCore.refreshDnsForUnit(
                            host, NullSafe.stringOrEmpty(version),
                            TimeUtils.elapsedMillis() + 3600 * 1000, DnsType.TYPE_HTTP.value().toString(),
                            fromServer = true
                        )
                    ) {
                        preferences.saveHostVersion(host, cmd.version)
                    }
                }
            }

            GlobalGslbData.CMD_RESUME_HTTP_DNS_6 -> {
                preferences.edit().putBoolean("gslb_force_local_dns_$host", false).apply()
                preferences.saveHostVersion(host, cmd.version)
            }
        }
    }


}
