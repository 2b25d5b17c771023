/*
 * Decides how a preference's dialog is shown. Preferences that implement DialogFragmentProvider
 * get their own CustomListDialog, unless the target fragment or the hosting activity handles them
 * first through OnPreferenceDisplayDialogCallback. All other preferences fall back to the
 * library's default handling.
 */
package app.preference.dialog;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

/**
 * Implementation of {@link PreferenceFragmentCompat} that is able to handle our {@linkplain CustomListDialog dialogs}
 */
public abstract class CustomDialogPreferenceFragment extends PreferenceFragmentCompat {

	/**
	 * {@inheritDoc}
	 */
	@Override
	@SuppressWarnings("deprecation")
	public void onDisplayPreferenceDialog(final Preference preference) {
		if (preference instanceof DialogFragmentProvider) {
			// The target fragment gets the first chance; the activity is asked only if the target
			// fragment is absent or returns false.
			boolean handled = (getTargetFragment() instanceof PreferenceFragmentCompat.OnPreferenceDisplayDialogCallback) && ((PreferenceFragmentCompat.OnPreferenceDisplayDialogCallback) getTargetFragment()).onPreferenceDisplayDialog(this, preference);
			if (!handled && (getActivity() instanceof PreferenceFragmentCompat.OnPreferenceDisplayDialogCallback)) {
				handled = ((PreferenceFragmentCompat.OnPreferenceDisplayDialogCallback) getActivity()).onPreferenceDisplayDialog(this, preference);
			}
			// The tag lookup stops a second dialog from opening while one is already showing under
			// the same tag.
			if (!handled && getParentFragmentManager().findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG") == null) {
				CustomListDialog fragment = ((DialogFragmentProvider) preference).getDialogFragment();
				// PreferenceDialogFragmentCompat finds its preference through its target fragment,
				// so this has to be set before the dialog is shown.
				fragment.setTargetFragment(this, 0);
				// show the dialog through a fragment transaction
				fragment.show(getParentFragmentManager(), "androidx.preference.PreferenceFragment.DIALOG");
			}
		}
		else {
			// Other preference types keep the standard androidx dialog behaviour.
			super.onDisplayPreferenceDialog(preference);
		}
	}
}
