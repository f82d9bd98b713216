/*
 * Value type for the store's pack list, with an optional debug flag and a products list, plus a
 * factory that gives Gson its JSON adapter.
 */
package com.tornelix.fragment.store.service.model;

import android.support.annotation.Nullable;

import com.google.gson.TypeAdapterFactory;
import com.tornelix.fragment.model.Pack;

import java.util.List;

public abstract class PackListResponse {
  public static TypeAdapterFactory typeAdapterFactory() {
    return new AutoValue_PackListResponse.PackListResponseTypeAdapterFactory();
  }

  @Nullable
  public abstract Boolean debug();

  public abstract List<Pack> products();
}
