package app.preference.dialog;

import androidx.preference.Preference;

import tts.smartvoice.R;
import tts.smartvoice.SmartVoiceApp;
import tts.smartvoice.ui.GeneralSettingsFragment;

public final class GeneralSettingsResultCallback implements androidx.activity.result.b_2 {
	public final GeneralSettingsFragment fragment;
	public final SmartVoiceApp app;

	public GeneralSettingsResultCallback(final GeneralSettingsFragment fragment, final SmartVoiceApp app) {
		this.fragment = fragment;
		this.app = app;
	}

	@Override
	public final void a(final Object result) {
		final GeneralSettingsFragment fragment = this.fragment;
		final SmartVoiceApp app = this.app;
		// on a positive result, show the path preference dialog
		if ((Boolean) result) {
			Preference p = fragment.c(fragment.D(R.string.vx_path_key));
			if (p != null) {
				fragment.b(p);
			}
			// This runs on every positive result, even when the path preference is not found.
			app.onPermissionGranted();
		}
	}
}
