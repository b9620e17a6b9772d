package zenvenex.songcutter.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the app's string settings in one SharedPreferences file; a key never set reads as "".
 */
public class PreferenceHelper {
    private static PreferenceHelper instance;
    private SharedPreferences prefs;

    private PreferenceHelper(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("song_cutter", Context.MODE_PRIVATE);
    }

    public static PreferenceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceHelper(context);
        }
        return instance;
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }
}
