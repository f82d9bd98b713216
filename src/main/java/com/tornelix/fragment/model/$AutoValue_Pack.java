/*
 * Converts Pack values to and from JSON objects for Gson, and forwards all fourteen properties to
 * the superclass constructor. The factory answers only for Pack types by building a
 * PackTypeAdapter, which takes one delegate adapter per property from the requesting Gson
 * instance, including list adapters for images, models and nested packs. Writing always emits
 * identifier, and emits every other property only when it is non-null. Reading gathers properties
 * from an object's keys in any order and builds an AutoValue_Pack, leaving absent or null-valued
 * keys as null.
 */
package com.tornelix.fragment.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.List;

abstract class $AutoValue_Pack extends $$AutoValue_Pack {
  /**
   * Arguments are forwarded by position, and most of them are Strings, so a reordering here or in
   * the super call would compile but silently swap values.
   */
  $AutoValue_Pack(
      final String identifier,
      final String title,
      final String nickname,
      final String subtitle,
      final String description,
      final Double priceNumber,
      final String price,
      final Boolean installed,
      final String state,
      final String modelNameFormat,
      final String bundleUrl,
      final List<String> images,
      final List<Model> models,
      final List<Pack> subpackages) {
    super(identifier, title, nickname, subtitle, description, priceNumber, price, installed, state, modelNameFormat, bundleUrl, images, models, subpackages);
  }

  /**
   * Each call returns a new factory, and Gson uses PackTypeAdapter only after such a factory is
   * registered on its builder.
   */
  public static PackTypeAdapterFactory typeAdapterFactory() {
    return new PackTypeAdapterFactory();
  }

