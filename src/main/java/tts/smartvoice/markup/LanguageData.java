package tts.smartvoice.markup;

import java.io.Reader;

import r0.t_2;

final class LanguageData extends Selector
{
  private String      name;
  private String      alphabet;
  private i1.a_2<String> filter;

  public LanguageData() {}

  /**
   * Reads a LanguageData from JSON. The filter field's type is built by BloomFilterDeserializer,
   * not by field-by-field reflection.
   */
  public static LanguageData parse(Reader reader)
  {
    p0.k_2 builder = new p0.k_2();
    // Any other field of type i1.a_2 is also routed through this deserializer.
    builder.b(i1.a_2.class, new BloomFilterDeserializer());
    p0.j_2 gson = builder.a();
    w0.a_2 jsonReader = new w0.a_2(reader);
    jsonReader.d = gson.g;
    Object parsed = gson.c(jsonReader, LanguageData.class);
    p0.j_2.a(parsed, jsonReader);
    // Primitive classes are mapped to their wrapper types before the cast
    Class wrapped = t_2.a.get(LanguageData.class);
    return (LanguageData) (wrapped != null ? wrapped : LanguageData.class).cast(parsed);
  }

  public String getAlphabet() { return alphabet; }

  public i1.a_2<String> getFilter() { return filter; }
}
