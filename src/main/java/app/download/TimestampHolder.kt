/*
 * Process-wide start and end times, both zero until a caller assigns them.
 */
package app.download

object TimestampHolder {
    var startTime: Long = 0
    var endTime: Long = 0
}
