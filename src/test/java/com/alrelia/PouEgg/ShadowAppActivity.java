/*
 * Replaces AppActivity's native methods under Robolectric and records each one as its name and
 * arguments in the shared nativeCalls list. It also gives tests helpers to launch the activity,
 * invoke its methods by name and read private fields by reflection. launch clears the list before
 * setup, so afterwards it holds the calls made while the activity came up. Tests then compare it
 * against plain strings such as gameLogicSetAudioMute(true).
 */
package com.alrelia.PouEgg;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Test-only: plays the native game. AppActivity's native methods land here and are recorded as
 * "name(args)"; call() invokes its Java methods by name, as the native game does through JNI.
 */
@Implements(AppActivity.class)
public class ShadowAppActivity extends ShadowActivity
{
    /**
     * Static, so it is shared by every activity and test in the run. Only launch clears it here;
     * tests also clear it themselves.
     */
    public static final List<String> nativeCalls = new ArrayList<>();

    /** The intent the launcher sends: MAIN/LAUNCHER, resolved from the manifest. */
    public static Intent launcherIntent()
    {
        Context context = RuntimeEnvironment.getApplication();
        // Returns null if the manifest declares no launcher activity.
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /** Creates, starts and resumes AppActivity with the intent, running what it queued. */
    public static ActivityController<AppActivity> launch(Intent intent)
    {
        // Cleared before setup, so the calls made during launch stay for tests to inspect.
        nativeCalls.clear();
        return Robolectric.buildActivity(AppActivity.class, intent).setup();
    }

    /** Calls the Java method as the native game does, then runs what it queued on the UI and GL threads. */
    public static Object call(AppActivity activity, String name, Object... args) throws Exception
    {
        // Matches by name and argument count only and takes whichever declared method is found
        // first, so overloads with equal counts are not told apart. Boxed args are unboxed for
        // primitive parameters.
        for (Method method : AppActivity.class.getDeclaredMethods())
        {
            if (method.getName().equals(name) && method.getParameterCount() == args.length)
            {
                // Lets private and protected methods be called, as JNI can.
                method.setAccessible(true);
                Object result = method.invoke(activity, args);
                // Idling runs work the method posted to the main looper, so tests can assert its
                // effects right away.
                shadowOf(Looper.getMainLooper()).idle();
                return result;
            }
        }
        throw new NoSuchMethodException(name);
    }

    public static Object field(Class<?> owner, AppActivity activity, String name) throws Exception
    {
        // getDeclaredField looks only in owner itself, so owner must be the declaring class, for
        // example Cocos2dxActivity for mGLSurfaceView.
        java.lang.reflect.Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(activity);
    }

    private static void record(String call)
    {
        nativeCalls.add(call);
    }

    @Implementation protected void adsSetActivityPtr() { record("adsSetActivityPtr()"); }
    @Implementation protected void analyticsSetActivityPtr() { record("analyticsSetActivityPtr()"); }
    @Implementation protected void gameLogicSetActivityPtr() { record("gameLogicSetActivityPtr()"); }
    @Implementation protected void selfPromotionSetActivityPtr() { record("selfPromotionSetActivityPtr()"); }
    @Implementation protected void videoAdsSetActivityPtr() { record("videoAdsSetActivityPtr()"); }
    @Implementation protected void remoteConfigSetActivityPtr() { record("remoteConfigSetActivityPtr()"); }
    @Implementation protected void pollfishSetActivityPtr() { record("pollfishSetActivityPtr()"); }
    @Implementation protected void gameLogicExit() { record("gameLogicExit()"); }
    @Implementation protected void gameLogicRewardUser(String rewardScheme) { record("gameLogicRewardUser(" + rewardScheme + ")"); }
    @Implementation protected void gameLogicSetAudioMute(boolean mute) { record("gameLogicSetAudioMute(" + mute + ")"); }
    @Implementation protected void videoAdsNotifyRewardedVideoAdShown() { record("videoAdsNotifyRewardedVideoAdShown()"); }
    @Implementation protected void videoAdsNotifyRewardedVideoAvailable(boolean available) { record("videoAdsNotifyRewardedVideoAvailable(" + available + ")"); }
    @Implementation protected void pollfishNotifySurveyAvailability(boolean available) { record("pollfishNotifySurveyAvailability(" + available + ")"); }
    @Implementation protected void pollfishNotifySurveyInProgress(boolean inProgress) { record("pollfishNotifySurveyInProgress(" + inProgress + ")"); }
    @Implementation protected void pollfishNotifySurveyCompleted() { record("pollfishNotifySurveyCompleted()"); }
    @Implementation protected void pollfishNotifySurveyPanelClosed() { record("pollfishNotifySurveyPanelClosed()"); }
}
