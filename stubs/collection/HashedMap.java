// Stand-in for the scope map ConsentRoleHolder walks: androidx.collection's MutableScatterMap does
// the work and lays out the slots and metadata that walk expects.
package collection;

import androidx.collection.MutableScatterMap;

public final class HashedMap<K, V> {
    private final MutableScatterMap<K, V> map = new MutableScatterMap<>();

    /** The slot of key; for a new key, the inverted free slot, now marked full. */
    public int findInsertIndex(K key) { return map.findInsertIndex(key); }

    public Object[] getKeys() { return map.keys; }

    public Object[] getValues() { return map.values; }

    public long[] getMetadata() { return map.metadata; }

    public V get(K key) { return map.get(key); }

    public V remove(K key) { return map.remove(key); }

    public V removeValueAt(int slot) { return map.removeValueAt(slot); }
}
