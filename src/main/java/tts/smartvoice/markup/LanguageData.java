/*
 * Reads a language's alphabet, name and Bloom filter together with its inherited selector fields
 * from one JSON document.
 */
package tts.smartvoice.markup;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;

import orestes.bloomfilter.BloomFilter;

final class LanguageData extends Selector
{
  private String      name;
  private String      alphabet;
  private BloomFilter<String> filter;

  public LanguageData() {}

  public static LanguageData parse(Reader reader)
  {
    GsonBuilder builder = new GsonBuilder();
    // Any other field of type BloomFilter is also routed through this deserializer.
    builder.registerTypeAdapter(BloomFilter.class, new BloomFilterDeserializer());
    Gson gson = builder.create();
    // Gson also fills Selector's private fields, so toRegex works on the parsed object.
    return gson.fromJson(reader, LanguageData.class);
  }

  public String getAlphabet() { return alphabet; }

  public BloomFilter<String> getFilter() { return filter; }
}
