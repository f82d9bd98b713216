/*
 * Concrete PackListResponse with a Gson adapter that maps a JSON object's debug and products
 * members onto the value. The factory hands out the adapter for PackListResponse and its subtypes.
 * The adapter reads both members through Gson's own Boolean and List<Pack> adapters, so Pack
 * parsing follows the Gson instance's setup.
 */
package com.tornelix.fragment.store.service.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.tornelix.fragment.model.Pack;

import java.io.IOException;
import java.util.List;

final class AutoValue_PackListResponse extends $AutoValue_PackListResponse {

  AutoValue_PackListResponse(
      Boolean debug,
      List<Pack> products) {
    super(debug, products);
  }

  public static PackListResponseTypeAdapterFactory typeAdapterFactory() {
    return new PackListResponseTypeAdapterFactory();
  }

  public static final class PackListResponseTypeAdapter extends TypeAdapter<PackListResponse> {
    private final TypeAdapter<Boolean> debugAdapter;
    private final TypeAdapter<List<Pack>> productsAdapter;

    public PackListResponseTypeAdapter(Gson gson) {
      // Adapters are looked up once per factory call and reused for every read and write.
      this.debugAdapter = gson.getAdapter(Boolean.class);
      this.productsAdapter = gson.getAdapter(new TypeToken<List<Pack>>() {});
    }

    @Override
    public void write(JsonWriter jsonWriter, PackListResponse object) throws IOException {
      jsonWriter.beginObject();
      // A null debug is left out of the JSON rather than written as null.
      if (object.debug() != null) {
        jsonWriter.name("debug");
        debugAdapter.write(jsonWriter, object.debug());
      }
      jsonWriter.name("products");
      productsAdapter.write(jsonWriter, object.products());
      jsonWriter.endObject();
    }

    @Override
    public PackListResponse read(JsonReader jsonReader) throws IOException {
      jsonReader.beginObject();
      Boolean debug = null;
      List<Pack> products = null;
      while (jsonReader.hasNext()) {
        String _name = jsonReader.nextName();
        // Explicit JSON nulls are skipped and leave the field null, the same as an absent member.
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.skipValue();
          continue;
        }
        switch (_name) {
          case "debug": {
            debug = debugAdapter.read(jsonReader);
            break;
          }
          case "products": {
            products = productsAdapter.read(jsonReader);
            break;
          }
          // Unknown members are consumed and ignored, so extra server fields do not break parsing.
          default: {
            jsonReader.skipValue();
          }
        }
      }
      jsonReader.endObject();
      // If products was absent or null, the constructor throws NullPointerException, so a response
      // without a products list fails to parse.
      return new AutoValue_PackListResponse(debug, products);
    }
  }

  public static final class PackListResponseTypeAdapterFactory implements TypeAdapterFactory {
    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
      // Returning null tells Gson this factory does not handle the type, so Gson moves on to other
      // factories.
      if (!PackListResponse.class.isAssignableFrom(typeToken.getRawType())) {
        return null;
      }
      return (TypeAdapter<T>) new PackListResponseTypeAdapter(gson);
    }
  }

}
