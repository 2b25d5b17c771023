/*
 * Tests TtsService on the installed sample voices with text logging on, so each spoken chunk is
 * logged as its full voice key and text. spoken() reads those lines back and clears the log. speak
 * runs onSynthesizeText on the test thread. speakLong runs it on a separate thread that is held at
 * its first audio, so a stop or an engine reload can happen mid-speech. Preferences are written by
 * resource key through put.
 */
package tts.smartvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.SynthesisRequest;
import android.speech.tts.TextToSpeech;

import androidx.preference.PreferenceManager;

import com.ixnotec.vocalizer.VocalizerEngineAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import tts.smartvoice.markup.CacheSlot;
import tts.synthesis.RecordingCallback;
import tts.synthesis.ResamplingSynthesisCallback;

@RunWith(RobolectricTestRunner.class)
public class TtsServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private SmartVoiceApp app;
    private SharedPreferences preferences;
    private TtsService service;

    @Before
    public void setUp() throws Exception {
        // The voices are installed before setupService, so the service starts with the engine
        // already loaded.
        app = SampleVoices.install(folder.getRoot());
        preferences = PreferenceManager.getDefaultSharedPreferences(app);
        put(R.string.log_text_key, true);
        service = Robolectric.setupService(TtsService.class);
        // Clears the start-up lines, so the first spoken() sees only the test's own chunks.
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        service.onDestroy();
    }

    private void put(int keyId, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        String key = app.getString(keyId);
        // The value's type picks the editor call; anything that is neither Boolean nor String must
        // be a String[] and is stored as a set.
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof String) editor.putString(key, (String) value);
        else editor.putStringSet(key, new HashSet<>(Arrays.asList((String[]) value)));
        editor.commit();
    }

    private SynthesisRequest request(String text) {
        SynthesisRequest request = new SynthesisRequest(text, new Bundle());
        // Every request asks for US English at rate 100 and pitch 100, so text without another
        // rule goes to Ava.
        ReflectionHelpers.callInstanceMethod(request, "setLanguage", ClassParameter.from(String.class, "eng"),
                ClassParameter.from(String.class, "USA"), ClassParameter.from(String.class, ""));
        ReflectionHelpers.callInstanceMethod(request, "setSpeechRate", ClassParameter.from(int.class, 100));
        ReflectionHelpers.callInstanceMethod(request, "setPitch", ClassParameter.from(int.class, 100));
        return request;
    }

    private RecordingCallback speak(String text) {
        RecordingCallback recorder = new RecordingCallback();
        service.onSynthesizeText(request(text), recorder);
        return recorder;
    }

    /** The chunks spoken since the last call, as "full voice key: text". */
    private List<String> spoken() {
        List<String> chunks = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(TtsService.TAG)) {
            // Only chunk lines contain a quote, which comes from the model part of the full key.
            if (item.msg.contains("'")) chunks.add(item.msg.trim());
        }
        ShadowLog.clear();
        return chunks;
    }

    @Test
    public void eachScriptAndTheNumbersAreSpokenInTheirLanguage() {
        RecordingCallback recorder = speak("Hello world");
        assertTrue(recorder.audio.size() > 0);
        assertTrue(recorder.finished);
        assertTrue(recorder.errors.isEmpty());
        assertEquals(Arrays.asList("eng-USA-ava'embedded/high: Hello world"), spoken());

        // The Cyrillic fallback and the numeric language send the Russian word and the digits to
        // their own voices, giving three chunks.
        put(R.string.cyrillic_fallback_key, "rus");
        put(R.string.numeric_language_key, "deu");
        speak("Hello привет 42");
        assertEquals(Arrays.asList("eng-USA-ava'embedded/high: Hello", "rus-RUS-yuri'embedded/pro: привет",
                "deu-DEU-anna'embedded/high: 42"), spoken());
    }

    @Test
    public void automaticLanguagesAreDetectedByTheirWordsAndEmojiSpokenWithTheirWords() {
        // With English and German both detected automatically, the German words take the whole
        // sentence as one German chunk.
        put(R.string.pref_languages_auto_key, new String[] {"eng", "deu"});
        put(R.string.pref_emoji_voice_key, "eng");
        speak("Ich bin nicht hier und das ist gut.");
        assertEquals(Arrays.asList("deu-DEU-anna'embedded/high: Ich bin nicht hier und das ist gut."), spoken());
        speak("Party \uD83C\uDF89");
        // The emoji is read as its name in the emoji voice, as a chunk of its own.
        assertEquals(Arrays.asList("eng-USA-ava'embedded/high: Party", "eng-USA-ava'embedded/high: party popper"), spoken());
    }

    @Test
    public void aVoiceForcedForAllTextSpeaksEverything() {
        // A voice in the NONE slot overrides the requested language for every chunk.
        app.voiceCache.put(CacheSlot.NONE, "rus-RUS-yuri");
        speak("Hello world");
        assertEquals(Arrays.asList("rus-RUS-yuri'embedded/pro: Hello world"), spoken());
    }

    @Test
    public void aHigherRateSettingGivesShorterAudio() {
        int normal = speak("Hello world").audio.size();
        // The rate is kept per voice tag; 200 against the 100 of the request should speak faster.
        preferences.edit().putFloat(app.getString(R.string.voice_preference_key_format, "eng-USA-ava", "rate"), 200f).commit();
        int fast = speak("Hello world").audio.size();
        // Faster speech must come under three quarters of the normal length.
        assertTrue(fast > 0 && fast < normal * 3 / 4);
        // the model is another voice quality, not another speed
        preferences.edit().putString("eng-USA-ava", "eng-USA-ava'embedded/compact").commit();
        assertEquals(fast, speak("Hello world").audio.size());
        assertEquals(Arrays.asList("eng-USA-ava'embedded/high: Hello world", "eng-USA-ava'embedded/high: Hello world",
                "eng-USA-ava'embedded/compact: Hello world"), spoken());
    }

    /** Speaks a long text on a thread of its own, held at its first audio, runs between, then lets it finish. */
    private RecordingCallback speakLong(String text, Runnable between) throws Exception {
        RecordingCallback recorder = new RecordingCallback();
        // The recorder blocks at its first audio until this latch is released.
        recorder.hold = new CountDownLatch(1);
        Thread synthesis = new Thread(() -> service.onSynthesizeText(request(text), recorder));
        synthesis.start();
        assertTrue(recorder.heard.await(5, TimeUnit.SECONDS));
        between.run();
        recorder.hold.countDown();
        // The join times out after 10 s instead of hanging the test.
        synthesis.join(10000);
        assertTrue(recorder.finished);
        return recorder;
    }

    @Test
    public void onStopEndsALongTextEarlyAndAReloadLetsItFinish() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 30; i++) text.append("Hello world again. ");
        // every character sounds for 90 ms
        long full = text.length() * 90L * ResamplingSynthesisCallback.NATIVE_SAMPLE_RATE / 1000 * 2;
        RecordingCallback recorder = speakLong(text.toString(), service::onStop);
        // After onStop, less than a tenth of the full audio arrives.
        assertTrue(recorder.audio.size() > 0 && recorder.audio.size() < full / 10);

        // Kept so the old engine's thread can be joined after the reload.
        VocalizerEngineAdapter old = (VocalizerEngineAdapter) app.engine;
        recorder = speakLong(text.toString(), () -> {
            // onVoicesChanged starts a new engine, and awaitEngine waits until it has taken over.
            app.onVoicesChanged();
            SampleVoices.awaitEngine(app);
            try {
                // the old engine has been told to quit: it ends at once unless it waits for the speech
                old.engine.join(1000);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        // Over nine tenths of the audio shows that the reload did not cut the running speech
        // short.
        assertTrue(recorder.audio.size() > full * 9 / 10);
        assertTrue(recorder.errors.isEmpty());
    }

    @Test
    public void theLocaleChangeReceiverAppliesTheNewLocale() {
        // The default locale is restored in finally, so later tests see the original.
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMANY);
            app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
            // A German locale makes deu-DEU the main language.
            assertEquals("deu-DEU", service.getMainLanguage());
            // numbers go to the main language; a country without a voice is spoken by its language's
            Locale.setDefault(Locale.CANADA);
            app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
            speak("Hello 42");
            // There is no voice for Canada, so both the word and the number go to the English
            // default, Ava.
            assertEquals(Arrays.asList("eng-USA-ava'embedded/high: Hello", "eng-USA-ava'embedded/high: 42"), spoken());
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void languageAvailabilityGivesTheLevelAndLoadsTheVoice() {
        // A bare language reports language level, a language with a country reports country level,
        // and loading a full voice reports variant level.
        assertEquals(TextToSpeech.LANG_AVAILABLE, service.onIsLanguageAvailable("rus", "", ""));
        assertEquals(TextToSpeech.LANG_COUNTRY_AVAILABLE, service.onIsLanguageAvailable("eng", "GBR", ""));
        assertEquals(TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE, service.onLoadLanguage("eng", "USA", "ava"));
        String[] language = service.onGetLanguage();
        // The variant is reported with the model after the quote.
        assertEquals(Arrays.asList("eng", "USA", "ava'embedded/high"), Arrays.asList(language));
        assertEquals(TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE, service.onIsLanguageAvailable(language[0], language[1], language[2]));
        assertEquals(TextToSpeech.LANG_NOT_SUPPORTED, service.onIsLanguageAvailable("fra", "FRA", ""));
    }

    @Test
    public void theVoiceDataCheckReportsTheShortVoiceEntriesAndTheSampleText() {
        Intent check = new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        ShadowActivity shadow = shadowOf(Robolectric.buildActivity(TtsActivity.class, check).setup().get());
        assertEquals(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, shadow.getResultCode());
        // The available list holds only languages and language-country pairs, with no voice tags
        // or full keys.
        assertEquals(Arrays.asList("deu", "deu-DEU", "eng", "eng-GBR", "eng-USA", "rus", "rus-RUS"),
                shadow.getResultIntent().getStringArrayListExtra(TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES));
        // With an empty voices set, the check fails.
        app.voices = Collections.emptySortedSet();
        shadow = shadowOf(Robolectric.buildActivity(TtsActivity.class, check).setup().get());
        assertEquals(TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, shadow.getResultCode());
        Intent sample = new Intent(TextToSpeech.Engine.ACTION_GET_SAMPLE_TEXT);
        shadow = shadowOf(Robolectric.buildActivity(TtsActivity.class, sample).setup().get());
        // The sample text comes back as the digits one to five.
        assertEquals("1, 2, 3, 4, 5", shadow.getResultIntent().getStringExtra(TextToSpeech.Engine.EXTRA_SAMPLE_TEXT));
    }
}
