/*
 * Builds one OkHttpClient with a disk cache, offline cache rules, timeouts and SSL settings, and
 * shares it between two Retrofit instances that expose ApiService. One instance uses a fixed HTTPS
 * base URL and the other uses a base URL read from preferences. init stores the Application that
 * the client needs for its cache directory, network checks and SSL setup, and then builds the
 * instance. getInstance throws until init has run.
 */
package com.welravex.app.api;

import android.app.Application;

import app.band.util.SpHelper;

import com.welravex.app.util.NetworkUtils;
import com.welravex.app.util.SslConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * RxJava 和 Retrofit 接口层
 *
 * 使用注意：需要在 Application {@link android.app.Application#onCreate()} 中调用 {@link #init(Application)} 初始化
 */
public class ApiRetrofit {

    /**
     * Volatile so the double-checked path in getInstance sees a fully built object.
     */
    private static volatile ApiRetrofit instance;
    /**
     * Set only by init; checkInitialized reads it to decide whether getInstance may proceed.
     */
    private static volatile Application application;

    private ApiService httpsApi;
    private ApiService httpApi;
    private OkHttpClient client;
    private Retrofit retrofit;

    /**
     * Must run before any getInstance call, because the client built here reads the cache
     * directory and network state from the stored Application. Each call builds the client anew
     * from the current settings (api_base_url).
     */
    public static void init(Application application) {
        ApiRetrofit.application = application;
        instance = new ApiRetrofit();
    }

    public static ApiRetrofit getInstance() {
        checkInitialized();
        if (instance == null) {
            synchronized (ApiRetrofit.class) {
                if (instance == null) {
                    instance = new ApiRetrofit();
                }
            }
        }
        return instance;
    }

    /**
     * Order matters here: both Retrofit builders read the client field, so createClient must run
     * first.
     */
    public ApiRetrofit() {
        client = createClient();
        retrofit = createHttpsRetrofit();
        httpsApi = retrofit.create(ApiService.class);
        Retrofit httpRetrofit = createHttpRetrofit();
        httpApi = httpRetrofit.create(ApiService.class);
    }

    private OkHttpClient createClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // 10 * 1024 * 1024 = 10,485,760 bytes of response cache, stored in the app cache
        // directory.
        long maxSize = 10 * 1024 * 1024;
        Cache cache = new Cache(application.getCacheDir(), maxSize);
        Interceptor interceptor = chain -> {
            Request request = chain.request();
            // Offline requests get FORCE_CACHE, so OkHttp answers from the cache, or with a 504
            // response when nothing is cached.
            boolean hasNetworkConnected = NetworkUtils.isNetworkConnected(application);
            if (!hasNetworkConnected) {
                request = request.newBuilder()
                        .cacheControl(CacheControl.FORCE_CACHE)
                        .build();
            }
            Response response = chain.proceed(request);
            // Connectivity is checked again after proceed because it may change while the request
            // runs. The rewritten header decides how the cached copy is treated on later requests.
            if (NetworkUtils.isNetworkConnected(application)) {
                int maxAge = 0; // 有网络时，请求网络获取最新数据
                // newBuilder().build() returns a new object, so the rebuilt response is assigned
                // back and the response that is returned carries the rewritten headers.
                response = response.newBuilder()
                        .header("Cache-Control", "public, max-age=" + maxAge)
                        .removeHeader("Pragma")
                        .build();
            } else {
                int maxStale = 60 * 60 * 24 * 28; // 无网络时，缓存有效期为4周，4 * 7 * 24 * 60 * 60
                response = response.newBuilder()
                        .header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale)
                        .removeHeader("Pragma")
                        .build();
            }
            return response;
        };
        builder.connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);
        // Added as a network interceptor, so it sees responses from the network before they are
        // stored in the cache. That is what lets its header rewrite shape cache behaviour.
        builder.addNetworkInterceptor(interceptor);
        // Level NONE logs nothing; raising the level is the switch for request logging.
        builder.addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE));
        builder.cache(cache);
        // SslConfig.init must run before its static sslSocketFactory and trustManager fields are
        // read on the next line.
        SslConfig.init(application);
        builder.sslSocketFactory(SslConfig.sslSocketFactory, SslConfig.trustManager);

        return builder.build();
    }

    private Retrofit createHttpsRetrofit() {
        return new Retrofit.Builder().baseUrl("https://developer.smartband.example/")
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * The server the app's calls go to: the setting "api_base_url", or the app's own server.
     */
    private Retrofit createHttpRetrofit() {
        // Retrofit requires the base URL to end with a slash, and the cast assumes the stored
        // value is a String.
        return new Retrofit.Builder().baseUrl((String) SpHelper.get(application, "api_base_url", "http://api.smartband.example/"))
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Throws ExceptionInInitializerError whenever init has not yet stored an Application.
     */
    private static void checkInitialized() {
        if (application == null) {
            throw new ExceptionInInitializerError("请先在全局Application中调用 ApiRetrofit.init() 初始化！");
        }
    }

    public ApiService getHttpApi() {
        return httpApi;
    }

    public ApiService getHttpsApi() {
        return httpsApi;
    }
}
