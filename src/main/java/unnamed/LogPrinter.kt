/*
 * Formats one log entry per request or response for HttpLogInterceptor. Each public printer starts
 * from requestLine or responseLine. These give a separator, the direction arrow and, at HEADERS or
 * BODY, the indented headers. The text variants add the body only at BODY. The parts are joined
 * into one string and passed to the interceptor's logger at INFO, or to the default logger when
 * none is set.
 */
package unnamed

import okhttp3.Request
import okhttp3.internal.platform.Platform
import okio.Buffer

/**
 * Writes what HttpLogInterceptor saw to its logger, as much as its level asks for. Logs only.
 */
object LogPrinter {

    private const val LINE = "────────────────────────────────────────"

    /** A request whose body is text: the body is logged too. */
    fun printTextRequest(interceptor: HttpLogInterceptor, request: Request) {
        val text = StringBuilder(requestLine(interceptor, request))
        // The body is copied into a Buffer and decoded as UTF-8 only at BODY level, so lower
        // levels never serialise it.
        if (interceptor.level == Level.BODY) {
            val body = request.body()
            if (body != null) {
                val buffer = Buffer()
                body.writeTo(buffer)
                text.append("\nBody:\n").append(indent(interceptor, buffer.readUtf8()))
            }
        }
        log(interceptor, interceptor.tag, text.toString())
    }

    /** A request without a body, or with a body that is not text. */
    fun printRequest(interceptor: HttpLogInterceptor, request: Request) {
        val text = StringBuilder(requestLine(interceptor, request))
        // A body that is not text is summed up by its contentLength instead of its bytes.
        if (interceptor.level == Level.BODY && request.body() != null) {
            text.append("\nBody: (").append(request.body()!!.contentLength()).append(" bytes, not text)")
        }
        log(interceptor, interceptor.tag, text.toString())
    }

    /** A response whose body is text: the body is logged too. */
    fun printTextResponse(
        interceptor: HttpLogInterceptor, tookMs: Long, isSuccessful: Boolean, code: Int,
        headers: String, body: String, segments: List<String>
    ) {
        val text = StringBuilder(responseLine(interceptor, tookMs, isSuccessful, code, headers, segments))
        if (interceptor.level == Level.BODY) {
            text.append("\nBody:\n").append(indent(interceptor, body))
        }
        log(interceptor, interceptor.tag, text.toString())
    }

    /** A response whose body is not text. */
    fun printResponse(
        interceptor: HttpLogInterceptor, tookMs: Long, isSuccessful: Boolean, code: Int,
        headers: String, segments: List<String>
    ) {
        log(interceptor, interceptor.tag, responseLine(interceptor, tookMs, isSuccessful, code, headers, segments))
    }

    private fun requestLine(interceptor: HttpLogInterceptor, request: Request): String {
        val text = StringBuilder(LINE)
            .append("\n--> ").append(request.method()).append(' ').append(request.url())
        if (interceptor.level == Level.HEADERS || interceptor.level == Level.BODY) {
            text.append("\nHeaders:\n").append(indent(interceptor, request.headers().toString()))
        }
        return text.toString()
    }

    private fun responseLine(
        interceptor: HttpLogInterceptor, tookMs: Long, isSuccessful: Boolean, code: Int,
        headers: String, segments: List<String>
    ): String {
        // Only the URL path is shown, joined from segments; for segments [api, user], code 200,
        // success and 120 ms it reads "<-- 200 OK /api/user (120ms)".
        val text = StringBuilder(LINE)
            .append("\n<-- ").append(code).append(if (isSuccessful) " OK " else " FAILED ")
            .append('/').append(segments.joinToString("/"))
            .append(" (").append(tookMs).append("ms)")
        if (interceptor.level == Level.HEADERS || interceptor.level == Level.BODY) {
            text.append("\nHeaders:\n").append(indent(interceptor, headers))
        }
        return text.toString()
    }

    private fun indent(interceptor: HttpLogInterceptor, text: String): String {
        // logIndent spaces go before each line. Trailing whitespace is trimmed first, so the entry
        // does not end in padded empty lines. With logIndent 2, "a\nb\n" becomes "  a\n  b".
        val pad = " ".repeat(interceptor.logIndent)
        return text.trimEnd().lines().joinToString("\n") { pad + it }
    }

    /**
     * A null logger falls back to Logger.DEFAULT; the level passed is always Platform.INFO.
     */
    private fun log(interceptor: HttpLogInterceptor, tag: String, msg: String) {
        (interceptor.logger ?: HttpLogInterceptor.Logger.DEFAULT).log(Platform.INFO, tag, msg)
    }
}
