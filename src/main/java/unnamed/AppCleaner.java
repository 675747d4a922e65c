/*
 * Puts back the crash handler that AppInitializer.init replaced.
 */
package unnamed;

import android.content.Context;

/**
 * Undoes AppInitializer when the main screen goes away.
 */
public class AppCleaner {
    public static AppCleaner instance;

    public static AppCleaner getInstance() {
        if (instance == null) {
            instance = new AppCleaner();
        }
        return instance;
    }

    public void release(Context context) {
        if (AppInitializer.previousHandler != null) {
            Thread.setDefaultUncaughtExceptionHandler(AppInitializer.previousHandler);
            // Clearing it lets a later init install its handler again instead of returning early.
            AppInitializer.previousHandler = null;
        }
    }
}
