/*
 * Points every request at the base URL currently returned by baseUrlProvider and adds JSON
 * headers, plus a bearer token when one is available. Both providers are called on each request,
 * so a changed server address or token takes effect on the next call without rebuilding the
 * client.
 */
package pro.daltevel.mps.data.remote

import android.util.Log
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Response

class AuthInterceptor(
    private val tokenProvider: () -> String?,
    private val baseUrlProvider: () -> String
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()

        // Rewrite URL to use current base URL
        val currentBase = baseUrlProvider().trim().let {
            if (!it.startsWith("http://") && !it.startsWith("https://")) "https://$it" else it
        }.let { if (it.endsWith("/")) it else "$it/" }

        Log.d("MPS_AUTH", "Original URL: ${request.url}")
        Log.d("MPS_AUTH", "Base URL provider: $currentBase")

        try {
            val baseHttpUrl = currentBase.toHttpUrl()
            val originalUrl = request.url
            val relativePath = originalUrl.encodedPath.removePrefix("/")
            Log.d("MPS_AUTH", "Relative path: $relativePath")
            Log.d("MPS_AUTH", "Base scheme: ${baseHttpUrl.scheme}, host: ${baseHttpUrl.host}, port: ${baseHttpUrl.port}, path: ${baseHttpUrl.encodedPath}")
            val basePath = baseHttpUrl.encodedPath.removeSuffix("/")
            // Example: base path "/app/" gives basePath "/app"; request path "/oauth/token" gives
            // relativePath "oauth/token", so the new path is "/app/oauth/token". The query string
            // is kept because the builder starts from originalUrl.
            val newPath = if (relativePath.isEmpty()) basePath else "$basePath/$relativePath"
            val newUrl = originalUrl.newBuilder()
                .scheme(baseHttpUrl.scheme)
                .host(baseHttpUrl.host)
                .port(baseHttpUrl.port)
                .encodedPath(newPath)
                .build()
            Log.d("MPS_AUTH", "New URL: $newUrl")
            request = request.newBuilder().url(newUrl).build()
        } catch (e: Exception) {
            // If the base URL cannot be parsed, toHttpUrl throws, and the request continues with
            // its original URL instead of failing here.
            Log.e("MPS_AUTH", "URL rewrite failed: ${e.message}", e)
        }

        // Requests that already carry Authorization, such as the OAuth token calls, go out
        // unchanged and get no JSON headers.
        if (request.header("Authorization") != null) {
            return chain.proceed(request)
        }

        val token = tokenProvider()
        // With no token, the request is still sent, just without Authorization.
        val authRequest = if (token != null) {
            request.newBuilder()
                .addHeader("Authorization", "Bearer $token")
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .build()
        } else {
            request.newBuilder()
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .build()
        }
        return chain.proceed(authRequest)
    }
}
