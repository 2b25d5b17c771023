/*
 * Replaces Robolectric's own AudioTrack shadow; by extending ShadowAudioTrack it keeps that
 * shadow's other behavior and overrides only the static native-rate query.
 */
package tts.synthesis;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Test shadow: Robolectric's AudioTrack reports a native output rate of 0, which leaves
 * ResamplingSynthesisCallback.NATIVE_SAMPLE_RATE without meaning. This one reports 44100 Hz, a
 * rate devices use. Registered for every test in robolectric.properties, since the constant is
 * fixed by whichever test loads the class first.
 */
@Implements(AudioTrack.class)
public class ShadowNativeRateAudioTrack extends ShadowAudioTrack {
    @Implementation
    protected static int getNativeOutputSampleRate(int streamType) {
        // Fixed for every stream type: streamType is ignored, so all streams report the same rate.
        return 44100;
    }
}
