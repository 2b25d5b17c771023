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
 * Settings screen for automatic language detection. While registered as a listener, it keeps the
 * auto and sticky language lists and the detection order in step with shared preferences.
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
     * Sets the summary to the labels of the selected values, comma-separated, in the order of the
     * values array. With no selection it shows no_selections instead. With reorder, the labels and
     * values arrays are first re-sorted by languageOrderComparator, and each label stays paired
     * with its value.
     */
    public final void updateSummary(MultiSelectListPreference multiSelectListPreference, boolean reorder) {
        StringBuilder sb = new StringBuilder();
        CharSequence[] entries = multiSelectListPreference.getEntries();
        if (reorder) {
            // Re-sort entries by the configured language order
            TreeSet<String> treeSet = new TreeSet<>(this.languageOrderComparator);
            ArrayList<CharSequence> arrayList = new ArrayList<>();
            for (CharSequence charSequence : multiSelectListPreference.getEntryValues()) {
                // Values that the comparator treats as equal collapse into one TreeSet element.
                treeSet.add(charSequence.toString());
            }
            Iterator<String> it = treeSet.iterator();
            while (it.hasNext()) {
                // The index is looked up in the old arrays before they are replaced, so each label
                // follows its own value.
                arrayList.add(entries[multiSelectListPreference.findIndexOfValue(it.next())]);
            }
            entries = arrayList.toArray(new CharSequence[0]);
            multiSelectListPreference.setEntries(entries);
            multiSelectListPreference.setEntryValues(treeSet.toArray(new String[0]));
        }
        Set<String> values = multiSelectListPreference.getValues();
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
        // This must pair with the registration at the end of onCreatePreferences, or the fragment
        // keeps receiving callbacks after it is gone.
        PreferenceManager.getDefaultSharedPreferences(this.app).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A change to the auto languages also updates the order preference's selectedLanguages. It
        // then passes whether more than one language is selected.
        if (this.autoLanguagesKey.equals(key)) {
            updateSummary(this.autoLanguagesPreference, false);
            LanguageOrderPreference languageOrderPreference = this.languageOrderPreference;
            languageOrderPreference.selectedLanguages = this.autoLanguagesPreference.getValues();
            languageOrderPreference.setEnabled(languageOrderPreference.selectedLanguages.size() > 1);
        } else if (this.stickyLanguagesKey.equals(key)) {
            updateSummary(this.stickyLanguagesPreference, false);
        } else if (this.languageOrderKey.equals(key)) {
            // The comparator takes the new order before the re-sort, so the auto list follows the
            // order just stored.
            this.languageOrderComparator.updateOrder(sharedPreferences.getString(key, null));
            updateSummary(this.autoLanguagesPreference, true);
        }
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String str) {
        addPreferencesFromResource(R.xml.autolang_preferences);
        this.autoLanguagesKey = getString(R.string.pref_languages_auto_key);
        this.stickyLanguagesKey = getString(R.string.pref_languages_sticky_key);
        this.languageOrderKey = getString(R.string.language_detection_order_key);
        SmartVoiceApp smartVoiceApp = (SmartVoiceApp) getActivity().getApplication();
        this.app = smartVoiceApp;
        // The comparator is built from the stored order, which is null when none is stored. It
        // must exist before any TreeSet is built with it.
        this.languageOrderComparator = new LanguageOrderComparator(smartVoiceApp, PreferenceManager.getDefaultSharedPreferences(smartVoiceApp).getString(this.languageOrderKey, null));
        TreeSet<String> treeSet = new TreeSet<>(this.languageOrderComparator);
        TreeSet<String> installedLanguages = new TreeSet<>();
        String[] stringArray = getResources().getStringArray(R.array.languages);
        List<String> asList = Arrays.asList(getResources().getStringArray(R.array.arabic_languages));
        Iterator<String> it = this.app.languages.iterator();
        while (it.hasNext()) {
            String next = it.next();
            // Only three-letter codes from app.languages are offered; all other entries are
            // skipped.
            if (next.length() == 3) {
                // Arabic variants are also offered under the main Arabic code
                if (asList.contains(next)) {
                    installedLanguages.add(asList.get(0));
                }
                installedLanguages.add(next);
            }
        }
        // The auto list holds only entries of the languages resource that are also installed,
        // sorted by detection order. The sticky list gets every installed three-letter code in
        // plain string order.
        Collections.addAll(treeSet, stringArray);
        treeSet.retainAll(installedLanguages);
        this.autoLanguagesPreference = (MultiSelectListPreference) findPreference(this.autoLanguagesKey);
        this.stickyLanguagesPreference = (MultiSelectListPreference) findPreference(this.stickyLanguagesKey);
        this.languageOrderPreference = (LanguageOrderPreference) findPreference(this.languageOrderKey);
        setupLanguages(this.autoLanguagesPreference, treeSet);
        setupLanguages(this.stickyLanguagesPreference, installedLanguages);
        LanguageOrderPreference languageOrderPreference = this.languageOrderPreference;
        languageOrderPreference.selectedLanguages = this.autoLanguagesPreference.getValues();
        languageOrderPreference.setEnabled(languageOrderPreference.selectedLanguages.size() > 1);
        // Registration comes last, so callbacks never see unset keys or preferences.
        PreferenceManager.getDefaultSharedPreferences(this.app).registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Labels are display names in the current default locale. The stored selection is cut down to
     * the offered codes before setValues, so codes that are no longer installed drop out.
     */
    public final void setupLanguages(MultiSelectListPreference multiSelectListPreference, Set<String> set) {
        String[] values = new String[set.size()];
        String[] labels = new String[set.size()];
        set.toArray(values);
        for (int i = 0; i < values.length; i++) {
            labels[i] = new Locale(values[i]).getDisplayLanguage();
        }
        // The set returned by SharedPreferences must not be modified, so it is copied before
        // retainAll.
        HashSet<String> selected = new HashSet<>(PreferenceManager.getDefaultSharedPreferences(this.app).getStringSet(multiSelectListPreference.getKey(), Collections.emptySet()));
        selected.retainAll(set);
        multiSelectListPreference.setEntries(labels);
        multiSelectListPreference.setEntryValues(values);
        multiSelectListPreference.setValues(selected);
        updateSummary(multiSelectListPreference, false);
    }
}
