/*
 * Builds the voice assignment screen. Voice tags from the application are grouped into language
 * and language-country families, and each family that has voices becomes a persisted list
 * preference added to the voices category. The fallback, numeric and emoji list preferences
 * declared in the preference XML then get their entries filled in. onCreatePreferences drives all
 * of this and loads the XML before any findPreference lookup, since those lookups need the XML to
 * be loaded first. addVoiceToLanguageMap fills the shared family map, setupFallbackPreference
 * collects voices by prefix arrays, and populateVoicePreference appends system-choice and
 * no-preference entries.
 */
package tts.smartvoice.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import app.preference.dialog.VoiceCountComparator;

import tts.smartvoice.R;
import tts.smartvoice.SmartVoiceApp;

/**
 * A fragment assigning voices to languages and choosing fallback voices.
 */
public class VoiceAssignmentsFragment extends PreferenceFragmentCompat {

  public static final int DEFAULT_FLAGS = 0;

  public SmartVoiceApp application;

  @Override
  public void onCreatePreferences(Bundle bundle, String rootKey) {

    // The helper methods read application.languages and application.defaults, so this assignment
    // has to happen before any of them runs.
    application = (SmartVoiceApp) getActivity().getApplication();

    setHasOptionsMenu(true);
    addPreferencesFromResource(R.xml.voice_assignment_preferences);

    PreferenceCategory voicesCategory = (PreferenceCategory) findPreference(getString(R.string.pref_voices_key));
    Context ctx = voicesCategory.getContext();
    Map<String, SortedSet<String>> languageFamilies = new HashMap<>();
    // Tags are cut by fixed positions: 0-3 language, 4-7 country, 8 onward voice name, so only
    // tags of at least 8 characters are grouped. For example, "eng-USA-x" goes under "eng" and "eng-USA".
    for (String voice : application.languages) {
      if (voice.length() <= 7) {
        continue;
      }
      // Group by language code and by language-country prefix.
      addVoiceToLanguageMap(languageFamilies, voice, 3);
      addVoiceToLanguageMap(languageFamilies, voice, 7);
    }
    // Families are ordered by a VoiceCountComparator built over the same map, so the map must be
    // complete before the keys are added.
    TreeSet<String> sortedFamilies = new TreeSet<>(new VoiceCountComparator(languageFamilies));
    sortedFamilies.addAll(languageFamilies.keySet());

    for (String language : sortedFamilies) {
      SortedSet<String> voiceList = languageFamilies.get(language);
      if (voiceList.isEmpty()) {
        continue;
      }
      String[] langTags = voiceList.toArray(new String[0]);
      int len = langTags.length;
      String[] labels = new String[len];
      // put stores whether the label was already present, so a value is true once a label repeats.
      // For labels Anna, Anna, Bob the map ends with Anna true and Bob false, and both Anna
      // entries get a country suffix.
      HashMap<String, Boolean> labelCounters = new HashMap<>();
      for (int j = 0; j < len; j++) {
        // Characters from index 8 onward are the voice-name part of the tag.
        labels[j] = LanguageLabels.getVoiceLabel(langTags[j].substring(8), application);
        labelCounters.put(labels[j], labelCounters.containsKey(labels[j]));
      }
      for (int j = 0; j < len; j++) {
        if (labelCounters.get(labels[j])) {
          // Equal labels are told apart by their country.
          labels[j] = String.format(
              Locale.getDefault(),
              "%s (%s)",
              labels[j],
              LanguageLabels.getLocaleLabel("", langTags[j].substring(4, 7)));
        }
      }
      ListPreference preference = new ListPreference(ctx, null);
      preference.setDialogTitle(preference.getContext().getString(R.string.pref_language_this));
      // The default is looked up by the family key, which is either a three-character language
      // code or a language-country prefix.
      preference.setDefaultValue(application.defaults.get(language));
      preference.setEntries(labels);
      preference.setEntryValues(langTags);
      preference.setKey(language);
      preference.setPersistent(true);
      preference.setSummaryProvider(ListPreference.SimpleSummaryProvider.getInstance());
      // For "eng-USA" the title gets language "eng" and country "USA". For "eng" the country is
      // passed as null.
      preference.setTitle(LanguageLabels.getLocaleLabel(
          language.substring(0, 3),
          language.length() > 3 ? language.substring(4) : null));
      preference.setIconSpaceReserved(false);
      preference.setSingleLineTitle(false);
      // A family with a single voice is still listed, but it is disabled because there is nothing
      // to choose.
      preference.setEnabled(len > 1);
      voicesCategory.addPreference(preference);
    }

    Set<String> emojiLanguages = new TreeSet<>();
    Set<String> emojis = new TreeSet<>();
    // Any failure while listing the emoji assets is swallowed. That leaves emojis empty, so the
    // emoji preference then offers only the system and no-preference entries.
    try {
      for (String name : getActivity().getAssets().list("emoji")) {
        emojis.add(name.substring(0, 3));
      }
    } catch (Exception ignored) {
    }
    // Voices are matched to emoji assets by their first three characters.
    for (String voice : application.languages)
      if (emojis.contains(voice.substring(0, 3))) {
        emojiLanguages.add(voice);
      }

    setupFallbackPreference(R.string.cjk_fallback_key, R.array.cjk_languages);
    setupFallbackPreference(R.string.latinic_fallback_key, R.array.latinic_languages);
    setupFallbackPreference(R.string.cyrillic_fallback_key, R.array.cyrillic_languages);
    populateVoicePreference(R.string.numeric_language_key, application.languages);
    populateVoicePreference(R.string.pref_emoji_voice_key, emojiLanguages);
  }

