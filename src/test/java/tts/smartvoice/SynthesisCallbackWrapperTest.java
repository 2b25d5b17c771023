package tts.smartvoice;

import static org.junit.Assert.assertEquals;

import android.media.AudioFormat;
import android.speech.tts.SynthesisCallback;
import android.speech.tts.TextToSpeech;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class SynthesisCallbackWrapperTest {
    /** Records the calls that reach it. */
    static class Recorder implements SynthesisCallback {
        final List<String> calls = new ArrayList<>();

        public int getMaxBufferSize() { return 4096; }
        public int start(int rate, int format, int channels) { calls.add("start " + rate); return TextToSpeech.SUCCESS; }
        public int audioAvailable(byte[] buffer, int offset, int length) { calls.add("audio " + length); return TextToSpeech.SUCCESS; }
        public int done() { calls.add("done"); return TextToSpeech.SUCCESS; }
        public void error() { calls.add("error"); }
        public void error(int code) { calls.add("error " + code); }
        public boolean hasStarted() { return !calls.isEmpty(); }
        public boolean hasFinished() { return calls.contains("done"); }
    }

    @Test
    public void onlyTheFirstStartReachesTheWrappedCallback() {
        Recorder recorder = new Recorder();
        SynthesisCallbackWrapper wrapper = new SynthesisCallbackWrapper(recorder);
        assertEquals(TextToSpeech.SUCCESS, wrapper.start(22050, AudioFormat.ENCODING_PCM_16BIT, 1));
        assertEquals(TextToSpeech.SUCCESS, wrapper.start(16000, AudioFormat.ENCODING_PCM_16BIT, 1));
        wrapper.audioAvailable(new byte[8], 0, 8);
        assertEquals(TextToSpeech.SUCCESS, wrapper.done());
        assertEquals(List.of("start 22050", "audio 8"), recorder.calls);
    }

    @Test
    public void errorMakesDoneReportError() {
        Recorder recorder = new Recorder();
        SynthesisCallbackWrapper wrapper = new SynthesisCallbackWrapper(recorder);
        wrapper.start(22050, AudioFormat.ENCODING_PCM_16BIT, 1);
        wrapper.error();
        assertEquals(TextToSpeech.ERROR, wrapper.done());
        assertEquals(List.of("start 22050", "error"), recorder.calls);
    }
}
