package app.preference.dialog;

import androidx.fragment.app.e0_2;
import androidx.preference.Preference;

/**
 * Implementation of {@link androidx.preference.b_2} that is able to handle our {@linkplain CustomListDialog dialogs}
 */
public abstract class CustomDialogPreferenceFragment extends androidx.preference.b_2 {

	/**
	 * {@inheritDoc}
	 */
	@Override
	@SuppressWarnings("deprecation")
	public void b(final Preference preference) {
		// Only preferences that supply their own dialog are handled here; every other preference
		// falls back to the default handling at the bottom.
		if (preference instanceof DialogFragmentProvider) {
			// Each callback gets the first chance to handle the click, and the custom dialog is
			// built only when neither of them does.
			boolean handled = (m() instanceof androidx.preference.b_2.d_2) && ((androidx.preference.b_2.d_2) m()).a(this, preference);
			if (!handled && (j() instanceof androidx.preference.b_2.d_2)) {
				handled = ((androidx.preference.b_2.d_2) j()).a(this, preference);
			}
			// The tag checked here must match the tag the dialog is added under below, so that a
			// dialog already registered under it blocks a second one.
			if (!handled && u().H("androidx.preference.PreferenceFragment.DIALOG") == null) {
				CustomListDialog fragment = ((DialogFragmentProvider) preference).getDialogFragment();
				fragment.p0(this, 0);
				e0_2 fragmentManager = u();
				// show the dialog through a fragment transaction
				fragment.k0 = false;
				fragment.l0 = true;
				androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fragmentManager);
				transaction.c(0, fragment, "androidx.preference.PreferenceFragment.DIALOG", 1);
				transaction.f();
			}
		}
		else {
			super.b(preference);
		}
	}
}
