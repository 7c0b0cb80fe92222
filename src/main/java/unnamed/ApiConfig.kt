/*
 * Builds both backend base URLs from one server root when the companion is first loaded.
 */
package unnamed

/**
 * Where the backend lives. The server root comes from the system property "hoo.server"
 * (e.g. "http://127.0.0.1:9000"), else this machine; the API is served under /api/ and the H5
 * pages under /web/. Both values may be set before the first request.
 */
class ApiConfig {

    companion object {
        private const val DEFAULT_SERVER = "http://127.0.0.1:8765"

        private val server: String = (System.getProperty("hoo.server") ?: DEFAULT_SERVER).trimEnd('/')

        /** Retrofit base of the API, ends with "/". */
        @JvmField
        var BASE_URL: String = "$server/api/"

        /** Base of the H5 pages, ends with "/". */
        @JvmField
        var WEB_BASE_URL: String = "$server/web/"

        /** Base of the H5 pages (agreements, VIP, team, video details). */
        @JvmStatic
        fun getWebBaseUrl(): String = WEB_BASE_URL
    }
}
