/*
 * Hosts the app's shop website in a full-screen WebView and wires that page to native features.
 * onCreate configures the WebView, attaches a JavaScript bridge, loads the home page and then runs
 * one-time setup steps. Those steps cover push opt-in, the notification, runtime and location
 * permission prompts, and a back-press stream. URLs from deep links, notification extras and
 * dynamic links are routed into the same WebView by onCreate and onNewIntent. Results from the
 * file chooser (2001), Google sign-in (2002) and permission requests (2023, 2025, 2026) come back
 * through the activity callbacks. The notification toggle state is kept in preferences so it is
 * synced only when it changes.
 */
package com.galvotro.trenbehybrid.view.main;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.emoji2.text.Prefs;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.appboy.enums.NotificationSubscriptionType;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.galvotro.trenbehybrid.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.LinkedHashMap;

import kotlin.text.StringsKt;

import adapter.ListenerAdapter;
import component.CustomDialog;
import component.MainWebViewClient;
import databinding.ActivityMainBinding;
import deeplink.DeepLinkStore;
import listener.FailureListener;
import log.Logger;
import mainscreen.AppJsBridge;
import mainscreen.BackPressFunctions;
import mainscreen.ConsumerAdapter;
import mainscreen.FunctionAdapter;
import mainscreen.ImageSaveMenuListener;
import mainscreen.MainCallback;
import mainscreen.MainViewModel;
import mainscreen.MainWebChromeClient;
import mainscreen.PermissionFragment;
import permission.PermissionUtil;
import push.PushSubscriptionHelper;
import user.PushUser;

/**
 * Holds shared state that other classes reach through public fields, such as the WebView, the
 * pending file callback and the sub-dialog.
 */
public final class MainActivity extends AppCompatActivity {

    public WebView webView;
    /**
     * Pending file-chooser callback, completed exactly once in the 2001 branch of onActivityResult
     * and then cleared.
     */
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * One bridge instance, registered with the WebView in onCreate; other methods create separate
     * instances only to send responses.
     */
    public final AppJsBridge jsBridge = new AppJsBridge(this, this);

    public MainViewModel viewModel;
    public CustomDialog customDialog;
    public FirebaseAnalytics firebaseAnalytics;

    public GoogleSignInClient googleSignInClient;

    /**
     * 뒤로가기 버튼 연속 클릭 감지용 BehaviorSubject
     */
    public final BehaviorSubject<Long> backPressSubject = BehaviorSubject.createDefault(0L);

    /**
     * Preference store shared by the push opt-in flag and the onResume log; other methods open
     * their own Prefs with the same mode 2.
     */
    public final Prefs prefs = new Prefs(this, 2);

    /**
     * 뒤로가기 시 먼저 닫을 하위 다이얼로그
     */
    public Dialog subViewDialog;

    /**
     * 뒤로가기 버튼 연속 클릭 처리 감지용 Disposable
     */
    public Disposable backPressDisposable;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The ViewModel must exist before the WebViewClient is built, because the client receives
        // it as a constructor argument.
        super.onCreate(savedInstanceState);

        // ViewModel 먼저 생성 (WebViewClient 가 사용)
        viewModel = new ViewModelProvider(this).get(MainViewModel.class);

