package com.tornelix.fragment.service;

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

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Retrofit client for the Instagram v1 REST API; build instances through Builder so every request
 * carries the access token and uses the shared Gson setup.
 */
public interface InstagramApi {

  String ENDPOINT_URI = "https://api.instagram.com/v1/";

  /**
   * See a list of the user's uploaded media.
   *
   * @param user     The identifier of the user or 'self' for the currently authenticated user
   * @param callback An async callback with the api response
   */
  @GET("/users/{user-id}/media/recent")
  void getUsersMediaRecent(@Path("user-id") String user,
      Callback<MediaList> callback);

  /**
   * See a list of the user's uploaded media.
   *
   * @param user     The identifier of the user or 'self' for the currently authenticated user
   * @param maxId    Return media before this id
   * @param callback An async callback with the api response
   */
  @GET("/users/{user-id}/media/recent")
  void getUsersMediaRecent(@Path("user-id") String user,
      @Query("max_id") String maxId, Callback<MediaList> callback);

  class InstagramRequestInterceptor implements RequestInterceptor {

    private String mAccessToken;

    InstagramRequestInterceptor(String accessToken) {
      mAccessToken = accessToken;
    }

    @Override
    public void intercept(RequestFacade request) {
      // Appended to every request made through the adapter; a null token set on the Builder is
      // passed through as is.
      request.addQueryParam("access_token", mAccessToken);
    }

  }

  class DateSerializer implements JsonDeserializer<Date> {

    @Override
    public Date deserialize(JsonElement json, Type typeOfT,
        JsonDeserializationContext context)
        throws JsonParseException {
      // Reads the JSON value, seconds since the epoch, as a plain long and hands it to Date in
      // milliseconds; a non-primitive value makes getAsJsonPrimitive throw.
      return new Date(json.getAsJsonPrimitive().getAsLong() * 1000);
    }
  }

  class Builder {

    private String mAccessToken;

    public Builder accessToken(String accessToken) {
      mAccessToken = accessToken;
      return this;
    }

    public InstagramApi build() {

      // Underscore naming maps JSON keys such as created_time onto camelCase fields, so model
      // field names must match that mapping.
      Gson gson = new GsonBuilder()
          .registerTypeAdapter(Date.class, new DateSerializer())
          .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
          .create();

      RestAdapter restAdapter = new RestAdapter.Builder()
          .setEndpoint(ENDPOINT_URI)
          .setRequestInterceptor(
              new InstagramRequestInterceptor(mAccessToken))
          .setConverter(
              new GsonConverter(gson)).build();

      // accessToken must be called before build; the interceptor captures the token at this point
      // and later Builder changes do not reach the returned instance.
      return restAdapter.create(InstagramApi.class);
    }
  }

}
