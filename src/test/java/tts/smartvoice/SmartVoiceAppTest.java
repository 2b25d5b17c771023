/*
 * Tests how SmartVoiceApp keeps track of the sample voices. This covers the sorted languages and
 * voices sets, the defaults map, and how getVoiceKey resolves a family, tag or full key to the tag
 * whose settings apply. It also checks that a header arriving in the voices folder reloads the
 * engine and fires the listener, and that switching adb off clears text logging.
 */
package tts.smartvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.FileObserver;
import android.provider.Settings;

import androidx.preference.PreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class SmartVoiceAppTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void voiceListsHoldEveryFormOfTheSampleVoices() throws Exception {
        SmartVoiceApp app = SampleVoices.install(folder.getRoot());
        // languages holds every language, language-country and voice tag, sorted. voices adds each
        // full key, with its model after the quote, so Ava appears both as a tag and under two
        // models.
        assertEquals(Arrays.asList("deu", "deu-DEU", "deu-DEU-anna", "eng", "eng-GBR", "eng-GBR-serena", "eng-USA",
                "eng-USA-ava", "rus", "rus-RUS", "rus-RUS-yuri"), new ArrayList<>(app.languages));
        assertEquals(Arrays.asList("deu", "deu-DEU", "deu-DEU-anna", "deu-DEU-anna'embedded/high", "eng", "eng-GBR",
                "eng-GBR-serena", "eng-GBR-serena'embedded/pro", "eng-USA", "eng-USA-ava",
                "eng-USA-ava'embedded/compact", "eng-USA-ava'embedded/high", "rus", "rus-RUS", "rus-RUS-yuri",
                "rus-RUS-yuri'embedded/pro"), new ArrayList<>(app.voices));
        // families give their default voice tag, tags their default full key
        assertEquals("eng-USA-ava", app.defaults.get("eng"));
        assertEquals("eng-GBR-serena", app.defaults.get("eng-GBR"));
        assertEquals("eng-USA-ava'embedded/high", app.defaults.get("eng-USA-ava"));
        // There is one default per languages entry, so every family and tag resolves to something.
        assertEquals(app.languages.size(), app.defaults.size());
        // per-voice settings live under the voice tag that speaks
        assertEquals("eng-USA-ava", app.getVoiceKey("eng-USA-ava'embedded/compact"));
        // A bare language resolves through defaults to the voice tag: "eng" gives "eng-USA-ava".
        assertEquals("eng-USA-ava", app.getVoiceKey("eng"));
        assertEquals("deu-DEU-anna", app.getVoiceKey("deu-DEU"));
        assertEquals("rus-RUS-yuri", app.getVoiceKey("rus-RUS-yuri"));
        // a family speaks with the voice assigned to it
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("eng", "eng-GBR-serena").commit();
        assertEquals("eng-GBR-serena", app.getVoiceKey("eng"));
    }

    @Test
    public void aNewHeaderInTheFolderReloadsTheVoices() throws Exception {
        SmartVoiceApp app = SampleVoices.install(folder.getRoot());
        AtomicBoolean listened = new AtomicBoolean();
        app.setVoicesChangedListener(() -> listened.set(true));
        // Robolectric's watchers report only create and delete, and a create cancels the pending reload:
        // silence them and deliver what Android reports for a header moved into the watched folder
        for (FileObserver observer : app.voicesObserver.observers) {
            // With the watchers stopped, the files written below raise no events of their own.
            observer.stopWatching();
        }
        File dir = new File(folder.getRoot(), "russian");
        Files.write(new File(dir, "rur_milena.dat").toPath(), "tone=230\n".getBytes());
        Files.write(new File(dir, "rur_milena.hdr").toPath(), "rur milena embedded-high female adult rur/milena\n".getBytes());
        // The event is delivered by hand, with the subfolder's name, as for a folder moved into
        // the watched one.
        app.voicesObserver.observers.get(0).onEvent(FileObserver.MOVED_TO, "russian");
        // 200 ms of main-looper time lets a delayed reload run; awaitEngine then waits for the
        // restarted engine.
        shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(200));
        SampleVoices.awaitEngine(app);
        assertTrue(listened.get());
        assertTrue(app.voices.contains("rus-RUS-milena'embedded/high"));
        // The observer is watching again after the reload.
        assertTrue(app.voicesObserver.watching);
    }

    @Test
    public void adbTurnedOffResetsTextLogging() {
        SmartVoiceApp app = (SmartVoiceApp) org.robolectric.RuntimeEnvironment.getApplication();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        String key = app.getString(R.string.log_text_key);
        preferences.edit().putBoolean(key, true).commit();
        Settings.Global.putInt(app.getContentResolver(), "adb_enabled", 1);
        // The app's observer runs when the main looper is idled after this notification.
        app.getContentResolver().notifyChange(Settings.Global.getUriFor("adb_enabled"), null);
        shadowOf(app.getMainLooper()).idle();
        // With adb on, text logging keeps its setting.
        assertTrue(preferences.getBoolean(key, false));
        Settings.Global.putInt(app.getContentResolver(), "adb_enabled", 0);
        app.getContentResolver().notifyChange(Settings.Global.getUriFor("adb_enabled"), null);
        shadowOf(app.getMainLooper()).idle();
        // Once adb is off, the app has switched text logging off.
        assertFalse(preferences.getBoolean(key, true));
    }
}
