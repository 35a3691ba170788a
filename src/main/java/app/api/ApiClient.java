/*
 * Builds and caches a single Retrofit-backed WeatherService for the app. getService reads
 * WeatherConfig and derives an auth token through TokenUtils. It then builds the service over an
 * OkHttp client from createHttpClient, which has a disk cache under the app cache directory. The
 * token sits in a static field that the client's interceptor reads on each request, so
 * initAuthToken must run before the first request, and getService runs it before building. The
 * service and the client are each created once and then reused.
 */
package app.api;

import android.content.Context;

import okhttp3.Cache;
import okhttp3.ConnectionSpec;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import app.config.WeatherConfig;
import app.net.jsonconverter.JacksonConverterFactory;

import retrofit2.Retrofit;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import tr.com.beldelin.meteoroloji.view.util.TokenUtils;

public final class ApiClient {

    /**
     * The interceptor reads this field when each request is sent, not when the client is built, so
     * requests carry whatever value initAuthToken set last.
     */
    private static String authToken;
    private static WeatherService service;
    private static OkHttpClient httpClient;

    public static File createCacheDirectory(Context context, String cacheDirectoryName) {
        Context appContext = context.getApplicationContext();
        File httpCacheDir = new File(appContext.getCacheDir(), cacheDirectoryName);
        if (!httpCacheDir.exists()) {
            httpCacheDir.mkdirs();
        }
        return httpCacheDir;
    }

    public static WeatherService getService(Context context) {
        if (service == null) {
            WeatherConfig weatherConfig = new WeatherConfig(context);
            initAuthToken(weatherConfig);
            // The response cache is 15 * 1024 * 1024 = 15,728,640 bytes, kept in the
            // "retrofit-cache" subdirectory of the app cache directory.
            service = new Retrofit.Builder()
                    .baseUrl(weatherConfig.getBaseUrl())
                    .addConverterFactory(JacksonConverterFactory.createDefault())
                    .client(createHttpClient(context, createCacheDirectory(context, "retrofit-cache"), 15 * 1024 * 1024))
                    .build()
                    .create(WeatherService.class);

        }
        return service;
    }

    private static void initAuthToken(WeatherConfig weatherConfig) {
        String hex = weatherConfig.getAuthKey();
        authToken = TokenUtils.createToken(weatherConfig.getAuthSecret(), hex, weatherConfig.getSecret());
    }

    public static OkHttpClient createHttpClient(Context context, File cacheDir, long cacheSize) {
        // Only the first call builds the client; later calls return that client and ignore their
        // own cacheDir and cacheSize arguments.
        if (httpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.CLEARTEXT))
                    .retryOnConnectionFailure(true)
                    .cache(new Cache(cacheDir, cacheSize))
                    .readTimeout(10, TimeUnit.SECONDS)
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Interceptor.Chain chain) throws IOException {
                            Request originalRequest = chain.request();
                            Request.Builder builder = originalRequest.newBuilder();
                            // addHeader appends rather than replaces, so each outgoing request
                            // gets this header with the token current at send time.
                            builder.addHeader("Authorization-token-android", authToken);
                            Request newRequest = builder.build();
                            return chain.proceed(newRequest);
                        }
                    });
            httpClient = builder.build();
        }
        return httpClient;
    }
}
