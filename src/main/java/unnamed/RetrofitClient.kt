/*
 * Builds one shared Retrofit instance with Gson conversion, on an OkHttp client with 20-second
 * connect and write timeouts. The client has a logging interceptor that is on only in debug
 * builds, and a pool that keeps up to 8 idle connections for 15 seconds. Callers go through
 * getInstance(): its first call runs the constructor, which fills the companion's retrofit, and
 * createService then reads that field.
 */
package unnamed

import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode
import com.brariro.hoo.BuildConfig
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitClient {

    init {
        /**
         * 初始化 Retrofit
         */
        retrofit = run {
            Retrofit.Builder()
                .client(createHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(
                    ApiConfig.BASE_URL
                )
                .build()
        }
    }

    private fun createHttpClient(): OkHttpClient {
        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .addNetworkInterceptor(
                HttpLogInterceptor().apply {
                    enabled = BuildConfig.DEBUG
                    level = Level.BASIC
                    logIndent = 4
                    tag = "Request"
                    tag = "Response"
                }
            )
            .writeTimeout(20, TimeUnit.SECONDS)
            .connectionPool(ConnectionPool(8, 15, TimeUnit.SECONDS)).build()
        return okHttpClient
    }

    /**
     * 创建 ApiService
     */
    fun <T> createService(service: Class<T>?): T {
        return retrofit.create(service!!) ?: throw RuntimeException("Api service is null!")
    }

    companion object {
        /**
         * Set only by the constructor, so reading it before getInstance() has run throws
         * UninitializedPropertyAccessException.
         */
        lateinit var retrofit: Retrofit

        /** 单例 */
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { RetrofitClient() }

        fun getInstance(): RetrofitClient = instanceLazy.value
    }
}
