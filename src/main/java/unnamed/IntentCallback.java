/*
 * Declares a single callback that receives a broadcast's context and intent.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

public interface IntentCallback {
	public void onBroadcast(Context context, Intent intent);
}
