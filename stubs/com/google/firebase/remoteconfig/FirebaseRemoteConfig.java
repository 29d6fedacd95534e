// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig), a service not served
// here. Defaults come from an XML resource of <entry><key/><value/></entry> elements. With no
// config server, serverValues is empty and a fetch brings nothing new; a test may play the
// server by filling it before the fetch.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig
{
    private static FirebaseRemoteConfig sInstance;

    private final Context mContext;
    private final Map<String, String> mDefaults = new HashMap<>();
    private final Map<String, String> mActivated = new HashMap<>();
    private Map<String, String> mFetched;

    public final Map<String, String> serverValues = new HashMap<>();

    private FirebaseRemoteConfig(Context context)
    {
        mContext = context;
    }

    /**
     * One instance for the running application. The real SDK is handed the application context
     * by a content provider at start-up; this stand-in asks the running application for it.
     */
    public static synchronized FirebaseRemoteConfig getInstance()
    {
        Context applicationContext = ActivityThread.currentApplication();
        if (sInstance == null || sInstance.mContext != applicationContext)
        {
            sInstance = new FirebaseRemoteConfig(applicationContext);
        }
        return sInstance;
    }

    public void setDefaults(int xmlResId)
    {
        String key = null;
        try (XmlResourceParser parser = mContext.getResources().getXml(xmlResId))
        {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
            {
                if (event == XmlPullParser.START_TAG && "key".equals(parser.getName()))
                {
                    key = parser.nextText();
                }
                else if (event == XmlPullParser.START_TAG && "value".equals(parser.getName()))
                {
                    mDefaults.put(key, parser.nextText());
                }
            }
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException("unreadable remote config defaults " + xmlResId, e);
        }
    }

    public Task<Void> fetch()
    {
        mFetched = new HashMap<>(serverValues);
        return Tasks.forResult(null);
    }

    /**
     * Makes the last fetched values the active ones; false when nothing was fetched since.
     */
    public boolean activateFetched()
    {
        if (mFetched == null)
        {
            return false;
        }
        mActivated.putAll(mFetched);
        mFetched = null;
        return true;
    }

    public String getString(String key)
    {
        if (mActivated.containsKey(key))
        {
            return mActivated.get(key);
        }
        return mDefaults.containsKey(key) ? mDefaults.get(key) : "";
    }

    public long getLong(String key)
    {
        try
        {
            return Long.parseLong(getString(key));
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    public boolean getBoolean(String key)
    {
        return Boolean.parseBoolean(getString(key));
    }
}
