/*
 * Runs serviceWorker for each intent it handles and decides whether to post a reminder
 * notification. serviceWorker reads the game state through AppSettings and picks the egg, reveal
 * or pet branch. In the pet branch it decays the stored scores by the time since their last
 * update. A chosen notification goes through trackAndCreateNotification, which records the time
 * shown before createNotification posts it. Timestamps are Unix seconds, except the fallback
 * last-run value, which is stored in milliseconds.
 */
package com.alrelia.PouEgg;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class EggService extends IntentService
{
    /**
     * In milliseconds, as AlarmManager expects, unlike the times below, which are in seconds.
     */
    public static final long CALL_PERIOD = (1000 * 60 * 60); // 1 hour

    private static final String SETTING_APP_NOTIFICATION_LAST_SHOWN_TIMESTAMP = "app_notification_last_shown_timestamp";
    public static final String SETTING_APP_FIRST_RUN_TIMESTAMP = "app_first_run_timestamp";
    public static final String SETTING_APP_LAST_RUN_TIMESTAMP = "app_last_run_timestamp";

    private static final String SETTING_EGG_REMAINING = "remaining";
    private static final String SETTING_WAS_PET_REVEALED = "pet_was_revealed";
    private static final String SETTING_SHOWER_SCORE = "pet_shower_score";
    private static final String SETTING_SHOWER_SCORE_UPDATE_TIMESTAMP = "pet_shower_score_update_timestamp";
    private static final String SETTING_HAPPINESS_SCORE = "pet_happiness_score";
    private static final String SETTING_HAPPINESS_SCORE_UPDATE_TIMESTAMP = "pet_happiness_score_update_timestamp";
    private static final String SETTING_ENERGY_SCORE = "pet_energy_score";
    private static final String SETTING_ENERGY_SCORE_UPDATE_TIMESTAMP = "pet_energy_score_update_timestamp";
    private static final String SETTING_IS_PET_ASLEEP = "pet_is_asleep";

    /**
     * In seconds, matching the second-based timestamps.
     */
    private static final int HOUR = 60 * 60;
    private static final int DAY = 24 * HOUR;

    public EggService()
    {
        super("EggService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        Log.d("alrelia", "EggService: handling intent");
        serviceWorker();
    }

    /**
     * Clamps to [0, 1]: 1.3 gives 1, and -0.2 gives 0.
     */
    private static float limitValue(float i_value)
    {
        i_value = Math.max(0, i_value);
        i_value = Math.min(1, i_value);
        return i_value;
    }

    /**
     * Seconds from a second-based timestamp until now; a timestamp in the future, such as after a
     * clock change, gives 0 instead of a negative span.
     */
    private static long deltaTimeInSecondsSince(long i_timestamp)
    {
        long secsSince = (System.currentTimeMillis() / 1000) - i_timestamp;
        secsSince = Math.max(secsSince, 0);

        return secsSince;
    }

    /**
     * Decays a score by 0.04 per hour, rounds it to hundredths and clamps it. From 1.0 after 10
     * hours: 1.0 - 0.4 = 0.6. From 1.0 after 25 hours or more the score reaches 0, which
     * serviceWorker tests for exactly.
     */
    private static float computeTimeSensitiveScore(float i_currentScore, long i_timestamp)
    {
        float deltaTimeInHours = deltaTimeInSecondsSince(i_timestamp) / (float) HOUR;
        float score = (i_currentScore - (0.04f * deltaTimeInHours));
        // Math.round on a float returns an int, so 60.49 becomes 60, and dividing gives 0.6.
        score = Math.round(score * 10 * 10) / 100f; // round to the closest hundredth

        return limitValue(score);
    }

    /**
     * Called on the IntentService worker thread from onHandleIntent; it reads the state, picks at
     * most one notification and returns.
     */
    public void serviceWorker()
    {
        // Display later notification if needed
        final AppSettings appSettings = new AppSettings(this);

        //
        // Notify
        //
        final long appNotificationLastShownTimestamp = appSettings.getLongForKey(SETTING_APP_NOTIFICATION_LAST_SHOWN_TIMESTAMP, 0);

        // Nothing else happens on this call, so the first notification can come only on a later
        // call.
        if (appNotificationLastShownTimestamp == 0)
        {
            // no notification timestamp stored yet
            appSettings.setLongForKey(SETTING_APP_NOTIFICATION_LAST_SHOWN_TIMESTAMP, System.currentTimeMillis() / 1000);
        }
        else
        {
            final long timeElapsedSinceLastNotification = deltaTimeInSecondsSince(appNotificationLastShownTimestamp);
            // Last app use in seconds; 0 means nothing is stored.
            long appLastRun = appSettings.getLongForKey(SETTING_APP_LAST_RUN_TIMESTAMP, 0);
            
            if(appLastRun == 0)
            {
               // fall back to the last run time stored in milliseconds
               SharedPreferences prefs = getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
               // The fallback value is in milliseconds, so it is divided down to seconds like the
               // other timestamps.
               appLastRun = prefs.getLong("last_run_time", 0) / 1000;
               
               // With no last-run time stored anywhere, now is stored and the call ends, so later
               // calls measure absence from this moment.
               if(appLastRun == 0)
               {
                   appSettings.setLongForKey(SETTING_APP_LAST_RUN_TIMESTAMP, System.currentTimeMillis() / 1000);
                   return;
               }
            }
            
            //
            // Egg mode
            //
            final int eggRemaining = appSettings.getIntegerForKey(SETTING_EGG_REMAINING, 1000000);
            final boolean isPetRevealed = appSettings.getBoolForKey(SETTING_WAS_PET_REVEALED, false);

            // Taps left means egg mode; zero with the pet not yet revealed means reveal mode;
            // anything else, including a negative count or zero with the pet revealed, is pet
            // mode.
            if (eggRemaining > 0)
            {
                //
                // Egg taps remaining
                // condition : every 24h after last notification, 48h after last user interaction
                //
                if (timeElapsedSinceLastNotification >= DAY && deltaTimeInSecondsSince(appLastRun) >= (2 * DAY))
                {
                    trackAndCreateNotification(R.drawable.ic_egg_notification, getString(R.string.notification_msg_egg_tap_bonus), "remove_egg_taps");
                }
            }
            else if (eggRemaining == 0 && !isPetRevealed) // laying pet
            {
                //
                // Pet hasn't been revealed yet
                // condition : every 4 days after last notification, 24h after last user interaction
                //
                if (timeElapsedSinceLastNotification > (4 * DAY) && deltaTimeInSecondsSince (appLastRun) > DAY)  
                {
                    trackAndCreateNotification(R.drawable.ic_egg_notification, getString(R.string.notification_msg_reveal_pet), "reveal_pet");
                }
            }
            else // pet mode
            {
                //
                // Pet needs : take care of pet differently according to its needs
                //
                // Compute current needs
                //
                final float shower = computeTimeSensitiveScore(appSettings.getFloatForKey(SETTING_SHOWER_SCORE, 1.0f), appSettings.getLongForKey(SETTING_SHOWER_SCORE_UPDATE_TIMESTAMP, System.currentTimeMillis() / 1000));
                // A missing update timestamp defaults to now, which gives zero elapsed time, so a
                // missing score stays at its default of 1.0.
                final float happiness = computeTimeSensitiveScore(appSettings.getFloatForKey(SETTING_HAPPINESS_SCORE, 1.0f), appSettings.getLongForKey(SETTING_HAPPINESS_SCORE_UPDATE_TIMESTAMP, System.currentTimeMillis() / 1000));

                float energy;
                final boolean isAsleep = appSettings.getBoolForKey(SETTING_IS_PET_ASLEEP, false);
                final float energyScore = appSettings.getFloatForKey(SETTING_ENERGY_SCORE, 1.0f);
                final long energyLastScoreUpdateTimestamp = appSettings.getLongForKey(SETTING_ENERGY_SCORE_UPDATE_TIMESTAMP, System.currentTimeMillis() / 1000);

                if (isAsleep)
                {
                    // Sleeping. Energy is gaining: +25% every hour
                    long deltaTime = Math.max((System.currentTimeMillis() / 1000) - energyLastScoreUpdateTimestamp, 0);
                    // Energy gains 0.25 per hour asleep, without rounding: 0.5 becomes 1.0 after 2
                    // hours, and the clamp caps any longer sleep at 1.
                    energy = limitValue(energyScore + (float) (0.25f * (deltaTime / (double) HOUR)));
                }
                else
                {
                    // Awake, energy decays like the other scores.
                    energy = computeTimeSensitiveScore(energyScore, energyLastScoreUpdateTimestamp);
                }

                //
                // computes time elapsed since last notification shown to the user
                //
                // Whole days since the last notification, floored, so 47 hours gives 1.
                long timeElapsedSinceLastNotificationDays = timeElapsedSinceLastNotification / DAY;
                // Whole days since the last app use, floored.
                long appLastRunDays = deltaTimeInSecondsSince(appLastRun) / DAY;
                
                //
                // Minimum days between notifications grows with the square root of
                // 4 * (days since last run), and is at least one day
                //
                
                long minDaysElapsedBetweenNotifications = (long)Math.max(1, Math.sqrt(4 * appLastRunDays));
                
                // Both conditions must hold: the user has been away over a day, and the whole days
                // since the last notification exceed a minimum. The minimum is floor(max(1, sqrt(4
                // * days away))): 1 day away gives 2, so 3 whole days are needed, and 9 days away
                // gives 6, so 7 are needed.
                if(deltaTimeInSecondsSince(appLastRun) > DAY && timeElapsedSinceLastNotificationDays > minDaysElapsedBetweenNotifications)
                {
                    // Over a week away takes priority. Otherwise shower, then energy, then
                    // happiness is checked, and only a score that has decayed exactly to 0
                    // triggers its message.
                    if(appLastRunDays > 7)
                    {
                        trackAndCreateNotification(R.drawable.ic_egg_notification, getString(R.string.notification_msg_gold_coins_10), "gold_coins_10");
                    }
                    else if (shower == 0)
                    {
                        trackAndCreateNotification(R.drawable.ic_egg_notification, getString(R.string.notification_msg_needs_shower), "pet_needs_shower");
                    }
                    else if (energy == 0)
                    {
                        trackAndCreateNotification(R.drawable.ic_egg_notification, getString(R.string.notification_msg_needs_sleep), "pet_needs_sleep");
                    }
                    else if (happiness == 0)
                    {
                        trackAndCreateNotification(R.drawable.ic_egg_notification, getString(R.string.notification_msg_needs_happiness), "pet_needs_happiness");
                    }
                }
            }
        }
    }

    private void trackAndCreateNotification(int i_iconResourceId, String i_message, String i_messageId)
    {
        final AppSettings appSettings = new AppSettings(this);
        // A missing timestamp reads as 0, which makes the elapsed time very large and lets the
        // notification through.
        final long appNotificationLastShownTimestamp = appSettings.getLongForKey(SETTING_APP_NOTIFICATION_LAST_SHOWN_TIMESTAMP, 0);
        final long timeElapsedSinceLastNotification = deltaTimeInSecondsSince(appNotificationLastShownTimestamp);

        // wait at least 19.2 hours (80% of a day) between two notifications
        if (timeElapsedSinceLastNotification >= DAY * 0.8)
        {
            // The new time is saved before posting, so the next gate counts from now.
            appSettings.setLongForKey(SETTING_APP_NOTIFICATION_LAST_SHOWN_TIMESTAMP, System.currentTimeMillis() / 1000);
            // create notification
            createNotification(i_iconResourceId, i_message, i_messageId);
        }
    }

    /**
     * Builds a notification that opens AppActivity with the message id as an extra.
     */
    private void createNotification(int i_iconResourceId, String i_message, String i_messageId)
    {
        // Prepare intent which is triggered if the
        // notification is selected
        Intent launchIntent = new Intent(this, AppActivity.class);
        // CLEAR_TOP closes any activities above an existing AppActivity in the task instead of
        // stacking a new copy on top.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchIntent.putExtra("message_id", i_messageId);
        
        // Request code 0 is reused, so FLAG_CANCEL_CURRENT cancels the previous PendingIntent, and
        // the new one carries the current message_id.
        PendingIntent pendingLaunchIntent = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(i_iconResourceId)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_large_notification))
                .setColor(Color.argb(255, 0, 206, 0))
                .setContentTitle(getString(R.string.app_name))
                .setContentText(i_message)
                .setAutoCancel(true)
                .setContentIntent(pendingLaunchIntent);

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        // The fixed id 0 makes each new notification replace one still shown.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
