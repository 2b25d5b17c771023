/*
 * Builds the settings screen for the one voice named in the fragment arguments. Each slider in the
 * voice preference group is rekeyed for that voice, the robot voice gets an extra preference
 * resource, and when the application lists models for the voice, a persisted list preference for
 * picking a model is appended. Without a voice argument, only the base XML is shown. The refresh
 * item is shown only in dual-pane mode.
 */
package tts.smartvoice.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceFragmentCompat;

import java.util.TreeSet;

import tts.smartvoice.R;
import tts.smartvoice.SmartVoiceApp;
import tts.synth.RussianVoiceEngine;

public class VoiceSettingsFragment extends PreferenceFragmentCompat {

  @Override
  public void onCreatePreferences(Bundle bundle, String rootKey) {
    setHasOptionsMenu(true);
    addPreferencesFromResource(R.xml.voice_preferences);
    String voice = getArguments().getString(getString(R.string.voice_key));
    if (voice != null) {
      SmartVoiceApp application = (SmartVoiceApp) getActivity().getApplication();
      PreferenceGroup voicePrefs =
          (PreferenceGroup) findPreference(getString(R.string.voice_prefs_key));

      /*
       * Give every slider a key specific to the current voice and load
       * the value stored under that key.
       */
      int count = voicePrefs.getPreferenceCount();
      for (int index = 0; index < count; index++) {
        // The cast requires every child of the voice group to be a Slider.
        Slider preference = (Slider) voicePrefs.getPreference(index);
        preference.setKey(
            getResources().getString(R.string.voice_preference_key_format, application.getVoiceKey(voice), preference.getKey()));
        // The value stored under the new voice-specific key is read back, with the slider's
        // current value as the default.
        preference.setValue(preference.getPersistedInt(preference.getValue()));
      }

      if (RussianVoiceEngine.ROBOT_VOICE_ID.equals(voice)) {
        addPreferencesFromResource(R.xml.robot_voice_preferences);
      }

      // Voice models are named "<voice>'<model>".
      TreeSet<String> voiceModels = new TreeSet<>();
      for (String model : application.voices) {
        // The length check keeps the charAt index inside the model string.
        if (model.length() > voice.length()) {
          if (model.startsWith(voice) && model.charAt(voice.length()) == '\'') {
            voiceModels.add(model);
          }
        }
      }
      if (voiceModels.size() > 0) {
        ListPreference preference = new ListPreference(voicePrefs.getContext(), null);
        preference.setDialogTitle(preference.getContext().getString(R.string.pref_choose_voice_model));
        preference.setDefaultValue(application.defaults.get(voice));
        String models[] = voiceModels.toArray(new String[0]);
        int length = models.length;
        String modelNames[] = new String[length];
        for (int k = 0; k < length; k++) {
          // Every model that passed the filter contains an apostrophe, so i is positive. The name
          // is the text after it, with slashes turned into dashes.
          int i = models[k].indexOf('\'') + 1;
          modelNames[k] = i > 0 ? models[k].substring(i).replace('/', '-') : "";
          // A model ending in an apostrophe has an empty name and is labelled by its position, so
          // the first one shows "1".
          if (modelNames[k].isEmpty()) {
            modelNames[k] = String.valueOf(k + 1);
          } else {
            if (RussianVoiceEngine.ROBOT_VOICE_ID.equals(voice)) {
              modelNames[k] = LanguageLabels.getVoiceLabel(modelNames[k], application);
            }
          }
        }
        preference.setEntries(modelNames);
        preference.setEntryValues(models);
        // The key is the voice id itself, the same key used to look up the default model.
        preference.setKey(voice);
        preference.setPersistent(true);
        preference.setSummaryProvider(ListPreference.SimpleSummaryProvider.getInstance());
        preference.setTitle(preference.getContext().getString(R.string.pref_voice_model_title));
        preference.setEnabled(length > 1);
        voicePrefs.addPreference(preference);
      }
    }
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    // In contrast to the assignment screen, the refresh item here is enabled only in dual-pane
    // mode.
    boolean enabled = ((TtsPreferenceActivity) getActivity()).isDualPane();
    MenuItem menuItem = menu.findItem(R.id.action_refresh);
    menuItem.setEnabled(enabled);
    menuItem.setVisible(enabled);
  }
}
