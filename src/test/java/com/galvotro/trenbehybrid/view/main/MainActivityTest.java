/*
 * Robolectric tests for the main screen. Each test builds MainActivity through its lifecycle and
 * drives it through the shadow WebView, shadow activity, logs and toasts. Together they fix how
 * the activity wires the shown helpers: the bridge and clients installed at launch, back handling,
 * deep links, push sync, permission requests, image saving, file choosing, Google sign-in,
 * reconnects, user ids and cleanup. DeepLinkStore.pendingUrl, the Appboy user and the saved
 * preferences outlive a single activity, so a relaunch within a test sees what the earlier launch
 * left.
 */
package com.galvotro.trenbehybrid.view.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.*;
import android.content.Intent;
import android.net.Uri;
import android.os.*;
import android.webkit.*;

import androidx.emoji2.text.Prefs;
import androidx.fragment.app.DialogFragment;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.appboy.Appboy;
import com.appboy.enums.NotificationSubscriptionType;
import com.appsflyer.AppsFlyerProperties;
import com.galvotro.trenbehybrid.R;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import java.util.concurrent.TimeUnit;

import adapter.ListenerAdapter;
import component.MainWebViewClient;
import deeplink.DeepLinkStore;
import mainscreen.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static final String HOME = "https://www.shop.example/";

    static ActivityController<MainActivity> launch(Intent intent) {
        // setup runs create, start, postCreate, resume and visible, so launch returns a resumed,
        // visible activity.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    static ShadowWebView web(MainActivity a) {
        return shadowOf(a.webView);
    }

    static boolean logged(String text) {
        // Matches any message logged under the Logger tag that contains the text.
        return ShadowLog.getLogsForTag("Galvotro").stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void launchLoadsShopWithBridgeAndClients() {
        var web = web(launch(null).get());
        // A fresh launch with no intent loads the shop home first.
        assertEquals(HOME, web.getLastLoadedUrl());
        assertTrue(web.getJavascriptInterface("GalvotroApp") instanceof AppJsBridge);
        assertTrue(web.getWebViewClient() instanceof MainWebViewClient);
        assertTrue(web.getWebChromeClient() instanceof MainWebChromeClient);
    }

    @Test
    public void backClosesWindowThenGoesBackThenExitsOnDoublePress() {
        var a = launch(null).get();
        Message msg = Message.obtain(new Handler(Looper.getMainLooper()));
        // onCreateWindow fills a WebViewTransport from this message, so the test opens a pop-up
        // the way window.open would.
        msg.obj = a.webView.new WebViewTransport();
        web(a).getWebChromeClient().onCreateWindow(a.webView, false, true, msg);
        // While a pop-up is open, the first back press closes it instead of navigating.
        a.onBackPressed();
        assertFalse(a.subViewDialog.isShowing());
        web(a).pushEntryToHistory(HOME);
        web(a).pushEntryToHistory(HOME + "cart");
        // With history available, back goes back once in the WebView instead of leaving the
        // screen.
        a.onBackPressed();
        assertEquals(1, web(a).getGoBackInvocations());
        web(a).setCanGoBack(false);
        // With no history, the first press only shows the toast and a second press within 2000 ms
        // finishes; idleMainLooper lets the back-press stream deliver each result.
        a.onBackPressed();
        idleMainLooper();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("한 번 더"));
        assertFalse(a.isFinishing());
        a.onBackPressed();
        idleMainLooper();
        assertTrue(a.isFinishing());
    }

    @Test
    public void deepLinksOpenShopPagesElseHome() {
        // A pending AppsFlyer link takes priority over the intent's target_url at launch and is
        // cleared once used.
        DeepLinkStore.pendingUrl = HOME + "event";
        var c = launch(new Intent().putExtra("target_url", HOME + "push"));
        var a = c.get();
        assertEquals(HOME + "event", web(a).getLastLoadedUrl());
        assertNull(DeepLinkStore.pendingUrl);
        // Whichever started intent has a component is fed back through onNewIntent, and its
        // target_url must then be loaded.
        Intent push = shadowOf(a).getNextStartedActivity();
        c.newIntent(push.getComponent() != null ? push : shadowOf(a).getNextStartedActivity()); // 권한 요청 다음
        assertEquals(HOME + "push", web(a).getLastLoadedUrl());
        // An AF_DEEPLINK_TAG extra on a new intent is opened too.
        c.newIntent(new Intent().putExtra("AF_DEEPLINK_TAG", HOME + "af"));
        assertEquals(HOME + "af", web(a).getLastLoadedUrl());
        // A KEY_DATA_URL outside the shop is not opened; the home page is loaded instead.
        c.newIntent(new Intent().putExtra("KEY_DATA_URL", "https://evil.example/"));
        assertEquals(HOME, web(a).getLastLoadedUrl());
    }

    @Test
    public void dynamicLinkOpensLinkAndFailureIsLogged() throws Exception {
        var c = launch(null);
        c.newIntent(new Intent());
        // An empty new intent starts a dynamic-link lookup; the loop polls up to 50 times at 100
        // ms for the failure log written by FailureListener.
        for (int i = 0; i < 50 && !logged("getDynamicLink"); i++) {
            Thread.sleep(100);
            idleMainLooper();
        }
        assertTrue(logged("getDynamicLink"));
        // Success is checked directly through ListenerAdapter and MainCallback kind 0, with an
        // anonymous PendingDynamicLinkData carrying the link.
        new ListenerAdapter(4, new MainCallback(c.get(), 0)).onSuccess(new PendingDynamicLinkData(HOME + "sale", 0, 0L, null) {});
        assertEquals(HOME + "sale", web(c.get()).getLastLoadedUrl());
    }

    @Test
    public void pushOptInOnceAndDeviceSwitchSynced() {
        var c = launch(null);
        var user = Appboy.getInstance(c.get()).getCurrentUser();
        // The first launch opts the user in to push.
        assertEquals(NotificationSubscriptionType.OPTED_IN, user.pushSubscriptionType);
        // After the type is cleared, a second launch leaves it null, so the opt-in happens only
        // once.
        user.pushSubscriptionType = null;
        launch(null);
        assertNull(user.pushSubscriptionType);
        // With device notifications off, resuming writes false to both Appboy attributes, to
        // PREF_DEVICE_ALRAM_STATE and to the page's response function.
        shadowOf(c.get().getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        c.pause().resume();
        assertEquals(false, user.customAttributes.get("device_subscribe"));
        assertEquals(false, user.customAttributes.get("device_subscribe_v1"));
        // The default true would come back if the key were absent, so false proves the resume
        // wrote the value.
        assertEquals(false, new Prefs(c.get(), 2).get(true, "PREF_DEVICE_ALRAM_STATE"));
        assertTrue(web(c.get()).getLastEvaluatedJavascript().contains("Response(false)"));
    }

    @Test
    public void permissionsAskedOnceAndAnswersKept() {
        var a = launch(null).get();
        idleMainLooper();
        // The first launch stores PREF_FIRST_INSTALL as false, makes a permission request with
        // code 2026 and shows the guide fragment.
        assertEquals(false, new Prefs(a, 2).get(true, "PREF_FIRST_INSTALL"));
        assertEquals(2026, shadowOf(a).getLastRequestedPermission().requestCode);
        var guide = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("permissionfragment");
        ((AlertDialog) guide.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        // OK in the guide issues PermissionFragment's 2023 request.
        assertEquals(2023, shadowOf(a).getLastRequestedPermission().requestCode);
        // One entry of 0, which is PERMISSION_GRANTED, is answered with empty permission names.
        int[] granted = {0};
        a.onRequestPermissionsResult(2023, new String[0], granted);
        a.onRequestPermissionsResult(2026, new String[0], granted);
        // The stored alarm state is set to false first, so the true read afterwards shows that the
        // granted 2025 answer rewrote it.
        new Prefs(a, 2).put(false, "PREF_DEVICE_ALRAM_STATE");
        a.onRequestPermissionsResult(2025, new String[0], granted);
        assertEquals(true, new Prefs(a, 2).get(false, "PREF_DEVICE_ALRAM_STATE"));

        // A second launch, with PREF_FIRST_INSTALL already false, shows no guide and requests no
        // permission.
        var again = launch(null).get();
        idleMainLooper();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("permissionfragment"));
        assertNull(shadowOf(again).getLastRequestedPermission());
    }

    @Test
    public void imageMenuSavesImageElseTellsFailure() {
        var a = launch(null).get();
        var dm = a.getSystemService(DownloadManager.class);
        // The http image is queued, while the data: image makes the request throw, so only one
        // download is counted and the last toast is the failure text.
        for (String url : new String[]{HOME + "a.png", "data:image/png;base64,AA=="}) {
            var menu = new ContextMenuBuilder(a);
            web(a).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url));
            a.onCreateContextMenu(menu, a.webView, null);
            // Clicks the item with id 666 that onCreateContextMenu adds, as a user would.
            menu.performIdentifierAction(666, 0);
        }
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals(Uri.parse(HOME + "a.png"), shadowOf(shadowOf(dm).getRequest(0)).getUri());
        assertEquals(a.getString(R.string.error_context_menu_save_img_2), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fileChooserAnswersPageOrNullOnCancel() {
        var a = launch(null).get();
        var got = new java.util.ArrayList<Uri[]>();
        var file = new Intent().setData(Uri.parse("content://f/1"));
        // Four rounds: OK with a file, cancel with a file, OK with no intent, and OK with an
        // intent without data; only the first reaches the page as a one-element array, and the
        // other three give null.
        Intent[] results = {file, file, null, new Intent()};
        for (int i = 0; i < 4; i++) {
            web(a).getWebChromeClient().onShowFileChooser(a.webView, got::add, null);
            var picker = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(2001, picker.requestCode);
            shadowOf(a).receiveResult(picker.intent, i == 1 ? Activity.RESULT_CANCELED : Activity.RESULT_OK, results[i]);
        }
        assertArrayEquals(new Uri[]{Uri.parse("content://f/1")}, got.get(0));
        assertEquals(java.util.Arrays.asList(null, null, null), got.subList(1, 4));
    }

    @Test
    public void googleSignInFromPageSendsAccountElseTellsNoAccount() {
        var a = launch(null).get();
        ((AppJsBridge) web(a).getJavascriptInterface("GalvotroApp")).signInGoogle();
        var signIn = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(2002, signIn.requestCode);
        var account = GoogleSignInAccount.fromAccount(new Account("me@example.com", "com.google"));
        shadowOf(a).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        // The account email reaches the page through the evaluated onGoogleSignIn script.
        assertTrue(web(a).getLastEvaluatedJavascript().contains("me@example.com"));
        shadowOf(a).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        // A cancelled result with no data shows the no-account toast instead.
        assertEquals(a.getString(R.string.desc_cannot_find_google_account), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedPageReloadsOneSecondLater() {
        var a = launch(null).get();
        // The error comes from the cart page: at 999 ms the last load is still home, and at 1000
        // ms it is the cart URL, so the reload waits a full second.
        web(a).getWebViewClient().onReceivedError(a.webView, -2, "offline", HOME + "cart");
        idleMainLooper(999, TimeUnit.MILLISECONDS);
        assertEquals(HOME, web(a).getLastLoadedUrl());
        idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(HOME + "cart", web(a).getLastLoadedUrl());
    }

    @Test
    public void pageUserSetsAppsFlyerUserIdUnlessBlank() throws Exception {
        var bridge = (AppJsBridge) web(launch(null).get()).getJavascriptInterface("GalvotroApp");
        bridge.setUserInfo("{\"galvotro_user_id\":\"u1\"}");
        bridge.setUserInfo("{\"galvotro_user_id\":\" \"}");
        // The blank id sent after u1 leaves u1 as the AppsFlyer AppUserId.
        assertEquals("u1", AppsFlyerProperties.getInstance().getString("AppUserId"));
    }

    @Test
    public void pageAlertShowsDialogAndLifecycleCleansUp() {
        var c = launch(null);
        var a = c.get();
        web(a).getWebChromeClient().onJsAlert(a.webView, HOME, "hi", new JsResult(result -> {}));
        // The alert dialog is kept on the activity, which is what lets destroy dismiss it.
        assertTrue(a.customDialog.isShowing());
        c.pause();
        // Pausing the activity pauses the WebView; stop and destroy then dismiss the dialog and
        // dispose the back-press subscription.
        assertTrue(web(a).wasOnPauseCalled());
        c.stop().destroy();
        assertFalse(a.customDialog.isShowing());
        assertTrue(a.backPressDisposable.isDisposed());
    }
}
