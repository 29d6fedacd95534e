/*
 * Hosts a Cocos2d-x game and bridges its native C++ code to Android services: FMOD audio, AdMob,
 * Heyzap and Appnext ads, Pollfish surveys, Google Analytics, Firebase remote config and store
 * links. onCreate sets everything up, hands native code this Activity through the SetActivityPtr
 * calls, and records first and last run times in Cocos2dxHelper storage. Native code calls the
 * private methods, which move their work to the UI thread with runOnUiThread. SDK callbacks report
 * back by moving to the GL thread with runOnGLThread before calling the native methods. Rewards
 * come from notification intents and from a pending self-promotion install that is checked on
 * every resume.
 */
package com.alrelia.PouEgg;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.appnext.appnextinterstitial.InterstitialManager;
import com.appnext.appnextsdk.Appnext;
import com.appnext.appnextsdk.PopupClosedInterface;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.IncentivizedAd;
import com.pollfish.constants.Position;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;
import com.pollfish.interfaces.PollfishUserNotEligibleListener;
import com.pollfish.main.PollFish;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.fmod.FMOD;

public class AppActivity extends Cocos2dxActivity
{
	/**
	 * Bottom banner view, created and added to the content in initAdmobAds.
	 */
	private AdView m_adBannerView;
	/**
	 * AdMob interstitial, checked first by adsShowInterstitial and reloaded after each close.
	 */
	private InterstitialAd m_gameInterstitial;
	/**
	 * Appnext instance shared by the exit flow in requestExit and the fallback in
	 * adsShowInterstitial; the back-key paths check it for null, since it is set only in
	 * initAppNextAds.
	 */
	private Appnext m_appnext;
	/**
	 * Full-screen container given to Pollfish as the host for its panel.
	 */
	private FrameLayout m_pollfishLayout;
	/**
	 * Null until gtmConfigInit runs; the gtmConfigGet methods fall back to their default argument
	 * while it is null.
	 */
	private FirebaseRemoteConfig m_firebaseRemoteConfig;
	
	// native game library loading.
	protected void onLoadNativeLibraries()
	{
		// load required libraries before calling super method.
		System.loadLibrary("c++_shared");
		// Loaded in this order so that each library is already in the process when a later one,
		// including those loaded by super, needs it.
		System.loadLibrary("fmod");
		System.loadLibrary("fmodstudio");
		
		super.onLoadNativeLibraries();
	}
	
