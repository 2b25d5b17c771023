package app.preference.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceDialogFragmentCompat;

import java.util.Comparator;

/**
 * Base class for the custom dialogs with list selection.
 */
public abstract class CustomListDialog extends PreferenceDialogFragmentCompat implements AdapterView.OnItemClickListener, Comparator<String> {
	public ArrayAdapter<String> adapter;
	public TextView messageView;
	public ListView listView;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Saved state wins over the preference value, so unsaved edits survive recreation. The key
		// must match the one written in onSaveInstanceState().
		setDialogValue((savedInstanceState != null) ? savedInstanceState.getString("CustomListDialog.state") : ((StringValueHolder) getPreference()).getValue());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onSaveInstanceState(final Bundle dst) {
		super.onSaveInstanceState(dst);

		dst.putString("CustomListDialog.state", getDialogValue());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View onCreateDialogView(final Context context) {
		View view = super.onCreateDialogView(context);
		messageView = view.findViewById(android.R.id.message);
		listView = view.findViewById(tts.smartvoice.R.id.content);

		adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
		// Because automatic notification is off, code that changes the adapter must call
		// notifyDataSetChanged() itself.
		adapter.setNotifyOnChange(false); // update manually to minimize churn
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		return view;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDialogClosed(final boolean positiveResult) {
		// The value is written back only on a positive result; otherwise the edits are dropped.
		if (positiveResult) {
			((StringValueHolder) getPreference()).setValue(getDialogValue());
		}
	}

	/**
	 * Returns value represented by current dialog, in string form.
	 *
	 * @return String form value.
	 */
	public abstract String getDialogValue();

	/**
	 * Sets value to be shown in dialog. String containing a value in formatted way understandable by derived dialog class is passed.
	 *
	 * @param value String form value.
	 */
	public abstract void setDialogValue(String value);
}
