/*
 * Contract a speech engine implements: listing and looking up voices, checking languages, setting
 * volume, rate, pitch and sample count with int results, stopping, and synthesizing text into a
 * ResamplingSynthesisCallback.
 */
package tts.synthesis;

import java.util.List;

/**
 * 合成引擎
 */
public interface TtsEngine {
    /**
     * Declares no methods.
     */
    interface Listener{

    }

    /**
     * 停止合成
     */
    void stop();

    int setSampleCount(int count);

    /**
     * 返回给定名称的语音配置
     * @param config 语音配置名称
     */
    SpeechConfig getVoiceConfig(String config);

    int setVolume(int volume);

    int setSpeechRate(int rate);

    int setPitch(int pitch);

    /**
     * 返回合成器名称
     */
    String[] getVoiceNames();

    int synthesizeText(String text, ResamplingSynthesisCallback callback);

    /**
     * 返回指定语言的默认声音的名称
     */
    String getDefaultVoiceNameFor(String lang, String country, String variant);

    /**
     * 返回语言可用级别
     */
    int isLanguageAvailable(String lang, String country, String variant);

    /**
     * 可用的声音列表
     */
    List<String> getAvailableVoices();
}
