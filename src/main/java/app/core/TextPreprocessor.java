/*
 * Runs text markup on its own looper thread and hands the results to a consumer one chunk at a
 * time. A handler message makes handleMessage split the current MarkupState into chunks and push
 * them into the pending queue; takeNext, called from another thread, blocks on this object's
 * monitor until a chunk arrives or processing is signalled done. Once the queue is drained after
 * that signal, takeNext clears the current state and calls its request's finish callback. The
 * handler exists only after onLooperPrepared has run on the started thread.
 */
package app.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicReference;

import tts.smartvoice.R;
import tts.smartvoice.TtsService;
import tts.smartvoice.markup.CacheSlot;
import tts.smartvoice.markup.MarkupChunk;
import tts.smartvoice.markup.MarkupSource;
import tts.smartvoice.markup.MarkupState;

public class TextPreprocessor extends HandlerThread implements MarkupSource, Handler.Callback {
    public String firstLanguage;
    public String secondLanguage;
    public String thirdLanguage;
    public Handler handler;
    /**
     * Filled by handleMessage and drained by takeNext, which run on different threads.
     */
    public final ConcurrentLinkedQueue<MarkupChunk> pending;
    /**
     * The request being processed; while it is null, enqueue discards chunks.
     */
    public final AtomicReference<MarkupState> current;
    /**
     * While true, takeNext waits for chunks instead of returning null; signalDone clears it.
     */
    public volatile boolean waiting;
    public final TtsService service;

    public TextPreprocessor(TtsService service) {
        super("TextPreprocessor");
        this.service = service;
        this.pending = new ConcurrentLinkedQueue<>();
        this.current = new AtomicReference<>();
        this.firstLanguage = null;
        this.secondLanguage = null;
        this.thirdLanguage = null;
        this.waiting = false;
    }

    /**
     * Called on this thread, it first clears the interrupt flag; it then wakes any consumer
     * blocked in takeNext so that consumer can drain the queue and finish.
     */
    public final synchronized void signalDone() {
        if (this.getId() == Thread.currentThread().getId()) {
            Thread.interrupted();
        }
        this.waiting = false;
        this.notify();
    }
    /**
     * Maps a resource id to a language: the script groups try their markup cache slot and fall
     * back to the service default, while the numeric and emoji voices replace the main-language
     * alias with the actual main language. Unknown ids give null.
     */
    public synchronized String languageFor(int id) {
        String language;
        switch(id) {
            case R.array.latinic_languages:
                language = this.service.textMarkup.languageCache.get(CacheSlot.LATINIC);
                if (language == null) {
                    language = this.service.latinicLanguage;
                }

                return language;
            case R.array.cjk_languages:
                language = this.service.textMarkup.languageCache.get(CacheSlot.CJK);
                if (language == null) {
                    language = this.service.cjkLanguage;
                }

                return language;
            case R.array.cyrillic_languages:
                language = this.service.textMarkup.languageCache.get(CacheSlot.CYRILLIC);
                if (language == null) {
                    language = this.service.cyrillicLanguage;
                }

                return language;
            case R.string.numeric_language_key:
                if (this.service.numericLanguage != null && this.service.numericLanguage.equals(this.service.mainLanguageAlias)) {
                    language = this.service.getMainLanguage();
                } else {
                    language = this.service.numericLanguage;
                }

                return language;
            case R.string.pref_emoji_voice_key:
                // Simple mode turns off a separate emoji voice by returning null.
                if (this.service.simpleMode) {
                    language = null;
                } else if (this.service.emojiVoice != null && this.service.emojiVoice.equals(this.service.mainLanguageAlias)) {
                    language = this.service.getMainLanguage();
                } else {
                    language = this.service.emojiVoice;
                }

                return language;
            default:
                return null;
        }
    }

    public final synchronized void enqueue(List<MarkupChunk> chunks) {
        if (this.current.get() != null && chunks != null && !chunks.isEmpty()) {
            // Chunks are dropped while another message is queued on the handler.
            if (!this.handler.hasMessages(0)) {
                this.pending.addAll(chunks);
                this.notify();
            }
        }

    }

    public MarkupChunk takeNext() {
        synchronized(this) {
            // Stops blocking once waiting is false, so a null poll below means the producer is
            // done; interrupts are swallowed and the condition is rechecked.
            while(this.waiting && this.pending.isEmpty()) {
                try {
                    this.wait();
                } catch (InterruptedException e) {
                    ;
                }
            }
        }

        MarkupChunk chunk = this.pending.poll();
        if (chunk == null) {
            // getAndSet lets only one caller take the finished state, so finish runs once per
            // request.
            MarkupState finished = this.current.getAndSet(null);
            if (finished != null) {
                finished.request.callback.finish();
            }
        }

        return chunk;
    }

    @Override
    public boolean handleMessage(Message message) {
        // Language priority: a cached language when the cache has entries, then the main language
        // when forced, then simple mode or detection seeded with the request language. Each loop
        // drains the state and enqueues chunks after every step.
        MarkupState state = this.current.get();
        if (state != null) {
            try {
                String cachedLanguage;
                if (this.service.textMarkup.languageCache.hasEntries()) {
                    cachedLanguage = this.service.textMarkup.languageCache.get(CacheSlot.NONE);
                } else {
                    cachedLanguage = null;
                }

                if (cachedLanguage != null) {
                    while (state.hasMore()) {
                        state.processWith(cachedLanguage);
                        this.enqueue(state.takeChunks());
                    }
                } else if (this.service.forceMainLanguage) {
                    String mainLanguage = this.service.getMainLanguage();

                    while (state.hasMore()) {
                        state.processWith(mainLanguage);
                        this.enqueue(state.takeChunks());
                    }
                } else {
                    if (this.service.simpleMode) {
                        while(state.hasMore()) {
                            state.processSimple(this.service.requestLanguage);
                            this.enqueue(state.takeChunks());
                        }
                    } else {
                        while(state.hasMore()) {
                            state.processDetected(this.service.requestLanguage);
                            this.enqueue(state.takeChunks());
                        }
                    }
                }
            } catch (InterruptedException e) {
                ;
            }
        }

        // The consumer is released only when no further message is pending, so it keeps waiting
        // across back-to-back messages.
        if (!this.handler.hasMessages(0)) {
            this.signalDone();
        }

        return true;
    }

    @Override
    public void onLooperPrepared() {
        this.handler = new Handler(Looper.myLooper(), this);
    }

    public synchronized void setLanguages(String first, String second, String third) {
        this.firstLanguage = first;
        this.secondLanguage = second;
        this.thirdLanguage = third;
    }
}
