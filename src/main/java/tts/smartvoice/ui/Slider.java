/*
 * A seek-bar preference that stores its progress as a float: each read rounds the stored float to
 * an int, and each write converts the int to a float.
 */
package tts.smartvoice.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.SeekBarPreference;

public class Slider extends SeekBarPreference {
    @Override
    public int getPersistedInt(int defaultReturnValue) {
        // The int default is widened to a float for the lookup. For example, a stored 2.5 reads
        // back as 3.
        return Math.round(getPersistedFloat(defaultReturnValue));
    }

    // The progress is stored as a float value
    @Override
    public boolean persistInt(int value) {
        // When persisting is off, nothing is written and false is returned.
        if (!shouldPersist()) {
            return false;
        }
        // NaN equals no value, so a missing entry is always written. An unchanged value skips the
        // write but still returns true.
        if (value != getPersistedFloat(Float.NaN)) {
            persistFloat(value);
        }
        return true;
    }

    public Slider(Context context) {
        super(context);
    }

    public Slider(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public Slider(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public Slider(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
    }
}
