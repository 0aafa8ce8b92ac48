/*
 * Wraps the app's default SharedPreferences with typed get and put calls. The preferences and the
 * editor are static, so every instance shares them, and each is set up again from this instance's
 * context if it is found null. Each put writes through the shared editor and calls apply at once,
 * so the value can be read in memory right away while the disk write happens in the background.
 */
package videodownloader.photodownloader.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferencesManager {
    public static SharedPreferences sharedPreferences;
    public static SharedPreferences.Editor editor;
    private Context context;

    public PreferencesManager(Context context) {
        this.context = context;
        // Preferences come first, since initEditor calls edit on them.
        initPreferences();
        initEditor();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        if (sharedPreferences == null) {
            initPreferences();
        }
        // A key that has never been set returns defaultValue.
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        if (sharedPreferences == null) {
            initPreferences();
        }
        if (editor == null) {
            initEditor();
        }
        editor.putBoolean(key, value);
        editor.apply();
    }

    public int getInt(String key, int defaultValue) {
        if (sharedPreferences == null) {
            initPreferences();
        }
        return sharedPreferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        if (sharedPreferences == null) {
            initPreferences();
        }
        if (editor == null) {
            initEditor();
        }
        editor.putInt(key, value);
        editor.apply();
    }

    public String getString(String key, String defaultValue) {
        if (sharedPreferences == null) {
            initPreferences();
        }
        return sharedPreferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        if (sharedPreferences == null) {
            initPreferences();
        }
        if (editor == null) {
            initEditor();
        }
        editor.putString(key, value);
        editor.apply();
    }

    private void initEditor() {
        // One editor is kept and reused for all puts, across all instances.
        editor = sharedPreferences.edit();
    }

    private void initPreferences() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }
}
