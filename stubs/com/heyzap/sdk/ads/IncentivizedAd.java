// Stand-in for Heyzap's rewarded video (com.heyzap.sdk.ads), an ad service not served here: fetch
// makes one available, display plays it to its end and then reports the reward, or reports none when
// a test has set closedBeforeEnd to play a user who closes it early.
package com.heyzap.sdk.ads;

import android.app.Activity;

public class IncentivizedAd
{
    static AdUnit sUnit = new AdUnit();
    private static HeyzapAds.OnIncentiveResultListener sIncentiveResultListener;
    public static boolean closedBeforeEnd;

    public static void setOnStatusListener(HeyzapAds.OnStatusListener listener)
    {
        sUnit.mStatusListener = listener;
    }

    public static void setOnIncentiveResultListener(HeyzapAds.OnIncentiveResultListener listener)
    {
        sIncentiveResultListener = listener;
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
        if (sUnit.display())
        {
            sUnit.hide();
            if (sIncentiveResultListener != null)
            {
                if (closedBeforeEnd)
                {
                    sIncentiveResultListener.onIncomplete(AdUnit.TAG);
                }
                else
                {
                    sIncentiveResultListener.onComplete(AdUnit.TAG);
                }
            }
        }
    }
}
