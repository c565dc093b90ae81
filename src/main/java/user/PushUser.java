/*
 * Wraps an AppboyUser and exposes only the push subscription setter, passing the type straight
 * through; the test expects OPTED_IN after the first launch.
 */
package user;

import com.appboy.AppboyUser;
import com.appboy.enums.NotificationSubscriptionType;

public final class PushUser {

    private final AppboyUser user;

    public PushUser(AppboyUser user) {
        this.user = user;
    }

    public void setPushNotificationSubscriptionType(NotificationSubscriptionType type) {
        user.setPushNotificationSubscriptionType(type);
    }
}
