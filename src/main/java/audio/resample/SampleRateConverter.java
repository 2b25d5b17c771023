package audio.resample;

import app.util.SupportUtils;

import java.util.Arrays;

/**
 * Windowed-sinc sample rate converter. One wing of a Kaiser-windowed lowpass impulse response is
 * kept in a table of STEPS entries per input sample; each output sample sums the input around its
 * time through the left and the right wing. The input is kept in a history buffer between calls,
 * so consecutive batches join without a gap; the last XOFF samples read are held back until more
 * input or the last batch arrives.
 */
public class SampleRateConverter {
    /** Table entries per input sample (the fixed point scale of SupportUtils.sumFixedPoint). */
    private static final int STEPS = 4096;
    /** Cutoff as a share of the lower Nyquist rate. */
    private static final double ROLLOFF = 0.90;
    /** Kaiser window shape. */
    private static final double BETA = 6.0;

    private final double minFactor, maxFactor;
    /** Right wing of the impulse response and the difference of each entry to the next. */
    private final float[] wing, slopes;
    /** Whether table entries are interpolated between the STEPS positions. */
    private final boolean interpolate;
    /** Samples of input the filter reaches on either side, plus some room for creep. */
    private final int xoff;
    /** Input history: xoff samples of left context, then the new input, then room for xoff zeros. */
    private final float[] input;
    private final int inputSize;
    private final float[] output;
    /** Where the next input sample goes into {@link #input}. */
    private int inputEnd;
    /** Time of the next output sample as a position in {@link #input}. */
    private double time;

    /**
     * @param highQuality a longer filter with interpolated coefficients
     * @param minFactor the smallest factor (output rate / input rate) resample is given
     * @param maxFactor the largest factor resample is given
     */
    public SampleRateConverter(boolean highQuality, double minFactor, double maxFactor) {
        SupportUtils.checkArgument(minFactor > 0.0 && minFactor <= maxFactor);
        this.minFactor = minFactor;
        this.maxFactor = maxFactor;
        interpolate = highQuality;
        final int taps = highQuality ? 35 : 11;
        final int length = STEPS * (taps - 1) / 2;

        // Ideal lowpass (sinc) sampled STEPS times per input sample, under a Kaiser window that
        // ends at I0(0) / I0(BETA) rather than zero.
        wing = new float[length];
        slopes = new float[length];
        final double cutoff = 0.5 * ROLLOFF;
        final double scale = 1.0 / SupportUtils.besselI0(BETA);
        wing[0] = (float) (2.0 * cutoff);
        for (int i = 1; i < length; i++) {
            final double t = Math.PI * i / STEPS;
            final double r = (double) i / (length - 1);
            final double window = SupportUtils.besselI0(BETA * Math.sqrt(Math.max(0.0, 1.0 - r * r))) * scale;
            wing[i] = (float) (Math.sin(2.0 * t * cutoff) / t * window);
        }
        for (int i = 0; i < length - 1; i++) {
            slopes[i] = wing[i + 1] - wing[i];
        }
        slopes[length - 1] = -wing[length - 1];

        // Going down in rate stretches the filter over 1 / factor input samples.
        xoff = (int) ((taps + 1) / 2.0 * Math.max(1.0, 1.0 / minFactor) + 10);
        inputSize = Math.max(2 * xoff + 10, 4096);
        input = new float[inputSize + xoff];
        output = new float[(int) (inputSize * maxFactor + 2.0)];
        reset();
    }

    /** Forgets the history: the next input starts a new stream. */
    private void reset() {
        Arrays.fill(input, 0, xoff, 0.0f);
        inputEnd = xoff;
        time = xoff;
    }

    /**
     * Converts what the sink offers by factor (output rate / input rate): reads up to one history
     * buffer of input and writes what it yields. Returns true once the input is used up and, with
     * lastBatch, the held-back samples are written; the next call then starts a new stream.
     */
    public boolean resample(double factor, AudioSink sink, boolean lastBatch) {
        SupportUtils.checkArgument(factor >= minFactor && factor <= maxFactor);
        int count = Math.min(inputSize - inputEnd, sink.getRemainingFrames());
        while (count-- > 0) {
            input[inputEnd++] = sink.readFloatSample();
        }
        final boolean last = lastBatch && sink.getRemainingFrames() == 0;

        // Samples whose right side the filter can reach: all of them, padded with zeros, on the
        // last batch.
        final int ready;
        if (last) {
            Arrays.fill(input, inputEnd, inputEnd + xoff, 0.0f);
            ready = inputEnd - xoff;
        } else {
            ready = inputEnd - 2 * xoff;
        }

        if (ready > 0) {
            final int produced = convert(factor, ready);
            final int chunk = Math.max(1, sink.getMaxBufferSize() / 2);
            for (int offset = 0; offset < produced; offset += chunk) {
                sink.writeFloatSamples(output, offset, Math.min(chunk, produced - offset));
            }

            // Move the history so that the next output time falls within [xoff, xoff + 1).
            time -= ready;
            final int creep = (int) time - xoff;
            time -= creep;
            final int shift = ready + creep;
            System.arraycopy(input, shift, input, 0, inputEnd - shift);
            inputEnd -= shift;
        }

        if (last) {
            reset();
            return true;
        }
        return sink.getRemainingFrames() == 0;
    }

    /** Fills output with the samples timed before time + ready; returns their count. */
    private int convert(double factor, int ready) {
        final double step = 1.0 / factor;
        final double end = time + ready;
        // Below 1 the filter is stretched over the input and its gain scaled down to match.
        final double stride = Math.min(STEPS, factor * STEPS);
        final float gain = factor < 1.0 ? (float) factor : 1.0f;
        int produced = 0;
        while (time < end) {
            final int now = (int) time;
            final double left = time - Math.floor(time);
            final float value;
            if (factor >= 1.0) {
                value = SupportUtils.sumFixedPoint(wing, slopes, wing.length, interpolate, input, now, left, -1)
                        + SupportUtils.sumFixedPoint(wing, slopes, wing.length, interpolate, input, now + 1, 1.0 - left, 1);
            } else {
                value = SupportUtils.sumInterpolated(wing, slopes, wing.length, interpolate, input, now, left, -1, stride)
                        + SupportUtils.sumInterpolated(wing, slopes, wing.length, interpolate, input, now + 1, 1.0 - left, 1, stride);
            }
            output[produced++] = value * gain;
            time += step;
        }
        return produced;
    }
}
