/*
 * Reads and writes Boolean or String settings in the app's private SharedPreferences file, whose
 * name is the package name plus _preferences; the file is looked up again on each call instead of
 * being held.
 */
package androidx.emoji2.text;

import android.content.Context;
import android.content.SharedPreferences;

// 앱 설정값 (SharedPreferences), 호출될 때 연다
public final class Prefs {

    private final Context context;

    public Prefs(Context context, int kind) {
        this.context = context;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    // 기본값과 같은 타입(Boolean, String)으로 저장된 값, 없으면 기본값
    public Object get(Object defaultValue, String key) {
        // Any non-Boolean default is cast to String, so a null default returns null when the key
        // is absent.
        if (defaultValue instanceof Boolean) {
            return prefs().getBoolean(key, (Boolean) defaultValue);
        }
        return prefs().getString(key, (String) defaultValue);
    }

    public void put(Object value, String key) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, (String) value);
        }
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following get already sees the new value.
        editor.apply();
    }
}
