/*
 * 대역(stand-in): 브레이즈(Appboy) SDK 진입점. 현재 사용자 하나를 프로세스 메모리에 둔다.
 */
package com.appboy;

import android.content.Context;

public final class Appboy {

    private static final Appboy INSTANCE = new Appboy();

    private final AppboyUser currentUser = new AppboyUser();

    public static Appboy getInstance(Context context) {
        return INSTANCE;
    }

    public AppboyUser getCurrentUser() {
        return currentUser;
    }
}
