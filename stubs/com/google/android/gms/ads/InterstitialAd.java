// Stand-in for AdMob's interstitial (com.google.android.gms.ads), an ad service not served here.
// loadAd makes an ad loaded at once (no network); show() shows it, after which it is no longer
// loaded. The user closing it is the ad's side: a test plays it through getAdListener().
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd
{
    private AdListener mAdListener;
    private boolean mLoaded;
    private boolean mShowing;

    public InterstitialAd(Context context)
    {
    }

    public void setAdUnitId(String adUnitId)
    {
        // With no network, the unit id selects nothing.
    }

    public void setAdListener(AdListener listener)
    {
        mAdListener = listener;
    }

    public AdListener getAdListener()
    {
        return mAdListener;
    }

    public void loadAd(AdRequest request)
    {
        mLoaded = true;
        mShowing = false;
    }

    public boolean isLoaded()
    {
        return mLoaded;
    }

    public boolean isShowing()
    {
        return mShowing;
    }

    public void show()
    {
        if (mLoaded)
        {
            mLoaded = false;
            mShowing = true;
        }
    }
}
