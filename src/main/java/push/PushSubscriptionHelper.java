/*
 * Static helpers over the Appboy instance for a context: initialize obtains the instance,
 * getCurrentUser wraps its user in PushUser, and both setAttribute methods store a boolean custom
 * attribute on the current user.
 */
package push;

import android.content.Context;

import com.appboy.Appboy;

import user.PushUser;

// 브레이즈 푸시 구독과 사용자 속성
public final class PushSubscriptionHelper {

    public static void initialize(Context context) {
        Appboy.getInstance(context);
    }

    public static PushUser getCurrentUser(Context context) {
        return new PushUser(Appboy.getInstance(context).getCurrentUser());
    }

    public static void setAttribute(Context context, String key, boolean value) {
        Appboy.getInstance(context).getCurrentUser().setCustomUserAttribute(key, value);
    }

    /**
     * Same write as setAttribute; the test expects it for the device_subscribe_v1 key.
     */
    public static void setAttributeV1(Context context, String key, boolean value) {
        setAttribute(context, key, value);
    }
}
