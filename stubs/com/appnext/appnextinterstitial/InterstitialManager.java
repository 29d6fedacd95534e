// Stand-in for Appnext's interstitial launcher (com.appnext.appnextinterstitial), an ad service
// not served here. No network: it keeps the id of the interstitial it was asked to show.
package com.appnext.appnextinterstitial;

import android.app.Activity;

public class InterstitialManager
{
    private static String sShownId;

    public static void showInterstitial(Activity activity, String id, int type)
    {
        sShownId = id;
    }

    public static String getShownId()
    {
        return sShownId;
    }
}
