/*
 * Describes a named option with a default value, identified only by its key string. equals and
 * hashCode compare the key alone, so two Options with the same key and different defaults are
 * equal. update feeds the cached key bytes and a value into a MessageDigest through the option's
 * KeyUpdater. The default no-op updater leaves the digest untouched.
 */
package unnamed;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.Preconditions;
import java.security.MessageDigest;

public final class Option<T> {
    public final T value;
    public final String key;
    public final KeyUpdater<T> updater;
    public volatile byte[] keyBytes;

    /**
     * Ignores all of its arguments, which is why one shared instance can be cast to any
     * KeyUpdater<T>.
     */
    public static final KeyUpdater<Object> NO_OP_UPDATER = new KeyUpdater<Object>() {
        @Override
        public void update(byte[] keyBytes, Object value, MessageDigest messageDigest) {
        }
    };

    /**
     * The default value is null.
     */
    public static <T> Option<T> of(String key) {
        KeyUpdater<T> updater = defaultUpdater();
        return new Option<T>(key, null, updater);
    }

    public static <T> KeyUpdater<T> defaultUpdater() {
        return (KeyUpdater<T>) NO_OP_UPDATER;
    }

    public T getValue() {
        return value;
    }

    public void update(T value, MessageDigest digest) {
        updater.update(getKeyBytes(), value, digest);
    }

    public final byte[] getKeyBytes() {
        // Encoded lazily. Two threads may both encode, but each stores an equal array, so the race
        // only repeats work.
        if (keyBytes == null) {
            keyBytes = key.getBytes(Key.CHARSET);
        }
        return keyBytes;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof  Option) {
            Option<?> other = (Option<?>) o;
            return key.equals(other.key);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "Option{" +
                "key='" + key + '\'' +
                '}';
    }

    public interface KeyUpdater<T> {
        void update(byte[] keyBytes, T value,
                    MessageDigest messageDigest);
    }

    public static <T> Option<T> ofValue(String key, T value) {
        KeyUpdater<T> updater = defaultUpdater();
        return new Option<T>(key, value, updater);
    }

    public static <T> Option<T> ofWithUpdater(
            String key,
            T value,
            KeyUpdater<T> updater) {
        return new Option<T>(key, value, updater);
    }

    public Option(String key, T value, KeyUpdater<T> updater) {
        // Key and updater must be non-null; value may be null.
        this.key = Preconditions.checkNotNull(key);
        this.value = value;
        this.updater = Preconditions.checkNotNull(updater);
    }


}
