package tts.smartvoice.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceGroup;
import androidx.preference.b_2;

import java.util.TreeSet;

import tts.smartvoice.R;
import tts.smartvoice.SmartVoiceApp;
import tts.synth.RussianVoiceEngine;

public class VoiceSettingsFragment extends b_2 {

  @Override
  public void r0(Bundle bundle, String rootKey) {
    l0(true);
    q0(R.xml.voice_preferences);
    String voice = h.getString(D(R.string.voice_key));
    // Without a stored voice, only the base preferences from the XML are shown.
    if (voice != null) {
      SmartVoiceApp application = (SmartVoiceApp) j().getApplication();
      PreferenceGroup voicePrefs =
          (PreferenceGroup) c(D(R.string.voice_prefs_key));

      /*
       * Give every slider a key specific to the current voice and load
       * the value stored under that key.
       */
      int count = voicePrefs.P();
      for (int index = 0; index < count; index++) {
        Slider preference = (Slider) voicePrefs.O(index);
        preference.G(
            z().getString(R.string.voice_preference_key_format, application.getVoiceKey(voice), preference.m));
        // The value is read again because the key has just changed.
        preference.M(preference.i(preference.P), true);
      }

      if (RussianVoiceEngine.ROBOT_VOICE_ID.equals(voice)) {
        // The robot voice gets extra preferences appended after the sliders.
        q0(R.xml.robot_voice_preferences);
      }

      // Voice models are named "<voice>'<model>".
      TreeSet<String> voiceModels = new TreeSet<>();
      for (String model : application.voices) {
        // The length check keeps charAt within bounds.
        if (model.length() > voice.length()) {
          if (model.startsWith(voice) && model.charAt(voice.length()) == '\'') {
            voiceModels.add(model);
          }
        }
      }
      if (voiceModels.size() > 0) {
        ListPreference preference = new ListPreference(voicePrefs.c, null);
        preference.P = preference.c.getString(R.string.pref_choose_voice_model);
        preference.v = application.defaults.get(voice);
        String models[] = voiceModels.toArray(new String[0]);
        int length = models.length;
        String modelNames[] = new String[length];
        for (int k = 0; k < length; k++) {
          // Text after the apostrophe names the model, with '/' shown as '-'. For example, "v'a/b"
          // gives "a-b". An empty name becomes its 1-based position.
          int i = models[k].indexOf('\'') + 1;
          modelNames[k] = i > 0 ? models[k].substring(i).replace('/', '-') : "";
          if (modelNames[k].isEmpty()) {
            modelNames[k] = String.valueOf(k + 1);
          } else {
            if (RussianVoiceEngine.ROBOT_VOICE_ID.equals(voice)) {
              modelNames[k] = LanguageLabels.getVoiceLabel(modelNames[k], application);
            }
          }
        }
        preference.V = modelNames;
        preference.W = models;
        // The chosen model is stored under the voice itself, defaulting to application.defaults.
        preference.G(voice);
        preference.t = true;
        preference.N = ListPreference.b_2.b();
        preference.p();
        preference.J(preference.c.getString(R.string.pref_voice_model_title));
        // A single model leaves nothing to choose, so the list is disabled.
        preference.E(length > 1);
        voicePrefs.M(preference);
      }
    }
  }

  @Override
  public void R(Menu menu) {
    boolean enabled = ((TtsPreferenceActivity) j()).isDualPane();
    MenuItem menuItem = menu.findItem(R.id.action_refresh);
    menuItem.setEnabled(enabled);
    menuItem.setVisible(enabled);
  }
}
