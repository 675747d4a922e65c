/*
 * An ArrayMap that remembers its hashCode until the contents change; each overridden mutator drops
 * the cached value before delegating to ArrayMap.
 */
package unnamed;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

public final class HashCachedMap<K, V> extends ArrayMap<K, V>
{
    // Cached hash code, reset to 0 whenever the contents change.
    public int mHash;

    public HashCachedMap()
    {
        super();
    }

    @Override
    public V setValueAt(int location, V object)
    {
        mHash = 0;
        return super.setValueAt(location, object);
    }

    @Override
    public void clear()
    {
        mHash = 0;
        super.clear();
    }

    @Override
    public V removeAt(int index)
    {
        mHash = 0;
        return super.removeAt(index);
    }

    @Override
    public int hashCode()
    {
        // A real hash of zero looks the same as no cached value, so such a map is rehashed on
        // every call.
        if (mHash == 0)
        {
            mHash = super.hashCode();
        }
        return mHash;
    }

    @Override
    public V put(K key, V value)
    {
        mHash = 0;
        return super.put(key, value);
    }

    @Override
    public void putAll(SimpleArrayMap<? extends K, ? extends V> map)
    {
        mHash = 0;
        super.putAll(map);
    }
}
