/*
 * Holds the package-scoped C2D_MESSAGE permission name as a string constant.
 */
package com.alrelia.PouEgg;

public final class Manifest
{
    public final static class permission
    {
        public static final String C2D_MESSAGE = "com.alrelia.PouEgg.permission.C2D_MESSAGE";
    }
}
