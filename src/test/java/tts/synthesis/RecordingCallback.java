/*
 * A SynthesisCallback test double that stores everything reaching Android's side, for tests to
 * read once synthesis is over. ResamplingSynthesisCallbackTest puts it downstream of the
 * resampler, and QuickControlActivityTest hands it to TtsService. Its fields are public and
 * unsynchronized, and the two latches let a test wait for the first audio or hold audio back.
 */
package tts.synthesis;

import android.speech.tts.SynthesisCallback;
import android.speech.tts.TextToSpeech;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Android's side of a synthesis: records the start, the audio, the calls in order ("start &lt;rate&gt;",
 * "audio &lt;length&gt;", "done", "error", "error &lt;code&gt;"), the error codes and the done calls. The first audio
 * counts down {@link #heard}; audio waits for {@link #hold}.
 */
public class RecordingCallback implements SynthesisCallback {
    public final ByteArrayOutputStream audio = new ByteArrayOutputStream();
    public final List<String> calls = new ArrayList<>();
    public final List<Integer> errors = new ArrayList<>();
    public final CountDownLatch heard = new CountDownLatch(1);
    /**
     * Count zero lets await return at once; a test that wants audio held assigns a latch with a
     * count of 1 and counts it down later.
     */
    public CountDownLatch hold = new CountDownLatch(0);
    /**
     * maxBufferSize defaults to 4096 and tests may lower it; maxChunk keeps the largest length
     * received so a test can check that no chunk went over it.
     */
    public int maxBufferSize = 4096, rate, format, channels, maxChunk, doneCalls;
    public boolean started, finished;

    public int getMaxBufferSize() { return maxBufferSize; }
    public int start(int rate, int format, int channels) {
        this.rate = rate;
        this.format = format;
        this.channels = channels;
        started = true;
        calls.add("start " + rate);
        return TextToSpeech.SUCCESS;
    }
    public int audioAvailable(byte[] buffer, int offset, int length) {
        // Counted down before waiting, so a test learns that audio arrived even while hold still
        // blocks it.
        heard.countDown();
        try {
            // An interrupt while held returns ERROR without recording the audio or the call.
            hold.await();
        } catch (InterruptedException e) {
            return TextToSpeech.ERROR;
        }
        calls.add("audio " + length);
        audio.write(buffer, offset, length);
        maxChunk = Math.max(maxChunk, length);
        return TextToSpeech.SUCCESS;
    }
    /**
     * doneCalls counts every call, so a repeated done shows up as 2.
     */
    public int done() { calls.add("done"); doneCalls++; finished = true; return TextToSpeech.SUCCESS; }
    public void error() { calls.add("error"); errors.add(TextToSpeech.ERROR); }
    public void error(int code) { calls.add("error " + code); errors.add(code); }
    public boolean hasStarted() { return started; }
    public boolean hasFinished() { return finished; }

    /** The audio as 16-bit samples. */
    public short[] samples() {
        byte[] bytes = audio.toByteArray();
        // An odd trailing byte is dropped; each pair is read with the resampler's own readSample,
        // so both sides use one byte order.
        short[] out = new short[bytes.length / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (short) ResamplingSynthesisCallback.readSample(bytes, 2 * i);
        }
        return out;
    }
}
