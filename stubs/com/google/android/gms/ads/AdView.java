// Stand-in for AdMob's banner view (com.google.android.gms.ads), an ad service not served here:
// an empty view that keeps its unit id, size and whether an ad was requested. No network.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View
{
    private boolean mLoaded;

    public AdView(Context context)
    {
        super(context);
    }

    public void setAdUnitId(String adUnitId)
    {
        // With no network, the unit id selects nothing.
    }

    public void setAdSize(AdSize adSize)
    {
        // The view has no ad content to size.
    }

    public void loadAd(AdRequest request)
    {
        mLoaded = true;
    }

    public boolean isLoaded()
    {
        return mLoaded;
    }
}
