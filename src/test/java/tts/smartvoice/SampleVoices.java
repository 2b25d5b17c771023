/*
 * Gives tests a loaded set of sample voices. install copies the sample voice tree into a given
 * folder and points the voices-path preference at it. It then blocks in awaitEngine until the
 * engine the app started is live and the main looper has run what that engine posted. Tests that
 * change the voices themselves call awaitEngine again.
 */
package tts.smartvoice;

import static org.junit.Assert.assertTrue;

import androidx.preference.PreferenceManager;

import com.ixnotec.vocalizer.VocalizerEngineAdapter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.locks.LockSupport;
import java.util.stream.Stream;

/**
 * Test support: points the app's voices folder at a copy of the stand-in's sample voices (stubs/voices:
 * eng-USA-ava at embedded-compact and embedded-high, eng-GBR-serena, deu-DEU-anna, rus-RUS-yuri).
 * The app ends its engine thread itself when Robolectric terminates it after each test.
 */
public final class SampleVoices {
    private SampleVoices() {
    }

    /**
     * Copies the sample voices into folder (e.g. a TemporaryFolder's root), makes it the voices folder
     * and waits until the app has loaded them.
     */
    public static SmartVoiceApp install(File folder) throws IOException {
        // A relative path, resolved against the directory the tests run in.
        Path source = Paths.get("stubs", "voices");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path path : (Iterable<Path>) files::iterator) {
                // relativize gives the path below stubs/voices, so the copy keeps the same tree
                // shape under folder.
                Path target = folder.toPath().resolve(source.relativize(path).toString());
                // Files.walk yields a directory before its contents, so each directory exists
                // before files are copied into it.
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target);
                }
            }
        }
        SmartVoiceApp app = (SmartVoiceApp) RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.vx_path_key), folder.getPath()).commit();
        awaitEngine(app);
        return app;
    }

    /**
     * Waits until the engine the app started last has taken over and its start-up is done, then runs the
     * main looper, so the voice lists are its and the voices-changed listener has run.
     */
    public static void awaitEngine(SmartVoiceApp app) {
        // loading is read only once, so the wait targets the engine that was started last at this
        // moment.
        VocalizerEngineAdapter started = app.loading;
        long end = System.currentTimeMillis() + 10000;
        // Polls every 5 ms for up to 10 s; the assert fails the test instead of letting it hang
        // when the engine never takes over.
        while (app.engine != started) {
            assertTrue("engine not ready", System.currentTimeMillis() < end);
            LockSupport.parkNanos(5_000_000L);
        }
        // handled only after the engine thread's start-up, which refreshes the lists
        started.engine.sendCommand(4);
        // Runs what the engine thread posted to the main looper, such as the voices-changed
        // listener.
        ShadowLooper.idleMainLooper();
    }
}
