// Stand-in for Appnext's popup ad (com.appnext.appnextsdk), an ad service not served here. No
// network: cacheAd makes an ad ready; showBubble shows it, and then it is no longer ready;
// hideBubble hides it and calls the popup-closed callback set last.
package com.appnext.appnextsdk;

import android.content.Context;

public class Appnext
{
    private PopupClosedInterface mPopupClosedCallback;
    private boolean mReady;
    private boolean mBubbleVisible;

    public Appnext(Context context)
    {
    }

    public void setAppID(String appId)
    {
        // With no network, the app id selects nothing.
    }

    public void setPopupClosedCallback(PopupClosedInterface callback)
    {
        mPopupClosedCallback = callback;
    }

    public void cacheAd()
    {
        mReady = true;
    }

    public boolean isReady()
    {
        return mReady;
    }

    public void showBubble()
    {
        if (mReady)
        {
            mReady = false;
            mBubbleVisible = true;
        }
    }

    public boolean isBubbleVisible()
    {
        return mBubbleVisible;
    }

    public void hideBubble()
    {
        if (mBubbleVisible)
        {
            mBubbleVisible = false;
            if (mPopupClosedCallback != null)
            {
                mPopupClosedCallback.popupClosed();
            }
        }
    }
}
