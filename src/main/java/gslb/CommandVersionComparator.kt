/*
 * Orders commands by ascending version so older ones are applied first.
 */
package gslb

class CommandVersionComparator : Comparator<CommandInfo> {
    override fun compare(o1: CommandInfo, o2: CommandInfo): Int {
        return compareValues(o1.version, o2.version)
    }
}
