/*
 * Process-wide singleton holding five mutable Long timing values, each starting at zero.
 */
package cn.galvivo.pgcvideomaker

object TimingStore {
    var startTime: Long = 0
    var endTime: Long = 0
    var duration: Long = 0
    var offset: Long = 0
    var timestamp: Long = 0
}
