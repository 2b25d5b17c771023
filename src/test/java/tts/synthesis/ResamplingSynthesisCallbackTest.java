package tts.synthesis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.speech.tts.SynthesisCallback;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResamplingSynthesisCallbackTest {
    private static final int PCM16 = AudioFormat.ENCODING_PCM_16BIT;
    private static final int PCM8 = AudioFormat.ENCODING_PCM_8BIT;

    /** Downstream callback of the service: records what reaches it. */
    static class Recorder implements SynthesisCallback {
        final ByteArrayOutputStream audio = new ByteArrayOutputStream();
        final List<Integer> errors = new ArrayList<>();
        int maxChunk, doneCalls;
        boolean started, finished;

        public int getMaxBufferSize() { return 1000; }
        public int start(int rate, int format, int channels) {
            assertEquals(ResamplingSynthesisCallback.NATIVE_SAMPLE_RATE, rate);
            assertEquals(PCM16, format);
            assertEquals(1, channels);
            started = true;
            return TextToSpeech.SUCCESS;
        }
        public int audioAvailable(byte[] data, int offset, int length) {
            audio.write(data, offset, length);
            maxChunk = Math.max(maxChunk, length);
            return TextToSpeech.SUCCESS;
        }
        public int done() { doneCalls++; finished = true; return TextToSpeech.SUCCESS; }
        public void error() { errors.add(TextToSpeech.ERROR); }
        public void error(int code) { errors.add(code); }
        public boolean hasStarted() { return started; }
        public boolean hasFinished() { return finished; }

        short[] samples() {
            byte[] bytes = audio.toByteArray();
            short[] out = new short[bytes.length / 2];
            for (int i = 0; i < out.length; i++) {
                out[i] = (short) ResamplingSynthesisCallback.readSample(bytes, 2 * i);
            }
            return out;
        }
    }

    private final ResamplingSynthesisCallback callback = new ResamplingSynthesisCallback();
    private final Recorder recorder = new Recorder();

    /** Runs one utterance as an engine does, handing the audio over in pieces of the given size. */
    private short[] speak(int rate, int format, int channels, byte[] audio, int piece) {
        assertEquals(TextToSpeech.SUCCESS, callback.beginSynthesis(recorder));
        assertEquals(TextToSpeech.SUCCESS, callback.start(rate, format, channels));
        for (int offset = 0; offset < audio.length; offset += piece) {
            assertEquals(TextToSpeech.SUCCESS, callback.audioAvailable(audio, offset, Math.min(piece, audio.length - offset)));
        }
        assertEquals(TextToSpeech.SUCCESS, callback.done());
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
        for (int rate : new int[] {16000, 22050, 48000}) {
            int count = rate / 2;
            short[] out = speak(rate, PCM16, 1, pcm16(sine(500, rate, count)), 1500);
            double ratio = callback.getRatio(rate);
            assertEquals(count * ratio, out.length, 3);
            // Away from the edges every output sample is the sine at the output rate: same
            // frequency and amplitude, and no click where two audioAvailable calls join.
            short[] expected = sine(500, ResamplingSynthesisCallback.NATIVE_SAMPLE_RATE, out.length);
            for (int i = 100; i < out.length - 100; i++) {
                assertEquals("rate " + rate + " sample " + i, expected[i], out[i], 16000 * 0.01);
            }
            recorder.audio.reset();
            recorder.doneCalls = 0;
            recorder.started = recorder.finished = false;
        }
    }
}
