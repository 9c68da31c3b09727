// Stand-in for the offerwall SDK's PreferenceStore: values kept in the named SharedPreferences file.
package com.igaworks.adpopcorn;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
    private static final PreferenceStore instance = new PreferenceStore();

    public static PreferenceStore getInstance() {
        return instance;
    }

    private SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public void putString(Context context, String file, String key, String value) {
        prefs(context, file).edit().putString(key, value).apply();
    }

    public String getString(Context context, String file, String key, String defaultValue) {
        return prefs(context, file).getString(key, defaultValue);
    }

    public void putLong(Context context, String file, String key, long value) {
        prefs(context, file).edit().putLong(key, value).apply();
    }

    public long getLong(Context context, String file, String key, long defaultValue) {
        return prefs(context, file).getLong(key, defaultValue);
    }

    public void putInt(Context context, String file, String key, int value) {
        prefs(context, file).edit().putInt(key, value).apply();
    }

    public int getInt(Context context, String file, String key, int defaultValue) {
        return prefs(context, file).getInt(key, defaultValue);
    }

    public void putBoolean(Context context, String file, String key, boolean value) {
        prefs(context, file).edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(Context context, String file, String key, boolean defaultValue) {
        return prefs(context, file).getBoolean(key, defaultValue);
    }
}
