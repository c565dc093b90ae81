/*
 * Binding for activity_main that only looks up the WebView with id wv_web_view; with no binding
 * variables, setVariable rejects every id, executing bindings does nothing and no bindings are
 * ever pending.
 */
package databinding;

import android.view.View;
import android.webkit.WebView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.galvotro.trenbehybrid.R;

// activity_main 바인딩 (바인딩 변수 없음)
public final class ActivityMainBinding extends ViewDataBinding {

    public final WebView wvWebView;

    public ActivityMainBinding(DataBindingComponent component, View root) {
        // 0 declares no observed local fields, which matches onFieldChange always returning false.
        super(component, root, 0);
        wvWebView = root.findViewById(R.id.wv_web_view);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
