package tts.smartvoice;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import java.util.List;
import java.util.TreeSet;

/**
 * Activity underlying text to speech service preference settings.
 *
 */
public class TtsPreferenceActivity extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The up arrow is handled in onOptionsItemSelected by finishing this activity.
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@SuppressLint("InlinedApi")
	@SuppressWarnings("deprecation")
	@Override
	public void onBuildHeaders(List<Header> target) {
		// Launched with the voice-list action, the activity builds one header per voice, each
		// opening VoiceSettingsFragment with that voice name as its argument. Otherwise it uses
		// the static headers.
		if (getString(R.string.action_list_voices).equals(getIntent().getAction())) {
			setTitle(R.string.voice_settings);
			// Copying the keys into a TreeSet lists the voices alphabetically.
			for (String voice : new TreeSet<String>(TtsService.voices.keySet())) {
				Header header = new Header();
				header.title = voice;
				header.fragment = VoiceSettingsFragment.class.getCanonicalName();
				header.fragmentArguments = new Bundle();
				header.fragmentArguments.putString(getString(R.string.voice_key), voice);

				target.add(header);
			}
		} else
			loadHeadersFromResource(R.xml.preference_headers, target);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// handle back navigation through action bar
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
