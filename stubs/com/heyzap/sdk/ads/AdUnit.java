// Part of the Heyzap stand-in (com.heyzap.sdk.ads): the state of one ad type and the status
// callbacks that its fetch, display and hide imply.
package com.heyzap.sdk.ads;

class AdUnit
{
    static final String TAG = "default";

    HeyzapAds.OnStatusListener mStatusListener;
    private boolean mAvailable;
    private boolean mShowing;

    void fetch()
    {
        mAvailable = true;
        if (mStatusListener != null)
        {
            mStatusListener.onAvailable(TAG);
        }
    }

    boolean isAvailable()
    {
        return mAvailable;
    }

    boolean isShowing()
    {
        return mShowing;
    }

    /**
     * Shows a fetched ad and starts its audio; returns false when none is available.
     */
    boolean display()
    {
        if (!mAvailable)
        {
            return false;
        }
        mAvailable = false;
        mShowing = true;
        if (mStatusListener != null)
        {
            mStatusListener.onShow(TAG);
            mStatusListener.onAudioStarted();
        }
        return true;
    }

    void hide()
    {
        mShowing = false;
        if (mStatusListener != null)
        {
            mStatusListener.onAudioFinished();
            mStatusListener.onHide(TAG);
        }
    }
}
