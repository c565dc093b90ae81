package mainscreen;

import java.util.List;

import io.reactivex.functions.Function;

public final class BackPressFunctions {

    // 묶인 두 번의 클릭 사이 시간 (ms)
    public static final Function<List<Long>, Long> PRESS_INTERVAL = presses -> presses.get(1) - presses.get(0);

    // 2초 안에 다시 누르면 종료
    public static final Function<Long, Boolean> IS_DOUBLE_PRESS = interval -> interval < 2000L;
}
