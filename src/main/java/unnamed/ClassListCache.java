/*
 * Caches class lists keyed by three classes, with every map read and write taken under the map's
 * own lock. Lookups borrow a reusable key from keyHolder, refill it and hand it back, building a
 * new key when another caller is holding it.
 */
package unnamed;

import androidx.collection.ArrayMap;
import com.bumptech.glide.util.MultiClassKey;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class ClassListCache {
    // Holds a reusable lookup key so that each query does not allocate a new one.
    public final AtomicReference<MultiClassKey> keyHolder = new AtomicReference<>();
    public final ArrayMap<MultiClassKey, List<Class<?>>> cache = new ArrayMap<>();

    public List<Class<?>> getCachedList(Class<?> resourceClass, Class<?> transcodeClass, Class<?> dataClass) {
        MultiClassKey key = this.keyHolder.getAndSet(null);
        if (key == null) {
            key = new MultiClassKey(resourceClass, transcodeClass, dataClass);
        } else {
            key.set(resourceClass, transcodeClass, dataClass);
        }

        List cached;
        synchronized(this.cache) {
            cached = this.cache.get(key);
        }

        this.keyHolder.set(key);
        return cached;
    }

    public void putCachedList(Class<?> resourceClass, Class<?> transcodeClass, Class<?> dataClass, List<Class<?>> exceptionClasses) {
        synchronized(this.cache) {
            // Inserts get a fresh key because the borrowed lookup key is refilled on later queries
            // and would change an entry's key while it sits in the map.
            this.cache.put(new MultiClassKey(resourceClass, transcodeClass, dataClass), exceptionClasses);
        }
    }
}
