/*
 * Passes a Play services task's success result, unchanged, to MainCallback.invoke, so the
 * callback's kind decides how the result is read.
 */
package adapter;

import com.google.android.gms.tasks.OnSuccessListener;

import mainscreen.MainCallback;

// 작업 결과를 콜백에 넘긴다 (4: 다이나믹 링크)
public final class ListenerAdapter implements OnSuccessListener<Object> {

    private final MainCallback callback;

    public ListenerAdapter(int kind, MainCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object result) {
        callback.invoke(result);
    }
}
