/*
 * Thin wrappers over KeyValueStore under fixed keys. setUserId writes the same key that
 * getLastUserId reads, so the id read back is the last one written.
 */
package prefs

import app.util.KeyValueStore

/**
 * Login facts kept across restarts: the user who was logged in when the session ended (so a
 * different account logging in next can reset the app), how the last login was made, and whether
 * the session was ended by the server.
 */
object LoginPrefs {
    // 0 when no user has been recorded.
    fun getLastUserId(): Int = KeyValueStore.getInt("last_user_id")

    /**
     * Overwrites any earlier id: there is one slot, not a history.
     */
    fun setUserId(userId: Int) = KeyValueStore.put("last_user_id", userId)

    // 0 after a logout.
    fun setLoginType(type: Int) = KeyValueStore.put("login_type", type)

    // Set when the account was logged out from elsewhere.
    fun setOffline(offline: Boolean) = KeyValueStore.put("offline", offline)

    fun setLoggedIn(loggedIn: Boolean) = KeyValueStore.put("logged_in", loggedIn)
}
