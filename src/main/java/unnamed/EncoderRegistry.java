/*
 * Keeps Glide resource encoders in registration order and looks one up by data class; both methods
 * lock on the registry instance.
 */
package unnamed;

import com.bumptech.glide.load.ResourceEncoder;
import java.util.ArrayList;
import java.util.List;

public class EncoderRegistry {
  public final List<EncoderEntry<?>> encoders = new ArrayList<>();

  /**
   * Returns the first entry whose class equals dataClass or is a supertype of it, so earlier
   * registrations win; returns null when none matches.
   */
  public synchronized <T> ResourceEncoder<T> getEncoder(Class<T> dataClass) {
    for (EncoderEntry<?> entry : encoders) {
      if (entry.handles(dataClass)) {
        return (ResourceEncoder<T>) entry.encoder;
      }
    }
    return null;
  }

  public synchronized <T> void addEncoder(Class<T> dataClass, ResourceEncoder<T> encoder) {
    encoders.add(new EncoderEntry<>(dataClass, encoder));
  }

  public static final class EncoderEntry<T> {
    public final Class<T> dataClass;
    public final ResourceEncoder<T> encoder;

    public EncoderEntry(Class<T> dataClass, ResourceEncoder<T> encoder) {
      this.dataClass = dataClass;
      this.encoder = encoder;
    }

    public boolean handles(Class<?> dataClass) {
      // Example: an entry registered for Object also handles String.
      return this.dataClass.isAssignableFrom(dataClass);
    }
  }
}
