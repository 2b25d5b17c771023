/*
 * A dialog preference that stores the language detection order as a single string and opens a
 * LanguageOrderDialog tied to this preference's key. Each constructor sets the default to the
 * languages array resource joined in resource order through StringList. AutolangSettingsFragment
 * reads this string into its comparator and assigns selectedLanguages, and the same fragment also
 * switches this preference on or off.
 */
package tts.smartvoice.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import java.util.Set;

import app.preference.dialog.CustomListDialog;
import app.preference.dialog.DialogFragmentProvider;
import app.preference.dialog.LanguageOrderDialog;
import app.preference.dialog.StringList;
import app.preference.dialog.StringValueHolder;
import tts.smartvoice.R;

public class LanguageOrderPreference extends DialogPreference implements StringValueHolder, DialogFragmentProvider {

    /**
     * Assigned by AutolangSettingsFragment from the automatic-language selection. Nothing in this
     * class fills it.
     */
    public Set<String> selectedLanguages;
    public String value;

    @Override
    public void setValue(String order) {
        // Persists and notifies only on a real change. Unlike the directory preference, the
        // summary is not touched.
        if (!TextUtils.equals(this.value, order)) {
            this.value = order;
            persistString(order);
            notifyChanged();
        }
    }

    @Override
    public CustomListDialog getDialogFragment() {
        String key = getKey();
        LanguageOrderDialog languageOrderDialog = new LanguageOrderDialog();
        Bundle bundle = new Bundle();
        bundle.putString("key", key);
        languageOrderDialog.setArguments(bundle);
        return languageOrderDialog;
    }

    /**
     * Runs from every constructor, so the default order always starts as the full languages array
     * in resource order.
     */
    public final void initLanguages(Context context) {
        StringList order = new StringList();
        for (String language : context.getResources().getStringArray(R.array.languages)) {
            order.add(language);
        }
        setDefaultValue(order.join());
    }

    public LanguageOrderPreference(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        initLanguages(context);
    }

    public LanguageOrderPreference(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initLanguages(context);
    }

    public LanguageOrderPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initLanguages(context);
    }

    public LanguageOrderPreference(Context context) {
        super(context);
        initLanguages(context);
    }

    @Override
    public String getValue() {
        return this.value;
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        // The persisted string is used, falling back to defaultValue when nothing is stored. The
        // field is set only on a real change.
        String persistedString = getPersistedString((String) defaultValue);
        if (!TextUtils.equals(this.value, persistedString)) {
            this.value = persistedString;
            persistString(persistedString);
            notifyChanged();
        }
    }
}
