package tts.smartvoice;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.speech.tts.SynthesisCallback;
import android.speech.tts.SynthesisRequest;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeechService;
import android.text.TextUtils;
import android.util.Log;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import app.core.LanguageOrderComparator;
import app.core.MediaLocaleReceiver;
import app.core.TextPreprocessor;
import tts.smartvoice.markup.MarkupChunk;
import tts.smartvoice.markup.MarkupRules;
import tts.smartvoice.markup.MarkupState;
import tts.smartvoice.markup.TextMarkup;
import tts.synthesis.ResamplingSynthesisCallback;
import tts.synthesis.TtsEngine;

/**
 * The text-to-speech service Android binds: the text preprocessor cuts each request into chunks by
 * language, and each chunk is spoken by the voice chosen for its language.
 */
public class TtsService extends TextToSpeechService implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final String TAG = "SmartVoice";

    /** Old-version readers: the app's languages, voice names to their models, families to their default voices. */
    public static List<String> languages = Collections.emptyList();
    public static Map<String, String> voices = Collections.emptyMap();
    public static Map<String, String> defaultVoices = Collections.emptyMap();

    public SmartVoiceApp app;
    public SharedPreferences preferences;
    public String localeKey;
    public boolean localeDefault;
    public TextMarkup textMarkup;
    public TextPreprocessor preprocessor;
    public MediaLocaleReceiver localeReceiver;
    public final ResamplingSynthesisCallback resamplingCallback = new ResamplingSynthesisCallback();

    public volatile String latinicLanguage;
    public volatile String cyrillicLanguage;
    public volatile String cjkLanguage;
    public volatile String numericLanguage;
    public volatile String emojiVoice;
    public String mainLanguageAlias;
    /** The system locale's language while the locale setting is on, else null. */
    public volatile String mainLanguage;
    public volatile boolean simpleMode;
    public volatile boolean forceMainLanguage;
    public volatile boolean logText;
    public volatile String requestLanguage;
    public volatile boolean stopped;

    @Override
    public void onCreate() {
        app = (SmartVoiceApp) getApplication();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        localeKey = getString(R.string.locale_key);
        localeDefault = getResources().getBoolean(R.bool.locale_state);
        mainLanguageAlias = getString(R.string.value_system);
        textMarkup = new TextMarkup(this, app.voiceCache, null);
        preprocessor = new TextPreprocessor(this);
        preprocessor.start();
        readPreferences();
        preferences.registerOnSharedPreferenceChangeListener(this);
        localeReceiver = new MediaLocaleReceiver(this);
        registerReceiver(localeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        languages = new ArrayList<>(app.languages);
        defaultVoices = app.defaults;
        Map<String, String> models = new HashMap<>();
        for (String voice : app.voices) {
            int model = voice.indexOf('\'');
            if (model > 8) {
                models.put(voice.substring(8, model), voice.substring(model + 1));
            }
        }
        voices = models;
        // The framework loads the default language through onLoadLanguage here, so the fields come first.
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(localeReceiver);
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        preprocessor.quitSafely();
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        readPreferences();
    }

    /** Reads the fields the preprocessor and the markup use from the settings. */
    public synchronized void readPreferences() {
        latinicLanguage = getLanguage(R.string.latinic_fallback_key);
        cyrillicLanguage = getLanguage(R.string.cyrillic_fallback_key);
        cjkLanguage = getLanguage(R.string.cjk_fallback_key);
        // The voice assignments screen shows the system's language as these two lists' default.
        numericLanguage = preferences.getString(getString(R.string.numeric_language_key), mainLanguageAlias);
        emojiVoice = preferences.getString(getString(R.string.pref_emoji_voice_key), mainLanguageAlias);
        forceMainLanguage = preferences.getBoolean(getString(R.string.use_only_default_or_requested_voice_key),
                getResources().getBoolean(R.bool.use_only_default_or_requested_voice_state));
        logText = preferences.getBoolean(getString(R.string.log_text_key), getResources().getBoolean(R.bool.log_text_state));
        applyLocale(preferences.getBoolean(localeKey, localeDefault));
        // The automatic languages in detection order; the first three are detected.
        TreeSet<String> automatic = new TreeSet<>(new LanguageOrderComparator(this,
                preferences.getString(getString(R.string.language_detection_order_key), null)));
        automatic.addAll(preferences.getStringSet(getString(R.string.pref_languages_auto_key), Collections.emptySet()));
        List<String> detected = new ArrayList<>(automatic);
        detected = detected.subList(0, Math.min(3, detected.size()));
        simpleMode = detected.size() < 2;
        preprocessor.setLanguages(detected.size() > 0 ? detected.get(0) : null, detected.size() > 1 ? detected.get(1) : null,
                detected.size() > 2 ? detected.get(2) : null);
        Set<String> sticky = preferences.getStringSet(getString(R.string.pref_languages_sticky_key), Collections.emptySet());
        // New rules forget the languages detected so far, so only a change of these languages makes them.
        MarkupRules rules = textMarkup.rules;
        if (rules == null || !rules.automatic.equals(detected) || !rules.sticky.equals(sticky)) {
            textMarkup.rules = new MarkupRules(this, detected, sticky);
        }
    }

    private String getLanguage(int keyId) {
        String language = preferences.getString(getString(keyId), null);
        return TextUtils.isEmpty(language) ? null : language;
    }

    /** Follows the system locale as main language when follow is set, else the requested language. */
    public synchronized void applyLocale(boolean follow) {
        Locale locale = Locale.getDefault();
        mainLanguage = follow ? join(locale.getISO3Language(), locale.getISO3Country(), null) : null;
    }

    public String getMainLanguage() {
        String language = mainLanguage;
        return (language != null) ? language : requestLanguage;
    }

    /** Old-version reader: media mounted, the path MediaLocaleReceiver(app) takes. */
    public void reset() {
        app.onMediaMounted();
    }

    /** Old-version reader: locale changed, the path MediaLocaleReceiver(service) takes. */
    public void notifyLocaleChanged() {
        synchronized (this) {
            if (preferences.getBoolean(localeKey, localeDefault)) {
                applyLocale(true);
            }
        }
    }

    private static String join(String language, String country, String variant) {
        StringBuilder sb = new StringBuilder(language);
        if (!TextUtils.isEmpty(country)) {
            sb.append('-').append(country);
            if (!TextUtils.isEmpty(variant)) {
                sb.append('-').append(variant);
            }
        }
        return sb.toString();
    }

    @Override
    protected int onIsLanguageAvailable(String lang, String country, String variant) {
        TtsEngine engine = app.engine;
        return (engine != null) ? engine.isLanguageAvailable(lang, country, variant) : TextToSpeech.LANG_NOT_SUPPORTED;
    }

    @Override
    protected int onLoadLanguage(String lang, String country, String variant) {
        return onIsLanguageAvailable(lang, country, variant);
    }

    @Override
    protected String[] onGetLanguage() {
        TtsEngine engine = app.engine;
        return (engine != null) ? engine.getVoiceNames() : null;
    }

    @Override
    protected void onStop() {
        stopped = true;
        TtsEngine engine = app.engine;
        if (engine != null) {
            engine.stop();
        }
        // Only a run in progress is interrupted, so no interrupt waits for the next request.
        synchronized (preprocessor) {
            if (preprocessor.waiting) {
                preprocessor.interrupt();
            }
        }
    }

    @Override
    protected void onSynthesizeText(SynthesisRequest request, SynthesisCallback callback) {
        stopped = false;
        requestLanguage = join(request.getLanguage(), request.getCountry(), request.getVariant());
        String text = request.getCharSequenceText().toString();
        if (logText) {
            Log.i(TAG, text);
        }
        final ResamplingSynthesisCallback resampling = resamplingCallback;
        resampling.beginSynthesis(callback);
        MarkupState state = new MarkupState(textMarkup, preprocessor,
                new MarkupState.Request(text, () -> resampling.stopWithError(0)));
        synchronized (preprocessor) {
            while (preprocessor.handler == null) {
                try {
                    preprocessor.wait(1);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            preprocessor.pending.clear();
            preprocessor.current.set(state);
            preprocessor.waiting = true;
            preprocessor.handler.sendEmptyMessage(0);
        }
        // takeNext finishes the request once the chunks are used up; after a stop or a failure the
        // rest are only taken.
        boolean speaking = true;
        for (MarkupChunk chunk; (chunk = preprocessor.takeNext()) != null; ) {
            if (speaking && !stopped) {
                speaking = speak(chunk, request, resampling) == TextToSpeech.SUCCESS;
            }
        }
    }

    /** Speaks a chunk in the voice chosen for its language; a language without a voice is skipped. */
    public int speak(MarkupChunk chunk, SynthesisRequest request, ResamplingSynthesisCallback resampling) {
        TtsEngine engine = app.engine;
        String voice = (chunk.language != null) ? getVoice(chunk.language) : null;
        if (engine == null || voice == null) {
            return TextToSpeech.SUCCESS;
        }
        String model = getModel(voice);
        String[] parts = model.split("-", 3);
        if (engine.isLanguageAvailable(parts[0], (parts.length > 1) ? parts[1] : "",
                (parts.length > 2) ? parts[2] : "") < TextToSpeech.LANG_AVAILABLE) {
            return TextToSpeech.SUCCESS;
        }
        if (logText) {
            Log.i(TAG, model + ": " + chunk.text.trim());
        }
        // The sliders are percentages (100 normal), as are the request's rate and pitch.
        String voiceKey = app.getVoiceKey(voice);
        float rate = getSetting(voiceKey, "rate") * request.getSpeechRate() / 100f;
        float pitch = getSetting(voiceKey, "pitch") * request.getPitch() / 100f;
        engine.setSpeechRate(Math.round(rate));
        engine.setPitch(Math.round(pitch));
        engine.setVolume(Math.round(getSetting(voiceKey, "volume")));
        engine.setSampleCount(resampling.getMaxBufferSize() / 2);
        return engine.synthesizeText(chunk.text, resampling);
    }

    private float getSetting(String voiceKey, String setting) {
        return preferences.getFloat(getString(R.string.voice_preference_key_format, voiceKey, setting), 100f);
    }

    /**
     * The voice for a language: the quick control's choice for it, else the voice assigned to its
     * family, else the family's default voice, else its language's voice (for a country without
     * one), else the language itself (already a voice).
     */
    public String getVoice(String language) {
        String voice = null;
        if (app.voiceCache.hasEntries() && language.length() >= 3) {
            synchronized (app.voiceCache) {
                voice = app.voiceCache.entries.get(language.substring(0, 3));
            }
        }
        if (voice == null && language.length() <= 7) {
            voice = preferences.getString(language, null);
        }
        if (TextUtils.isEmpty(voice) && language.length() <= 7) {
            voice = app.defaults.get(language);
        }
        // A country without a voice of its own (e.g. the system's eng-CAN) is spoken by its language's.
        if (TextUtils.isEmpty(voice) && language.length() == 7) {
            return getVoice(language.substring(0, 3));
        }
        return !TextUtils.isEmpty(voice) ? voice : language;
    }

    /** The full key lll-CCC-name'model of a voice: the model stored under it, else its default. */
    public String getModel(String voice) {
        if (voice.indexOf('\'') > 0) {
            return voice;
        }
        String model = preferences.getString(voice, app.defaults.get(voice));
        if (TextUtils.isEmpty(model) || model.indexOf('\'') < 0) {
            model = app.defaults.get(voice);
        }
        return (model != null) ? model : voice;
    }
}
