package tts.smartvoice.markup;

import android.util.Base64;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.BitSet;

import orestes.bloomfilter.FilterBuilder;
import orestes.bloomfilter.HashProvider;
import orestes.bloomfilter.memory.BloomFilterMemory;

public class BloomFilterDeserializer implements JsonDeserializer
{
  public BloomFilterDeserializer() {}

  @Override
  public Object deserialize(JsonElement json, Type type, JsonDeserializationContext context)
  {
    JsonObject jsonObject = json.getAsJsonObject();
    int size = jsonObject.get("size").getAsInt();
    int hashes = jsonObject.get("hashes").getAsInt();
    String hashMethod = jsonObject.get("HashMethod").getAsString();
    byte[] bits = null;
    try
    {
      // If decoding fails, bits stays null and the filter keeps its fresh empty bit set.
      bits = Base64.decode(jsonObject.get("bits").getAsString(), Base64.DEFAULT);
    }
    catch (IllegalArgumentException ignored)
    {
    }
    FilterBuilder builder = new FilterBuilder(size, hashes);
    builder.hashFunction(HashProvider.HashMethod.valueOf(hashMethod));
    builder.complete();
    BloomFilterMemory<String> filter = new BloomFilterMemory<>(builder);
    // Saved bits are ORed into the new filter's bit set, on top of any bits already set
    // (getBitSet hands out a copy, so the merged set is put back).
    if (bits != null)
    {
      BitSet merged = filter.getBitSet();
      merged.or(BitSet.valueOf(bits));
      filter.setBitSet(merged);
    }
    return filter;
  }
}
