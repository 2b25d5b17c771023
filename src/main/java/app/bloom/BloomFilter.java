/*
 * Declares a Bloom filter base whose describe() casts itself to BloomFilterState to print its
 * size, hash count and bits, and whose clone() makes a field-by-field copy through Object.clone.
 */
package app.bloom;

import app.bloom.impl.BloomFilterState;

public abstract class BloomFilter<T> implements Cloneable {
    public abstract boolean mightContain(byte[] arr);

    public String describe()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("Bloom Filter Parameters: ");
        // All three casts throw ClassCastException unless the runtime object is a
        // BloomFilterState.
        sb.append("size = " + (((BloomFilterState) (this)).parameters.size())).append(", ");
        sb.append("hashes = " + (((BloomFilterState) (this)).parameters.hashCount.intValue())).append(", ");
        sb.append("Bits: " + (((BloomFilterState) (this)).bits.toString()));
        return sb.toString();
    }

    @Override
    public BloomFilter<T> clone()
    {
        try {
            // Object.clone copies fields shallowly, so the clone shares any referenced objects,
            // such as the bits.
            return (BloomFilter<T>) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
