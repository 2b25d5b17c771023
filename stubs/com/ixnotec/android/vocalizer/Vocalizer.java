/*
 * Stand-in for the proprietary Vocalizer SDK (com.ixnotec.android.vocalizer), which can't be had:
 * only the members the app calls, doing the same job in a simple way of its own.
 */
package com.ixnotec.android.vocalizer;

import android.content.res.AssetFileDescriptor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The speech engine. Voices come from the provider's headers, one voice a line:
 * <pre>language name operating-point type age data-file</pre>
 * ('#' starts a comment line), e.g. {@code enu ava embedded-high female adult enu/ava_high}; the list is
 * sorted by language, name and operating point. A voice's data file holds {@code tone=<Hz>}, the base
 * frequency it speaks at. Speech runs on a thread of its own: each letter, digit or sign becomes a short
 * tone, whitespace a pause, all as 16-bit mono PCM in native byte order, handed to the listener in pieces
 * of at most sampleCount samples.
 */
public class Vocalizer
{
    /** What a speech reports, on the speech's own thread. */
    public interface Listener
    {
        void onSpeechStarted(int sampleRate);

        /** @return false to end the speech */
        boolean onAudio(byte[] pcm, int length);

        void onSpeechEnded(boolean stopped);
    }

    public static final int SAMPLE_RATE = 22050;

    final VocalizerExternalDataProvider provider;
    final List<VocalizerVoice> voiceList;
    VocalizerVoice currentVoice;
    double baseTone;
    /** Percent of normal for pitch and rate; percent of full scale for volume. */
    volatile int pitch = 100, rate = 100, volume = 100;
    volatile int sampleCount = 1024;
    volatile Speech speech;

    public Vocalizer(VocalizerExternalDataProvider provider)
    {
        this.provider = provider;
        this.voiceList = Collections.unmodifiableList(parseHeaders(provider.getHeaders()));
    }

    static List<VocalizerVoice> parseHeaders(String headers)
    {
        List<VocalizerVoice> list = new ArrayList<>();

        for (String line : headers.split("\\r?\\n"))
        {
            String[] fields = line.trim().split("\\s+");

            if (fields.length == 6 && !fields[0].startsWith("#"))
                list.add(new VocalizerVoice(fields[0], fields[1], fields[2], fields[3], fields[4], fields[5]));
        }

        list.sort(Comparator.comparing((VocalizerVoice v) -> v.language).thenComparing(v -> v.name)
                .thenComparing(v -> v.operatingPoint));
        return list;
    }

    public List<VocalizerVoice> getVoiceList()
    {
        return voiceList;
    }

    /**
     * Opens the voice's data file and makes it the voice of the next speech.
     *
     * @return false when its data file is missing or unreadable; the current voice then stays
     */
    public boolean setVoice(VocalizerVoice voice)
    {
        double tone = 0;
        AssetFileDescriptor data = provider.openDataFile(voice.dataFile);

        if (data != null)
        {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(data.createInputStream(), StandardCharsets.UTF_8)))
            {
                for (String line; (line = reader.readLine()) != null; )
                {
                    if (line.startsWith("tone="))
                        tone = Double.parseDouble(line.substring(5).trim());
                }
            }
            catch (IOException | NumberFormatException e)
            {
                tone = 0;
            }
        }

        if (tone <= 0)
            return false;

        synchronized (this)
        {
            currentVoice = voice;
            baseTone = tone;
        }

        return true;
    }

    public synchronized VocalizerVoice getCurrentVoice()
    {
        return currentVoice;
    }

    public void setPitch(int pitch)
    {
        this.pitch = pitch;
    }

    public void setRate(int rate)
    {
        this.rate = rate;
    }

    public void setVolume(int volume)
    {
        this.volume = volume;
    }

    public void setSampleCount(int sampleCount)
    {
        this.sampleCount = sampleCount;
    }

    public boolean isSpeaking()
    {
        return speech != null;
    }

    /**
     * Starts speaking the text with the current voice and returns at once.
     *
     * @return false when no voice is set or a speech is in progress
     */
    public synchronized boolean speak(String text, Listener listener)
    {
        if (currentVoice == null || speech != null)
            return false;

        speech = new Speech(text, listener, baseTone);
        new Thread(speech, "vocalizer-speech").start();
        return true;
    }

    /** Ends the speech in progress, if any; it reports its end as stopped. */
    public void stop()
    {
        Speech current = speech;

        if (current != null)
            current.stopped = true;
    }

    /** Stops speaking and lets go of the voice. */
    public synchronized void release()
    {
        stop();
        currentVoice = null;
    }

    final class Speech implements Runnable
    {
        final String text;
        final Listener listener;
        final double frequency;
        final int pitchPercent = pitch, ratePercent = Math.max(rate, 1), volumePercent = volume;
        final byte[] buffer = new byte[2 * (sampleCount > 0 ? sampleCount : 1024)];
        volatile boolean stopped;
        int length;

        Speech(String text, Listener listener, double baseTone)
        {
            this.text = text;
            this.listener = listener;
            this.frequency = baseTone * pitchPercent / 100.0;
        }

        @Override
        public void run()
        {
            try
            {
                listener.onSpeechStarted(SAMPLE_RATE);
                // 70 ms a sound and 20 ms between sounds at rate 100
                int sound = SAMPLE_RATE * 70 / 10 / ratePercent;
                int gap = SAMPLE_RATE * 20 / 10 / ratePercent;
                double amplitude = 0.3 * Short.MAX_VALUE * volumePercent / 100.0;

                for (int i = 0; i < text.length() && !stopped; i = text.offsetByCodePoints(i, 1))
                {
                    int c = text.codePointAt(i);
                    // each character has its own step above the voice's base tone
                    double step = 2 * Math.PI * frequency * (1 + Character.toLowerCase(c) % 12 / 12.0) / SAMPLE_RATE;

                    for (int n = 0; n < sound && !stopped; n++)
                    {
                        // 5 ms fade in and out
                        double fade = Math.min(1.0, Math.min(n, sound - n) / (SAMPLE_RATE * 0.005));
                        write(Character.isWhitespace(c) ? 0 : (int) Math.round(amplitude * fade * Math.sin(step * n)));
                    }

                    for (int n = 0; n < gap && !stopped; n++)
                        write(0);
                }

                if (length > 0 && !stopped && !listener.onAudio(buffer, length))
                    stopped = true;
            }
            finally
            {
                synchronized (Vocalizer.this)
                {
                    speech = null;
                }

                listener.onSpeechEnded(stopped);
            }
        }

        void write(int sample)
        {
            if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN)
            {
                buffer[length++] = (byte) sample;
                buffer[length++] = (byte) (sample >> 8);
            }
            else
            {
                buffer[length++] = (byte) (sample >> 8);
                buffer[length++] = (byte) sample;
            }

            if (length == buffer.length)
            {
                // not |=, which would drop a stop() made while the listener ran
                if (!listener.onAudio(buffer, length))
                    stopped = true;
                length = 0;
            }
        }
    }
}
