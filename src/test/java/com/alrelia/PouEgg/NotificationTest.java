/*
 * Exercises the reminder path end to end. A boot broadcast schedules an hourly alarm, and the
 * alarm starts EggService. The service reads pet and timestamp settings from Cocos2dxPrefsFile and
 * posts a notification, and tapping it launches AppActivity, which pays a reward. runEggService
 * writes the given settings, runs the service handler directly and returns notification 0 or null.
 * pet builds a base of remaining 0 and pet_was_revealed true, so that only absence and need rules
 * choose the message. All times are seconds, counted back from now.
 */
package com.alrelia.PouEgg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Collections;
import java.util.Map;

/** The reminder schedule, EggService's rules, and the reward for tapping one. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest
{
    /**
     * Seconds, to match the stored timestamps; DAY is 86400.
     */
    private static final long HOUR = 60 * 60;
    private static final long DAY = 24 * HOUR;

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Taken once per test instance, so every relative timestamp in a test shares one base.
     */
    private final long now = System.currentTimeMillis() / 1000;

    /** Stores the settings, runs EggService as the alarm starts it, and returns what it posted. */
    private Notification runEggService(Object... keysAndValues)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit();
        // Arguments alternate key and value, and the boxed type picks the editor method: now - DAY
        // is a Long, 0 an Integer, 0f a Float. Any other type is cast to Boolean and fails if it
        // is not one.
        for (int i = 0; i < keysAndValues.length; i += 2)
        {
            String key = (String) keysAndValues[i];
            Object value = keysAndValues[i + 1];
            if (value instanceof Long) editor.putLong(key, (Long) value);
            else if (value instanceof Integer) editor.putInt(key, (Integer) value);
            else if (value instanceof Float) editor.putFloat(key, (Float) value);
            else editor.putBoolean(key, (Boolean) value);
        }
        // commit writes synchronously, so the settings are in place before the service reads them.
        editor.commit();
        Intent intent = new Intent(context, EggService.class);
        // Calling onHandleIntent on the built service runs its work synchronously on the test
        // thread.
        Robolectric.buildService(EggService.class, intent).create().get().onHandleIntent(intent);
        // Returns null when nothing was posted under id 0.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    private static String text(Notification notification)
    {
        // A null notification gives null text, so assertEquals on the message also covers the case
        // where nothing is posted.
        return notification == null ? null : notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** Settings of a pet whose game last ran, and whose last notification came, so long ago. */
    private Object[] pet(long lastRunAgo, long lastNotificationAgo, Object... more)
    {
        // A key repeated in more wins, since a later put on the same key replaces the earlier one.
        Object[] base = {"remaining", 0, "pet_was_revealed", true, "app_last_run_timestamp", now - lastRunAgo,
                "app_notification_last_shown_timestamp", now - lastNotificationAgo};
        Object[] all = new Object[base.length + more.length];
        System.arraycopy(base, 0, all, 0, base.length);
        System.arraycopy(more, 0, all, base.length, more.length);
        return all;
    }

    @Test
    public void bootSetsTheHourlyAlarmThatStartsEggService()
    {
        // The boot receiver's work runs only when the main looper is idled.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
        assertEquals(60 * 60 * 1000, alarm.getIntervalMs());
        assertTrue(shadowOf(alarm.operation).isServiceIntent());
        assertEquals(EggService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void tappingTheEggReminderRewardsTheUserOnce() throws Exception
    {
        // A last notification one day ago and a last run two days ago meet both egg-reminder
        // thresholds; posting then resets the shown timestamp to now or later.
        Notification notification = runEggService("app_notification_last_shown_timestamp", now - DAY, "app_last_run_timestamp", now - 2 * DAY);
        assertEquals(context.getString(R.string.notification_msg_egg_tap_bonus), text(notification));
        assertEquals("PouEgg", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(R.drawable.ic_egg_notification, notification.getSmallIcon().getResId());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        long shown = context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).getLong("app_notification_last_shown_timestamp", 0);
        assertTrue(shown >= now);

        // The tap intent is the one saved in contentIntent. Launching with it rewards
        // remove_egg_taps and sends a notification/click hit labelled with that message.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        ActivityController<AppActivity> controller = ShadowAppActivity.launch(tap);
        assertEquals(Collections.singletonList("gameLogicRewardUser(remove_egg_taps)"), ShadowAppActivity.nativeCalls.stream().filter(call -> call.startsWith("gameLogicRewardUser")).toList());
        Map<String, String> hit = CustomApplication.getInstance().getTracker().getSentHits().get(0);
        assertEquals("notification/click/remove_egg_taps", hit.get("category") + "/" + hit.get("action") + "/" + hit.get("label"));

        // A recreated activity gets the same intent back and does not pay again.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowAppActivity.nativeCalls.stream().filter(call -> call.startsWith("gameLogicRewardUser")).count());

        // A running activity that gets the tap pays for it.
        controller.newIntent(new Intent(tap).putExtra("message_id", "reveal_pet"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowAppActivity.nativeCalls.contains("gameLogicRewardUser(reveal_pet)"));
    }

    @Test
    public void firstRunOnlyRecordsTheTime()
    {
        // With no last-notification timestamp stored, nothing is posted and that timestamp is
        // recorded as now or later.
        assertNull(runEggService("app_last_run_timestamp", now - 10 * DAY));
        assertTrue(context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).getLong("app_notification_last_shown_timestamp", 0) >= now);
    }

    @Test
    public void eggReminderWaitsADayAfterTheLastAndTwoAfterTheLastRun()
    {
        // 20 hours since the last notification is under a day, and 47 hours since the last run is
        // under two; either one alone blocks the egg reminder.
        assertNull(runEggService("app_notification_last_shown_timestamp", now - 20 * HOUR, "app_last_run_timestamp", now - 3 * DAY));
        assertNull(runEggService("app_notification_last_shown_timestamp", now - 3 * DAY, "app_last_run_timestamp", now - 47 * HOUR));
    }

    @Test
    public void lastRunFallsBackToTheLegacyMillisecondSetting()
    {
        // The fallback is last_run_time in app_preferences, in milliseconds. Three days ago times
        // 1000 reads as a last run three days back, enough for the egg reminder.
        context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE).edit().putLong("last_run_time", (now - 3 * DAY) * 1000).commit();
        assertEquals(context.getString(R.string.notification_msg_egg_tap_bonus), text(runEggService("app_notification_last_shown_timestamp", now - 2 * DAY)));
    }

    @Test
    public void withNoKnownLastRunTheRunOnlyRecordsIt()
    {
        // With neither last-run setting present, nothing is posted and app_last_run_timestamp is
        // set to now or later.
        assertNull(runEggService("app_notification_last_shown_timestamp", now - 10 * DAY));
        assertTrue(context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).getLong("app_last_run_timestamp", 0) >= now);
    }

    @Test
    public void unrevealedPetIsAnnouncedAfterFourDays()
    {
        // remaining 0, with no pet_was_revealed setting and five days since the last notification,
        // gives the reveal message.
        assertEquals(context.getString(R.string.notification_msg_reveal_pet), text(runEggService("remaining", 0, "app_last_run_timestamp", now - 2 * DAY, "app_notification_last_shown_timestamp", now - 5 * DAY)));
    }

    @Test
    public void longAbsenceComesBeforeAnyNeed()
    {
        // Nine days away: more than sqrt(4 * 9) = 6 whole days since the last notification are needed.
        assertNull(runEggService(pet(9 * DAY, 6 * DAY + HOUR, "pet_shower_score", 0f)));
        // Seven whole days exceed the six required, so the absence message wins even though a zero
        // shower score is also set.
        assertEquals(context.getString(R.string.notification_msg_gold_coins_10), text(runEggService(pet(9 * DAY, 7 * DAY, "pet_shower_score", 0f))));
    }

    @Test
    public void petNeedsComeInTheirOrder()
    {
        // Shower and happiness are both 0 and shower is reported, so shower is checked before
        // happiness.
        assertEquals(context.getString(R.string.notification_msg_needs_shower), text(runEggService(pet(2 * DAY, 3 * DAY, "pet_shower_score", 0f, "pet_happiness_score", 0f))));
    }

    @Test
    public void sleepingPetGainsEnergyAndAnAwakeOneLosesIt()
    {
        long twentyHoursAgo = now - 20 * HOUR;
        // An asleep pet at 0.5 energy, updated 20 hours ago, needs nothing. An awake pet with no
        // stored energy and zero happiness is told it needs sleep, which ranks before happiness.
        assertNull(runEggService(pet(2 * DAY, 3 * DAY, "pet_is_asleep", true, "pet_energy_score", 0.5f, "pet_energy_score_update_timestamp", twentyHoursAgo)));
        assertEquals(context.getString(R.string.notification_msg_needs_sleep), text(runEggService(pet(2 * DAY, 3 * DAY, "pet_is_asleep", false, "pet_happiness_score", 0f))));
    }

    @Test
    public void unhappyPetIsReportedLast()
    {
        // Happiness 0.4, updated 10 hours ago, with every other need unset, gives the happiness
        // message.
        assertEquals(context.getString(R.string.notification_msg_needs_happiness), text(runEggService(pet(2 * DAY, 3 * DAY, "pet_happiness_score", 0.4f, "pet_happiness_score_update_timestamp", now - 10 * HOUR))));
    }
}
