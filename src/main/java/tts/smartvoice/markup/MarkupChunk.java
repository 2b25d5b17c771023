/*
 * Immutable pair of a text piece and its language; MarkupState merges neighbours that share a
 * language by replacing them.
 */
package tts.smartvoice.markup;

/**
 * A piece of a request's text and the language (or voice) that speaks it.
 */
public class MarkupChunk
{
  public final String text;
  public final String language;

  public MarkupChunk(String text, String language)
  {
    this.text = text;
    this.language = language;
  }
}
