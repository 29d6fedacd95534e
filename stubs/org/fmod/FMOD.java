// Stand-in for FMOD's Java side (org.fmod), which is not in this repo: init and close only. The
// native FMOD library is not loaded; the stand-in keeps the context it was started with.
package org.fmod;

import android.content.Context;

public class FMOD
{
    private static Context sContext;

    public static void init(Context context)
    {
        sContext = context;
    }

    public static void close()
    {
        sContext = null;
    }

    public static boolean checkInit()
    {
        return sContext != null;
    }
}
