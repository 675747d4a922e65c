package unnamed;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.LibraryGlideModule;
import android.content.Context;

/**
 * Module which extends {@link AbstractGlideModule}, leaves
 * {@link #registerComponents} as a no-op and is enabled by default.
 */
public abstract class AbstractConfigModule extends LibraryGlideModule implements ModuleRegistrar {

  /**
   * Returns true unless a subclass overrides it.
   */
  public boolean isEnabled() { return true; }

  @Override
  public void registerComponents(Context context, GlideBuilder glide) {}
}
