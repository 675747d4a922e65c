/*
 * Lets Glide load http and https Uris by turning each into a GlideUrl and passing it to the loader
 * the registry supplies for GlideUrl to InputStream. handles filters by scheme, buildLoadData
 * converts and forwards, and the nested Factory looks up that delegate when the registry builds
 * this loader.
 */
package unnamed;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoader.LoadData;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import android.net.Uri;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Loads an {@link InputStream} from an http or https {@link Uri}
 * using an underlying {@link GlideUrl} loader.
 */
public class UriStreamLoader implements ModelLoader<Uri, InputStream> {
  /**
   * Matching uses String equality, so "HTTP" is rejected; a Uri with no scheme gives null, which
   * this set reports as absent.
   */
  public static final Set<String> SUPPORTED_SCHEMES =
      Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
          "http",
          "https"
      )));

  public final ModelLoader<GlideUrl, InputStream> urlLoader;

  public UriStreamLoader(ModelLoader<GlideUrl, InputStream> urlLoader) {
    this.urlLoader = urlLoader;
  }

  @Override
  public LoadData<InputStream> buildLoadData(Uri uri, int width, int height,
                                             Options options) {
    // The full Uri string, query included, becomes the URL; width, height and options pass through
    // unchanged.
    return urlLoader.buildLoadData(new GlideUrl(uri.toString()), width, height, options);
  }

  @Override
  public boolean handles(Uri uri) {
    return SUPPORTED_SCHEMES.contains(uri.getScheme());
  }

  public static class Factory implements ModelLoaderFactory<Uri, InputStream> {

    @Override
    public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory factory) {
      return new UriStreamLoader(
          factory.build(GlideUrl.class, InputStream.class));
    }
    @Override
    public void teardown() {}
  }
}
