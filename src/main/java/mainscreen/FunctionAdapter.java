/*
 * Wraps a typed RxJava Function as Function<Object, Object> through an unchecked cast so it fits
 * an untyped map step; apply delegates unchanged, and a wrong input type fails only when apply
 * runs.
 */
package mainscreen;

import io.reactivex.functions.Function;

// 뒤로가기 판단 함수를 map 에 넘긴다 (0: 간격, 1: 연속 여부)
@SuppressWarnings("unchecked")
public final class FunctionAdapter implements Function<Object, Object> {

    private final Function<Object, Object> function;

    public FunctionAdapter(int kind, Function<?, ?> function) {
        this.function = (Function<Object, Object>) function;
    }

    @Override
    public Object apply(Object value) throws Exception {
        return function.apply(value);
    }
}
