package gslb

/**
 * The GSLB server's command codes. Code 5 (reset the domain list) acts for every host; the others
 * act on the host whose response carried them.
 */
object GlobalGslbData {
    const val CMD_RESET_DN_UNIT_SET_1 = 1
    const val CMD_FORCE_LOCAL_DNS_2 = 2
    const val CMD_RESET_IP_LIST_3 = 3
    const val CMD_DIRECT_DN_UNIT_SET_4 = 4
    const val CMD_RESET_DN_LIST_5 = 5
    const val CMD_RESUME_HTTP_DNS_6 = 6

    fun isGlobalCommand(cmd: Int): Boolean = cmd == CMD_RESET_DN_LIST_5
}
