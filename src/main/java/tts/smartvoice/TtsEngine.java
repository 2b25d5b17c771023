package tts.smartvoice;

import java.util.ArrayList;

/**
 * Abstraction of the text to speech engine backing the voices.
 *
 */
public interface TtsEngine {

	/**
	 * Gets the list of available language options.
	 * 
	 * @return available language options
	 */
	public ArrayList<String> getAvailableLanguages();

	/**
	 * Gets the current language being used. The methods - {@code getVoice}, {@code loadLanguage} and
	 * {@code getLanguage} are all canonical ways of operating with what is essentially Android's concept of a locale
	 * setting.
	 * 
	 * @return an array of length 3 with language, country and variant if set.
	 * @see #getVoice(String, String, String)
	 * @see #getVoiceDetails(String)
	 * @see #isLanguageAvailable(String, String, String)
	 * @see #loadLanguage(String, String, String)
	 */
	public String[] getLanguage();

	/**
	 * Finds out the voice that was set to play the utterances of a given locale. The methods - {@code getVoice},
	 * {@code loadLanguage} and {@code getLanguage} are all canonical ways of operating with what is essentially
	 * Android's concept of a locale setting.
	 * 
	 * @param language
	 *            the language of which voice details are to be found
	 * @param country
	 *            the country of which voice details are to be found
	 * @param variant
	 *            the variant of which voice details are to be found
	 * @return the voice assigned to the given locale
	 * @see #getVoiceDetails(String)
	 * @see #getLanguage()
	 * @see #isLanguageAvailable(String, String, String)
	 * @see #loadLanguage(String, String, String)
	 */
	public String getVoice(String language, String country, String variant);

	/**
	 * Gets some basic details about a given voice. The detail varies by what is available from the engine and exposed
	 * by the voice.
	 * 
	 * @param voice
	 *            the voice of interest
	 * @return details of a given voice
	 * @see #getVoice(String, String, String)
	 * @see #getLanguage()
	 * @see #isLanguageAvailable(String, String, String)
	 * @see #loadLanguage(String, String, String)
	 */
	public String getVoiceDetails(String voice);

	/**
	 * Determines whether a given locale is available. The methods - {@code getVoice}, {@code loadLanguage} and
	 * {@code getLanguage} are all canonical ways of operating with what is essentially Android's concept of a locale
	 * setting.
	 * 
	 * @param language
	 *            the 3-letter ISO language code
	 * @param country
	 *            the 3-letter ISO country code
	 * @param variant
	 *            the language variant
	 * @return availability of the given locale
	 * @see #getVoice(String, String, String)
	 * @see #getLanguage()
	 * @see #loadLanguage(String, String, String)
	 */
	public int isLanguageAvailable(String language, String country, String variant);

	/**
	 * Loads a new voice for the specified locale. The methods - {@code getVoice}, {@code loadLanguage} and
	 * {@code getLanguage} are all canonical ways of operating with what is essentially Android's concept of a locale
	 * setting.
	 * 
	 * @param language
	 *            the language to load
	 * @param country
	 *            the country to load
	 * @param variant
	 *            the variant to load
	 * @return the result of loading the given locale
	 * @see #getVoice(String, String, String)
	 * @see #getLanguage()
	 * @see #isLanguageAvailable(String, String, String)
	 */
	public int loadLanguage(String language, String country, String variant);

	/**
	 * Cleans up all the taken resources.
	 */
	public void destroy();

	/**
	 * Interrupts the current synthesis.
	 */
	public void stop();

	/**
	 * Generates speech from the given text. The implementation is expected to invoke all the necessary speech synthesis
	 * callbacks for every request.
	 * 
	 * @param text
	 *            the text to speak
	 * @param callback
	 *            the synthesis callback to trigger while speaking
	 * @return {@code TTS_SUCCESS} if processing is successful, {@code TTS_FAILURE} otherwise
	 */
	public int synthesizeText(String text, SynthesisCallbackWrapper callback);

	/**
	 * Sets the pitch as an index in a continuum where zero represents the lowest possible pitch and 100 represents the
	 * highest pitch.
	 * 
	 * @param newPitch
	 *            the new pitch index to be used
	 * @return {@code TTS_SUCCESS} if processing is successful, {@code TTS_FAILURE} otherwise
	 */
	public int setPitch(int newPitch);

	/**
	 * Sets speech rate as an index in a continuum where zero represents the lowest possible rate and 100 represents
	 * the highest rate.
	 * 
	 * @param newRate
	 *            the new rate index to be used
	 * @return {@code TTS_SUCCESS} if processing is successful, {@code TTS_FAILURE} otherwise
	 */
	public int setSpeechRate(int newRate);

	/**
	 * Sets the volume as an index in a continuum where zero represents the lowest possible volume and 100 represents
	 * the highest volume.
	 * 
	 * @param newVolume
	 *            the new volume index to be used
	 * @return {@code TTS_SUCCESS} if processing is successful, {@code TTS_FAILURE} otherwise
	 */
	public int setVolume(int newVolume);

}
