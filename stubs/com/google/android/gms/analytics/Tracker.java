// Stand-in for a Google Analytics tracker (com.google.android.gms.analytics), a service not
// served here. No network: each hit sent is kept, with the tracking id, where a test can read it.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker
{
    private final String mTrackingId;
    private final List<Map<String, String>> mSentHits = new ArrayList<>();

    Tracker(String trackingId)
    {
        mTrackingId = trackingId;
    }

    public void enableAdvertisingIdCollection(boolean enabled)
    {
        // No advertising id exists here to collect.
    }

    public void send(Map<String, String> hit)
    {
        Map<String, String> sent = new HashMap<>(hit);
        sent.put("tid", mTrackingId);
        mSentHits.add(sent);
    }

    public List<Map<String, String>> getSentHits()
    {
        return mSentHits;
    }
}
