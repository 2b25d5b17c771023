/*
 * Adapts the TtsEngine calls onto a VocalizerThread that the constructor creates and starts.
 * Settings and voice state live in fields of that thread object. The adapter reads and writes
 * these fields directly, locking on the object around the voice table and current voice. A call
 * that needs the engine runs inline when the caller is already on the engine thread; otherwise it
 * is posted to the thread's handler as a numbered message. synthesizeText splits the text and
 * speaks the pieces one at a time, waiting on the engine's completion object after each. InitTask
 * reports readiness to the app once the thread runs it.
 */
package com.ixnotec.vocalizer;

import android.content.Context;
import android.os.HandlerThread;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import com.ixnotec.android.vocalizer.VocalizerVoice;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.core.IndexedAppCallback;
import tts.synthesis.ResamplingSynthesisCallback;
import tts.synthesis.SpeechConfig;
import tts.synthesis.TtsEngine;
import tts.smartvoice.SmartVoiceApp;

/**
 * VocalizerEngineAdapter - wrapper around the VocalizerThread's synthesizer
 * Calls are run directly when already on the engine thread, otherwise they are dispatched to it
 */
public class VocalizerEngineAdapter implements TtsEngine
{
    /**
     * Matches runs of one or more '*' or '#' characters, which synthesizeText splits out of the
     * text.
     */
    public final Pattern pattern;
    public final VocalizerThread engine;

    public VocalizerEngineAdapter(Context context, Listener ttsInitialized)
    {
        // The thread is built with an InitTask and is started only after the pattern is set.
        engine = new VocalizerThread(context, new InitTask(ttsInitialized));
        pattern = Pattern.compile("[*#]+");
        engine.start();
    }

    @Override
    public int synthesizeText(String text, ResamplingSynthesisCallback callback)
    {
        ArrayList<String> lines = new ArrayList<>();
        Matcher symbols = pattern.matcher(text);
        int firstPos = 0;

        // Example: "a *# b" yields the pieces a, *, # and b, while text made only of spaces yields
        // none.
        while (symbols.find())
        {
            // firstPos holds where the previous run ended, or 0 at first, and the inner loop below
            // leaves it at the end of this run.
            if (firstPos < symbols.start())
            {
                // text before a run of '*' or '#' characters
                String word = text.substring(firstPos, symbols.start()).trim();

                if (!word.isEmpty())
                    lines.add(word);
            }

            // each '*' or '#' is spoken on its own
            for (firstPos = symbols.start(); firstPos < symbols.end(); ++firstPos)
            {
                lines.add(text.substring(firstPos, (firstPos + 1)));
            }
        }

        if (firstPos < text.length())
        {
            // remaining text after the last run
            String word = text.substring(firstPos).trim();

            if (!word.isEmpty())
                lines.add(word);
        }

        for (String item : lines)
        {
            // The ratio is reset to 1.0 and the callback is handed to the engine before every
            // piece.
            callback.resampleRatio = 1.0F;
            engine.callback = callback;

            // On the engine thread the piece is spoken directly; otherwise it is posted as message
            // 1. A failed post clears completion, which yields ERROR.
            if (engine.getId() == HandlerThread.currentThread().getId())
                engine.speakText(item);
            else if (!engine.sendToHandler(engine.handler.obtainMessage(1, item)))
                engine.completion = null;

            int result;

            // Success is judged from callback.done() after waiting, and any other result stops the
            // remaining pieces.
            if (engine.completion != null)
            {
                engine.completion.waitForComplete();
                result = callback.done();
            }
            else
            {
                result = TextToSpeech.ERROR;
            }

            if (result != TextToSpeech.SUCCESS)
                break;
        }

        // Empty text produces no pieces, so the result is just callback.done() with nothing
        // spoken.
        return callback.done();
    }

    /**
     * check if the specified locale (with optional variant) is available, and select its voice
     *
     * @param lang    language tag
     * @param country country tag
     * @param variant variant tag for locale
     * @return level of the match, or LANG_NOT_SUPPORTED if not available
     */
    @Override
    public int isLanguageAvailable(String lang, String country, String variant)
    {
        // On success this returns the key level: LANG_AVAILABLE, LANG_COUNTRY_AVAILABLE or
        // LANG_COUNTRY_VAR_AVAILABLE.
        int keyType = keyLevel(lang, country, variant);
        // Example: ("eng", "USA", "") has level LANG_COUNTRY_AVAILABLE and key eng-USA.
        String key = buildVoiceKey(lang, country, variant, keyType);

        if (key != null)
        {
            boolean valid = false;

            // The lock keeps the lookup and the currentVoice update together, relative to the
            // other adapter calls that lock the same thread object.
            synchronized (engine)
            {
                VocalizerVoice voice = engine.voices.get(key);

                if (voice != null)
                {
                    // A voice that is already current is accepted without reloading; otherwise it
                    // is applied inline or posted as message 3, and voiceLoaded decides the
                    // result.
                    if (engine.currentVoice == null || voice != engine.currentVoice && !voice.equals(engine.currentVoice))
                    {
                        if (engine.getId() == HandlerThread.currentThread().getId())
                            engine.voiceLoaded = engine.applyVoice(voice);
                        else if (!engine.sendToHandler(engine.handler.obtainMessage(3, voice)))
                            engine.voiceLoaded = false;

                        if (!engine.voiceLoaded)
                        {
                            engine.currentVoice = null;
                        }
                        else
                        {
                            engine.currentVoice = voice;
                            valid = true;
                        }
                    }
                    else
                    {
                        valid = true;
                    }
                }
                else
                {
                    // An unknown key clears the current voice, so the next getVoiceNames asks the
                    // engine for it again.
                    engine.currentVoice = null;
                }
            }

            if (valid)
                return keyType;
        }

        // Returned when the key level is unusable, the key is missing from the table or the voice
        // fails to load.
        return TextToSpeech.LANG_NOT_SUPPORTED;
    }

