package app.preference.dialog;

/**
 * Generic accessor class for a string.
 */
public interface StringValueHolder {
	/**
	 * The value is held in the same string form that a dialog's setDialogValue() reads and
	 * getDialogValue() returns.
	 */
	void setValue(String value);

	String getValue();
}
