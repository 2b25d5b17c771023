package com.ixnotec.vocalizer;

import android.text.TextUtils;

import com.ixnotec.android.vocalizer.VocalizerVoice;

import tts.synthesis.SpeechConfig;
import tts.synthesis.TtsEngine;

public class VoiceParams extends SpeechConfig
{
    /**
     * Pitch follows the operating point: 200→100, 300→200, 400→300, 500→400. parseOperatingPoint
     * only returns these values.
     */
    public VoiceParams(VocalizerEngineAdapter engine, VocalizerVoice voice)
    {
        super(engine);
        mRate = parseOperatingPoint(voice);

        switch (mRate)
        {
            case 200:
                mPitch = 100;
                break;

            case 300:
                mPitch = 200;
                break;

            case 500:
                mPitch = 400;
                break;

            case 400:
            default:
                mPitch = 300;
                break;
        }

        voice.getVoiceType();
        voice.getVoiceAge();
    }

    /**
     * The name is ignored. The fixed 200/100 values match the pair for "embedded-compact".
     */
    public VoiceParams(TtsEngine engine, String name)
    {
        super(engine);
        mRate = 200;
        mPitch = 100;
    }

    public static int parseOperatingPoint(VocalizerVoice voice)
    {
        int rate;
        String value = voice.getVoiceOperatingPoint();

        // An empty or unrecognised operating point gives 300, the same as "embedded-pro".
        if (!TextUtils.isEmpty(value))
        {
            if (value.equalsIgnoreCase("premium-high"))
                rate = 500;
            else if (value.equalsIgnoreCase("embedded-high"))
                rate = 400;
            else if (value.equalsIgnoreCase("embedded-pro"))
                rate = 300;
            else if (value.equalsIgnoreCase("embedded-compact"))
                rate = 200;
            else
                rate = 300;
        }
        else
        {
            rate = 300;
        }

        return rate;
    }
}
