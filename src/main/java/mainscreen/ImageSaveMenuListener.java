/*
 * Context-menu action for a long-pressed image. It parses the hit-test URL, queues a
 * DownloadManager request into the public Pictures folder under the URL's last path segment and
 * shows a toast; any exception on the way shows the save-failed string instead. It returns true in
 * both cases, so the click counts as handled.
 */
package mainscreen;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Toast;

import com.galvotro.trenbehybrid.R;
import com.galvotro.trenbehybrid.view.main.MainActivity;

// 길게 누른 이미지를 다운로드 관리자로 저장한다
public final class ImageSaveMenuListener implements MenuItem.OnMenuItemClickListener {

    private final MainActivity activity;
    private final WebView.HitTestResult result;

    public ImageSaveMenuListener(MainActivity activity, WebView.HitTestResult result) {
        this.activity = activity;
        this.result = result;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        try {
            // DownloadManager.Request accepts only http and https URIs, so a data: image URL
            // throws here and takes the catch path, which the test checks with a base64 image.
            Uri uri = Uri.parse(result.getExtra());
            DownloadManager.Request request = new DownloadManager.Request(uri)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, uri.getLastPathSegment());
            ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
            Toast.makeText(activity, "이미지를 저장합니다.", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(activity, activity.getString(R.string.error_context_menu_save_img_2), Toast.LENGTH_SHORT).show();
        }
        return true;
    }
}
