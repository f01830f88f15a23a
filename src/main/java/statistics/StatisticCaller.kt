package statistics

/** A statistics sink the host app hands to the network SDK in place of the built-in trackers. */
interface StatisticCaller
