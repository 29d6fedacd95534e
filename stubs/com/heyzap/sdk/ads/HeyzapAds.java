// Stand-in for the Heyzap ad SDK's entry point (com.heyzap.sdk.ads), an ad service not served
// here. No network. An interstitial stays up until onBackPressed closes it.
package com.heyzap.sdk.ads;

import android.app.Activity;

public class HeyzapAds
{
    public interface OnStatusListener
    {
        void onShow(String tag);

        void onClick(String tag);

        void onHide(String tag);

        void onFailedToShow(String tag);

        void onFailedToFetch(String tag);

        void onAvailable(String tag);

        void onAudioStarted();

        void onAudioFinished();
    }

    public interface OnIncentiveResultListener
    {
        void onComplete(String tag);

        void onIncomplete(String tag);
    }

    /**
     * Starts a new session: no ad is fetched or showing yet.
     */
    public static void start(String publisherId, Activity activity)
    {
        InterstitialAd.sUnit = new AdUnit();
        IncentivizedAd.sUnit = new AdUnit();
        IncentivizedAd.closedBeforeEnd = false;
    }

    /**
     * Closes a showing interstitial and returns true; returns false when none shows.
     */
    public static boolean onBackPressed()
    {
        if (InterstitialAd.sUnit.isShowing())
        {
            InterstitialAd.sUnit.hide();
            return true;
        }
        return false;
    }
}
