/*
 * Keeps one Retrofit instance behind a lazily created singleton and turns API interface classes
 * into services. Retrofit is built on first access. It uses an OkHttp client that logs full
 * bodies, adds client headers and watches responses for code 401. The client's TLS uses the
 * platform's default X509 trust manager. The base URL comes from the belnoren.baseUrl system
 * property, with a built-in fallback.
 */
package com.belnoren.net

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import java.security.KeyStore
import java.security.SecureRandom
import java.util.Objects
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 网络请求管理类
 */
class ApiManager private constructor() {

    companion object {
        private const val READ_TIME = 30
        private const val CONNECT_TIME = 30

        /**
         * Kotlin's default lazy is synchronized, so callers racing on first access still share one
         * ApiManager and one Retrofit.
         */
        val instance: ApiManager by lazy { ApiManager() }
    }

    private val retrofit: Retrofit = Retrofit.Builder().apply {
        client(getDefaultOkHttp())
        baseUrl(System.getProperty("belnoren.baseUrl", "https://backend.example:8888/")!!)
        // Retrofit asks converter factories in the order they were added, so
        // NullOnEmptyConverterFactory gets the first chance at each body and Gson handles whatever
        // it declines.
        addConverterFactory(NullOnEmptyConverterFactory())
        addConverterFactory(GsonConverterFactory.create())
        addCallAdapterFactory(CoroutineCallAdapterFactory())
    }.build()

    private fun getDefaultOkHttp(): OkHttpClient? {
        val loggingInterceptor = HttpLoggingInterceptor(HttpLogger())
        val headerIntercept = HeaderIntercept()
        val responseIntercept = ResponseIntercept()
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
        Objects.requireNonNull(createSSLSocketFactory())?.run {
            // Application interceptors run in the order added, so the logger sees requests before
            // HeaderIntercept adds its headers. ResponseIntercept, being innermost, reads each
            // response before the logger does.
            return OkHttpClient()
                .newBuilder()
                .addInterceptor(loggingInterceptor)
                .addInterceptor(headerIntercept)
                .addInterceptor(responseIntercept)
                .connectTimeout(CONNECT_TIME.toLong(), TimeUnit.SECONDS)
                .readTimeout(READ_TIME.toLong(), TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .sslSocketFactory(this, defaultTrustManager())
                .build()
        }
        return null
    }

    private fun createSSLSocketFactory(): SSLSocketFactory? {
        var socketFactory: SSLSocketFactory?
        try {
            val sslContext = SSLContext.getInstance("TLS")
            sslContext.init(null, arrayOf<TrustManager>(defaultTrustManager()), SecureRandom())
            socketFactory = sslContext.socketFactory
        } catch (e: Exception) {
            e.printStackTrace()
            socketFactory = null
        }
        return socketFactory
    }

    private fun defaultTrustManager(): X509TrustManager {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        factory.init(null as KeyStore?)
        // A null KeyStore makes the factory load the system's default trust anchors; first()
        // throws if no X509TrustManager is offered.
        return factory.trustManagers.filterIsInstance<X509TrustManager>().first()
    }

    /**
     * 此方法作用是简化创建网络请求接口实例代码, 调用举例如: createService(AccountApi::class.java)
     * @param clazz Class<T> 传递进来的 API 配置的 Api 接口继承类
     * @return T 获取到的对应包含网络请求方法的配置接口 Api 类实例
     */
    fun <T> createService(clazz: Class<T>): T {
        // Retrofit returns a dynamic proxy implementing clazz, whose annotated methods become HTTP
        // calls on the shared client.
        return retrofit.create(clazz)
    }

}
