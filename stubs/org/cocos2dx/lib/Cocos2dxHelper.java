// Stand-in for the Cocos2d-x engine's helper (org.cocos2dx.lib): only the preference accessors
// that AppActivity uses, on the engine's one preferences file, which AppSettings reads too.
package org.cocos2dx.lib;

import android.content.Context;
import android.content.SharedPreferences;

public class Cocos2dxHelper
{
    private static final String PREFS_NAME = "Cocos2dxPrefsFile";
    private static Context sContext;

    public static void init(Context context)
    {
        sContext = context.getApplicationContext();
    }

    private static SharedPreferences preferences()
    {
        return sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static long getLongForKey(String key, long defaultValue)
    {
        return preferences().getLong(key, defaultValue);
    }

    public static void setLongForKey(String key, long value)
    {
        preferences().edit().putLong(key, value).commit();
    }

    public static String getStringForKey(String key, String defaultValue)
    {
        return preferences().getString(key, defaultValue);
    }

    public static void setStringForKey(String key, String value)
    {
        preferences().edit().putString(key, value).commit();
    }
}
