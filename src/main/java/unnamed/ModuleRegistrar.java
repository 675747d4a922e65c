/*
 * Deprecated hook that receives a Context and a GlideBuilder for registering components.
 */
package unnamed;

import com.bumptech.glide.GlideBuilder;
import android.content.Context;

@Deprecated
public interface ModuleRegistrar {
  void registerComponents(
          Context context,
          GlideBuilder builder);
}
