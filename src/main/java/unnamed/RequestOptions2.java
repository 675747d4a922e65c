/*
 * Glide request-options subclass with static helpers that each build a fresh instance set to one
 * disk cache strategy, signature key or decode resource class.
 */
package unnamed;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;

public class RequestOptions2 extends BaseRequestOptions<RequestOptions2> {
    public static RequestOptions2 diskCacheStrategyOf(DiskCacheStrategy diskCacheStrategy) {
        return new RequestOptions2().diskCacheStrategy(diskCacheStrategy);
    }

    public static RequestOptions2 signatureOf(Key signature) {
        return new RequestOptions2().signature(signature);
    }

    public static RequestOptions2 decodeTypeOf(Class<?> resourceClass) {
        return new RequestOptions2().decode(resourceClass);
    }
}
