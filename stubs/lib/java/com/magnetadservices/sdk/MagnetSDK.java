// Stand-in for the Magnet ad SDK's entry point (an ad service, not used here): keeps its settings.
package com.magnetadservices.sdk;

import android.content.Context;

public final class MagnetSDK {
    private static Settings settings = new Settings();

    private MagnetSDK() {
    }

    public static void initialize(Context context) {
        settings = new Settings();
    }

    public static Settings getSettings() {
        return settings;
    }

    public static class Settings {
        private boolean testMode;

        public void setTestMode(boolean testMode) {
            this.testMode = testMode;
        }
    }
}
