package tts.smartvoice.markup;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.BitSet;

import p0.n_2;
import p0.o_2;
import p0.p_2;
import p0.s_2;

public class BloomFilterDeserializer implements o_2
{
  public BloomFilterDeserializer() {}

  @Override
  public Object a(p_2 json, Type type, n_2 context)
  {
    s_2 jsonObject = json.b();
    int size = jsonObject.e("size").a();
    int hashes = jsonObject.e("hashes").a();
    String hashMethod = jsonObject.e("HashMethod").d();
    byte[] bits = null;
    try
    {
      // If decoding fails, bits stays null and the filter keeps its fresh empty bit set.
      bits = g1.a_2.a(jsonObject.e("bits").d());
    }
    catch (IOException ignored)
    {
    }
    i1.b_2 builder = new i1.b_2(size, hashes);
    builder.g = i1.c_2.b_2.valueOf(hashMethod).c;
    builder.a();
    j1.a_2<String> filter = new j1.a_2<>(builder);
    // Saved bits are ORed into the new filter's bit set, on top of any bits already set.
    if (bits != null) filter.d.or(BitSet.valueOf(bits));
    return filter;
  }
}
