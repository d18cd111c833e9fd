/*
 * Mutable boolean box, so callers can share one flag and update it.
 */
package app.chat.request

class FlagHolder(var enabled: Boolean)
