/*
 * Tests SafeIterableMap iteration while the map is being changed. The plain iterator skips entries
 * removed ahead of it and stops at the end it saw when it started. iteratorWithAdditions also
 * reaches entries added later and keeps going after its current entry is removed.
 */
package arch.collection;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SafeIterableMapTest {
    private static SafeIterableMap<String, Integer> map(String... keys) {
        SafeIterableMap<String, Integer> map = new SafeIterableMap<>();
        for (int i = 0; i < keys.length; i++) {
            map.put(keys[i], i);
        }
        return map;
    }

    @Test
    public void removalWhileIteratingSkipsRemovedAndStopsAtTheEndSeenAtStart() {
        SafeIterableMap<String, Integer> map = map("a", "b", "c", "d");
        List<String> seen = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : map) {
            seen.add(entry.getKey());
            if (entry.getKey().equals("a")) {
                map.remove("b");
                map.put("e", 4);
            }
            if (entry.getKey().equals("c")) {
                map.remove("d");
            }
        }
        // Trace: at "a", "b" is removed and "e" is added after "d". At "c", "d" is removed, so
        // iteration ends there and "e" is never visited.
        assertEquals(List.of("a", "c"), seen);
        // Entries print in insertion order, which shows that "e" was kept even though iteration
        // never reached it.
        assertEquals("[a=0, c=2, e=4]", map.toString());
    }

    @Test
    public void iteratorWithAdditionsVisitsAddedEntriesAndSurvivesRemovingTheCurrent() {
        SafeIterableMap<String, Integer> map = map("a", "b");
        List<String> seen = new ArrayList<>();
        Iterator<Map.Entry<String, Integer>> iterator = map.iteratorWithAdditions();
        while (iterator.hasNext()) {
            String key = iterator.next().getKey();
            seen.add(key);
            if (key.equals("a")) {
                map.remove("a");
                map.put("c", 2);
            }
        }
        // Removing the current entry "a" does not stop the iterator: it moves on to "b" and then
        // to the added "c".
        assertEquals(List.of("a", "b", "c"), seen);
    }
}
