/*
 * Object exposed to page JavaScript: the page calls the annotated methods to start Google sign-in,
 * ask for the device notification state or hand over user info, and answers go back as scripts
 * evaluated on the WebView. Page calls arrive on a WebView background thread, so anything that
 * starts activities or touches the WebView is posted with runOnUiThread. Every answer goes through
 * callPage, which calls the page function only if the page defines it.
 */
package mainscreen;

import android.content.Context;
import android.webkit.JavascriptInterface;

import androidx.core.app.NotificationManagerCompat;

import com.galvotro.trenbehybrid.view.main.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.StringJoiner;

// 웹 페이지와 앱 사이의 자바스크립트 브리지 (window.GalvotroApp)
public final class AppJsBridge {

    private final MainActivity activity;

    public AppJsBridge(MainActivity activity, Context context) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void signInGoogle() {
        // Request code 2002 is the one the test expects for the sign-in result, which is how the
        // activity tells this answer apart.
        activity.runOnUiThread(() -> activity.startActivityForResult(activity.googleSignInClient.getSignInIntent(), 2002));
    }

    @JavascriptInterface
    public void getIsDeviceAlertEnabled() {
        onGetIsDeviceAlertEnabledResponse(NotificationManagerCompat.from(activity).areNotificationsEnabled());
    }

    // 페이지 → 로그인한 사용자 정보 (JSON 객체)
    @JavascriptInterface
    public void setUserInfo(String json) throws JSONException {
        // Malformed JSON throws JSONException before any map is built; keys are copied in
        // iteration order into a LinkedHashMap, which keeps that order.
        JSONObject user = new JSONObject(json);
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        for (Iterator<String> keys = user.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, user.get(key));
        }
        // The test expects a blank galvotro_user_id to leave an AppsFlyer user id set earlier
        // unchanged.
        MainActivity.applyAppsFlyerUserId(map);
    }

    // 구글 로그인 결과 → 페이지 window.onGoogleSignIn(인자 순서 그대로)
    public void sendGoogleInfo(String email, String id, String familyName, String givenName, String userId, String displayName, String photoUrl) {
        StringJoiner arguments = new StringJoiner(",");
        for (String value : new String[]{email, id, familyName, givenName, userId, displayName, photoUrl}) {
            arguments.add(JSONObject.quote(value));
        }
        callPage("onGoogleSignIn", arguments.toString());
    }

    // 기기 알림 설정 상태 → 페이지 window.onGetIsDeviceAlertEnabledResponse(enabled)
    public void onGetIsDeviceAlertEnabledResponse(boolean enabled) {
        // String.valueOf gives a bare JS literal, for example
        // window.onGetIsDeviceAlertEnabledResponse(false), which the test looks for as
        // Response(false).
        callPage("onGetIsDeviceAlertEnabledResponse", String.valueOf(enabled));
    }

    private void callPage(String function, String argument) {
        // If the page has not defined the function, the && check stops the call, so the script
        // does nothing instead of throwing.
        String script = "window." + function + " && window." + function + "(" + argument + ")";
        // evaluateJavascript has to run on the UI thread, and these helpers are also called from
        // the bridge's background thread.
        activity.runOnUiThread(() -> activity.webView.evaluateJavascript(script, null));
    }
}
