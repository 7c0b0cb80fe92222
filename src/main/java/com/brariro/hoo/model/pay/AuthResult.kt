package com.brariro.hoo.model.pay

/**
 * Result map of Alipay's authV2. The "result" entry is a query string ("a=1&b=2"); authCode and
 * resultCode are read from it. removeBrackets strips the quotes around its values.
 */
class AuthResult(rawResult: Map<String?, String?>?, removeBrackets: Boolean) {
    var resultStatus: String? = null
        private set
    var result: String? = null
        private set
    var memo: String? = null
        private set
    var resultCode: String? = null
        private set
    var authCode: String = ""
        private set
    var alipayOpenId: String? = null
        private set

    init {
        rawResult?.forEach { (key, value) ->
            when (key) {
                "resultStatus" -> resultStatus = value
                "result" -> result = value
                "memo" -> memo = value
            }
        }
        result?.split("&")?.forEach { pair ->
            val index = pair.indexOf('=')
            if (index > 0) {
                val value = pair.substring(index + 1).let { if (removeBrackets) it.removeSurrounding("\"") else it }
                when (pair.substring(0, index)) {
                    "result_code" -> resultCode = value
                    "auth_code" -> authCode = value
                    "alipay_open_id" -> alipayOpenId = value
                }
            }
        }
    }

    override fun toString(): String {
        return "resultStatus={$resultStatus};memo={$memo};result={$result}"
    }
}
