/*
 * Handles the Boolean outcome of an activity-result request made for GeneralSettingsFragment. When
 * the result is true, it opens the dialog of the preference keyed by vx_path_key through the
 * fragment's own dialog routing, then tells the app.
 */
package app.preference.dialog;

import androidx.activity.result.ActivityResultCallback;
import androidx.preference.Preference;

import tts.smartvoice.R;
import tts.smartvoice.SmartVoiceApp;
import tts.smartvoice.ui.GeneralSettingsFragment;

public final class GeneralSettingsResultCallback implements ActivityResultCallback<Boolean> {
	public final GeneralSettingsFragment fragment;
	public final SmartVoiceApp app;

	public GeneralSettingsResultCallback(final GeneralSettingsFragment fragment, final SmartVoiceApp app) {
		this.fragment = fragment;
		this.app = app;
	}

	@Override
	public final void onActivityResult(final Boolean result) {
		// on a positive result, show the path preference dialog
		if (result) {
			Preference p = fragment.findPreference(fragment.getString(R.string.vx_path_key));
			// The preference may not be in the current hierarchy; the dialog is then skipped, but
			// the app is still notified.
			if (p != null) {
				fragment.onDisplayPreferenceDialog(p);
			}
			app.onPermissionGranted();
		}
	}
}
