/*
 * Immutable box around one nullable string value.
 */
package app.chat.request

class ValueHolder(val value: String?)
