package tts.synthesis;

import android.annotation.SuppressLint;

/**
 * {@link TtsEngine}配置的集合
 */
@SuppressLint("InlinedApi")
public class SpeechConfig {

    public final TtsEngine mEngine;
    public int mPitch;
    public int mRate;

    public SpeechConfig(TtsEngine engine){
        this.mEngine = engine;
        // Rate and pitch both default to 300 until changed.
        mRate = 300;
        mPitch = 300;
    }
}
