/*
 * Forwards two broadcasts to whichever owner it was built with: media-mounted goes to the app, and
 * locale-changed goes to the TTS service. Each constructor sets one owner and leaves the other
 * null, so one instance acts on only one of the two actions.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tts.smartvoice.SmartVoiceApp;
import tts.smartvoice.TtsService;

public class MediaLocaleReceiver extends BroadcastReceiver {
    public final SmartVoiceApp app;
    public final TtsService service;

    public MediaLocaleReceiver(SmartVoiceApp app) {
        this.service = null;
        this.app = app;
    }

    public MediaLocaleReceiver(TtsService service) {
        this.service = service;
        this.app = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Actions match ignoring case; with no app, a media-mounted intent falls through and
        // matches nothing.
        if (Intent.ACTION_MEDIA_MOUNTED.equalsIgnoreCase(intent.getAction())) {
            SmartVoiceApp app = this.app;
            if (app != null) {
                app.onMediaMounted();
                return;
            }
        }

        if (Intent.ACTION_LOCALE_CHANGED.equalsIgnoreCase(intent.getAction())) {
            TtsService service = this.service;
            if (service != null) {
                // The preference read and applyLocale run while holding the service's monitor, and
                // only when the locale flag is on, defaulting to localeDefault.
                synchronized(service){
                  if (service.preferences.getBoolean(service.localeKey, service.localeDefault)) {
                      service.applyLocale(true);
                  }
                }
            }
        }

    }

}
