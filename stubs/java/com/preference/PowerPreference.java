/*
 * Stand-in for the PowerPreference library, which the registries here do not serve: the default
 * preference file, stored for real in the app's SharedPreferences.
 */
package com.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class PowerPreference {
    private static SharedPreferences defaultFile;

    public static void init(Context context) {
        defaultFile = context.getApplicationContext()
                .getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /** Throws IllegalStateException until init has run. */
    public static Preference getDefaultFile() {
        if (defaultFile == null) {
            throw new IllegalStateException("PowerPreference.init was not called");
        }
        return new Preference(defaultFile);
    }

    public static class Preference {
        private final SharedPreferences file;

        Preference(SharedPreferences file) {
            this.file = file;
        }

        public String getString(String key, String defaultValue) {
            return file.getString(key, defaultValue);
        }

        public void setString(String key, String value) {
            file.edit().putString(key, value).apply();
        }
    }
}
