/*
 * Orders preference keys in three steps. Keys in preferredKeys come first; then a higher value
 * from activity.getPriority wins; ties fall back to case-insensitive name order.
 */
package app.preference.dialog;

import java.util.Comparator;
import java.util.Map;
import java.util.Set;

import tts.smartvoice.ui.TtsPreferenceActivity;

public final class PreferenceOrderComparator implements Comparator<String> {
	public final TtsPreferenceActivity activity;
	public final Set<String> preferredKeys;
	public final Map<String, Integer> priorities;

	public PreferenceOrderComparator(final TtsPreferenceActivity activity, final Set<String> preferredKeys, final Map<String, Integer> priorities) {
		this.activity = activity;
		this.preferredKeys = preferredKeys;
		this.priorities = priorities;
	}

	@Override
	public final int compare(final String lhs, final String rhs) {
		// return values are inverted, thus "less than" <=> "greater than", since higher priority is "less"
		if (preferredKeys.contains(lhs) && !preferredKeys.contains(rhs)) {
			return -1;
		}
		if (!preferredKeys.contains(lhs) && preferredKeys.contains(rhs)) {
			return 1;
		}

		int li =0, ri = 0;
		// For example, priorities 5 for lhs and 2 for rhs return -1, so lhs sorts first.
		if ((li = activity.getPriority(priorities, lhs)) > (ri = activity.getPriority(priorities, rhs))) {
			return -1;
		}
		if (li < ri) {
			return 1;
		}
		// Equal priority and preference status fall back to alphabetical order, ignoring case.
		return lhs.compareToIgnoreCase(rhs);
	}
}
