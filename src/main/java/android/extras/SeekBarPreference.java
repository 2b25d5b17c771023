package android.extras;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Seekbar preference with persistent configuration. This is expected to be used with a concrete subclass which defines
 * methods converting internal integer seekbar position to float value and vice versa.
 *
 */
public abstract class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
	private static final String ATTR_DEFAULT_VALUE = "defaultValue";
	private static final String ATTR_MAX = "max";
	private static final String ATTR_TEXT = "text";

	private String format;
	private int maxPoint;
	private int progress;
	private SeekBar seekBar;
	private TextView textView;
	private float value;

	/**
	 * Builds a new <strong>SeekBarPreference</strong> configured according to attributes set in XML.
	 * 
	 * @param context
	 *            host context
	 * @param attributes
	 *            attributes from XML definition
	 */
	public SeekBarPreference(Context context, AttributeSet attributes) {
		super(context, attributes);

		// These attributes must be resource references, not literal text. A missing one yields id
		// 0, and getString then fails.
		format = context.getString(attributes.getAttributeResourceValue(ANDROID_NS, ATTR_TEXT, 0));
		// The max resource must hold integer text. It becomes the seekbar's upper bound.
		maxPoint = Integer.parseInt(context.getString(attributes.getAttributeResourceValue(ANDROID_NS, ATTR_MAX, 0)));
		value = Float.parseFloat(context.getString(attributes.getAttributeResourceValue(ANDROID_NS, ATTR_DEFAULT_VALUE, 0)));

		// Stored as a Float so the (Float) cast in onSetInitialValue holds when no persisted value
		// is restored.
		setDefaultValue(value);
	}

	@Override
	protected View onCreateDialogView() {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(6, 6, 6, 6);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		if (format != null) {
			textView = new TextView(getContext());
			textView.setGravity(Gravity.CENTER_HORIZONTAL);
			textView.setTextSize(32);
			layout.addView(textView, params);
		}

		seekBar = new SeekBar(getContext());
		seekBar.setOnSeekBarChangeListener(this);
		// The max is set before the progress because SeekBar clamps progress to its current max,
		// which starts at 100.
		seekBar.setMax(maxPoint);
		seekBar.setProgress(progress);
		layout.addView(seekBar, params);

		return layout;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			// Only a positive close commits. On cancel, progress keeps the last accepted point, so
			// the next dialog reopens there.
			progress = seekBar.getProgress();
			float currentValue = convert(progress);

			if (format != null) {
				setSummary(String.format(format, currentValue));
			}

			if (shouldPersist()) {
				persistFloat(currentValue);
			}
		}
	}

	/**
	 * Each subclass is required to implement a converter for each integer seekbar value to a corresponding value and
	 * vice versa.
	 * 
	 * @param progress
	 *            internal integer seekbar value
	 * @return the value the given seekbar point is converted to
	 */
	abstract protected float convert(int progress);

	/**
	 * Each subclass is required to implement a converter for each integer seekbar value to a corresponding value and
	 * vice versa.
	 * 
	 * @param value
	 *            floating point value
	 * @return the seekbar point converted from the given value
	 */
	abstract protected int convert(float value);

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
		if (format != null) {
			// Live preview while dragging. The format gets the converted float, not the raw
			// seekbar position.
			textView.setText(String.format(format, convert(progress)));
		}
	}

	@Override
	public void onSetInitialValue(boolean useRestored, Object defaultValue) {
		super.onSetInitialValue(useRestored, defaultValue);

		float currentValue;

		if (useRestored) {
			// Falls back to the XML default when nothing has been stored under the key yet.
			currentValue = getPersistedFloat(value);
		} else {
			currentValue = (Float) defaultValue;
		}

		// On first use the default is written out, so later restores find a stored value.
		if (!useRestored && shouldPersist()) {
			persistFloat(currentValue);
		}

		progress = convert(currentValue);
		if (format != null) {
			setSummary(String.format(format, currentValue));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		/* no-op */
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		/* no-op */
	}

	@Override
	public void setKey(String key) {
		super.setKey(key);
		// Reruns initialisation under the new key, so progress and summary reflect the value
		// stored there. shouldPersist is false until a key exists.
		onSetInitialValue(shouldPersist(), value);
	}

}
