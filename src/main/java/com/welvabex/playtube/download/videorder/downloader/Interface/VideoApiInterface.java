/*
 * Declares the video-info request: a GET of info under the base URL with the page link as the url
 * query parameter, its JSON body read into Example.
 */
package com.welvabex.playtube.download.videorder.downloader.Interface;

import com.welvabex.playtube.download.videorder.downloader.model.Example;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface VideoApiInterface {
    @GET("info")
    Call<Example> getUrl(@Query("url") String url);
}
