/*
 * A Runnable for the main thread: kind 12 reloads the activity's WebView with
 * viewModel.reconnectUrl, read when run() executes rather than when the runnable is built; other
 * kinds do nothing.
 */
package androidx.activity;

import com.galvotro.trenbehybrid.view.main.MainActivity;

// 메인 스레드 지연 작업 (12: 로드에 실패한 페이지 다시 열기)
public final class MainRunnable implements Runnable {

    private final int kind;
    private final Object target;

    public MainRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 12:
                MainActivity activity = (MainActivity) target;
                activity.webView.loadUrl(activity.viewModel.reconnectUrl);
                break;
        }
    }
}
