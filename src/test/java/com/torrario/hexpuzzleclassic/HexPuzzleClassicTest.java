/*
 * Robolectric tests that launch HexPuzzleClassic, call its static entry points and check what can
 * be seen afterwards. They look at views in the content frame, started intents, toasts, log lines
 * from the ad and games classes, and calls to a billing binder the test supplies. setUp installs a
 * Play services package and resets the activity's static login fields. Each test calls launch()
 * itself, so anything that must be in place before onCreate, such as an unbindable billing action,
 * a test binder or an inline AsyncTask executor, is set up before launch. Work posted to the main
 * looper runs only when idle() drains it.
 */
package com.torrario.hexpuzzleclassic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.unity3d.ads.UnityAds;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HexPuzzleClassicTest {

    private static final String BILLING_BIND = "com.android.vending.billing.InAppBillingService.BIND";

    private ActivityController<HexPuzzleClassic> controller;
    private HexPuzzleClassic activity;

    @Before
    public void setUp() {
        // GoogleApiAvailability here reports SUCCESS only when this package is installed, so
        // without it sign-in at launch fails; playServicesCheck removes it to get SERVICE_MISSING.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
        // The activity's statics outlive each test's activity.
        HexPuzzleClassic.mGoogleLoginStatus = 0;
        HexPuzzleClassic.mIsAutoLogin = true;
        HexPuzzleClassic.mIsLoginFromLB = false;
    }

    private void launch() {
        // setup() drives create, start, postCreate, resume and visible, so the activity is fully
        // running when a test body starts.
        controller = Robolectric.buildActivity(HexPuzzleClassic.class).setup();
        activity = controller.get();
    }

    private static void idle() {
        // Runs tasks posted to the main looper, such as the COMPLETED finish that UnityAds.show
        // posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        // Pops the oldest started intent, so each call returns the next one in order.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static boolean logged(String tag, String text) {
        // Matches a substring of any message logged under the tag during this test.
        for (LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private AdView banner() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Relies on the content frame holding the game view at index 0 and, at index 1, the
        // RelativeLayout that AdPlugin.showBanner adds, whose only child is the banner. Another
        // view added in between would break the cast.
        return (AdView) ((ViewGroup) content.getChildAt(1)).getChildAt(0);
    }

    @Test
    public void launchShowsTheGameViewBannerAndSplashAd() {
        launch();
        assertTrue(activity.getApplication() instanceof GameApplication);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertEquals(View.VISIBLE, banner().getVisibility());
        // UnityAds.initialize here reports an ad ready at once, so the splash interstitial at
        // launch is expected to reach the adapter's show rather than a load.
        assertTrue(logged("AdPlugin", "interstitial splash"));
        assertTrue(logged("UnityAdapter", "show"));
        assertNotNull(HexPuzzleClassic.mGoogleApiClient);
        assertNotNull(HexPuzzleClassic.mBillingP);
    }

    @Test
    public void signInSignOutAndAutoLogin() {
        launch();
        HexPuzzleClassic.GoogleLogin();
        assertEquals(1, HexPuzzleClassic.GoogleLoginStatus());
        assertTrue(HexPuzzleClassic.GetIsAutoLogin());
        HexPuzzleClassic.GoogleLogin();
        assertEquals("You've already logged in Google Play.", ShadowToast.getTextOfLatestToast());

        // stop is expected to disconnect and restart to reconnect, because auto-login stays on;
        // the second stop/restart pair checks that the reconnect repeats.
        controller.stop();
        assertFalse(HexPuzzleClassic.mGoogleApiClient.isConnected());
        controller.restart();
        assertTrue(HexPuzzleClassic.mGoogleApiClient.isConnected());
        controller.stop().restart();
        assertTrue(HexPuzzleClassic.mGoogleApiClient.isConnected());

        // Logout clears both the login status and the auto-login flag.
        HexPuzzleClassic.GoogleLogout();
        assertEquals(0, HexPuzzleClassic.GoogleLoginStatus());
        assertFalse(HexPuzzleClassic.GetIsAutoLogin());
    }

    @Test
    public void failedConnectionAsksForResolutionThenConnects() {
        launch();
        // A non-null resolution makes hasResolution true, so the activity is expected to start it
        // for result with request code 6001.
        PendingIntent resolution = PendingIntent.getActivity(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        activity.onConnectionFailed(new ConnectionResult(4, resolution));
        assertEquals(6001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // A cancelled resolution turns auto-login off; a later RESULT_OK connects, which happens
        // synchronously in GoogleApiClient.connect here.
        activity.onActivityResult(6001, Activity.RESULT_CANCELED, null);
        assertEquals(0, HexPuzzleClassic.GoogleLoginStatus());
        assertFalse(HexPuzzleClassic.GetIsAutoLogin());
        activity.onActivityResult(6001, Activity.RESULT_OK, null);
        assertEquals(1, HexPuzzleClassic.GoogleLoginStatus());
        assertTrue(HexPuzzleClassic.mGoogleApiClient.isConnected());
    }

    @Test
    public void leaderboardsOpenAfterLoginAndScoresUploadOnlyWhenConnected() {
        launch();
        HexPuzzleClassic.GoogleUploadLB(120, 0);
        assertFalse(logged("Games", "120"));

        HexPuzzleClassic.GoogleLB();
        // getNextStartedActivityForResult pops the request, so the second GoogleLB is checked on
        // its own request code, 5001.
        Intent leaderboards = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", leaderboards.getAction());
        assertFalse(HexPuzzleClassic.mIsLoginFromLB);
        HexPuzzleClassic.GoogleLB();
        assertEquals(5001, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        HexPuzzleClassic.GoogleUploadLB(120, 0);
        // Games.Leaderboards.submitScore here only logs under the Games tag, so the log line is
        // the evidence of an upload.
        assertTrue(logged("Games", "score 120 submitted to placeholder-leaderboard-score"));
    }

    @Test
    public void playServicesCheck() {
        launch();
        assertTrue(HexPuzzleClassic.checkPlayServices());
        // With the package gone, availability reports SERVICE_MISSING. isUserResolvableError
        // treats that code as resolvable, so an error dialog is expected instead of a silent
        // failure.
        shadowOf(activity.getPackageManager()).removePackage("com.google.android.gms");
        assertFalse(HexPuzzleClassic.checkPlayServices());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void rewardedVideoReportsPlayingThenWatchedOrFailed() {
        launch();
        // Trace: initialize marks an ad ready (status 1). The first PlayVideoAD calls
        // UnityAds.show, which clears readiness and reports a start, giving play status 0 and
        // video status 0. The second PlayVideoAD finds no ad ready and gives play status 2. idle()
        // delivers the posted COMPLETED finish, giving 1. An ERROR finish fired through the public
        // listener gives 2.
        assertEquals(1, HexPuzzleClassic.GetVideoADStatus());
        HexPuzzleClassic.PlayVideoAD();
        assertEquals(0, HexPuzzleClassic.GetVideoADPlayStatus());
        assertEquals(0, HexPuzzleClassic.GetVideoADStatus());
        HexPuzzleClassic.PlayVideoAD();  // none ready while one plays
        assertEquals(2, HexPuzzleClassic.GetVideoADPlayStatus());
        idle();
        assertEquals(1, HexPuzzleClassic.GetVideoADPlayStatus());
        UnityAds.listener.onUnityAdsFinish("video", UnityAds.FinishState.ERROR);
        assertEquals(2, HexPuzzleClassic.GetVideoADPlayStatus());
    }

    @Test
    public void interstitialPagesShowThroughTheAdapter() {
        launch();
        assertEquals("pause", HexPuzzleClassic.GetInterstitialPage(0));
        assertEquals("win", HexPuzzleClassic.GetInterstitialPage(1));
        assertEquals("lose", HexPuzzleClassic.GetInterstitialPage(2));
        // An index past the three named pages is expected to give "win".
        assertEquals("win", HexPuzzleClassic.GetInterstitialPage(7));
        HexPuzzleClassic.GoogleShowInterstitial(2);
        assertTrue(logged("AdPlugin", "interstitial lose"));
        // The interstitial takes the one ready ad from the adapter that rewarded video shares, so
        // the video status drops to 0.
        assertEquals(0, HexPuzzleClassic.GetVideoADStatus());
    }

    @Test
    public void bannerShowsAtTheBottomAndHides() {
        launch();
        int[] rules = ((RelativeLayout.LayoutParams) banner().getLayoutParams()).getRules();
        // getRules is indexed by rule verb, and TRUE marks a set rule, so the activity must pass
        // these two rules to setBannerPos before the banner is first shown.
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_IN_PARENT]);
        HexPuzzleClassic.GoogleRemoveBanner();
        assertEquals(View.GONE, banner().getVisibility());
        HexPuzzleClassic.GoogleShowBanner();
        assertEquals(View.VISIBLE, banner().getVisibility());
    }

    @Test
    public void billingUnavailableReportsFailure() {
        // Makes bindService fail for the billing action. It is set before launch because the
        // binding is expected during startup.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(BILLING_BIND);
        launch();
        HexPuzzleClassic.DoBilling("coins", 0.99, "Coins");
        assertEquals(2, HexPuzzleClassic.GetBillingStatus());
        assertEquals("In-app billing service is unavailable, please upgrade Android Market/Play to new version.",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void purchaseIsConsumedAndBillingErrorFails() throws Exception {
        List<String> consumed = new ArrayList<>();
        // Any bind is answered with the TestBilling binder, which records the tokens of consumed
        // purchases in the list.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "Billing"), new TestBilling(consumed));
        // Runs AsyncTasks inline, and idle() then delivers the service connection, so billing is
        // set up before the first DoBilling.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        launch();
        idle();

        HexPuzzleClassic.DoBilling("android.test.purchased", 0.99, "Test");
        // Status 0 while the purchase waits for its activity result.
        assertEquals(0, HexPuzzleClassic.GetBillingStatus());
        Intent result = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA",
                "{\"productId\":\"android.test.purchased\",\"purchaseToken\":\"token-1\"}");
        // 32459 is the request code the purchase result is expected to come back on. Response code
        // 0 with purchase data gives status 1 and consumes "token-1".
        activity.onActivityResult(32459, Activity.RESULT_OK, result);
        assertEquals(1, HexPuzzleClassic.GetBillingStatus());
        assertEquals("token-1", consumed.get(0));

        HexPuzzleClassic.DoBilling("android.test.purchased", 0.99, "Test");
        // A cancelled result with RESPONSE_CODE 1 gives status 2.
        activity.onActivityResult(32459, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        assertEquals(2, HexPuzzleClassic.GetBillingStatus());
    }

    @Test
    public void analyticsEventIsPrintedAndSent() {
        launch();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped to capture printed text and is restored in finally, so later tests
        // print normally even if the call throws.
        System.setOut(new PrintStream(printed));
        try {
            HexPuzzleClassic.umengOnEventValue("level_end", "level", "12", 340);
        } finally {
            System.setOut(out);
        }
        // Each argument is expected on its own line, in call order.
        assertTrue(printed.toString().contains("level_end\nlevel\n12\n340\n"));
    }

    @Test
    public void shareStartsAChooserWithTheAppName() {
        launch();
        HexPuzzleClassic.GoogleShare();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hex Puzzle Classic"));
    }

    @Test
    public void rateOpensTheGamesStorePage() {
        launch();
        HexPuzzleClassic.GoogleLike();
        assertEquals("market://details?id=com.torrario.hexpuzzleclassic", nextStarted().getDataString());
    }

    @Test
    public void moreGamesOpensThePublishersStorePage() {
        launch();
        HexPuzzleClassic.GoogleShowMoreGame();
        assertEquals("market://search?q=pub:Torrario", nextStarted().getDataString());
    }

    @Test
    public void quitViewOpensClosesAndQuits() {
        launch();
        // Back toggles the quit view: the first press closes it, and the next press, with the view
        // hidden, is expected to open it again. Cancel hides it, and OK finishes the activity.
        HexPuzzleClassic.GoogleExitGame();
        View ok = activity.findViewById(com.telmeren.ad.R.id.btn_ok);
        assertTrue(ok.isShown());
        activity.onBackPressed();
        assertFalse(ok.isShown());
        activity.onBackPressed();
        assertTrue(ok.isShown());
        activity.findViewById(com.telmeren.ad.R.id.btn_cancel).performClick();
        assertFalse(ok.isShown());
        HexPuzzleClassic.GoogleExitGame();
        ok.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openUrlStartsAViewIntent() {
        launch();
        HexPuzzleClassic.GoogleOpenUrl("https://example.com/help");
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/help", view.getDataString());
    }

    @Test
    public void postMsgShowsAToast() {
        launch();
        HexPuzzleClassic.PostMsg("Level cleared");
        assertEquals("Level cleared", ShadowToast.getTextOfLatestToast());
    }

    /** The Play Store's billing service as the test's own binder: every call succeeds. */
    private static class TestBilling extends IInAppBillingService.Stub {
        private final List<String> consumed;

        TestBilling(List<String> consumed) {
            this.consumed = consumed;
        }

        /**
         * A response code of 0 is the billing API's OK, so every call reports success.
         */
        public int isBillingSupported(int v, String p, String t) { return 0; }
        public Bundle getSkuDetails(int v, String p, String t, Bundle s) { return new Bundle(); }
        public Bundle getBuyIntent(int v, String p, String sku, String t, String payload) {
            Bundle b = new Bundle();
            // Gives the activity a PendingIntent under BUY_INTENT to launch for the purchase.
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent(), PendingIntent.FLAG_IMMUTABLE));
            return b;
        }
        public Bundle getPurchases(int v, String p, String t, String token) { return new Bundle(); }
        /**
         * Records the token so the test can check which purchase was consumed.
         */
        public int consumePurchase(int v, String p, String token) { consumed.add(token); return 0; }
        public int stub(int v, String p, String t) { return 0; }
        /**
         * These calls get null here, which the tests above do not exercise.
         */
        public Bundle getBuyIntentToReplaceSkus(int v, String p, List<String> o, String s, String t, String d) { return null; }
        public Bundle getBuyIntentExtraParams(int v, String p, String s, String t, String d, Bundle e) { return null; }
        public Bundle getPurchaseHistory(int v, String p, String t, String c, Bundle e) { return null; }
        public int isBillingSupportedExtraParams(int v, String p, String t, Bundle e) { return 0; }
    }
}
