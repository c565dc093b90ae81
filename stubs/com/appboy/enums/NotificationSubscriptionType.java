/*
 * 대역(stand-in): 브레이즈(Appboy) SDK 는 com.appboy 패키지로 받을 수 없어, 앱이 부르는 것만 메모리에 둔다.
 */
package com.appboy.enums;

public enum NotificationSubscriptionType {
    OPTED_IN
}
