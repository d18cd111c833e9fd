package unnamed

/**
 * Result of an SMS-code check of a phone; token is what the verified step hands on.
 */
data class VerifyBean(
    var token: String? = ""
)
