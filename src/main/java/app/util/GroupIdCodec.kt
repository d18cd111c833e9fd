/*
 * One substring after the last underscore; a trailing underscore, as in "abc_", yields an empty
 * string.
 */
package app.util

/**
 * IM group ids carry the server's group id after their last underscore ("abc_123" → "123"); the
 * app server's calls take that short id. An id without an underscore is already short.
 */
object GroupIdCodec {
    fun toGroupId(imGroupId: String): String = imGroupId.substring(imGroupId.lastIndexOf('_') + 1)
}
