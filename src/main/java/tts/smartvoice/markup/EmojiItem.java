/*
 * Holds one emoji string and its spoken text, filled by Gson.
 */
package tts.smartvoice.markup;

final class EmojiItem
{
  public String cp;
  public String tts;

  public EmojiItem() {}
}
