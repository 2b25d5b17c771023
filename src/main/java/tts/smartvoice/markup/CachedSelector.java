/*
 * Wraps a selector so it can record itself in a slot of the rules' cache when it matches, and so
 * it can switch itself off while it already holds that slot.
 */
package tts.smartvoice.markup;

import java.util.List;
import java.util.regex.Pattern;

public class CachedSelector extends BaseSelector
{
  public MarkupRules rules;
  public CacheSlot   slot;
  public boolean     active;
  public int         weight;

  public CachedSelector(String prefix)
  {
    // With null rules and no patterns, this selector can never become active.
    super(prefix, null, new String[] {}, null);
    rules = null;
    slot  = CacheSlot.NONE;
    active = false;
    weight = 0;
  }

  public CachedSelector(MarkupRules rules, CacheSlot slot,
                        LanguageData data, List<? extends BaseSelector> nested)
  {
    super(data.getAlphabet(), nested,
          new String[]{data.toRegex()}, null);
    filter = data.getFilter();
    this.rules = rules;
    this.slot  = slot;
    active = false;
    weight = 0;
  }

  @Override
  public boolean matches(String input, Pattern unexcluded)
  {
    boolean found = super.matches(input, unexcluded);
    if (found && active && (rules != null) && (slot != CacheSlot.NONE))
      rules.cache.put(slot, this);
    return found;
  }

  @Override
  public Pattern buildPattern()
  {
    // Once matches has stored this selector in its slot, the next build sees itself there and
    // turns inactive, returning no pattern and accepting nothing.
    active = (rules != null)
      && (slot != CacheSlot.NONE)
      && (children != null)
      && (children.size() > 1)
      && (rules.cache.get(slot) != this);
    return active ? super.buildPattern() : null;
  }

  @Override
  public boolean accepts(String unexcluded)
  {
    return active && super.accepts(unexcluded);
  }

  public boolean isUnconstrained()
  {
    // True whenever there are fewer than two children to choose among.
    return (children == null) || (children.size() < 2) || active;
  }
}
