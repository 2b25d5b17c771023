/*
 * Tests ResamplingSynthesisCallback as the stage between an engine's calls and a
 * RecordingCallback. begin opens an utterance and checks that downstream was started at the native
 * rate, 16-bit, mono; speak then runs start, the audio in pieces, done and stopWithError, checks
 * for no errors, one done and no chunk above the buffer size, and returns the recorded samples.
 * sine makes test tones and pcm16 encodes them with the resampler's writeSample. The tests cover
 * pass-through, resampling, 8-bit and stereo conversion, refused starts and the handling after an
 * error.
 */
package tts.synthesis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResamplingSynthesisCallbackTest {
    private static final int PCM16 = AudioFormat.ENCODING_PCM_16BIT;
    private static final int PCM8 = AudioFormat.ENCODING_PCM_8BIT;

    /**
     * One callback serves every utterance of a test; each begin starts it on the current recorder.
     */
    private final ResamplingSynthesisCallback callback = new ResamplingSynthesisCallback();
    private RecordingCallback recorder = new RecordingCallback();

    /** Begins an utterance with pieces of at most 1000 bytes; downstream must start at the native rate, 16-bit, mono. */
    private int begin() {
        // 1000-byte buffers force the output to be split, so the maxChunk check in speak has
        // something to test.
        recorder.maxBufferSize = 1000;
        int result = callback.beginSynthesis(recorder);
        assertEquals(List.of(ResamplingSynthesisCallback.NATIVE_SAMPLE_RATE, PCM16, 1),
                List.of(recorder.rate, recorder.format, recorder.channels));
        return result;
    }

    /** Runs one utterance as an engine does, handing the audio over in pieces of the given size. */
    private short[] speak(int rate, int format, int channels, byte[] audio, int piece) {
        // A fresh recorder per utterance, so its counts and samples cover this utterance only.
        recorder = new RecordingCallback();
        assertEquals(TextToSpeech.SUCCESS, begin());
        assertEquals(TextToSpeech.SUCCESS, callback.start(rate, format, channels));
        for (int offset = 0; offset < audio.length; offset += piece) {
            // The last piece takes the remainder: 6000 bytes in pieces of 800 give seven of 800
            // and one of 400.
            assertEquals(TextToSpeech.SUCCESS, callback.audioAvailable(audio, offset, Math.min(piece, audio.length - offset)));
        }
        assertEquals(TextToSpeech.SUCCESS, callback.done());
        // Ending with SUCCESS after done must send no error downstream, as the next check
        // requires.
        callback.stopWithError(TextToSpeech.SUCCESS);
        assertTrue(recorder.errors.isEmpty());
        assertEquals(1, recorder.doneCalls);
        assertTrue(recorder.maxChunk <= recorder.getMaxBufferSize());
        return recorder.samples();
    }

    private static byte[] pcm16(short[] samples) {
        byte[] out = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            ResamplingSynthesisCallback.writeSample(samples[i], out, 2 * i);
        }
        return out;
    }

    private static short[] sine(double frequency, int rate, int count) {
        short[] out = new short[count];
        for (int i = 0; i < count; i++) {
            // Amplitude 16000 keeps every sample well inside the 16-bit range.
            out[i] = (short) Math.round(16000 * Math.sin(2 * Math.PI * frequency * i / rate));
        }
        return out;
    }

    @Test
    public void nativeRateMonoPassesThroughUnchanged() {
        short[] in = sine(440, ResamplingSynthesisCallback.NATIVE_SAMPLE_RATE, 3000);
        assertArrayEquals(in, speak(ResamplingSynthesisCallback.NATIVE_SAMPLE_RATE, PCM16, 1, pcm16(in), 800));
    }

    @Test
    public void otherRatesComeOutAtTheNativeRateWithTheSameSine() {
        // 48000 goes down to the native rate, the others up.
        for (int rate : new int[] {16000, 22050, 48000}) {
            // Half a second at each rate; the output length must match count times getRatio(rate)
            // within 3 samples.
            int count = rate / 2;
            short[] out = speak(rate, PCM16, 1, pcm16(sine(500, rate, count)), 1500);
            double ratio = callback.getRatio(rate);
            assertEquals(count * ratio, out.length, 3);
            // Away from the edges every output sample is the sine at the output rate: same
            // frequency and amplitude, and no click where two audioAvailable calls join.
            short[] expected = sine(500, ResamplingSynthesisCallback.NATIVE_SAMPLE_RATE, out.length);
            // 100 samples at each end are skipped, and the tolerance is 1% of the amplitude, 160.
            for (int i = 100; i < out.length - 100; i++) {
                assertEquals("rate " + rate + " sample " + i, expected[i], out[i], 16000 * 0.01);
            }
        }
    }

    @Test
    public void eightBitAndStereoInputIsConvertedAndAveraged() {
        int nativeRate = ResamplingSynthesisCallback.NATIVE_SAMPLE_RATE;
        byte[] eightBit = {(byte) 0xFF, 0x00, (byte) 0x80, (byte) 0xC0};
        // Unsigned 8-bit centres on 0x80 and scales by 256: 0xFF gives (255 − 128) · 256 = 32512,
        // 0x00 gives −32768, 0xC0 gives 64 · 256 = 16384.
        assertArrayEquals(new short[] {32512, -32768, 0, 16384}, speak(nativeRate, PCM8, 1, eightBit, 4));

        short[] stereo = {1000, 3000, -32768, -32768, 32767, 1};
        // Left and right are averaged: (1000 + 3000) / 2 = 2000, and (32767 + 1) / 2 = 16384; 12
        // bytes is all three frames in one piece.
        assertArrayEquals(new short[] {2000, -32768, 16384}, speak(nativeRate, PCM16, 2, pcm16(stereo), 12));

        // Through the resampler: left 16384 and right 0 average to a steady 8192.
        byte[] frames = new byte[2 * 4000];
        for (int i = 0; i < frames.length; i += 2) {
            frames[i] = (byte) 0xC0;
            frames[i + 1] = (byte) 0x80;
        }
        short[] out = speak(22050, PCM8, 2, frames, 1000);
        assertEquals(4000 * callback.getRatio(22050), out.length, 3);
        for (int i = 100; i < out.length - 100; i++) {
            // The average, 8192, must hold within 80 once the resampler has settled.
            assertEquals(8192, out[i], 80);
        }
    }

    @Test
    public void invalidStartGivesError() {
        // Rates one past 8000 and 48000, three channels, no channels and float samples must all be
        // refused.
        int[][] starts = {{7999, PCM16, 1}, {48001, PCM16, 1}, {16000, PCM16, 3}, {16000, PCM16, 0},
                {16000, AudioFormat.ENCODING_PCM_FLOAT, 1}};
        for (int[] start : starts) {
            // begin's result is not checked here; each refused start runs on the same recorder.
            begin();
            assertEquals(TextToSpeech.ERROR, callback.start(start[0], start[1], start[2]));
        }

        // A refused start after a native-rate one: its audio is not passed on in the old format.
        recorder = new RecordingCallback();
        begin();
        assertEquals(TextToSpeech.SUCCESS, callback.start(ResamplingSynthesisCallback.NATIVE_SAMPLE_RATE, PCM16, 1));
        assertEquals(TextToSpeech.ERROR, callback.start(7999, PCM16, 1));
        assertEquals(TextToSpeech.ERROR, callback.audioAvailable(new byte[100], 0, 100));
        // Nothing reached downstream after the refused start.
        assertEquals(0, recorder.audio.size());
        callback.stopWithError(TextToSpeech.SUCCESS);
        // The refused start turns the SUCCESS passed to stopWithError into one ERROR_SYNTHESIS
        // downstream.
        assertEquals(List.of(TextToSpeech.ERROR_SYNTHESIS), recorder.errors);
    }

    @Test
    public void afterErrorCallsAbortAndTheErrorGoesDownstreamOnce() {
        byte[] audio = pcm16(sine(500, 16000, 1600));
        begin();
        assertEquals(TextToSpeech.SUCCESS, callback.start(16000, PCM16, 1));
        // 1600 bytes are the first 800 samples, enough to produce output before the error.
        assertEquals(TextToSpeech.SUCCESS, callback.audioAvailable(audio, 0, 1600));
        int written = recorder.audio.size();
        assertTrue(written > 0);

        callback.error();
        // After error every call returns ERROR and nothing more is written downstream.
        assertEquals(TextToSpeech.ERROR, callback.audioAvailable(audio, 1600, 1600));
        assertEquals(TextToSpeech.ERROR, callback.start(16000, PCM16, 1));
        assertEquals(TextToSpeech.ERROR, callback.done());
        assertEquals(written, recorder.audio.size());

        callback.stopWithError(TextToSpeech.SUCCESS);
        // A second stop adds nothing: downstream still sees one error and one done.
        callback.stopWithError(TextToSpeech.SUCCESS);
        assertEquals(List.of(TextToSpeech.ERROR_SYNTHESIS), recorder.errors);
        assertEquals(1, recorder.doneCalls);
        // After stopping, the callback no longer reports itself started.
        assertFalse(callback.hasStarted());
    }
}
