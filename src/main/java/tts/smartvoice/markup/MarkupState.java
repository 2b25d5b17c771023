/*
 * Walks one request's text sentence by sentence. nextSentence advances position, and process
 * splits each sentence into runs of one script slot, of digits or of dictionary emoji. addRun
 * picks each run's language, and add merges neighbouring chunks that share one. Callers alternate
 * a process method with takeChunks while hasMore is true. Each process call throws
 * InterruptedException before consuming text if the thread was interrupted, and chunks accumulate
 * across calls until they are taken.
 */
package tts.smartvoice.markup;

import java.lang.Character.UnicodeScript;
import java.util.ArrayList;
import java.util.List;

import tts.smartvoice.R;

/**
 * One request on its way through the markup: each process call cuts the next sentence of the text
 * into chunks by script, numbers and emoji, and takeChunks hands them over.
 */
public class MarkupState
{
  /** Ends a request once its chunks are spoken. */
  public interface Callback
  {
    void finish();
  }

  /** The text of a request and what finishes it. */
  public static class Request
  {
    public final String   text;
    public final Callback callback;

    public Request(String text, Callback callback)
    {
      this.text = text;
      this.callback = callback;
    }
  }

  /** The class of digits, beside the script slots. */
  private static final Object NUMBER = new Object();

  public final TextMarkup   markup;
  public final MarkupSource source;
  public final Request      request;
  public int position;
  /**
   * takeChunks replaces this list rather than clearing it, so a list already handed out is never
   * changed afterwards.
   */
  public List<MarkupChunk> chunks = new ArrayList<>();

  public MarkupState(TextMarkup markup, MarkupSource source, Request request)
  {
    this.markup  = markup;
    this.source  = source;
    this.request = request;
    this.position = 0;
  }

  public boolean hasMore()
  {
    return position < request.text.length();
  }

  /** The chunks made since the last call. */
  public List<MarkupChunk> takeChunks()
  {
    List<MarkupChunk> taken = chunks;
    chunks = new ArrayList<>();
    return taken;
  }

  /** The next sentence, all in the given language. */
  public void processWith(String language) throws InterruptedException
  {
    add(nextSentence(), language);
  }

  /** The next sentence by script, numbers and emoji, without language detection. */
  public void processSimple(String requestLanguage) throws InterruptedException
  {
    process(nextSentence(), requestLanguage, false);
  }

  /** The next sentence by script, numbers and emoji, detecting the automatic languages. */
  public void processDetected(String requestLanguage) throws InterruptedException
  {
    process(nextSentence(), requestLanguage, true);
  }

  /** Up to and including the next sentence end followed by a space, and that space. */
  private String nextSentence() throws InterruptedException
  {
    // Thread.interrupted clears the flag while reporting it, so the interruption is passed on as
    // the exception.
    if (Thread.interrupted())
    {
      throw new InterruptedException();
    }
    String text = request.text;
    int end = position;
    while (end < text.length())
    {
      char c = text.charAt(end++);
      // A sentence ends at '.', '!', '?' or a newline only when whitespace or the end of the text
      // follows, so "3.5" stays whole. For example, "Hi. There" yields "Hi. " and then "There".
      if ((c == '.' || c == '!' || c == '?' || c == '\n')
          && (end == text.length() || Character.isWhitespace(text.charAt(end))))
      {
        break;
      }
    }
    // Trailing whitespace goes with the sentence it follows.
    while (end < text.length() && Character.isWhitespace(text.charAt(end)))
    {
      end++;
    }
    String sentence = text.substring(position, end);
    position = end;
    return sentence;
  }

  private void process(String sentence, String requestLanguage, boolean detect)
  {
    // Blank settings count as unset: without a numeric language, digits are neutral, and without
    // an emoji language no dictionary is looked up.
    String numeric = empty(source.languageFor(R.string.numeric_language_key));
    String emojiLanguage = empty(source.languageFor(R.string.pref_emoji_voice_key));
    EmojiDictionary dictionary = (emojiLanguage != null) ? markup.getDictionary(emojiLanguage) : null;
    int start = 0;
    Object runClass = null;
    int i = 0;
    while (i < sentence.length())
    {
      // Emoji are matched before classifying, so a multi-char emoji is taken whole instead of as
      // separate neutral code points.
      String emoji = (dictionary != null) ? findEmoji(dictionary, sentence, i) : null;
      if (emoji != null)
      {
        addRun(sentence.substring(start, i), runClass, requestLanguage, detect, numeric);
        // The spaces around the spoken name keep it apart from neighbouring words. The run class
        // is reset so that the text after the emoji starts a fresh run.
        add(" " + dictionary.speechByEmoji.get(emoji) + " ", emojiLanguage);
        i += emoji.length();
        start = i;
        runClass = null;
        continue;
      }
      int codePoint = sentence.codePointAt(i);
      Object charClass = classOf(codePoint, numeric);
      // Neutral characters join the run they are in.
      if (charClass != null && charClass != runClass)
      {
        // The first classed character only sets the run's class, so leading neutral characters
        // join that run; e.g. "- Привет, hi" is cut into "- Привет, " (CYRILLIC) and "hi"
        // (LATINIC).
        if (runClass != null)
        {
          addRun(sentence.substring(start, i), runClass, requestLanguage, detect, numeric);
          start = i;
        }
        runClass = charClass;
      }
      // Advancing by charCount keeps surrogate pairs whole, so a letter outside the basic plane is
      // classed once.
      i += Character.charCount(codePoint);
    }
    // The remainder is flushed even when runClass is still null, so an all-neutral sentence goes
    // out in the request's language.
    addRun(sentence.substring(start), runClass, requestLanguage, detect, numeric);
  }

