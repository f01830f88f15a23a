package bean

/**
 * One stored event of the tracking SDK, a row of its module's event database (one table for each
 * upload level). The row id [id] orders the rows; [sequenceId] names the event when it is updated
 * or removed after an upload try.
 */
abstract class TrackBean {
    var id: Long = 0L
    var eventType: String = ""
    var eventId: String = ""
    var eventTime: Long = 0L
    var eventCount: Long = 1L
    var appVersion: String = ""
    var access: String = ""
    var sequenceId: String = ""
    var uploadTryCount: Long = 0L
    var sessionId: String = ""
    var eventInfo: String = ""
    var eventExtField: String = ""
}
