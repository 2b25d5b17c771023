/*
 * Holds what every MarkupState of the service shares: the app's cache of forced voices per slot,
 * the current detection rules, and emoji dictionaries created per language on first use.
 */
package tts.smartvoice.markup;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The service's markup: the voices the quick control forces (the app's voice cache), the
 * detection rules of the automatic languages and the emoji dictionaries.
 */
public class TextMarkup
{
  public final Context               context;
  public final ExpiringCache<String> languageCache;
  /**
   * Volatile so that replaced rules are seen by request threads; when it is null, slotLanguage
   * skips detection.
   */
  public volatile MarkupRules        rules;
  public final Map<String, EmojiDictionary> dictionaries = new HashMap<>();

  public TextMarkup(Context context, ExpiringCache<String> languageCache, MarkupRules rules)
  {
    this.context = context;
    this.languageCache = languageCache;
    this.rules = rules;
  }

  /** The emoji dictionary of a language, loaded once. */
  public synchronized EmojiDictionary getDictionary(String language)
  {
    EmojiDictionary dictionary = dictionaries.get(language);
    // Synchronized because the HashMap is shared across requests; each language's dictionary is
    // constructed once and then reused.
    if (dictionary == null)
    {
      dictionary = new EmojiDictionary(context, language);
      dictionaries.put(language, dictionary);
    }
    return dictionary;
  }
}
