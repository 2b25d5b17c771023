/*
 * Lets the user reorder language priority by tapping. A comma-separated string of language codes
 * is parsed into order. The list shows the display names of the preference's selected languages
 * that appear in order, sorted by their position there. Tapping an entry moves both the name and
 * its code to the front, and getDialogValue joins order back into a string.
 */
package app.preference.dialog;

import android.view.View;
import android.widget.AdapterView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import tts.smartvoice.ui.LanguageOrderPreference;

/**
 * Dialog for ordering language priority.
 */

public class LanguageOrderDialog extends CustomListDialog {
    /**
     * Maps each display name to its language code; two codes with the same display name keep only
     * the last one put.
     */
    public Map<String, String> displayNames;
    public StringList order;

    /**
     * {@inheritDoc}
     */
    @Override
    public int compare(final String lhs, final String rhs) {
        // Sorts names by where their codes sit in order. With order [en, de], German against
        // English gives 1 - 0 = 1, so English is listed first.
        return order.indexOf(displayNames.get(lhs)) - order.indexOf(displayNames.get(rhs));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBindDialogView(final View view) {
        super.onBindDialogView(view);

        displayNames = new HashMap<>();
        // order already exists here because onCreate calls setDialogValue before the view is
        // bound.
        for (String code : ((LanguageOrderPreference) getPreference()).selectedLanguages) {
            // show only languages that are part of the current order
            if (order.contains(code)) {
                Locale locale = new Locale(code);
                displayNames.put(locale.getDisplayLanguage(), code);
            }
        }

        adapter.clear();
        adapter.addAll(displayNames.keySet());
        adapter.sort(this);
        adapter.notifyDataSetChanged();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDialogValue(final String value) {
        // A null value leaves order empty, so the list shows no languages.
        order = new StringList();
        order.clear();
        if (value != null) {
            // For example, "en,de" splits into the two codes en and de.
            Collections.addAll(order, value.split(","));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // top item is already first, don't reorder in such case
        if ((position > 0) && (position < adapter.getCount())) {
            String language = adapter.getItem(position);
            String code = displayNames.get(language);
            // The adapter is changed only when the code was actually in order, which keeps the
            // list and order in the same sequence.
            if (order.remove(code)) {
                order.add(0, code);
                adapter.remove(language);
                adapter.insert(language, 0);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDialogValue() {
        return order.join();
    }
}
