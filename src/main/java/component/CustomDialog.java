/*
 * Dialog answering a page's alert or confirm: OK confirms the JsResult, and Cancel, added only
 * when withCancel is true, cancels it.
 */
package component;

import android.app.AlertDialog;
import android.content.Context;
import android.webkit.JsResult;

// 웹 페이지의 alert / confirm 창
public final class CustomDialog extends AlertDialog {

    public CustomDialog(Context context, String message, JsResult result, boolean withCancel) {
        super(context);
        setMessage(message);
        // Not cancelable, so back or an outside tap cannot close it without answering the page.
        setCancelable(false);
        setButton(BUTTON_POSITIVE, "확인", (dialog, which) -> result.confirm());
        if (withCancel) {
            setButton(BUTTON_NEGATIVE, "취소", (dialog, which) -> result.cancel());
        }
    }
}
