package model

/** One row of a balance table: the minute it counts and its sequence id ("0" while it still takes counts). */
interface BalanceRecord {
    var eventTime: Long
    var createNum: Long
    var uploadNum: Long
    var sequenceId: String
}
