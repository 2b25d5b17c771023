package tts.synthesis;

import android.annotation.SuppressLint;
import android.speech.tts.Voice;

/**
 * {@link TtsEngine}配置的集合
 */
@SuppressLint("InlinedApi")
public class SpeechConfig {

    public final TtsEngine mEngine;
    public int mLatency;
    public int mQuality;

    public SpeechConfig(TtsEngine engine){
        this.mEngine = engine;
        // Quality and latency are both normal until changed.
        mQuality = Voice.QUALITY_NORMAL;
        mLatency = Voice.LATENCY_NORMAL;
    }
}
