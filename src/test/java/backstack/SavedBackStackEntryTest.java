/*
 * Checks that a SavedBackStackEntry comes back with every set field intact after it is written to
 * a Parcel and read back through CREATOR. It also checks that the fields left unset, subtitle and
 * savedState, come back null.
 */
package backstack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SavedBackStackEntryTest {
    @Test
    public void parcelRoundTripKeepsEveryField() {
        SavedBackStackEntry entry = new SavedBackStackEntry();
        entry.index = 3;
        entry.type = 1;
        entry.title = "Title";
        entry.subtitleRes = 7;
        entry.shortTitle = "Short";
        entry.name = "general";
        entry.args = new Bundle();
        entry.args.putString("voice", "eng-USA-ava");
        entry.intent = new Intent("tts.smartvoice.LIST_VOICES");

        Parcel parcel = Parcel.obtain();
        entry.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data, so the read must start from 0 or it
        // would find nothing.
        parcel.setDataPosition(0);
        SavedBackStackEntry copy = (SavedBackStackEntry) SavedBackStackEntry.CREATOR.createFromParcel(parcel);
        // The copy is already built, so the parcel can go back to its pool before the asserts run.
        parcel.recycle();

        assertEquals(3, copy.index);
        assertEquals(1, copy.type);
        assertEquals("Title", copy.title.toString());
        // Only subtitleRes was set, so this shows that subtitle and subtitleRes are carried as
        // separate fields.
        assertNull(copy.subtitle);
        assertEquals(7, copy.subtitleRes);
        assertEquals("Short", copy.shortTitle.toString());
        assertEquals("general", copy.name);
        assertEquals("eng-USA-ava", copy.args.getString("voice"));
        assertEquals("tts.smartvoice.LIST_VOICES", copy.intent.getAction());
        assertNull(copy.savedState);
    }
}
