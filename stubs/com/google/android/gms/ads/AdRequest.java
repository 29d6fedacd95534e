// Stand-in for AdMob's ad request (com.google.android.gms.ads), an ad service not served here.
package com.google.android.gms.ads;

public final class AdRequest
{
    public static final class Builder
    {
        public AdRequest build()
        {
            return new AdRequest();
        }
    }
}
