/*
 * Runs as a plain unit test with no Robolectric runner. It checks that SynthesisCallbackWrapper
 * passes only the first start on to the wrapped callback and still reports SUCCESS for later
 * starts. It also checks that done returns ERROR once error has been called. The recorder's calls
 * list shows what reached it.
 */
package tts.smartvoice;

import static org.junit.Assert.assertEquals;

import android.media.AudioFormat;
import android.speech.tts.TextToSpeech;

import org.junit.Test;

import java.util.List;

import tts.synthesis.RecordingCallback;

public class SynthesisCallbackWrapperTest {
    @Test
    public void onlyTheFirstStartReachesTheWrappedCallback() {
        RecordingCallback recorder = new RecordingCallback();
        SynthesisCallbackWrapper wrapper = new SynthesisCallbackWrapper(recorder);
        assertEquals(TextToSpeech.SUCCESS, wrapper.start(22050, AudioFormat.ENCODING_PCM_16BIT, 1));
        // The second start at 16000 Hz returns SUCCESS but never reaches the recorder, so the
        // stream keeps its first rate.
        assertEquals(TextToSpeech.SUCCESS, wrapper.start(16000, AudioFormat.ENCODING_PCM_16BIT, 1));
        wrapper.audioAvailable(new byte[8], 0, 8);
        assertEquals(TextToSpeech.SUCCESS, wrapper.done());
        // Only the first start and the audio appear here; no entry is recorded for done.
        assertEquals(List.of("start 22050", "audio 8"), recorder.calls);
    }

    @Test
    public void errorMakesDoneReportError() {
        RecordingCallback recorder = new RecordingCallback();
        SynthesisCallbackWrapper wrapper = new SynthesisCallbackWrapper(recorder);
        wrapper.start(22050, AudioFormat.ENCODING_PCM_16BIT, 1);
        wrapper.error();
        // The wrapper remembers the error, so done reports ERROR even though start succeeded.
        assertEquals(TextToSpeech.ERROR, wrapper.done());
        assertEquals(List.of("start 22050", "error"), recorder.calls);
    }
}
