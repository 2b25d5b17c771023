package tts.smartvoice;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import com.ixnotec.vocalizer.VocalizerEngineAdapter;
import com.ixnotec.vocalizer.VoiceDirectoryObserver;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import app.core.AdbSettingObserver;
import app.core.IndexedAppCallback;
import app.core.MediaLocaleReceiver;
import tts.smartvoice.markup.CacheSlot;
import tts.smartvoice.markup.ExpiringCache;
import tts.synthesis.TtsEngine;

/**
 * The application: holds the speech engine and the voice lists every screen reads, and watches the
 * voices folder and the adb setting.
 */
public class SmartVoiceApp extends Application {
    /** How long a voice forced by the quick control stays in force. */
    public static final long VOICE_CACHE_TTL = 30 * 60 * 1000L;

    /** Every lll, lll-CCC and lll-CCC-name form of the available voices, sorted. */
    public volatile SortedSet<String> languages = Collections.emptySortedSet();
    /** languages plus the full voice keys lll-CCC-name'model, sorted. */
    public volatile SortedSet<String> voices = Collections.emptySortedSet();
    /** A family (lll, lll-CCC) to its default voice tag, a voice tag to its default full key. */
    public volatile Map<String, String> defaults = Collections.emptyMap();
    /** The voice the quick control forces; the service's textMarkup.languageCache. */
    public final ExpiringCache<String> voiceCache = new ExpiringCache<>(VOICE_CACHE_TTL);
    /** The engine, once it is ready. */
    public volatile TtsEngine engine;
    /** The engine last started; it replaces engine once it has read the voices. */
    public VocalizerEngineAdapter loading;
    public VoiceDirectoryObserver voicesObserver;
    private AdbSettingObserver adbObserver;
    private Handler mainHandler;
    private volatile Runnable voicesChangedListener;
    /** Reads the voices of a newly chosen voices folder (held here: preferences keep listeners weakly). */
    private final SharedPreferences.OnSharedPreferenceChangeListener folderListener = (preferences, key) -> {
        if (getString(R.string.vx_path_key).equals(key)) {
            reloadVoices();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        CacheSlot.load(getResources());
        mainHandler = new Handler(getMainLooper());
        adbObserver = new AdbSettingObserver(this);
        getContentResolver().registerContentObserver(Settings.Global.getUriFor("adb_enabled"), false, adbObserver);
        IntentFilter mounted = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        mounted.addDataScheme("file");
        registerReceiver(new MediaLocaleReceiver(this), mounted);
        voicesObserver = new VoiceDirectoryObserver(this);
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(folderListener);
        reloadVoices();
    }

    /** Emulated processes only (the tests): ends the engine thread and the folder watch. */
    @Override
    public void onTerminate() {
        getContentResolver().unregisterContentObserver(adbObserver);
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(folderListener);
        voicesObserver.stopAll();
        TtsEngine current;
        VocalizerEngineAdapter started;
        synchronized (this) {
            current = engine;
            started = loading;
            loading = null;
        }
        quit(started);
        if (current != started) {
            quit(current);
        }
        super.onTerminate();
    }

    private static void quit(TtsEngine engine) {
        if (engine instanceof VocalizerEngineAdapter) {
            ((VocalizerEngineAdapter) engine).engine.quitSafely();
        }
    }

    /** Called on the engine thread when the engine is ready. */
    public static void onEngineReady(SmartVoiceApp app, TtsEngine engine) {
        TtsEngine old;
        synchronized (app) {
            if (engine != app.loading) {
                // superseded by a later reload, or the app has terminated
                quit(engine);
                return;
            }
            old = app.engine;
            app.engine = engine;
        }
        app.rebuildVoiceLists();
        if (old != null) {
            quit(old);
        }
    }

    /** The voice data folder: the vx_path_key preference, else vx_default_directory on external storage. */
    public File getVoicesDir() {
        return new File(PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.vx_path_key),
                new File(Environment.getExternalStorageDirectory(), getString(R.string.vx_default_directory)).getPath()));
    }

    /**
     * The key a voice entry's settings are stored under: the voice tag that speaks for it. A full key
     * gives its tag, a family (lll, lll-CCC) its default voice tag, anything else itself.
     */
    public String getVoiceKey(String voice) {
        int model = voice.indexOf('\'');
        if (model > 0) {
            return voice.substring(0, model);
        }
        String tag = (voice.length() <= 7)
                ? PreferenceManager.getDefaultSharedPreferences(this).getString(voice, defaults.get(voice)) : null;
        return !TextUtils.isEmpty(tag) ? tag : voice;
    }

    /** Refresh: reads the voices folder again; the lists are rebuilt once the new engine is ready. */
    public void refreshVoices() {
        reloadVoices();
    }

    /** Rebuilds the voice lists from the engine's available voices. */
    private void rebuildVoiceLists() {
        TtsEngine engine = this.engine;
        TreeSet<String> families = new TreeSet<>();
        TreeSet<String> keys = new TreeSet<>();
        HashMap<String, String> defaults = new HashMap<>();
        if (engine != null) {
            for (String key : engine.getAvailableVoices()) {
                String tag = key.substring(0, key.indexOf('\''));
                keys.add(key);
                families.add(tag.substring(0, 3));
                families.add(tag.substring(0, 7));
                families.add(tag);
            }
            for (String family : families) {
                // lll, lll-CCC or lll-CCC-name
                String[] parts = family.split("-", 3);
                String key = engine.getDefaultVoiceNameFor(parts[0], (parts.length > 1) ? parts[1] : "",
                        (parts.length > 2) ? parts[2] : "");
                if (key != null) {
                    defaults.put(family, (parts.length > 2) ? key : key.substring(0, key.indexOf('\'')));
                }
            }
        }
        keys.addAll(families);
        this.defaults = Collections.unmodifiableMap(defaults);
        this.languages = Collections.unmodifiableSortedSet(families);
        this.voices = Collections.unmodifiableSortedSet(keys);
        mainHandler.post(() -> {
            Runnable listener = voicesChangedListener;
            if (listener != null) {
                listener.run();
            }
        });
    }

    /**
     * Starts an engine that reads the voice headers again (it takes over once ready, see onEngineReady)
     * and watches the voices folder again.
     */
    private void reloadVoices() {
        synchronized (this) {
            loading = new VocalizerEngineAdapter(this, new IndexedAppCallback(this, 0));
        }
        voicesObserver.watchFile(getVoicesDir());
    }

    /** The voices folder changed. */
    public void onVoicesChanged() {
        reloadVoices();
    }

    public void onMediaMounted() {
        reloadVoices();
    }

    /** Storage permission was granted: the folder may be readable now. */
    public void onPermissionGranted() {
        reloadVoices();
    }

    /** The listener runs on the main thread after each change of the voice lists. */
    public void setVoicesChangedListener(Runnable listener) {
        voicesChangedListener = listener;
    }
}
