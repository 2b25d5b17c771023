/*
 * Sorts language strings by their position in a list built from the languages resource array,
 * optionally reordered by a saved comma-separated string. updateOrder rebuilds that list in place
 * and compare only reads it, so a new saved order takes effect on the next sort.
 */
package app.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.preference.dialog.StringList;

import tts.smartvoice.R;

public class LanguageOrderComparator implements Comparator<String> {
    
    public final StringList order;

    public final Context context;

    /**
     * The list starts empty here, so compare returns 0 for every pair until updateOrder is called.
     */
    public LanguageOrderComparator(Context context) {
        this.context = context;
        this.order = new StringList();
    }

    public LanguageOrderComparator(Context context, String savedOrder) {
        this.context = context;
        this.order = new StringList();
        this.updateOrder(savedOrder);
    }

    @Override
    public int compare(String first, String second) {
        // Orders by position in order. Strings missing from it get -1 and sort first.
        return this.order.indexOf(first) - this.order.indexOf(second);
    }

    /**
     * Example: with resources en, de, fr and saved "fr,xx", the list becomes fr, xx, then fr, xx,
     * en, de after appending, and fr, en, de after retainAll; a null argument restores plain
     * resource order.
     */
    public void updateOrder(String savedOrder) {
        if (savedOrder != null) {
            ArrayList<String> languages = new ArrayList<>();
            Collections.addAll(languages, this.context.getResources().getStringArray(R.array.languages));
            this.order.clear();
            Collections.addAll(this.order, savedOrder.split(","));

            // Append languages missing from the saved order, then drop unknown ones.
            for (String language : languages) {
                if (!this.order.contains(language)) {
                    this.order.add(language);
                }
            }
            this.order.retainAll(languages);
        } else {
            this.order.clear();
            Collections.addAll(this.order, this.context.getResources().getStringArray(R.array.languages));
        }
    }
}
