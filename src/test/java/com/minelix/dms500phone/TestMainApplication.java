package com.minelix.dms500phone;

import java.security.Permission;

/**
 * Robolectric runs this in place of MainApplication (its "Test" + name rule) and ends every test
 * with onTerminate. MainApplication's onTerminate ends the process, so here the real one runs with
 * the exit stopped, and the test JVM lives on.
 */
public class TestMainApplication extends MainApplication {
    public static boolean exitCalled;

    @Override
    public void onTerminate() {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            super.onTerminate();
        } catch (SecurityException e) {
            exitCalled = true;
        } finally {
            System.setSecurityManager(before);
        }
    }
}
