/*
 * Checks that DrawableWrapper passes bounds, level and visibility on to the drawable it wraps. It
 * also checks that an invalidate raised by the inner drawable reaches the wrapper's own callback
 * with the wrapper as its source.
 */
package drawable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrawableWrapperTest {
    @Test
    public void boundsLevelAndVisibilityAreForwardedAndInvalidatePassedOn() {
        ColorDrawable inner = new ColorDrawable(0xff336699);
        DrawableWrapper wrapper = new DrawableWrapper(inner);
        List<Drawable> invalidated = new ArrayList<>();
        // Only invalidations are recorded; scheduling is not under test, so those methods do
        // nothing.
        wrapper.setCallback(new Drawable.Callback() {
            public void invalidateDrawable(Drawable who) { invalidated.add(who); }
            public void scheduleDrawable(Drawable who, Runnable what, long when) { }
            public void unscheduleDrawable(Drawable who, Runnable what) { }
        });

        wrapper.setBounds(1, 2, 30, 40);
        wrapper.setLevel(5000);
        assertEquals(new Rect(1, 2, 30, 40), inner.getBounds());
        assertEquals(5000, inner.getLevel());
        wrapper.setVisible(false, false);
        assertFalse(inner.isVisible());

        // This reaches the list only through the wrapper, so the assert also shows that the
        // wrapper is the inner drawable's callback.
        inner.invalidateSelf();
        assertTrue(invalidated.contains(wrapper));
    }
}
