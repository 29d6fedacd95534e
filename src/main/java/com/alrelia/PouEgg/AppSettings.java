/*
 * Stores and reads typed values in one named shared preferences file. Each getter first asks for
 * the value as the wanted type. If the stored entry has another type, the typed read throws and
 * the getter converts the raw entry instead, falling back to the default when it can't. Each
 * setter writes with a synchronous commit, so a later getter on the same file sees the new value.
 * The open mode picked in the constructor is used by every call.
 */
package com.alrelia.PouEgg;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class AppSettings
{
    /**
     * Context used to open the preferences file on every call; no preferences object is kept
     * between calls.
     */
    private final Context m_context;
    /**
     * Mode passed to every getSharedPreferences call, fixed at construction.
     */
    private final int m_openMode;

    public AppSettings(Context i_context)
    {
        m_context = i_context;

        // From API 11 the multi-process mode makes the file reload when another process has
        // changed it; older devices get private mode.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            m_openMode = Context.MODE_MULTI_PROCESS;
        }
        else
        {
            m_openMode = Context.MODE_PRIVATE;
        }
    }

    /**
     * Returns the stored boolean, a conversion of a value stored under another type, or the
     * default when the key is absent or can't be converted.
     */
    public boolean getBoolForKey(String i_key, boolean i_defaultValue)
    {
        boolean ret = i_defaultValue;
        SharedPreferences settings = m_context.getSharedPreferences("Cocos2dxPrefsFile", m_openMode);
        
        // getBoolean throws ClassCastException when the entry exists but was written as another
        // type; a missing key just returns the default without throwing.
        try
        {
            ret = settings.getBoolean(i_key, i_defaultValue);
        }
        catch (Exception e)
        {
            // The raw entry comes from getAll, which is untyped, so its runtime class picks the
            // conversion.
            final Object value = settings.getAll().get(i_key);
            
            if (value instanceof String)
            {
                // parseBoolean gives true only for "true" in any letter case; "1" or "yes" give
                // false.
                ret = Boolean.parseBoolean(value.toString());
            }
            else if (value instanceof Integer)
            {
                int intValue = (Integer) value;
                // Any nonzero number counts as true, so 2 gives true and 0 gives false; the Long
                // and Float branches below follow the same rule.
                if (intValue == 0)
                {
                    ret = false;
                }
                else
                {
                    ret = true;
                }
            }
            else if (value instanceof Long)
            {
                long longValue = (Long) value;
                if (longValue == 0)
                {
                    ret = false;
                }
                else
                {
                    ret = true;
                }
            }
            else if (value instanceof Float)
            {
                float floatValue = (Float) value;
                if (floatValue == 0)
                {
                    ret = false;
                }
                else
                {
                    ret = true;
                }
            }
            else
            {
                // Any other type, such as a string set, leaves the default.
                ret = i_defaultValue;
            }
        }
        return ret;
    }

    /**
     * Returns the stored int, converting an entry stored as a string, long, float or boolean;
     * there is no Integer branch because getInt reads an Integer entry directly.
     */
    public int getIntegerForKey(String i_key, int i_defaultValue)
    {
        int ret = i_defaultValue;
        SharedPreferences settings = m_context.getSharedPreferences("Cocos2dxPrefsFile", m_openMode);
        
        try
        {
            ret = settings.getInt(i_key, i_defaultValue);
        }
        catch (Exception e)
        {
            final Object value = settings.getAll().get(i_key);
            
            if (value instanceof String)
            {
                try
                {
                    // "12" gives 12; "1.5" or "abc" throw, and the default is kept.
                    ret = Integer.parseInt(value.toString());
                }
                catch (NumberFormatException nfe)
                {
                    // not a number: the default stays
                }
            }
            else if (value instanceof Long)
            {
                long longValue = (Long) value;
                // The narrowing cast keeps the low 32 bits; 42L gives 42.
                ret = (int) longValue;
            }
            else if (value instanceof Float)
            {
                float floatValue = (Float) value;
                // The cast truncates toward zero: 2.9f gives 2, and -2.9f gives -2.
                ret = (int) floatValue;
            }
            else if (value instanceof Boolean)
            {
                boolean boolValue = (Boolean) value;
                // true maps to 1 and false to 0.
                if (boolValue)
                {
                    ret = 1;
                }
                else
                {
                    ret = 0;
                }
            }
        }
        return ret;
    }

    /**
     * Same scheme as getIntegerForKey, for long; an Integer entry is widened, and there is no Long
     * branch.
     */
    public long getLongForKey(String i_key, long i_defaultValue)
    {
        long ret = i_defaultValue;
        SharedPreferences settings = m_context.getSharedPreferences("Cocos2dxPrefsFile", m_openMode);
        
        try
        {
            ret = settings.getLong(i_key, i_defaultValue);
        }
        catch (Exception e)
        {
            final Object value = settings.getAll().get(i_key);
            
            if (value instanceof String)
            {
                try
                {
                    ret = Long.parseLong(value.toString());
                }
                catch (NumberFormatException nfe)
                {
                    // not a number: the default stays
                }
            }
            else if (value instanceof Integer)
            {
                // Unboxed and widened, so 7 gives 7L with no loss.
                ret = (Integer) value;
            }
            else if (value instanceof Float)
            {
                float floatValue = (Float) value;
                // Truncates toward zero, as in the int conversion.
                ret = (long) floatValue;
            }
            else if (value instanceof Boolean)
            {
                boolean boolValue = (Boolean) value;
                if (boolValue)
                {
                    ret = 1;
                }
                else
                {
                    ret = 0;
                }
            }
        }
        return ret;
    }

    /**
     * Same scheme, for float; integer and long entries are widened, and values above 2^24 may
     * round to the nearest float.
     */
    public float getFloatForKey(String i_key, float i_defaultValue)
    {
        float ret = i_defaultValue;
        SharedPreferences settings = m_context.getSharedPreferences("Cocos2dxPrefsFile", m_openMode);
        
        try
        {
            ret = settings.getFloat(i_key, i_defaultValue);
        }
        catch (Exception e)
        {
            final Object value = settings.getAll().get(i_key);
            
            if (value instanceof String)
            {
                try
                {
                    // Accepts decimal text such as "0.75".
                    ret = Float.parseFloat(value.toString());
                }
                catch (NumberFormatException nfe)
                {
                    // not a number: the default stays
                }
            }
            else if (value instanceof Integer)
            {
                ret = (Integer) value;
            }
            else if (value instanceof Long)
            {
                ret = (Long) value;
            }
            else if (value instanceof Boolean)
            {
                boolean boolValue = (Boolean) value;
                if (boolValue)
                {
                    // A boolean becomes 1.0f or 0.0f, so a flag can be read as a score.
                    ret = 1.0f;
                }
                else
                {
                    ret = 0.0f;
                }
            }
        }
        return ret;
    }

    /**
     * Reads through the float path, matching setDoubleForKey, which stores a float; 0.1 comes back
     * as the float nearest 0.1, not the exact double.
     */
    public double getDoubleForKey(String i_key, double i_defaultValue)
    {
        return getFloatForKey(i_key, (float) i_defaultValue);
    }

    /**
     * Returns the stored string, or the default for an absent key; an entry of another type is
     * turned into text through toString, so Integer 5 gives "5".
     */
    public String getStringForKey(String i_key, String i_defaultValue)
    {
        SharedPreferences settings = m_context.getSharedPreferences("Cocos2dxPrefsFile", m_openMode);
        String ret;
        
        try
        {
            ret = settings.getString(i_key, i_defaultValue);
        }
        catch (Exception e)
        {
            // Reached only when the key exists with a non-string type, since a missing key makes
            // getString return the default.
            ret = settings.getAll().get(i_key).toString();
        }           
        return ret;
    }

    /**
     * Each setter opens a new editor and commits it at once; commit writes synchronously, unlike
     * apply, so the value is stored before the method returns.
     */
    public void setBoolForKey(String i_key, boolean i_value)
    {
        SharedPreferences settings = m_context.getSharedPreferences("Cocos2dxPrefsFile", m_openMode);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(i_key, i_value);
        editor.commit();
    }

    public void setIntegerForKey(String i_key, int i_value)
    {
        SharedPreferences settings = m_context.getSharedPreferences("Cocos2dxPrefsFile", m_openMode);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(i_key, i_value);
        editor.commit();
    }

    public void setLongForKey(String i_key, long i_value)
    {
        SharedPreferences settings = m_context.getSharedPreferences("Cocos2dxPrefsFile", m_openMode);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(i_key, i_value);
        editor.commit();
    }

    public void setFloatForKey(String i_key, float i_value)
    {
        SharedPreferences settings = m_context.getSharedPreferences("Cocos2dxPrefsFile", m_openMode);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat(i_key, i_value);
        editor.commit();
    }

    /**
     * Narrowed to float so that getDoubleForKey, which reads through getFloatForKey, finds the
     * type it expects.
     */
    public void setDoubleForKey(String i_key, double i_value)
    {
        SharedPreferences settings = m_context.getSharedPreferences("Cocos2dxPrefsFile", m_openMode);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat(i_key, (float) i_value);
        editor.commit();
    }

    public void setStringForKey(String i_key, String i_value)
    {
        SharedPreferences settings = m_context.getSharedPreferences("Cocos2dxPrefsFile", m_openMode);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(i_key, i_value);
        editor.commit();
    }
}