  /** A script slot for letters, NUMBER for digits with a numeric language, null for the rest. */
  private static Object classOf(int codePoint, String numeric)
  {
    if (Character.isDigit(codePoint))
    {
      return (numeric != null) ? NUMBER : null;
    }
    if (!Character.isLetter(codePoint))
    {
      return null;
    }
    UnicodeScript script = UnicodeScript.of(codePoint);
    switch (script)
    {
      case LATIN:
        return CacheSlot.LATINIC;
      case CYRILLIC:
        return CacheSlot.CYRILLIC;
      case HAN:
      case HIRAGANA:
      case KATAKANA:
      case HANGUL:
        return CacheSlot.CJK;
      default:
        // NONE still cuts runs apart, but addRun gives such a run the request's language.
        return CacheSlot.NONE;
    }
  }

  /** The longest dictionary emoji at the index, or null. */
  private static String findEmoji(EmojiDictionary dictionary, String text, int index)
  {
    // Trying the lengths longest first makes a longer entry win over a shorter one that begins it.
    for (Integer length : dictionary.lengths.descendingSet())
    {
      // The bound check keeps substring from running past the end of the sentence.
      if (index + length <= text.length())
      {
        String candidate = text.substring(index, index + length);
        if (dictionary.speechByEmoji.containsKey(candidate))
        {
          return candidate;
        }
      }
    }
    return null;
  }

  private void addRun(String run, Object runClass, String requestLanguage, boolean detect, String numeric)
  {
    if (run.isEmpty())
    {
      return;
    }
    String language;
    // NUMBER is only produced when numeric is non-null, so a digit run always gets a language
    // here.
    if (runClass == NUMBER)
    {
      language = numeric;
    }
    else if (runClass instanceof CacheSlot && runClass != CacheSlot.NONE)
    {
      language = slotLanguage((CacheSlot) runClass, run, requestLanguage, detect);
    }
    else
    {
      language = requestLanguage;
    }
    add(run, language);
  }

  /**
   * A script's language: the voice forced for its slot, else the detected language, else the
   * request's language when it is written in that script, else the slot's first automatic
   * language, else the slot's fallback, else the request's language.
   */
  private String slotLanguage(CacheSlot slot, String run, String requestLanguage, boolean detect)
  {
    // A voice forced for the slot in the app's cache overrides all detection.
    String language = markup.languageCache.get(slot);
    MarkupRules rules = markup.rules;
    if (language == null && detect && rules != null)
    {
      language = rules.detect(slot, run);
    }
    // The request's language is used when its first three letters name a language of this slot,
    // e.g. a request tagged "rus-RUS" keeps a Cyrillic run when "rus" is in that slot's array.
    if (language == null && requestLanguage != null && requestLanguage.length() >= 3
        && CacheSlot.of(requestLanguage.substring(0, 3)) == slot)
    {
      language = requestLanguage;
    }
    if (language == null && detect && rules != null)
    {
      language = rules.firstLanguage(slot);
    }
    if (language == null)
    {
      // The preprocessor's setting for the slot, looked up by the slot's array id.
      language = empty(source.languageFor(slot.arrayId));
    }
    return (language != null) ? language : requestLanguage;
  }

  /** Adds a chunk, joining it to the last one when they share a language. */
  private void add(String text, String language)
  {
    if (text == null || text.isEmpty())
    {
      return;
    }
    int last = chunks.size() - 1;
    // Merging keeps consecutive same-language pieces in one chunk, e.g. a digit run whose numeric
    // language equals the language of the text around it.
    if (last >= 0 && equal(chunks.get(last).language, language))
    {
      chunks.set(last, new MarkupChunk(chunks.get(last).text + text, language));
    }
    else
    {
      chunks.add(new MarkupChunk(text, language));
    }
  }

  private static boolean equal(String first, String second)
  {
    return (first == null) ? second == null : first.equals(second);
  }

  private static String empty(String value)
  {
    return (value == null || value.isEmpty()) ? null : value;
  }
}
