/*
 * Maps one JSON element to an EmojiItem by field name.
 */
package tts.smartvoice.markup;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public final class EmojiItemDeserializer implements JsonDeserializer
{
  public Gson gson;

  public EmojiItemDeserializer()
  {
    gson = new Gson();
  }

  @Override
  public Object deserialize(JsonElement json, Type type, JsonDeserializationContext context)
  {
    // A separate Gson with no adapters maps fields directly instead of calling back into this
    // deserializer.
    return this.gson.fromJson(json, EmojiItem.class);
  }
}
