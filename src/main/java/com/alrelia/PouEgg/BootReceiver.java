/*
 * For any broadcast it receives, schedules EggService to start at once and then every CALL_PERIOD
 * milliseconds through a repeating alarm.
 */
package com.alrelia.PouEgg;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class BootReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent serviceIntent = new Intent(context, EggService.class);

        // The same context, request code 0 and intent each time yield a matching PendingIntent, so
        // calling this again replaces the earlier alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, serviceIntent, 0);
        // ELAPSED_REALTIME counts from boot and doesn't wake the device; an alarm that falls due
        // is delivered when the device next wakes.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), EggService.CALL_PERIOD, pendingIntent);
    }
}
