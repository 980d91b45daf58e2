/*
 * Prints debug lines prefixed with their categories to standard output while enabled is set;
 * disable clears only that flag.
 */
package com.taltavik.riextensions.analytics.analyticsri;

public class RIAnalyticsDebug {
    public static boolean enabled;
    public static boolean loggingEnabled;

    public static boolean getLoggingEnabled(){
        return loggingEnabled;
    }
    public static void disable(){
        enabled = false;
    }

    public static void log(String content, String... categories) {
        if (!enabled) {
            return;
        }
        StringBuilder category = new StringBuilder();
        for (int i = 0; i < categories.length; i++) {
            // For example, categories "A" and "B" with content "x" print "A>>B>>x".
            category.append(categories[i]).append(">>");
        }
        System.out.println(category + content);

    }
}
