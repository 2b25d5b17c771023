package tts.smartvoice.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceCategory;
import androidx.preference.b_2;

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
public class VoiceAssignmentsFragment extends b_2 {

  public static final int DEFAULT_FLAGS = 0;

  public SmartVoiceApp application;

  @Override
  public void r0(Bundle bundle, String rootKey) {

    application = (SmartVoiceApp) j().getApplication();

    l0(true);
    q0(R.xml.voice_assignment_preferences);

    PreferenceCategory voicesCategory = (PreferenceCategory) c(D(R.string.pref_voices_key));
    Context ctx = voicesCategory.c;
    Map<String, SortedSet<String>> languageFamilies = new HashMap<>();
    // Tags are cut by fixed positions: 0-3 language, 4-7 country, 8 onward voice name, so every
    // tag needs at least 8 characters. For example, "eng-USA-x" goes under "eng" and "eng-USA".
    for (String voice : application.languages) {
      // Group by language code and by language-country prefix.
      addVoiceToLanguageMap(languageFamilies, voice, 3);
      addVoiceToLanguageMap(languageFamilies, voice, 7);
    }
    // TreeSet drops keys its comparator rates equal, so two families the comparator ties would
    // show only one list.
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
      HashMap<String, Boolean> labelCounters = new HashMap<>();
      for (int j = 0; j < len; j++) {
        labels[j] = LanguageLabels.getVoiceLabel(langTags[j].substring(8), application);
        // The value becomes true only on a label's second sighting, so after the loop true means
        // the label occurs at least twice.
        labelCounters.put(labels[j], labelCounters.containsKey(labels[j]));
      }
      for (int j = 0; j < len; j++) {
        // Every copy of a repeated label gets a suffix, the first one included.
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
      preference.P = preference.c.getString(R.string.pref_language_this);
      preference.v = application.defaults.get(language);
      preference.V = labels;
      preference.W = langTags;
      // The chosen voice is stored under the family key, such as "eng" or "eng-USA".
      preference.G(language);
      preference.t = true;
      preference.N = ListPreference.b_2.b();
      preference.p();
      // A 7-character key also yields a country from position 4, while a 3-character key gives
      // none.
      preference.J(LanguageLabels.getLocaleLabel(
          language.substring(0, 3),
          language.length() > 3 ? language.substring(4) : null));
      if (preference.D) {
        preference.D = false;
        preference.p();
      }
      preference.B = true;
      preference.C = false;
      // A list with a single voice offers no choice, so it is shown disabled.
      preference.E(len > 1);
      voicesCategory.M(preference);
    }

    Set<String> emojiLanguages = new TreeSet<>();
    Set<String> emojis = new TreeSet<>();
    try {
      for (String name : j().getAssets().list("emoji")) {
        // Emoji assets are matched by their first three characters. A failed listing or a name
        // shorter than three characters ends the scan, so the emoji list may hold only the system
        // and none entries.
        emojis.add(name.substring(0, 3));
      }
    } catch (Exception ignored) {
    }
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
    if (len == 3) {
      // Arabic variants are also listed under the first Arabic language.
      List<String> arabicList = Arrays.asList(z().getStringArray(R.array.arabic_languages));
      // A voice whose code is in the Arabic array is also filed under the array's first code. That
      // family's set keeps it once even when the two codes match.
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

  public final void setupFallbackPreference(int prefKeyId, int langPrefsId) {
    TreeSet<String> languages = new TreeSet<>();
    String[] prefixes = z().getStringArray(langPrefsId);
    for (String prefix : prefixes) {
      for (String voice : application.languages) {
        if (voice.startsWith(prefix)) {
          languages.add(voice);
        }
      }
    }
    ListPreference preference = (ListPreference) c(z().getString(prefKeyId));
    // With no matching voice the value is cleared and the list disabled.
    if (languages.isEmpty()) {
      preference.I("");
      preference.E(false);
    } else {
      // The extra slot stays null, and the loop turns it into the final "no preference" entry with
      // an empty value.
      String[] langTags = languages.toArray(new String[languages.size() + 1]);
      String[] labels = new String[langTags.length];
      for (int k = 0; k < langTags.length; k++) {
        if (langTags[k] != null) {
          labels[k] = LanguageLabels.getTagLabel(langTags[k].split("-"), application);
        } else {
          labels[k] = D(R.string.no_preferences);
          langTags[k] = "";
        }
      }
      preference.O(labels);
      preference.W = langTags;
      preference.N = ListPreference.b_2.b();
      preference.p();
      preference.E(true);
    }
  }

  public final void populateVoicePreference(int prefKeyId, Set<String> voices) {
    ListPreference preference = (ListPreference) c(z().getString(prefKeyId));
    // The two spare slots at the end hold the system choice and the "no preference" entry.
    String[] langTags = voices.toArray(new String[voices.size() + 2]);
    String[] labels = new String[langTags.length];
    for (int j = 0; j < voices.size(); j++) {
      langTags[j].split("-");
      labels[j] = LanguageLabels.getTagLabel(langTags[j].split("-"), application);
    }
    labels[voices.size()] = D(R.string.system_choice);
    langTags[voices.size()] = D(R.string.value_system);
    labels[voices.size() + 1] = D(R.string.no_preferences);
    langTags[voices.size() + 1] = "";
    preference.O(labels);
    preference.W = langTags;
    preference.N = ListPreference.b_2.b();
    preference.p();
  }

  @Override
  public void R(Menu menu) {
    // Refresh appears only in single-pane mode. The voice settings screen shows it only in
    // dual-pane mode.
    boolean enabled = !((TtsPreferenceActivity) j()).isDualPane();
    MenuItem menuItem = menu.findItem(R.id.action_refresh);
    menuItem.setEnabled(enabled);
    menuItem.setVisible(enabled);
  }
}
