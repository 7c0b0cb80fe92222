/*
 * Pairs each client-side failure with a numeric code and a user-facing message, read back through
 * code() and msg().
 */
package unnamed

/**
 * Failures that happen on the app side, before or instead of a backend answer.
 */
enum class ErrorType(private val code: Int, private val msg: String) {
    UNKNOWN(1000, "未知错误"),
    PARSE_ERROR(1001, "解析错误"),
    NETWORK_ERROR(1002, "网络错误"),
    HTTP_ERROR(1003, "协议出错"),
    TIMEOUT_ERROR(1006, "连接超时");

    fun code(): Int = code

    fun msg(): String = msg
}
