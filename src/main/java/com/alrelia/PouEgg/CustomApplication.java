/*
 * Keeps the running application object in a static field and lazily builds one analytics tracker
 * from an XML config, with advertising-id collection turned on.
 */
package com.alrelia.PouEgg;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class CustomApplication extends Application
{
	/**
	 * Set in onCreate; getInstance returns null if it is called before that.
	 */
	private static CustomApplication applicationInstance = null;

	@Override
	public void onCreate()
	{
		super.onCreate();
		applicationInstance = this;
	}

	public static CustomApplication getInstance()
	{
		return applicationInstance;
	}

	private Tracker tracker = null;

	/**
	 * Synchronized so that concurrent first calls build only one tracker.
	 */
	public synchronized Tracker getTracker()
	{
		if (tracker == null)
		{
			tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
			tracker.enableAdvertisingIdCollection(true);
		}
		return tracker;
	}	
}
