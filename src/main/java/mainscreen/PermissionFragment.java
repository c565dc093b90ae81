/*
 * Guide dialog describing optional location and notification access; tapping OK requests
 * PermissionUtil.requiredPermissions on the host activity with request code 2023, so the answer
 * arrives in that activity's onRequestPermissionsResult.
 */
package mainscreen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import permission.PermissionUtil;

// 앱 접근 권한 안내, 확인하면 권한을 요청한다 (2023)
public final class PermissionFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Only OK requests anything; closing the dialog another way asks for no permission.
        return new AlertDialog.Builder(requireContext())
                .setTitle("앱 접근 권한 안내")
                .setMessage("[선택] 위치: 위치 기반 서비스\n[선택] 알림: 주문, 혜택 알림")
                .setPositiveButton("확인", (dialog, which) ->
                        ActivityCompat.requestPermissions(requireActivity(), PermissionUtil.requiredPermissions(), 2023))
                .create();
    }
}
