/*
 * Keeps one value per cache slot under a single shared expiry time that every put pushes forward
 * by the time-to-live.
 */
package tts.smartvoice.markup;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ExpiringCache<T>
{
  public final long ttlMillis;
  public final T[]  slots;
  public final Map<String, T> entries;
  public volatile long expiresAt;

  @SuppressWarnings("unchecked")
  public ExpiringCache(long ttlMillis)
  {
    this.ttlMillis = ttlMillis;
    this.slots = (T[]) new Object[CacheSlot.values().length];
    this.entries = new HashMap<>();
    this.expiresAt = 0L;
    Arrays.fill(this.slots, null);
  }

  public synchronized boolean hasEntries()
  {
    // Since expiresAt starts at 0, this is always true before the first put.
    if (System.currentTimeMillis() > expiresAt)
    {
      clear();
      return false;
    }
    for (T e : slots) if (e != null) return true;
    return !entries.isEmpty();
  }

  public synchronized void clear()
  {
    Arrays.fill(slots, null);
    entries.clear();
  }

  public synchronized T get(CacheSlot key)
  {
    int slot = key.ordinal();
    // For example, a ttl of 5000 and a put at 1000 set expiry to 6000; a get at 6001 returns null.
    if ((slots[slot] != null) && (System.currentTimeMillis() > expiresAt))
      slots[slot] = null;
    return slots[slot];
  }

  /**
   * Not synchronized; volatile makes the new expiry visible to the synchronized readers.
   */
  public void touch()
  {
    expiresAt = System.currentTimeMillis() + ttlMillis;
  }

  public synchronized void put(CacheSlot key, T value)
  {
    slots[key.ordinal()] = value;
    touch();
  }
}
