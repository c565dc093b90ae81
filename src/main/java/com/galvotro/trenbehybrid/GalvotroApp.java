/*
 * Process start-up: initializes Firebase, then AppsFlyer with the dev key from resources,
 * registers a deep-link listener and finally starts AppsFlyer.
 */
package com.galvotro.trenbehybrid;

import android.app.Application;
import android.content.Intent;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLinkResult;
import com.galvotro.trenbehybrid.view.main.MainActivity;
import com.google.firebase.FirebaseApp;

import deeplink.DeepLinkStore;

// 앱 시작: Firebase, AppsFlyer 초기화와 AppsFlyer 딥링크 수신
public final class GalvotroApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();
        appsFlyer.init(getString(R.string.appsflyer_dev_key), null, this);
        // Statuses other than FOUND are ignored; a found link is parked in DeepLinkStore before
        // the main screen is brought forward.
        appsFlyer.subscribeForDeepLink(result -> {
            if (result.getStatus() == DeepLinkResult.Status.FOUND) {
                // 메인 화면의 onCreate / onNewIntent 가 연다
                DeepLinkStore.pendingUrl = result.getDeepLink().getDeepLinkValue();
                // NEW_TASK is required to start an activity from the Application context;
                // CLEAR_TOP with SINGLE_TOP reuses a main screen already on top, delivering the
                // intent to onNewIntent instead of creating another one.
                startActivity(new Intent(this, MainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            }
        });
        appsFlyer.start(this);
    }
}
