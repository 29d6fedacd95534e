/*
 * Launches AppActivity through the launcher intent and checks the state a first start leaves:
 * audio engine, screen flag, native pointers, view stack, ads, analytics, alarm and run
 * timestamps. It then tears the activity down, moves the clock forward five seconds and launches
 * again. Both timestamps are read before and after the relaunch, which shows which one persists.
 */
package com.alrelia.PouEgg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.heyzap.sdk.ads.IncentivizedAd;
import com.pollfish.main.PollFish;

import org.fmod.FMOD;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** Launch. Its printed lines are what the README's start command shows. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
    @Test
    public void launcherStartsTheGameAndItsServices() throws Exception
    {
        ActivityController<AppActivity> controller = ShadowAppActivity.launch(ShadowAppActivity.launcherIntent());
        AppActivity activity = controller.get();
        assertTrue(activity.getApplication() instanceof CustomApplication);
        System.out.println("launch: " + activity.getClass().getSimpleName() + " resumed in " + activity.getApplication().getClass().getSimpleName());

        assertTrue(FMOD.checkInit());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Seven SetActivityPtr calls, one per such method the shadow records, and no reward, since
        // a plain launcher intent earns none.
        assertEquals(7, ShadowAppActivity.nativeCalls.stream().filter(call -> call.endsWith("SetActivityPtr()")).count());
        assertFalse(ShadowAppActivity.nativeCalls.stream().anyMatch(call -> call.startsWith("gameLogicRewardUser")));
        System.out.println("launch: FMOD started on the GL thread, screen kept on, native calls " + ShadowAppActivity.nativeCalls);

        // The GL view, then the banner at the bottom centre, then the survey layout over both.
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner and survey layout are read by position, so the order in which the activity
        // adds its views matters here.
        assertEquals(3, content.getChildCount());
        AdView banner = (AdView) content.getChildAt(1);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertTrue(banner.isLoaded());
        assertSame(ShadowAppActivity.field(AppActivity.class, activity, "m_pollfishLayout"), content.getChildAt(2));
        // The survey layout is in place, but no survey panel is showing at launch.
        assertFalse(PollFish.isPollfishPresent());
        System.out.println("launch: views added over the GL view: banner (bottom centre), survey layout");

        assertTrue(IncentivizedAd.isAvailable());
        // Analytics counts one started activity while it is resumed; destroying the activity
        // brings the count back to 0.
        assertEquals(1, GoogleAnalytics.getInstance(activity).getStartedActivities());

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertNotNull(alarm);
        // The repeating alarm uses EggService.CALL_PERIOD as its interval, which NotificationTest
        // asserts to be one hour.
        assertEquals(EggService.CALL_PERIOD, alarm.getIntervalMs());
        System.out.println("launch: hourly alarm set for " + shadowOf(alarm.operation).getSavedIntent().getComponent().getShortClassName());

        // Timestamps sit in the engine's Cocos2dxPrefsFile in whole seconds; firstRun is captured
        // before teardown for comparison.
        SharedPreferences prefs = activity.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        long firstRun = prefs.getLong("app_first_run_timestamp", -1);
        // Pausing, stopping and destroying in that order shuts FMOD down and stops analytics
        // tracking.
        controller.pause().stop().destroy();
        assertFalse(FMOD.checkInit());
        assertEquals(0, GoogleAnalytics.getInstance(activity).getStartedActivities());

        // After 5 seconds the relaunch keeps the first-run value and records the last run as
        // firstRun + 5; for example, 1000 stays and 1005 is written.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        ShadowAppActivity.launch(ShadowAppActivity.launcherIntent());
        assertEquals(firstRun, prefs.getLong("app_first_run_timestamp", -1));
        assertEquals(firstRun + 5, prefs.getLong("app_last_run_timestamp", -1));
        System.out.println("launch: first run timestamp " + firstRun + " kept, last run " + prefs.getLong("app_last_run_timestamp", -1));
    }
}
