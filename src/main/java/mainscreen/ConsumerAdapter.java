/*
 * RxJava Consumer that forwards each emitted value to a MainCallback; with kind 1 the value is the
 * Boolean double-press result.
 */
package mainscreen;

import io.reactivex.functions.Consumer;

// 받은 값을 콜백에 넘긴다 (0: 뒤로가기)
public final class ConsumerAdapter implements Consumer<Object> {

    private final MainCallback callback;

    public ConsumerAdapter(int kind, MainCallback callback) {
        this.callback = callback;
    }

    @Override
    public void accept(Object value) {
        callback.invoke(value);
    }
}
