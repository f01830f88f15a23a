/*
 * Reorders IpInfo entries in place by weighted random sampling without replacement.
 * weightedShuffle sums all weights into a budget. weightedPick draws a threshold in 1..budget and
 * moves the entry where the running weight sum first reaches it to the front of the unsorted tail.
 * It then recurses with that entry's weight taken out of the budget.
 */
package app.support

import okhttp3.httpdns.IpInfo
import java.util.Random

object IpWeightedSelector {
    fun weightOf(info: IpInfo, extra: (String) -> Int): Int {
        // Negative sums are clamped to 0, so such entries add nothing to the budget or the running
        // sum.
        return 0.coerceAtLeast(info.weight + extra(info.ip))
    }

    fun weightedPick(
        list: MutableList<IpInfo>, start: Int, budget: Int,
        extra: (String) -> Int,
    ): MutableList<IpInfo> {
        val size = list.size
        if (start >= size) return list

        // max(1, budget) keeps nextInt valid when all remaining weights are 0. In that case no
        // entry reaches the threshold, and the tail keeps its order.
        val threshold = Random().nextInt(Math.max(1, budget)) + 1
        var running = 0

        for (idx in start until size) {
            val entry = list[idx]
            running += weightOf(entry, extra)

            if (running >= threshold) {
                list.removeAt(idx)
                list.add(start, entry)

                return weightedPick(
                    list, start + 1,
                    budget - weightOf(entry, extra), extra
                )
            }
        }

        return list
    }

    fun weightedShuffle(
        ipList: MutableList<IpInfo>,
        extra: (String) -> Int = { 0 },
    ): MutableList<IpInfo> {
        if (ipList.isEmpty()) return ArrayList<IpInfo>()
        if (ipList.size == 1) return ipList

        var budget = 0

        for (e in ipList) {
            budget += weightOf(e, extra)
        }

        return weightedPick(ipList, 0, budget, extra)
    }
}
