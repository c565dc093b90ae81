/*
 * 대역(stand-in): 브레이즈(Appboy) SDK 사용자. 푸시 서비스 대신 구독 상태와 사용자 속성을 메모리에 둔다.
 */
package com.appboy;

import com.appboy.enums.NotificationSubscriptionType;

import java.util.HashMap;
import java.util.Map;

public final class AppboyUser {

    public NotificationSubscriptionType pushSubscriptionType;
    public final Map<String, Object> customAttributes = new HashMap<>();

    public boolean setPushNotificationSubscriptionType(NotificationSubscriptionType type) {
        pushSubscriptionType = type;
        return true;
    }

    public boolean setCustomUserAttribute(String key, boolean value) {
        customAttributes.put(key, value);
        return true;
    }
}
