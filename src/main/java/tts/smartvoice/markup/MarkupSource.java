package tts.smartvoice.markup;

/**
 * What the text preprocessor offers the markup.
 */
public interface MarkupSource
{
  /**
   * The language for a script group (its language array id), the numbers
   * (numeric_language_key) or the emoji (pref_emoji_voice_key); null when none is set.
   */
  String languageFor(int id);
}
