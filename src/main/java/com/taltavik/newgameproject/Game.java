/*
 * Central static hub of the game: initializeGame loads fonts, builds the start view and registers
 * the Game instance as the ad and remote-config listener, and initializeManagers then loads
 * player, store and level data and settles the ad flags. Screen changes start in navigateToView,
 * which tears down the current view and records pendingViewId. It then either builds the next view
 * through createViewForId or leaves the switch to the interstitial path that onReturnFromAd
 * finishes. Rewarded videos go through showRewardedVideoWithListener, which stores the listener
 * and reason in static fields that onRewardedVideoComplete later consumes. Callbacks that arrive
 * off the render thread are re-posted to it before they touch the shared static state.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ChangeViewOnThread;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Selector;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.menu.HtmlSupportView;
import com.taltavik.newgameproject.menu.LevelSelect.ViewLevelSelectDebug;
import com.taltavik.newgameproject.menu.ViewStory;
import com.taltavik.newgameproject.menu.ViewSurvival;
import com.taltavik.newgameproject.menu.viewCharacterSelect.ViewCharacterSelect;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewControlsMapping;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewMenu;
import com.taltavik.newgameproject.player.CommonLootCrateBuilder;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerRankInfo;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.player.RareLootCrateBuilder;
import com.taltavik.newgameproject.player.StaminaRecharger;
import com.taltavik.newgameproject.screens.ScreenLevelClear;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ItemBuilder;
import com.taltavik.newgameproject.shop.SkillsTracker;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.shop.ViewOpenCrate;
import com.taltavik.newgameproject.shop.ViewShop;
import com.taltavik.newgameproject.views.PlayerDataManager;
import com.taltavik.newgameproject.views.ViewCrateSelect;
import com.taltavik.newgameproject.views.ViewCredits;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewGunTry;
import com.taltavik.newgameproject.views.ViewHelp;
import com.taltavik.newgameproject.views.ViewLeaderBoard;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.newgameproject.views.ViewSplash;
import com.taltavik.newgameproject.views.ViewTitle;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.LowEndDeviceConfigManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.AdManagerEvents;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.gpgs.GPGS;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.FirebaseRemoteConfigImpl;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.RemoteConfig;
import com.taltavik.riextensions.ui.webView.implementations.PromoAdView;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import com.badlogic.gdx.utils.JsonReader;

import java.io.IOException;

import org.json.JSONObject;

/**
 * The instance created in initializeGame is registered with RemoteConfig and AdManager; nearly all
 * state lives in static fields shared by the static methods and the listener callbacks below.
 */
public class Game implements AdManagerEvents, RemoteConfig.RemoteConfigListener {

    //members

    public static AdEventListener adEventListener;
    /**
     * Reward key passed to PlayerProfile.grantReward when a rewarded video completes; it is set
     * only after the blocked, ad-free and offline checks in showRewardedVideoWithListener have
     * passed.
     */
    public static String rewardReason = null;
    public static Game instance;
    public static GameFont fontGameplay;
    public static GameFont fontGoldenNumber;
    public static GameFont fontWhite;
    public static GameFont fontLevel;
    public static GameFont fontRed;
    public static GameFont fontGolden;
    public static GameFont fontLevelClear;
    public static GameFont fontQuaternary;
    public static GameFont fontTertiary;
    public static GameFont fontSecondary;
    public static int defaultLimit = 50;
    public static GameFont fontPrimary;
    public static boolean isReleaseBuild = true;
    public static boolean isDebugMode = false;
    public static boolean isPlatformFlagSet = false;
    public static boolean isSessionFlagSet = false;
    public static JSONObject configJson;
    public static JSONObject savedJson;
    public static GameView gameView;
    public static int levelSelectStartLevelCount = 5;
    public static int levelSelectStartLaunchCount = 3;
    public static int removeAdsLevelClearThreshold = 5;
    public static int removeAdsLevelSelectThreshold = 5;
    /**
     * Default until remote config supplies a value under Constants.adFrequencyKey.
     */
    public static int adFrequency = 2;
    public static float timeScale = 1.0f;

    public static boolean isAdLoadPending;

    /**
     * Placement chosen by the last setRewardPlacement call: one of the reward videos, or the start
     * or middle interstitial picked in navigateToView.
     */
    public static String rewardPlacement = "";