	// Activity class overrides
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// initialize FMOD.
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// Runs on the GL thread, the same thread that later drives native game and audio
				// code.
				FMOD.init(AppActivity.this);
			}
		});

		// Keeps the display awake while this Activity is in front.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// initialize Firebase remote config.
		gtmConfigInit();
		
		// set up custom Cocos2dxGLSurfaceView handler.
		if (mGLSurfaceView != null) {
			// Lets the GL view ask whether an ad overlay is on screen, so a back key it receives
			// can go to the ad instead of the game.
			mGLSurfaceView.setCustomBackCallback(new Cocos2dxGLSurfaceView.CustomBackCallback() {
				
				@Override
				public boolean IsAppnextVisible() {
					// True only while the Appnext bubble is showing.
					return (m_appnext != null && m_appnext.isBubbleVisible());
				}
				
				@Override
				public boolean IsHeyzapVisible() {
					// Whatever HeyzapAds.onBackPressed returns is passed straight to the view as
					// its answer.
					return HeyzapAds.onBackPressed();
				}
			});
		}
		
		// store native Activity reference in native C++ code.
		remoteConfigSetActivityPtr();
		// These native calls depend on the libraries loaded in onLoadNativeLibraries; each gives
		// one native module this Activity to call back into.
		gameLogicSetActivityPtr();
		selfPromotionSetActivityPtr();
		analyticsSetActivityPtr();
		adsSetActivityPtr();
		videoAdsSetActivityPtr();
		pollfishSetActivityPtr();
		
		// initialize ads.
		initAdmobAds();
		// The SDKs are started here so ads can be fetched or cached before native code first asks
		// for one.
		initHeyZap();
		initAppNextAds();
		initPollfishLayout();
		
		// if this is the user's first run, store the current TS in local storage.
		if (Cocos2dxHelper.getLongForKey("app_first_run_timestamp", -1) == -1) {
			// -1 is the "never set" sentinel, so this runs once per install; the value is seconds,
			// e.g. 5,500 ms gives 5 by integer division.
			Cocos2dxHelper.setLongForKey("app_first_run_timestamp", System.currentTimeMillis() / 1000);
		}
		
		// store the current TS in local storage as the last run.
		Cocos2dxHelper.setLongForKey("app_last_run_timestamp", System.currentTimeMillis() / 1000);
		
		// handle the Intent that launched the app.
		if (savedInstanceState == null) {
			// A non-null bundle means the Activity is being recreated, for example after rotation,
			// so skipping it keeps the launch reward from being granted twice.
			processIntentReward(getIntent());
		}
		
		// send BootReceiver a broadcast.
		Intent broadcastIntent = new Intent(this, BootReceiver.class);
		// Explicit Intent, so only BootReceiver in this app receives the broadcast.
		sendBroadcast(broadcastIntent);
	}
	
	public void onStart() {
		// Paired with reportActivityStop in onStop so Analytics sees each visible session.
		super.onStart();

		// report activity start to Google Analytics.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	public void onPause() {
		// store the current TS in local storage as the last run.
		Cocos2dxHelper.setLongForKey("app_last_run_timestamp", System.currentTimeMillis() / 1000);
		
		// The timestamp is written before super so it is saved even if the process is ended while
		// paused.
		super.onPause();
	}

	public void onResume() {
		super.onResume();
		
		// Runs on every resume, so Pollfish is set up again with fresh listeners each time the
		// player returns.
		pollfishInit();
		surfaceViewRequestFocus();
		// Runs after coming back from the store page opened by selfPromotionInstallPackage, which
		// is when a new install can be detected.
		processSelfPromotionReward();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	@Override
	protected void onDestroy()
	{
		// FMOD is closed before the process is ended on the next line.
		FMOD.close();
		android.os.Process.killProcess(android.os.Process.myPid());
		super.onDestroy();
	}
	
	// custom back button handling
	
	@Override
	public void onBackPressed() {
		// determine if a back key handler is visible. If one is, pass the back to that ad network.
		// If they aren't visible, handle the back key ourselves.
		if (m_appnext != null && m_appnext.isBubbleVisible()) {
			// The bubble takes the back key first; focus goes back to the GL view so later keys
			// reach the game.
			m_appnext.hideBubble();
			surfaceViewRequestFocus();
		} else if (HeyzapAds.onBackPressed()) {
			surfaceViewRequestFocus();
		} else {
			// Only when neither ad network claims the back key does the Activity handle it itself.
			super.onBackPressed();
		}
	}
	
	// intent callbacks
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void surfaceViewRequestFocus() {
		if (mGLSurfaceView != null) {
			// Called after every ad or panel closes, because the overlay takes input focus from
			// the game view.
			mGLSurfaceView.requestFocus();
		}
	}
	
	// Intent processing
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Covers launches that arrive while the Activity already exists, which onCreate does not
		// see.
		processIntentReward(intent);
	}
	
	// method will process the launch intent and reward the player appropriately
	private void processIntentReward(Intent intent) {
		// If a user came from a notification.
		if (intent.hasExtra("message_id")) {
			// The same id is the Analytics label and the reward scheme passed to native code, so
			// each notification maps to one reward.
			final String messageId = intent.getStringExtra("message_id");
			
			analyticsSendEvent("notification", "click", messageId);
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					gameLogicRewardUser(messageId);
				}
			});
		}
	}
	
	// method to check if the user has installed an app after being promoted for it, and reward them if so.
	private void processSelfPromotionReward() {
		// An empty string means no install is pending; selfPromotionInstallPackage sets the key
		// before sending the player to the store.
		String packageName = Cocos2dxHelper.getStringForKey("self_promotion_pending_install", "");
		if (!packageName.isEmpty()) {
			try {
				// make sure package is installed
				PackageInfo info = getPackageManager().getPackageInfo(packageName, 0);
				// The key is cleared before the reward is queued, so a later resume cannot reward
				// the same install twice; if the package is missing, NameNotFoundException leaves
				// the key set and the next resume checks again.
				if (info != null) {
					// clear pending self-promotion
					Cocos2dxHelper.setStringForKey("self_promotion_pending_install", "");
					
					// award self-promotion reward
					runOnGLThread(new Runnable() {
						@Override
						public void run() {
							gameLogicRewardUser("self_promotion_install");
						}
					});
				}
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
	}
	
	// Native C++ callback methods
	
	public void requestExit() {
		// Called from native code; the remote flag ads_show_on_exit (true by default) chooses
		// between an exit ad and quitting at once.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean adShowOnExit = gtmConfigGetBoolean("ads_show_on_exit", true);
				if (adShowOnExit && m_appnext.isReady()) {
					// Replaces the recache callback from initAppNextAds, so closing this bubble
					// ends the game instead of caching a new ad.
					m_appnext.setPopupClosedCallback(new PopupClosedInterface() {
						@Override
						public void popupClosed() {
							runOnGLThread(new Runnable() {
								@Override
								public void run() {
									gameLogicExit();
								}
							});
						}
					});
		
					m_appnext.showBubble();
				} else {
					// With no exit ad to show, the game is told to exit right away on its own
					// thread.
					runOnGLThread(new Runnable() {
						@Override
						public void run() {
							gameLogicExit();
						}
					});
				}
			}
		});
	}
	
	// helper method to see if network connection exists.
	private boolean isNetworkAvailable() {
		// Blocks the caller until the UI thread has run the check; if the caller is already on the
		// UI thread, runOnUiThread runs the task at once, so get does not wait.
		FutureTask<Boolean> future = new FutureTask<Boolean>(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
				return (activeNetworkInfo != null && activeNetworkInfo.isConnected());
			}
		});
		
		runOnUiThread(future);
		
		// Stays false when the wait is interrupted or the check throws, so any failure reads as
		// "no network".
		boolean ret = false;
		
		try {
			ret = future.get();
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
		}
		
		return ret;
	}
	
	// method will open the ratings page of the market.
	private void openStoreRatingPage() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Points the store at this app's own package; if no app can open market links, the
				// exception is ignored and nothing opens.
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + getApplicationContext().getPackageName()));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
			}
		});
	}
	
	// AdMob ads
	
	private AdRequest.Builder createAdmobAdRequest()
	{
		// Shared by every AdMob load so the banner and the interstitial build their requests the
		// same way.
		return new AdRequest.Builder();
	}
	
	public void initAdmobAds()
	{
		m_adBannerView = new AdView(this);
		m_adBannerView.setAdUnitId(getString(R.string.admob_smart_id));
		m_adBannerView.setAdSize(AdSize.SMART_BANNER);
		m_adBannerView.setBackgroundColor(Color.TRANSPARENT);
		// These first params are replaced on the next line, so the banner ends up at the bottom
		// center of the screen.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP|Gravity.CENTER_HORIZONTAL);
		addContentView(m_adBannerView, layoutParams);
		m_adBannerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL));
		m_adBannerView.loadAd(createAdmobAdRequest().build());
		
		m_gameInterstitial = new InterstitialAd(this);
		m_gameInterstitial.setAdUnitId(getString(R.string.admob_gameover_inter_id));
		m_gameInterstitial.loadAd(createAdmobAdRequest().build());
		// Each close starts loading the next ad, so isLoaded can be true again the next time
		// adsShowInterstitial runs.
		m_gameInterstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				m_gameInterstitial.loadAd(createAdmobAdRequest().build());
			}
		});
	}

	// HeyZap ads
	
	private void initHeyZap() {
		// Starts Heyzap with the publisher id; both listeners below and the two fetch calls at the
		// end depend on this start.
		HeyzapAds.start(getString(R.string.heyzapp_publisher_id), this);
		
		// Interstitial ads listener
		com.heyzap.sdk.ads.InterstitialAd.setOnStatusListener( new HeyzapAds.OnStatusListener() {
			@Override
			public void onShow(String tag) {
			}

			@Override
			public void onClick(String tag) {
				// Clicking or closing the ad gives input focus back to the game view.
				surfaceViewRequestFocus();
			}

			@Override
			public void onHide(String tag) {
				surfaceViewRequestFocus();
			}

			@Override
			public void onFailedToShow(String tag) {
			}

			@Override
			public void onFailedToFetch(String tag) {
			}

			@Override
			public void onAvailable(String tag) {
			}

			@Override
			public void onAudioStarted() {
				// mute audio
				runOnGLThread(new Runnable() {
					@Override
					public void run() {
						// The game is muted while ad audio plays and unmuted when it ends; the
						// rewarded listener below does the same.
						gameLogicSetAudioMute(true);
					}
				});
			}

			@Override
			public void onAudioFinished() {
				// unmute audio
				runOnGLThread(new Runnable() {
					@Override
					public void run() {
						gameLogicSetAudioMute(false);
					}
				});
			}
		});

		// Incentivized video ad listener
		IncentivizedAd.setOnStatusListener( new HeyzapAds.OnStatusListener() {
			// Only availability and audio matter for rewarded videos; show, click, hide and
			// failure callbacks are left empty.
			@Override
			public void onShow(String tag) {
			}

			@Override
			public void onClick(String tag) {
			}

			@Override
			public void onHide(String tag) {
			}

			@Override
			public void onFailedToShow(String tag) {
			}

			@Override
			public void onFailedToFetch(String tag) {
			}

			@Override
			public void onAvailable(String tag) {
				// notify native code that a rewarded video is available
				runOnGLThread(new Runnable() {
					@Override
					public void run() {
						// Availability is reported here. onIncomplete reports false.
						videoAdsNotifyRewardedVideoAvailable(true);
					}
				});
			}

			@Override
			public void onAudioStarted() {
				// mute audio
				runOnGLThread(new Runnable() {
					@Override
					public void run() {
						gameLogicSetAudioMute(true);
					}
				});
			}

			@Override
			public void onAudioFinished() {
				// unmute audio
				runOnGLThread(new Runnable() {
					@Override
					public void run() {
						gameLogicSetAudioMute(false);
					}
				});
			}
		});

		IncentivizedAd.setOnIncentiveResultListener(new HeyzapAds.OnIncentiveResultListener() {
			@Override
			public void onComplete(String tag) {
				// Fetches the next rewarded video at once. onIncomplete gives no reward, but fetches
				// the next one too.
				IncentivizedAd.fetch();

				// notify native code that the rewarded video was shown
				runOnGLThread(new Runnable() {
					@Override
					public void run() {
						// Native code grants the video reward when told the ad was shown to the
						// end.
						videoAdsNotifyRewardedVideoAdShown();
					}
				});
			}

			@Override
			public void onIncomplete(String tag) {
				// the closed video is used up: tell native code, then fetch the next one
				runOnGLThread(new Runnable() {
					@Override
					public void run() {
						// Told before the next fetch, so native code hides the video option until
						// onAvailable reports a new one.
						videoAdsNotifyRewardedVideoAvailable(false);
					}
				});
				IncentivizedAd.fetch();
			}
		});
		
		// First fetches of both ad kinds; later ones come from the incentive result listener.
		com.heyzap.sdk.ads.InterstitialAd.fetch();
		IncentivizedAd.fetch();
	}
	
	// Appnext ads
	
	private void initAppNextAds() {
		m_appnext = new Appnext(this);
		// The exit interstitial id is used as the Appnext app id.
		m_appnext.setAppID(getString(R.string.appnext_exit_interstitial_id));
		m_appnext.setPopupClosedCallback(new PopupClosedInterface() {
			@Override
			public void popupClosed() {
				// Keeps a fresh ad cached after each close so isReady stays true for the next
				// showBubble.
				m_appnext.cacheAd();	// cache a new ad
			}
		});
		m_appnext.cacheAd();
	}
	
	// PollFish
	
	private void initPollfishLayout() {
		// Fills the whole screen so the Pollfish panel can draw over the game view.
		m_pollfishLayout = new FrameLayout(this);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,Gravity.TOP|Gravity.CENTER_HORIZONTAL);
		addContentView(m_pollfishLayout, layoutParams);
	}
	
	// Google Analytics.
	
	private void analyticsSendEvent(final String category, final String action, final String label) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The tracker comes from CustomApplication; the send runs on the UI thread, so
				// this can be called from the GL thread.
				Tracker tracker = CustomApplication.getInstance().getTracker();
				tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
			}
		});
	}
	
	private void analyticsSendEventWithValue(final String category, final String action, final String label, final int value) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Tracker tracker = CustomApplication.getInstance().getTracker();
				// Same as analyticsSendEvent, but attaches a numeric value to the event.
				tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(value).build());
			}
		});
	}
	
	// Native C++ method callbacks
	
	private void adsShowAppOfTheDay() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The Appnext click tag id is put in place of %s to build the page address; if no
				// app can open it, nothing happens.
				String uri = String.format("https://admin.appnext.com/ClickUrl.html?id=%s", getString(R.string.appnext_click_tag_id));
				Intent browser = new Intent(Intent.ACTION_VIEW,  Uri.parse(uri));

				try {
					AppActivity.this.startActivity(browser);
				} catch (ActivityNotFoundException e) {
				}
			}
		});
	}
	
	/**
	 * Called by native code; when none of the three networks is ready, nothing is shown, but focus
	 * is still handed back to the game view.
	 */
	private void adsShowInterstitial() {
		// AdMob has the next priority to be shown
		// AppNext is after AdMob
		// HeyZap is the last to be shown

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (m_gameInterstitial != null && m_gameInterstitial.isLoaded()) {
					m_gameInterstitial.show();
				} else if (m_appnext.isReady()) {
					m_appnext.showBubble();
				} else if (com.heyzap.sdk.ads.InterstitialAd.isAvailable()) {
					com.heyzap.sdk.ads.InterstitialAd.display(AppActivity.this);
				}
				surfaceViewRequestFocus();
			}
		});
	}

	private void videoAdsShowRewardedVideo() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Shows a rewarded video; the results come back through the incentive listener set
				// in initHeyZap.
				IncentivizedAd.display(AppActivity.this);
			}
		});
	}
	
	private void appnextShowAd() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Shows an Appnext interstitial by its rewarded video id.
				InterstitialManager.showInterstitial(AppActivity.this, getString(R.string.appnext_rewarded_video_id), 2);
			}
		});
	}
	
	// Pollfish integration

	private void pollfishInit() {
		Log.d("gameapp",  "pollfish: calling customInit()");
		// The listeners turn Pollfish events into native notifications on the GL thread;
		// m_pollfishLayout is passed as the panel's container.
		PollFish.customInit(AppActivity.this,
				getString(R.string.pollfish_api_key),
				Position.TOP_LEFT,
				15,
				new PollfishSurveyReceivedListener() {
					@Override
					public void onPollfishSurveyReceived(boolean playfulSurvey, int surveyPrice) {
						Log.d("gameapp", "pollfish: survey is available");

						runOnGLThread(new Runnable() {
							@Override
							public void run() {
								// Native code learns a survey exists but shows nothing until it
								// calls pollfishOpenSurvey.
								pollfishNotifySurveyAvailability(true);
							}
						});
					}
				},
				new PollfishSurveyNotAvailableListener() {
					@Override
					public void onPollfishSurveyNotAvailable() {
						Log.d("gameapp", "pollfish: no survey available");

						runOnGLThread(new Runnable() {
							@Override
							public void run() {
								pollfishNotifySurveyAvailability(false);
							}
						});
					}
				},
				new PollfishSurveyCompletedListener() {
					@Override
					public void onPollfishSurveyCompleted(boolean playfulSurvey, int surveyPrice) {
						Log.d("gameapp", "pollfish: survey completed");

						// A finished survey also clears availability and in-progress, so native
						// code returns to its idle state.
						analyticsSendEvent("pollfish", "survey", "complete");
						runOnGLThread(new Runnable() {
							@Override
							public void run() {
								pollfishNotifySurveyCompleted();
								pollfishNotifySurveyAvailability(false);
								pollfishNotifySurveyInProgress(false);
							}
						});
					}
				},
				null,
				new PollfishClosedListener() {
					@Override
					public void onPollfishClosed() {
						Log.d("gameapp",  "pollfish: survey panel closed");

						// Closing the panel hands focus back to the game and ends the in-progress
						// state set by pollfishOpenSurvey.
						surfaceViewRequestFocus();

						runOnGLThread(new Runnable() {
							@Override
							public void run() {
								pollfishNotifySurveyPanelClosed();
								pollfishNotifySurveyInProgress(false);
							}
						});
					}
				},
				new PollfishUserNotEligibleListener() {
					@Override
					public void onUserNotEligible() {
						Log.d("gameapp", "pollfish: user not eligible");

						analyticsSendEvent("pollfish", "survey", "not_eligible");
						runOnGLThread(new Runnable() {
							@Override
							public void run() {
								// An ineligible user is reported to native code as completed with
								// nothing available.
								pollfishNotifySurveyCompleted();
								pollfishNotifySurveyAvailability(false);
							}
						});
					}
				},
				m_pollfishLayout);
		// Keeps the panel hidden after each init; only pollfishOpenSurvey shows it.
		PollFish.hide();
	}

	/**
	 * Called by native code; it logs the open, shows the panel and tells native code a survey is
	 * running until the closed or completed listener clears it.
	 */
	private void pollfishOpenSurvey() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d("gameapp",  "pollfish: showing survey panel");
				analyticsSendEvent("pollfish", "survey", "open");
				PollFish.show();

				runOnGLThread(new Runnable() {
					@Override
					public void run() {
						pollfishNotifySurveyInProgress(true);
					}
				});
			}
		});
	}

	// Firebase remote config integration

	private void gtmConfigInit() {
		// Defaults from the XML resource answer reads until a fetch succeeds.
		m_firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
		m_firebaseRemoteConfig.setDefaults(R.xml.firebase_remote_config_defaults);
		// The fetch runs asynchronously; fetched values take effect only after activateFetched,
		// and only when the task succeeded.
		m_firebaseRemoteConfig.fetch().addOnCompleteListener(new OnCompleteListener<Void>() {
			@Override
			public void onComplete(@NonNull Task<Void> task) {
				if (task.isSuccessful()) {
					m_firebaseRemoteConfig.activateFetched();
				}
			}
		});
	}

	/**
	 * Once remote config exists, defaultValue is ignored and the config's own value, fetched or
	 * from the XML defaults, is returned.
	 */
	private String gtmConfigGetString(String key, String defaultValue) {
		if (m_firebaseRemoteConfig != null) {
			return m_firebaseRemoteConfig.getString(key);
		}

		return defaultValue;
	}

	private long gtmConfigGetLong(String key, long defaultValue) {
		if (m_firebaseRemoteConfig != null) {
			return m_firebaseRemoteConfig.getLong(key);
		}

		return defaultValue;
	}

	/**
	 * Read by requestExit for ads_show_on_exit; the true passed there applies only while remote
	 * config is still null.
	 */
	private boolean gtmConfigGetBoolean(String key, boolean defaultValue) {
		if (m_firebaseRemoteConfig != null) {
			return m_firebaseRemoteConfig.getBoolean(key);
		}

		return defaultValue;
	}
	
	// Self-promotion methods
	
	// method will determine if the package has been installed on the device.
	private boolean selfPromotionIsPackageInstalled(String packageName) {
		// A missing package throws NameNotFoundException, which this turns into false.
		try {
			// make sure package is installed
			PackageInfo info = getPackageManager().getPackageInfo(packageName, 0);
			return (info != null);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * Saves the package name before opening the store, so processSelfPromotionReward can check for
	 * the install on the next resume.
	 */
	private void selfPromotionInstallPackage(final String packageName) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// store package name in local storage while the user is installing it
				Cocos2dxHelper.setStringForKey("self_promotion_pending_install", packageName);
				
				// launch app store page
				Intent viewStore = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
				try {
					// With no store app, the exception is ignored, but the pending package name is
					// already saved.
					startActivity(viewStore);
				} catch (ActivityNotFoundException e) {
				}
			}
		});
	}
	
	// Cocos2dx library method bindings
	
	private native void adsSetActivityPtr();
	/**
	 * Implemented in the native libraries; the SetActivityPtr calls run once in onCreate, and the
	 * shown code calls the others through runOnGLThread.
	 */
	private native void analyticsSetActivityPtr();
	private native void gameLogicSetActivityPtr();
	private native void gameLogicDisplayToast(String msg);
	private native void gameLogicExit();
	private native void gameLogicRewardUser(String rewardScheme);
	private native void gameLogicSetScoreDelta(int scoreDelta, boolean animate);
	private native void gameLogicSetAudioMute(boolean mute);
	private native void selfPromotionSetActivityPtr();
	private native void videoAdsSetActivityPtr();
	private native void videoAdsNotifyRewardedVideoAdShown();
	private native void videoAdsNotifyRewardedVideoAvailable(boolean available);
	private native void remoteConfigSetActivityPtr();
	private native void pollfishSetActivityPtr();
	private native void pollfishNotifySurveyAvailability(boolean available);
	private native void pollfishNotifySurveyInProgress(boolean inProgress);
	private native void pollfishNotifySurveyCompleted();
	private native void pollfishNotifySurveyPanelClosed();

}
