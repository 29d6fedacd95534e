// Stand-in for AdMob's ad size (com.google.android.gms.ads), an ad service not served here.
package com.google.android.gms.ads;

public final class AdSize
{
    public static final AdSize SMART_BANNER = new AdSize();
}
