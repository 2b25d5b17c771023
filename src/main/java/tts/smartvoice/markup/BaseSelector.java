/*
 * Decides whether a run of text belongs to one language. accepts checks every letter against the
 * selector's alphabet, and buildPattern compiles the patterns into one case-insensitive regex.
 * matches tries that regex first, then falls back to counting the run's words in the bloom filter.
 * buildPattern must run before matches, because matches reads the pattern field it sets; a null
 * pattern goes straight to the filter test.
 */
package tts.smartvoice.markup;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import orestes.bloomfilter.BloomFilter;

/**
 * Runtime form of a Selector. The prefix is the alphabet (the body of a character class) that the
 * text a selector accepts is written in; the patterns, joined by '|' and followed by the suffix,
 * mark text as this selector's; the optional bloom filter holds its common words. The children
 * are the selectors this one is weighed against (its own group).
 */
public class BaseSelector
{
  public final String   prefix;
  public final List<? extends BaseSelector> children;
  public final String[] patterns;
  public final String   suffix;
  public BloomFilter<String> filter;
  public Pattern pattern;
  public Pattern alphabet;

  public BaseSelector(String prefix, List<? extends BaseSelector> children, String[] patterns, String suffix)
  {
    this.prefix   = prefix;
    this.children = children;
    this.patterns = patterns;
    this.suffix   = suffix;
    // Letters outside the (lower case) alphabet; with no alphabet every letter is outside.
    this.alphabet = Pattern.compile((prefix != null && !prefix.isEmpty()) ? "[\\p{L}&&[^" + prefix + "]]" : "\\p{L}");
  }

  /** The patterns joined by '|', then the suffix; null when there is no pattern. */
  public Pattern buildPattern()
  {
    StringBuilder sb = new StringBuilder();
    for (String item : patterns)
    {
      if (item != null && !item.isEmpty())
      {
        // The separator is added only after something has been appended, so null or empty patterns
        // leave no stray '|' that would let the regex match the empty string.
        sb.append(sb.length() > 0 ? "|" : "").append(item);
      }
    }
    if (sb.length() == 0)
    {
      pattern = null;
    }
    else
    {
      // The non-capturing group makes the suffix apply to every alternative, e.g. patterns
      // {"ab","cd"} with suffix "\\b" give (?:ab|cd)\\b rather than ab|cd\\b.
      pattern = Pattern.compile("(?:" + sb + ")" + (suffix != null ? suffix : ""),
                                Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }
    return pattern;
  }

  /**
   * True when the last built pattern is found in the input, or when at least half of the words
   * that unexcluded finds in it are in the bloom filter.
   */
  public boolean matches(String input, Pattern unexcluded)
  {
    if (pattern != null && pattern.matcher(input).find())
    {
      return true;
    }
    if (filter == null)
    {
      return false;
    }
    int words = 0;
    int known = 0;
    Matcher matcher = unexcluded.matcher(input);
    while (matcher.find())
    {
      words++;
      if (filter.contains(matcher.group().toLowerCase(Locale.ROOT)))
      {
        known++;
      }
    }
    // Half counts as enough: 3 known of 6 words gives 6 >= 6, true, while 2 of 5 gives 4 >= 5,
    // false. A run with no words never matches through the filter.
    return words > 0 && known * 2 >= words;
  }

  /** True when every letter of the text is in this selector's alphabet. */
  public boolean accepts(String unexcluded)
  {
    // The text is lower-cased first because the alphabet class is built from lower-case letters; a
    // null prefix rejects every run.
    return prefix != null && !alphabet.matcher(unexcluded.toLowerCase(Locale.ROOT)).find();
  }
}
