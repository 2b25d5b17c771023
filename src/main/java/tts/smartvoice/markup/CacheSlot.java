/*
 * Maps a three-letter language code to the script group whose resource array lists it. load must
 * fill the lists from resources before of can return anything but NONE, since every list starts
 * empty. NONE has array id 0, is never loaded and catches every unlisted language; a code listed
 * in two arrays goes to the first slot in declaration order.
 */
package tts.smartvoice.markup;

import android.content.res.Resources;

import java.util.Arrays;
import java.util.List;

import tts.smartvoice.R;

/**
 * The script groups a detected language or a forced voice is cached for.
 */
public enum CacheSlot
{
  LATINIC(R.array.latinic_languages),
  CYRILLIC(R.array.cyrillic_languages),
  CJK(R.array.cjk_languages),
  NONE(0);

  /** The language array of this group. */
  public final int arrayId;
  /**
   * Volatile so that lists replaced by load are seen by threads that call of later.
   */
  private volatile List<String> languages = Arrays.asList();

  CacheSlot(int arrayId)
  {
    this.arrayId = arrayId;
  }

  /** Reads the groups' languages from the app's resources (the app does this when it starts). */
  public static void load(Resources resources)
  {
    for (CacheSlot slot : values())
    {
      if (slot.arrayId != 0)
      {
        slot.languages = Arrays.asList(resources.getStringArray(slot.arrayId));
      }
    }
  }

  /** The slot whose language array holds the three-letter language code, else NONE. */
  public static CacheSlot of(String language)
  {
    for (CacheSlot slot : values())
    {
      if (slot.languages.contains(language))
      {
        return slot;
      }
    }
    return NONE;
  }
}
