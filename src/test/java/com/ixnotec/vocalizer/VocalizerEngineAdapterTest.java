/*
 * Exercises the engine over the sample voices, installed into this test's temporary folder.
 * isLanguageAvailable returns 0, 1 or 2 for a match on the language, the country or the variant.
 * It also selects the matched voice, which getVoiceNames then reports as language, country and the
 * rest of the full key. synthesizeText speaks through a ResamplingSynthesisCallback, which hands
 * the recorder audio at its native rate. A stop called from another thread makes a running
 * synthesizeText return STOPPED.
 */
package com.ixnotec.vocalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.speech.tts.TextToSpeech;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import tts.smartvoice.SampleVoices;
import tts.synthesis.RecordingCallback;
import tts.synthesis.ResamplingSynthesisCallback;
import tts.synthesis.TtsEngine;

@RunWith(RobolectricTestRunner.class)
public class VocalizerEngineAdapterTest {
    /** Samples of one sound of the stand-in at rate 100: 70 ms of tone and 20 ms of pause at 22050 Hz. */
    private static final int SOUND = 1543 + 441;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private TtsEngine engine() throws Exception {
        // Copies the sample voices into this test's folder and returns once the app's engine has
        // loaded them.
        return SampleVoices.install(folder.getRoot()).engine;
    }

    @Test
    public void isLanguageAvailableGivesTheKeyLevelAndSelectsThatVoice() throws Exception {
        TtsEngine engine = engine();
        // A bare language matches at level 0 and selects that language's default voice, which is
        // Ava at embedded/high.
        assertEquals(0, engine.isLanguageAvailable("eng", "", ""));
        assertEquals("eng-USA-ava'embedded/high", String.join("-", engine.getVoiceNames()));
        assertEquals(1, engine.isLanguageAvailable("eng", "GBR", ""));
        assertEquals("eng-GBR-serena'embedded/pro", String.join("-", engine.getVoiceNames()));
        assertEquals(2, engine.isLanguageAvailable("rus", "RUS", "yuri"));
        assertEquals("rus-RUS-yuri'embedded/pro", String.join("-", engine.getVoiceNames()));
        // A language with no voice gives -2, and so does an empty language even when a country is
        // given.
        assertEquals(-2, engine.isLanguageAvailable("fra", "FRA", ""));
        assertEquals(-2, engine.isLanguageAvailable("", "USA", ""));
        // getDefaultVoiceNameFor only names a voice, and returns null when the language has none.
        assertEquals("deu-DEU-anna'embedded/high", engine.getDefaultVoiceNameFor("deu", "", ""));
        assertNull(engine.getDefaultVoiceNameFor("fra", "", ""));
        // a voice whose data file is gone can't be set
        assertTrue(new File(folder.getRoot(), "german/ged_anna.dat").delete());
        assertEquals(-2, engine.isLanguageAvailable("deu", "DEU", "anna"));
    }

    @Test
    public void synthesizeTextSpeaksEachPieceAtTheNativeRate() throws Exception {
        TtsEngine engine = engine();
        assertEquals(1, engine.isLanguageAvailable("eng", "USA", ""));
        engine.setSampleCount(300);
        ResamplingSynthesisCallback callback = new ResamplingSynthesisCallback();
        RecordingCallback recorder = new RecordingCallback();
        callback.beginSynthesis(recorder);
        assertEquals(TextToSpeech.SUCCESS, engine.synthesizeText("call *#5 now", callback));
        assertEquals(ResamplingSynthesisCallback.NATIVE_SAMPLE_RATE, recorder.rate);
        // "call", "*", "#", "5 now": 11 sounds, the space after "call" cut off with the pieces
        double samples = 11.0 * SOUND * ResamplingSynthesisCallback.NATIVE_SAMPLE_RATE / 22050;
        assertEquals(samples, recorder.audio.size() / 2, samples * 0.01);
    }

    @Test
    public void stopEndsALongSpeechEarly() throws Exception {
        TtsEngine engine = engine();
        assertEquals(0, engine.isLanguageAvailable("deu", "", ""));
        ResamplingSynthesisCallback callback = new ResamplingSynthesisCallback();
        RecordingCallback recorder = new RecordingCallback();
        // The recorder blocks at its first audio until this latch is released, so the speech is
        // still running when stop is called.
        recorder.hold = new CountDownLatch(1);
        callback.beginSynthesis(recorder);
        int[] result = new int[1];
        Thread speaker = new Thread(() -> result[0] = engine.synthesizeText("eins zwei drei *#5 vier fünf sechs sieben", callback));
        speaker.start();
        // heard opens when the first audio arrives; the 5 s limit fails the test instead of
        // hanging it.
        assertTrue(recorder.heard.await(5, TimeUnit.SECONDS));
        engine.stop();
        recorder.hold.countDown();
        speaker.join(5000);
        // STOPPED rather than SUCCESS shows that synthesizeText saw the stop and did not simply
        // run to the end of the text.
        assertEquals(TextToSpeech.STOPPED, result[0]);
        // The whole text would give far more audio than this bound, so a short recording shows
        // that the speech was cut off.
        assertTrue(recorder.audio.size() < 5 * SOUND * 4);
    }
}
