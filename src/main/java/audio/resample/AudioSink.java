package audio.resample;

/**
 * What a SampleRateConverter reads its input from and writes its output to.
 */
public interface AudioSink {
    /** Input frames not read yet. */
    int getRemainingFrames();

    /** The next input frame as a float sample in [-1, 1], channels averaged. */
    float readFloatSample();

    /** Output buffer size in bytes: two bytes per output sample. */
    int getMaxBufferSize();

    /** Writes output samples. */
    void writeFloatSamples(float[] buffer, int offset, int samples);
}
