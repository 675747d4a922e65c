package unnamed;

import android.content.Context;

/**
 * Module which extends {@link AbstractGlideModule}, leaves
 * {@link #registerComponents} as a no-op and is enabled by default.
 */
public abstract class AbstractConfigModule extends AbstractGlideModule implements ModuleRegistrar {

  /**
   * Returns true unless a subclass overrides it.
   */
  public boolean isEnabled() { return true; }

  @Override
  public void registerComponents(Context context, GlideBuilder glide) {}
}
