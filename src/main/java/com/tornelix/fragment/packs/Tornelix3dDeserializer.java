package com.tornelix.fragment.packs;

import com.google.gson.JsonObject;
import com.tornelix.fragment.model.Model;

/**
 * Converts a parsed tornelix3d JSON object into a Model, with one implementation per fileFormat
 * version.
 */
interface Tornelix3dDeserializer {

  Model deserializeModel(JsonObject jsonObject);

}
