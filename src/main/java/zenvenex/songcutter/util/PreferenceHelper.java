/*
 * Wraps the private "song_cutter" SharedPreferences file of the application context. getInstance
 * builds a new wrapper on every call. putString commits synchronously, so a value it writes is
 * readable by the next getString at once.
 */
package zenvenex.songcutter.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the app's string settings in one SharedPreferences file; a key never set reads as "".
 */
public class PreferenceHelper {
    private SharedPreferences prefs;

    private PreferenceHelper(Context context) {
        // Taking the application context keeps the wrapper from holding an activity.
        prefs = context.getApplicationContext().getSharedPreferences("song_cutter", Context.MODE_PRIVATE);
    }

    public static PreferenceHelper getInstance(Context context) {
        return new PreferenceHelper(context);
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }
}
