/*
 * Pairs a phone number with a code; both are nullable and default to empty strings.
 */
package unnamed

data class CheckPhoneBody(
    var phone: String? = "",
    var code: String? = ""
)
