package com.ixnotec.vocalizer;

import android.speech.tts.Voice;
import android.text.TextUtils;

import com.ixnotec.android.vocalizer.VocalizerVoice;

import tts.synthesis.SpeechConfig;
import tts.synthesis.TtsEngine;

public class VoiceParams extends SpeechConfig
{
    /**
     * Latency follows the quality: low gives very low, normal low, high normal, very high high.
     * parseOperatingPoint only returns these qualities.
     */
    public VoiceParams(VocalizerEngineAdapter engine, VocalizerVoice voice)
    {
        super(engine);
        mQuality = parseOperatingPoint(voice);

        switch (mQuality)
        {
            case Voice.QUALITY_LOW:
                mLatency = Voice.LATENCY_VERY_LOW;
                break;

            case Voice.QUALITY_NORMAL:
                mLatency = Voice.LATENCY_LOW;
                break;

            case Voice.QUALITY_VERY_HIGH:
                mLatency = Voice.LATENCY_HIGH;
                break;

            case Voice.QUALITY_HIGH:
            default:
                mLatency = Voice.LATENCY_NORMAL;
                break;
        }

        voice.getVoiceType();
        voice.getVoiceAge();
    }

    /**
     * The name is ignored. The fixed low quality and very low latency match "embedded-compact".
     */
    public VoiceParams(TtsEngine engine, String name)
    {
        super(engine);
        mQuality = Voice.QUALITY_LOW;
        mLatency = Voice.LATENCY_VERY_LOW;
    }

    public static int parseOperatingPoint(VocalizerVoice voice)
    {
        int quality;
        String value = voice.getVoiceOperatingPoint();

        // An empty or unrecognised operating point gives normal quality, the same as "embedded-pro".
        if (!TextUtils.isEmpty(value))
        {
            if (value.equalsIgnoreCase("premium-high"))
                quality = Voice.QUALITY_VERY_HIGH;
            else if (value.equalsIgnoreCase("embedded-high"))
                quality = Voice.QUALITY_HIGH;
            else if (value.equalsIgnoreCase("embedded-pro"))
                quality = Voice.QUALITY_NORMAL;
            else if (value.equalsIgnoreCase("embedded-compact"))
                quality = Voice.QUALITY_LOW;
            else
                quality = Voice.QUALITY_NORMAL;
        }
        else
        {
            quality = Voice.QUALITY_NORMAL;
        }

        return quality;
    }
}
