/*
 * Reports connectivity by running the system ping binary once against a fixed host and treating
 * exit code 0 as online. The caller is blocked until ping finishes.
 */
package com.selsalor.tools.xnotch_xoutof10.utils;

import java.io.IOException;

public final class InternetChecker {

    public static boolean isOnline() {
        // Starts as false, so a failure to start the process or an interruption while waiting
        // reports offline.
        boolean isOnline = false;
        Runtime runtime = Runtime.getRuntime();
        try {
            Process ipProcess = runtime.exec("/system/bin/ping -c 1 google.com");
            int exitValue = ipProcess.waitFor();
            ipProcess.destroy();
            isOnline = (exitValue == 0);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return isOnline;
    }
}
