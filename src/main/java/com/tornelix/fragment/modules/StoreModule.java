/*
 * Dagger module that builds the store API client once per singleton scope with Retrofit,
 * converting request and response bodies with the shared Gson.
 */
package com.tornelix.fragment.modules;

import android.util.Log;

import com.tornelix.fragment.model.helper.GsonHelper;
import com.tornelix.fragment.store.service.StoreApi;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

@Module
public class StoreModule {

  @Provides
  @Singleton
  public StoreApi provideStoreApi() {

    RestAdapter adapter = new RestAdapter.Builder()
        .setEndpoint("http://store.example/")
        .setConverter(new GsonConverter(GsonHelper.GSON))
        .setRequestInterceptor(new RequestInterceptor() {
          @Override
          public void intercept(RequestFacade request) {
            // Runs on every request, so every store call carries this auth header.
            request.addHeader("x-auth-token", "YOUR_AUTH_TOKEN");
          }
        })
        .setLog(new RestAdapter.Log() {
          // Retrofit's request and response log goes to logcat under the StoreApi tag.
          @Override public void log(String message) {
            Log.d("StoreApi", message);
          }
        })
        .build();

    return adapter.create(StoreApi.class);

  }

}
