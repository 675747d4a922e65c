/*
 * Target of a fixed width and height that discards the loaded resource. When a load completes, it
 * posts a message to a main-thread handler, which then clears the request through the stored
 * RequestManager. The clear therefore runs on the main thread after onResourceReady has returned.
 */
package unnamed;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class SizedTarget<Z> extends CustomTarget<Z> {

  public static <Z> SizedTarget<Z> of(RequestManager requestManager, int width, int height) {
    return new SizedTarget<>(requestManager, width, height);
  }

  public static final Handler HANDLER =
          new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
              // Message code 1 carries the target as obj; any other code is left unhandled.
              if (message.what == 1) {
                ((SizedTarget<?>) message.obj).releaseRequest();
                return true;
              }
              return false;
            }
          });

  public final RequestManager requestManager;

  public SizedTarget(RequestManager requestManager, int width, int height) {
    super(width, height);
    this.requestManager = requestManager;
  }

  @Override
  public void onResourceReady(Z ignored, Transition<? super Z> validator) {
    HANDLER.obtainMessage(1, this).sendToTarget();
  }

  /**
   * Nothing keeps the resource, so there is nothing to drop here.
   */
  @Override
  public void onLoadCleared(Drawable placeholder) {
  }

  public void releaseRequest() {
    requestManager.clear(this);
  }
}
