/*
 * Maps a layout id to its binding: only activity_main yields an ActivityMainBinding over the given
 * root view, while multi-view roots, tag lookups and BR id names give null or 0.
 */
package androidx.databinding;

import android.view.View;

import com.galvotro.trenbehybrid.R;

import databinding.ActivityMainBinding;

// 레이아웃 → 바인딩 클래스 매핑 (activity_main 하나)
public final class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        return layoutId == R.layout.activity_main ? new ActivityMainBinding(component, view) : null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    /**
     * Every tag maps to 0, so no layout is ever found by tag.
     */
    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
