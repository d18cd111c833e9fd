/*
 * Asks SettingsManager for its settings on every call and keeps no copy of either address here.
 */
package agreement

import app.torlalin.SettingsManager

/** The legal pages' addresses, as the server settings give them. */
object PrivacyUrls {
    @JvmStatic
    fun getUserAgreementUrl(): String = SettingsManager.getSettings().agreement

    @JvmStatic
    fun getPrivacyPolicyUrl(): String = SettingsManager.getSettings().privacy_policy
}
