/*
 * Holds two process-wide mutable Long bases, both zero until assigned.
 */
package app.network

object ServerTimeStore {
    var serverBase: Long = 0L
    var elapsedBase: Long = 0L
}
