/*
 * init installs a process-wide handler for uncaught exceptions that first shows the error on its
 * own screen and then passes it on to the handler that was there before. previousHandler is shared
 * with AppCleaner, which restores it.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.minelix.dms500phone.ErrorMessageActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * App-wide set-up done when the main screen starts: a crash in any thread opens
 * ErrorMessageActivity with the error, before the default handling goes on.
 */
public class AppInitializer {
    public static Thread.UncaughtExceptionHandler previousHandler;

    public static void init(final Context context) {
        // A set previousHandler means the handler is already installed; installing it again would
        // make it the handler it passes errors on to.
        if (previousHandler != null) {
            return;
        }
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                StringWriter trace = new StringWriter();
                error.printStackTrace(new PrintWriter(trace));
                Intent intent = new Intent(context, ErrorMessageActivity.class);
                // Needed because the context may not be an activity, and starting an activity from
                // another context requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("title", error.toString());
                intent.putExtra("content", trace.toString());
                context.startActivity(intent);
                // The error is passed on after the screen is started, so the usual crash handling
                // still happens.
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, error);
                }
            }
        });
    }
}
