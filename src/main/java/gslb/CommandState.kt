/*
 * Filters a version-sorted command sequence for one host and decides which commands still need
 * executing. Each command is checked against the host version or the global version, as
 * GlobalGslbData.isGlobalCommand chooses. The commands that pass are collected into host and
 * global lists, which callers read after all calls to applyCommand.
 */
package gslb

class CommandState(
    var hostVersion: Long,
    var globalVersion: Long,
    val host: String,
    var httpDnsEnabled: Boolean
) {
    private val hostCommands = mutableListOf<CommandInfo>()
    private val globalCommands = mutableListOf<CommandInfo>()
    /**
     * Expects commands in ascending version order. A version equal to or below the current one is
     * ignored. The tracked version advances even when the command itself is not recorded, such as
     * an unlisted code, or a host command while HTTP DNS is disabled.
     */
    fun applyCommand(commandInfo: CommandInfo) {
        val cmd = commandInfo.cmd
        val version = commandInfo.version
        val args = commandInfo.args
        if (GlobalGslbData.isGlobalCommand(cmd)) {
            if (version <= globalVersion) {
                return
            } else {
                globalVersion = version
            }
        } else {
            if (version <= hostVersion) {
                return
            } else {
                hostVersion =
                    version
            }
        }
        when (cmd) {
            GlobalGslbData.CMD_RESET_DN_UNIT_SET_1 -> {
                if (httpDnsEnabled) hostCommands.add(
                    CommandInfo(
                        cmd,
                        version,
                        args
                    )
                )
            }

            // Discards every host command recorded so far and disables HTTP DNS. Later
            // CMD_RESET_DN_UNIT_SET_1, CMD_RESET_IP_LIST_3 and CMD_DIRECT_DN_UNIT_SET_4 commands
            // are then dropped until CMD_RESUME_HTTP_DNS_6 re-enables it.
            GlobalGslbData.CMD_FORCE_LOCAL_DNS_2 -> {
                httpDnsEnabled = false
                hostCommands.clear()
                hostCommands.add(CommandInfo(cmd, version, args))
            }

            GlobalGslbData.CMD_RESET_IP_LIST_3 -> {
                if (httpDnsEnabled) {
                    // Keeps only the newest entry of this code: with entries at versions 12 and
                    // 15, the second call removes the version-12 entry.
                    hostCommands.removeAll { it.cmd == cmd && it.version <= version }
                    hostCommands.add(
                        CommandInfo(
                            cmd,
                            version,
                            args
                        )
                    )
                }
            }

            GlobalGslbData.CMD_DIRECT_DN_UNIT_SET_4 -> {
                if (httpDnsEnabled) {
                    hostCommands.removeAll { it.cmd == cmd && it.version <= version }
                    hostCommands.add(
                        CommandInfo(
                            cmd,
                            version,
                            args
                        )
                    )
                }
            }

            GlobalGslbData.CMD_RESET_DN_LIST_5 -> {
                globalCommands.removeAll { it.cmd == cmd && it.version <= version }
                globalCommands.add(CommandInfo(cmd, version, args))
            }

            GlobalGslbData.CMD_RESUME_HTTP_DNS_6 -> {
                httpDnsEnabled = true
                hostCommands.add(CommandInfo(cmd, version, args))
            }
        }
    }

    fun getHostCommands(): List<CommandInfo> {
        return hostCommands.toList()
    }

    fun getGlobalCommands(): List<CommandInfo> {
        return globalCommands.toList()
    }
}
