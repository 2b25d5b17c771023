package tts.smartvoice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Voice assignment to each of the languages fragment holding preference items.
 * 
 */
public class VoiceAssignmentsFragment extends PreferenceFragment {

	/**
	 * Reverse maps voices to different codes, with varying level of specificity.
	 * 
	 * @param availableLanguages
	 *            languages code corresponding to voices
	 * @return language code to voice code map
	 */
	@SuppressLint("DefaultLocale")
	private static Map<String, SortedSet<String>> mapVoices(List<String> availableLanguages) {
		Map<String, SortedSet<String>> voiceMap = new HashMap<String, SortedSet<String>>();

		for (String lang : availableLanguages) {
			// Codes are laid out as language at 0..3, a dash, country at 4..7, a dash, then the
			// voice from 8.
			if (lang.length() > 7) { // only codes carrying a voice part beyond language and country
				// Each voice is filed under three keys. For "abc-DEF-ghi2" these are "abc",
				// "abc-DEF" and "abc-DEF-ghi", so numbered voices share the last key.
				addVoice(voiceMap, lang, lang.substring(0, 3));
				addVoice(voiceMap, lang, lang.substring(0, 7));

				if (Character.isDigit(lang.charAt(lang.length() - 1)))
					addVoice(voiceMap, lang, lang.substring(0, lang.length() - 1));
			}
		}

		return voiceMap;
	}

	/**
	 * Adds a voice to the specified language code.
	 * 
	 * @param voiceMap
	 *            the map where voices are organised by language code
	 * @param voice
	 *            the voice to add
	 * @param lang
	 *            the language code to map the voice to
	 */
	private static void addVoice(Map<String, SortedSet<String>> voiceMap, String voice, String lang) {
		// One TreeSet per key keeps a key's voices sorted and drops duplicate codes.
		SortedSet<String> voices = voiceMap.get(lang);
		if (voices == null) {
			voices = new TreeSet<String>();
			voiceMap.put(lang, voices);
		}
		voices.add(voice);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.voice_assignment_preferences);

		PreferenceCategory languagePreferences = (PreferenceCategory) findPreference(getString(R.string.pref_voices_key));
		Context languagePreferenceContext = languagePreferences.getContext();
		// Without a context no preference can be built, so the list stays empty.
		if (languagePreferenceContext != null) {
			Map<String, SortedSet<String>> voiceMap = mapVoices(TtsService.languages);

			// Sorted keys place a language before its country and voice entries.
			for (String lang : new TreeSet<String>(voiceMap.keySet())) {
				SortedSet<String> voices = voiceMap.get(lang);

				if (!voices.isEmpty()) {
					// A 3-character key is language only. Longer keys carry a country at 4..7, and
					// keys past 7 characters add a voice suffix to the title.
					boolean fundamental = lang.length() == 3;

					Locale locale;
					if (fundamental)
						locale = new Locale(lang);
					else
						locale = new Locale(lang.substring(0, 3), lang.substring(4, 7));

					StringBuilder langSpec = new StringBuilder(locale.getDisplayLanguage());
					if (!fundamental)
						langSpec.append(String.format(" (%s)", locale.getDisplayCountry()));
					if (lang.length() > 7)
						langSpec.append(String.format(" %s", lang.substring(8)));

					List<String> prefDescriptions = new ArrayList<String>();
					List<String> prefValues = new ArrayList<String>();

					for (String voice : voices) {
						// The text after the second dash names the voice. Voices with no details
						// in TtsService.voices are left out of the choices.
						String variant = voice.substring(8);
						String voiceDetails = TtsService.voices.get(variant);

						if (voiceDetails != null) {
							prefDescriptions.add(String.format("%s (%s)", variant, voiceDetails));
							prefValues.add(voice);
						}
					}

					String[] entries = prefDescriptions.toArray(new String[0]);
					String[] entryValues = prefValues.toArray(new String[0]);

					ListPreference preference = new ListPreference(languagePreferenceContext);
					preference.setDialogTitle(R.string.pref_language_this);
					preference.setDefaultValue(TtsService.defaultVoices.get(lang));
					preference.setEntries(entries);
					preference.setEntryValues(entryValues);
					// The preference is keyed by the language code, so each code stores its own
					// chosen voice. The default comes from defaultVoices for that code.
					preference.setKey(lang);
					preference.setPersistent(true);
					// With "%s" as the summary, ListPreference shows the currently selected entry.
					preference.setSummary("%s");
					preference.setTitle(langSpec.toString());

					// disable if no options available for assignment
					preference.setEnabled(entries.length > 1);

					languagePreferences.addPreference(preference);
				}
			}
		}
	}
}
