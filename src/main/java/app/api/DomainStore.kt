/*
 * Values live only in memory and start empty, so they must be set after each process start before
 * getBaseUrl is used. setCdnUrl turns null into an empty string.
 */
package app.api

/**
 * The API, web and CDN domains in use. SettingsManager sets them; the API client builds its base
 * URL from [getBaseUrl], and request paths are matched against it.
 */
object DomainStore {
    /**
     * getBaseUrl returns this value. ApiClient keeps the Retrofit it already built until its
     * refresh is called.
     */
    private var colorvDomain: String = ""
    private var webDomain: String = ""
    private var cdnUrl: String = ""

    fun getColorvDomain(): String = colorvDomain

    fun setColorvDomain(domain: String) {
        colorvDomain = domain
    }

    fun getWebDomain(): String = webDomain

    fun setWebDomain(domain: String) {
        webDomain = domain
    }

    fun getCdnUrl(): String = cdnUrl

    fun setCdnUrl(url: String?) {
        cdnUrl = url ?: ""
    }

    // The API host that request URLs start with.
    fun getBaseUrl(): String = colorvDomain
}
