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
    fun printTextRequest(i: HttpLogInterceptor, request: Request) {
        val text = StringBuilder(requestLine(i, request))
        if (i.level == Level.BODY) {
            val body = request.body()
            if (body != null) {
                val buffer = Buffer()
                body.writeTo(buffer)
                text.append("\nBody:\n").append(indent(i, buffer.readUtf8()))
            }
        }
        log(i, i.tag, text.toString())
    }

    /** A request without a body, or with a body that is not text. */
    fun printRequest(i: HttpLogInterceptor, request: Request) {
        val text = StringBuilder(requestLine(i, request))
        if (i.level == Level.BODY && request.body() != null) {
            text.append("\nBody: (").append(request.body()!!.contentLength()).append(" bytes, not text)")
        }
        log(i, i.tag, text.toString())
    }

    /** A response whose body is text: the body is logged too. */
    fun printTextResponse(
        i: HttpLogInterceptor, tookMs: Long, isSuccessful: Boolean, code: Int,
        headers: String, body: String, segments: List<String>
    ) {
        val text = StringBuilder(responseLine(i, tookMs, isSuccessful, code, headers, segments))
        if (i.level == Level.BODY) {
            text.append("\nBody:\n").append(indent(i, body))
        }
        log(i, i.tag, text.toString())
    }

    /** A response whose body is not text. */
    fun printResponse(
        i: HttpLogInterceptor, tookMs: Long, isSuccessful: Boolean, code: Int,
        headers: String, segments: List<String>
    ) {
        log(i, i.tag, responseLine(i, tookMs, isSuccessful, code, headers, segments))
    }

    private fun requestLine(i: HttpLogInterceptor, request: Request): String {
        val text = StringBuilder(LINE)
            .append("\n--> ").append(request.method()).append(' ').append(request.url())
        if (i.level == Level.HEADERS || i.level == Level.BODY) {
            text.append("\nHeaders:\n").append(indent(i, request.headers().toString()))
        }
        return text.toString()
    }

    private fun responseLine(
        i: HttpLogInterceptor, tookMs: Long, isSuccessful: Boolean, code: Int,
        headers: String, segments: List<String>
    ): String {
        val text = StringBuilder(LINE)
            .append("\n<-- ").append(code).append(if (isSuccessful) " OK " else " FAILED ")
            .append('/').append(segments.joinToString("/"))
            .append(" (").append(tookMs).append("ms)")
        if (i.level == Level.HEADERS || i.level == Level.BODY) {
            text.append("\nHeaders:\n").append(indent(i, headers))
        }
        return text.toString()
    }

    private fun indent(i: HttpLogInterceptor, text: String): String {
        val pad = " ".repeat(i.logIndent)
        return text.trimEnd().lines().joinToString("\n") { pad + it }
    }

    private fun log(i: HttpLogInterceptor, tag: String, msg: String) {
        (i.logger ?: HttpLogInterceptor.Logger.DEFAULT).log(Platform.INFO, tag, msg)
    }
}
