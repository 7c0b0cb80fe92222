/*
 * Adds session headers to every outgoing request and, when enabled, logs the request and the
 * response. intercept rebuilds the request with token and random values from LoginManager and may
 * put extraHeaders ahead of the request's own headers. It then either proceeds silently or prints
 * through LogPrinter around the call. Text-like bodies (json, xml, plain, html) are read in full
 * for logging and replaced with a rebuilt body so callers can still read them; other bodies are
 * logged without content.
 */
package unnamed

import com.google.gson.Gson
import com.brariro.hoo.utils.CommonUtils
import com.brariro.hoo.utils.LogUtils
import com.brariro.hoo.utils.manager.LoginManager
import java.util.concurrent.TimeUnit
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.internal.platform.Platform

class HttpLogInterceptor : Interceptor {
    /**
     * Logging happens only when this is true and level is not NONE.
     */
    var enabled = false
    var logger: Logger? = null
    @JvmField
    var headerMode = "max"
    var logIndent = 4
    var requestBodyMode = "max"
    var responseBodyMode = "max"
    @JvmField
    val extraHeaders = Headers.Builder()

    var level = Level.BASIC
    var tag = "HttpLog"

    private fun buildExtraHeaders(): Headers {
        // Builds a new Headers from the builder on each call, so later additions to extraHeaders
        // take effect.
        return extraHeaders.build()
    }

    override fun intercept(chain: Interceptor.Chain): Response {

        CommonUtils.getRandomTimeStamp()
        var request = chain.request()

        // header() replaces any value the caller already set under these names.
        request = request.newBuilder()

            .header("token", LoginManager.getInstance().getToken())
            .header("random", LoginManager.getInstance().serverRandom)
            .header("appRandom", LoginManager.getInstance().getAppRandom())
            .header("version", "A_1.0.0/")


            .method(request.method(), request.body())
            .build()
        if (this.buildExtraHeaders().size() > 0) {
            val headers = request.headers()
            val names = headers.names()
            val iterator = names.iterator()

            // extra headers first, then the request's own headers again
            val builder = request.newBuilder()
            // headers() replaces the whole set, which is why the original headers are copied back
            // below.
            builder.headers(this.buildExtraHeaders())

            while (iterator.hasNext()) {
                val name = iterator.next()
                // Every value of a repeated name is added again, in order.
                headers.values(name).forEach { builder.addHeader(name, it) }
            }

            request = builder.build()
        }


        if (enabled && level != Level.NONE) {
            val rSubtype = request.body()?.contentType()?.subtype()
            if (rSubtype != null && (rSubtype.contains("json")
                    || rSubtype.contains("xml")
                    || rSubtype.contains("plain")
                    || rSubtype.contains("html"))
            ) {
                LogPrinter.printTextRequest(this, request)
            } else {
                LogPrinter.printRequest(this, request)
            }

            // Timed from just before proceed to just after, so the figure covers the rest of the
            // chain and the network.
            var elapsedNs = System.nanoTime()
            val response = chain.proceed(request)
            val encodedPathSegments = request.url().encodedPathSegments()

            elapsedNs = System.nanoTime() - elapsedNs
            val tookMs = TimeUnit.NANOSECONDS.toMillis(elapsedNs)
            val responseHeaders = response.headers().toString()
            val code = response.code()
            val body: ResponseBody = response.body()!!
            val contentType: MediaType? = body.contentType()
            val subtype = contentType?.subtype()

            if (subtype != null && (subtype.contains("json")
                    || subtype.contains("xml")
                    || subtype.contains("plain")
                    || subtype.contains("html"))
            ) {
                val bodyString = body.string()

                bodyString.let {
                    // Gson serialises the string as a JSON string literal, quoted and escaped, for
                    // the printer.
                    val s = Gson().toJson(it)
                    LogPrinter.printTextResponse(
                        this, tookMs, response.isSuccessful, code,
                        responseHeaders, s, encodedPathSegments
                    )

                    // the body was consumed above, so a new one is built from the read text
                    val newBody = ResponseBody.create(contentType, bodyString)
                    LogUtils.e("${request.url()}--$bodyString")
                    // Returns from inside let, so the proceed at the end is not reached on this
                    // path.
                    return response.newBuilder().body(newBody)
                        .build()
                }
            } else {
                LogPrinter.printResponse(
                    this, tookMs, response.isSuccessful, code,
                    responseHeaders, encodedPathSegments
                )
                return response
            }
        }
        // With logging off, the request goes on changed only by the headers added above.
        return chain.proceed(request)
    }

    interface Logger {
        fun log(level: Int, tag: String, msg: String)  //  所有level支持

        companion object {

            val DEFAULT: Logger = object : Logger {
                override fun log(level: Int, tag: String, msg: String) {
                    // Sends the message to OkHttp's platform log; tag is not passed on.
                    Platform.get().log(level, msg, null)
                }
            }
        }
    }
}
