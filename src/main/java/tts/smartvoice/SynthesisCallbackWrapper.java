package tts.smartvoice;

import android.speech.tts.SynthesisCallback;
import android.speech.tts.TextToSpeech;

/**
 * A wrapper for the synthesis callback so as to treat that as a safeguard against multiple synthesis callback
 * invocations as well as a home to access the buffer.
 * 
 */
public class SynthesisCallbackWrapper implements SynthesisCallback {
	private final SynthesisCallback wrappedCallback;
	private int synthStatus;
	private int synthBufferSize;
	private boolean synthReady;

	/**
	 * Builds a new <strong>SynthesisCallbackWrapper</strong> to use the provided <tt>SynthesisCallback</tt>.
	 * 
	 * @param callback
	 *            the callback to wrap
	 */
	public SynthesisCallbackWrapper(SynthesisCallback callback) {
		wrappedCallback = callback;

		synthStatus = TextToSpeech.SUCCESS;
		synthBufferSize = 0;
		synthReady = true;
	}

	@Override
	public int audioAvailable(byte[] buffer, int offset, int length) {
		return wrappedCallback.audioAvailable(buffer, offset, length);
	}

	@Override
	public int done() {
		// The wrapped callback's done is not called here. The result is the first start's status,
		// or ERROR once error() has run.
		return synthStatus;
	}

	@Override
	public void error() {
		wrappedCallback.error();

		// once any error is invoked, completion reports failure
		synthStatus = TextToSpeech.ERROR;
	}

	@Override
	public int getMaxBufferSize() {
		// Zero means not fetched yet. If the wrapped callback itself returns 0, it is queried
		// again on every call.
		if (synthBufferSize == 0)
			synthBufferSize = wrappedCallback.getMaxBufferSize();
		return synthBufferSize;
	}

	@Override
	public int start(int sampleRateInHz, int audioFormat, int channelCount) {
		// Only the first start reaches the wrapped callback. Later calls just repeat its status.
		if (synthReady) {
			synthStatus = wrappedCallback.start(sampleRateInHz, audioFormat, channelCount);

			// ensure that after start exactly once, further starts become no-ops
			synthReady = false;
		}

		return synthStatus;
	}

	@Override
	public void error(int errorCode) {
		wrappedCallback.error(errorCode);
		synthStatus = TextToSpeech.ERROR;
	}

	@Override
	public boolean hasStarted() {
		return !synthReady;
	}

	@Override
	public boolean hasFinished() {
		return wrappedCallback.hasFinished();
	}
}
