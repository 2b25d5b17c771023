package com.ixnotec.vocalizer;

import android.content.Context;
import android.media.AudioFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.ixnotec.android.vocalizer.Vocalizer;
import com.ixnotec.android.vocalizer.VocalizerVoice;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import tts.smartvoice.SmartVoiceApp;
import tts.synthesis.ResamplingSynthesisCallback;

/**
 * The engine thread: holds the Vocalizer engine, which is only used from here. Messages: 1 speaks the
 * text in obj, 2 stops a speech in progress, 3 applies the voice in obj, 4 reads the current voice.
 * The engine speaks on a thread of its own, so this looper stays free for a stop while it talks.
 */
public class VocalizerThread extends HandlerThread
{
    private static final LanguageCodeMap LANGUAGE_CODES = new LanguageCodeMap();

    private final SmartVoiceApp app;
    private final Runnable initTask;
    /** Voices under their full key lll-CCC-name'model and under lll-CCC-name, lll-CCC and lll. */
    public final HashMap<String, VocalizerVoice> voices = new HashMap<>();
    public volatile Handler handler;
    public volatile Vocalizer vocalizer;
    public volatile VocalizerVoice currentVoice;
    public volatile boolean voiceLoaded;
    /** Where the next speech goes; set before each piece. */
    public volatile ResamplingSynthesisCallback callback;
    /** Released when the last speech started has ended. */
    public volatile Completion completion;
    public volatile int pitch = 100, speed = 100, volume = 100, sampleCount = 1024;

    public VocalizerThread(Context context, Runnable initTask)
    {
        super("VocalizerThread");
        this.app = (SmartVoiceApp) context.getApplicationContext();
        this.initTask = initTask;
    }

    /**
     * @return lll-CCC-name'model, the model with '/' for '-', e.g. "eng-USA-ava'embedded/high"; null for
     * no voice or an unknown language
     */
    public static String getVoiceKey(VocalizerVoice voice)
    {
        String language = (voice == null) ? null : LANGUAGE_CODES.get(voice.getVoiceLanguage());

        if (language == null)
            return null;

        return language + "-" + voice.getVoiceName().toLowerCase(Locale.ROOT) + "'" + voice.getVoiceOperatingPoint().replace('-', '/');
    }

    @Override
    protected void onLooperPrepared()
    {
        handler = new Handler(getLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case 1:
                        speakText((String) msg.obj);
                        break;

                    case 2:
                        if (vocalizer.isSpeaking())
                            vocalizer.stop();
                        break;

                    case 3:
                        voiceLoaded = applyVoice((VocalizerVoice) msg.obj);
                        break;

                    case 4:
                        currentVoice = vocalizer.getCurrentVoice();
                        break;
                }
            }
        };
        vocalizer = new Vocalizer(new DataFileProvider(app));

        synchronized (this)
        {
            // A later voice under the same shorter key takes it over: the engine lists by language,
            // name and operating point.
            for (VocalizerVoice voice : vocalizer.getVoiceList())
            {
                String key = getVoiceKey(voice);

                if (key != null)
                {
                    String tag = key.substring(0, key.indexOf('\''));
                    voices.put(key, voice);
                    voices.put(tag, voice);
                    voices.put(tag.substring(0, 7), voice);
                    voices.put(tag.substring(0, 3), voice);
                }
            }
        }

        initTask.run();
    }

    @Override
    public void run()
    {
        super.run();
        // the looper has quit: the speech in progress ends before the voice is let go
        Completion speaking = completion;

        if (speaking != null)
            speaking.waitForComplete();

        if (vocalizer != null)
            vocalizer.release();
    }

    public boolean applyVoice(VocalizerVoice voice)
    {
        return vocalizer.setVoice(voice);
    }

    /**
     * Starts speaking the text into callback with the current settings; completion is released when the
     * speech has ended (at once when it can't start, the callback then holding an error).
     */
    public void speakText(String text)
    {
        final ResamplingSynthesisCallback target = callback;
        final Completion done = new Completion();
        completion = done;
        vocalizer.setPitch(pitch);
        vocalizer.setRate(speed);
        vocalizer.setVolume(volume);
        vocalizer.setSampleCount(sampleCount);

        boolean started = vocalizer.speak(text, new Vocalizer.Listener()
        {
            @Override
            public void onSpeechStarted(int sampleRate)
            {
                target.start(Math.round(sampleRate * target.resampleRatio), AudioFormat.ENCODING_PCM_16BIT, 1);
            }

            @Override
            public boolean onAudio(byte[] pcm, int length)
            {
                return target.audioAvailable(pcm, 0, length) == 0;
            }

            @Override
            public void onSpeechEnded(boolean stopped)
            {
                // a stopped speech ends the whole text, not just this piece
                if (stopped)
                    target.abortSynthesis();

                done.release();
            }
        });

        if (!started)
        {
            target.error();
            done.release();
        }
    }

    /**
     * Hands the message to the handler and returns once it has been handled.
     *
     * @return false when the looper has quit
     */
    public boolean sendToHandler(final Message msg)
    {
        final Completion handled = new Completion();

        if (!handler.post(() ->
        {
            try
            {
                handler.handleMessage(msg);
            }
            finally
            {
                handled.release();
            }
        }))
            return false;

        handled.waitForComplete();
        return true;
    }

    /** Sends command 2 (stop speaking) or 4 (read the current voice) and returns once it is done. */
    public boolean sendCommand(int what)
    {
        return sendToHandler(handler.obtainMessage(what));
    }

    public static class Completion
    {
        public final CountDownLatch latch = new CountDownLatch(1);

        public void release()
        {
            latch.countDown();
        }

        /** Waits even when interrupted, keeping the interrupt for the caller. */
        public void waitForComplete()
        {
            boolean interrupted = false;

            while (true)
            {
                try
                {
                    latch.await();
                    break;
                }
                catch (InterruptedException e)
                {
                    interrupted = true;
                }
            }

            if (interrupted)
                Thread.currentThread().interrupt();
        }
    }
}
