package audio.resample;

/**
 * Windowed-sinc sample rate converter. (Skeleton: the audio issue fills it in.)
 */
public class SampleRateConverter {
    public SampleRateConverter(boolean highQuality, double minFactor, double maxFactor) {
    }

    /**
     * Converts what the sink offers by factor (output rate / input rate); true once the input is
     * used up and, with lastBatch, the held-back samples are written.
     */
    public boolean resample(double factor, AudioSink sink, boolean lastBatch) {
        throw new UnsupportedOperationException("TODO audio issue");
    }
}
