package com.appbrain;

import android.content.Context;

/**
 * Stand-in for the AppBrain ad and remote-settings SDK, which no registry here serves. It holds
 * no remote settings, so every get answers null and the app uses its bundled links.
 */
public class AppBrain {
    private static final Settings SETTINGS = new Settings();

    public static void init(Context context) {
    }

    public static Settings getSettings() {
        return SETTINGS;
    }

    public static class Settings {
        public String get(String key) {
            return null;
        }
    }
}
