package com.tornelix.imagechooser;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Query;

/** Retrofit interface for the Source API. */
public interface SourceApi {
    /** Fetches the count of new FFAs since the given date. */
    @GET("/source-api/ffas/new")
    void getNewFfaCount(@Header("x-auth-token") String token,
                       @Query("appname") String appName,
                       @Query("date") String dateInput,
                       Callback<FFACount> callback);
}
