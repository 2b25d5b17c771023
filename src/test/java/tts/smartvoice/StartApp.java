/*
 * Drives the service the way the framework would. The request's language, rate and pitch are set
 * through reflection, and onSynthesizeText then runs on the test thread with a RecordingCallback
 * that keeps the audio. The chunk lines are read back from the service's log, which is why text
 * logging is switched on first. The activities are then built, and their list rows and preference
 * titles are printed.
 */
package tts.smartvoice;

import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.SynthesisCallback;
import android.speech.tts.SynthesisRequest;
import android.widget.ListAdapter;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Set;

import tts.smartvoice.ui.QuickControlActivity;
import tts.smartvoice.ui.TtsPreferenceActivity;
import tts.synthesis.RecordingCallback;

/**
 * The start, not a test: Robolectric plays Android's part. It creates the app from the manifest with its voices
 * folder at a temporary copy of stubs/voices, binds TtsService and speaks -Dtext into target/start/speech.wav, printing
 * each chunk's language, voice and text, then opens QuickControlActivity and TtsPreferenceActivity and prints
 * their rows. Run: mvn -q test -Dtest=StartApp -Dtext="..."
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws IOException {
        // The default text mixes English, Cyrillic, a number and an emoji, so several chunks and
        // voices show up.
        String text = System.getProperty("text", "Hello, my friend! Привет, I have 42 cats \uD83C\uDF89");
        SmartVoiceApp app = SampleVoices.install(Files.createTempDirectory("smartvoice-voices").toFile());
        // text logging shows the chunks, as it does in the device's log; English and Russian are detected
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.log_text_key), true)
                .putStringSet(app.getString(R.string.pref_languages_auto_key), Set.of("eng", "rus")).commit();

        TtsService service = Robolectric.setupService(TtsService.class);
        SynthesisRequest request = new SynthesisRequest(text, new Bundle());
        ReflectionHelpers.callInstanceMethod(request, "setLanguage", ClassParameter.from(String.class, "eng"),
                ClassParameter.from(String.class, "USA"), ClassParameter.from(String.class, ""));
        ReflectionHelpers.callInstanceMethod(request, "setSpeechRate", ClassParameter.from(int.class, 100));
        ReflectionHelpers.callInstanceMethod(request, "setPitch", ClassParameter.from(int.class, 100));
        RecordingCallback speaker = new RecordingCallback();
        // Clearing the log drops the start-up lines, so the loop below reads only this synthesis.
        ShadowLog.clear();
        ReflectionHelpers.callInstanceMethod(service, "onSynthesizeText", ClassParameter.from(SynthesisRequest.class, request),
                ClassParameter.from(SynthesisCallback.class, speaker));
        service.onDestroy();

        System.out.println("Text: " + text);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(TtsService.TAG)) {
            // Worked example: in "eng-USA-ava'embedded/high: Hello" the quote is at 11 and ": " at
            // 25, so the chunk shows [eng-USA] and the voice up to the colon. Lines without a
            // quote before the colon are skipped.
            int model = item.msg.indexOf('\'');
            int colon = item.msg.indexOf(": ");
            if (model > 0 && colon > model) {
                System.out.println("  chunk [" + item.msg.substring(0, 7) + "] voice " + item.msg.substring(0, colon)
                        + ": " + item.msg.substring(colon + 2));
            }
        }
        File wav = new File("target/start/speech.wav");
        wav.getParentFile().mkdirs();
        // rate is the sample rate the callback received in start.
        writeWav(wav, speaker.audio.toByteArray(), speaker.rate);
        System.out.printf("WAV: %s, %.2f s at %d Hz%n", wav.getPath(),
                speaker.audio.size() / 2.0 / Math.max(1, speaker.rate), speaker.rate);

        QuickControlActivity quick = Robolectric.buildActivity(QuickControlActivity.class).setup().get();
        System.out.println("Quick control: " + quick.getTitle());
        ListAdapter rows = quick.getListFragment().getListAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            System.out.println("  " + rows.getItem(i));
        }

        printScreen("Settings", new Intent(app, TtsPreferenceActivity.class));
        // The same activity, opened with the voice-list action, shows the voice settings instead
        // of the general settings.
        printScreen("Voice settings", new Intent(app.getString(R.string.action_list_voices)).setClass(app, TtsPreferenceActivity.class));
    }

    private static void printScreen(String name, Intent intent) {
        TtsPreferenceActivity activity = Robolectric.buildActivity(TtsPreferenceActivity.class, intent).setup().get();
        // Lets posted work land on the screen before its rows are read.
        ShadowLooper.idleMainLooper();
        System.out.println(name + ":");
        PreferenceGroup screen = ((PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentById(R.id.prefs)).getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            System.out.println("  " + screen.getPreference(i).getTitle());
        }
    }

    /** 16-bit mono PCM in native byte order, as the engine gives it, under a RIFF header. */
    private static void writeWav(File file, byte[] pcm, int sampleRate) throws IOException {
        // Worked header: 44 bytes in total. The RIFF size is 36 plus the data length, the fmt
        // chunk is 16 bytes, the format is 1 (PCM) with one channel, the byte rate is sampleRate *
        // 2 and the block align is 2, at 16 bits. At 22050 Hz the byte rate is 44100.
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(sampleRate).putInt(sampleRate * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(pcm.length);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            out.write(pcm);
        }
    }
}
