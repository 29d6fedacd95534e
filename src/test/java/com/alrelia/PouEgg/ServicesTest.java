/*
 * Checks the bridges from AppActivity and its SDKs to analytics and the native game: surveys, game
 * events, remote config, self-promotion installs, the store page and the network check. Each test
 * gets its own launched activity from the field initialisers. Survey listener callbacks are
 * invoked directly through the SDK's static listener fields, and the queued main-thread work is
 * then run, so nativeCalls shows what each event reported to the game. Tracker hits are compared
 * as category/action/label strings.
 */
package com.alrelia.PouEgg;

import static com.alrelia.PouEgg.ShadowAppActivity.call;
import static com.alrelia.PouEgg.ShadowAppActivity.nativeCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.android.gms.analytics.Tracker;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.pollfish.main.PollFish;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** Surveys, analytics, remote config, self-promotion, rating page, network check. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest
{
    /**
     * Field initialisers run for each test instance, so every test starts from its own launch.
     */
    private final ActivityController<AppActivity> controller = ShadowAppActivity.launch(ShadowAppActivity.launcherIntent());
    private final AppActivity activity = controller.get();

    private static List<String> hits(Tracker tracker)
    {
        // A missing field shows up as the text null in the joined string.
        return tracker.getSentHits().stream().map(hit -> hit.get("category") + "/" + hit.get("action") + "/" + hit.get("label")).collect(Collectors.toList());
    }

    /** Runs what a survey network listener call queued, and returns the native calls it made. */
    private static List<String> afterSurveyEvent(Runnable event)
    {
        // The list returned is nativeCalls itself, so callers must compare it before the next
        // clear.
        nativeCalls.clear();
        event.run();
        shadowOf(Looper.getMainLooper()).idle();
        return nativeCalls;
    }

    @Test
    public void surveyEventsReachAnalyticsAndTheGame() throws Exception
    {
        assertFalse(PollFish.isPollfishPresent());
        // Received and not-available events map to availability true and false.
        assertEquals(Arrays.asList("pollfishNotifySurveyAvailability(true)"), afterSurveyEvent(() -> PollFish.surveyReceivedListener.onPollfishSurveyReceived(false, 0)));
        assertEquals(Arrays.asList("pollfishNotifySurveyAvailability(false)"), afterSurveyEvent(() -> PollFish.surveyNotAvailableListener.onPollfishSurveyNotAvailable()));

        nativeCalls.clear();
        // Opening shows the panel and reports the survey as in progress.
        call(activity, "pollfishOpenSurvey");
        assertTrue(PollFish.isPollfishPresent());
        assertEquals(Arrays.asList("pollfishNotifySurveyInProgress(true)"), nativeCalls);

        // A completion reports completed, then availability false, then progress false. A closed
        // panel reports closed and progress false. Ineligibility reports like a completion, with
        // no change to progress.
        assertEquals(Arrays.asList("pollfishNotifySurveyCompleted()", "pollfishNotifySurveyAvailability(false)", "pollfishNotifySurveyInProgress(false)"),
                afterSurveyEvent(() -> PollFish.surveyCompletedListener.onPollfishSurveyCompleted(false, 0)));
        assertEquals(Arrays.asList("pollfishNotifySurveyPanelClosed()", "pollfishNotifySurveyInProgress(false)"), afterSurveyEvent(() -> PollFish.closedListener.onPollfishClosed()));
        assertEquals(Arrays.asList("pollfishNotifySurveyCompleted()", "pollfishNotifySurveyAvailability(false)"), afterSurveyEvent(() -> PollFish.userNotEligibleListener.onUserNotEligible()));
        // Only open, complete and not_eligible send hits; received, not-available and closed
        // events send none.
        assertEquals(Arrays.asList("pollfish/survey/open", "pollfish/survey/complete", "pollfish/survey/not_eligible"), hits(CustomApplication.getInstance().getTracker()));

        // The next resume sets the SDK up again with the panel hidden.
        call(activity, "pollfishOpenSurvey");
        // A pause followed by a resume sets the survey SDK up again, hiding the panel that was
        // open.
        controller.pause().resume();
        assertFalse(PollFish.isPollfishPresent());
    }

    @Test
    public void gameEventsGoToTheAppTracker() throws Exception
    {
        Tracker tracker = CustomApplication.getInstance().getTracker();
        call(activity, "analyticsSendEvent", "shop", "buy", "hat");
        // The value is passed as a separate number and sent as the text 120 in the hit's value
        // field.
        call(activity, "analyticsSendEventWithValue", "score", "level", "3", 120);
        // The application keeps one Tracker across calls.
        assertSame(tracker, CustomApplication.getInstance().getTracker());
        assertEquals(Arrays.asList("shop/buy/hat", "score/level/3"), hits(tracker));
        Map<String, String> hit = tracker.getSentHits().get(1);
        assertEquals("120", hit.get("value"));
        // Every hit carries the tracker id configured for the app.
        assertEquals("UA-00000000-1", hit.get("tid"));
    }

    @Test
    public void remoteConfigReadsDefaultsAndFetchedValues() throws Exception
    {
        // An activity that was built but never created returns the caller's default from both
        // getters.
        AppActivity notCreated = Robolectric.buildActivity(AppActivity.class).get();
        assertEquals("caller", call(notCreated, "gtmConfigGetString", "ads_show_on_exit", "caller"));
        assertEquals(7L, call(notCreated, "gtmConfigGetLong", "version", 7L));

        // The launched activity's config gives ads_show_on_exit as true, readable both as boolean
        // and as string, and version as 0 rather than the caller's 7.
        assertEquals(true, call(activity, "gtmConfigGetBoolean", "ads_show_on_exit", false));
        assertEquals("true", call(activity, "gtmConfigGetString", "ads_show_on_exit", "caller"));
        assertEquals(0L, call(activity, "gtmConfigGetLong", "version", 7L));

        // A server value set before launch is fetched during it and replaces the default, giving
        // 12.
        FirebaseRemoteConfig.getInstance().serverValues.put("version", "12");
        AppActivity fetched = ShadowAppActivity.launch(ShadowAppActivity.launcherIntent()).get();
        assertEquals(12L, call(fetched, "gtmConfigGetLong", "version", 7L));
    }

    @Test
    public void selfPromotionRewardsAnInstallOnceOnResume() throws Exception
    {
        String promoted = "com.alrelia.other";
        // The app's own package is reported installed; the promoted one is not yet.
        assertEquals(true, call(activity, "selfPromotionIsPackageInstalled", activity.getPackageName()));
        assertEquals(false, call(activity, "selfPromotionIsPackageInstalled", promoted));

        // Installing opens the store page and keeps the package as pending; a resume before it is
        // installed leaves it pending.
        call(activity, "selfPromotionInstallPackage", promoted);
        assertEquals("market://details?id=" + promoted, shadowOf(activity).getNextStartedActivity().getDataString());
        SharedPreferences prefs = activity.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        controller.pause().resume();
        assertEquals(promoted, prefs.getString("self_promotion_pending_install", ""));

        // Once the package is installed, the first resume pays self_promotion_install and sets the
        // pending value to an empty string, so the second resume pays nothing.
        PackageInfo installed = new PackageInfo();
        installed.packageName = promoted;
        shadowOf(activity.getPackageManager()).installPackage(installed);
        nativeCalls.clear();
        controller.pause().resume();
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("gameLogicRewardUser(self_promotion_install)"), nativeCalls);
        assertEquals("", prefs.getString("self_promotion_pending_install", null));
    }

    @Test
    public void ratingPageAndNetworkCheck() throws Exception
    {
        call(activity, "openStoreRatingPage");
        assertEquals("market://details?id=com.alrelia.PouEgg", shadowOf(activity).getNextStartedActivity().getDataString());

        assertEquals(true, call(activity, "isNetworkAvailable"));
        // With no active network info, isNetworkAvailable returns false.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(false, call(activity, "isNetworkAvailable"));
    }
}
