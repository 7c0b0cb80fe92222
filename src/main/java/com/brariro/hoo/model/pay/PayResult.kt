/*
 * Copies the three known entries of a payment result map into read-only properties; other keys are
 * ignored, and a null map leaves all three null.
 */
package com.brariro.hoo.model.pay

/**
 * Result map of Alipay's payV2: resultStatus "9000" means paid.
 */
open class PayResult(rawResult: Map<String?, String?>?) {
    var resultStatus: String? = null
        private set
    var result: String? = null
        private set
    var memo: String? = null
        private set

    init {
        rawResult?.forEach { (key, value) ->
            when (key) {
                "resultStatus" -> resultStatus = value
                "result" -> result = value
                "memo" -> memo = value
            }
        }
    }

    override fun toString(): String {
        // The braces are literal text around each value, e.g. resultStatus={9000}.
        return "resultStatus={$resultStatus};memo={$memo};result={$result}"
    }
}
