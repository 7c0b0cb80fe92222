/*
 * Parses the result text that PayResult already pulled from the raw map, picking two keys out of
 * its key=value pairs.
 */
package com.brariro.hoo.model.pay

/**
 * Result map of Alipay's authV2. The "result" entry is a query string ("a=1&b=2"); authCode and
 * resultCode are read from it. removeBrackets strips the quotes around its values.
 */
class AuthResult(rawResult: Map<String?, String?>?, removeBrackets: Boolean) : PayResult(rawResult) {
    var resultCode: String? = null
        private set
    var authCode: String = ""
        private set

    init {
        result?.split("&")?.forEach { pair ->
            val index = pair.indexOf('=')
            // A pair without '=' (index -1) or with an empty key (index 0) is skipped; e.g.
            // auth_code="A1" gives "A1" with quotes, or A1 when removeBrackets is true.
            if (index > 0) {
                val value = pair.substring(index + 1).let { if (removeBrackets) it.removeSurrounding("\"") else it }
                when (pair.substring(0, index)) {
                    "result_code" -> resultCode = value
                    "auth_code" -> authCode = value
                }
            }
        }
    }
}
