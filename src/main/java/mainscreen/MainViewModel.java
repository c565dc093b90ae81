package mainscreen;

import androidx.lifecycle.ViewModel;

// WebViewClient 와 화면이 함께 쓰는 상태
public final class MainViewModel extends ViewModel {

    // 로드에 실패해 다시 열 URL
    public String reconnectUrl;
}
