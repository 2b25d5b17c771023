package tts.smartvoice.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.SeekBarPreference;

/**
 * SeekBarPreference whose progress is stored as a float. Reading rounds to the nearest int, so
 * 2.5f gives 3 and 2.4f gives 2.
 */
public class Slider extends SeekBarPreference {
    @Override
    public int getPersistedInt(int i) {
        return Math.round(getPersistedFloat((float) i));
    }

    // The progress is stored as a float value
    @Override
    public boolean persistInt(int i) {
        if (!shouldPersist()) {
            return false;
        }
        float f2 = (float) i;
        // With NaN as the default, the comparison is always unequal when nothing is stored, so the
        // first value is always written.
        if (f2 != getPersistedFloat(Float.NaN)) {
            persistFloat(f2);
        }
        return true;
    }

    public Slider(Context context) {
        super(context);
    }

    public Slider(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public Slider(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    public Slider(Context context, AttributeSet attributeSet, int i, int i2) {
        super(context, attributeSet, i, i2);
    }
}
