/*
 * Static tag-and-message hook that AdManager's ad callbacks call for logging.
 */
package com.welrorel.f11.ads;

public class AdLog {
    public static void log(String tag, String message) {
    }
}
