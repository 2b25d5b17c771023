package app.preference.dialog;

import java.util.Comparator;
import java.util.Map;
import java.util.SortedSet;

/**
 * Helper class for sorting languages by voice count.
 */
public final class VoiceCountComparator implements Comparator<String> {
	public final Map<String, SortedSet<String>> voicesByLanguage;

	public VoiceCountComparator(final Map<String, SortedSet<String>> voicesByLanguage) {
		this.voicesByLanguage = voicesByLanguage;
	}

	@Override
	public final int compare(final String lhs, final String rhs) {
		// intentionally inverted first and second argument in comparison to make largest collection go first
		int li, ri;
		// Every compared language needs an entry in voicesByLanguage, or get() returns null and
		// size() throws. A language with 3 voices sorts before one with 1.
		if ((li = voicesByLanguage.get(lhs).size()) > (ri = voicesByLanguage.get(rhs).size())) {
			return -1;
		}
		else if (li < ri) {
			return 1;
		}
		// Equal counts fall back to the name, compared case-insensitively.
		return lhs.compareToIgnoreCase(rhs);
	}
}