  public static final class PackTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> source) {
      Class<T> rawType = (Class<T>) source.getRawType();
      // Returning null makes Gson try its other factories; Pack and any subtype, including
      // AutoValue_Pack, are accepted.
      if (!Pack.class.isAssignableFrom(rawType)) {
        return null;
      }
      return (TypeAdapter<T>) new PackTypeAdapter(gson);
    }
  }

  public static final class PackTypeAdapter extends TypeAdapter<Pack> {
    private final TypeAdapter<String> identifierAdapter;
    private final TypeAdapter<String> titleAdapter;
    private final TypeAdapter<String> nicknameAdapter;
    private final TypeAdapter<String> subtitleAdapter;
    private final TypeAdapter<String> descriptionAdapter;
    private final TypeAdapter<Double> priceNumberAdapter;
    private final TypeAdapter<String> priceAdapter;
    private final TypeAdapter<Boolean> installedAdapter;
    private final TypeAdapter<String> stateAdapter;
    private final TypeAdapter<String> modelNameFormatAdapter;
    private final TypeAdapter<String> bundleUrlAdapter;
    private final TypeAdapter<List<String>> imagesAdapter;
    private final TypeAdapter<List<Model>> modelsAdapter;
    private final TypeAdapter<List<Pack>> subpackagesAdapter;

    public PackTypeAdapter(Gson gson) {
      this.identifierAdapter = gson.getAdapter(String.class);
      this.titleAdapter = gson.getAdapter(String.class);
      this.nicknameAdapter = gson.getAdapter(String.class);
      this.subtitleAdapter = gson.getAdapter(String.class);
      this.descriptionAdapter = gson.getAdapter(String.class);
      this.priceNumberAdapter = gson.getAdapter(Double.class);
      this.priceAdapter = gson.getAdapter(String.class);
      this.installedAdapter = gson.getAdapter(Boolean.class);
      this.stateAdapter = gson.getAdapter(String.class);
      this.modelNameFormatAdapter = gson.getAdapter(String.class);
      this.bundleUrlAdapter = gson.getAdapter(String.class);
      // The anonymous TypeToken subclasses keep the element types, so list elements are converted
      // as String, Model and Pack. The Pack list adapter comes from the same Gson, so nested packs
      // use that Gson's Pack adapter at every depth.
      this.imagesAdapter = gson.getAdapter(new TypeToken<List<String>>() {});
      this.modelsAdapter = gson.getAdapter(new TypeToken<List<Model>>() {});
      this.subpackagesAdapter = gson.getAdapter(new TypeToken<List<Pack>>() {});
    }

    @Override
    public void write(JsonWriter jsonWriter, Pack object) throws IOException {
      jsonWriter.beginObject();
      // Unlike every other property, identifier is written without a null check. When it is null,
      // the String delegate writes a JSON null, and whether the key then appears in the output
      // follows the writer's serializeNulls setting.
      jsonWriter.name("identifier");
      identifierAdapter.write(jsonWriter, object.identifier());
      // Every other property is left out entirely when it is null, and read treats the missing key
      // as null.
      if (object.title() != null) {
        jsonWriter.name("title");
        titleAdapter.write(jsonWriter, object.title());
      }
      if (object.nickname() != null) {
        jsonWriter.name("nickname");
        nicknameAdapter.write(jsonWriter, object.nickname());
      }
      if (object.subtitle() != null) {
        jsonWriter.name("subtitle");
        subtitleAdapter.write(jsonWriter, object.subtitle());
      }
      if (object.description() != null) {
        jsonWriter.name("description");
        descriptionAdapter.write(jsonWriter, object.description());
      }
      if (object.priceNumber() != null) {
        jsonWriter.name("priceNumber");
        priceNumberAdapter.write(jsonWriter, object.priceNumber());
      }
      if (object.price() != null) {
        jsonWriter.name("price");
        priceAdapter.write(jsonWriter, object.price());
      }
      // installed is a Boolean object, so a null value, meaning unknown, stays distinct from false
      // and is simply omitted from the output.
      if (object.installed() != null) {
        jsonWriter.name("installed");
        installedAdapter.write(jsonWriter, object.installed());
      }
      if (object.state() != null) {
        jsonWriter.name("state");
        stateAdapter.write(jsonWriter, object.state());
      }
      if (object.modelNameFormat() != null) {
        jsonWriter.name("modelNameFormat");
        modelNameFormatAdapter.write(jsonWriter, object.modelNameFormat());
      }
      if (object.bundleUrl() != null) {
        jsonWriter.name("bundleUrl");
        bundleUrlAdapter.write(jsonWriter, object.bundleUrl());
      }
      if (object.images() != null) {
        jsonWriter.name("images");
        imagesAdapter.write(jsonWriter, object.images());
      }
      if (object.models() != null) {
        jsonWriter.name("models");
        modelsAdapter.write(jsonWriter, object.models());
      }
      if (object.subpackages() != null) {
        jsonWriter.name("subpackages");
        subpackagesAdapter.write(jsonWriter, object.subpackages());
      }
      jsonWriter.endObject();
    }

    @Override
    public Pack read(JsonReader reader) throws IOException {
      // The reader must be at the start of a JSON object; each local starts as null and keeps null
      // if its key never appears.
      reader.beginObject();
      String identifier = null;
      String title = null;
      String nickname = null;
      String subtitle = null;
      String description = null;
      Double priceNumber = null;
      String price = null;
      Boolean installed = null;
      String state = null;
      String modelNameFormat = null;
      String bundleUrl = null;
      List<String> images = null;
      List<Model> models = null;
      List<Pack> subpackages = null;
      // Keys may arrive in any order, and a repeated key overwrites the earlier value.
      while (reader.hasNext()) {
        String name = reader.nextName();
        // Explicit JSON nulls are consumed before any delegate runs, so an identifier sent as null
        // gives the same result as an omitted one.
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue();
          continue;
        }
        // Each continue restarts the while loop, and only the default case leaves the switch
        // normally.
        switch (name) {
          case "identifier": {
            identifier = identifierAdapter.read(reader);
            continue;
          }
          case "title": {
            title = titleAdapter.read(reader);
            continue;
          }
          case "nickname": {
            nickname = nicknameAdapter.read(reader);
            continue;
          }
          case "subtitle": {
            subtitle = subtitleAdapter.read(reader);
            continue;
          }
          case "description": {
            description = descriptionAdapter.read(reader);
            continue;
          }
          case "priceNumber": {
            priceNumber = priceNumberAdapter.read(reader);
            continue;
          }
          case "price": {
            price = priceAdapter.read(reader);
            continue;
          }
          case "installed": {
            installed = installedAdapter.read(reader);
            continue;
          }
          case "state": {
            state = stateAdapter.read(reader);
            continue;
          }
          case "modelNameFormat": {
            modelNameFormat = modelNameFormatAdapter.read(reader);
            continue;
          }
          case "bundleUrl": {
            bundleUrl = bundleUrlAdapter.read(reader);
            continue;
          }
          case "images": {
            images = imagesAdapter.read(reader);
            continue;
          }
          case "models": {
            models = modelsAdapter.read(reader);
            continue;
          }
          // Each element re-enters Pack deserialization, so the nesting depth follows the input.
          case "subpackages": {
            subpackages = subpackagesAdapter.read(reader);
            continue;
          }
          // An unrecognized key is skipped together with its whole value, nested structures
          // included.
          default: {
            reader.skipValue();
          }
        }
      }
      reader.endObject();
      // Nothing is required at this point, so even identifier is passed as null when it was
      // missing.
      return new AutoValue_Pack(
          identifier,
          title,
          nickname,
          subtitle,
          description,
          priceNumber,
          price,
          installed,
          state,
          modelNameFormat,
          bundleUrl,
          images,
          models,
          subpackages);
    }
  }

}
