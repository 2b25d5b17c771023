/*
 * Holds an app reference and an int index, both fixed at construction, as a TtsEngine listener.
 */
package app.core;

import tts.smartvoice.SmartVoiceApp;
import tts.synthesis.TtsEngine;

public final class IndexedAppCallback implements TtsEngine.Listener {

    public final int index;

    public final SmartVoiceApp app;

    public IndexedAppCallback(SmartVoiceApp app, int index) {
        this.index = index;
        this.app = app;
    }
}
