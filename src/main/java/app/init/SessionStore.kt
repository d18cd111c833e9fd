/*
 * Process-wide token pair, both null until assigned, with no synchronization.
 */
package app.init

object SessionStore {
    var token: String? = null
    var refreshToken: String? = null
}
