/*
 * Decodes a tornelix3d model by reading the JSON's fileFormat number and handing the whole object
 * to the deserializer registered for that version.
 */
package com.tornelix.fragment.packs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tornelix.fragment.model.Model;

import java.io.Reader;
import java.util.HashMap;

public class Tornelix3dReader {

  private static final HashMap<Double, Tornelix3dDeserializer> deserializers = new HashMap<>();
  private static final String TAG = Tornelix3dReader.class.getSimpleName();

  static {
    deserializers.put(1.0, new Tornelix3dv10Deserializer());
    deserializers.put(1.1, new Tornelix3dv11Deserializer());
  }

  public static Model decodeModel(Reader reader) {
    JsonObject jsonObject = new JsonParser().parse(reader).getAsJsonObject();
    // Keys are matched by exact Double value, so 1.1 and 1.10 both select the 1.1 deserializer,
    // while 1.2 throws below.
    Double version = jsonObject.get("fileFormat").getAsDouble();
    Tornelix3dDeserializer deserializer = deserializers.get(version);
    if (deserializer == null) {
      throw new IllegalArgumentException("Unknown tornelix3D fileFormat version: " + version);
    }

    return deserializer.deserializeModel(jsonObject);
  }
}
