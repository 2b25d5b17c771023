package tts.smartvoice.markup;

import java.lang.reflect.Type;
import java.util.Collections;

import p0.n_2;
import p0.o_2;
import p0.p_2;
import p0.x_2;

import r0.t_2;

public final class EmojiItemDeserializer implements o_2
{
  public p0.j_2 gson;

  /**
   * This instance is separate from the one EmojiDictionary registers this deserializer on. Each
   * element is parsed through it.
   */
  public EmojiItemDeserializer()
  {
    gson = new p0.j_2(r0.o_2.e, p0.c_2.IDENTITY, Collections.emptyMap(), false, false, false, true, false,
      false, false, x_2.DEFAULT, null, 2, 2, Collections.emptyList(), Collections.emptyList(),
      Collections.emptyList());
  }

  @Override
  public Object a(p_2 json, Type type, n_2 context)
  {
    // The raw JSON element is read as a plain EmojiItem. Missing fields stay null.
    Object parsed = this.gson.c(new s0.e_2(json), EmojiItem.class);
    // Primitive classes are mapped to their wrapper types before the cast
    Class wrapped = t_2.a.get(EmojiItem.class);
    EmojiItem emoji_item = (EmojiItem) (wrapped != null ? wrapped : EmojiItem.class).cast(parsed);
    return emoji_item;
  }
}
