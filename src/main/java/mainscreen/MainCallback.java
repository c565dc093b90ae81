/*
 * One callback class whose kind picks the action: kind 0 loads a Firebase dynamic link into the
 * main WebView, and kind 1 either finishes the activity or shows the press-again toast.
 */
package mainscreen;

import android.widget.Toast;

import com.galvotro.trenbehybrid.view.main.MainActivity;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

// 메인 화면 콜백 (0: 다이나믹 링크 열기, 1: 뒤로가기 연속 클릭 결과)
public final class MainCallback {

    private final MainActivity activity;
    private final int kind;

    public MainCallback(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    public void invoke(Object value) {
        switch (kind) {
            case 0:
                PendingDynamicLinkData data = (PendingDynamicLinkData) value;
                // A null data or link means no dynamic link is pending, so the current page stays.
                if (data != null && data.getLink() != null) {
                    activity.webView.loadUrl(data.getLink().toString());
                }
                break;
            case 1:
                // With BackPressFunctions, presses at 5000 and 6200 ms give 1200 < 2000, so true
                // finishes the activity, while 5000 and 8000 give 3000, so false shows the toast;
                // a null value would fail when unboxed.
                if ((Boolean) value) {
                    activity.finish();
                } else {
                    Toast.makeText(activity, "'뒤로' 버튼을 한 번 더 누르면 종료됩니다.", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
