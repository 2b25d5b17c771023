/*
 * Holds only the robot voice's entry key, in the lll-CCC-name form, and cannot be instantiated.
 */
package tts.synth;

/**
 * The robot voice of the Russian synthesizer: its settings screen adds robot_voice_preferences and
 * shows its models by voice label.
 */
public final class RussianVoiceEngine {
    /** The voice entry of the robot voice. */
    public static final String ROBOT_VOICE_ID = "rus-RUS-robot";

    private RussianVoiceEngine() {
    }
}
