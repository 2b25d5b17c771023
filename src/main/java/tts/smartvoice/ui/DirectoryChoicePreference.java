/*
 * A dialog preference that holds a directory path string, shows that path as its summary and opens
 * a file chooser dialog tied to this preference's key. Every constructor calls initDefaults, which
 * sets a default path under external storage and enables the preference only when storage can be
 * read. setValue and onSetInitialValue persist, notify and update the summary only when the path
 * really changes.
 */
package tts.smartvoice.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import java.io.File;

import app.preference.dialog.CustomListDialog;
import app.preference.dialog.DialogFragmentProvider;
import app.preference.dialog.FileChooserDialog;
import app.preference.dialog.StringValueHolder;
import tts.smartvoice.R;

public class DirectoryChoicePreference extends DialogPreference implements StringValueHolder, DialogFragmentProvider {
    public String value;

    @Override
    public void setValue(String path) {
        // TextUtils.equals treats two nulls as equal, so re-setting the same path, or null over
        // null, writes nothing.
        if (!TextUtils.equals(path, this.value)) {
            persistString(path);
            notifyChanged();
            setSummary(path);
            this.value = path;
        }
    }

    @Override
    public CustomListDialog getDialogFragment() {
        String key = getKey();
        FileChooserDialog fileChooserDialog = new FileChooserDialog();
        Bundle bundle = new Bundle();
        // The dialog receives the preference key so that it can find which preference it edits.
        bundle.putString("key", key);
        fileChooserDialog.setArguments(bundle);
        return fileChooserDialog;
    }

    public final void initDefaults(Context context) {
        // The default is the absolute path of the vx_default_directory resource name under the
        // external storage root.
        setDefaultValue(new File(Environment.getExternalStorageDirectory(), context.getString(R.string.vx_default_directory)).getAbsolutePath());
        String externalStorageState = Environment.getExternalStorageState();
        // && binds tighter than ||, so the preference is enabled when external storage is mounted
        // (or mounted read-only) and its directory is readable, or else whenever the root
        // directory is readable on its own.
        setEnabled((externalStorageState.equals(Environment.MEDIA_MOUNTED) || externalStorageState.equals(Environment.MEDIA_MOUNTED_READ_ONLY))
                && Environment.getExternalStorageDirectory().canRead() || Environment.getRootDirectory().canRead());
    }

    public DirectoryChoicePreference(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        initDefaults(context);
    }

    public DirectoryChoicePreference(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initDefaults(context);
    }

    public DirectoryChoicePreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initDefaults(context);
    }

    public DirectoryChoicePreference(Context context) {
        super(context);
        initDefaults(context);
    }

    @Override
    public String getValue() {
        return this.value;
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        // The persisted string is used, falling back to defaultValue when nothing is stored.
        String persistedString = getPersistedString((String) defaultValue);
        if (!TextUtils.equals(persistedString, this.value)) {
            persistString(persistedString);
            notifyChanged();
            setSummary(persistedString);
            this.value = persistedString;
        }
        // The dialog message is set to the current path on every initial load, even when the
        // stored value has not changed.
        setDialogMessage(this.value);
    }
}
