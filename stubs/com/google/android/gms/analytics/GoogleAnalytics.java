// Stand-in for Google Analytics (com.google.android.gms.analytics), a service not served here.
// No network: it counts the activities reported as started and makes trackers from their XML
// configuration.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

public class GoogleAnalytics
{
    private static GoogleAnalytics sInstance;

    private final Context mContext;
    private int mStartedActivities;

    private GoogleAnalytics(Context context)
    {
        mContext = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context)
    {
        Context applicationContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != applicationContext)
        {
            sInstance = new GoogleAnalytics(applicationContext);
        }
        return sInstance;
    }

    public void reportActivityStart(Activity activity)
    {
        mStartedActivities++;
    }

    public void reportActivityStop(Activity activity)
    {
        mStartedActivities--;
    }

    public int getStartedActivities()
    {
        return mStartedActivities;
    }

    /**
     * The tracking id is the string resource ga_trackingId in the given XML configuration.
     */
    public Tracker newTracker(int configResId)
    {
        String trackingId = null;
        try (XmlResourceParser parser = mContext.getResources().getXml(configResId))
        {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
            {
                if (event == XmlPullParser.START_TAG && "ga_trackingId".equals(parser.getAttributeValue(null, "name")))
                {
                    trackingId = parser.nextText();
                }
            }
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException("unreadable tracker configuration " + configResId, e);
        }
        return new Tracker(trackingId);
    }
}
