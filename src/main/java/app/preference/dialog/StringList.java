package app.preference.dialog;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * A list of strings stored as one comma-separated preference value.
 */
public class StringList extends ArrayList<String> {
	/**
	 * Returns the items joined by commas, e.g. [eng, deu] gives "eng,deu".
	 */
	public String join() {
		return TextUtils.join(",", this);
	}
}
