package app.api;

import android.content.Context;

import h.a0;
import h.c0;
import h.c_2;
import h.k_2;
import h.u;
import h.x;

import app.config.WeatherConfig;

import j.s;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import tr.com.beldelin.meteoroloji.view.util.TokenUtils;

public final class ApiClient {

    private static String authToken;
    private static WeatherService service;
    private static x httpClient;

    /**
     * Uses the application context, so the returned directory does not hold onto an Activity. An
     * existing directory is reused as is.
     */
    public static File createCacheDirectory(Context context, String cacheDirectoryName) {
        Context appContext = context.getApplicationContext();
        File httpCacheDir = new File(appContext.getCacheDir(), cacheDirectoryName);
        if (!httpCacheDir.exists()) {
            httpCacheDir.mkdirs();
        }
        return httpCacheDir;
    }

    public static WeatherService getService(Context context) {
        // Built once; later calls return the same instance and ignore the context passed in.
        if (service == null) {
            WeatherConfig weatherConfig = new WeatherConfig(context);
            // The token must be set before the first request is sent; it is computed only when the
            // service is first created.
            initAuthToken(weatherConfig);
            service = new s.b()
                    .b(weatherConfig.getBaseUrl())
                    .a(j.v.a.a.f())
                    .f(createHttpClient(context, createCacheDirectory(context, "retrofit-cache"), 15 * 1024 * 1024))
                    .d()
                    .b(WeatherService.class);

        }
        return service;
    }

    private static void initAuthToken(WeatherConfig weatherConfig) {
        String hex = weatherConfig.getAuthKey();
        authToken = TokenUtils.createToken(weatherConfig.getAuthSecret(), hex, weatherConfig.getSecret());
    }

    public static x createHttpClient(Context context, File cacheDir, long cacheSize) {
        // Only the first call's cacheDir and cacheSize take effect; later calls return the
        // existing instance unchanged.
        if (httpClient == null) {
            x.b builder = new x.b()
                    .f(Arrays.asList(k_2.g, k_2.h_4, k_2.i))
                    .h(true)
                    .c(new c_2(cacheDir, cacheSize))
                    .g(10, TimeUnit.SECONDS)
                    .e(10, TimeUnit.SECONDS)
                    .a(new u() {
                        @Override
                        public c0 a(u.a chain) {
                            // Reads the static authToken on each call, so the header carries
                            // whatever initAuthToken last stored.
                            a0 originalRequest = chain.e();
                            a0.a builder = originalRequest.h();
                            builder.a("Authorization-token-android", authToken);
                            a0 newRequest = builder.b();
                            return chain.d(newRequest);
                        }
                    });
            httpClient = builder.b();
        }
        return httpClient;
    }
}