  public final void addVoiceToLanguageMap(Map<String, SortedSet<String>> languageFamilies, String voice, int len) {
    String language = voice.substring(0, len);
    SortedSet<String> families = languageFamilies.get(language);
    if (families == null) {
      families = new TreeSet<>();
      languageFamilies.put(language, families);
    }
    families.add(voice);
    // Only the language-code grouping adds voices to the Arabic family. Grouping by
    // language-country prefix never does.
    if (len == 3) {
      // Arabic variants are also listed under the first Arabic language.
      List<String> arabicList = Arrays.asList(getResources().getStringArray(R.array.arabic_languages));
      if (arabicList.contains(language)) {
        language = arabicList.get(0);
        families = languageFamilies.get(language);
        if (families == null) {
          families = new TreeSet<>();
          languageFamilies.put(language, families);
        }
        families.add(voice);
      }
    }
  }

  /**
   * Collects every voice tag that starts with any prefix in the given array and offers them as
   * choices, plus a trailing no-preference entry.
   */
  public final void setupFallbackPreference(int prefKeyId, int langPrefsId) {
    TreeSet<String> languages = new TreeSet<>();
    String[] prefixes = getResources().getStringArray(langPrefsId);
    for (String prefix : prefixes) {
      for (String voice : application.languages) {
        if (voice.startsWith(prefix)) {
          languages.add(voice);
        }
      }
    }
    ListPreference preference = (ListPreference) findPreference(getResources().getString(prefKeyId));
    // When no voice matches, the preference is disabled and its summary is blanked.
    if (languages.isEmpty()) {
      preference.setSummary("");
      preference.setEnabled(false);
    } else {
      // The array is one slot longer than the set, so its last element is null and becomes the
      // no-preference entry with an empty value. Two matching voices give three entries.
      String[] langTags = languages.toArray(new String[languages.size() + 1]);
      String[] labels = new String[langTags.length];
      for (int k = 0; k < langTags.length; k++) {
        if (langTags[k] != null) {
          labels[k] = LanguageLabels.getTagLabel(langTags[k].split("-"), application);
        } else {
          labels[k] = getString(R.string.no_preferences);
          langTags[k] = "";
        }
      }
      preference.setEntries(labels);
      preference.setEntryValues(langTags);
      preference.setSummaryProvider(ListPreference.SimpleSummaryProvider.getInstance());
      preference.setEnabled(true);
    }
  }

  public final void populateVoicePreference(int prefKeyId, Set<String> voices) {
    ListPreference preference = (ListPreference) findPreference(getResources().getString(prefKeyId));
    // Two spare slots hold the system choice and the no-preference entry. With three voices there
    // are five entries: system at index 3 and the empty value at index 4.
    String[] langTags = voices.toArray(new String[voices.size() + 2]);
    String[] labels = new String[langTags.length];
    for (int j = 0; j < voices.size(); j++) {
      labels[j] = LanguageLabels.getTagLabel(langTags[j].split("-"), application);
    }
    labels[voices.size()] = getString(R.string.system_choice);
    langTags[voices.size()] = getString(R.string.value_system);
    labels[voices.size() + 1] = getString(R.string.no_preferences);
    langTags[voices.size() + 1] = "";
    preference.setEntries(labels);
    preference.setEntryValues(langTags);
    preference.setSummaryProvider(ListPreference.SimpleSummaryProvider.getInstance());
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    // The refresh item is shown and enabled only when the activity is not in dual-pane mode.
    boolean enabled = !((TtsPreferenceActivity) getActivity()).isDualPane();
    MenuItem menuItem = menu.findItem(R.id.action_refresh);
    menuItem.setEnabled(enabled);
    menuItem.setVisible(enabled);
  }
}
