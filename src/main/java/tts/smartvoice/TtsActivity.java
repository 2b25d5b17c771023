/*
 * Answers the two intent requests the Android text-to-speech framework sends to an engine: a voice
 * data check, answered from the application's voice list, and a sample text request. Defaults are
 * applied first, a result is set for whichever action arrived, and the activity finishes at once
 * without showing anything; any other action finishes with no result set.
 */
package tts.smartvoice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;

/*
 * Activity answering the TTS engine's voice data check and sample text requests.
 */
public class TtsActivity extends Activity
{
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // Settings
    PreferenceManager.setDefaultValues(this, R.xml.general_preferences, false);

    // Action
    if (TextToSpeech.Engine.ACTION_CHECK_TTS_DATA.equals(getIntent().getAction()))
    {
      // Checking status of a voice
      Intent returnIntent = new Intent();
      // Starts as failure, so a voice list that is empty or has no entry shorter than eight
      // characters reports failure.
      int result = TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL;
      ArrayList<String> features = new ArrayList<>();
      ArrayList<String> unavailable = new ArrayList<>();
      // Only short entries are reported as voices
      for (String feature : ((SmartVoiceApp) getApplication()).voices)
        if (feature.length() < 8)
          features.add(feature);
      if (!features.isEmpty()) result = TextToSpeech.Engine.CHECK_VOICE_DATA_PASS;
      returnIntent.putStringArrayListExtra(TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES, features);
      // Nothing is ever listed as unavailable; this list is always sent empty.
      returnIntent.putStringArrayListExtra(TextToSpeech.Engine.EXTRA_UNAVAILABLE_VOICES, unavailable);
      setResult(result, returnIntent);
    }
    else if (TextToSpeech.Engine.ACTION_GET_SAMPLE_TEXT.equals(getIntent().getAction()))
    {
      Intent returnIntent = new Intent();
      returnIntent.putExtra(TextToSpeech.Engine.EXTRA_SAMPLE_TEXT, "1, 2, 3, 4, 5");
      setResult(TextToSpeech.LANG_AVAILABLE, returnIntent);
    }
    finish();
  }
}
