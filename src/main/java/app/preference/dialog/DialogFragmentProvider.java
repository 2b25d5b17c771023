package app.preference.dialog;

/**
 * Provides the dialog shown for a preference by {@link CustomDialogPreferenceFragment}.
 */
public interface DialogFragmentProvider {
	/**
	 * Returns a dialog to be displayed for this object.
	 *
	 * @return Fully configured dialog to be displayed
	 */
	CustomListDialog getDialogFragment();
}
