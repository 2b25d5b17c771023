package tts.smartvoice.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import app.preference.dialog.PreferenceOrderComparator;
import tts.smartvoice.R;
import tts.smartvoice.SmartVoiceApp;

/**
 * Activity underlying text to speech service preference settings.
 *
 */
public class TtsPreferenceActivity extends AppCompatActivity implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {
	public SmartVoiceApp app;

	/**
	 * The header list: each entry opens its fragment (or starts its intent) when tapped.
	 */
	public static class HeadersFragment extends PreferenceFragmentCompat {
		@Override
		public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
			((TtsPreferenceActivity) requireActivity()).onBuildHeaders(this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preference_activity);
		app = (SmartVoiceApp) getApplication();

		// The up arrow is handled in onOptionsItemSelected by finishing this activity.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// QuickControlActivity opens one screen directly, with the standard PreferenceActivity extras.
		String title = getIntent().getStringExtra("SmartVoice_preference_screen_title");
		if (title != null)
			setTitle(title);
		String fragmentName = getIntent().getStringExtra(":android:show_fragment");
		boolean headersShown = (fragmentName == null) || !getIntent().getBooleanExtra(":android:no_headers", false);
		// On a large screen the header list stays beside the chosen screen; otherwise the chosen
		// screen takes the list's place.
		if (headersShown && isDualPane())
			findViewById(R.id.headers).setVisibility(View.VISIBLE);

		if (savedInstanceState == null) {
			if (headersShown)
				getSupportFragmentManager().beginTransaction()
						.replace(isDualPane() ? R.id.headers : R.id.prefs, new HeadersFragment()).commit();
			if (fragmentName != null)
				showFragment(fragmentName, getIntent().getBundleExtra(":android:show_fragment_args"), headersShown && !isDualPane());
		}
	}

	/**
	 * Builds the header list into the given fragment.
	 */
	public void onBuildHeaders(PreferenceFragmentCompat headers) {
		// Launched with the voice-list action, the activity builds one header per voice, each
		// opening VoiceSettingsFragment with that voice name as its argument. Otherwise it uses
		// the static headers.
		if (getString(R.string.action_list_voices).equals(getIntent().getAction())) {
			setTitle(R.string.voice_settings);
			PreferenceScreen target = headers.getPreferenceManager().createPreferenceScreen(headers.getPreferenceManager().getContext());
			Context context = target.getContext();
			// The voices some setting chooses come first, then those of the system language, then
			// the rest alphabetically.
			Set<String> preferredKeys = new HashSet<>();
			for (Object value : PreferenceManager.getDefaultSharedPreferences(this).getAll().values())
				if (value instanceof String)
					preferredKeys.add((String) value);
			Map<String, Integer> priorities = new HashMap<>();
			priorities.put(Locale.getDefault().getISO3Language(), 1);
			TreeSet<String> voices = new TreeSet<String>(new PreferenceOrderComparator(this, preferredKeys, priorities));
			voices.addAll(app.voices);
			for (String voice : voices) {
				Preference header = new Preference(context);
				header.setTitle(LanguageLabels.labelFor(voice.split("-"), this));
				header.setFragment(VoiceSettingsFragment.class.getCanonicalName());
				header.getExtras().putString(getString(R.string.voice_key), voice);

				target.addPreference(header);
			}
			headers.setPreferenceScreen(target);
		} else
			headers.addPreferencesFromResource(R.xml.preference_headers);
	}

	/**
	 * The priority of a voice entry: that of its language (the first three letters), 0 when the
	 * map has none.
	 */
	public int getPriority(Map<String, Integer> priorities, String key) {
		Integer priority = priorities.get(key.substring(0, Math.min(3, key.length())));
		return (priority != null) ? priority : 0;
	}

	/**
	 * Whether the header list and the chosen screen are shown side by side: on large screens.
	 */
	public boolean isDualPane() {
		return getResources().getConfiguration().isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_LARGE);
	}

	/**
	 * Shows a settings screen in the screen pane.
	 *
	 * @param addToBackStack whether the back key returns to the header list the screen replaces
	 */
	public void showFragment(String fragmentName, Bundle args, boolean addToBackStack) {
		Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), fragmentName);
		fragment.setArguments(args);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().replace(R.id.prefs, fragment);
		if (addToBackStack)
			transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
		showFragment(pref.getFragment(), pref.getExtras(), !isDualPane());
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.preference_actions, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// handle back navigation through action bar
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		if (item.getItemId() == R.id.action_refresh) {
			app.refreshVoices();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
