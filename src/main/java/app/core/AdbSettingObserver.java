/*
 * Watches the global adb_enabled setting and, on every reported change while ADB is off, puts the
 * stored text-logging flag back to its resource default if it currently reads true. Both onChange
 * overloads end in the two-argument version, so the check runs the same way however the platform
 * calls back.
 */
package app.core;

import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.preference.PreferenceManager;

import tts.smartvoice.R;
import tts.smartvoice.SmartVoiceApp;

public class AdbSettingObserver extends ContentObserver {
    public final SmartVoiceApp app;

    public AdbSettingObserver(SmartVoiceApp app) {
        // Change callbacks are posted to the looper of the thread that builds this observer.
        super(new Handler(Looper.myLooper()));
        this.app = app;
    }

    @Override
    public boolean deliverSelfNotifications() {
        return true;
    }

    @Override
    public void onChange(boolean selfChange) {
        onChange(selfChange, null);
    }

    // Resets text logging to its default once ADB is disabled.
    @Override
    public void onChange(boolean selfChange, Uri uri) {
        boolean adbEnabled;
        // A missing setting reads as 0, which counts as disabled.
        if (Settings.Global.getInt(this.app.getContentResolver(), "adb_enabled", 0) != 0) {
            adbEnabled = true;
        } else {
            adbEnabled = false;
        }

        if (!adbEnabled) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.app);
            String key = this.app.getString(R.string.log_text_key);
            boolean defaultState = this.app.getResources().getBoolean(R.bool.log_text_state);
            // The write happens only when the stored flag reads true, so a flag that is already
            // false is left untouched.
            if (preferences.getBoolean(key, defaultState)) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(key, defaultState);
                editor.apply();
            }
        }

    }
}
