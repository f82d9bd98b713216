/*
 * Retrofit description of Instagram's recent-media endpoint, returning RxJava Observables, plus
 * the Builder that assembles a working client. build() configures Gson to map snake_case JSON
 * names onto camelCase fields and to read dates from epoch seconds. It also installs an
 * interceptor that appends the access token as a query parameter to every request, then lets
 * Retrofit generate the implementation.
 */
package com.tornelix.common.inspiration.service;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.tornelix.common.inspiration.service.model.MediaList;

import java.lang.reflect.Type;
import java.util.Date;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

public interface InstagramApi {

  static final String ENDPOINT_URI = "https://api.instagram.com/v1/";

  @GET("/users/{user-id}/media/recent")
  Observable<MediaList> getUsersMediaRecent(@Path("user-id") String userId);

  /**
   * Same endpoint, with max_id also sent as a query parameter; the activity uses only the
   * one-argument form.
   */
  @GET("/users/{user-id}/media/recent")
  Observable<MediaList> getUsersMediaRecent(
      @Path("user-id") String userId,
      @Query("max_id") String maxId);

  /**
   * Example: a JSON value of 1400000000 yields Date(1400000000000).
   */
  static class DateSerializer implements JsonDeserializer<Date> {

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
        throws JsonParseException {
      // The service sends seconds since the epoch; Date(long) expects milliseconds. A
      // non-primitive value throws.
      return new Date(json.getAsJsonPrimitive().getAsLong() * 1000);
    }
  }

  static class InstagramRequestInterceptor implements RequestInterceptor {

    private String mAccessToken;

    InstagramRequestInterceptor(String accessToken) {
      mAccessToken = accessToken;
    }

    @Override
    public void intercept(RequestFacade request) {
      // Runs for every request made through the built client, so no endpoint method needs a token
      // parameter.
      request.addQueryParam("access_token", mAccessToken);
    }
  }

  static class Builder {

    private String mAccessToken;

    public Builder accessToken(String accessToken) {
      mAccessToken = accessToken;
      return this;
    }

    public InstagramApi build() {
      Gson gson = new GsonBuilder()
          .registerTypeAdapter(Date.class, new DateSerializer())
          .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
          .create();

      RestAdapter restAdapter = new RestAdapter.Builder()
          .setEndpoint(ENDPOINT_URI)
          .setRequestInterceptor(new InstagramRequestInterceptor(mAccessToken))
          .setConverter(new GsonConverter(gson))
          .build();

      // Retrofit returns a generated proxy whose methods perform the HTTP calls described by the
      // annotations.
      return restAdapter.create(InstagramApi.class);
    }
  }
}
