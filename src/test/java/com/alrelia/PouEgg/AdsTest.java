/*
 * Drives AppActivity's ad entry points the way the native game does, through
 * ShadowAppActivity.call, and checks which ad shows and which native callbacks are recorded. Each
 * test starts from a fresh launch. The activity's own Appnext instance is read by reflection and
 * the recorded native calls are emptied, so the expected lists hold only what the test itself
 * triggers. Back-key handling is probed in two places: at the GL view, whose return value tells
 * whether it consumed the key, and at onBackPressed.
 */
package com.alrelia.PouEgg;

import static com.alrelia.PouEgg.ShadowAppActivity.call;
import static com.alrelia.PouEgg.ShadowAppActivity.nativeCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import com.appnext.appnextinterstitial.InterstitialManager;
import com.appnext.appnextsdk.Appnext;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Back key, exit, interstitials, rewarded video, app of the day, Appnext interstitial. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest
{
    private AppActivity activity;
    private Appnext appnext;

    @Before
    public void launch() throws Exception
    {
        activity = ShadowAppActivity.launch(ShadowAppActivity.launcherIntent()).get();
        // Read from the private field so that showBubble and isReady act on the instance the
        // activity itself uses.
        appnext = (Appnext) ShadowAppActivity.field(AppActivity.class, activity, "m_appnext");
        // Launch records the SetActivityPtr calls; clearing here keeps them out of every expected
        // list below.
        nativeCalls.clear();
    }

    /**
     * Sends a back key-down straight to the GL view and returns whether the view handled it; false
     * means the view left the key unhandled.
     */
    private boolean glViewBackKey() throws Exception
    {
        Cocos2dxGLSurfaceView glView = (Cocos2dxGLSurfaceView) ShadowAppActivity.field(Cocos2dxActivity.class, activity, "mGLSurfaceView");
        return glView.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backKeyGoesToTheAdOnTopElseToTheActivity() throws Exception
    {
        // With the Appnext bubble up, the GL view does not take the back key, and the activity's
        // back handler closes the bubble while the ad stays ready.
        appnext.showBubble();
        assertFalse(glViewBackKey());
        activity.onBackPressed();
        assertFalse(appnext.isBubbleVisible());
        assertTrue(appnext.isReady());

        // With a Heyzap interstitial displayed, the GL view reports the back key handled and no
        // interstitial is showing afterwards.
        com.heyzap.sdk.ads.InterstitialAd.display(activity);
        assertTrue(glViewBackKey());
        assertFalse(com.heyzap.sdk.ads.InterstitialAd.isShowing());
        // After a fetch and a second display, onBackPressed closes the interstitial instead of
        // finishing the activity.
        com.heyzap.sdk.ads.InterstitialAd.fetch();
        com.heyzap.sdk.ads.InterstitialAd.display(activity);
        activity.onBackPressed();
        assertFalse(com.heyzap.sdk.ads.InterstitialAd.isShowing());
        assertFalse(activity.isFinishing());

        // With no ad on top, the GL view leaves the key unhandled and onBackPressed finishes the
        // activity.
        assertFalse(glViewBackKey());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitShowsTheReadyAppnextAdAndExitsWhenItCloses() throws Exception
    {
        // With a ready Appnext ad, requestExit shows the bubble and holds back the native exit, so
        // nothing is recorded yet.
        call(activity, "requestExit");
        assertTrue(appnext.isBubbleVisible());
        assertEquals(Arrays.asList(), nativeCalls);
        // Closing the bubble with back queues the exit; gameLogicExit is recorded only once the
        // main looper is idled.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("gameLogicExit()"), nativeCalls);
    }

    @Test
    public void exitWithNoReadyAdOrWithTheFlagOffExitsAtOnce() throws Exception
    {
        // Once the bubble has already been shown, requestExit does not wait on it, and
        // gameLogicExit is recorded at once.
        appnext.showBubble();
        call(activity, "requestExit");
        assertEquals(Arrays.asList("gameLogicExit()"), nativeCalls);

        // The remote value ads_show_on_exit is set to false before a relaunch, so requestExit
        // exits at once and the Appnext ad stays ready, unshown.
        FirebaseRemoteConfig.getInstance().serverValues.put("ads_show_on_exit", "false");
        launch();
        call(activity, "requestExit");
        assertEquals(Arrays.asList("gameLogicExit()"), nativeCalls);
        assertTrue(appnext.isReady());
    }

    @Test
    public void interstitialIsAdmobThenAppnextThenHeyzap() throws Exception
    {
        InterstitialAd admob = (InterstitialAd) ShadowAppActivity.field(AppActivity.class, activity, "m_gameInterstitial");
        // Three successive calls walk the order: first the AdMob interstitial, then the Appnext
        // bubble, then the Heyzap interstitial.
        call(activity, "adsShowInterstitial");
        assertTrue(admob.isShowing());
        call(activity, "adsShowInterstitial");
        assertTrue(appnext.isBubbleVisible());
        call(activity, "adsShowInterstitial");
        assertTrue(com.heyzap.sdk.ads.InterstitialAd.isShowing());
        // Across all three shows, the only native call recorded is a single mute request.
        assertEquals(Arrays.asList("gameLogicSetAudioMute(true)"), nativeCalls);

        // Closing the AdMob ad through its listener leaves it loaded again for the next call.
        admob.getAdListener().onAdClosed();
        assertTrue(admob.isLoaded());
    }

    @Test
    public void rewardedVideoMutesTheGameAndReportsItsEnd() throws Exception
    {
        // A full view records, in this order: mute, unmute, availability true, then the shown
        // notice.
        call(activity, "videoAdsShowRewardedVideo");
        assertEquals(Arrays.asList("gameLogicSetAudioMute(true)", "gameLogicSetAudioMute(false)",
                "videoAdsNotifyRewardedVideoAvailable(true)", "videoAdsNotifyRewardedVideoAdShown()"), nativeCalls);

        nativeCalls.clear();
        // closedBeforeEnd makes the next video close early. Availability is then reported false
        // and true again, and no shown notice is sent.
        com.heyzap.sdk.ads.IncentivizedAd.closedBeforeEnd = true;
        call(activity, "videoAdsShowRewardedVideo");
        assertEquals(Arrays.asList("gameLogicSetAudioMute(true)", "gameLogicSetAudioMute(false)",
                "videoAdsNotifyRewardedVideoAvailable(false)", "videoAdsNotifyRewardedVideoAvailable(true)"), nativeCalls);
        assertTrue(com.heyzap.sdk.ads.IncentivizedAd.isAvailable());
    }

    @Test
    public void appOfTheDayOpensItsClickUrlIfABrowserCan() throws Exception
    {
        // The click tag id from resources is appended to the Appnext click address, which is
        // opened as the started activity's data.
        call(activity, "adsShowAppOfTheDay");
        assertEquals("https://admin.appnext.com/ClickUrl.html?id=" + activity.getString(R.string.appnext_click_tag_id),
                shadowOf(activity).getNextStartedActivity().getDataString());

        // checkActivities(true) makes starting an unresolvable activity fail. With no browser to
        // take the link, nothing is started and no exception reaches call.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        call(activity, "adsShowAppOfTheDay");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void appnextInterstitialUsesTheRewardedVideoId() throws Exception
    {
        // The interstitial is shown under the rewarded-video placement id from resources.
        call(activity, "appnextShowAd");
        assertEquals(activity.getString(R.string.appnext_rewarded_video_id), InterstitialManager.getShownId());
    }
}
