/*
 * Pins SupportUtils behaviour: date format patterns for style pairs and the message for an unknown
 * style, capacity growth including its overflow and negative cases, Bessel I0 values, and the
 * boxing of Kotlin primitive classes to Java object types.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.text.SimpleDateFormat;

import kotlin.jvm.internal.Reflection;

import org.junit.Test;

public class SupportUtilsTest {
    @Test
    public void dateFormatPatternsAndUnknownStyle() {
        assertEquals("EEEE, MMMM d, yyyy h:mm:ss a z",
                ((SimpleDateFormat) SupportUtils.createDateFormat(0, 1)).toPattern());
        assertEquals("MMM d, yyyy h:mm a", ((SimpleDateFormat) SupportUtils.createDateFormat(2, 3)).toPattern());
        IllegalArgumentException error = assertThrows(IllegalArgumentException.class,
                () -> SupportUtils.createDateFormat(1, 7));
        assertEquals("Unknown DateFormat style: 7", error.getMessage());
    }

    @Test
    public void growCapacityKeepsTheLoadFactor() {
        // Expected values: 2 grows to 3 and 10 to 14. For 1 << 30 the grown value would not fit in
        // an int, so Integer.MAX_VALUE is expected, and a negative input is expected back
        // unchanged.
        assertEquals(3, SupportUtils.growCapacity(2));
        assertEquals(14, SupportUtils.growCapacity(10));
        assertEquals(Integer.MAX_VALUE, SupportUtils.growCapacity(1 << 30));
        assertEquals(-5, SupportUtils.growCapacity(-5));
    }

    @Test
    public void besselI0MatchesKnownValues() {
        // I0(0) is exactly 1, so no tolerance is used; the larger values get tolerances scaled to
        // their size.
        assertEquals(1.0, SupportUtils.besselI0(0), 0);
        assertEquals(2.2795853023360673, SupportUtils.besselI0(2), 1e-12);
        assertEquals(2815.716628466254, SupportUtils.besselI0(10), 1e-8);
    }

    @Test
    public void toJavaObjectTypeBoxesPrimitives() {
        assertEquals(Integer.class, SupportUtils.toJavaObjectType(Reflection.getOrCreateKotlinClass(int.class)));
        assertEquals(Character.class, SupportUtils.toJavaObjectType(Reflection.getOrCreateKotlinClass(char.class)));
        // A non-primitive class comes back as its own Java class.
        assertEquals(String.class, SupportUtils.toJavaObjectType(Reflection.getOrCreateKotlinClass(String.class)));
    }
}
