package tts.smartvoice;

import android.app.Application;
import android.os.Environment;

import androidx.preference.PreferenceManager;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import tts.smartvoice.markup.CacheSlot;
import tts.smartvoice.markup.ExpiringCache;
import tts.synthesis.TtsEngine;

/**
 * The application: holds the speech engine and the voice lists every screen reads.
 * (Skeleton: the Vocalizer engine issue fills in the engine, the lists and the voices folder.)
 */
public class SmartVoiceApp extends Application {
    /** How long a voice forced by the quick control stays in force. */
    public static final long VOICE_CACHE_TTL = 30 * 60 * 1000L;

    /** Every lll, lll-CCC and lll-CCC-name form of the available voices, sorted. */
    public volatile List<String> languages = Collections.emptyList();
    /** languages plus the full voice keys lll-CCC-name'model, sorted. */
    public volatile List<String> voices = Collections.emptyList();
    /** A family (lll, lll-CCC) to its default voice tag, a voice tag to its default full key. */
    public volatile Map<String, String> defaults = Collections.emptyMap();
    /** The voice the quick control forces; the service's textMarkup.languageCache. */
    public final ExpiringCache<String> voiceCache = new ExpiringCache<>(VOICE_CACHE_TTL);
    /** The engine, once it is ready. */
    public volatile TtsEngine engine;

    @Override
    public void onCreate() {
        super.onCreate();
        CacheSlot.load(getResources());
    }

    /** Called on the engine thread when the engine is ready. */
    public static void onEngineReady(SmartVoiceApp app, TtsEngine engine) {
        app.engine = engine;
        app.refreshVoices();
    }

    /** The voice data folder: the vx_path_key preference, else vx_default_directory on external storage. */
    public File getVoicesDir() {
        return new File(PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.vx_path_key),
                new File(Environment.getExternalStorageDirectory(), getString(R.string.vx_default_directory)).getPath()));
    }

    /** The key a voice entry's settings are stored under: the voice tag that speaks for it. */
    public String getVoiceKey(String voice) {
        return voice;
    }

    /** Rebuilds the voice lists from the engine's available voices. */
    public void refreshVoices() {
    }

    public void onVoicesChanged() {
    }

    public void onMediaMounted() {
    }

    public void onPermissionGranted() {
    }

    /** The listener runs on the main thread after each change of the voice lists. */
    public void setVoicesChangedListener(Runnable listener) {
    }
}
