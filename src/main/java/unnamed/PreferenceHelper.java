/*
 * Lazy process-wide singleton holding the default SharedPreferences. getInstance is synchronized
 * so racing first calls build one instance, and later calls ignore their context.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceHelper {

    private static PreferenceHelper instance;

    public SharedPreferences preferences;

    public static synchronized PreferenceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceHelper();
            instance.preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        }
        return instance;
    }
}
