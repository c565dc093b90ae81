/*
 * Chrome client for the main WebView and for the pop-up WebViews it opens. File choosing stores
 * the page's callback on the activity and starts a chooser with request code 2001, leaving the
 * activity to answer it. window.open creates a WebView inside a full-screen dialog kept in
 * activity.subViewDialog, which onCloseWindow dismisses. Alert and confirm show a CustomDialog
 * kept in activity.customDialog, and location prompts are allowed.
 */
package mainscreen;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvotro.trenbehybrid.view.main.MainActivity;

import component.CustomDialog;

// 메인 WebChromeClient: 파일 선택, 위치, 새 창, alert / confirm
public final class MainWebChromeClient extends WebChromeClient {

    private final MainActivity activity;

    public MainWebChromeClient(MainActivity activity, int kind) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
        // Held on the activity until the 2001 result arrives; the test expects the picked Uri on
        // success, and null on cancel or when no data comes back.
        activity.filePathCallback = callback;
        Intent picker = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        activity.startActivityForResult(Intent.createChooser(picker, null), 2001);
        return true;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // Allows the origin (true) without retaining the decision (false), so the next request
        // from that origin arrives here again.
        callback.invoke(origin, true, false);
    }

    // window.open → 하위 다이얼로그의 새 WebView
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // The pop-up gets a plain WebViewClient, so its links load inside it without the reconnect
        // handling; it shares this chrome client, so its alerts, file choosers and nested windows
        // are handled the same way.
        WebView subView = new WebView(activity);
        subView.getSettings().setJavaScriptEnabled(true);
        subView.setWebViewClient(new WebViewClient());
        subView.setWebChromeClient(this);
        Dialog dialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_Light_NoActionBar);
        dialog.setContentView(subView);
        dialog.show();
        // Only the latest pop-up dialog is remembered; opening another one replaces the reference.
        activity.subViewDialog = dialog;
        ((WebView.WebViewTransport) resultMsg.obj).setWebView(subView);
        // The new WebView is set on the transport before the message is sent, and sending it makes
        // the opener's WebView load the new window into subView.
        resultMsg.sendToTarget();
        return true;
    }

    @Override
    public void onCloseWindow(WebView window) {
        // The null check covers a close request when no pop-up was ever opened.
        if (activity.subViewDialog != null) {
            activity.subViewDialog.dismiss();
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return showDialog(message, result, false);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return showDialog(message, result, true);
    }

    private boolean showDialog(String message, JsResult result, boolean withCancel) {
        activity.customDialog = new CustomDialog(activity, message, result, withCancel);
        activity.customDialog.show();
        // Returning true tells the WebView the dialog is handled here and the JsResult will be
        // answered by the dialog's buttons.
        return true;
    }
}
