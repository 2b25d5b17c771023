/*
 * Loads one selector per automatic language whose script slot is known and keeps the selectors in
 * per-slot groups, in the order given. A run's language is detected by trying its group's
 * selectors in that order. Each group list also serves as the children of every member, and
 * languages maps each selector back to its code. detect is synchronized because it rebuilds every
 * pattern in the group and both reads and writes the slot cache.
 */
package tts.smartvoice.markup;

import android.content.Context;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The detection selectors of the automatic languages, built from their language data assets
 * (languages/<lll>.json) and grouped by script slot in detection order.
 */
public class MarkupRules
{
  /** How long a detected language stays for its slot. */
  public static final long CACHE_TTL = 10 * 60 * 1000L;
  /** The words a run is weighed by. */
  public static final Pattern WORDS = Pattern.compile("\\p{L}+(?:['\u2019]\\p{L}+)*");

  /** Slot to the selector last detected in it (CachedSelector stores it). */
  public final ExpiringCache<CachedSelector>        cache     = new ExpiringCache<>(CACHE_TTL);
  /**
   * Filled only in the constructor; a slot with no loaded language has no entry.
   */
  public final Map<CacheSlot, List<CachedSelector>> groups    = new EnumMap<>(CacheSlot.class);
  public final Map<CachedSelector, String>          languages = new HashMap<>();
  /** The automatic languages the rules are built for, in detection order. */
  public final List<String> automatic;
  /** Languages that stay for their slot once detected. */
  public final Collection<String> sticky;

  public MarkupRules(Context context, List<String> automatic, Collection<String> sticky)
  {
    this.automatic = automatic;
    this.sticky = sticky;
    for (String language : automatic)
    {
      CacheSlot slot = CacheSlot.of(language);
      // Languages outside every script slot are skipped without reading their asset. A missing or
      // unreadable asset, for which load returns null, leaves the language out.
      LanguageData data = (slot != CacheSlot.NONE) ? load(context, language) : null;
      if (data != null)
      {
        List<CachedSelector> group = groups.get(slot);
        if (group == null)
        {
          group = new ArrayList<>();
          groups.put(slot, group);
        }
        // Every selector of a slot shares the group as its children.
        CachedSelector selector = new CachedSelector(this, slot, data, group);
        group.add(selector);
        languages.put(selector, language);
      }
    }
  }

  public static LanguageData load(Context context, String language)
  {
    try (Reader reader = new InputStreamReader(context.getAssets().open("languages/" + language + ".json"),
                                               StandardCharsets.UTF_8))
    {
      return LanguageData.parse(reader);
    }
    catch (IOException e)
    {
      // A failure that surfaces as IOException yields null, which the constructor treats as no
      // data for the language.
      return null;
    }
  }

  /** The first automatic language of the slot, or null. */
  public String firstLanguage(CacheSlot slot)
  {
    List<CachedSelector> group = groups.get(slot);
    // A group is only created together with its first selector, so get(0) never meets an empty
    // list.
    return (group != null) ? languages.get(group.get(0)) : null;
  }

  /**
   * The language of a run in the slot: the first selector in detection order that accepts and
   * matches it, else the one last detected there; null without two candidates or a match. A
   * language not sticky leaves the slot's cache as it was.
   */
  public synchronized String detect(CacheSlot slot, String run)
  {
    List<CachedSelector> group = groups.get(slot);
    // A single candidate leaves nothing to choose between, so null is returned and slotLanguage
    // falls back further.
    if (group == null || group.size() < 2)
    {
      return null;
    }
    CachedSelector previous = cache.get(slot);
    for (CachedSelector selector : group)
    {
      // Every pattern is recompiled from the current patterns and suffix before any selector is
      // tested.
      selector.buildPattern();
    }
    for (CachedSelector selector : group)
    {
      if (selector.accepts(run) && selector.matches(run, WORDS))
      {
        String language = languages.get(selector);
        if (!sticky.contains(language))
        {
          // Putting back the entry read before the loop undoes whatever was stored during testing.
          // Only a sticky language can therefore leave a new selector cached for the slot.
          cache.put(slot, previous);
        }
        return language;
      }
    }
    // With no match, the selector cached earlier for the slot decides, if there is one.
    return (previous != null) ? languages.get(previous) : null;
  }
}
