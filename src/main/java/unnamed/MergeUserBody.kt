/*
 * Same shape as CheckPhoneBody: nullable phone and code that default to empty strings.
 */
package unnamed

data class MergeUserBody(
    var phone: String? = "",
    var code: String? = ""
)