    //ads data
    public static boolean isAdsBlocked = false;
    public static boolean isPromoMode = false;
    /**
     * True when ads are off for any reason, whether purchase, blocked mode or promo mode;
     * isRemoveAdsPurchased below records only the purchase.
     */
    public static boolean isAdsRemoved = false;
    public static boolean isRemoveAdsPurchased = false;
    /**
     * Default that is overwritten by the remote key rateMe.
     */
    public static String rateMeConfig = "5-even";
    /**
     * Written by the bundle worker thread in preloadAssetBundles and read in the runnable it posts
     * to the render thread; reset to null at the start of each preload.
     */
    public static String bundleDownloadResult;
    public static boolean isSoundEnabled = true;
    /**
     * -1 disables the launch part of the interstitial gate; parseInterstitialThreshold sets it
     * from the second number of a value such as 3-2.
     */
    public static int interstitialLaunchThreshold = -1;
    /**
     * View id recorded by navigateToView before any interstitial; onReturnFromAd switches to it
     * once the ad ends.
     */
    public static int pendingViewId = -1;
    public static boolean isResumePending = false;
    /**
     * Zeroed each time setRewardPlacement chooses a placement.
     */
    public static int rewardAdTimer = 0;
    public static boolean isPauseRequested = false;
    public static boolean isHintShown = false;
    public static float scaleLarge = 10000;
    public static float scaleHundred = 100;
    public static float scaleUnit = 1;
    public static boolean isInternetReady = false;
    public static boolean isAdInProgress = false;
    public static boolean isTestBuild = false;
    public static boolean isTestingMode = false;
    public static boolean isStartupPending = false;
    /**
     * -1 means no gate; together with interstitialLaunchThreshold it feeds isInterstitialAllowed.
     */
    public static int interstitialLevelThreshold = -1;
    public static boolean isTutorialDone = false;
    public static boolean isAdDelayed = false;
    /**
     * Set when a rewarded video completes and cleared by transitionToView, so it reports a reward
     * earned since the last requested view change.
     */
    public static boolean isRewardGranted = false;
    public static boolean isLevelSelectDebug = false;
    public static float volumeLevel = 0.2f;

    /**
     * Set when remote config either succeeds or fails, so it marks the fetch as finished rather
     * than its values as applied.
     */
    public static boolean isRemoteConfigLoaded = false;
    /** Store state flags set by InformationCenter when the store offers nothing to buy. */
    public static boolean freeUnlocksEnabled, freeStoreDetected, storeUnverified, iapDisabled, iapButtonsHidden;
    /** Regional pricing: India shop data unless prices are shown in US dollars. */
    public static boolean isIndianRegion = false;
    public static boolean usDollarMode = false;
    /**
     * Detected from the JVM vendor property; an absent property reads as an empty string and so
     * yields false.
     */
    public static boolean isAndroid = System.getProperty("java.vendor", "").contains("Android");
    public static boolean isIOS = false;
    /** Developer shortcuts (level select on start). */
    public static boolean isDevMode = false;
    /** GameGDX skips frames while false. */
    public static boolean isGameReady = true;
    /** Id of the level whose map is loaded; -999 = none. */
    public static int loadedMapId = -999;
    /** Fonts of the quick shop's hint and message texts (set with the other fonts). */
    public static GameFont hintFont;
    public static GameFont messageFont;


