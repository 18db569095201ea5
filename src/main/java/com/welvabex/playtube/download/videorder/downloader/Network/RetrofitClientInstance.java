/*
 * Caches one Retrofit with a Gson converter and rebuilds it whenever BASE_URL no longer matches
 * the cached base URL.
 */
package com.welvabex.playtube.download.videorder.downloader.Network;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit of the video-info API. BASE_URL is a setting: by default the API on this
 * machine; a new value takes effect at the next getRetrofitInstance.
 */
public class RetrofitClientInstance {
    public static String BASE_URL = "http://localhost:8765/";
    private static Retrofit retrofit;

    public static Retrofit getRetrofitInstance() {
        // BASE_URL must end in a slash, since Retrofit rejects a base URL whose path doesn't, and
        // that slash makes info resolve under it.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(BASE_URL)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
