/*
 * Builds the settings screen for automatic language detection, which has two multi-select language
 * lists (automatic and sticky) and one language-order preference. onCreatePreferences collects the
 * app's three-letter language codes and limits the automatic list to codes that also appear in the
 * languages array resource. It fills both lists through setupLanguages and only then registers for
 * shared-preference changes. When a list changes, its summary is rebuilt. When the order changes,
 * the shared comparator is reloaded and the automatic list is re-sorted. The order preference is
 * enabled only while more than one automatic language is selected.
 */
package tts.smartvoice.ui;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.MultiSelectListPreference;
import androidx.preference.PreferenceManager;

import app.core.LanguageOrderComparator;
import app.preference.dialog.CustomDialogPreferenceFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import tts.smartvoice.R;
import tts.smartvoice.SmartVoiceApp;

/**
 * Fields are filled in onCreatePreferences, and the listener callbacks depend on them, so none may
 * be read before it runs.
 */
public class AutolangSettingsFragment extends CustomDialogPreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    public SmartVoiceApp app;
    public LanguageOrderComparator languageOrderComparator;
    public MultiSelectListPreference autoLanguagesPreference;
    public MultiSelectListPreference stickyLanguagesPreference;
    public LanguageOrderPreference languageOrderPreference;
    public String autoLanguagesKey;
    public String stickyLanguagesKey;
    public String languageOrderKey;

    /**
     * Builds a comma-separated summary of the labels of the selected values, in the list's own
     * entry order. For example, with entries A, B, C and {c, a} selected, the summary is "A, C".
     * An empty selection shows the no_selections string. With reorder, the entries and values are
     * first re-sorted through languageOrderComparator.
     */
    public final void updateSummary(MultiSelectListPreference multiSelectListPreference, boolean reorder) {
        StringBuilder sb = new StringBuilder();
        CharSequence[] entries = multiSelectListPreference.getEntries();
        if (reorder) {
            // Re-sort entries by the configured language order
            TreeSet<String> orderedValues = new TreeSet<>(this.languageOrderComparator);
            ArrayList<CharSequence> orderedEntries = new ArrayList<>();
            for (CharSequence entryValue : multiSelectListPreference.getEntryValues()) {
                orderedValues.add(entryValue.toString());
            }
            Iterator<String> it = orderedValues.iterator();
            while (it.hasNext()) {
                // Labels are looked up by each value's old index before setEntries replaces them,
                // so every label stays paired with its value.
                orderedEntries.add(entries[multiSelectListPreference.findIndexOfValue(it.next())]);
            }
            entries = orderedEntries.toArray(new CharSequence[0]);
            // Entries and entry values are replaced together so that matching indices still line
            // up.
            multiSelectListPreference.setEntries(entries);
            multiSelectListPreference.setEntryValues(orderedValues.toArray(new String[0]));
        }
        Set<String> values = multiSelectListPreference.getValues();
        // Walking entryValues rather than the selected set gives the summary the display order,
        // not the set's iteration order.
        for (CharSequence entryValue : multiSelectListPreference.getEntryValues()) {
            String value = entryValue.toString();
            if (values.contains(value)) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(entries[multiSelectListPreference.findIndexOfValue(value)]);
            }
        }
        if (sb.length() > 0) {
            multiSelectListPreference.setSummary(sb.toString());
        } else {
            multiSelectListPreference.setSummary(multiSelectListPreference.getContext().getString(R.string.no_selections));
        }
    }

    @Override
    public void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this.app).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Which key changed decides the work done. Each list refreshes its own summary, and only
        // the automatic list also feeds the order preference.
        if (this.autoLanguagesKey.equals(key)) {
            updateSummary(this.autoLanguagesPreference, false);
            LanguageOrderPreference languageOrderPreference = this.languageOrderPreference;
            // This is the same enable rule as in onCreatePreferences: ordering needs at least two
            // selected languages.
            languageOrderPreference.selectedLanguages = this.autoLanguagesPreference.getValues();
            languageOrderPreference.setEnabled(languageOrderPreference.selectedLanguages.size() > 1);
        } else if (this.stickyLanguagesKey.equals(key)) {
            updateSummary(this.stickyLanguagesPreference, false);
        } else if (this.languageOrderKey.equals(key)) {
            // The comparator is reloaded from the new order string first, so the re-sort in
            // updateSummary uses the new order. The sticky list is not re-sorted.
            this.languageOrderComparator.updateOrder(sharedPreferences.getString(key, null));
            updateSummary(this.autoLanguagesPreference, true);
        }
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        addPreferencesFromResource(R.xml.autolang_preferences);
        this.autoLanguagesKey = getString(R.string.pref_languages_auto_key);
        this.stickyLanguagesKey = getString(R.string.pref_languages_sticky_key);
        this.languageOrderKey = getString(R.string.language_detection_order_key);
        this.app = (SmartVoiceApp) getActivity().getApplication();
        // The stored order string is passed in, or null when none is stored.
        this.languageOrderComparator = new LanguageOrderComparator(this.app, PreferenceManager.getDefaultSharedPreferences(this.app).getString(this.languageOrderKey, null));
        // Automatic languages sort by the configured order, while installed languages use the
        // natural string order.
        TreeSet<String> autoLanguages = new TreeSet<>(this.languageOrderComparator);
        TreeSet<String> installedLanguages = new TreeSet<>();
        String[] languages = getResources().getStringArray(R.array.languages);
        List<String> arabicLanguages = Arrays.asList(getResources().getStringArray(R.array.arabic_languages));
        Iterator<String> it = this.app.languages.iterator();
        while (it.hasNext()) {
            String language = it.next();
            // Only three-letter codes are offered. Codes of any other length are skipped.
            if (language.length() == 3) {
                // Arabic variants are also offered under the main Arabic code
                if (arabicLanguages.contains(language)) {
                    // Any code found in arabic_languages also adds that array's first entry, so
                    // one listed variant makes the main code selectable too.
                    installedLanguages.add(arabicLanguages.get(0));
                }
                installedLanguages.add(language);
            }
        }
        Collections.addAll(autoLanguages, languages);
        // Automatic candidates are the codes in the languages resource that are also installed,
        // kept in comparator order.
        autoLanguages.retainAll(installedLanguages);
        this.autoLanguagesPreference = (MultiSelectListPreference) findPreference(this.autoLanguagesKey);
        this.stickyLanguagesPreference = (MultiSelectListPreference) findPreference(this.stickyLanguagesKey);
        this.languageOrderPreference = (LanguageOrderPreference) findPreference(this.languageOrderKey);
        setupLanguages(this.autoLanguagesPreference, autoLanguages);
        // The sticky list offers every installed three-letter code, in alphabetical order.
        setupLanguages(this.stickyLanguagesPreference, installedLanguages);
        LanguageOrderPreference languageOrderPreference = this.languageOrderPreference;
        languageOrderPreference.selectedLanguages = this.autoLanguagesPreference.getValues();
        languageOrderPreference.setEnabled(languageOrderPreference.selectedLanguages.size() > 1);
        PreferenceManager.getDefaultSharedPreferences(this.app).registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Labels come from Locale's display language in the device's default locale, one per code and
     * in the set's iteration order. Stored selections that are no longer offered are removed
     * before the values are set, and setValues then persists the reduced set.
     */
    public final void setupLanguages(MultiSelectListPreference multiSelectListPreference, Set<String> languages) {
        String[] values = new String[languages.size()];
        String[] labels = new String[languages.size()];
        languages.toArray(values);
        for (int i = 0; i < values.length; i++) {
            labels[i] = new Locale(values[i]).getDisplayLanguage();
        }
        HashSet<String> selected = new HashSet<>(PreferenceManager.getDefaultSharedPreferences(this.app).getStringSet(multiSelectListPreference.getKey(), Collections.emptySet()));
        selected.retainAll(languages);
        multiSelectListPreference.setEntries(labels);
        multiSelectListPreference.setEntryValues(values);
        multiSelectListPreference.setValues(selected);
        updateSummary(multiSelectListPreference, false);
    }
}
