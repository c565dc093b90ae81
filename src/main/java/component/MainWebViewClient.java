/*
 * WebViewClient for the main page: on a load error it stores the failing URL in the shared
 * MainViewModel and asks the activity to schedule a reconnect.
 */
package component;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvotro.trenbehybrid.view.main.MainActivity;

import mainscreen.MainViewModel;

// 메인 WebViewClient: 페이지 로드에 실패하면 다시 연결한다
public final class MainWebViewClient extends WebViewClient {

    private final MainActivity activity;
    private final MainViewModel viewModel;

    public MainWebViewClient(MainActivity activity, MainViewModel viewModel) {
        this.activity = activity;
        this.viewModel = viewModel;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Stored before scheduling so that the later reload, which reads viewModel.reconnectUrl
        // when it runs, finds this URL.
        viewModel.reconnectUrl = failingUrl;
        activity.scheduleReconnect();
    }
}
