package com.evvato.shop.network;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Several base URLs are declared; getClient uses the "shop.api.url" system property, PROD_URL when
 * it is unset.
 */
public class ApiClient {
    private static final String BASE_URL = "http://203.0.113.10:8000/api/";
    private static final String NGROK_URL = "https://dev-tunnel.example/api/";
    private static final String Local_URL = "http://192.168.1.16:8000/api/";
    private static final String Temp_Local_URL = "http://192.168.137.1:8000/api/";
    private static final String PROD_URL = "https://shop.example/api/";
    private static final String DEV_URL = "http://203.0.113.10:60/api/";
    private static Retrofit retrofit;



    /**
     * Builds the Retrofit instance on the first call and returns that same instance afterwards.
     * The base URL has to end in "/" for relative endpoint paths to resolve under /api/.
     */
    public static Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("shop.api.url", PROD_URL))
                    .addConverterFactory(GsonConverterFactory.create())
                    // Callbacks on the main thread, as Retrofit does by itself on a device.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }
}
