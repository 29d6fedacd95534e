/*
 * Checks AppSettings against the preferences file that the Cocos2d-x helper also uses, and the
 * conversions its getters apply when a key was stored with another type. Each getter is asked for
 * a key written by a different setter, and the asserted results fix the rules: strings are parsed,
 * longs keep their low 32 bits as an int, floats are truncated toward zero and booleans count as 1
 * or 0.
 */
package com.alrelia.PouEgg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Typed settings over the engine's preferences file, converting other stored types. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest
{
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppSettings settings = new AppSettings(context);

    @Test
    public void settingsWrittenHereAreTheEnginesAndBack()
    {
        // Cocos2dxHelper.init must run before its static getters and setters; after it, a value
        // written through either side reads back through the other.
        Cocos2dxHelper.init(context);
        settings.setLongForKey("app_last_run_timestamp", 1234L);
        assertEquals(1234L, Cocos2dxHelper.getLongForKey("app_last_run_timestamp", 0));
        Cocos2dxHelper.setStringForKey("name", "egg");
        assertEquals("egg", settings.getStringForKey("name", ""));
    }

    @Test
    public void booleansReadFromOtherTypes()
    {
        // A string is parsed ignoring case, and a number counts as true when it is nonzero, so
        // 0.5f reads as true and 0 as false.
        settings.setStringForKey("s", "TRUE");
        settings.setIntegerForKey("i", 0);
        settings.setLongForKey("l", 5L);
        settings.setFloatForKey("f", 0.5f);
        assertTrue(settings.getBoolForKey("s", false));
        assertFalse(settings.getBoolForKey("i", true));
        assertTrue(settings.getBoolForKey("l", false));
        assertTrue(settings.getBoolForKey("f", false));
    }

    @Test
    public void numbersReadFromOtherTypes()
    {
        settings.setStringForKey("s", "42");
        // (1L << 32) + 3 read as an int keeps only its low 32 bits, giving 3; -2.9f truncates
        // toward zero, giving -2.
        settings.setLongForKey("l", (1L << 32) + 3);
        settings.setFloatForKey("f", -2.9f);
        settings.setBoolForKey("b", true);
        settings.setIntegerForKey("i", 9);
        assertEquals(42, settings.getIntegerForKey("s", 0));
        assertEquals(3, settings.getIntegerForKey("l", 0));
        assertEquals(-2, settings.getIntegerForKey("f", 0));
        assertEquals(1, settings.getIntegerForKey("b", 0));
        assertEquals(42L, settings.getLongForKey("s", 0));
        assertEquals(9L, settings.getLongForKey("i", 0));
        assertEquals(-2L, settings.getLongForKey("f", 0));
        assertEquals(1L, settings.getLongForKey("b", 0));
        assertEquals(42f, settings.getFloatForKey("s", 0), 0);
        assertEquals(9f, settings.getFloatForKey("i", 0), 0);
        assertEquals(1f, settings.getFloatForKey("b", 0), 0);
        // A string read of a stored number returns its decimal text.
        assertEquals("9", settings.getStringForKey("i", ""));
    }

    @Test
    public void doublesAreStoredAsFloats()
    {
        // 0.1 is stored as the nearest float, so getDoubleForKey returns that float widened,
        // 0.10000000149011612, not 0.1.
        settings.setDoubleForKey("d", 0.1);
        assertEquals(0.1f, settings.getFloatForKey("d", 0), 0);
        assertEquals(0.10000000149011612, settings.getDoubleForKey("d", 0), 0);
    }
}