    @Override
    public int setPitch(int pitch)
    {
        // negative values are rejected, larger ones are capped
        if (pitch < 0)
            return TextToSpeech.ERROR;

        // Pitch is kept in 0..200, speech rate below in 0..400 and volume in 0..100, while the
        // sample count has no upper cap.
        engine.pitch = Math.min(pitch, 200);
        return TextToSpeech.SUCCESS;
    }

    @Override
    public int setSpeechRate(int speed)
    {
        if (speed < 0)
            return TextToSpeech.ERROR;

        engine.speed = Math.min(speed, 400);
        return TextToSpeech.SUCCESS;
    }

    @Override
    public int setVolume(int volume)
    {
        if (volume < 0)
            return TextToSpeech.ERROR;

        engine.volume = Math.min(volume, 100);
        return TextToSpeech.SUCCESS;
    }

    @Override
    public int setSampleCount(int count)
    {
        if (count < 0)
            return TextToSpeech.ERROR;

        engine.sampleCount = count;
        return TextToSpeech.SUCCESS;
    }

    @Override
    public void stop()
    {
        // Off the engine thread the stop is sent as command 2; on it the synthesizer is stopped
        // directly, and only while it is speaking.
        if (engine.getId() != HandlerThread.currentThread().getId())
            engine.sendCommand(2);
        else if (engine.vocalizer.isSpeaking())
            engine.vocalizer.stop();
    }

    @Override
    public List<String> getAvailableVoices()
    {
        ArrayList<String> list = new ArrayList<>();
        Set<String> keys;

        synchronized (engine)
        {
            keys = engine.voices.keySet();
        }

        // A key counts as full only when it contains an apostrophe after its first character, so
        // keys such as eng-USA are skipped.
        for (String key : keys)
        {
            // only add full keys
            if (key.indexOf('\'') > 0)
                list.add(key);
        }

        return list;
    }

    @Override
    public String getDefaultVoiceNameFor(String language, String country, String variant)
    {
        // Returns null when language, country and variant give no usable key level.
        String key = buildVoiceKey(language, country, variant, keyLevel(language, country, variant));

        if (key == null)
            return null;

        VocalizerVoice voice;

        synchronized (engine)
        {
            voice = engine.voices.get(key);
        }

        return VocalizerThread.getVoiceKey(voice);
    }

    @Override
    public String[] getVoiceNames()
    {
        String name;

        synchronized (engine)
        {
            if (engine.currentVoice == null)
            {
                // With no current voice, the voice is read from the synthesizer on the engine
                // thread, or requested as command 4 from other threads.
                if (engine.getId() == HandlerThread.currentThread().getId())
                    engine.currentVoice = engine.vocalizer.getCurrentVoice();
                else
                    engine.sendCommand(4);
            }

            name = VocalizerThread.getVoiceKey(engine.currentVoice);
        }

        // The voice key is split on hyphens, so eng-USA-x gives eng, USA and x.
        return (name != null) ? name.split("-") : null;
    }

    @Override
    public SpeechConfig getVoiceConfig(String voiceName)
    {
        VocalizerVoice voice;

        synchronized (engine)
        {
            voice = engine.voices.get(voiceName);
        }

        // A voice name missing from the table passes null to VoiceParams.
        return new VoiceParams(this, voice);
    }

    public final String buildVoiceKey(String language, String country, String variant, int keyType)
    {
        String key;

        switch (keyType)
        {
            case TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE:
                // A null Locale formats without localization, so the key is just the raw parts
                // joined by hyphens.
                key = String.format((Locale) null, "%s-%s-%s", language, country, variant);
                break;

            case TextToSpeech.LANG_COUNTRY_AVAILABLE:
                key = String.format((Locale) null, "%s-%s", language, country);
                break;

            case TextToSpeech.LANG_AVAILABLE:
                key = language;
                break;

            default:
                key = null;
                break;
        }

        return key;
    }

    /**
     * @return LANG_AVAILABLE for language only, LANG_COUNTRY_AVAILABLE for language and country,
     * LANG_COUNTRY_VAR_AVAILABLE with variant, LANG_NOT_SUPPORTED if not usable
     */
    public final int keyLevel(String language, String country, String variant)
    {
        int keyType;

        // A variant without a country is unusable: ("eng", "", "x") gives LANG_NOT_SUPPORTED.
        if (TextUtils.isEmpty(language))
            keyType = TextToSpeech.LANG_NOT_SUPPORTED;
        else if (TextUtils.isEmpty(country))
            keyType = TextUtils.isEmpty(variant) ? TextToSpeech.LANG_AVAILABLE : TextToSpeech.LANG_NOT_SUPPORTED;
        else if (TextUtils.isEmpty(variant))
            keyType = TextToSpeech.LANG_COUNTRY_AVAILABLE;
        else
            keyType = TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE;

        return keyType;
    }

    public class InitTask implements Runnable
    {
        public final TtsEngine.Listener callback;

        public InitTask(Listener callback)
        {
            this.callback = callback;
        }

        @Override
        public void run()
        {
            // hand the initialized engine to the app
            IndexedAppCallback initCallback = (IndexedAppCallback) callback;
            // The listener must be an IndexedAppCallback, or the cast above throws
            // ClassCastException; its app field is handed this adapter.
            SmartVoiceApp.onEngineReady(initCallback.app, VocalizerEngineAdapter.this);
        }
    }
}
