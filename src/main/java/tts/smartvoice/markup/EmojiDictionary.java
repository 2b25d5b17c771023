/*
 * Loads an asset JSON list of emoji with their spoken text for one language into a lookup map and
 * a sorted set of key lengths. If loading fails and the language name is longer than three
 * characters, it retries with the first three.
 */
package tts.smartvoice.markup;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableSet;
import java.util.TreeSet;

public final class EmojiDictionary
{
  public Map<String, String>     speechByEmoji = new HashMap<>();
  public NavigableSet<Integer>   lengths       = new TreeSet<>();
  public String language;

  /* Returns true when loading failed. */
  public final boolean load(Context context)
  {
    try (Reader reader = new InputStreamReader(
      context.getAssets().open(String.format((Locale) null, "emoji/%s.json", language))))
    {
      Type emojiListType = new TypeToken<Collection<EmojiItem>>() {}.getType();
      GsonBuilder builder = new GsonBuilder();
      builder.registerTypeAdapter(EmojiItem.class, new EmojiItemDeserializer());
      Gson gson = builder.create();
      Collection<EmojiItem> emojiList = gson.fromJson(reader, emojiListType);
      for (EmojiItem item : emojiList)
      {
        speechByEmoji.put(item.cp, item.tts);
        // Lengths count UTF-16 chars, not code points; the set holds each distinct length once, in
        // ascending order.
        lengths.add(item.cp.length());
      }
    }
    catch (Exception ignored)
    {
      // Entries added before a failure stay in both collections.
      return true;
    }
    return false;
  }

  public EmojiDictionary(Context context, String language)
  {
    this.language = language;
    // For example, "abcd" fails, then "abc" is tried; the second result is ignored.
    if (load(context) && (this.language.length() > 3))
    {
      this.language = language.substring(0, 3);
      load(context);
    }
  }
}
