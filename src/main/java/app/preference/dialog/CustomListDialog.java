package app.preference.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Comparator;

/**
 * Base class for the custom dialogs with list selection.
 */
public abstract class CustomListDialog extends androidx.preference.a_2 implements AdapterView.OnItemClickListener, Comparator<String> {
	public ArrayAdapter<String> adapter;
	public TextView messageView;
	public ListView listView;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void K(final Bundle savedInstanceState) {
		super.K(savedInstanceState);

		// Saved state wins over the preference value, so unsaved edits survive recreation. The key
		// must match the one written in S().
		setDialogValue((savedInstanceState != null) ? savedInstanceState.getString("CustomListDialog.state") : ((StringValueHolder) r0()).getValue());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void S(final Bundle dst) {
		super.S(dst);

		dst.putString("CustomListDialog.state", getDialogValue());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View t0(final Context context) {
		View view = super.t0(context);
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
	public void u0(final boolean positiveResult) {
		// The value is written back only on a positive result; otherwise the edits are dropped.
		if (positiveResult) {
			((StringValueHolder) r0()).setValue(getDialogValue());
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
