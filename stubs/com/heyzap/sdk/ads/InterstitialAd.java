// Stand-in for Heyzap's interstitial (com.heyzap.sdk.ads), an ad service not served here: fetch
// makes one available, display shows it until HeyzapAds.onBackPressed closes it.
package com.heyzap.sdk.ads;

import android.app.Activity;

public class InterstitialAd
{
    static AdUnit sUnit = new AdUnit();

    public static void setOnStatusListener(HeyzapAds.OnStatusListener listener)
    {
        sUnit.mStatusListener = listener;
    }

    public static void fetch()
    {
        sUnit.fetch();
    }

    public static boolean isAvailable()
    {
        return sUnit.isAvailable();
    }

    public static void display(Activity activity)
    {
        sUnit.display();
    }

    public static boolean isShowing()
    {
        return sUnit.isShowing();
    }
}