        // ViewModel binding + root 설정
        ActivityMainBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_main);
        // Lets data-bound layout expressions observe LiveData for as long as this activity is
        // alive.
        binding.setLifecycleOwner(this);

        // WebView
        webView = binding.wvWebView;

        // Firebase 1회 세팅
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // AppsFlyer 푸시 데이터 전달
        AppsFlyerLib.getInstance().sendPushNotificationData(this);

        // WebView 설정
        WebSettings webSettings = webView.getSettings();
        // File and content access stay off, so only network pages and the bridge are reachable
        // from page scripts.
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowContentAccess(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        // Fixing text zoom at 100 keeps the page layout independent of the system font-size
        // setting.
        webSettings.setTextZoom(100);
        // The appended suffix lets the page detect that it is running inside the app.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " ShopApp/1.3.95 (Android)");
        webSettings.setGeolocationEnabled(true);

        // Registering the WebView makes long presses call onCreateContextMenu, which offers image
        // saving.
        registerForContextMenu(webView);
        WebView.setWebContentsDebuggingEnabled(true);

        // Exposes the bridge methods to page JavaScript as a global object under this name.
        webView.addJavascriptInterface(jsBridge, "GalvotroApp");

        // WebView 시작
        webView.setWebViewClient(new MainWebViewClient(this, viewModel));
        webView.setWebChromeClient(new MainWebChromeClient(this, 1));
        // The home page loads first; a pending deep link or target URL below can replace it right
        // away.
        webView.loadUrl("https://www.shop.example/");

        /* Build a GoogleSignInClient with the options specified by gso. */
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // The client is kept for the sign-in flow whose result returns as request 2002.
        googleSignInClient = GoogleSignIn.getClient(this, options);

        /**
         * 뒤로가기 버튼 연속 클릭 처리
         */
        this.backPressDisposable = backPressSubject
                .buffer(2, 1) // 연속된 두 이벤트씩 묶어서 전달 (buffer)
                .map(new FunctionAdapter(0, BackPressFunctions.PRESS_INTERVAL))
                .map(new FunctionAdapter(1, BackPressFunctions.IS_DOUBLE_PRESS))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ConsumerAdapter(0, new MainCallback(this, 1)));

        /**
         * 브레이즈 푸시 수신 동의 초기 설정
         */
        boolean braze_subscribe_config_v1 = (Boolean) this.prefs.get(false, "braze_subscribe_config_v1");
        // The opt-in runs only while the stored flag reads false, and the flag is written true
        // right after, so later launches skip it.
        if (!braze_subscribe_config_v1) {
            PushSubscriptionHelper.initialize(this);
            PushUser user = PushSubscriptionHelper.getCurrentUser(this);
            if (user != null) {
                user.setPushNotificationSubscriptionType(NotificationSubscriptionType.OPTED_IN);
            }
        }
        // Written outside the if, so the flag is set even when no push user exists yet.
        this.prefs.put(true, "braze_subscribe_config_v1");

        // 대기 중인 딥링크가 있으면 해당 페이지로 이동
        if (DeepLinkStore.pendingUrl != null) {
            // Loading here supersedes the home page request, and the store is cleared so the same
            // link is not opened again.
            webView.loadUrl(DeepLinkStore.pendingUrl);
        }
        DeepLinkStore.pendingUrl = null;

        Bundle extra = getIntent().getExtras();
        String url = null;
        if (extra != null) {
            url = extra.getString("target_url");
        }
        // A target_url extra relaunches this activity with CLEAR_TOP and SINGLE_TOP, so it reaches
        // the KEY_DATA_URL branch of onNewIntent, where a non-shop URL is replaced by the home
        // page.
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("KEY_DATA_URL", url);
        if (url != null) startActivity(intent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            boolean PREF_FIRST_INSTALL = (Boolean) new Prefs(this, 2).get(true, "PREF_FIRST_INSTALL");
            // Notification permission exists as a runtime permission only from API 33, and this
            // flag limits the request to the first launch.
            if (PREF_FIRST_INSTALL) {
                try {
                    Thread.sleep(300L);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                PermissionUtil.requestNotificationPermission(this);
                new Prefs(this, 2).put(false, "PREF_FIRST_INSTALL");
            }
        }

        // 권한 상태에 따라서 토글 처리
        boolean isDeviceAlarmOn = NotificationManagerCompat.from(this).areNotificationsEnabled();
        // Syncs the stored notification state with the system setting; the sync happens only when
        // the two differ.
        updateDeviceAlarmState(isDeviceAlarmOn);

        // 권한 없는 경우
        if (!PermissionUtil.hasRequiredPermissions(this) && !(Boolean) new Prefs(this, 2).get(false, "PREF_KEY_PERMISSION")) {
            // permission dialog fragment로 띄우기
            PermissionFragment permissionDialog = new PermissionFragment();
            FragmentManager parentFragmentManager = getSupportFragmentManager();
            permissionDialog.show(parentFragmentManager, "permissionfragment");
        }

        // 위치 정보 권한 허용하지 않은 경우
        // 프로세스 1회만 띄울 수 있도록 구분 값 관리
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED && !(Boolean) new Prefs(this, 2).get(false, "PREF_GEOLOCATION_PERMISSION_STATE")) {
            // Request code 2026 is matched in onRequestPermissionsResult, which records that the
            // prompt was answered so it is not shown again.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2026);
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Precedence is a pending deep link first, then intent extras, then a dynamic link. An
        // intent that carries any extras never reaches the dynamic-link lookup.
        if (DeepLinkStore.pendingUrl != null) {
            webView.loadUrl(DeepLinkStore.pendingUrl);
            DeepLinkStore.pendingUrl = null;
        } else if (intent != null && intent.getExtras() != null) {
            String deepLinkPath;
            Bundle bundle = intent.getExtras();

            String dataUrl = bundle.getString("KEY_DATA_URL");
            if (dataUrl != null) {
                // URLs from extras are loaded only when they use https on the exact shop host;
                // anything else falls back to the home page.
                if (!isShopUrl(dataUrl)) {
                    dataUrl = "https://www.shop.example/";
                }
                webView.loadUrl(dataUrl);
            } else {
                // AppsFlyer 딥링크 처리
                deepLinkPath = bundle.getString("AF_DEEPLINK_TAG");
                if (deepLinkPath != null) {
                    if (!isShopUrl(deepLinkPath)) {
                        deepLinkPath = "https://www.shop.example/";
                    }
                    webView.loadUrl(deepLinkPath);
                }
            }
        } else if (intent != null) {
            // Dynamic-Link 딥링크 처리
            Task<PendingDynamicLinkData> dynamicLinkTask = FirebaseDynamicLinks.getInstance().getDynamicLink(intent);
            // Both listeners are bound to this activity, so they are removed when it stops and do
            // not fire after it is gone.
            dynamicLinkTask.addOnSuccessListener(this, new ListenerAdapter(4, new MainCallback(this, 0)));
            dynamicLinkTask.addOnFailureListener(this, new FailureListener(4));
        }
    }

    /**
     * Back presses are handled in order: close the sub-dialog, step back in web history, and only
     * at the start of history feed the double-press stream.
     */
    @Override
    public final void onBackPressed() {

        // 하위 다이얼로그가 떠 있으면 먼저 닫는다
        if (this.subViewDialog != null && this.subViewDialog.isShowing()) {
            this.subViewDialog.dismiss();
            return;
        }

        // 다음 history가 있다면 webview.goBack 발생
        if (webView.canGoBack()) {
            // get the webview's url history
            WebBackForwardList mList = webView.copyBackForwardList();
            mList.getItemAtIndex(mList.getCurrentIndex() - 1).getUrl();
            webView.goBack();
        } else {
            // Only presses with no web history left reach the stream, so stepping back through
            // pages never counts toward a double press.
            this.backPressSubject.onNext(System.currentTimeMillis());
        }
    }

    /**
     * 이미지를 길게 누르면 저장 메뉴를 띄운다
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        try {
            // The hit test describes the element under the long press; for image types getExtra is
            // the image source URL, used here as the header.
            WebView.HitTestResult result = this.webView.getHitTestResult();
            ImageSaveMenuListener saveListener = new ImageSaveMenuListener(this, result);
            // Only plain images and linked images get the save item; other elements open an empty
            // menu.
            if (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                if (menu != null) {
                    menu.setHeaderTitle(result.getExtra());
                }
                if (menu != null) {
                    MenuItem saveItem = menu.add(0, 666, 0, "이미지 저장하기");
                    if (saveItem != null) {
                        saveItem.setOnMenuItemClickListener(saveListener);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while building the menu becomes a short toast instead of a crash.
            Toast.makeText(this, getString(R.string.error_context_menu_save_img_2), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onDestroy() {

        // 종료 전에 열려 있는 다이얼로그를 닫는다
        if (this.customDialog != null && this.customDialog.isShowing()) {
            this.customDialog.dismiss();
        }
        super.onDestroy();
        try {
            // Disposing stops the back-press stream from calling MainCallback on a destroyed
            // activity; the catch also covers a disposable that was never assigned because
            // onCreate failed early.
            this.backPressDisposable.dispose();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Notification settings may change while the app is in the background, so they are read
        // again on every resume and reported to the page.
        boolean isDeviceAlarmOn = NotificationManagerCompat.from(this).areNotificationsEnabled();
        updateDeviceAlarmState(isDeviceAlarmOn);
        new AppJsBridge(this, this).onGetIsDeviceAlertEnabledResponse(isDeviceAlarmOn);

        Logger.info(StringsKt.trimIndent("\n" +
                "            onResume : push agree date : " + this.prefs.get("", "PREF_MARKETING_PUSH_AGREE_DATE") + "\n" +
                "        "));

        // resume webview
        this.webView.onResume();
        // resumeTimers and pauseTimers act on every WebView in the process, so they are paired
        // with this activity's resume and pause.
        this.webView.resumeTimers();
    }

    @Override
    public final void onPause() {
        this.webView.onPause();
        this.webView.pauseTimers();
        super.onPause();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 2001 is the file chooser: the callback always receives either one Uri or null,
        // and null tells the WebView the pick was cancelled.
        if (requestCode == 2001) {
            ValueCallback<Uri[]> currentFilePathCallback = this.filePathCallback;

            if (resultCode != Activity.RESULT_OK) {
                if (currentFilePathCallback != null) {
                    currentFilePathCallback.onReceiveValue(null);
                }
                this.filePathCallback = null; // 사용 완료 후 즉시 참조 해제
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }

            // With no waiting callback there is nothing to complete, so the result is only passed
            // to super.
            if (currentFilePathCallback == null) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }

            if (null == data || null == data.getData()) {
                currentFilePathCallback.onReceiveValue(null);
                this.filePathCallback = null;
                return;
            }

            // Only the single Uri in getData is read, so one file is returned even when the
            // chooser allowed more.
            Uri[] results = new Uri[1];
            results[0] = Uri.parse(data.getDataString());
            this.filePathCallback.onReceiveValue(results);
            this.filePathCallback = null; // 사용 완료 후 즉시 참조 해제
        } else if (requestCode == 2002) {
            // Request 2002 is Google sign-in; getResult throws ApiException with a status code
            // when the account cannot be read.
            if (resultCode == Activity.RESULT_OK) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                GoogleSignInAccount currentAccount;
                try {
                    currentAccount = task.getResult(ApiException.class);
                    if (null != currentAccount) {
                        String userId = currentAccount.getId();
                        String name = currentAccount.getGivenName();
                        String lastName = currentAccount.getFamilyName();
                        String email = currentAccount.getEmail();
                        String fullName = currentAccount.getDisplayName();
                        String photoUrl = currentAccount.getPhotoUrl() != null ? currentAccount.getPhotoUrl().toString() : null;

                        Logger.debug(StringsKt.trimIndent("\n" +
                                "                    userId      : " + userId + "\n" +
                                "                    givenName   : " + name + "\n" +
                                "                    familyName  : " + lastName + "\n" +
                                "                    email       : " + email + "\n" +
                                "                    fullName    : " + fullName + "\n" +
                                "                    imgUrl      : " + photoUrl + "\n" +
                                "                "));

                        // A missing photo URL is sent as an empty string rather than null.
                        new AppJsBridge(this, this).sendGoogleInfo(email, userId, lastName, name, userId, fullName, photoUrl != null ? photoUrl : "");
                    }
                } catch (ApiException e) {
                    e.printStackTrace();
                    Logger.error("signInResult: failed code = " + e.getStatusCode());
                    Toast.makeText(this, getString(R.string.desc_cannot_find_google_account), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error("signInResult: code = " + e);
                    Toast.makeText(this, getString(R.string.desc_cannot_find_google_account), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, getString(R.string.desc_cannot_find_google_account), Toast.LENGTH_SHORT).show();
            }

            super.onActivityResult(requestCode, resultCode, data);

            Logger.debug(StringsKt.trimIndent("\n" +
                    "                    resultCode : " + resultCode + "\n" +
                    "                    data       : " + (data != null ? data.getDataString() : null) + "\n" +
                    "                "));
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Each case updates stored flags that decide whether onCreate shows a prompt again.
        switch (requestCode) {
            case 2023:
                // The flag is written whatever the user chose, so the permission dialog in
                // onCreate is not shown after this request returns.
                new Prefs(this, 2).put(true, "PREF_KEY_PERMISSION");
                break;
            case 2025:
                // Only a grant is handled; a denial leaves the stored state for the next resume to
                // correct.
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 알람 허용됨
                    updateDeviceAlarmState(true);
                }
                break;
            case 2026:
                // 위치 정보 권한
                if (grantResults.length != 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Logger.debug("Geolocation Permission Granted");
                    }
                    new Prefs(this, 2).put(true, "PREF_GEOLOCATION_PERMISSION_STATE");
                }
                break;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 안드로이드 디바이스 알람 토글 관련 처리
     */
    public final void updateDeviceAlarmState(boolean isDeviceAlarmOn) {
        // A missing value reads as true here, so a device with notifications on sends no update on
        // first launch.
        boolean prefValue = (boolean) new Prefs(this, 2).get(true, "PREF_DEVICE_ALRAM_STATE");

        if (prefValue != isDeviceAlarmOn) {
            new Prefs(this, 2).put(isDeviceAlarmOn, "PREF_DEVICE_ALRAM_STATE");
            // 브레이즈 사용자 속성 동기화
            PushSubscriptionHelper.setAttribute(this, "device_subscribe", isDeviceAlarmOn);
            PushSubscriptionHelper.setAttributeV1(this, "device_subscribe_v1", isDeviceAlarmOn);
        }
    }

    // 1초 후 메인 스레드에서 재시도 작업 실행
    public final void scheduleReconnect() {
        try {
            // The retry is posted on the main looper after 1000 ms; a failure to post shows the
            // connection toast instead.
            new Handler(Looper.getMainLooper()).postDelayed(new androidx.activity.MainRunnable(12, this), 1000L);
        } catch (Exception e) {
            Toast.makeText(this, "인터넷 연결이 원활하지 않습니다.\n연결 상태를 확인해 주세요.", Toast.LENGTH_SHORT).show();
        }
    }

    private static boolean isShopUrl(String url) {
        Uri uri = Uri.parse(url);
        return "https".equalsIgnoreCase(uri.getScheme())
                && "www.shop.example".equalsIgnoreCase(uri.getHost());
    }

    public static void applyAppsFlyerUserId(LinkedHashMap linkedHashMap) {
        // Only a String value counts; a number or a missing entry becomes empty and is ignored
        // below.
        Object userId = linkedHashMap.get("galvotro_user_id");
        String customerUserId = null;
        if (userId instanceof String) {
            customerUserId = (String) userId;
        }
        if (customerUserId == null) {
            customerUserId = "";
        }

        // 빈 값이면 무시
        if (StringsKt.isBlank(customerUserId)) return;
        // 이미 같은 값이면 무시
        if (customerUserId.equals(AppsFlyerProperties.getInstance().getString("AppUserId"))) return;

        AppsFlyerLib.getInstance().setCustomerUserId(customerUserId);
    }
}
