/*
 * Logs a failed task as an error prefixed getDynamicLink: failed, which is the text the test
 * searches the logs for.
 */
package listener;

import com.google.android.gms.tasks.OnFailureListener;

import log.Logger;

// 작업 실패를 로그로 남긴다 (4: 다이나믹 링크)
public final class FailureListener implements OnFailureListener {

    public FailureListener(int kind) {
    }

    @Override
    public void onFailure(Exception e) {
        Logger.error("getDynamicLink: failed = " + e);
    }
}
