/*
 * Declares the Retrofit endpoints of the pack store; each call returns an RxJava Observable, and
 * getDownloadUrl puts identifier into the path.
 */
package com.tornelix.fragment.store.service;

import com.tornelix.fragment.model.Pack;
import com.tornelix.fragment.store.service.model.PackListResponse;

import retrofit.http.GET;
import retrofit.http.Path;

import rx.Observable;

public interface StoreApi {

  @GET("/iap-api/fragment")
  Observable<PackListResponse> listPacks();

  @GET("/iap-api/fragment/{identifier}")
  Observable<Pack> getDownloadUrl(@Path("identifier") String identifier);

}