    /**
     * Plays a cached rewarded video after checks made in this order. Blocked ads return silently
     * without even storing the listener. Ad-free platforms report success at once without
     * PlayerProfile.grantReward. With no connection, the listener gets onNoInternet. Otherwise the
     * reward is paid later by onRewardedVideoComplete, through the stored listener and
     * rewardReason.
     */
    public static void showRewardedVideoWithListener(String reason, AdEventListener listener, String placement) {
        if (isAdsBlocked) {
            return;
        }
        // Stored before the ad-free and offline checks so those branches can notify this listener;
        // onRewardedVideoComplete uses it later.
        adEventListener = listener;

        if (PlatformService.isAdFreePlatform()) {
            if (adEventListener != null) {
                adEventListener.onRewardSuccess();
            }
            return;
        }

        // isInternetAvailable is false on desktop, so there this branch always ends the call
        // unless the platform is ad-free.
        if (isInternetAvailable() == false) {
            if (adEventListener != null) {
                adEventListener.onNoInternet();
            }
            Debug.log("NO INTERNET SO LISTNER SET TO NULL");
            PlatformService.showMessage("No Internet Connection", "Please Connect to Internet");
            return;
        }


        Game.rewardReason = reason;
        // The analytics call is wrapped so that an exception from it does not stop the ad from
        // being chosen.
        try {
            DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
            dictionaryKeyValue.put("place", "" + placement);
            AnalyticsManager.logEvent("rewarded_ad", dictionaryKeyValue, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // video1 is preferred; whichever slot is used, the other is requested so a second video
        // can be ready next time, and setRewardPlacement also zeroes rewardAdTimer.
        if (AdManager.isAdCached("video1")) {
            Debug.log("//**  Showing video1 for reward = " + reason);
            setRewardPlacement("video1");
            AdManager.requestAd("video2");
        } else if (AdManager.isAdCached("video2")) {
            Debug.log("//** Showing video2");
            setRewardPlacement("video2");
            AdManager.requestAd("video1");
        } else {
            Debug.log("NO VIDEO DOWNLOAD");
            AdManager.requestAd("video1");
            PlatformService.showMessage("No Video", "Sorry No Video Available try after sometime.");
            if (adEventListener != null) {
                adEventListener.onNoVideoAvailable();
            }
        }

    }

    /**
     * Form with no listener, so only rewardReason drives the reward on completion.
     */
    public static void showRewardedVideo(String reason, String placement) {
        showRewardedVideoWithListener(reason, null, placement);
    }

    /**
     * Startup sequence; instance must exist before RemoteConfig.setListener and
     * AdManager.setEventsListener hand it callbacks.
     */
    public static void initializeGame() {
        LowEndDeviceConfigManager.init();

        instance = new Game(); //create instance

        RemoteConfig.setListener(instance);
        String levelLoadMode = Storage.getValue("enableRandomLevels", "false");
        boolean shouldEnableRandomLevels = Boolean.parseBoolean(levelLoadMode);
        // Promo mode drops the font path prefix and blocks ads, a flag that both
        // showRewardedVideoWithListener and initializeManagers check.
        if (isPromoMode) {
            GameFont.fontPathPrefix = "";
            isAdsBlocked = true;
        }


        ListsToDisposeLists.isActive = false;

        Selector.init();

        // Debug state is restored only outside release builds.
        if (!isReleaseBuild) {
            Debug.restoreDebugMode();
        }




        // Fonts load one after another inside a single try, so an IOException leaves the failing
        // font and every later field in the block null, including the hintFont and messageFont
        // aliases.
        try {
            new GameFont("fonts/fonts");
            fontSecondary = new GameFont("fonts/1/fonts");
            fontPrimary = new GameFont("fonts/2/fonts");
            fontTertiary = new GameFont("fonts/3/fonts");
            fontQuaternary = new GameFont("fonts/4/fonts");
            fontLevelClear = new GameFont("fonts/levelClear/fonts");
            new GameFont("fonts/upgrade/fonts");
            fontGolden = new GameFont("fonts/goldenFont/fonts");
            new GameFont("fonts/newGUI/boxGoldenNumber/fonts");
            new GameFont("fonts/newGUI/brownFont/fonts");
            fontGameplay = new GameFont("fonts/newGUI/gameplayFont/fonts");
            fontGoldenNumber = new GameFont("fonts/newGUI/goldenNumber/fonts");
            fontLevel = new GameFont("fonts/newGUI/levelFont/fonts");
            fontRed = new GameFont("fonts/newGUI/redFont/fonts");
            fontWhite = new GameFont("fonts/newGUI/whiteFont/fonts");
            hintFont = fontGolden;
            messageFont = fontGameplay;
        } catch (IOException e) {
            e.printStackTrace();
        }

        //set the debug targets
        Debug.debugFlags = 231;

        // Resets input mapping, the item builder, the GUI asset cache, the time scale and any
        // stale reward listener before the first view is made.
        resetGameState();

        GameManager.currentCanvas = GameStart.createStartView();

        AdManager.setEventsListener(instance);
        AdManager.requestAd("video1");

        // A crash time stored under anrCrashed is reported once: it is removed before logging, and
        // the default na means nothing was stored.
        if (!PlatformService.isAdFreePlatform()) {
            String anr = Utility.getStoredString("anrCrashed", "na");
            if (!anr.equals("na")) {
                Utility.removeStoredValue("anrCrashed");
                DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
                dictionaryKeyValue.put("crash_time", anr);
                AnalyticsManager.logEvent("anrCrashConfirmedFromStorage", dictionaryKeyValue, false);
            }
        }
    }

    public static void unlockAchievement(String achievementID) {
        GPGS.unlockAchievement(achievementID);
    }


    /**
     * Sends value as both the start and the end of the metric; both metric methods do nothing
     * unless PlayerProfile.metricsEnabled is set.
     */
    public static void logGameplayMetric(int customEventID, float value) {
        if (!PlayerProfile.metricsEnabled) {
            return;
        }
        PlatformService.logMetric(value, value, customEventID);
    }

    public static void logTimedMetric(int customEventID, float startTime, float endTime) {
        if (!PlayerProfile.metricsEnabled) {
            return;
        }
        PlatformService.logMetric(startTime, endTime, customEventID);
    }

    //static methods

    public static void logMetricFromStrings(String[] progress) {
        // The first entry, read as a float and multiplied by 1000, becomes the event id. The
        // second entry is the start time, and an optional third entry is the end time. For
        // example, {"1.5","4","9"} logs id 1500 from 4 to 9, and {"1.5","4"} logs 4 to 4. Fewer
        // than two entries, or non-numeric text, throws.
        String levelId = progress[0];
        float startTime = Float.parseFloat(levelId);

        String customEventId = progress[1];
        float endTime = Float.parseFloat(customEventId);

        // The cast truncates toward zero, so any fraction beyond thousandths is dropped.
        int customEventIntId = (int) (startTime * 1000);

        if (progress.length == 3) {
            float endTimeFloat = Float.parseFloat(progress[2]);
            logTimedMetric(customEventIntId, endTime, endTimeFloat);
        } else {
            logTimedMetric(customEventIntId, endTime, endTime);
        }
    }

    /**
     * Clears isRewardGranted and asks the current view to change; currentCanvas must not be null
     * here.
     */
    public static void transitionToView(int GAME_VIEW_ID) {
        isRewardGranted = false;
        GameManager.currentCanvas.requestViewChange(GAME_VIEW_ID);
    }

    /**
     * Builds the view for an id and makes it current; an id with no case leaves currentCanvas as
     * it was, which after navigateToView is null.
     */
    public static void createViewForId(int targetViewId) {
        GameManager.newViewId = targetViewId;
        switch (targetViewId) {

            case 508:
                GameManager.currentCanvas = new ViewMenu();
                break;

            case 505:
                if (Game.isLevelSelectDebug) {
                    GameManager.currentCanvas = new ViewLevelSelectDebug();
                } else {
                    GameManager.currentCanvas = new ViewLevelSelect();
                }
                break;
            // Without a current level the story view is not built, so level select is shown
            // instead.
            case 506:
                if (LevelInfo.getCurrentLevel() == null) {
                    GameManager.currentCanvas = new ViewLevelSelect();
                    break;
                }
                GameManager.currentCanvas = ViewStory.create();
                break;

            case 514:
                ViewSurvival.isActive = true;
                GameManager.currentCanvas = new ViewSurvival();
                break;
            // In promo mode the shop ids 515, 517 and 518 all open ViewShop(519).
            case 515:
                if (isPromoMode) {
                    GameManager.currentCanvas = new ViewShop(519);
                } else {
                    GameManager.currentCanvas = new ViewShop(515);
                }
                break;
            case 517:
                if (isPromoMode) {
                    GameManager.currentCanvas = new ViewShop(519);
                } else {
                    GameManager.currentCanvas = new ViewShop(517);
                }
                break;
            case 518:
                if (isPromoMode) {
                    GameManager.currentCanvas = new ViewShop(519);
                } else {
                    GameManager.currentCanvas = new ViewShop(518);
                }
                break;
            case 519:
                GameManager.currentCanvas = new ViewShop(519);
                break;
            case 500:
                GameManager.currentCanvas = new ViewGameplay();
                break;

            case 502:
                GameManager.currentCanvas = new ViewCredits();
                break;
            case 504:
                GameManager.currentCanvas = new ViewHelp();
                break;

            case 540:
                GameManager.currentCanvas = new ViewTitle();
                break;

            case 516:
                GameManager.currentCanvas = new ViewSplash();
                break;

            case 9999:
                GameManager.currentCanvas = new ViewTest();
                break;
            case 999:
                GameManager.currentCanvas = new ViewDownloader();
                break;
            case 509:
                GameManager.currentCanvas = new ViewCharacterSelect();
                break;
            case 524:
                GameManager.currentCanvas = new ViewGunTry();
                break;
            case 525:
                GameManager.currentCanvas = new ViewOpenCrate();
                break;
            // Ids 526 to 529 share one view class, which receives the id to tell them apart.
            case 526:
            case 527:
            case 528:
            case 529:
                GameManager.currentCanvas = new ViewCrateSelect(targetViewId);
                break;
            case 523:
                GameManager.currentCanvas = new ViewControlsMapping();
                break;
            case 530:
                GameManager.currentCanvas = new HtmlSupportView();
                break;
            case 531:
                GameManager.currentCanvas = new ViewLeaderBoard();
                break;
        }

        // The platform is notified for every id except 516, which builds ViewSplash.
        if (targetViewId != 516) {
            GameGDX.instance.platform.onViewCreated();
        }
    }

    /**
     * Precondition: currentCanvas is not null, since it is deallocated unconditionally. Pending
     * disposal lists are flushed before the old view releases its resources, and currentCanvas
     * stays null until a new view is created.
     */
    public static void navigateToView(final int targetViewId) {
        final GameView previousActivityController = GameManager.currentCanvas;
        GameManager.currentCanvas = null;

        ListsToDisposeLists.disposeAll();
        previousActivityController.deallocate();//release resources

        // Kept for onReturnFromAd: when a placement is chosen below, no view is created here and
        // the switch completes after the ad.
        pendingViewId = targetViewId;

        // When isInterstitialAllowed returns false, all ad checks are skipped and the view is
        // built at once.
        if (!isInterstitialAllowed()) {
            createViewForId(targetViewId);
            return;
        }

        // Leaving gameplay for id 505 prefers the start placement, then middle, and goes straight
        // to the view when ads are removed or neither is cached.
        boolean isViewAdController = previousActivityController instanceof ViewGameplay;
        if (isViewAdController && targetViewId == 505) {
            if (!isAdsRemoved && AdManager.isAdCached("start")) {
                setRewardPlacement("start");
            } else if (!isAdsRemoved && AdManager.isAdCached("middle")) {
                setRewardPlacement("middle");
            } else {
                createViewForId(targetViewId);
            }
        } else if (targetViewId == 500) {
            if (!isAdsRemoved && AdManager.isAdCached("start")) {
                setRewardPlacement("start");
                AdManager.requestAd("middle");
                AdManager.requestAd("end");
            } else if (!isAdsRemoved && !AdManager.isDownloadInProgress("start") && !AdManager.isDownloadInProgress("middle")
                    && !AdManager.isAdCached("middle")) {
                AdManager.requestAd("middle");
                createViewForId(targetViewId);
            } else {
                createViewForId(targetViewId);
            }
        } else {
            createViewForId(targetViewId);
        }
    }

    /**
     * Requests video1 only when neither reward slot holds a video.
     */
    public static void preloadRewardVideo() {
        if (!AdManager.isAdCached("video1") && !AdManager.isAdCached("video2")) {
            AdManager.requestAd("video1");
        }
    }

    /**
     * Interstitials are gated only while both thresholds are set and the current level's number is
     * 1. In that case the level's areaNumber must be at least the level threshold and its mission
     * at least the launch threshold. For example, thresholds 3 and 2 with area 2 give false, while
     * area 3 with mission 2 gives true. Every other case, including a parse exception, returns
     * true.
     */
    public static boolean isInterstitialAllowed() {
        try {
            if (interstitialLaunchThreshold != -1 && interstitialLevelThreshold != -1) {
                Level level = LevelInfo.getCurrentLevel();
                if (level != null && level.getLevelNumber().equalsIgnoreCase("1")) {
                    return level.areaNumber >= interstitialLevelThreshold && Integer.parseInt(level.getMission()) >= interstitialLaunchThreshold;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Runs only when a bundle list is stored and the assets_bundles_extracted file exists. Entries
     * are separated by |, and only the text before each entry's first comma is sent, so
     * maps,3|ui,1 becomes maps.zip|ui.zip.
     */
    public static void preloadAssetBundles() {
        // Cleared so the posted check cannot read a reply from an earlier run.
        bundleDownloadResult = null;
        final String previousBundleList = Storage.getValue("preloaded_assets_bundles", null);
        if (previousBundleList != null && Gdx.files.local("assets_bundles_extracted").exists()) {
            String[] bundles = com.taltavik.gamemanager.Utility.splitRegex(previousBundleList, "\\|");
            String bundleList = "";
            if (bundles.length > 0) {
                for (int i = 0; i < bundles.length; i++) {
                    String[] bundleParts = com.taltavik.gamemanager.Utility.splitRegex(bundles[i], ",");
                    if (i != bundles.length - 1) {
                        bundleList += (bundleParts[0] + ".zip") + "|";
                    } else {
                        bundleList += (bundleParts[0] + ".zip");
                    }
                }

            }
            final String zipList = bundleList;
            // The network request runs on its own thread; only the comparison is posted back to
            // the render thread, where AssetsBundleManager is used.
            Thread bundleLoadThread = new Thread(new Runnable() {
                public void run() {
                    String params = "";
                    // Non-desktop builds send device parameters as a query string; desktop sends
                    // fixed package and version values instead.
                    if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
                        params += (Utility.buildQueryString(Utility.getDeviceParams()));
                    } else {
                        params += "&packageName=com.example.gameapp" + "&appVersion=0";
                    }

                    params += "&bundleName=" + zipList;
                    bundleDownloadResult = PlatformService.sendRequest(AppInitializeConfig.getInstance().getAssetBundleUrl(), params + "&initialize=true");

                    // The stored list is read again after the request, so the names checked
                    // reflect storage at the time the reply arrived.
                    final String bundleListNow = Storage.getValue("preloaded_assets_bundles", null);
                    if (bundleListNow != null && Gdx.files.local("assets_bundles_extracted").exists()) {
                        String[] bundleParts = com.taltavik.gamemanager.Utility.splitLiteral(bundleListNow, "|", new ArrayList<String>());
                        final String[] bundleNames = new String[bundleParts.length];
                        if (bundleParts.length > 0) {
                            for (int i = 0; i < bundleParts.length; i++) {
                                bundleNames[i] = com.taltavik.gamemanager.Utility.splitLiteral(bundleParts[i], ",", new ArrayList<String>())[0];
                            }

                        }
                        Gdx.app.postRunnable(new Runnable() {
                            public void run() {
                                // A null or empty reply, the text null, or Bundle Name not defined
                                // count as no usable answer, and nothing is invalidated.
                                if (bundleDownloadResult == null || bundleDownloadResult.equalsIgnoreCase("Bundle Name not defined") || bundleDownloadResult.equalsIgnoreCase("") || bundleDownloadResult.equalsIgnoreCase("null")) {
                                    return;
                                }
                                bundleDownloadResult = bundleDownloadResult.trim();
                                // The reply is a comma list matched to bundles by position. Each
                                // loaded bundle whose version differs from its entry is
                                // invalidated, and bundles past the end of the list compare with
                                // an empty string. For example, reply 3,1 for maps and ui keeps
                                // maps at version 3 and invalidates ui at version 2.
                                String[] invalidBundles = com.taltavik.gamemanager.Utility.splitRegex(bundleDownloadResult, ",");
                                for (int i = 0; i < bundleNames.length; i++) {
                                    if (AssetsBundleManager.instance.isBundleLoaded(bundleNames[i])) {
                                        String extractedBundleName = i < invalidBundles.length ? invalidBundles[i] : "";
                                        String packedBundleNames = AssetsBundleManager.instance.getBundleVersion(bundleNames[i]);
                                        if (!packedBundleNames.equals(extractedBundleName)) {
                                            AssetsBundleManager.instance.invalidateBundle(bundleNames[i]);
                                        }
                                    }
                                }

                            }
                        });
                    }
                }
            });
            bundleLoadThread.start();
        }
    }

    public static void submitLeaderboardScore(String leaderBoardKey, int score) {
        GPGS.submitScore(leaderBoardKey, score);
    }

    /**
     * Called from initializeGame; clearing adEventListener keeps a reward callback from reaching a
     * listener set before the reset.
     */
    public static void resetGameState() {
        InputToGameMapper.setMappingEnabled(true);
        ItemBuilder.reset();
        GuiViewAssetCacher.load();
        timeScale = 1f;
        adEventListener = null;
    }

    /**
     * Loads persisted data into each manager in sequence, then derives the ad flags.
     * IAPManager.init runs before hasRemoveAds is read below, and GunSlotAndEquip.initialize runs
     * before loadEquipped.
     */
    public static void initializeManagers() {
        // Testing mode is read from storage only in non-release builds, falling back to the
        // current field value.
        if (!isReleaseBuild) {
            String isTestingModeString = Storage.getValue("IsTestingNOB", "" + isTestingMode);
            isTestingMode = Boolean.parseBoolean(isTestingModeString);
        }
        preloadAssetBundles();
        PlatformService.initialize();
        AchievementsStorageClass.loadProgress();
        PlayerRankInfo.load();

        IAPManager.init();
        InformationCenter.load();
        PlayerProfile.initialize();
        InformationCenter.reloadRankedItems();

        GunSlotAndEquip.initialize();
        PlayerProfile.loadData();
        StoreConstants.load();
        PlayerWallet.load();
        ScoreManager.initialize();
        PlayerInventory.load();
        GunSlotAndEquip.loadEquipped();
        StaminaRecharger.load();
        SkillsTracker.load();
        CommonLootCrateBuilder.init();
        RareLootCrateBuilder.init();
        CollisionManager.init();
        LevelInfo.initGameData(1);
        ItemBuilder.initialize();

        // isRemoveAdsPurchased records only the purchase; isAdsRemoved is then forced on for
        // blocked or promo mode as well.
        isAdsRemoved = isRemoveAdsPurchased = IAPManager.hasRemoveAds();
        if (isAdsBlocked || isPromoMode) {
            isAdsRemoved = true;
        }

        // Interstitials are enabled only in release builds without ad removal.
        if (!isAdsRemoved && isReleaseBuild) {
            AdManager.enableInterstitialAds();
        } else {
            AdManager.disableInterstitialAds();
        }
        Debug.print("disable Ads:" + Game.isAdsRemoved, (short) 1);

        // Preloads the start interstitial that navigateToView checks, plus a native ad.
        if (!isAdsRemoved) {
            AdManager.requestAd("start");
            AdManager.requestAd("nativeAd1");

        }

        PlayerDataManager.init();
    }

    /**
     * Clears all four ad-removal flags without calling AdManager, so interstitials stay as they
     * were last enabled or disabled.
     */
    public static void resetAdFlags() {
        isAdsBlocked = false;
        isAdsRemoved = false;
        isPromoMode = false;
        isRemoveAdsPurchased = false;
    }

    /**
     * Desktop always counts as offline, whatever the network state.
     */
    public static boolean isInternetAvailable() {
        if(Gdx.app.getType()==Application.ApplicationType.Desktop) return false;
        return Utility.isNetworkAvailable();
    }

    /**
     * Checks video3 as well as the two slots that showRewardedVideoWithListener uses.
     */
    public static boolean isAnyVideoAvailable() {
        return AdManager.isAdCached("video1") || AdManager.isAdCached("video2") || AdManager.isAdCached("video3");
    }

    /**
     * Posted to the main thread so callers on any thread can trigger the sound.
     */
    public static void playMenuSound() {
        GameGDX.runOnMainThread(new Runnable() {
            public void run() {
                SoundManager.playSoundSimple(157, false);
            }
        });
    }

    /**
     * Turns ads off for the session and closes an open promo view. REMOVE_ADS is written only when
     * no purchase is recorded, and isRemoveAdsPurchased itself stays unchanged.
     */
    public static void removeAds() {
        if (!isRemoveAdsPurchased) {
            Storage.setValue("REMOVE_ADS", "true");
        }
        isAdsRemoved = true;
        AdManager.disableInterstitialAds();
        PromoAdView promoAdView = PromoAdView.instance;
        if (promoAdView != null) {
            promoAdView.close();
        }
    }

    /**
     * Reads level-launch pairs. 3-2 sets level 3 and launch 2; a lone 4 sets only the level and
     * keeps the launch value; -1 turns both off; null or blank changes nothing. Parse errors are
     * printed and leave the fields as already set.
     */
    public static void parseInterstitialThreshold(String thresholdConfig) {
        try {
            if (thresholdConfig != null && thresholdConfig.trim().isEmpty() == false) {
                if (thresholdConfig.trim().equalsIgnoreCase("-1")) {
                    interstitialLevelThreshold = -1;
                    interstitialLaunchThreshold = -1;
                } else {
                    String[] params = thresholdConfig.trim().split("-");
                    interstitialLevelThreshold = Integer.parseInt(params[0].trim());
                    if (params.length > 1) {
                        interstitialLaunchThreshold = Integer.parseInt(params[1].trim());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setRewardPlacement(String place) {
        rewardPlacement = place;
        rewardAdTimer = 0;
    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onRewardedVideoSkipped() {
        Debug.log("//** User Skipped Video");
    }

    /**
     * Completes the view change that navigateToView deferred, using pendingViewId, then clears
     * isAdInProgress.
     */
    @Override
    public void onReturnFromAd() {
        Debug.print("onReturnFromAdEvent ", (short) 1);
        ChangeViewOnThread.changeView(pendingViewId);
        isAdInProgress = false;
    }

    /**
     * When called off the main thread, the method re-posts itself and returns, so the body below
     * runs once, on the render thread.
     */
    @Override
    public void onRewardedVideoComplete() {
        // The ad networks call back on their own threads; the reward changes the screens.
        if (Thread.currentThread().getId() != GameGDX.mainThreadId) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    onRewardedVideoComplete();
                }
            });
            return;
        }
        // The listener is told first, then the flag and the reward for rewardReason follow;
        // clearing the listener afterwards means a second completion cannot notify it again.
        if (adEventListener != null) {
            adEventListener.onRewardSuccess();
        }
        isRewardGranted = true;
        if (rewardReason != null) {
            PlayerProfile.grantReward(rewardReason);
        }
        adEventListener = null;
    }

    @Override
    public void onEventReceived(DictionaryKeyValue keyValue) {

    }

    @Override
    public void onAdShown() {
        Debug.print("onadshown", (short) 1);
    }

    /**
     * Hops to the render thread, in the same way as onRewardedVideoComplete, before changing
     * static settings.
     */
    @Override
    public void onRemoteConfigFetchSuccess() {
        if (Thread.currentThread().getId() != GameGDX.mainThreadId) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    onRemoteConfigFetchSuccess();
                }
            });
            return;
        }
        System.out.println("Remote Config Fetch Success ");
        // Low-end settings are applied in their own try so that a failure there does not block the
        // values below.
        try {
            LowEndDeviceConfigManager.applyRemoteConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // All remaining keys share one try. The first missing or non-numeric value stops the rest,
        // so later fields keep their defaults while earlier ones stay updated, and
        // isRemoteConfigLoaded is still set.
        try {
            String remoteConfigPref = FirebaseRemoteConfigImpl.getString("use_default_pref");
            boolean useDefaultPref = Boolean.parseBoolean(remoteConfigPref);

            // The key Constants.adFrequencyKey feeds adFrequency, while bundleUpdateFrequencyKey
            // feeds AssetsBundleManager.updateFrequency.
            String bundleUpdateFrequency = FirebaseRemoteConfigImpl.getString(Constants.adFrequencyKey);
            adFrequency = Integer.parseInt(bundleUpdateFrequency);

            String bundleUpdateRandom = FirebaseRemoteConfigImpl.getString(Constants.bundleUpdateFrequencyKey);
            AssetsBundleManager.updateFrequency = Integer.parseInt(bundleUpdateRandom);

            LevelInfo.deleteMapsIfNeeded();
            rateMeConfig = FirebaseRemoteConfigImpl.getString("rateMe");

            System.out.println("Remote Config Fetch Success " + FirebaseRemoteConfigImpl.getConfigSummary());

            parseInterstitialThreshold(FirebaseRemoteConfigImpl.getString("interstitialThresh"));

            // Level count and story JSON come from remote config only in release builds; a bad
            // levelInfo JSON is caught on its own and does not stop the later keys.
            if (isReleaseBuild) {
                String levelCountConfig = FirebaseRemoteConfigImpl.getString("TOTAL_LEVEL_COUNT");
                ViewLevelSelect.maxLevels = Integer.parseInt(levelCountConfig);
                try {
                    String levelInfoJson = FirebaseRemoteConfigImpl.getString("levelInfo");
                    if (levelInfoJson != null && !levelInfoJson.equals("")) {
                        JsonReader jsonReader = new JsonReader();
                        LevelInfo.savedStoryJson = jsonReader.parse(levelInfoJson);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            rateMeConfig = FirebaseRemoteConfigImpl.getString("rateMe");

            Player.speedBoost = Float.parseFloat(FirebaseRemoteConfigImpl.getString("QUICK_SHOP_MULTIPLIER"));

            Player.scoreBonus = Integer.parseInt(FirebaseRemoteConfigImpl.getString("COINS_TO_ADD_LEVEL_CLEAR"));

            levelSelectStartLevelCount = Integer.parseInt(FirebaseRemoteConfigImpl.getString("LVL_SELECT_START_LEVEL_COUNT"));

            levelSelectStartLaunchCount = Integer.parseInt(FirebaseRemoteConfigImpl.getString("LVL_SELECT_START_LAUNCH_COUNT"));

            ViewLeaderBoard.maxScoreSentinel = Integer.parseInt(FirebaseRemoteConfigImpl.getString("LEADERBOARD_SHOW_BUTTON_LEVEL_THRESHOLD"));

            ScreenLevelClear.adLevelThreshold = Integer.parseInt(FirebaseRemoteConfigImpl.getString("LEVELCLEAR_SHOW_AD_BUTTON_LEVEL_THRESHOLD"));

            removeAdsLevelClearThreshold = Integer.parseInt(FirebaseRemoteConfigImpl.getString("SHOW_REMOVE_ADS_BUTTON_THRESHOLD_LEVEL_CLEAR"));

            removeAdsLevelSelectThreshold = Integer.parseInt(FirebaseRemoteConfigImpl.getString("SHOW_REMOVE_ADS_BUTTON_THRESHOLD_LEVEL_SELECT"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        isRemoteConfigLoaded = true;
    }

    /**
     * Forwards to the current view; while navigateToView has left currentCanvas null, the event is
     * dropped.
     */
    @Override
    public void onAdDownloaded(String adDownloadId) {
        Debug.log("onAdDownloadEvent(" + adDownloadId + ")");
        GameView gameView = GameManager.currentCanvas;
        if (gameView != null) {
            gameView.onAdDownloaded(adDownloadId);
        }

    }

    @Override
    public void onAdDownloadFailed(String adDownloadId) {
        GameView gameView = GameManager.currentCanvas;
        if (gameView != null) {
            gameView.onAdDownloadFailed(adDownloadId);
        }
        Debug.log("onAdDownloadFailed(" + adDownloadId + ")");

    }

    /**
     * Also posted to the render thread; it marks loading as finished, so the default values stay
     * in effect.
     */
    @Override
    public void onRemoteConfigFetchFailed() {
        if (Thread.currentThread().getId() != GameGDX.mainThreadId) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    onRemoteConfigFetchFailed();
                }
            });
            return;
        }
        isRemoteConfigLoaded = true;
    }


}
