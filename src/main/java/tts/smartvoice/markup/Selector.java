/*
 * Builds a regular expression from optional prefix and suffix, literal patterns and nested
 * selectors, joined as alternatives.
 */
package tts.smartvoice.markup;

class Selector
{
  private String   prefix;
  private String   suffix;
  private String[] patterns;
  private Selector[] nested;

  public Selector() {}

  public String toRegex()
  {
    int patternCount = (patterns != null) ? patterns.length : 0;
    int nestedCount = (nested != null) ? nested.length : 0;
    int size = patternCount + nestedCount;
    StringBuilder sb = new StringBuilder();
    if (prefix != null)
    {
      if (prefix.equals("[]")) sb.append("(?:\\A|\\s)");
      else if (prefix.equals("()")) sb.append("\\B");
      else sb.append(prefix);
      // A group is added only when there are several alternatives; e.g. prefix "[]", patterns a
      // and b, suffix "[]" give "(?:\A|\s)(?:a|b)\b".
      if (size > 1) sb.append("(?:");
    }
    else if ((size > 1) && (suffix != null)) sb.append("(?:");
    for (int i = 0; i < patternCount; i++)
    {
      if (i > 0) sb.append('|');
      sb.append(patterns[i]);
    }
    for (int i = 0; i < nestedCount; i++)
    {
      if (patternCount > 0 || i > 0) sb.append('|');
      // Each nested selector is expanded recursively with its own prefix and suffix.
      sb.append(nested[i].toRegex());
    }
    if (suffix != null)
    {
      if (size > 1) sb.append(')');
      if (suffix.equals("[]")) sb.append("\\b");
      else if (suffix.equals("()")) sb.append("\\B");
      else sb.append(suffix);
    }
    else if ((size > 1) && (prefix != null))
      sb.append(')');
    return sb.toString();
  }
}
